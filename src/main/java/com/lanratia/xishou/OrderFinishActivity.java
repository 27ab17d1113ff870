/*
 * Shows one finished order's details and lets the buyer pay the balance, open the product page, or
 * set a price or time reminder. onCreate binds the views and posts an order-info request. That
 * reply, like every network reply here, comes back through the shared handler, keyed by a negative
 * message code. The -36 reply fills the screen and sets product_id, advance_id and list, which the
 * buttons and reminder requests read later. Tapping the reminder button fetches price options
 * (-52), which build a dialog whose pickers return through onActivityResult into price_tixing and
 * time_tixing. Confirming that dialog sends the notice requests and may schedule a local alarm
 * through AlarmManager.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratia.xishou.adapter.QuerenAdapter;
import com.lanratia.xishou.bean.ProductOrdersBean;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.receiver.AlarmReceiver;
import com.lanratia.xishou.utils.SPUtils;
import com.tencent.android.tpush.XGPushConfig;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单完成页面
 */

public class OrderFinishActivity extends Activity {

	private ImageView iv_ordersfinish1_back;
	private Button btn_ordersfinish_1;
	private Button btn_ordersfinish_2;
	private Button btn_ordersfinish_3;
	private ListView lv_orderFinish;
	/**
	 * Order lines from the -36 reply. It stays null until that reply arrives, and the pay-balance
	 * and product-page buttons check for that before using it.
	 */
	private List<ProductOrdersBean> list;
	private TextView tv_orderfinish_all;
	private TextView tv_orderfinish_part;
	private TextView tv_orderfinish_weihuo;
	private TextView tv_orderfinish_sendTime;
	private TextView tv_orderfinish_xiadanTime;
	private TextView tv_orderfinish_payTime;
	private TextView tv_orderfinish_rec_address;
	private TextView tv_orderfinish_number;
	private TextView tv_orderfinish_zhuangtai;
	/**
	 * Taken from the first order line in the -36 reply and sent by getData2, so it is still null
	 * if the reminder button is tapped before the details load.
	 */
	private String product_id;
	private String order_status;
	private String quankuan;
	private String dingjin;
	private int isAlarm = 0;
	private int isRemind = 0;
	private TextView tv_tixing_price, tv_tixing_time;
	private CheckBox cb_tixing_price, cb_tixing_time;
	/**
	 * Chosen reminder time and price. An empty string, or the picker's 未选择 text, means nothing is
	 * chosen, and unchecking a box resets its value to empty.
	 */
	private String time_tixing = "", price_tixing = "";
	/**
	 * Price choices parsed from the -52 reply and handed to NumberPickerActivity. The array is
	 * empty until that reply arrives.
	 */
	private String[] prices = {};
	private Button btn_orderFinish_concel, btn_orderFinish_ok;
	/**
	 * advance_id of the first order line, sent with every reminder request.
	 */
	private String advance_id;
	private ImageView iv_first;
	/**
	 * Shared by the purchase alert and the reminder dialog, so each dismiss call closes whichever
	 * of the two was shown last.
	 */
	private AlertDialog dialog;
	private LinearLayout ll_finish_first;
	private Button btn_alertdialog_ok;
	private TextView textView1;

	// 网络请求的
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The do_notice reply: its return_data text is shown whether or not state is "1".
			if (msg.what == -73) {
				// 提醒订单的网络请求
				JSONObject obj = (JSONObject) msg.obj;
				try {
					String re_state = obj.getString("state");
					if (re_state.equals("1")) {
						Futil.showMessage(obj.getString("return_data"));
					} else {
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -36) {
				// 订单详情的网络请求

				JSONObject obj = (JSONObject) msg.obj;
				try {
					String re_state = obj.getString("state");
					if (re_state.equals("1")) {
						JSONObject object = obj.getJSONObject("return_data");
						tv_orderfinish_xiadanTime.setText(object
								.getString("order_time"));
						tv_orderfinish_payTime.setText(object
								.getString("pay_time"));
						order_status = object.getString("order_status");
						if (getIntent().getBooleanExtra("isFinish", false)) {
							tv_orderfinish_zhuangtai.setText("交易完成");
						} else {
							tv_orderfinish_zhuangtai.setText(order_status);
						}
						tv_orderfinish_sendTime.setText("快递  "
								+ object.getString("post_type"));
						// The balance due is total minus earnest, formatted to two decimals: a
						// total of "300" and an earnest of "100.5" give "￥199.50".
						double total = Double.parseDouble(object
								.getString("product_total"));
						double earnest = Double.parseDouble(object
								.getString("product_earnest"));
						// 尾款保留两位小数
						DecimalFormat df = new DecimalFormat("######0.00");
						tv_orderfinish_weihuo.setText("￥"
								+ df.format(total - earnest));

						// Only the first order line supplies product_id and advance_id. An empty
						// order_product array makes getJSONObject(0) throw JSONException, which is
						// caught below, so nothing after this point is filled in.
						product_id = object.getJSONArray("order_product")
								.getJSONObject(0).getString("product_id");

						dingjin = object.getString("product_earnest");
						tv_orderfinish_part.setText("￥"
								+ object.getString("product_earnest"));

						quankuan = object.getString("product_total");
						tv_orderfinish_all.setText("￥"
								+ object.getString("product_total"));
						advance_id = object.getJSONArray("order_product")
								.getJSONObject(0).getString("advance_id");

						tv_orderfinish_number.setText("订单编号："
								+ object.getString("order_no"));
						tv_orderfinish_rec_address.setText("收货人："
								+ object.getString("rec_name") + "   "
								+ object.getString("rec_phone") + "\n收货地址："
								+ object.getString("rec_addr"));

						// The list is rebuilt from scratch on each reply so the adapter shows
						// exactly the returned lines.
						list = new ArrayList<ProductOrdersBean>();
						JSONArray array = object.getJSONArray("order_product");
						for (int i = 0; i < array.length(); i++) {
							ProductOrdersBean item = new ProductOrdersBean();
							item.setProduct_img(array.getJSONObject(i)
									.getString("product_img"));
							item.setAdvance_id(array.getJSONObject(i)
									.getString("advance_id"));
							item.setProduct_name(array.getJSONObject(i)
									.getString("product_name"));
							item.setProduct_price(array.getJSONObject(i)
									.getString("product_price"));
							item.setProduct_num(array.getJSONObject(i)
									.getString("product_num"));
							item.setProduct_standard(array.getJSONObject(i)
									.getString("product_standard"));
							list.add(item);
						}

						// Buttons follow the payment mode saved under allORpartORpoop unless the
						// order awaits shipping (待发货). "all" shows only the product-page button,
						// "part" shows reminder, balance and product page, and "poop" shows
						// balance and product page. Any other mode, or an order awaiting shipping,
						// shows only the product-page button. This overrides whatever init set.
						if (SPUtils.getString(OrderFinishActivity.this,
								"allORpartORpoop").equals("all") && !order_status.equals("待发货")) {
							btn_ordersfinish_1.setVisibility(View.GONE);
							btn_ordersfinish_2.setVisibility(View.GONE);
							btn_ordersfinish_3.setVisibility(View.VISIBLE);
						} else if (SPUtils.getString(
								OrderFinishActivity.this, "allORpartORpoop")
								.equals("part") && !order_status.equals("待发货")) {
							btn_ordersfinish_1.setVisibility(View.VISIBLE);
							btn_ordersfinish_2.setVisibility(View.VISIBLE);
							btn_ordersfinish_3.setVisibility(View.VISIBLE);
						} else if (SPUtils.getString(
								OrderFinishActivity.this, "allORpartORpoop")
								.equals("poop") && !order_status.equals("待发货")) {
							btn_ordersfinish_1.setVisibility(View.GONE);
							btn_ordersfinish_2.setVisibility(View.VISIBLE);
							btn_ordersfinish_3.setVisibility(View.VISIBLE);
						} else {
							btn_ordersfinish_1.setVisibility(View.GONE);
							btn_ordersfinish_2.setVisibility(View.GONE);
							btn_ordersfinish_3.setVisibility(View.VISIBLE);
						}
						lv_orderFinish.setAdapter(new QuerenAdapter(
								OrderFinishActivity.this, list, ""));

					} else {
						Futil.showMessage((obj.getString("return_data")));
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else if (msg.what == -45) {
				// 取消提醒的网络请求
				JSONObject obj = (JSONObject) msg.obj;
				try {
					String re_state = obj.getString("state");
					if (re_state.equals("1")) {
						Futil.showMessage("成功取消提醒");
					} else {
						Futil.showMessage((obj.getString("return_data")));
					}
					// The reminder dialog is closed after the cancel reply, whether or not it
					// succeeded.
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -46) {
				// 添加提醒的网络请求
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// This reply only closes the dialog. A reply without a state field throws
					// JSONException first, so dismiss is skipped.
					obj.getString("state");
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -52) {
				// 获取提醒页所需参数

				JSONObject obj = (JSONObject) msg.obj;
				try {
					String re_state = obj.getString("state");
					if (re_state.equals("1")) {
						JSONObject object = obj.getJSONObject("return_data");

						String advancePrice = object.getString("advance_price");
						// advance_price holds segments split by "|", and the second segment lists
						// prices joined by "_": for example "x|10_20_30" gives prices
						// {"10","20","30"}.
						String priceList = advancePrice.split("\\|")[1];
						prices = priceList.split("_");
						// The dialog layout is inflated again on each reply, so the dialog fields
						// always point at the newest dialog.
						View view = View.inflate(OrderFinishActivity.this,
								R.layout.alerrdialog_wait, null);
						// 控件初始化
						iv_first = (ImageView) view
								.findViewById(R.id.iv_first);
						cb_tixing_price = (CheckBox) view
								.findViewById(R.id.cb_tixing_price);
						cb_tixing_time = (CheckBox) view
								.findViewById(R.id.cb_tixing_time);
						tv_tixing_price = (TextView) view
								.findViewById(R.id.tv_tixing_price);
						tv_tixing_time = (TextView) view
								.findViewById(R.id.tv_tixing_time);
						btn_orderFinish_concel = (Button) view
								.findViewById(R.id.btn_orderFinish_concel);
						btn_orderFinish_ok = (Button) view
								.findViewById(R.id.btn_orderFinish_ok);
						ll_finish_first = (LinearLayout) view
								.findViewById(R.id.ll_finish_first);
						cb_tixing_price
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										// Checking the box opens the price picker (request 0) and
										// shows the label that onActivityResult fills. Unchecking
										// clears the chosen price and hides the label.
										if (cb_tixing_price.isChecked()) {
											Intent intent = new Intent(
													getApplication(),
													NumberPickerActivity.class);
											intent.putExtra("PRICES", prices);
											tv_tixing_price
													.setVisibility(View.VISIBLE);
											startActivityForResult(intent, 0);
										} else if (!cb_tixing_price.isChecked()) {
											price_tixing = "";
											tv_tixing_price
													.setVisibility(View.GONE);
										}
									}
								});
						cb_tixing_time
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										// Same pattern for time, with request 1 going to
										// DataPickerActivity.
										if (cb_tixing_time.isChecked()) {
											tv_tixing_time
													.setVisibility(View.VISIBLE);
											Intent intent = new Intent(
													getApplication(),
													DataPickerActivity.class);
											startActivityForResult(intent, 1);
										} else if (!cb_tixing_time.isChecked()) {
											time_tixing = "";
											tv_tixing_time
													.setVisibility(View.GONE);
										}
									}
								});

						// 设置点击事件
						tv_tixing_price.setOnClickListener(new mOnClickListener());
						tv_tixing_time.setOnClickListener(new mOnClickListener());
						btn_orderFinish_concel
								.setOnClickListener(new mmOnClickListener());
						btn_orderFinish_ok
								.setOnClickListener(new mmOnClickListener());
						ll_finish_first
								.setOnClickListener(new mmOnClickListener());
						// 使用自定义布局
						dialog = new AlertDialog.Builder(
								OrderFinishActivity.this).setView(view)
								.show();

					} else {
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Priority flag, toggled by ll_finish_first and sent as Notice[is_first].
	 */
	private boolean ischeck = false;
	private String initStartDateTime = "2015年12月3日 14:00"; // 初始化开始时间
	private String initEndDateTime = "2015年12月23日 17:00"; // 初始化结束时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_finish);

		// init must run before getData, because the -36 reply writes into the views that init
		// binds.
		init();
		getData();
		// A stored "NO" suppresses the purchase alert once and flips the flag to "YES", so the
		// next visit shows it again. Any other stored value shows the alert.
		if (SPUtils.getString(OrderFinishActivity.this, "SHOW").equals("NO")
				&& !SPUtils.getString(OrderFinishActivity.this, "SHOW").equals(
						"")
				&& SPUtils.getString(OrderFinishActivity.this, "SHOW") != null) {
			SPUtils.putString(OrderFinishActivity.this, "SHOW", "YES");
		} else {
			showAlert();
		}
	}

	/**
	 * Requests order info for the order_id passed in the launching intent. The reply lands in the
	 * handler as -36.
	 */
	private void getData() {
		// 获取订单详情
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "info");
		map.put("order_id", getIntent().getStringExtra("order_id"));
		Futil.AddHashMap(map);
		Futil.xutils("http://shop.example/api/order.php", map, handler, -36);
	}

	/**
	 * Requests the reminder price options for product_id. The -52 reply builds the reminder
	 * dialog.
	 */
	private void getData2() {
		// 获取提醒时需要的参数
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("type", "advance_price");
		map2.put("product_id", product_id);
		Futil.AddHashMap(map2);
		Futil.xutils("http://shop.example/api/order.php", map2, handler, -52);
	}

	/**
	 * Shows the purchase confirmation dialog: money_type "2" selects the contract message, and any
	 * other value selects the shipping message.
	 */
	private void showAlert() {
		View view = View.inflate(this, R.layout.alertdialog_orderfinish, null);

		dialog = new AlertDialog.Builder(OrderFinishActivity.this).setView(
				view).show();
		btn_alertdialog_ok = (Button) view
				.findViewById(R.id.btn_alertdialog_ok);
		textView1 = (TextView) view.findViewById(R.id.textView1);
		if (SPUtils.getString(OrderFinishActivity.this, "money_type").equals(
				"2")) {
			textView1.setText("付款成功，已发送电子合同。");
		} else {
			textView1.setText("亲，产品购买成功。我们会尽快为您发货！");
		}
		btn_alertdialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Binds the screen views and wires one shared click listener type to the back image and the
	 * three action buttons.
	 */
	private void init() {
		lv_orderFinish = (ListView) findViewById(R.id.lv_orderFinish);
		tv_orderfinish_all = (TextView) findViewById(R.id.tv_orderfinish_all);
		tv_orderfinish_part = (TextView) findViewById(R.id.tv_orderfinish_part);
		tv_orderfinish_weihuo = (TextView) findViewById(R.id.tv_orderfinish_weihuo);
		tv_orderfinish_sendTime = (TextView) findViewById(R.id.tv_orderfinish_sendTime);
		tv_orderfinish_xiadanTime = (TextView) findViewById(R.id.tv_orderfinish_xiadanTime);
		tv_orderfinish_payTime = (TextView) findViewById(R.id.tv_orderfinish_payTime);
		tv_orderfinish_rec_address = (TextView) findViewById(R.id.tv_orderfinish_rec_address);
		tv_orderfinish_number = (TextView) findViewById(R.id.tv_orderfinish_number);
		tv_orderfinish_zhuangtai = (TextView) findViewById(R.id.tv_orderfinish_zhuangtai);

		btn_ordersfinish_1 = (Button) findViewById(R.id.btn_ordersfinish_1);
		btn_ordersfinish_2 = (Button) findViewById(R.id.btn_ordersfinish_2);
		btn_ordersfinish_3 = (Button) findViewById(R.id.btn_ordersfinish_3);

		// Hides the reminder and balance buttons early. The -36 reply later sets the visibility of
		// all three buttons again.
		if (Futil.getValue(OrderFinishActivity.this, "all", 2).equals("all")) {
			btn_ordersfinish_1.setVisibility(View.GONE);
			btn_ordersfinish_2.setVisibility(View.GONE);
		}
		iv_ordersfinish1_back = (ImageView) findViewById(R.id.iv_ordersfinish1_back);

		iv_ordersfinish1_back.setOnClickListener(new mOnClickListener());

		btn_ordersfinish_1.setOnClickListener(new mOnClickListener());
		btn_ordersfinish_2.setOnClickListener(new mOnClickListener());
		btn_ordersfinish_3.setOnClickListener(new mOnClickListener());

	}

	/**
	 * Releasing the back key opens MainActivity before finishing. The header's back image, by
	 * contrast, only finishes.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(OrderFinishActivity.this,
					MainActivity.class));
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Dispatches on view id for the header and action buttons on the page, and for the two labels
	 * in the reminder dialog.
	 */
	class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_ordersfinish1_back:
				finish();
				break;
			case R.id.btn_ordersfinish_1:
				// 设置提醒
				getData2();
				break;
			case R.id.btn_ordersfinish_2:
				// 支付尾款
				if(SPUtils.getString(OrderFinishActivity.this, "allORpartORpoop").equals("all")||SPUtils.getString(OrderFinishActivity.this, "allORpartORpoop").equals("poop")){
					Futil.showMessage("没有尾款要支付");
				}else if (list == null) {
					Futil.showMessage("数据加载中...");
				}else{
					Intent intent = new Intent(OrderFinishActivity.this,
							PoopPayActivity.class);
					String weikuan = tv_orderfinish_weihuo.getText().toString()
							.trim();
					// Drops the leading currency sign, so "￥199.50" becomes "199.50", which is
					// sent as all_money.
					weikuan = weikuan.substring(1, weikuan.length());
					intent.putExtra("all_money", weikuan);
					intent.putExtra("SAMPLE", "part");
					intent.putExtra("order_id",
							getIntent().getStringExtra("order_id"));
					startActivity(intent);
					finish();
				}
				break;
			case R.id.btn_ordersfinish_3:
				// 进入首页详情页
				Intent intent = new Intent(OrderFinishActivity.this,
						HomeDetailActivity.class);
				// This needs order details to have loaded, since list is filled only by the -36
				// handler; until then the tap only asks to wait.
				if (list == null) {
					Futil.showMessage("数据加载中...");
					break;
				}
				// Opens the product page for the first order line's advance_id and marks ISBUY as
				// HOME.
				intent.putExtra("PUD_ID", list.get(0).getAdvance_id());
				intent.putExtra("CollectionORhome", "home");
				SPUtils.putString(OrderFinishActivity.this, "ISBUY", "HOME");
				startActivity(intent);
				finish();
				break;
			case R.id.tv_tixing_price:
				Intent intent1 = new Intent(OrderFinishActivity.this
						.getApplication(), NumberPickerActivity.class);
				intent1.putExtra("PRICES", prices);
				startActivityForResult(intent1, 0);
				break;
			case R.id.tv_tixing_time:
				Intent intent2 = new Intent(OrderFinishActivity.this
						.getApplication(), DataPickerActivity.class);
				startActivityForResult(intent2, 1);
				break;
			}
		}
	}

	/**
	 * Handles the reminder dialog's priority row and its cancel and confirm buttons.
	 */
	class mmOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_finish_first:
				switchCheck();
				break;
			case R.id.btn_orderFinish_concel:
				// Cancel removes both the server-side price notice and the local alarm.
				concelRemind();
				concelAlarm();
				break;
			case R.id.btn_orderFinish_ok:
				// Confirm needs at least one of time or price. If both are unset, it shows a
				// prompt and sends nothing.
				if (time_tixing.equals("未选择时间") || time_tixing.equals("")) {
					if (price_tixing.equals("未选择价位")
							|| price_tixing.equals("")) {
						Futil.showMessage("请选择提醒时间或提醒价格。");
						return;
					}
				}

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "do_notice");
				map.put("Notice[advance_id]", advance_id);
				map.put("Notice[order_id]",
						getIntent().getStringExtra("order_id"));
				map.put("Notice[token]",
						XGPushConfig.getToken(OrderFinishActivity.this));
				// 价格
				if (price_tixing.equals("未选择价位") || price_tixing.equals("")) {
					map.put("Notice[notice_price]", "12");
					map.put("Notice[is_price_notice]", "N");
				} else {
					map.put("Notice[notice_price]", price_tixing);
					map.put("Notice[is_price_notice]", "Y");
				}
				// 时间
				if (time_tixing.equals("未选择时间") || time_tixing.equals("")) {
					map.put("Notice[notice_time]", "123");
					map.put("Notice[is_time_notice]", "N");
				} else {
					// The pattern must match the text DataPickerActivity returns. The time is read
					// in the device's default time zone and sent as epoch seconds:
					// 1,700,000,000,000 ms becomes 1,700,000,000. If parsing fails, no notice_time
					// fields are sent and no alarm is set.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy年MM月dd日 HH:mm");
					try {
						long seconds = formatter.parse(time_tixing)
								.getTime() / 1000;// 秒
						map.put("Notice[notice_time]", "" + seconds);
						map.put("Notice[is_time_notice]", "Y");
						// The local alarm is scheduled as soon as the time parses, before any
						// server reply.
						addAlarm();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// 是否优先
				map.put("Notice[is_first]", ischeck ? "Y" : "N");

				Futil.AddHashMap(map);
				// The do_notice reply comes back as -73. addRemind then posts a separate price
				// notice and closes the dialog.
				Futil.xutils("http://shop.example/api/order.php", map, handler, -73);
				addRemind();
				break;
			}
		}

		/**
		 * Flips the priority flag and swaps the row's icon to match.
		 */
		private void switchCheck() {
			if (ischeck) {
				ischeck = false;
				iv_first.setImageResource(R.drawable.jnyg_1x81);
			} else {
				ischeck = true;
				iv_first.setImageResource(R.drawable.jnyg_1x82);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without a result returns null data, which leaves the current choice
		// unchanged.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 0:
			// Request 0 is the price picker. An empty, "null" or 未选择价位 result shows the prompt
			// instead of a price.
			price_tixing = data.getExtras().getString("NUMBER");
			if (price_tixing == null || price_tixing.equals("")
					|| price_tixing.equals("null") || price_tixing.equals("未选择价位")) {
				tv_tixing_price.setText("请选择价格");
			} else {
				tv_tixing_price.setText(price_tixing + "元时将会提醒您");
			}
			break;
		case 1:
			// Request 1 is the time picker. Its text is later parsed with the "yyyy年MM月dd日 HH:mm"
			// pattern by confirm and addAlarm.
			time_tixing = data.getExtras().getString("TIME");
			if (time_tixing == null || time_tixing.equals("")
					|| time_tixing.equals("null")) {
				tv_tixing_time.setText("请选择正确的时间");
			} else {
				tv_tixing_time.setText(time_tixing + "将会提醒您");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加提醒
	 */
	private void addRemind() {

		// Closes the reminder dialog, then posts the price notice with price_tixing as chosen,
		// which is empty if no price was picked. The reply is handled as -46.
		dialog.dismiss();
		// 请求网络
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("type", "price_notice");
		map1.put("advance_id", advance_id);
		map1.put("notice_price", price_tixing);
		Futil.AddHashMap(map1);
		Futil.xutils("http://shop.example/api/advance.php", map1, handler, -46);
	}

	/**
	 * 取消提醒
	 */
	private void concelRemind() {
		// 请求网络
		HashMap<String, String> map = new HashMap<String, String>();
		// Removes the server price notice for advance_id. The -45 reply reports the outcome and
		// closes the dialog.
		map.put("type", "del_price_notice");
		map.put("advance_id", advance_id);
		Futil.AddHashMap(map);
		Futil.xutils("http://shop.example/api/advance.php", map, handler, -45);
	}

	/**
	 * 取消时间提醒
	 */
	private void concelAlarm() {
		// The action, type, data, category, class and request code 1 all match those used in
		// addAlarm, so PendingIntent.getBroadcast returns the same PendingIntent and cancel
		// removes that alarm. Extras such as order_id play no part in that matching.
		Intent intent1 = new Intent(getApplication(), AlarmReceiver.class);
		intent1.setAction("something");
		intent1.setType("something");
		intent1.setData(Uri.EMPTY);
		intent1.addCategory("something");
		intent1.setClass(getApplication(), AlarmReceiver.class);
		PendingIntent pendingIntent1 = PendingIntent.getBroadcast(
				getApplication(), 1, intent1, 0);
		// 取消一个alarm
		AlarmManager am1 = (AlarmManager) getSystemService(ALARM_SERVICE);
		am1.cancel(pendingIntent1);
	}

	/**
	 * 增加时间提醒
	 */
	private void addAlarm() {
		// Closes the dialog and reports success before the alarm is actually set.
		dialog.dismiss();
		Futil.showMessage("添加时间提醒成功");

		Intent intent = new Intent(getApplication(), AlarmReceiver.class);
		intent.setAction("something");
		intent.setType("something");
		intent.setData(Uri.EMPTY);
		intent.addCategory("something");

		// The order_id extra is delivered to AlarmReceiver with the broadcast.
		intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
		intent.setClass(getApplication(), AlarmReceiver.class);
		// With request code 1 and flags 0, a matching PendingIntent is reused, and
		// AlarmManager.set replaces any earlier alarm for it. As a result, only one time reminder
		// from this screen is pending at once.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getApplication(), 1, intent, 0);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		try {
			long milliseconds = formatter.parse(time_tixing).getTime();// 毫秒
			AlarmManager alarmManager = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
			// RTC_WAKEUP fires at the given wall-clock time in milliseconds and wakes the device
			// if it is asleep.
			alarmManager.set(AlarmManager.RTC_WAKEUP, milliseconds,
					pendingIntent);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
