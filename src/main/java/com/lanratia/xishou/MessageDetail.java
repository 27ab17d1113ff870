/*
 * Displays the text of one message, received as the content extra from MessageActivity, under a
 * greeting built from the nick_name value read through Futil.getValue; the back icon closes the
 * screen.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratia.xishou.control.Futil;

public class MessageDetail extends Activity {

	private ImageView iv_messagedetail_back;
	private TextView tv_messageDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		
		tv_messageDetail = (TextView) findViewById(R.id.tv_messageDetail);
		// The content follows the greeting after a line break and indentation spaces.
		tv_messageDetail.setText("尊敬的"
				+ Futil.getValue(MessageDetail.this, "nick_name", 2).toString()
				+ ":" + "\n        "
				+ getIntent().getStringExtra("content"));
		
		iv_messagedetail_back = (ImageView) findViewById(R.id.iv_messagedetail_back);
		iv_messagedetail_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

}
