/*
 * Shows the remaining balance of an existing order and hands off to ChosePayActivity to pay it.
 * onCreate binds the views, then getData sends the intent's order_id to the order API with type
 * "info". The handler fills in the amounts, delivery text, item count, order number, recipient and
 * product rows from return_data. It also keeps dingjin, quankuan and order_id in fields, which the
 * pay button forwards. Either button closes this screen.
 */
package com.lanratia.xishou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratia.xishou.adapter.QuerenAdapter;
import com.lanratia.xishou.bean.ProductOrdersBean;
import com.lanratia.xishou.control.Futil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoopPayActivity extends Activity {

	private TextView tv_poop_title;
	private TextView tv_poop_all;
	private TextView tv_poop_part;
	private TextView tv_poop_weihuo;
	private TextView tv_poop_send;
	private TextView tv_poop_Money;
	private TextView tv_poop_order_number;
	private TextView tv_poop_address;
	private TextView tv_poopCount;
	private ImageView iv_poop_back;
	private ImageView iv_poop_send;//配送方式
	private Button btn_poop_pay;
	private ListView lv_poopPay;
	private List<ProductOrdersBean> list;
	private String dingjin;
	private String quankuan;
	private String order_id;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Acts only on messages whose what is -37, the code getData passes to Futil.xutils, and
		// casts msg.obj to a JSONObject; a state other than "1" shows return_data as a message
		// instead of filling the screen.
		public void handleMessage(Message msg) {
			if (msg.what == -37) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (obj.getString("state").equals("1")) {
						JSONObject object = obj.getJSONObject("return_data");
						// dingjin and quankuan keep the raw response strings, so the pay intent
						// forwards exactly what the server sent rather than the reformatted
						// remainder below.
						dingjin = object.getString("product_earnest");
						tv_poop_part.setText("￥" + object.getString("product_earnest"));
						quankuan = object.getString("product_total");
						tv_poop_all.setText("￥" + object.getString("product_total"));
						tv_poop_send.setText("快递  " + object.getString("post_type"));
						double total = Double.parseDouble(object.getString("product_total"));
						double earnest = Double.parseDouble(object.getString("product_earnest"));
						// The pattern always prints two decimals and at least one integer digit,
						// so product_total "100" with product_earnest "30" shows "70.00", and a
						// difference of 0.5 shows "0.50".
						DecimalFormat df = new DecimalFormat("######0.00");
						tv_poop_weihuo.setText("￥" + df.format(total - earnest));
						tv_poop_Money.setText("￥" + df.format(total - earnest));
						tv_poopCount.setText(object.getString("product_num_total"));
						order_id = object.getString("order_id");
						tv_poop_order_number.setText("订单编号："+ object.getString("order_no"));
						tv_poop_address.setText("收货人："+object.getString("rec_name")+"  "+object.getString("rec_phone")+"\n收货地址："+object.getString("rec_addr"));
						// A new list is built for each response, so a repeated response replaces
						// the rows instead of appending to them.
						list = new ArrayList<ProductOrdersBean>();
						JSONArray array = object.getJSONArray("order_product");
						for (int i = 0; i < array.length(); i++) {
							ProductOrdersBean item = new ProductOrdersBean();
							item.setProduct_img(array.getJSONObject(i).getString("product_img"));
							item.setProduct_name(array.getJSONObject(i).getString("product_name"));
							item.setProduct_price(array.getJSONObject(i).getString("product_price"));
							item.setProduct_num(array.getJSONObject(i).getString("product_num"));
							item.setProduct_standard(array.getJSONObject(i).getString("product_standard"));
							list.add(item);
						}
						lv_poopPay.setAdapter(new QuerenAdapter(PoopPayActivity.this,list, ""));
					} else {
						Futil.showMessage(obj.getString("return_data"));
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
		setContentView(R.layout.activity_poop_pay);
		// init binds every view the handler writes to, so it has to run before getData sends the
		// request.
		init();
		getData();
		initData();
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "info");
		// This id comes from the launching intent; the pay button instead forwards the order_id
		// read back from the response.
		map.put("order_id", getIntent().getStringExtra("order_id"));
		Futil.AddHashMap(map);
		Futil.xutils("https://www.shop.example/api/order.php", map, handler, -37);
	}

	private void initData() {
		tv_poop_title = (TextView) findViewById(R.id.tv_poop_title);
		tv_poop_title.setText("支付尾款");
		
	}

	private void init() {
		tv_poop_Money = (TextView) findViewById(R.id.tv_poop_Money);
		tv_poop_order_number = (TextView) findViewById(R.id.tv_poop_order_number);
		tv_poop_address = (TextView) findViewById(R.id.tv_poop_address);
		tv_poop_all = (TextView) findViewById(R.id.tv_poop_all);
		tv_poop_part = (TextView) findViewById(R.id.tv_poop_part);
		tv_poop_weihuo = (TextView) findViewById(R.id.tv_poop_weihuo);
		tv_poop_send = (TextView) findViewById(R.id.tv_poop_send);
		tv_poopCount = (TextView) findViewById(R.id.tv_poopCount);
		iv_poop_back = (ImageView) findViewById(R.id.iv_poop_back);
		btn_poop_pay = (Button) findViewById(R.id.btn_poop_pay);
		iv_poop_send = (ImageView) findViewById(R.id.iv_poop_send);
		lv_poopPay = (ListView) findViewById(R.id.lv_poopPay);
	
		iv_poop_send.setOnClickListener(new mOnClickListener());
		iv_poop_back.setOnClickListener(new mOnClickListener());
		btn_poop_pay.setOnClickListener(new mOnClickListener());
	}

	class mOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_poop_back:
				// Closes without starting any payment.
				finish();
				break;
			// Pays the rest of the order with money_type "3". dingjin, quankuan and order_id stay
			// null until the order response has been handled. all_money is forwarded unchanged
			// from the intent that opened this screen.
			case R.id.btn_poop_pay:
				Intent intent = new Intent(PoopPayActivity.this,
						ChosePayActivity.class);
				intent.putExtra("AllMoney", "all");
				intent.putExtra("order_id", order_id);
				intent.putExtra("money_type","3");
				intent.putExtra("pud_total", quankuan);
				intent.putExtra("pud_er", dingjin);
				intent.putExtra("all_money", getIntent().getStringExtra("all_money"));
				startActivity(intent);
				finish();
				break;
			}
		}
	}

}
