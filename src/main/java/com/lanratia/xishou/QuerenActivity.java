/*
 * Confirms a newly placed order and lets the user pay it either in full or with the earnest
 * amount, handing off to ChosePayActivity. onCreate binds and styles the two pay buttons, then
 * getData asks the order API for the order named by the intent's order_id. The handler fills in
 * the order number, recipient, delivery, remarks, amounts and product rows, and keeps the amount
 * strings in fields. The click listener reads those fields, so neither pay path starts until the
 * response has set them. When the intent marks a sample order, or the earnest equals the total,
 * only the full-pay option stays visible.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanratia.xishou.adapter.QuerenAdapter;
import com.lanratia.xishou.bean.ProductOrdersBean;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuerenActivity extends Activity {

	private TextView tv_queren_send;
	private TextView tv_et_remarks;
	private TextView tv_queren_buy;
	private TextView tv_queren_money;
	private TextView tv_queren_dingjinMoney;
	private TextView tv_app_allmoney;
	private TextView tv_queren_ordersNumber;
	private TextView tv_queren_Address;
	/**
	 * Compared with the intent's "SAMPLE" extra by calling equals on this non-null field, so a
	 * missing extra counts as not a sample instead of throwing.
	 */
	private String mSource = "sample";
	private ListView lv_queren;
	private ImageView iv_queren_send;
	private LinearLayout ll_queren_address;
	private ImageView iv_queren_back;
	private AlertDialog dialog;
	private List<ProductOrdersBean> list;
	private RelativeLayout rl_queren_dingjin;
	private RelativeLayout rl_queren_send;
	/**
	 * queren_dingjinMoney and queren_money feed the float comparisons, while payMoneyPart and
	 * payMoneyAll are forwarded as extras; each pair holds the same response string.
	 */
	private String queren_dingjinMoney;
	private String queren_money;
	private String payMoneyPart;
	private String payMoneyAll;
	private String payName;
	private String setcount;
	private int i;
	/**
	 * Acts only on messages whose what is -21, the code getData passes, and treats msg.obj as the
	 * parsed JSONObject.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -21) {
				JSONObject object = (JSONObject) msg.obj;
				try {
					if (object.getString("state").equals("1")) {
						JSONObject obj = object.getJSONObject("return_data");
						System.out.println("obj=="+obj.toString());
						tv_queren_ordersNumber.setText("订单编号："
								+ obj.getString("order_no"));
						tv_queren_Address.setText("收货人："
								+ obj.getString("rec_name") + "  "
								+ obj.getString("rec_phone") + "\n"
								+ obj.getString("rec_addr"));
						tv_queren_send.setText("快递  " + obj.getString("post_type"));
						list = new ArrayList<ProductOrdersBean>();
						JSONArray array = obj.getJSONArray("order_product");
						for (int i = 0; i < array.length(); i++) {
							ProductOrdersBean item = new ProductOrdersBean();
							item.setProduct_img(array.getJSONObject(i).getString(
									"product_img"));
							item.setProduct_name(array.getJSONObject(i).getString(
									"product_name"));
							item.setProduct_price(array.getJSONObject(i).getString(
									"product_price"));
							item.setProduct_num(array.getJSONObject(i).getString(
									"product_num"));
							item.setProduct_standard(array.getJSONObject(i)
									.getString("product_standard"));
							list.add(item);
						}
						// The earnest fields are assigned before the total fields, so once
						// payMoneyAll or queren_money is non-null the matching earnest field is
						// set too, which the null checks in the click listener rely on.
						payMoneyPart = obj.getString("product_earnest");
						tv_queren_dingjinMoney
								.setText("￥" + obj.getString("product_earnest"));
						queren_dingjinMoney = obj.getString("product_earnest");
						queren_money = obj.getString("product_total");
						payMoneyAll = obj.getString("product_total");
						tv_queren_money.setText("￥"
								+ obj.getString("product_total"));
						lv_queren.setAdapter(new QuerenAdapter(
								QuerenActivity.this, list, getIntent()
										.getStringExtra("SAMPLE")));
						// The remarks come from the launching intent's et_remarks extra, not from
						// the response.
						tv_et_remarks.setText(getIntent().getStringExtra(
								"et_remarks"));
						// Exact float equality decides the layout: earnest "50" with total "50"
						// hides the part-pay button and earnest row and gives full pay the
						// highlighted style, the same as the sample layout in init; "30" with
						// "100" leaves both options shown.
						float dingjinMoney = Float
								.parseFloat(queren_dingjinMoney);
						float money = Float.parseFloat(queren_money);
						if (dingjinMoney == money) {
							tv_queren_buy.setBackgroundColor(Color.parseColor("#ffffff"));
							tv_queren_buy.setTextColor(Color.parseColor("#4c4c4c"));
							tv_queren_buy.setVisibility(View.GONE);
							tv_app_allmoney.setBackgroundResource(R.drawable.selector_bg_click_3);
							tv_app_allmoney.setTextColor(Color.parseColor("#ffffff"));
							rl_queren_dingjin.setVisibility(View.GONE);
						}
					} else {
						Futil.showMessage(object.getString("return_data"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queren);
		init();
		getData();
	}
	
		
	@Override
		protected void onResume() {
			super.onResume();		
		}
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "info");
		map.put("order_id", getIntent().getStringExtra("order_id"));
		Futil.AddHashMap(map);
		Futil.xutils("https://www.shop.example/api/order.php", map, handler, -21);
	}

	private void init() {
		lv_queren = (ListView) findViewById(R.id.lv_queren);
		iv_queren_send = (ImageView) findViewById(R.id.iv_queren_send);
		ll_queren_address = (LinearLayout) findViewById(R.id.ll_queren_address);
		iv_queren_back = (ImageView) findViewById(R.id.iv_queren_back);
		tv_queren_send = (TextView) findViewById(R.id.tv_queren_send);
		tv_et_remarks = (TextView) findViewById(R.id.tv_et_remarks);
		tv_queren_buy = (TextView) findViewById(R.id.tv_queren_buy);
		rl_queren_dingjin = (RelativeLayout) findViewById(R.id.rl_queren_dingjin);
		tv_queren_dingjinMoney = (TextView) findViewById(R.id.tv_queren_dingjinMoney);
		tv_app_allmoney = (TextView) findViewById(R.id.tv_app_allmoney);
		tv_queren_ordersNumber = (TextView) findViewById(R.id.tv_queren_ordersNumber);
		tv_queren_money = (TextView) findViewById(R.id.tv_queren_money);
		tv_queren_Address = (TextView) findViewById(R.id.tv_queren_Address);
		rl_queren_send = (RelativeLayout) findViewById(R.id.rl_queren_send);
		// Sample orders are styled before any data arrives, with part pay hidden and full pay
		// highlighted; otherwise part pay is the highlighted button and full pay gets the plain
		// white style.
		if (mSource.equals(getIntent().getStringExtra("SAMPLE"))) {
			tv_queren_buy.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_queren_buy.setTextColor(Color.parseColor("#4c4c4c"));
			tv_queren_buy.setVisibility(View.GONE);
			tv_app_allmoney.setBackgroundResource(R.drawable.selector_bg_click_3);
			tv_app_allmoney.setTextColor(Color.parseColor("#ffffff"));
			rl_queren_dingjin.setVisibility(View.GONE);
		} else {
			tv_queren_buy.setTextColor(Color.parseColor("#ffffff"));
			tv_queren_buy.setBackgroundResource(R.drawable.selector_bg_click_3);
			tv_app_allmoney.setTextColor(Color.parseColor("#4c4c4c"));
			tv_app_allmoney.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		iv_queren_send.setOnClickListener(new mOnClickListener());
		ll_queren_address.setOnClickListener(new mOnClickListener());
		tv_app_allmoney.setOnClickListener(new mOnClickListener());
		iv_queren_back.setOnClickListener(new mOnClickListener());
		tv_queren_buy.setOnClickListener(new mOnClickListener());
		rl_queren_send.setOnClickListener(new mOnClickListener());
	}

	class mOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_queren_back:
				// Stores false under "dddd" before closing; the part-pay branch does the same, but
				// the full-pay branch does not.
				SharedPreUtils.putBoolean("dddd", false, QuerenActivity.this);
				finish();
				break;
			case R.id.tv_app_allmoney:
				// Stops a tap that comes before the order response has set the amounts.
				if (payMoneyAll == null) {
					Futil.showMessage("数据加载中...");
					break;
				}
				Intent intent = new Intent(QuerenActivity.this,
						ChosePayActivity.class);
				intent.putExtra("AllMoney", "all");
				// Full payment sends money_type "1" with the total as both all_money and
				// pud_total, so a total of "100" gives all_money "100".
				intent.putExtra("money_type", "1");
				intent.putExtra("all_money", payMoneyAll);
				intent.putExtra("pud_total", payMoneyAll);
				intent.putExtra("pud_er", payMoneyPart);
				intent.putExtra("order_id", getIntent().getStringExtra(
						"order_id"));
				startActivity(intent);
				finish();
				break;
			case R.id.tv_queren_buy:
				SharedPreUtils.putBoolean("dddd", false, QuerenActivity.this);
				// The sample check comes first, so a sample order never reaches the part-pay
				// intent, even after its data has loaded.
				if (mSource.equals(getIntent().getStringExtra("SAMPLE"))) {
					Futil.showMessage("购买样品请支付全款");
				} else if (queren_money == null) {
					Futil.showMessage("数据加载中...");
				} else {
					Intent paypartIntent = new Intent(QuerenActivity.this,
							ChosePayActivity.class);
					paypartIntent.putExtra("order_id", getIntent()
							.getStringExtra("order_id"));
					paypartIntent.putExtra("AllMoney", "part");
					float dingjinMoney = Float.parseFloat(queren_dingjinMoney);
					float money = Float.parseFloat(queren_money);
					// money_type is "1" when the earnest covers the whole total and "2" when a
					// balance remains; if the total is below the earnest, neither branch runs and
					// no money_type extra is added.
					if (money == dingjinMoney) {
						paypartIntent.putExtra("money_type", "1");
						System.out.println("money_type====" + "1");
					} else if (money > dingjinMoney) {
						System.out.println("money_type====" + "2");
						paypartIntent.putExtra("money_type", "2");
					}
					paypartIntent.putExtra("pud_total", payMoneyAll);
					paypartIntent.putExtra("pud_er", payMoneyPart);
					// Unlike full pay, all_money here is the earnest, so earnest "30" on a total
					// of "100" sends all_money "30" with pud_total "100".
					paypartIntent.putExtra("all_money", payMoneyPart);
					startActivity(paypartIntent);
					// Finishing removes this screen from the back stack, so leaving the payment
					// screen does not come back to the confirmation.
					finish();
				}
				break;
			}
		}
	}
}
