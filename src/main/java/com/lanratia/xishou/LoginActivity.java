/*
 * Registers a new account by phone number, with a verification code and a repeated password. The
 * shared click listener sends either a code request (tag -1) or a registration (tag -2), and the
 * handler processes both replies plus the countdown ticks (tag -3). A successful code reply starts
 * a 60-second countdown on a background thread that shares the time field with the handler. A
 * successful registration stores the returned profile fields through Futil.saveValue and marks the
 * user logged in. It then opens MainActivity and closes both this screen and any live
 * SignActivity.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratia.xishou.application.Sysapplication;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.utils.SPUtils;
import com.tencent.android.tpush.XGPushConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 *
 */
public class LoginActivity extends Activity {
	private CheckBox cb_tongyixieyi;
	private TextView tv_yonghuxieyi;
	private Button btn_login_tijiao;
	private Button btn_gain_time;
	private EditText et_password;
	private EditText et_password1;
	private EditText et_yanzhengma;
	private EditText et_phone;
	private ImageView iv_coustem_back;
	private TextView tv_coustem_title;
	private LinearLayout ll_password;
	private LinearLayout ll_phone;
	private HashMap<String, String> map;
	/**
	 * Seconds left before another code may be requested. It is set to 60 on each successful code
	 * reply, decremented by the countdown thread and read by the -3 tick.
	 */
	private int time = 60;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				JSONObject js = (JSONObject) msg.obj;
				try {
					// return_data is read before state is checked, so a reply without it skips
					// both branches. This catch takes any Exception and only prints it.
					String successMsg = js.getString("return_data");
					if (js.getString("state").equals("1")) {
						time = 60;
						btn_gain_time.setClickable(false);
						// Sleeps one second, decrements, then posts -3. After 60 passes time is 0
						// and the loop ends.
						new Thread(new Runnable() {
							@Override
							public void run() {
								while (time > 0) {
									try {
										Thread.sleep(1000);
										time -= 1;
										handler.sendEmptyMessage(-3);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
						Futil.showMessage(successMsg);
					} else {
						Futil.showMessage(js.getString("return_data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == -2) {
				JSONObject data = (JSONObject) msg.obj;
				try {
					if (data.getString("state").equals("1")) {
						// On success return_data is an object, not the string shown in the failure
						// branch. Every field is read before anything is saved, so one missing key
						// throws JSONException and nothing is stored.
						JSONObject return_data = data
								.getJSONObject("return_data");
						String name = return_data.getString("name");
						String member_id = return_data.getString("member_id");
						String nick_name = return_data.getString("nick_name");
						// Empty text or the literal "(null)" is replaced by the anonymous-user
						// label before it is stored.
						if (nick_name == null || nick_name.equals("")
								|| nick_name.equals("(null)")) {
							nick_name = "匿名用户";
						}
						String phone = return_data.getString("phone");
						String sex = return_data.getString("sex");
						String balance = return_data.getString("balance");
						String isset_paypassword = return_data
								.getString("isset_paypassword");
						String photohead = return_data.getString("photohead");
						String session_key = return_data
								.getString("session_key");
						Futil.saveValue(getApplication(), "name", name, 2);
						Futil.saveValue(getApplication(), "member_id",
								member_id, 2);
						Futil.saveValue(getApplication(), "nick_name",
								nick_name, 2);
						Futil.saveValue(getApplication(), "phone", phone, 2);
						Futil.saveValue(getApplication(), "sex", sex, 2);
						Futil.saveValue(getApplication(), "balance", balance, 2);
						Futil.saveValue(getApplication(), "isset_paypassword",
								isset_paypassword, 2);
						Futil.saveValue(getApplication(), "photohead",
								photohead, 2);
						Futil.saveValue(getApplication(), "session_key",
								session_key, 2);
						startActivity(new Intent(getApplication(),
								MainActivity.class));
						SPUtils.putBoolean(getApplication(), "ISLOGIN",
								true);
						// SignActivity is closed only if its static accessor returns an instance
						// that is not already finishing. This screen then finishes too, leaving
						// MainActivity on top.
						SignActivity act = SignActivity.getActivity();
						if (act != null && !act.isFinishing()) {
							act.finish();
						}
						finish();
					} else {
						Futil.showMessage(data.getString("return_data"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (msg.what == -3) {
				// The countdown text is redrawn on each tick. At time 0 the label and clickability
				// are restored so a new code can be requested.
				btn_gain_time.setText("(" + time + ")秒后重新发送");
				if (time == 0) {
					btn_gain_time.setClickable(true);
					btn_gain_time.setText("获取验证码");
				}
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Sysapplication.getInstance().addActivity(this);
		init();
	};

	private void init() {
		cb_tongyixieyi = (CheckBox) findViewById(R.id.cb_tongyixieyi);
		tv_yonghuxieyi = (TextView) findViewById(R.id.tv_yonghuxieyi);
		btn_login_tijiao = (Button) findViewById(R.id.btn_login_tijiao);
		btn_gain_time = (Button) findViewById(R.id.btn_gain_time);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password1 = (EditText) findViewById(R.id.et_password1);
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		et_phone = (EditText) findViewById(R.id.et_phone);
		iv_coustem_back = (ImageView) findViewById(R.id.iv_coustem_back);
		ll_password = (LinearLayout) findViewById(R.id.ll_password);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
		tv_coustem_title.setText("注册");
		// The edit fields and layouts also get listeners, but their ids have no case in onClick,
		// so taps on them fall to default and do nothing.
		et_password.setOnClickListener(new mOnClickListener());
		et_password1.setOnClickListener(new mOnClickListener());
		et_yanzhengma.setOnClickListener(new mOnClickListener());
		et_yanzhengma.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_phone.setOnClickListener(new mOnClickListener());
		et_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		ll_password.setOnClickListener(new mOnClickListener());
		ll_phone.setOnClickListener(new mOnClickListener());
		iv_coustem_back.setOnClickListener(new mOnClickListener());
		btn_gain_time.setOnClickListener(new mOnClickListener());
		tv_yonghuxieyi.setOnClickListener(new mOnClickListener());
		btn_login_tijiao.setOnClickListener(new mOnClickListener());
	}

	class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_gain_time:
				if (et_phone.getText().toString() != null) {
					// Only the raw text length is checked: exactly 11 characters sends the
					// request. A 10-digit entry gets the wrong-number toast and no request.
					if (et_phone.getText().toString().length() == 11) {
						map = new HashMap<String, String>();
						map.put("type", "login");
						Futil.AddHashMap(map);
						map.put("account", et_phone.getText().toString().trim());
						Futil.xutils("https://api.service.example/api/gain_code.php",
								map, handler, -1);
					} else {
						Toast.makeText(getApplication(), "您输入的手机号有误",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.tv_yonghuxieyi:
				startActivity(new Intent(getApplication(),
						ProtocolActivity.class));
				break;
			case R.id.btn_login_tijiao:
				// Registration needs, in order, the agreement checkbox, a non-empty password and
				// matching password entries. The first failing check shows its message and nothing
				// is sent.
				if (!cb_tongyixieyi.isChecked()) {
					Futil.showMessage("请同意西首协议!");
				} else {
					if (et_password.getText().toString().equals("")) {
						Toast.makeText(getApplication(), "请输入密码",
								Toast.LENGTH_SHORT).show();
					} else {
						if (et_password.getText().toString()
								.equals(et_password1.getText().toString())) {
							map = new HashMap<String, String>();
							map.put("type", "register");
							// The phone number is sent under name, alongside the code, the
							// password and this device's XG push token from XGPushConfig.
							map.put("name", et_phone.getText().toString().trim());
							map.put("code", et_yanzhengma.getText().toString()
									.trim());
							map.put("password", et_password.getText().toString()
									.trim());
							map.put("token", XGPushConfig.getToken(LoginActivity.this));
							Futil.AddHashMap(map);
							Futil.xutils("https://api.service.example/api/login.php",
									map, handler, -2);
						} else {
							Toast.makeText(getApplication(), "密码不一致",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case R.id.iv_coustem_back:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
