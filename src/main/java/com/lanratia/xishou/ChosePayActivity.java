/*
 * Lets the user pick a way to pay for an order passed in by Intent extras, optionally using stored
 * balance first, and then starts the matching payment flow. The pay button opens a bottom popup
 * that works out the amount still due, or a centred password popup for a pure balance payment.
 * Each request goes to the server through Futil.xutils with the shared handler and a message code.
 * The handler then acts on that code's JSON reply: it starts PayDemoActivity, sends a WeChat
 * PayReq, or shows the finish image and moves on to OrderFinishActivity. One PopupWindow field,
 * pw, holds whichever popup is current, and payMoney and uesBalance carry the dialog's choices
 * into the handler.
 */
package com.lanratia.xishou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.utils.SPUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChosePayActivity extends Activity {
	// 选择支付方式
	private String mSource= "almoney";
	private RadioButton rb_chosepay_zhifu;
	private RadioButton rb_chosepay_weixin;
	private RadioButton rb_chosepay_yinlian;
	private RadioButton rb_chosepay_yue;
	private RelativeLayout rl_chosepay_zhifu;
	private RelativeLayout rl_chosepay_weixin;
	private RelativeLayout rl_chosepay_yinlian;
	private RelativeLayout rl_chosepay_yue;
	private ImageView iv_coustem_back;
	private Button btn_chosepay_pay;
	private TextView tv_coustem_title;
	/**
	 * Amount still to be paid through the external channel, as text. ShowAlertBalance resets it to
	 * the all_money extra, and the balance checkbox lowers it by the balance.
	 */
	private String payMoney = "";

	// 弹出框
	private PopupWindow pw;
	private EditText et_pw_chosePay;
	private Button btn_pw_cancel;
	private Button btn_pw_ok;
	private TextView tv_chosePay_yue;
	private LinearLayout ll_edittexte;
	private LinearLayout ll_imageview;
	private String out_trade_no = "";
	private String notify_url = "";
	private String subject = "";
	private String body = "";

	/**
	 * Full order amount parsed from payMoney when the dialog opens. It is compared with the
	 * balance to decide whether the balance alone can pay.
	 */
	private double payMoneydingdan;

	private IWXAPI api; // 微信支付

	public static final String APPOINT = "appoint";
	public static final String SAMPLE = "sample";

	private TextView chosePay_no;
	private TextView chosePay_ok;

	private CheckBox cb_chosePay_useBalance;
	private TextView tv_chosePay_orderMoney;
	private TextView tv_chosePay_pay;
	private TextView tv_chosePay_balance;

	protected static final int FINISHPAY = 1;
	protected static final int DETAIL = 2;
	/**
	 * Balance to deduct, as text, set only when the balance is used but is not enough. An empty
	 * string means no deduction, and the request then sends balance_paid as "0".
	 */
	private String uesBalance="";

	/**
	 * Created on the main thread during construction, so every reply is handled on the UI thread.
	 * Replies arrive with msg.what set to the code passed to Futil.xutils and msg.obj holding the
	 * parsed JSONObject; FINISHPAY, DETAIL and 100 are posted from inside this class.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FINISHPAY) {// 支付成功后隐藏密码输入，显示图片
				ll_edittexte.setVisibility(View.GONE);
				ll_imageview.setVisibility(View.VISIBLE);
			} else if (msg.what == DETAIL) {// 关闭选择界面进入订单界面
				// The PAYAllMoney extra is added only when the caller's AllMoney extra equals
				// mSource. Otherwise both branches open OrderFinishActivity with the same
				// order_id, isFinish and stored money_type.
				if (mSource.equals(getIntent().getStringExtra("AllMoney"))) {
					Intent intent = new Intent(ChosePayActivity.this, OrderFinishActivity.class);
					intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
					SPUtils.putString(ChosePayActivity.this, "money_type", getIntent().getStringExtra("money_type"));
					intent.putExtra("PAYAllMoney", "payalmoney");
					// isFinish is true for money_type "1" and false for "2". For any other value
					// the extra is left unset.
					if(getIntent().getStringExtra("money_type").equals("1")){
						intent.putExtra("isFinish", true);
					}else if(getIntent().getStringExtra("money_type").equals("2")){
						intent.putExtra("isFinish", false);
					}
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(ChosePayActivity.this, OrderFinishActivity.class);
					intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
					if(getIntent().getStringExtra("money_type").equals("1")){
						intent.putExtra("isFinish", true);
					}else if(getIntent().getStringExtra("money_type").equals("2")){
						intent.putExtra("isFinish", false);
					}
					SPUtils.putString(ChosePayActivity.this, "money_type", getIntent().getStringExtra("money_type"));
					startActivity(intent);
					finish();
				}
			} else if (msg.what == -54) {// 余额支付结果
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (obj.getString("state").equals("1")) {
						handler.sendEmptyMessage(FINISHPAY);
						// The finish image is shown at once, and the move to the order screen
						// waits 2000 ms so the user can see it.
						handler.sendEmptyMessageDelayed(DETAIL, 2000);
						obj.getString("balance");
						SPUtils.putString(ChosePayActivity.this, "money_type", getIntent().getStringExtra("money_type"));
					}else{
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -58) {// 支付宝请求数据
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// On success the server's trade fields and the current payMoney are handed to
					// PayDemoActivity, and this screen stays open. On failure the server's
					// return_data is shown with a hint to choose another method.
					if (obj.getString("state").equals("1")) {
						out_trade_no = obj.getString("out_trade_no");
						notify_url = obj.getString("notify_url");
						subject = obj.getString("subject");
						body = obj.getString("body");
						Intent intent = new Intent(getApplication(), PayDemoActivity.class);
						intent.putExtra("payMoney", payMoney);
						intent.putExtra("out_trade_no", out_trade_no);
						intent.putExtra("notify_url", notify_url);
						intent.putExtra("subject", subject);
						intent.putExtra("body", body);
						intent.putExtra("payFrom", "order");
						intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
						SPUtils.putString(ChosePayActivity.this, "money_type", getIntent().getStringExtra("money_type"));
						startActivity(intent);
					}else{
						Futil.showMessage(obj.getString("return_data")+"，请选择其他方式支付。");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 100) {
				// Posted by the balance dialog's OK button once the payment route is settled. The
				// checked radio button picks the server pay_type and the reply code: 1 with -58
				// for the first option, 3 with -61 for WeChat.
				if (rb_chosepay_zhifu.isChecked()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "pay");
					// uesBalance is empty when the balance is not used, so the server receives "0"
					// as the amount already paid from the balance.
					if(uesBalance.equals("")){
						map.put("balance_paid", "0");
					}else{
						map.put("balance_paid", uesBalance);
						Log.e("TAG", uesBalance);
					}
					map.put("pay_order", getIntent().getStringExtra("order_id"));
					map.put("pay_type", "1");
					// This branch sends the unreduced all_money extra as pay_money, with the
					// balance part sent separately in balance_paid. The WeChat branch below sends
					// payMoney, which is already reduced by the balance.
					map.put("pay_money", getIntent().getStringExtra("all_money"));
					map.put("money_type", getIntent().getStringExtra("money_type"));
					Futil.AddHashMap(map); 
					Futil.xutils("https://www.shop.example/api/order.php", map, handler, -58);
				} else if (rb_chosepay_weixin.isChecked()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "pay");
					if(uesBalance.equals("")){
						map.put("balance_paid", "0");
					}else{
						map.put("balance_paid", uesBalance);
						Log.e("TAG", uesBalance);
					}
					map.put("pay_order", getIntent().getStringExtra("order_id") );
					map.put("pay_type", "3");
					map.put("money_type", getIntent().getStringExtra("money_type"));
					map.put("pay_money", payMoney);
					Futil.AddHashMap(map);
					Futil.xutils("https://www.shop.example/api/order.php", map, handler, -61);
				}
			} else if (msg.what == -61) {
				// 微信支付移动支付
				
				 JSONObject obj = (JSONObject) msg.obj;
				try { if(obj.getString("state").equals("1")){
					// 调用微信支付
					JSONObject object = obj.getJSONObject("return_data");
					// Each prepay field from the server's return_data object is copied one to one
					// into the PayReq below. A missing key throws JSONException and no request is
					// sent.
					String appid = object.getString("appid");
					String noncestr = object.getString("noncestr");
					String package_ = object.getString("package");
					String partnerid = object.getString("partnerid");
					String prepayid = object.getString("prepayid");
					String timestamp = object.getString("timestamp");
					String sign = object.getString("sign");
					
					PayReq req = new PayReq();
					req.appId = appid;
					req.partnerId = partnerid;
					req.prepayId = prepayid;
					req.nonceStr = noncestr;
					req.timeStamp = timestamp;
					req.packageValue = package_;
					req.sign = sign;
					req.extData = "app data";
					
					// The order id and "order" marker are stored before sendReq, so code that runs
					// after the WeChat result can tell an order payment from a recharge.
					SPUtils.putString(ChosePayActivity.this, "ORDER_ID", getIntent().getStringExtra("order_id"));
					SPUtils.putString(ChosePayActivity.this, "orderORcharge", "order");
					
					Toast.makeText(ChosePayActivity.this, "正在加载微信支付界面...", Toast.LENGTH_LONG).show();//提醒
					
					SPUtils.putString(ChosePayActivity.this, "money_type", getIntent().getStringExtra("money_type"));
					api.sendReq(req);
				}else{
					Futil.showMessage(obj.getString("return_data")+"，请选择其他方式支付。");
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			} else if(msg.what==-65){// 获取余额
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// The balance is saved under "balance" with mode 2, the same key and mode that
					// ShowAlertBalance reads back. Non-success replies leave the label and the
					// stored value unchanged.
					if(obj.getString("state").equals("1")){
						Futil.saveValue(getApplication(), "balance", obj.getString("return_data"), 2);
						tv_chosePay_yue.setText("余额支付(可用余额¥ "+obj.getString("return_data")+")" );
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
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_chose_pay);
		
		//加载微信支付
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		
		init();
		getBalance();

		// Maps money_type to the stored allORpartORpoop flag: "1" gives all, "2" gives part and
		// "3" gives poop. Other values store nothing.
		if(getIntent().getStringExtra("money_type").equals("1")){
			SPUtils.putString(ChosePayActivity.this, "allORpartORpoop", "all");
		}else if(getIntent().getStringExtra("money_type").equals("2")){
			SPUtils.putString(ChosePayActivity.this, "allORpartORpoop", "part");
		}else if(getIntent().getStringExtra("money_type").equals("3")){
			SPUtils.putString(ChosePayActivity.this, "allORpartORpoop", "poop");
		}
	}

	/**
	 * Requests the current balance with reply code -65, so the label and the stored balance are
	 * refreshed each time the screen is created.
	 */
	private void getBalance() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "balance");
		Futil.AddHashMap(map);
		Futil.xutils("https://www.shop.example/api/member_info.php", map, handler, -65);
	}

	/**
	 * Binds the views, starts with no method selected and routes every row, radio button, back
	 * icon and pay button through one mOnClickListener.
	 */
	private void init() {
		tv_chosePay_yue = (TextView) findViewById(R.id.tv_chosePay_yue);
		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
		tv_coustem_title.setText("选择支付方式");
		rb_chosepay_zhifu = (RadioButton) findViewById(R.id.rb_chosepay_zhifu);
		rb_chosepay_weixin = (RadioButton) findViewById(R.id.rb_chosepay_weixin);
		rb_chosepay_yinlian = (RadioButton) findViewById(R.id.rb_chosepay_yinlian);
		rb_chosepay_yue = (RadioButton) findViewById(R.id.rb_chosepay_yue);
		rl_chosepay_zhifu = (RelativeLayout) findViewById(R.id.rl_chosepay_zhifu);
		rl_chosepay_weixin = (RelativeLayout) findViewById(R.id.rl_chosepay_weixin);
		rl_chosepay_yinlian = (RelativeLayout) findViewById(R.id.rl_chosepay_yinlian);
		rl_chosepay_yue = (RelativeLayout) findViewById(R.id.rl_chosepay_yue);
		btn_chosepay_pay = (Button) findViewById(R.id.btn_chosepay_pay);
		iv_coustem_back = (ImageView) findViewById(R.id.iv_coustem_back);
		// 设置按钮为不按状态
		rb_chosepay_weixin.setChecked(false);
		rb_chosepay_yinlian.setChecked(false);
		rb_chosepay_yue.setChecked(false);
		rb_chosepay_zhifu.setChecked(false);
		// 给按钮设置监听
		rb_chosepay_zhifu.setOnClickListener(new mOnClickListener());
		rb_chosepay_yue.setOnClickListener(new mOnClickListener());
		rb_chosepay_weixin.setOnClickListener(new mOnClickListener());
		rb_chosepay_yinlian.setOnClickListener(new mOnClickListener());
		rl_chosepay_zhifu.setOnClickListener(new mOnClickListener());
		rl_chosepay_yue.setOnClickListener(new mOnClickListener());
		rl_chosepay_weixin.setOnClickListener(new mOnClickListener());
		rl_chosepay_yinlian.setOnClickListener(new mOnClickListener());
		iv_coustem_back.setOnClickListener(new mOnClickListener());
		btn_chosepay_pay.setOnClickListener(new mOnClickListener());
	}

	/**
	 * The four radio buttons are made mutually exclusive by hand: tapping a button or its row
	 * checks that one and unchecks the other three. The same listener also handles the pay and
	 * back clicks.
	 */
	class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_chosepay_yue:
			case R.id.rb_chosepay_yue:
				rb_chosepay_weixin.setChecked(false);
				rb_chosepay_yinlian.setChecked(false);
				rb_chosepay_yue.setChecked(true);
				rb_chosepay_zhifu.setChecked(false);
				break;
			case R.id.rl_chosepay_yinlian:
			case R.id.rb_chosepay_yinlian:
				rb_chosepay_weixin.setChecked(false);
				rb_chosepay_yinlian.setChecked(true);
				rb_chosepay_yue.setChecked(false);
				rb_chosepay_zhifu.setChecked(false);
				break;
			case R.id.rl_chosepay_weixin:
			case R.id.rb_chosepay_weixin:
				rb_chosepay_weixin.setChecked(true);
				rb_chosepay_yinlian.setChecked(false);
				rb_chosepay_yue.setChecked(false);
				rb_chosepay_zhifu.setChecked(false);
				break;
			case R.id.rl_chosepay_zhifu:
			case R.id.rb_chosepay_zhifu:
				rb_chosepay_weixin.setChecked(false);
				rb_chosepay_yinlian.setChecked(false);
				rb_chosepay_yue.setChecked(false);
				rb_chosepay_zhifu.setChecked(true);
				break;
			// With nothing selected the button does nothing. The first option and WeChat both go
			// through the balance dialog, UnionPay only shows an unavailable message, and balance
			// goes straight to the password popup.
			case R.id.btn_chosepay_pay:
				if (rb_chosepay_zhifu.isChecked()) {
					ShowAlertBalance(v);
				} else if (rb_chosepay_weixin.isChecked()) {
					 ShowAlertBalance(v);
				} else if (rb_chosepay_yinlian.isChecked()) {
					Futil.showMessage("暂不可用");
				} else if (rb_chosepay_yue.isChecked()) {
						balancePay(v);//余额
				} 
				break;
			case R.id.iv_coustem_back:
				// Leaving asks for confirmation first, and choosing cancel keeps the user on this
				// screen.
				new AlertDialog.Builder(ChosePayActivity.this).setTitle("确定放弃付款？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// For money_type "3" the user goes to OrderFinishActivity with the flags
						// part and SHOW NO. Otherwise they go to OrdersDetailActivity with the
						// AllMoney extra passed as allORpart. Both paths finish this activity.
						if(getIntent().getStringExtra("money_type").equals("3")){
							Intent intent = new Intent(ChosePayActivity.this, OrderFinishActivity.class);
							intent.putExtra(
									"order_id", getIntent().getStringExtra("order_id"));
							SPUtils.putString(ChosePayActivity.this, "allORpartORpoop", "part");
							SPUtils.putString(ChosePayActivity.this, "SHOW", "NO");
							startActivity(intent);
						}else{
							Log.e("TAG", "======111111111=====");
							Intent intent = new Intent(ChosePayActivity.this, OrdersDetailActivity.class);
							intent.putExtra(
									"order_id", getIntent().getStringExtra("order_id"));
							intent.putExtra("allORpart", getIntent().getStringExtra("AllMoney"));
							startActivity(intent);
						}
						finish();
					}
				}).setNegativeButton("取消", null)
				.show();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 余额支付（支付密码）
	 */
	private void balancePay(View v) {
		// 显示pw
		getPopupWindow();
		// getPopupWindow has just replaced pw with the password popup, so this shows that popup
		// centred over the clicked view.
		pw.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 *  初始化pw
	 */
	protected void initPopuptWindow() {
		// Builds the password popup and stores it in pw, replacing any earlier popup reference.
		// ll_edittexte and ll_imageview are kept so the FINISHPAY message can swap the input for
		// the success image.
		View popupWindow_view = getLayoutInflater().inflate(R.layout.pw_chosepay_finish, null, false);
		et_pw_chosePay = (EditText) popupWindow_view.findViewById(R.id.et_pw_chosePay);
		btn_pw_cancel = (Button) popupWindow_view.findViewById(R.id.btn_pw_cancel);
		btn_pw_ok = (Button) popupWindow_view.findViewById(R.id.btn_pw_ok);
		ll_edittexte = (LinearLayout) popupWindow_view.findViewById(R.id.ll_edittexte);
		ll_imageview = (LinearLayout) popupWindow_view.findViewById(R.id.ll_imageview);

		btn_pw_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pw.dismiss();
			}
		});
		btn_pw_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sends a balance-only payment with pay_type 0. The totals come from the pud_total
				// and pud_er extras and the password is trimmed, and the reply arrives as code
				// -54.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "pay");
				Log.e("TAG", "type==pay");
				map.put("pay_order", getIntent().getStringExtra("order_id"));
				Log.e("TAG", "pay_order=="+getIntent().getStringExtra("order_id"));
				map.put("pay_type", "0");//余额支付
				Log.e("TAG", "pay_type==0");
				map.put("money_type", getIntent().getStringExtra("money_type"));
				Log.e("TAG", "money_type=="+getIntent().getStringExtra("money_type"));
				map.put("all_money",getIntent().getStringExtra("pud_total"));//总金额
				Log.e("TAG", "all_money=="+getIntent().getStringExtra("pud_total"));
				map.put("pre_money",getIntent().getStringExtra("pud_er"));//需要支付的零钱
				Log.e("TAG", "pre_money=="+getIntent().getStringExtra("pud_er"));
				map.put("pay_password",et_pw_chosePay.getText().toString().trim());//支付密码
				Futil.AddHashMap(map);
				Futil.xutils("https://www.shop.example/api/order.php", map, handler, -54);
			}
		});

		// The last argument makes the popup focusable, so the password field can take keyboard
		// input.
		pw = new PopupWindow(popupWindow_view, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// A touch on the popup's root view that no child consumes dismisses it and clears pw.
		// Returning false leaves the event unconsumed.
		popupWindow_view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
					pw = null;
				}
				return false;
			}
		});
	}

	/**
	 * Opens the bottom dialog that shows the order amount and the stored balance, and lets the
	 * user decide whether to deduct the balance before paying by the selected external method.
	 */
	public void ShowAlertBalance(final View v) {
		// Starting from the full all_money on every opening means an earlier deduction never
		// carries over into a new dialog.
		payMoney = getIntent().getStringExtra("all_money");
		// 自定义布局
		final double balance = Double.parseDouble(Futil.getValue(ChosePayActivity.this, "balance", 2).toString());
		View view = View.inflate(getApplication(), R.layout.dialog_chosepay, null);
		
		cb_chosePay_useBalance = (CheckBox)view.findViewById(R.id.cb_chosePay_useBalance);
		tv_chosePay_orderMoney = (TextView)view.findViewById(R.id.tv_chosePay_orderMoney);
		chosePay_no = (TextView)view.findViewById(R.id.chosePay_no);
		chosePay_ok = (TextView)view.findViewById(R.id.chosePay_ok);
		tv_chosePay_pay = (TextView)view.findViewById(R.id.tv_chosePay_pay);
		tv_chosePay_balance = (TextView)view.findViewById(R.id.tv_chosePay_balance);

		tv_chosePay_orderMoney.setText(payMoney + "  元");
		// The full amount is captured here before the checkbox can change payMoney. The OK button
		// compares the balance with this fixed value.
		payMoneydingdan = Double.parseDouble(payMoney);
		tv_chosePay_pay.setText(payMoney + " 元");
		tv_chosePay_balance.setText(balance+"元");
		
		// 监听
		chosePay_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pw.dismiss();
			}
		});
		chosePay_ok.setOnClickListener(new OnClickListener() {
			// 确定
			@Override
			public void onClick(View arg0) {
				// Three outcomes are possible. A balance that covers the full order switches to
				// the password popup. A smaller balance is deducted and the rest goes through
				// message 100. Without the checkbox, message 100 sends the whole amount.
				if(cb_chosePay_useBalance.isChecked() ){
					// 余额足够支付时，输入支付密码用余额支付
					if(balance >= payMoneydingdan){
						pw.dismiss();
						Log.e("TAG", balance+"zhixingle");
						Log.e("TAG", payMoneydingdan+"zhixingle");
						Log.e("TAG", "zhixingle");
						initPopuptWindow();
						pw.showAtLocation(v, Gravity.CENTER, 0, 0);
					}else{
						// Example: a balance of 30.5 on a 100 order gives uesBalance "30.5", and
						// the rest is charged externally.
						uesBalance =balance+"";
						Log.e("TAG", "执行了..........");
						handler.sendEmptyMessage(100);// 余额不足时，余额抵扣后用微信或支付宝支付剩余部分
					}
				}else if(!cb_chosePay_useBalance.isChecked()){
						//直接去微信支付宝支付
						uesBalance="";
						// Clearing uesBalance makes the request send balance_paid "0".
						handler.sendEmptyMessage(100);
				}
			}
		});
		cb_chosePay_useBalance.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The label shows what would still be due. Unchecking resets both payMoney and the
				// label to the full all_money.
				if(cb_chosePay_useBalance.isChecked()){// 选中使用余额抵扣
					double payMoney1 = Double.parseDouble(payMoney);
					// When the balance exceeds the order, only the label shows 0.00 and payMoney
					// keeps the full amount, because the OK button then takes the balance-only
					// password path. An equal balance falls to the else branch and gives 0.0.
					if(balance > payMoney1){
						tv_chosePay_pay.setText("0.00"+"  元");
						payMoney = getIntent().getStringExtra("all_money");
					}else{
						// The difference is rounded half-up to two decimals. Example: 100 minus a
						// 30.5 balance gives 69.5, and the label reads "69.5 元" because the double
						// is not padded to two places.
						payMoney = payMoney1 - balance +"";
						// 保留两位小数
						double power = Double.parseDouble(payMoney);
						BigDecimal bd = new BigDecimal(power);
						double f1 = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						payMoney=f1+"";
						tv_chosePay_pay.setText(payMoney+ " 元");
					}
				}else if(!cb_chosePay_useBalance.isChecked()){//不选
					payMoney = getIntent().getStringExtra("all_money");
					tv_chosePay_pay.setText(payMoney+ "元");
				}
				
			}
		});
		
		// 显示对话框
		pw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// The dialog is anchored at the bottom of the window that holds the pay button. It is
		// focusable, so it takes touches before the activity does.
		pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		
		// As with the password popup, a touch on the dialog's root that no child consumes
		// dismisses it and clears pw.
		view.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
					pw = null;
				}
				
				return false;
			}
		});
	}

	/**
	 * Dismisses whatever pw currently holds, if it holds anything, before building a fresh
	 * password popup. This way two popups are never open through this field at once.
	 */
	private void getPopupWindow() {
		if (null != pw) {
			pw.dismiss();
		}
		initPopuptWindow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
