/*
 * Shows a deposit order confirmation screen filled from intent extras, lets the user pick a
 * delivery address and type a wanted courier, and submits the order to the server. onCreate binds
 * views once through init, while onResume refills prices, thumbnails, count and the stored address
 * each time the screen comes back, including on return from the address picker. The submit click
 * posts either a batch or a single order through Futil.xutils with what code -38. The handler then
 * deletes the ordered cart entries (reply -39) or broadcasts a refresh, and opens QuerenActivity
 * with the returned order fields. post_type is shared by onResume, the courier dialog and the
 * submit path.
 */
package com.lanratia.xishou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.LoadNetImageView;
import com.lanratia.xishou.utils.SharedPreUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") public class AppointmentActivity extends Activity {

	private LinearLayout ll_yugou_address;
	private LinearLayout ll_yugou_address_has;
	private ImageView iv_yugou_back;
	private RelativeLayout rl_yugou_send;
	private RelativeLayout rl_app_count;//购买详情布局
	private TextView tv_yugou_send;
	private AlertDialog dialog;
	private EditText et_send_want;
	private TextView tv_yugou_buy_money;
	private TextView tv_yugou_notmoney;
	private TextView tv_appointCount;//购买详情件数
	private LoadNetImageView iv_yugou_icon;
	private TextView tv_yugou_buy_name;
	private TextView tv_yugou_price;
	private TextView tv_yugou_buy_dingjin;
	private TextView tv_yugou_tijiao;
	private TextView tv_app_buy_del;//购买数量
	/**
	 * Courier text the user typed. Empty means none chosen, which blocks submission; it is
	 * reloaded from SharedPreUtils on every onResume and written there by the dialog.
	 */
	private String post_type="";//快递方式
	private TextView tv_yugou_adress_has;//购买详情地址
	private ListView lv_app_pud;//列表控件
	private mAdapter adapter;//适配器
	private LinearLayout rl_app_home;//Linsrout控件
	private LinearLayout all_imageview;//图片控件

	private EditText et_remarks;
	private String current_price;
	/**
	 * Filled only in the handler after a successful order, from the "list_Id" extra; the other
	 * lists are only read by mAdapter.
	 */
	private ArrayList<String> listId;
	private ArrayList<String> listImg;
	private ArrayList<String> listBuyCount;
	private ArrayList<String> listName;
	private ArrayList<String> listPrice;
	private ArrayList<String> listNowPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment);	
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Everything below runs only for a logged-in user; otherwise the views keep what init set.
		if(Futil.isLogin()){	
		post_type=SharedPreUtils.getString("post_type", "", this);
		tv_yugou_send.setText(post_type);//快递方式
		// The same "icon_yugou_url" key is read as a String here and as a string list below.
		// Whichever type the caller stored, the other read yields null, so only one of the two
		// display paths gets data.
		iv_yugou_icon.setImageUrl(getApplication(), getIntent().getStringExtra("icon_yugou_url"));
		current_price=getIntent().getStringExtra("current_price");//立减后的钱
		ArrayList<String> icon_yugou_url=getIntent().getStringArrayListExtra("icon_yugou_url");//商品图片集合
		if(icon_yugou_url==null) icon_yugou_url=new ArrayList<String>();//单个商品时图片是字符串，由iv_yugou_icon显示
		// Cleared first so repeated onResume calls do not stack duplicate thumbnails.
		all_imageview.removeAllViews();//每次回到页面时重新添加图片
		// At most three thumbnails are added: five URLs show the first three, two URLs show both.
		if(icon_yugou_url.size()<4){
			for (int i = 0; i < icon_yugou_url.size(); i++) {
				View view=LayoutInflater.from(this).inflate(R.layout.line_pager, null);
				LoadNetImageView loadNetImageView=(LoadNetImageView) view.findViewById(R.id.iv_yugou_icon);//立即购买简略信息图片
				loadNetImageView.setImageUrl(this, icon_yugou_url.get(i));
				all_imageview.addView(view);
			}
		}else{
			for (int i = 0; i < 3; i++) {
				View view=LayoutInflater.from(this).inflate(R.layout.line_pager, null);
				LoadNetImageView loadNetImageView=(LoadNetImageView) view.findViewById(R.id.iv_yugou_icon);//立即购买简略信息图片
				loadNetImageView.setImageUrl(this, icon_yugou_url.get(i));
				all_imageview.addView(view);
			}
		}
		String	dingjin=getIntent().getStringExtra("earnest_money");
		tv_yugou_buy_money.setText("￥ "+dingjin);//返回的定金
		// Rounds half up to two places and shows the result as a double, e.g. "3.456" gives 3.46
		// and "10" shows as 10.0. The BigDecimal is built from the binary double value, not the
		// text.
		double returnMoney=new BigDecimal(Double.parseDouble(dingjin)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//保留两位小数
		tv_yugou_buy_dingjin.setText("￥ "+returnMoney);//返回的定金
		tv_yugou_price.setText("￥ "+current_price);//立减后的钱
		tv_yugou_buy_name.setText(getIntent().getStringExtra("yugou_send_product_name"));
		tv_appointCount.setText(getIntent().getStringExtra("count"));//购买详情件数
		tv_app_buy_del.setText("x"+getIntent().getStringExtra("count"));//件数
		tv_yugou_notmoney.setText(getIntent().getStringExtra("noprice"));
		// The filled-address panel replaces the empty one only when the stored address, name and
		// phone are all non-empty; if any is missing, both panels keep their current visibility.
		if(Futil.getValue(this, "recceve_address", 2)!=null&&!Futil.getValue(this, "recceve_address", 2).toString().equals("")) {
			if(Futil.getValue(this, "recceve_address_name", 2)!=null&&!Futil.getValue(this, "recceve_address_name", 2).toString().equals("")) {
				if(Futil.getValue(this, "recceve_address_phone", 2)!=null&&!Futil.getValue(this, "recceve_address_phone", 2).toString().equals("")){
			ll_yugou_address_has.setVisibility(View.VISIBLE);
			ll_yugou_address.setVisibility(View.GONE);
			tv_yugou_adress_has.setText("收货人："+Futil.getValue(this, "recceve_address_name", 2).toString()+"  "+Futil.getValue(this, "recceve_address_phone", 2).toString()+"\n"+Futil.getValue(this, "recceve_address", 2).toString());//购买详情地址
				}
			}
		}
            }
	}
		

	/**
	 * Binds all views and listeners once. It must run before onResume, which writes into these
	 * fields. It also strikes through the original price and hides the list so only the summary
	 * layout shows. Each clickable view gets its own stateless mOnClickListener, which branches on
	 * the view id.
	 */
	private void init() {
		lv_app_pud=(ListView) findViewById(R.id.lv_app_pud);
		all_imageview=(LinearLayout) findViewById(R.id.all_imageview);
		adapter=new mAdapter();
		rl_app_home=(LinearLayout) findViewById(R.id.rl_app_home);//HomeLinsrout控件
		ll_yugou_address_has=(LinearLayout) findViewById(R.id.ll_yugou_address_has);
		ll_yugou_address=(LinearLayout) findViewById(R.id.ll_yugou_address);
		iv_yugou_back=(ImageView) findViewById(R.id.iv_yugou_back);//返回
		tv_yugou_send=(TextView) findViewById(R.id.tv_yugou_send);//快递方式
		tv_yugou_notmoney=(TextView) findViewById(R.id.tv_yugou_notmoney);
		tv_yugou_buy_money=(TextView) findViewById(R.id.tv_yugou_buy_money);
		rl_yugou_send=(RelativeLayout) findViewById(R.id.rl_yugou_send);//配送方式布局
		rl_app_count=(RelativeLayout) findViewById(R.id.rl_app_count);//购买详情布局
		iv_yugou_icon=(LoadNetImageView) findViewById(R.id.iv_yugou_icon);//商品图片
		et_remarks=(EditText) findViewById(R.id.et_remarks);//用户的备注信息
		tv_app_buy_del=(TextView) findViewById(R.id.tv_app_buy_del);//购买数量
		tv_yugou_buy_name=(TextView) findViewById(R.id.tv_yugou_buy_name);//商品标题
		tv_yugou_price=(TextView) findViewById(R.id.tv_yugou_price);//商品价格
		tv_yugou_buy_dingjin=(TextView) findViewById(R.id.tv_yugou_buy_dingjin);//定金
		tv_yugou_adress_has=(TextView) findViewById(R.id.tv_yugou_adress_has);
		tv_appointCount=(TextView) findViewById(R.id.tv_appointCount);
		tv_appointCount.setText(getIntent().getStringExtra("count"));//购买详情件数
		tv_yugou_notmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中间加横线
		tv_yugou_tijiao=(TextView) findViewById(R.id.tv_yugou_tijiao);//提交
		lv_app_pud.setVisibility(View.GONE);//列表（隐藏）
		rl_app_home.setVisibility(View.VISIBLE);
		rl_yugou_send.setOnClickListener(new mOnClickListener());
		ll_yugou_address.setOnClickListener(new mOnClickListener());
		ll_yugou_address_has.setOnClickListener(new mOnClickListener());
		iv_yugou_back.setOnClickListener(new mOnClickListener());
		tv_yugou_tijiao.setOnClickListener(new mOnClickListener());
	}
	
	class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()){
			case R.id.iv_yugou_back://返回键
				finish();
				break;
			// Both address panels open MyAddressActivity. The chosen address is not returned as a
			// result; onResume reads it back from Futil storage.
			case R.id.ll_yugou_address://选择地址
				intent = new Intent(getApplication(), MyAddressActivity.class);
				intent.putExtra("sample", "sample");
				startActivity(intent);
				ll_yugou_address_has.setVisibility(View.VISIBLE);
				ll_yugou_address.setVisibility(View.GONE);
				break;
			case R.id.ll_yugou_address_has://已选择地址
				intent = new Intent(getApplication(), MyAddressActivity.class);
				intent.putExtra("sample", "sample");
				startActivity(intent);
				ll_yugou_address_has.setVisibility(View.VISIBLE);
				ll_yugou_address.setVisibility(View.GONE);
				break;
			case R.id.rl_yugou_send://快递方式
				// A new dialog view is inflated on every click, so et_send_want always points at
				// the latest dialog's field.
				View view=View.inflate(AppointmentActivity.this, R.layout.alertdialog_send, null);
				et_send_want=(EditText) view.findViewById(R.id.et_send_want);
			AlertDialog.Builder builder=new AlertDialog.Builder(AppointmentActivity.this);
			dialog = builder.setTitle("配送方式").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override  
				public void onClick(DialogInterface arg0, int arg1) {
				// An empty entry only shows a message and leaves post_type unchanged; the positive
				// button still closes the dialog.
				if(et_send_want.getText().toString().equals("")){
					 Futil.showMessage("请输入您指定的物流");
					return;
				}else{
				post_type=et_send_want.getText().toString();
				tv_yugou_send.setText(et_send_want.getText().toString());
				// Saved so the next onResume, which reloads post_type from storage, keeps the
				// value just typed.
				SharedPreUtils.putString("post_type", post_type, AppointmentActivity.this);
				System.out.println("我在这保存了怎么不显示呢----------");
				}
			}  
		}).setNegativeButton("取消", null).show();
				break;
			case R.id.tv_yugou_tijiao://提交定金
				/**
				 * 获取用户选择的地址id
				 */
				
				if(getIntent().getBooleanExtra("all", false)){
					if (Futil.getValue(AppointmentActivity.this, "recceve_address_id", 2) != null && !Futil.getValue(AppointmentActivity.this, "recceve_address_id", 2).toString().equals("")) {
						HashMap<String, String> map=new HashMap<String, String>();
						if(post_type.equals("")){
							Futil.showMessage("您还没选择希望的快递方式");
							return;
						}
						map.put("post_type", post_type);
						map.put("type", "submit_batch");
						map.put("addr_id", Futil.getValue(getApplication(), "recceve_address_id", 2).toString());
						map.put("product", getIntent().getStringExtra("standard_yuyue"));
						Futil.AddHashMap(map);
						map.put("pay_type", "0");
						map.put("money_type", "1");
						map.put("remarks", et_remarks.getText().toString());//用户的备注信息
						// The reply comes back to handler as what -38.
						Futil.xutils("http://www.shop.example/api/order.php", map, handler, -38);
						System.out.println("map999="+map);
						}else{
							Futil.showMessage("请选择收货地址");
						}
				}else{
					if (Futil.getValue(AppointmentActivity.this, "recceve_address_id", 2) != null && !Futil.getValue(AppointmentActivity.this, "recceve_address_id", 2).toString().equals("")) {
						HashMap<String, String> map=new HashMap<String, String>();
						if(post_type.equals("")){
							Futil.showMessage("您还没选择希望的快递方式");
							return;
						}
					//用户配送方式(字符串)
					map.put("post_type", post_type);
					map.put("type", "submit");
					map.put("addr_id", Futil.getValue(getApplication(), "recceve_address_id", 2).toString());
					map.put("product", getIntent().getStringExtra("standard_yuyue"));
					map.put("pay_type", "0");
					map.put("remarks", et_remarks.getText().toString());//用户的备注信息
					Futil.AddHashMap(map);
					Futil.xutils("http://www.shop.example/api/order.php", map, handler, -38);
					System.out.println("map999="+map);
					}else{
						Futil.showMessage("请选择收货地址");
					}
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity and
	 * handles replies for both the order (-38) and the cart delete (-39).
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			JSONObject object;
			if(msg.what==-38){
				try {
					 object = (JSONObject) msg.obj;
					 // "1" means the order was accepted; any other state shows return_data as the
					 // message text.
					 if(object.getString("state").equals("1")){
						 // A multi-item order carries its cart ids in "list_Id". For a single
						 // product, caryouid is deleted only when "caryou" is true, otherwise the
						 // list stays empty.
						 listId=getIntent().getStringArrayListExtra("list_Id");
						 if(listId==null){//单个商品：购物车里有它时删除caryouid
							 listId=new ArrayList<String>();
							 if(getIntent().getBooleanExtra("caryou", false)) listId.add(getIntent().getStringExtra("caryouid"));
						 }
							// Ids are joined with a leading comma that is then cut off, e.g.
							// ["7","9"] gives ",7,9" and then "7,9".
							String id = "";
							for (int i = 0; i < listId.size(); i++) {
								id += ","+listId.get(i);
							}
							// With ids, a cart delete request is sent and its -39 reply broadcasts
							// the refresh. With none, the broadcast goes out at once. Either way
							// the next screen opens without waiting for the delete.
							if(listId.size()>0){
							id=id.substring(1,id.length());
				            HashMap<String, String> map=new HashMap<String, String>();
							map.put("type", "cart_del");
							map.put("cart_id", id);
							Futil.AddHashMap(map);
							Futil.xutils("http://www.shop.example/api/shopping_cart.php", map, handler, -39);
							}else{
							Intent msgIntent = new Intent("com.example.jpushdemo.");
				            sendBroadcast(msgIntent);
							}
							Intent intent=new Intent(AppointmentActivity.this,QuerenActivity.class);
							// A missing return_data key throws JSONException, which is caught
							// below, so no navigation happens and finish is not called.
							JSONObject object2=object.getJSONObject("return_data");
							intent.putExtra("order_id", object2.getString("order_id"));
							intent.putExtra("order_pay", object2.getString("order_pay"));
							intent.putExtra("current_price", getIntent().getStringExtra("current_price"));
							intent.putExtra("pay_type", object2.getString("pay_type"));
							intent.putExtra("et_remarks", et_remarks.getText().toString());
							intent.putExtra("SAMPLE", "part");
							startActivity(intent);
							finish();
					 }else{
						 Futil.showMessage(object.getString("return_data"));
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==-39){//购物车删除后再刷新购物车
				sendBroadcast(new Intent("com.example.jpushdemo."));
			}
			
		}
	};
	
	/**
	 * Caches a row's child views in its tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder{
		TextView tv_item_yugou_notmoney;
		TextView tv_item_item_buy_all;
		TextView tv_item_app_buy_del;
		LoadNetImageView iv_item_yugou_icon;
		TextView tv_item_yugou_buy_name;
		TextView tv_item_yugou_price;
	}
	
	/**
	 * Reads five parallel lists by position, with listName giving the count, so all of them must
	 * be filled and of equal length before this adapter is used.
	 */
	class mAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return listName.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listName.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=View.inflate(AppointmentActivity.this, R.layout.item_app_pud, null);
				holder.iv_item_yugou_icon=(LoadNetImageView) convertView.findViewById(R.id.iv_item_yugou_icon);
				holder.tv_item_app_buy_del=(TextView) convertView.findViewById(R.id.tv_item_app_buy_del);
				holder.tv_item_item_buy_all=(TextView) convertView.findViewById(R.id.tv_item_item_buy_all);
				holder.tv_item_yugou_buy_name=(TextView) convertView.findViewById(R.id.tv_item_yugou_buy_name);
				holder.tv_item_yugou_notmoney=(TextView) convertView.findViewById(R.id.tv_item_yugou_notmoney);
				holder.tv_item_yugou_price=(TextView) convertView.findViewById(R.id.tv_item_yugou_price);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Set on every bind because rows are recycled and the paint flag belongs to the reused
			// view.
			holder.tv_item_yugou_notmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中间加横线
			holder.iv_item_yugou_icon.setImageUrl(getApplication(),listImg.get(position) );
			holder.tv_item_app_buy_del.setText(listBuyCount.get(position));
			holder.tv_item_yugou_buy_name.setText(listName.get(position));
			holder.tv_item_yugou_notmoney.setText("¥"+listPrice.get(position));
			holder.tv_item_yugou_price.setText("¥"+listNowPrice.get(position));
			return convertView;
		}
		}
	
}
