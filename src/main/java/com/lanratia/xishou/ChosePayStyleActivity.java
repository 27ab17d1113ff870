/*
 * Offers two payment options. Tapping one saves its label under the paystyle key through
 * Futil.saveValue and closes the screen, while the back icon closes without saving. No activity
 * result is set, so the choice reaches other code only through the stored value.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratia.xishou.control.Futil;

public class ChosePayStyleActivity extends Activity {

	private TextView tv_coustem_title;
	private ImageView iv_coustem_back;
	private TextView tv_paystyle_online;
	private TextView tv_paystyle_dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_pay_style);
		tv_paystyle_online = (TextView) findViewById(R.id.tv_paystyle_online);
		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
		tv_coustem_title.setText("支付方式");
		tv_paystyle_dao = (TextView) findViewById(R.id.tv_paystyle_dao);
		iv_coustem_back = (ImageView) findViewById(R.id.iv_coustem_back);
		iv_coustem_back.setOnClickListener(new mOnClickListener());
		tv_paystyle_online.setOnClickListener(new mOnClickListener());
		tv_paystyle_dao.setOnClickListener(new mOnClickListener());
	}
	
	class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_paystyle_online:
				// The stored value is the option's display text itself, and each choice overwrites
				// the previous one.
				Futil.saveValue(getApplication(), "paystyle", "在线支付", 2);
				finish();
				break;
			case R.id.tv_paystyle_dao:
				Futil.saveValue(getApplication(), "paystyle", "货到付款", 2);
				finish();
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
