/*
 * Shows the user agreement page in a WebView under the title 用户协议, with a back icon that closes
 * the screen.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class ProtocolActivity extends Activity {

	private ImageView iv_coustem_back;
	private TextView tv_coustem_title;
	private WebView wv_protocol;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		init();
	}

	private void init() {
		wv_protocol = (WebView) findViewById(R.id.wv_protocol);
		// Loading starts as soon as init runs from onCreate; no WebViewClient is set here, so
		// links follow the WebView defaults.
		wv_protocol.loadUrl("https://www.shop.example/agreement.php");
		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
		tv_coustem_title.setText("用户协议");
		iv_coustem_back = (ImageView) findViewById(R.id.iv_coustem_back);
		iv_coustem_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

}
