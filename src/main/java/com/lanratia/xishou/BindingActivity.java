/*
 * Lets the user bind or unbind a phone number, with the launching intent's JIEBANG extra choosing
 * the mode. That mode sets the title and button text, and it picks the banding or cancel_banding
 * request type. The code button posts the phone to gain_code.php, and submit posts the phone plus
 * the code to member_info.php. Both pass the shared handler and a distinct what code. The handler
 * branches on that code: a successful code request starts a once-per-second countdown on the same
 * handler, and a successful bind or unbind stores or clears the saved phone, sets a result code
 * and finishes.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratia.xishou.control.Futil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingActivity extends Activity {

	private Button btn_bangding_tijiao;
	private Button btn_bangding_gain_time;
	private EditText et_bangding_yanzhengma;
	private EditText et_bangding_phone;
	private ImageView iv_coustem_back;
	private TextView tv_coustem_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		init();
		// init must run first, because initData uses the view fields it fills.
		initData();
	}

	private void initData() {
		et_bangding_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_bangding_yanzhengma.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The extra must be present: a null value makes equals throw here, and again in onClick.
		String string = getIntent().getStringExtra("JIEBANG");
		// Only the exact value jiebang selects the unbind labels; every other value gets the bind
		// labels.
		if (string.equals("jiebang")) {
			tv_coustem_title.setText("解除绑定手机");
			btn_bangding_tijiao.setText("解除绑定");
		}else {
			tv_coustem_title.setText("绑定手机");
			btn_bangding_tijiao.setText("立即绑定");
		}
		btn_bangding_tijiao.setOnClickListener(new mOnClickListener());
		btn_bangding_gain_time.setOnClickListener(new mOnClickListener());
		iv_coustem_back.setOnClickListener(new mOnClickListener());
	}

	private void init() {
		btn_bangding_tijiao = (Button) findViewById(R.id.btn_bangding_tijiao);
		btn_bangding_gain_time = (Button) findViewById(R.id.btn_bangding_gain_time);
		et_bangding_yanzhengma = (EditText) findViewById(R.id.et_bangding_yanzhengma);
		et_bangding_phone = (EditText) findViewById(R.id.et_bangding_phone);
		iv_coustem_back = (ImageView) findViewById(R.id.iv_coustem_back);
		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
	}
	
	class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_bangding_tijiao:
				String string2 = getIntent().getStringExtra("JIEBANG");
				// Here the exact value bangding selects the bind request, and every other value,
				// jiebang included, sends cancel_banding. The two submit requests are told apart
				// in the handler by what -70 and -72.
				if (string2.equals("bangding")) {
					HashMap<String, String> map = new HashMap<String,String>();
					map.put("type", "banding");
					map.put("phone",et_bangding_phone.getText().toString().trim());
					map.put("code", et_bangding_yanzhengma.getText().toString().trim());
					Futil.AddHashMap(map);
					Futil.xutils("https://www.shop.example/api/member_info.php", map, handler, -70);
				}else {
					HashMap<String, String> map = new HashMap<String,String>();
					map.put("type", "cancel_banding");
					map.put("phone",et_bangding_phone.getText().toString().trim());
					map.put("code", et_bangding_yanzhengma.getText().toString().trim());
					Futil.AddHashMap(map);
					Futil.xutils("https://www.shop.example/api/member_info.php", map, handler, -72);
				}
				break;
			case R.id.btn_bangding_gain_time:
				String string = getIntent().getStringExtra("JIEBANG");
				if (string.equals("bangding")) {
					HashMap<String, String> map = new HashMap<String,String>();
					map.put("type", "banding");
					map.put("account",et_bangding_phone.getText().toString().trim());
					Futil.AddHashMap(map);
					Futil.xutils("https://www.shop.example/api/gain_code.php", map, handler, -69);
				}else {
					HashMap<String, String> map = new HashMap<String,String>();
					map.put("type", "cancel_banding");
					map.put("account",et_bangding_phone.getText().toString().trim());
					Futil.AddHashMap(map);
					Futil.xutils("https://www.shop.example/api/gain_code.php", map, handler, -71);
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
	//数据回调处理
	private int daojishi=60;
	private static final int DAOJISHI=1;
	/**
	 * Receives both the request results and its own DAOJISHI countdown ticks. For the request
	 * results, msg.obj must be a JSONObject. A JSONException from a missing state or return_data
	 * key is only printed, so the user sees no message.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			if(msg.what==-69||msg.what==-71){
				JSONObject jsonObject=(JSONObject) msg.obj;
				try {
					if(jsonObject.getString("state").equals("1")){
						//按钮开始倒计时
						btn_bangding_gain_time.setClickable(false);
						// Starts the countdown; each tick reposts itself after 1000 ms, keeping
						// the button unclickable until it ends.
						handler.sendEmptyMessageDelayed(DAOJISHI, 1000);
						String return_data= jsonObject.getString("return_data");
						Futil.showMessage(return_data);
						
					}else{
						String return_data= jsonObject.getString("return_data");
						Futil.showMessage(return_data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(msg.what==-70){
				JSONObject jsonObject=(JSONObject) msg.obj;
				try {
					if(jsonObject.getString("state").equals("1")){
						String return_data= jsonObject.getString("return_data");
						Futil.showMessage(return_data);
						Intent intent = getIntent();
						// Result code 60 marks a bind and 100 below marks an unbind, so the caller
						// can tell them apart.
						setResult(60, intent);
						Futil.saveValue(BindingActivity.this, "phone", et_bangding_phone.getText().toString(), 2);
						
						finish();
					}else{
						String return_data= jsonObject.getString("return_data");
						Futil.showMessage(return_data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what==-72) {
				JSONObject jsonObject=(JSONObject) msg.obj;
				try {
					if(jsonObject.getString("state").equals("1")){
						String return_data= jsonObject.getString("return_data");
						Futil.showMessage(return_data);
						Futil.saveValue(BindingActivity.this, "phone", "", 2);
						Intent intent = getIntent();
						setResult(100, intent);
						finish();
					}else{
						String return_data= jsonObject.getString("return_data");
						Futil.showMessage(return_data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(msg.what==DAOJISHI){
				// Starting from 60, the first tick a second later shows 59 and the sixtieth shows
				// 0. The sixty-first resets the label, the counter and clickability, about 61
				// seconds after the code request succeeded.
				if(daojishi>0){
					daojishi--;
					handler.sendEmptyMessageDelayed(DAOJISHI, 1000);
					btn_bangding_gain_time.setText(daojishi+"秒后再次获取");
					btn_bangding_gain_time.setClickable(false);
				}else{
					btn_bangding_gain_time.setText("获取验证码");
					daojishi=60;
					btn_bangding_gain_time.setClickable(true);
				}
			}
		};
	};
}
