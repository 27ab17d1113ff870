/*
 * Stand-in for the Alipay SDK demo's com.alipay.sdk.pay.demo.PayDemoActivity (not served). A billing
 * stand-in: it shows what is to be paid (extras subject, body, payMoney, out_trade_no) and that it is
 * not paid; leaving it pays nothing. Only a test's own call, confirmPaymentForTest(), reports a payment,
 * the way the provider does: a form POST to the notify_url the server handed out.
 */
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayDemoActivity extends Activity {

	private static final String TAG = "PayDemoActivity";

	private TextView tv_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = dp(16);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);

		TextView title = text("支付宝（模拟）", 20, Color.BLACK);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		root.addView(title);
		root.addView(text("商品：" + extra("subject"), 16, Color.DKGRAY));
		root.addView(text("说明：" + extra("body"), 16, Color.DKGRAY));
		root.addView(text("金额：¥" + extra("payMoney"), 16, Color.DKGRAY));
		root.addView(text("订单号：" + extra("out_trade_no"), 14, Color.GRAY));
		tv_status = text("支付宝（模拟）：未支付", 18, Color.RED);
		root.addView(tv_status);

		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(back);
		setContentView(root);
	}

	/**
	 * For tests only (nothing in the app calls it): reports the payment of this order to notify_url as
	 * paid in full, off the main thread, then finishes. The returned thread ends when the report is done.
	 */
	public Thread confirmPaymentForTest() {
		final String notifyUrl = extra("notify_url");
		final String form = "out_trade_no=" + encode(extra("out_trade_no"))
				+ "&trade_status=TRADE_SUCCESS"
				+ "&total_fee=" + encode(extra("payMoney"));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					result = "HTTP " + post(notifyUrl, form);
				} catch (IOException e) {
					Log.e(TAG, "notify " + notifyUrl + " failed", e);
					result = e.toString();
				}
				final String shown = result;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_status.setText("支付宝（模拟）：已通知 " + shown);
						finish();
					}
				});
			}
		}, "alipay-notify");
		thread.start();
		return thread;
	}

	private static int post(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			byte[] body = form.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				byte[] buf = new byte[1024];
				while (in.read(buf) != -1) {
				}
				in.close();
			}
			return code;
		} finally {
			conn.disconnect();
		}
	}

	private String extra(String key) {
		String value = getIntent().getStringExtra(key);
		return value == null ? "" : value;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private TextView text(String s, int sp, int color) {
		TextView tv = new TextView(this);
		tv.setText(s);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(color);
		tv.setPadding(0, dp(6), 0, dp(6));
		return tv;
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
