/*
 * Shows one order's details and lets the user act on it. onCreate binds the views and init sets
 * the two buttons' labels from the intent's "state" extra. getData then asks the order API for the
 * order named by the "order_id" extra, and initData attaches the click listeners. Every reply
 * comes back to the one handler, which tells them apart by message code: -35 fills the screen, and
 * -34, -40 and -74 answer confirm-receipt, cancel and delete. The main button's click is chosen by
 * its current label, so the labels set in init and by the -34 reply decide which action runs.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.lanratia.xishou.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersDetailActivity extends Activity {
	private ListView lv_oerderDetail;// 商品列表
	private TextView tv_ordersDetail_time;// 时间
	private TextView tv_ordersDetail_number;// 订单编号
	private TextView tv_ordersDetail_state;// 订单状态

	private TextView tv_ordersDetail_address;// 收货地址

	private TextView et_remarks;// 备注

	private TextView tv_ordersDetail_payStyle;// 支付方式
	private TextView tv_ordersDetail_money;// 总支付
	private TextView tv_ordersDetail_dingjin;// 订金
	private TextView tv_ordersDetail_send;// 配送方式

	private ImageView iv_orders_back;// 返回
	private Button tv_orders_buy;// 去支付
	private Button tv_ordersdetail_quxiao;// 取消订单

	private ImageView iv_orderdetail_chosepay;
	private ImageView iv_orderdetail_send;

	private AlertDialog dialog;
	/**
	 * Products from the last -35 reply; null until that reply is parsed, and read by the reorder
	 * branch of onClick.
	 */
	private List<ProductOrdersBean> list;
	private String current_price;
	/**
	 * Filled from the -35 reply. product_total stays null until then, and the pay-choice click
	 * checks it before starting payment; order_product_id is the id of the order's first product.
	 */
	private String product_total, product_earnest, order_product_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_detail);
		init();
		// getData only sends the request; the screen fills later when handleMessage sees the -35
		// reply, so fields that clicks read may still be null right after this.
		getData();
		initData();
	}

	private void getData() {
		HashMap<String,String> map = new HashMap<>();
		//请求方式 
		map.put("type","info");
		/*
		 订单 ID
		 */
		map.put("order_id",getIntent().getStringExtra("order_id"));
		// Futil.AddHashMap is applied to each request map before it is sent, here and in every
		// other request in this file.
		Futil.AddHashMap(map);
		// The handler and code -35 are passed along, and handleMessage matches that code to parse
		// the order details.
		Futil.xutils("https://www.shop.example/api/order.php",map,handler,-35);
	}

	/**
	 * One handler serves all four order requests. Each branch casts msg.obj to JSONObject, and a
	 * reply whose "state" is not "1" shows its "return_data" text instead.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==-35){
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if(obj.getString("state").equals("1")){
						JSONObject object = obj.getJSONObject("return_data");
						tv_ordersDetail_number.setText("订单编号： "+getIntent().getStringExtra("order_id"));
						tv_ordersDetail_state.setText(object.getString("order_status"));

						tv_ordersDetail_address.setText("收货人："+object.getString("rec_name")+"    "+object.getString("rec_phone")+"\n收货地址："+object.getString("rec_addr"));

						tv_ordersDetail_time.setText(object.getString("order_time"));//下单时间

						tv_ordersDetail_payStyle.setText(object.getString("pay_type"));

						// Kept as strings for the pay-choice click, which compares them as text;
						// for example "100" and "100.00" would count as different.
						product_total = object.getString("product_total");
						product_earnest = object.getString("product_earnest");
						tv_ordersDetail_money.setText("￥"+object.getString("product_total"));//支付总量

						tv_ordersDetail_dingjin.setText("￥"+object.getString("product_earnest"));//订金

						tv_ordersDetail_send.setText("快递  "+object.getString("post_type"));//配送方式
						String remark= object.getString("remarks");//备注消息
						// An empty remark leaves the layout's own text in et_remarks.
						if(!remark.isEmpty()){
							et_remarks.setText(remark);
						}

						// This is rebuilt on every info reply. The reorder button reads its first
						// entry, so until this reply has arrived with at least one product it only
						// asks to wait.
						list = new ArrayList<ProductOrdersBean>();
						JSONArray array = object.getJSONArray("order_product");
						// An empty "order_product" array makes this throw JSONException, which is
						// caught below, so the list stays empty and no adapter is set.
						order_product_id = array.getJSONObject(0).getString("id");
						for(int i = 0;i<array.length();i++){
							ProductOrdersBean bean = new ProductOrdersBean();
							bean.setProduct_img(array.getJSONObject(i).getString("product_img"));
							bean.setAdvance_id( array.getJSONObject(i).getString("advance_id"));
							bean.setProduct_name(array.getJSONObject(i).getString("product_name"));
							bean.setProduct_price(array.getJSONObject(i).getString("product_price"));
							bean.setProduct_num(array.getJSONObject(i).getString("product_num"));
							bean.setProduct_standard(array.getJSONObject(i).getString("product_standard"));
							list.add(bean);
						}
						// A new adapter is set on each reply; the "1" argument is passed to
						// QuerenAdapter as given.
						lv_oerderDetail.setAdapter(new QuerenAdapter(OrdersDetailActivity.this,list,"1"));//商品详细列表
					}else{
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==-40){
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if(obj.getString("state").equals("1")){
						Futil.showMessage(obj.getString("return_data"));
						// After a successful cancel the user goes to MainActivity and this screen
						// closes; a failed cancel keeps the screen open.
						startActivity(new Intent(getApplication(),MainActivity.class));
						finish();
					}else{
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==-34){
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if(obj.getString("state").equals("1")){
						Futil.showMessage(obj.getString("return_data"));
						// The new label switches the main button's next click to the review branch
						// in onClick, which opens MyCommentActivity.
						tv_orders_buy.setText("去评价");
					}else{
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==-74){
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if(obj.getString("state").equals("1")){
						// A successful delete only shows the server text; the screen stays open
						// with the same labels.
						Futil.showMessage(obj.getString("return_data"));


					}else{
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	private void init() {
		lv_oerderDetail = (ListView) findViewById(R.id.lv_oerderDetail);
		tv_ordersdetail_quxiao = (Button) findViewById(R.id.tv_ordersdetail_quxiao);
		tv_ordersDetail_time = (TextView) findViewById(R.id.tv_ordersDetail_time);
		tv_ordersDetail_number = (TextView) findViewById(R.id.tv_ordersDetail_number);
		tv_ordersDetail_state = (TextView) findViewById(R.id.tv_ordersDetail_state);

		tv_ordersDetail_address = (TextView) findViewById(R.id.tv_ordersDetail_address);

		et_remarks = (TextView) findViewById(R.id.et_remarks);

		tv_ordersDetail_payStyle = (TextView) findViewById(R.id.tv_ordersDetail_payStyle);
		tv_ordersDetail_money = (TextView) findViewById(R.id.tv_ordersDetail_money);
		tv_ordersDetail_dingjin = (TextView) findViewById(R.id.tv_ordersDetail_dingjin);
		tv_ordersDetail_send = (TextView) findViewById(R.id.tv_ordersDetail_send);

		iv_orders_back = (ImageView) findViewById(R.id.iv_orders_back);
		tv_orders_buy = (Button) findViewById(R.id.tv_orders_buy);
		iv_orderdetail_chosepay = (ImageView) findViewById(R.id.iv_orderdetail_chosepay);
		iv_orderdetail_send = (ImageView) findViewById(R.id.iv_orderdetail_send);
		// The "state" extra picks the labels that onClick later matches on. A missing or unlisted
		// state keeps the layout's labels, and the second button then sends a cancel request,
		// because only "删除订单" selects delete.
		if(getIntent().getStringExtra("state")!=null){
			if(getIntent().getStringExtra("state").equals("daifudingjin")){//如果未付订金
				tv_orders_buy.setText("去付款");
				tv_ordersdetail_quxiao.setText("取消订单");
			}else if(getIntent().getStringExtra("state").equals("querenshouhuo")){
				tv_orders_buy.setText("确认收货");
				// Gone, so no cancel or delete request can be sent for this state.
				tv_ordersdetail_quxiao.setVisibility(View.GONE);
			}else if(getIntent().getStringExtra("state").equals("zailaiyidan")){
				tv_orders_buy.setText("再次订购");
				tv_ordersdetail_quxiao.setText("删除订单");
			}else if(getIntent().getStringExtra("state").equals("daifukuan")){
				tv_orders_buy.setText("去付款");
				tv_ordersdetail_quxiao.setText("取消订单");
			}else if(getIntent().getStringExtra("state").equals("daifahuo")){
				tv_orders_buy.setText("再次订购");
				tv_ordersdetail_quxiao.setText("删除订单");
			}
		}


	}

	/**
	 * Each view gets its own listener instance; all of them dispatch on the clicked view's id, so
	 * the ids must match the cases in mOnClickListener.
	 */
	private void initData() {
		iv_orderdetail_send.setOnClickListener(new mOnClickListener());
		iv_orderdetail_chosepay.setOnClickListener(new mOnClickListener());
		tv_orders_buy.setOnClickListener(new mOnClickListener());
		iv_orders_back.setOnClickListener(new mOnClickListener());
		tv_ordersdetail_quxiao.setOnClickListener(new mOnClickListener());

	}

	class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_orders_back:
					finish();
					break;
				case R.id.iv_orderdetail_send:
					View view = View.inflate(OrdersDetailActivity.this, R.layout.alertdialog_send, null);
					dialog = new AlertDialog.Builder(OrdersDetailActivity.this).setTitle("配送方式").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					}).setNegativeButton("取消", null).show();
					break;
				case R.id.iv_orderdetail_chosepay://选择支付
					if(product_total==null){
						Futil.showMessage("数据加载中...");
						break;
					}
					Intent pay = new Intent(OrdersDetailActivity.this,ChosePayActivity.class);
					// money_type and all_money follow whether total equals deposit as text. Total
					// "100" with deposit "100" gives "1" and "100"; total "100" with deposit "30"
					// gives "2" and "30".
					boolean all = product_total.equals(product_earnest);
					pay.putExtra("order_id", getIntent().getStringExtra("order_id"));
					pay.putExtra("AllMoney", getIntent().getStringExtra("allORpart"));
					pay.putExtra("money_type", all ? "1" : "2");
					pay.putExtra("pud_total", product_total);
					pay.putExtra("pud_er", product_earnest);
					pay.putExtra("all_money", all ? product_total : product_earnest);
					startActivity(pay);
					// This screen is finished after handing off to ChosePayActivity, so leaving
					// the payment screen does not come back here.
					finish();
					break;
				case R.id.tv_orders_buy:
					// Each branch matches the button's exact label text, so a label changed in
					// init or in the -34 branch without changing it here leaves that click doing
					// nothing.
					if(tv_orders_buy.getText().toString().equals("去付款")){
						Intent intent1 = new Intent(OrdersDetailActivity.this, QuerenActivity.class);
						intent1.putExtra("order_id", getIntent().getStringExtra("order_id"));
						// "part" maps to SAMPLE "part" and "all" maps to "sample"; any other value
						// adds no SAMPLE extra.
						if(getIntent().getStringExtra("allORpart").equals("part")){
							intent1.putExtra("SAMPLE", "part");
						}else if(getIntent().getStringExtra("allORpart").equals("all")){
							intent1.putExtra("SAMPLE", "sample");
						}
						intent1.putExtra("current_price", current_price);
						intent1.putExtra("pay_type", "0");//支付方式
						startActivity(intent1);
						finish();
					}else if(tv_orders_buy.getText().toString().equals("确认收货")){
						HashMap<String,String> map = new HashMap<>();
						map.put("type","confirm_receipt");
						map.put("order_id",getIntent().getStringExtra("order_id"));
						Futil.AddHashMap(map);
						Futil.xutils("https://www.shop.example/api/order.php",map,handler,-34);
					}else if(tv_orders_buy.getText().toString().equals("再次订购")){
						//再次订购 点击=立即购买
						if(list==null||list.isEmpty()){
							Futil.showMessage("数据加载中...");
							break;
						}
						Intent intent1=new Intent(OrdersDetailActivity.this,HomeDetailActivity.class);
						// Reordering opens the detail page for the first product's advance id
						// only, however many products the order has.
						intent1.putExtra("PUD_ID",list.get(0).getAdvance_id());
						intent1.putExtra("CollectionORhome","home");
						// Stores "HOME" under "ISBUY" through SPUtils before the detail page
						// opens.
						SPUtils.putString(OrdersDetailActivity.this, "ISBUY", "HOME");
						startActivity(intent1);
						finish();
					}else if(tv_orders_buy.getText().toString().equals("去评价")){
						Intent intent1 = new Intent(getApplication(), MyCommentActivity.class);
						// The id of the order's first product, not the order id, goes out under
						// the "order_id" key.
						intent1.putExtra("order_id", order_product_id);
						intent1.putExtra("FROM", "order");
						startActivity(intent1);
						finish();
					}
					break;
				case R.id.tv_ordersdetail_quxiao://取消&&删除

					// Only the exact label "删除订单" sends delete with code -74; every other label
					// sends cancel with code -40.
					if(tv_ordersdetail_quxiao.getText().toString().equals("删除订单")){


						HashMap<String,String> map = new HashMap<>();
						map.put("type","del");
						//		订单 ID
						map.put("order_id",getIntent().getStringExtra("order_id"));
						Futil.AddHashMap(map);
						Futil.xutils("https://www.shop.example/api/order.php",map,handler,-74);
					}else{
						HashMap<String,String> map = new HashMap<>();
						map.put("type","cancel");
						//		订单 ID
						map.put("order_id",getIntent().getStringExtra("order_id"));
						// The cancel reason is always the fixed text "未知"; the user is not asked
						// for one.
						map.put("cancel_descri","未知");
						Futil.AddHashMap(map);
						Futil.xutils("https://www.shop.example/api/order.php",map,handler,-40);
					}
					break;
				default:
					break;
			}
		}

	}
}
