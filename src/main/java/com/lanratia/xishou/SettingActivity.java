/*
 * Settings menu: each row opens another screen, two of them only when the "ISLOGIN" flag is true,
 * and the logout button asks for confirmation before clearing the stored login. All clicks go to
 * one listener class that switches on the view id. Logout sets "ISLOGIN" false, blanks every
 * member key and closes the screen; onResume hides the logout button whenever the flag is false.
 * The login state is read from storage each time rather than held in a field.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.utils.SPUtils;

/**
 * 设置：我的提醒、支付密码、意见反馈、我的二维码、支付方式、用户协议和退出登录。
 */
public class SettingActivity extends Activity {

	/** 登录时保存的会员信息，退出登录时清空 */
	private static final String[] MEMBER_KEYS = { "member_id", "session_key", "name", "nick_name",
			"phone", "sex", "balance", "isset_paypassword", "photohead", "head" };

	private TextView tv_coustem_back;
	private TextView tv_coustem_title;
	private TextView tv_setting_remind, tv_setting_paypassword, tv_setting_suggestion,
			tv_setting_two, tv_setting_paystyle, tv_setting_protocol;
	private Button btn_setting_logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		tv_coustem_back = (TextView) findViewById(R.id.tv_coustem_back);
		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
		tv_coustem_title.setText("设置");
		tv_setting_remind = (TextView) findViewById(R.id.tv_setting_remind);
		tv_setting_paypassword = (TextView) findViewById(R.id.tv_setting_paypassword);
		tv_setting_suggestion = (TextView) findViewById(R.id.tv_setting_suggestion);
		tv_setting_two = (TextView) findViewById(R.id.tv_setting_two);
		tv_setting_paystyle = (TextView) findViewById(R.id.tv_setting_paystyle);
		tv_setting_protocol = (TextView) findViewById(R.id.tv_setting_protocol);
		btn_setting_logout = (Button) findViewById(R.id.btn_setting_logout);

		tv_coustem_back.setOnClickListener(new mOnClickListener());
		tv_setting_remind.setOnClickListener(new mOnClickListener());
		tv_setting_paypassword.setOnClickListener(new mOnClickListener());
		tv_setting_suggestion.setOnClickListener(new mOnClickListener());
		tv_setting_two.setOnClickListener(new mOnClickListener());
		tv_setting_paystyle.setOnClickListener(new mOnClickListener());
		tv_setting_protocol.setOnClickListener(new mOnClickListener());
		btn_setting_logout.setOnClickListener(new mOnClickListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on every resume so the button follows login changes made on other screens
		// while this one was in the background.
		btn_setting_logout.setVisibility(SPUtils.getBoolean(this, "ISLOGIN") ? View.VISIBLE : View.GONE);
	}

	/**
	 * Clears the flag first, then overwrites each key in MEMBER_KEYS with an empty string through
	 * Futil.saveValue using mode 2, then closes this screen.
	 */
	private void logout() {
		SPUtils.putBoolean(this, "ISLOGIN", false);
		for (String key : MEMBER_KEYS) {
			Futil.saveValue(this, key, "", 2);
		}
		Futil.showMessage("已退出登录");
		finish();
	}

	class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_coustem_back:
				finish();
				break;
			case R.id.tv_setting_remind:// 我的提醒
				// Only the reminder and pay-password rows check login; the other rows open their
				// screens whether or not the user is logged in.
				if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
					startActivity(new Intent(SettingActivity.this, MyRemindActivity.class));
				} else {
					Futil.showMessage("请先登录");
				}
				break;
			case R.id.tv_setting_paypassword:// 支付密码
				if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
					startActivity(new Intent(SettingActivity.this, PayPassworldActivity.class));
				} else {
					Futil.showMessage("请先登录");
				}
				break;
			case R.id.tv_setting_suggestion:
				startActivity(new Intent(SettingActivity.this, SuggestionActivity.class));
				break;
			case R.id.tv_setting_two:
				startActivity(new Intent(SettingActivity.this, MyTwoActivity.class));
				break;
			case R.id.tv_setting_paystyle:
				startActivity(new Intent(SettingActivity.this, ChosePayStyleActivity.class));
				break;
			case R.id.tv_setting_protocol:
				startActivity(new Intent(SettingActivity.this, ProtocolActivity.class));
				break;
			case R.id.btn_setting_logout:
				Futil.showDialog(SettingActivity.this, "确定要退出登录吗？", "确定", "取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the positive button logs out; any other button leaves the
								// login untouched.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									logout();
								}
							}
						});
				break;
			default:
				break;
			}
		}
	}
}
