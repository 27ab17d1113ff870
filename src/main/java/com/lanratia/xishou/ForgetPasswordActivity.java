/*
 * Resets a forgotten password in two server calls: a code request tagged -3 and a reset submission
 * tagged -4. Both are sent from the shared click listener and answered through the same handler. A
 * successful code reply starts a 60-second countdown: a background thread decrements the shared
 * time field once per second and posts -5, and the handler redraws the button from that value,
 * re-enabling it at zero. A successful reset shows the server text and closes the screen, while
 * any failure shows the server's return_data.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratia.xishou.application.Sysapplication;
import com.lanratia.xishou.control.Futil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码的Activity
 *
 */
public class ForgetPasswordActivity extends Activity {
	private Button btn_forget_tijiao;
	private Button btn_forget_gain_time;
	private EditText et_forget_password;
	private EditText et_forget_password1;
	private EditText et_forget_yanzhengma;
	private EditText et_forget_phone;
	private HashMap<String, String> map;
	/**
	 * Seconds left before a new code may be requested. It is reset to 60 on each successful code
	 * reply, written by the countdown thread and read by the handler on every -5 tick.
	 */
	private int time=60;
	private ImageView iv_coustem_back;
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==-3){//获取验证码
				JSONObject obj=(JSONObject)msg.obj;
				try {
					// getString throws if state is absent. The catch then only prints the trace,
					// so the user sees no message for that reply.
					if(obj.getString("state").equals("1")){
						Toast.makeText(getApplication(), "已发送验证码", Toast.LENGTH_SHORT).show();
						time=60;
						// Disabling the button before the countdown starts blocks a second code
						// request until the -5 tick at zero re-enables it.
						btn_forget_gain_time.setClickable(false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Each pass sleeps one second, then decrements and posts -5, so
								// the first tick shows 59 and the sixtieth shows 0, which ends the
								// loop.
								while (time>0) {
									try {
										Thread.sleep(1000);
										time-=1;
										handler.sendEmptyMessage(-5);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
						// optString returns an empty string instead of throwing when return_data
						// is missing, so this line cannot abort the success path.
						String data=obj.optString("return_data");
						Futil.showMessage(data);
					}else {
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==-4){//忘记密码的提交
				JSONObject obj=(JSONObject)msg.obj;
				try {
					if(obj.getString("state").equals("1")){
						String data=obj.getString("return_data");
						Futil.showMessage(data);
						finish();
					}else {
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==-5){//计时
				// The countdown text is set on every tick, for example "(59)秒后重新发送" after the
				// first second. At 0 it is overwritten with the send label and the button becomes
				// clickable again.
				btn_forget_gain_time.setText("("+time+")秒后重新发送");
				if (time==0) {
					btn_forget_gain_time.setClickable(true);
					btn_forget_gain_time.setText("发送验证码");
				}
			}
		};
	};
	private TextView tv_coustem_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		Sysapplication.getInstance().addActivity(this);
		init();
	};
	
	private void init(){
		btn_forget_tijiao = (Button) findViewById(R.id.btn_forget_tijiao);
		btn_forget_gain_time=(Button)findViewById(R.id.btn_forget_gain_time);
		et_forget_password = (EditText) findViewById(R.id.et_forget_password);
		et_forget_password1 = (EditText) findViewById(R.id.et_forget_password1);
		et_forget_yanzhengma = (EditText) findViewById(R.id.et_forget_yanzhengma);
		et_forget_yanzhengma.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_forget_phone = (EditText) findViewById(R.id.et_forget_phone);
		et_forget_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		iv_coustem_back = (ImageView) findViewById(R.id.iv_coustem_back);
		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
		tv_coustem_title.setText("重置密码");
		iv_coustem_back.setOnClickListener(new mOnClickListener());
		btn_forget_tijiao.setOnClickListener(new mOnClickListener());
		btn_forget_gain_time.setOnClickListener(new mOnClickListener());
	}
	
	//设置通用的监听
	class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Each view gets its own listener instance, and the clicked view's id picks the
			// action. Ids without a case do nothing.
			switch (v.getId()) {
			case R.id.btn_forget_gain_time: //获取验证码的按钮
				// A fresh map is built on each click so keys from the other request never carry
				// over. The phone number goes under account here but under phone for the reset.
				map=new HashMap<String, String>();
				map.put("type", "reset");
				map.put("account", et_forget_phone.getText().toString().trim());
				Futil.AddHashMap(map);
				Futil.xutils("https://api.service.example/api/gain_code.php", map, handler, -3);
				break;
			case R.id.btn_forget_tijiao: //提交的按钮
				map=new HashMap<String, String>();
				map.put("type", "reset");
				map.put("phone", et_forget_phone.getText().toString().trim());
				map.put("code", et_forget_yanzhengma.getText().toString().trim());
				map.put("new_password1", et_forget_password.getText().toString().trim());
				map.put("new_password2", et_forget_password1.getText().toString().trim());
				Futil.AddHashMap(map);
				Futil.xutils("https://api.service.example/api/password.php", map, handler, -4);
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
