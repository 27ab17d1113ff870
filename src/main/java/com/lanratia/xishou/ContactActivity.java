/*
 * Loads the service-center list from the server and shows it in a ListView. onCreate posts the
 * request with an empty parameter map and tag -8, then init() binds the views. The handler parses
 * the reply's serve_center_info string into ContactBean rows and installs a new contactadapter on
 * lv_lianxita. The handler needs lv_lianxita, which init() assigns, so a reply handled through the
 * main thread's queue after onCreate returns finds it set.
 */
package com.lanratia.xishou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratia.xishou.adapter.contactadapter;
import com.lanratia.xishou.bean.ContactBean;
import com.lanratia.xishou.control.Futil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系我们的Activity
 *
 */
public class ContactActivity extends Activity {
	private ImageView iv_coustem_back;
	private TextView tv_coustem_title;
	private ListView lv_lianxita;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject obj = (JSONObject) msg.obj;
			// Only tag -8 is handled. A missing state or serve_center_info key throws
			// JSONException, which is only printed and leaves the list unchanged.
			if (msg.what == -8) {
				try {
					if (obj.getString("state").equals("1")) {
						addressAndPhone = obj.getString("serve_center_info");
						Log.e("TAG", addressAndPhone);
						// 每条记录以"|"分隔，记录内地址与电话以","分隔
						String[] records = addressAndPhone.split("\\|");
						list = new ArrayList<ContactBean>();
						for (int i = 0; i < records.length; i++) {
							ContactBean cb = new ContactBean();
							Log.e("TAG", records[i]);
							// 记录可以没有电话（没有","）：补一个","，电话为空
							String[] fields = (records[i] + ",").split(",", -1);
							Log.e("TAG", fields[0]);
							Log.e("TAG", fields[1]);
							cb.setAddress(fields[0]);
							cb.setPhone(fields[1]);
							list.add(cb);
						}
						adapter = new contactadapter(list,
								ContactActivity.this);
						lv_lianxita.setAdapter(adapter);
						Log.e("TAG", "addressAndPhone" + addressAndPhone);
					} else {
						Futil.showMessage("未知错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	private contactadapter adapter;
	private String addressAndPhone;
	private List<ContactBean> list;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lianxita);
		HashMap<String, String> map = new HashMap<String, String>();
		Futil.xutils("http://api.service.example/api/gain_serve_center.php", map,
				handler, -8);
		init();
	};

	private void init() {
		iv_coustem_back = (ImageView) findViewById(R.id.iv_coustem_back);
		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
		tv_coustem_title.setText("客服中心");
		lv_lianxita = (ListView) findViewById(R.id.lv_lianxita);

		iv_coustem_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
