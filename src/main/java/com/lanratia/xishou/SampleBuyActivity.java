/*
 * Lets the user order one product sample and hands the created order on to QuerenActivity for
 * payment. onCreate finds the views and attaches one click listener to the clickable views. Each
 * onResume shows the product from the launching intent's extras and reads the saved delivery
 * method and receiver address again, because both can change on the address screen or in the
 * delivery dialog. The submit click posts an order request through Futil.xutils with what -20. The
 * handler then either opens the confirmation screen or shows the server's message.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.LoadNetImageView;
import com.lanratia.xishou.utils.SharedPreUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleBuyActivity extends Activity {
	private LinearLayout ll_sample_address,ll_sample_address_has;
	private TextView tv_sample_buy_address;
	private AlertDialog dialog;
	private EditText et_send_want;
	private TextView tv_sample_buy_name,tv_sample_buy_money,tv_sample_send,tv_sample_adress_has,tv_sample_notmoney;
	private TextView tv_sampleBuy_count,tv_sample_tijiao ;
	private RelativeLayout rl_sample_send;
	private LoadNetImageView iv_sample_icon;
	private ImageView iv_simple_back ;
	private int i ;
	private HashMap<String, String> map;

	private   String Saprice,dingjin;
	
	/**
	 * Acts only on what -20, the code the submit click gives to Futil.xutils. If the reply's state
	 * is "1", it passes order_id, order_pay and pay_type to QuerenActivity and finishes, so Back
	 * does not return to the filled-in form. A missing key throws JSONException, which is only
	 * printed, so the user sees nothing.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==-20) {
				JSONObject obj_src = (JSONObject) msg.obj;
				try {
					if (obj_src.getString("state").equals("1")) {
					
						Intent intent = new Intent(SampleBuyActivity.this,QuerenActivity.class);
						intent.putExtra("SAMPLE","sample");
						intent.putExtra("order_id", obj_src.getString("order_id"));
						// The price shown on the next screen comes from this activity's own
						// "pricenow" extra, not from the server reply.
						intent.putExtra("current_price",getIntent().getStringExtra("pricenow"));
						intent.putExtra("order_pay", obj_src.getString("order_pay"));
						intent.putExtra("pay_type", obj_src.getString("pay_type"));
						startActivity(intent);
						finish();
					}else{
						Futil.showMessage(obj_src.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	};
	/**
	 * post_type holds the chosen delivery method. An empty string means none is chosen and blocks
	 * submission. onResume reloads it from shared preferences, so the value survives leaving and
	 * reopening the screen.
	 */
	private String setcount="",post_type = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sample_buy);
		init();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		post_type = SharedPreUtils.getString("post_type", "", SampleBuyActivity.this);
		System.out.println("string=====----="+post_type);
		tv_sample_send.setText(post_type);
		if (Futil.isLogin()) {
			iv_sample_icon.setImageUrl(getApplication(),getIntent().getStringExtra("icon_url"));
			tv_sample_buy_money.setText(getIntent().getStringExtra("product_price"));
			tv_sample_buy_name.setText(getIntent().getStringExtra("product_name"));
			tv_sample_notmoney.setText(getIntent().getStringExtra("product_price"));
			// The address summary replaces the empty-address panel only when the stored address,
			// name and phone are all non-null and non-empty. For example, a saved name and phone
			// with an empty address leave both panels as they were.
			if (Futil.getValue(this, "recceve_address", 2)!=null&&!Futil.getValue(this, "recceve_address", 2).toString().equals("")) {
				if (Futil.getValue(this, "recceve_address_name", 2)!=null&&!Futil.getValue(this, "recceve_address_name", 2).toString().equals("")) {
					if (Futil.getValue(this, "recceve_address_phone", 2)!=null&&!Futil.getValue(this, "recceve_address_phone", 2).toString().equals("")) {
						ll_sample_address_has.setVisibility(View.VISIBLE);
						ll_sample_address.setVisibility(View.GONE);
						// Gives the text "收货人：name  phone" followed by the address on a new line.
						// Submission needs this text to be non-empty.
						tv_sample_adress_has.setText("收货人："+Futil.getValue(this, "recceve_address_name", 2).toString()+"  "+Futil.getValue(this, "recceve_address_phone", 2).toString()+"\n"+Futil.getValue(this, "recceve_address", 2).toString());
					}
				}
			}
			
			
		}
	}

	private void initData() {
		tv_sample_tijiao.setOnClickListener(new mOnClickListener());
		iv_simple_back.setOnClickListener(new mOnClickListener() );
		tv_sample_buy_address.setOnClickListener(new mOnClickListener());
		ll_sample_address_has.setOnClickListener(new mOnClickListener());
		rl_sample_send.setOnClickListener(new mOnClickListener());
	}

	private void init() {
		ll_sample_address =(LinearLayout) findViewById(R.id.ll_sample_address);
		ll_sample_address_has = (LinearLayout) findViewById(R.id.ll_sample_address_has);
		tv_sample_buy_address =(TextView) findViewById(R.id.tv_sample_buy_address);
		tv_sample_buy_name =(TextView) findViewById(R.id.tv_sample_buy_name);
		tv_sampleBuy_count =(TextView) findViewById(R.id.tv_sampleBuy_count);
		tv_sample_send =(TextView) findViewById(R.id.tv_sample_send);
		tv_sample_tijiao =(TextView) findViewById(R.id.tv_sample_tijiao);
		// Quantity is shown as 1 and nothing in this class changes it.
		tv_sampleBuy_count.setText("1");
		tv_sample_adress_has=(TextView) findViewById(R.id.tv_sample_adress_has);
		tv_sample_buy_money =(TextView) findViewById(R.id.tv_sample_buy_money);
		rl_sample_send = (RelativeLayout) findViewById(R.id.rl_sample_send);
		iv_sample_icon = (LoadNetImageView) findViewById(R.id.iv_sample_icon);
		iv_simple_back = (ImageView) findViewById(R.id.iv_simple_back);
		tv_sample_notmoney = (TextView) findViewById(R.id.tv_sample_notmoney);
	}
	/**
	 * One listener class serves every clickable view and dispatches on the view id.
	 */
	class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_simple_back:// 返回按钮
				finish();
				break;
			case R.id.tv_sample_buy_address:// 选择收货地址
				
				Intent intent2 = new Intent(getApplication(),MyAddressActivity.class);
				intent2.putExtra("sample", "sample");
				startActivity(intent2);
				// Switches to the address-summary panel as soon as the picker opens, before any
				// choice is made. The summary text stays empty until onResume finds a complete
				// stored address.
				ll_sample_address_has.setVisibility(View.VISIBLE);
				ll_sample_address.setVisibility(View.GONE);
				break;
			case R.id.ll_sample_address_has:// 再次选择收货地址
				
				Intent intent3 = new Intent(getApplication(),MyAddressActivity.class);
				intent3.putExtra("sample", "sample");
				startActivity(intent3);
				ll_sample_address_has.setVisibility(View.VISIBLE);
				ll_sample_address.setVisibility(View.GONE);
				break;
			// Both quantity ids only show the one-sample message and change nothing.
			case R.id.tv_shuliang_reduce://商品数量减少
				Futil.showMessage("样品只能购买一个");
				break;
			case R.id.tv_shuliang_add://商品数量增加
				Futil.showMessage("样品只能购买一个");
				break ;
			case R.id.rl_sample_send://设置配送方式
				//拥有自定义布局的AlertDialog
				View view = View.inflate(SampleBuyActivity.this, R.layout.alertdialog_send, null);
				et_send_want = (EditText) view.findViewById(R.id.et_send_want);
				// Confirming with text stores it in post_type and in preferences, so the next
				// onResume shows it. Confirming with empty text keeps the earlier choice and only
				// shows a prompt.
				dialog = new AlertDialog.Builder(SampleBuyActivity.this).setTitle("配送方式")
						.setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								if (et_send_want.getText().toString().equals("")) {
									Futil.showMessage("请输入您指定的物流");
								}else{
									post_type = et_send_want.getText().toString();
									SharedPreUtils.putString("post_type", post_type, SampleBuyActivity.this);
									System.out.println("我在这保存了怎么不显示呢");
									tv_sample_send.setText(et_send_want.getText().toString());
								}
								
							}
						}).setNegativeButton("取消", null).show();
				
				break; 
			case R.id.tv_sample_tijiao://购买样品
				
				// Needs both a stored address id and a non-empty summary. The summary is set only
				// by onResume, so an id without a stored name or phone is refused with the address
				// prompt.
				if(Futil.getValue(SampleBuyActivity.this, "recceve_address_id", 2)!=null&&!Futil.getValue(SampleBuyActivity.this, "recceve_address_id", 2).toString().equals("")&&!tv_sample_adress_has.getText().toString().equals("")) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "submit_sample");
						
							if (post_type.equals("")) {
								Futil.showMessage("请选择您希望的快递方式");
								// Leaves the switch without sending, so no request goes out until
								// a delivery method is chosen.
								break;
							}else{
								map.put("post_type", post_type);
								SharedPreUtils.putString("post_type", post_type, SampleBuyActivity.this);
								System.out.println("我在这保存了怎么不显示呢----------");
							}
						// The request carries the stored address id and the "standard" extra from
						// the launching intent as the product.
						map.put("addr_id", Futil.getValue(getApplication(), "recceve_address_id", 2).toString());
						map.put("product", getIntent().getStringExtra("standard"));
						Log.e("TAG", getIntent().getStringExtra("standard"));
						Futil.AddHashMap(map);
						// pay_type is always sent as "0".
						map.put("pay_type", "0");
						// The reply arrives in the handler above with what -20.
						Futil.xutils("http://www.sample-shop.example/api/order.php", map, handler, -20);
				}else{
					Futil.showMessage("请选择收货地址");
				}
				break; 
			default:
				break;
			}
		}
	}
	
}
