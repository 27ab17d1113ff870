/*
 * Shows the user's account balance and lets them top it up through one of two working payment
 * flows. onCreate sets up the views in init, then getData asks the server for the balance. Every
 * server reply comes back through handler, which branches on msg.what: -65 for the balance, -63
 * for a WeChat SDK payment request and -60 for launching PayDemoActivity. The click listener
 * switches between the detail and charge tabs and records the chosen payment row in fangshi. When
 * the charge button is pressed, it posts the amount with the matching pay_type and reply code. A
 * grid of six preset amounts can fill the amount field.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanratia.xishou.application.Sysapplication;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.utils.SPUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives pull-to-refresh callbacks from sc_balance; pulling down fetches the balance again.
 */
public class MyBalanceActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ScrollView> {
	private LinearLayout ll_title_charge, ll_title_detail, ll_bg_charge,
			ll_bg_detail, ll_mybalance_detail, ll_mybalance_charge;
	private RelativeLayout rl_mybalance_yinlian, rl_mybalance_weixin,
			rl_mybalance_zhifu;
	private RadioButton rb_mybalance_yinlian, rb_mybalance_weixin,
			rb_mybalance_zhifu;
	private TextView tv_mybalance_charge, tv_mybalance_detail, tv_item_balance_charge;
	private ImageView iv_coustem_back;
	private TextView tv_mybalance, tv_coustem_title;
	private EditText tv_balance_charge;
	private CheckBox balace_radioButton;
	private Button btn_zhifu_charge;
	private GridView gv_balance_chargr;
	private RelativeLayout rl_balance_charge;
	private AlertDialog dialog;
	private EditText balace_editText;
	private IWXAPI api;
	private PullToRefreshScrollView sc_balance;
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views directly. Each branch reads "state" and treats only "1" as success; otherwise
	 * "return_data" holds a message shown to the user. A missing key throws JSONException, which
	 * is only printed, so the screen stays as it was with no notice.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Reply to the recharge request sent with pay_type "1". Its fields are copied into
			// extras for PayDemoActivity, with payMoney taken from total_fee and payFrom fixed to
			// "charge".
			if (msg.what == -60) {
				JSONObject object = (JSONObject) msg.obj;
				try {
					if (object.getString("state").equals("1")) {
						String out_trade_no = object.getString("out_trade_no");
						String notify_url = object.getString("notify_url");
						String subject = object.getString("subject");
						String body = object.getString("body");
						String total_fee = object.getString("total_fee");

						// 进入支付宝界面开始支付
						Intent intent = new Intent(getApplication(),
								PayDemoActivity.class);
						intent.putExtra("subject", subject);
						intent.putExtra("out_trade_no", out_trade_no);
						intent.putExtra("notify_url", notify_url);
						intent.putExtra("body", body);
						intent.putExtra("payMoney", total_fee);
						intent.putExtra("payFrom", "charge");
						startActivity(intent);
						// Closes this screen right after the hand-off, so going back from the
						// payment screen does not land here.
						MyBalanceActivity.this.finish();

					} else {
						Futil.showMessage(object.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -65) {
				JSONObject object = (JSONObject) msg.obj;
				// Stops the refresh indicator before parsing, so it ends even when the reply is an
				// error or fails to parse.
				sc_balance.onRefreshComplete();
				try {
					if (object.getString("state").equals("1")) {
						Log.e("TAG", object.getString("return_data"));
						// Shows the balance with a unit suffix, so return_data "35.5" becomes
						// "35.5元". The same raw value is stored under "balance".
						tv_mybalance.setText(object.getString("return_data")+"元");
						Futil.saveValue(getApplication(), "balance", object.getString("return_data"), 2);
					} else {
						Futil.showMessage(object.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -63) {
				// Reply to the recharge request sent with pay_type "3". Here return_data is an
				// object, and its seven fields are copied one to one into a PayReq.
				JSONObject object = (JSONObject) msg.obj;
				try {
					if (object.getString("state").equals("1")) {

						JSONObject return_data = object
								.getJSONObject("return_data");
						String appid = return_data.getString("appid");
						String noncestr = return_data.getString("noncestr");
						String package_ = return_data.getString("package");
						String partnerid = return_data.getString("partnerid");
						String prepayid = return_data.getString("prepayid");
						String timestamp = return_data.getString("timestamp");
						String sign = return_data.getString("sign");

						PayReq req = new PayReq();
						req.appId = appid;
						req.partnerId = partnerid;
						req.prepayId = prepayid;
						req.nonceStr = noncestr;
						req.timeStamp = timestamp;
						req.packageValue = package_;
						req.sign = sign;
						req.extData = "app data";

						// Written before sendReq, so the value is already stored by the time a
						// payment result can come back.
						SPUtils.putString(MyBalanceActivity.this, "orderORcharge", "charge");
						Toast.makeText(MyBalanceActivity.this, "正在加载微信支付界面...",
								Toast.LENGTH_SHORT).show();
						api.sendReq(req);
					} else {
						Futil.showMessage(object.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans rather than resizes when the keyboard opens, which keeps the layout fixed while the
		// amount field has focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_my_balance);
		Sysapplication.getInstance().addActivity(this);
		// The API object must exist before any click can reach the -63 branch, which calls
		// api.sendReq.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// init must run before getData, because the balance reply writes to tv_mybalance and stops
		// sc_balance, and both are looked up in init.
		init();
		getData();
	}

	private void init() {
		tv_balance_charge = (EditText) findViewById(R.id.tv_balance_charge);
		rl_balance_charge = (RelativeLayout) findViewById(R.id.rl_balance_charge);
		gv_balance_chargr = (GridView) findViewById(R.id.gv_balance_chargr);
		gv_balance_chargr.setAdapter(new mmAdapter());
		gv_balance_chargr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Drops the leading currency sign from the preset label. Position 2 is "¥200", so
				// the field becomes "200".
				tv_balance_charge.setText(chargemoney[position].substring(1));
			}
		});
		ll_title_charge = (LinearLayout) findViewById(R.id.ll_title_charge);
		ll_title_detail = (LinearLayout) findViewById(R.id.ll_title_detail);
		btn_zhifu_charge = (Button) findViewById(R.id.btn_zhifu_charge);
		sc_balance = (PullToRefreshScrollView) findViewById(R.id.sc_balance);
		// BOTH enables pulling up as well as down; onPullUpToRefresh only ends that gesture.
		sc_balance.setMode(PullToRefreshBase.Mode.BOTH);
		sc_balance.setOnRefreshListener(this);
		tv_mybalance = (TextView) findViewById(R.id.tv_mybalance);
		ll_bg_detail = (LinearLayout) findViewById(R.id.ll_bg_detail);
		ll_bg_charge = (LinearLayout) findViewById(R.id.ll_bg_charge);
		ll_mybalance_detail = (LinearLayout) findViewById(R.id.ll_mybalance_detail);
		ll_mybalance_charge = (LinearLayout) findViewById(R.id.ll_mybalance_charge);
		rl_mybalance_yinlian = (RelativeLayout) findViewById(R.id.rl_mybalance_yinlian);
		rl_mybalance_weixin = (RelativeLayout) findViewById(R.id.rl_mybalance_weixin);
		rl_mybalance_zhifu = (RelativeLayout) findViewById(R.id.rl_mybalance_zhifu);
		rb_mybalance_yinlian = (RadioButton) findViewById(R.id.rb_mybalance_yinlian);
		rb_mybalance_zhifu = (RadioButton) findViewById(R.id.rb_mybalance_zhifu);
		rb_mybalance_weixin = (RadioButton) findViewById(R.id.rb_mybalance_weixin);
		iv_coustem_back = (ImageView) findViewById(R.id.iv_coustem_back);
		tv_coustem_title = (TextView)findViewById(R.id.tv_coustem_title);

		tv_coustem_title.setText("我的余额");
		
		// A separate mOnClickListener is made for each view, but all of them share the id switch
		// in onClick. A new clickable view therefore needs both a registration here and a case
		// there.
		rl_balance_charge.setOnClickListener(new mOnClickListener());
		iv_coustem_back.setOnClickListener(new mOnClickListener());
		btn_zhifu_charge.setOnClickListener(new mOnClickListener());
		ll_title_charge.setOnClickListener(new mOnClickListener());
		ll_title_detail.setOnClickListener(new mOnClickListener());
		rb_mybalance_yinlian.setOnClickListener(new mOnClickListener());
		rb_mybalance_weixin.setOnClickListener(new mOnClickListener());
		rb_mybalance_zhifu.setOnClickListener(new mOnClickListener());
		rl_mybalance_yinlian.setOnClickListener(new mOnClickListener());
		rl_mybalance_zhifu.setOnClickListener(new mOnClickListener());
		rl_mybalance_weixin.setOnClickListener(new mOnClickListener());
		tv_mybalance_charge = (TextView) findViewById(R.id.tv_mybalance_charge);
		tv_mybalance_detail = (TextView) findViewById(R.id.tv_mybalance_detail);

		// Starts on the detail tab. Red title text and a visible marker show the active tab, as in
		// the ll_title_detail case.
		tv_mybalance_detail.setTextColor(Color.RED);
		tv_mybalance_charge.setTextColor(Color.BLACK);
		ll_bg_charge.setVisibility(View.INVISIBLE);
		ll_bg_detail.setVisibility(View.VISIBLE);
		ll_mybalance_detail.setVisibility(View.VISIBLE);
		ll_mybalance_charge.setVisibility(View.GONE);
	}

	
	
	/**
	 * Requests the balance. Futil.AddHashMap is applied to the map before sending, and the reply
	 * is expected in handler under code -65.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "balance");
		Futil.AddHashMap(map);
		Futil.xutils("https://www.shop.example/api/member_info.php", map, handler, -65);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// There is nothing to load on pull up, so the indicator is closed at once; without this
		// call it would keep spinning.
		sc_balance.onRefreshComplete();
	}

	/**
	 * Handles every click on this screen by view id.
	 */
	class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_title_detail:
				tv_mybalance_detail.setTextColor(Color.RED);
				tv_mybalance_charge.setTextColor(Color.BLACK);
				ll_bg_charge.setVisibility(View.INVISIBLE);
				ll_bg_detail.setVisibility(View.VISIBLE);
				sc_balance.setVisibility(View.VISIBLE);
				ll_mybalance_charge.setVisibility(View.GONE);
				break;
			case R.id.ll_title_charge:
				tv_mybalance_detail.setTextColor(Color.BLACK);
				tv_mybalance_charge.setTextColor(Color.RED);
				ll_bg_charge.setVisibility(View.VISIBLE);
				ll_bg_detail.setVisibility(View.INVISIBLE);
				sc_balance.setVisibility(View.GONE);
				ll_mybalance_charge.setVisibility(View.VISIBLE);
				break;
			// The row and its radio button share a case, so tapping either one checks that button
			// and clears the other two explicitly.
			case R.id.rb_mybalance_yinlian:
			case R.id.rl_mybalance_yinlian:
				rb_mybalance_zhifu.setChecked(false);
				rb_mybalance_weixin.setChecked(false);
				rb_mybalance_yinlian.setChecked(true);
				fangshi = "yinlian";
				break;
			case R.id.rb_mybalance_weixin:
			case R.id.rl_mybalance_weixin:
				rb_mybalance_zhifu.setChecked(false);
				rb_mybalance_weixin.setChecked(true);
				rb_mybalance_yinlian.setChecked(false);
				fangshi = "weixin";
				break;
			case R.id.rb_mybalance_zhifu:
			case R.id.rl_mybalance_zhifu:
				rb_mybalance_zhifu.setChecked(true);
				rb_mybalance_weixin.setChecked(false);
				rb_mybalance_yinlian.setChecked(false);
				
				fangshi = "zhifu";
				break;
			// Acts on fangshi, which stays "" until a payment row is tapped; in that case the last
			// branch prompts for a choice. The "yinlian" choice only shows a message and sends
			// nothing.
			case R.id.btn_zhifu_charge:
				if (fangshi.equals("yinlian")) {
					Futil.showMessage("暂不可用");
				} else if (fangshi.equals("weixin")) {

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "recharge");
					map.put("money", tv_balance_charge.getText().toString()
							.trim());
					// pay_type "3" pairs with reply code -63, while the zhifu branch below uses
					// "1" with -60. The amount is the trimmed field text, either as typed or as
					// filled from the grid.
					map.put("pay_type", "3");
					Futil.AddHashMap(map);
					Futil.xutils("https://www.shop.example/api/recharge.php", map, handler, -63);
				} else if (fangshi.equals("zhifu")) {

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "recharge");
					map.put("money", tv_balance_charge.getText().toString()
							.trim());
					map.put("pay_type", "1");
					Futil.AddHashMap(map);
					Futil.xutils("https://www.shop.example/api/recharge.php", map, handler, -60);
				} else {
					Futil.showMessage("请选择支付方式");
				}
				break;
			case R.id.iv_coustem_back:
				finish();
				break;
			}
		}
	}

	/**
	 * Holds the last payment choice: "", "yinlian", "weixin" or "zhifu".
	 */
	private String fangshi = "";
	/**
	 * Labels for the preset grid. Each starts with a one-character currency sign that the item
	 * click strips off.
	 */
	private String[] chargemoney = { "¥50", "¥100", "¥200", "¥500",
			"¥1000", "¥2000" };

	/**
	 * Supplies the six preset amounts to the grid.
	 */
	class mmAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Must match the length of chargemoney; a larger count would index past the array in
			// getView.
			return 6;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call rather than reusing convertView. As a result,
			// tv_item_balance_charge ends up pointing at the last row built.
			View view = View.inflate(getApplication(),
					R.layout.item_balance_charge, null);
			tv_item_balance_charge = (TextView) view
					.findViewById(R.id.tv_item_balance_charge);
			tv_item_balance_charge.setText(chargemoney[position]);
			return view;
		}
	}
}
