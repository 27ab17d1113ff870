/*
 * Shows a screen titled "我的二维码" from activity_my_two, whose back image closes the activity.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

public class MyTwoActivity extends Activity {

	private ImageView iv_coustem_back;
	private TextView tv_coustem_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_two);
		init();
	}
	private void init() {
		iv_coustem_back = (ImageView) findViewById(R.id.iv_coustem_back);
		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
		tv_coustem_title.setText("我的二维码");
		iv_coustem_back.setOnClickListener(new mOnClickListener());
	}
	/**
	 * Handles clicks by view id: only the back image does anything, calling finish, and other ids
	 * are ignored.
	 */
	class mOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_coustem_back:
				finish();
				break;

			default:
				break;
			}
		}
		
	}
}
