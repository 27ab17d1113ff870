/*
 * Shows one advance-sale product and lets a logged-in user register interest, ask for a listing
 * notice or order a sample. onCreate binds the views, sends the details request, installs the
 * scroll-to-bottom listener, wires the clicks and starts a one-second ticker thread, in that
 * order. Every network reply arrives on the single handler and is routed by msg.what. The details
 * reply fills the labels, picks the current tier price and rebuilds the image pager and its dots,
 * which also starts the carousel. The ticker posts DAOJISHI each second, which redraws the
 * countdowns and requests the details again once the refresh timer reaches zero.
 */
package com.lanratia.xishou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lanratia.xishou.bean.ADVANCE_PRICE;
import com.lanratia.xishou.bean.HomeDetailPagersBean;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.LoadNetImageView;
import com.lanratia.xishou.utils.SPUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NextDetailActivity extends Activity{
	/**
	 * Message code the ticker thread posts once a second. The handler then redraws the refresh
	 * timer and the start countdown.
	 */
	protected static final int DAOJISHI = 1215;
	/**
	 * Image list from the details reply. It stays null until the first successful reply, which is
	 * why the scroll listener and the buy-more click test it before using it.
	 */
	private List<HomeDetailPagersBean> pagers;
	/**
	 * Price tiers from the details reply, cleared and refilled on every reply. Its size, from 1 to
	 * 5, picks which tier branch in the handler fills the labels.
	 */
	private List<ADVANCE_PRICE> pricelist=new ArrayList<ADVANCE_PRICE>();
	private ScrollView sc_next;
	private TextView tv_nextDetail_name;
	private TextView tv_next_no;
	private TextView tv_nextDetail_priceNow;
	private TextView tv_nextDetail_number1;
	private TextView tv_nextDetail_number2;
	private TextView tv_nextDetail_number3;
	private TextView tv_nextDetail_number4;
	private TextView tv_nextDetail_number5;
	private TextView tv_nextDetail_number6;

	private TextView tv_nextDetail_shouhoulv;
	private TextView tv_nextDetail_maidian;
	/**
	 * Number of ACTION_MOVE events seen since the last ACTION_UP. A plain tap leaves it at 0, so
	 * the tap does not open the picture details.
	 */
	private int index=0;
	private int currentItem;
	/**
	 * Quantity held by the buy-more dialog. Add and reduce re-read it from the text field before
	 * changing it.
	 */
	private int nowCount=0;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, String> mapStyle = new HashMap<Integer, String>();
	/**
	 * add(i, ...) inserts rather than replaces, so each details reply inserts one more reference
	 * per style. Because all slots hold the same map, reading slot position and then key position
	 * gives the same value whichever slot is read.
	 */
	private List<HashMap<Integer, String>> listStyle = new ArrayList<HashMap<Integer,String>>();
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Integer> mapCount = new HashMap<Integer, Integer>();
	private List<HashMap<Integer, Integer>> listCount = new ArrayList<HashMap<Integer,Integer>>();
	private HashMap<Integer, Boolean> mapcheck = new HashMap<Integer, Boolean>();
	private List<HashMap<Integer, Boolean>> listcheck = new ArrayList<HashMap<Integer,Boolean>>();
	/**
	 * Style names from standard_all in the details reply. They are passed to the picture-details
	 * screen and listed in the sample popup.
	 */
	private List<String> mystylelist = new ArrayList<String>();
	/**
	 * Style picked in the sample popup. It stays null until a row is tapped and is then joined
	 * into the product string sent by sampaleBuy.
	 */
	private String saStyle;
	private ProgressBar pb_buy_next_yugoushuliang;

	/**
	 * Seconds left until the next details refresh, shown as "N s". The ticker thread lowers it and
	 * the DAOJISHI branch resets it.
	 */
	private int daojishi=15;

	protected static final int ADD = 1;

	protected static final int REDUCE = 2;

	private ImageView iv_next_toTop;

	private ImageView iv_nextDetail_buy;

	private ImageView iv_nextDetail_back;
	private TextView tv_buy_next_nowbuy1;
	private TextView tv_buy_next_nowbuy3;
	private TextView tv_nextDetail_productCount;
	private TextView tv_nextdetail_personCount;
	private TextView tv_next_yangpin;
	private TextView tv_next_shangjia;
	private TextView nextDetail_cho;
	private TextView tv_next_price1;
	private TextView tv_next_price2;
	private TextView tv_next_price3;
	private TextView tv_next_price4;
	private TextView tv_next_price5;
	private TextView tv_nextDingjin;
	private ViewPager vp_nextDetail_icon;
	private LinearLayout ll_nextDetail_points;
	private List<ImageView> pointImageViews;
	/**
	 * Advance id taken from the details reply. It is the first part of the "id_1_style" product
	 * string.
	 */
	private String id;
	private String price;
	private TextView tv_next_refresh_time;
	private String info_url;
	private String standard_url;
	private TextView tv_set_detail_count;
	private EditText et_shuliang_count;
	private LoadNetImageView iv_homeDetail_pw_icon;
	private TextView tv_home_pw_price;
	private Button btn_set_ok;
	private ImageView iv_pw_set_dismiss;
	private ListView gv_style_color;
	private PopupWindow pw;
	private LinearLayout ll_pw_dissmiss;
	private HashMap<String, String> map;
	private AlertDialog dialog;
	private ViewPager vp_big_icon;
	private vpmAdapter vpAdapter;
	private TextView tv_vp;
	/**
	 * Seconds until the sale starts. The details reply writes it and the ticker thread lowers it
	 * by one each second between replies.
	 */
	private long secondsToStart;
	/**
	 * Price of the tier that matches salesCount. The handler sets it and it is passed on to the
	 * picture-details screen.
	 */
	private String pricenow;
	private String name;
	private String min_num;
	private String total1;
	/**
	 * Units sold, parsed from sales_num. It is compared against the tier boundaries to choose
	 * pricenow.
	 */
	private int salesCount;
	private TextView tv_minBuyCount;
	private TextView tv_next_buymore;
	private LoadNetImageView iv_historyDetail_pw_icon;
	private TextView tv_historyDetail_pw_name;
	private TextView tv_historyDetail_pw_price;
	private TextView tv_shuliang_reduce;
	private TextView tv_shuliang_add;
	/**
	 * Sample price from the details reply, shown in the sample popup.
	 */
	private String sample_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_next);
		init();
		getData();
		loadMore();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stops the carousel, which otherwise queues its next step forever
		handler.removeCallbacksAndMessages(null);
	}




	/**
	 * Builds an advance_info request for the id passed in the PUD_ID extra. The reply comes back
	 * to the handler as message -18. The DAOJISHI branch calls this again to refresh the data.
	 */
	private void getData() {
		map = new HashMap<String, String>();
		map.put("type", "advance_info");
		map.put("advance_id", getIntent().getStringExtra("PUD_ID"));

		Futil.AddHashMap(map);
		Futil.xutils("http://www.shop.example/api/advance.php", map ,handler, -18);
	}




	/**
	 * Installs the touch listener that opens NextPicDetailActivity when a drag ends with the page
	 * scrolled to its bottom.
	 */
	private void loadMore() {
		sc_next.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
				case MotionEvent.ACTION_MOVE:
					// Counting moves lets a drag be told apart from a tap that only produces down
					// and up events.
					index++;
					break;
				default:
					break;
				}
				// a drag that ends at the bottom of the page opens the picture details
				if (MotionEvent.ACTION_UP == event.getAction() && index > 0) {
					index=0;
					ScrollView scroll = (ScrollView) v;
					View view = ((ScrollView) v).getChildAt(0);
					// The page is at its bottom when the content height fits within scrollY plus
					// the viewport height. For example, content 2000, viewport 800 and scrollY
					// 1200 give 2000 <= 2000, so the details open. The pagers != null test guards
					// the icon extra read from pagers.get(0).
					if (pagers != null && view.getMeasuredHeight() <= scroll.getScrollY() + scroll.getHeight()) {
						Intent intent=new Intent(NextDetailActivity.this, NextPicDetailActivity.class);
						intent.putExtra("PUD_ID", getIntent().getStringExtra("PUD_ID"));
						intent.putExtra("info_url", info_url);
						intent.putExtra("standard_url", standard_url);
						intent.putExtra("price", price);
						intent.putExtra("min_num", min_num);
						intent.putExtra("pricenow", pricenow);
						intent.putExtra("name", name);
						intent.putExtra("total1", total1);
						// The cast holds because mystylelist is created as an ArrayList.
						intent.putStringArrayListExtra("standard1", (ArrayList<String>)mystylelist);
						intent.putExtra("icon", pagers.get(0).getImg());
						startActivity(intent);
					}
				}

				// Returning false leaves the event to the ScrollView, so normal scrolling keeps
				// working.
				return false;  
			}
		});
	}


	/**
	 * Click handler for the sample popup's close icon and confirm button. Confirm dismisses the
	 * popup before sampaleBuy sends the order request.
	 */
	class mmOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_pw_set_dismiss:
				pw.dismiss();
				break;
			case R.id.btn_set_ok:
				pw.dismiss();
				sampaleBuy();
				break;
			default:
				break;
			}
		}


	}
	protected static final int WHAT_NEXT_PAGE = 1;
	/**
	 * Futil.xutils replies carry a JSONObject in msg.obj with state and return_data fields.
	 * WHAT_NEXT_PAGE and DAOJISHI are local timer messages that carry no object.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Whatever the state, the text of return_data is shown to the user.
			if(msg.what==-15){
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if(obj.getString("state").equals("1")){
						Futil.showMessage(obj.getString("return_data"));
					}else{
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==-18){
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if(obj.getString("state").equals("1")){
						JSONObject object = obj.getJSONObject("return_data");
						id = object.getString("id");
						JSONArray array2 = object.getJSONArray("standard_all");
						// mystylelist is cleared so a refresh does not duplicate style names. The
						// per-style maps are only overwritten entry by entry.
						mystylelist.clear();
						// Each style i starts unchecked, with count 0 and style "_", in the shared
						// maps.
						for (int i = 0; i < array2.length(); i++) {
							mapcheck.put(i, false);
							listcheck.add(i, mapcheck);
							mapCount.put(i, 0);
							mapStyle.put(i, "_");
							listStyle.add(i, mapStyle);
							listCount.add(i,mapCount);
							mystylelist.add(array2.getString(i));
						}

						// Formatting now and parsing it back drops the milliseconds, so millisToStart
						// is a whole number of seconds times 1000. Example: now 10:00:00 and start
						// 11:02:05 give secondsToStart = 3725. A start time already past gives a
						// negative value.
						SimpleDateFormat formatter    =   
								new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
						Date    curDate    =   new    Date(System.currentTimeMillis());
						//获取当前时间       
						String    str    =    formatter.format(curDate);       
						String start_time =object.getString("start_time");
						Date now = formatter.parse(str); 
						Date startDate = formatter.parse(start_time);
						long millisToStart=startDate.getTime()-now.getTime();
						secondsToStart = millisToStart/1000;
						info_url = object.getString("info_url");
						standard_url = object.getString("standard_url");
						tv_nextDingjin.setText(object.getString("earnest"));
						tv_next_refresh_time.setText("  15 s");
						name = object.getString("product_name");
						tv_nextDetail_name.setText(name);
						min_num = object.getString("min_num");
						tv_minBuyCount.setText(min_num);
						total1 = object.getString("total");
						// A non-numeric total throws here. Like every failure in this branch, it
						// lands in the catch (Exception) at the end and skips the pager setup.
						int total = Integer.parseInt(total1);
						// The bought counter and the progress bar both start at 0, whatever
						// sales_num says. total becomes the bar's maximum.
						tv_buy_next_nowbuy1.setText("0");
						tv_nextDetail_productCount.setText(object.getString("pnums")+"  件");
						tv_nextdetail_personCount.setText(object.getString("rnums")+"  人");
						tv_buy_next_nowbuy3.setText(total+"");
						pb_buy_next_yugoushuliang.setMax(total);
						salesCount = Integer.parseInt(object.getString("sales_num"));
						pb_buy_next_yugoushuliang.setProgress(0);
						tv_nextDetail_maidian.setText(obj.getJSONObject("return_data").getString("selling_points"));
						tv_nextDetail_shouhoulv.setText(obj.getJSONObject("return_data").getString("after_sale"));
						price = object.getString("product_price");
						sample_price = object.getString("sample_price");
						// tv_next_no is drawn struck through by init, so it shows the original
						// price.
						tv_next_no.setText("¥ "+price);
						JSONArray array = obj.getJSONObject("return_data").getJSONArray("product_img");
						// A new list replaces the old one on each reply. The adapters read pagers
						// directly, so they see the new images.
						pagers = new ArrayList<HomeDetailPagersBean>();
						for (int i = 0; i < array.length(); i++) {
							HomeDetailPagersBean bean = new HomeDetailPagersBean();
							bean.setImg(array.getJSONObject(i).getString("img"));
							pagers.add(bean);
						}
						JSONArray arrayprice = obj.getJSONObject("return_data").getJSONArray("advance_price");
						pricelist.clear();
						for(int i=0;i<arrayprice.length();i++){
							ADVANCE_PRICE bean=new ADVANCE_PRICE();
							bean.setNum(arrayprice.getJSONObject(i).getString("num"));
							bean.setPrice(arrayprice.getJSONObject(i).getString("price"));
							pricelist.add(bean);
						}
					}
					// The tier count picks the branch, from 5 down to 1, and the last tier must
					// have a non-empty num and price. If no branch matches, the tier labels and
					// the current price keep their previous values. Boundary labels read min_num
					// first, then the num of tiers 2 to n, and finally total1.
					if(pricelist.size()==5&&pricelist.get(4).getNum()!=null&&!pricelist.get(4).getNum().equals("")&&pricelist.get(4).getPrice()!=null&&!pricelist.get(4).getPrice().equals("")){
						tv_next_price1.setText(pricelist.get(0).getPrice());
						tv_next_price2.setText(pricelist.get(1).getPrice());
						tv_next_price3.setText(pricelist.get(2).getPrice());
						tv_next_price4.setText(pricelist.get(3).getPrice());
						tv_next_price5.setText(pricelist.get(4).getPrice());
						tv_nextDetail_number1.setText(min_num+"");

						tv_nextDetail_number2.setText(pricelist.get(1).getNum());
						tv_nextDetail_number3.setText(pricelist.get(2).getNum());
						tv_nextDetail_number4.setText(pricelist.get(3).getNum());

						tv_nextDetail_number5.setText(pricelist.get(4).getNum());
						tv_nextDetail_number6.setText(total1);
						int num1 = Integer.parseInt(pricelist.get(0).getNum());
						int num2 = Integer.parseInt(pricelist.get(1).getNum());
						int num3 = Integer.parseInt(pricelist.get(2).getNum());
						int num4 = Integer.parseInt(pricelist.get(3).getNum());
						int num5 = Integer.parseInt(pricelist.get(4).getNum());
						int min = Integer.parseInt(min_num);
						// Tier k applies when salesCount is above the num of tier k and at most
						// the num of tier k+1, and tier 0 covers 0 up to the num of tier 1. With
						// nums 0,100,200,300,400 and salesCount 150, 100 < 150 <= 200 selects
						// index 1. A negative salesCount matches no branch, so pricenow keeps its
						// old value.
						if(salesCount>=0 && salesCount<=num2){
							pricenow = pricelist.get(0).getPrice();
							tv_nextDetail_priceNow.setText(pricenow);
						}else if(num2<salesCount && salesCount<=num3){
							pricenow = pricelist.get(1).getPrice();
							tv_nextDetail_priceNow.setText(pricenow);
						}else if(num3<salesCount && salesCount<=num4){
							pricenow = pricelist.get(2).getPrice();
							tv_nextDetail_priceNow.setText(pricenow);
						}else if(num4<salesCount && salesCount<=num5){
							pricenow = pricelist.get(3).getPrice();
							tv_nextDetail_priceNow.setText(pricenow);
						}else if(num5<salesCount){
							pricenow = pricelist.get(4).getPrice();
							tv_nextDetail_priceNow.setText(pricenow);
						}
					}else if(pricelist.size()==4 &&pricelist.get(3).getNum()!=null&&!pricelist.get(3).getNum().equals("")&&pricelist.get(3).getPrice()!=null&&!pricelist.get(3).getPrice().equals("")){
						tv_next_price1.setText(pricelist.get(0).getPrice());
						tv_next_price2.setText(pricelist.get(1).getPrice());
						tv_next_price3.setText(pricelist.get(2).getPrice());
						tv_next_price4.setText(pricelist.get(3).getPrice());
						tv_next_price5.setVisibility(View.GONE);
						tv_nextDetail_number1.setText(min_num+"");
						tv_nextDetail_number2.setText(pricelist.get(1).getNum());
						tv_nextDetail_number3.setText(pricelist.get(2).getNum());
						tv_nextDetail_number4.setText(pricelist.get(3).getNum());
						tv_nextDetail_number5.setText(total1);
						tv_nextDetail_number6.setVisibility(View.GONE);
						int num1 = Integer.parseInt(pricelist.get(0).getNum());
						int num2 = Integer.parseInt(pricelist.get(1).getNum());
						int num3 = Integer.parseInt(pricelist.get(2).getNum());
						int num4 = Integer.parseInt(pricelist.get(3).getNum());
						int min = Integer.parseInt(min_num);
						if(salesCount>=0 && salesCount<=num2){
							pricenow = pricelist.get(0).getPrice();
							tv_nextDetail_priceNow.setText(pricenow);
						}else if(num2<salesCount && salesCount<=num3){
							pricenow = pricelist.get(1).getPrice();
							tv_nextDetail_priceNow.setText(pricenow);
						}else if(num3<salesCount && salesCount<=num4){
							pricenow = pricelist.get(2).getPrice();
							tv_nextDetail_priceNow.setText(pricenow);
						}else if(num4<salesCount){
							pricenow = pricelist.get(3).getPrice();
							tv_nextDetail_priceNow.setText(pricenow);
						}
					}else if(pricelist.size()==3 &&pricelist.get(2).getNum()!=null&&!pricelist.get(2).getNum().equals("")&&pricelist.get(2).getPrice()!=null&&!pricelist.get(2).getPrice().equals("")){
						tv_next_price1.setText(pricelist.get(0).getPrice());
						tv_next_price2.setText(pricelist.get(1).getPrice());
						tv_next_price3.setText(pricelist.get(2).getPrice());
						tv_next_price4.setVisibility(View.GONE);
						tv_next_price5.setVisibility(View.GONE);
						tv_nextDetail_number1.setText(min_num+"");
						tv_nextDetail_number2.setText(pricelist.get(1).getNum());
						tv_nextDetail_number3.setText(pricelist.get(2).getNum());
						tv_nextDetail_number4.setText(total1);
						tv_nextDetail_number5.setVisibility(View.GONE);
						tv_nextDetail_number6.setVisibility(View.GONE);
						int num1 = Integer.parseInt(pricelist.get(0).getNum());
						int num2 = Integer.parseInt(pricelist.get(1).getNum());
						int num3 = Integer.parseInt(pricelist.get(2).getNum());
						int min = Integer.parseInt(min_num);
						if(salesCount>=0 && salesCount<=num2){
							pricenow = pricelist.get(0).getPrice();
							tv_nextDetail_priceNow.setText(pricenow);
						}else if(num2<salesCount && salesCount<=num3){
							pricenow = pricelist.get(1).getPrice();
							tv_nextDetail_priceNow.setText(pricenow);
						}else if(num3<salesCount){
							pricenow = pricelist.get(2).getPrice();
							tv_nextDetail_priceNow.setText(pricenow);
						}
					}else if(pricelist.size()==2 &&pricelist.get(1).getNum()!=null&&!pricelist.get(1).getNum().equals("")&&pricelist.get(1).getPrice()!=null&&!pricelist.get(1).getPrice().equals("")){
						tv_next_price1.setText(pricelist.get(0).getPrice());
						tv_next_price2.setText(pricelist.get(1).getPrice());
						tv_next_price3.setVisibility(View.GONE);
						tv_next_price4.setVisibility(View.GONE);
						tv_next_price5.setVisibility(View.GONE);
						tv_nextDetail_number1.setText(min_num+"");
						tv_nextDetail_number2.setText(pricelist.get(1).getNum());
						tv_nextDetail_number3.setText(total1);
						tv_nextDetail_number4.setVisibility(View.GONE);
						tv_nextDetail_number5.setVisibility(View.GONE);
						tv_nextDetail_number6.setVisibility(View.GONE);
						int num1 = Integer.parseInt(pricelist.get(0).getNum());
						int num2 = Integer.parseInt(pricelist.get(1).getNum());
						int min = Integer.parseInt(min_num);
						if(salesCount>=0 && salesCount<=num2){
							pricenow = pricelist.get(0).getPrice();
							tv_nextDetail_priceNow.setText(pricenow);
						}else if(num2<salesCount){
							pricenow = pricelist.get(1).getPrice();
							tv_nextDetail_priceNow.setText(pricenow);
						}
					}else if(pricelist.size()==1 &&pricelist.get(0).getNum()!=null&&!pricelist.get(0).getNum().equals("")&&pricelist.get(0).getPrice()!=null&&!pricelist.get(0).getPrice().equals("")){
						tv_next_price1.setText(pricelist.get(0).getPrice());
						tv_next_price2.setVisibility(View.GONE);
						tv_next_price3.setVisibility(View.GONE);
						tv_next_price4.setVisibility(View.GONE);
						tv_next_price5.setVisibility(View.GONE);
						tv_nextDetail_number1.setText(min_num+"");
						tv_nextDetail_number2.setText(total1+"");
						tv_nextDetail_number3.setVisibility(View.GONE);
						tv_nextDetail_number4.setVisibility(View.GONE);
						tv_nextDetail_number5.setVisibility(View.GONE);
						tv_nextDetail_number6.setVisibility(View.GONE);
						int num1 = Integer.parseInt(pricelist.get(0).getNum());
						int min = Integer.parseInt(min_num);
						if(salesCount>=0){
							pricenow = pricelist.get(0).getPrice();
							tv_nextDetail_priceNow.setText(" "+pricenow);
						}
					}
					// Runs after every reply, whatever the state. It installs a fresh adapter and
					// redraws the dots, and initPoint also restarts the carousel timer.
					vp_nextDetail_icon.setAdapter(new mAdapter());
					initPoint();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(msg.what==WHAT_NEXT_PAGE){
				// Moves one page forward and wraps around. With 3 images, position 2 goes to
				// (2+1)%3 = 0.
				int nextItem = vp_nextDetail_icon.getCurrentItem()+1;
				vp_nextDetail_icon.setCurrentItem(nextItem%pagers.size());
				// removeCallbacksAndMessages(null) drops every pending message on this handler,
				// including queued DAOJISHI ticks, before the next step is queued 5 s ahead.
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessageDelayed(WHAT_NEXT_PAGE, 5000);
			}else if (msg.what==-42) {		
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if(obj.getString("state").equals("1")){
						Futil.showMessage(obj.getString("return_data"));
					}else{
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what==-43) {		
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if(obj.getString("state").equals("1")){
						Futil.showMessage(obj.getString("return_data"));
					}else{
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what==-19) {		
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if(obj.getString("state").equals("1")){
						Intent intent = new Intent(NextDetailActivity.this,SampleBuyActivity.class);
						String icon_url = obj.getJSONObject("return_data").getString("product_ico");
						intent.putExtra("icon_url", icon_url);
						// Same "id_1_style" string that sampaleBuy sent, so the next screen orders
						// one unit of the chosen style.
						intent.putExtra("standard", id+"_"+1+"_"+saStyle);
						double send_fee = Double.parseDouble(obj.getJSONObject("return_data").getString("send_fee"));
						intent.putExtra("send_fee", "快递 " + send_fee);
						intent.putExtra("product_price", "￥ " + obj.getJSONObject("return_data").getString("product_price")+"x1");
						intent.putExtra("product_price1", "￥ " + obj.getJSONObject("return_data").getString("product_price")+"x1"+"x10%");
						String dingjin = obj.getJSONObject("return_data").getString("product_price");
						intent.putExtra("product_dingjin", "￥" + obj.getJSONObject("return_data").getString("product_price"));
						intent.putExtra("product_name", obj.getJSONObject("return_data").getString("product_name"));
						// Price plus delivery fee, passed as a double's string form. For example,
						// price "50" and send_fee 8 give "58.0".
						intent.putExtra("sendfee",(Double.parseDouble(dingjin) + send_fee)+""); 
						Futil.saveValue(getApplication(), "all", "all", 2);
						startActivity(intent);
					}else{
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what==DAOJISHI) {
				tv_next_refresh_time.setText("  "+daojishi+" s");
				if(daojishi==0){
					daojishi=16;
					getData();
				}
				// Splits secondsToStart into h:m:s without zero padding; 3725 becomes "1:2:5".
				// Once it is negative, "00:00:00" replaces it.
				long hour = secondsToStart / 3600;
				long min = (secondsToStart - 3600 * hour) / 60;
				long sec = secondsToStart - 3600 * hour - 60 * min;
				nextDetail_cho.setText(hour+":"+min+":"+sec);
				if(secondsToStart<0){
					nextDetail_cho.setText("00:00:00");
				}
			}
		};
	};
	/**
	 * Index of the dot that is currently enabled, so the next page change can switch it off.
	 */
	private int prePointItem=0;
	/**
	 * Keeps the dots in step with the image pager: the old dot is disabled, the new one enabled,
	 * and the index remembered.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			ll_nextDetail_points.getChildAt(prePointItem).setEnabled(false);
			ll_nextDetail_points.getChildAt(position).setEnabled(true);
			prePointItem = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

			// Auto-advance stops while the user drags and is queued again, 5 s ahead, on any other
			// state.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				handler.removeCallbacksAndMessages(null);
			} else {
				handler.sendEmptyMessageDelayed(WHAT_NEXT_PAGE, 5000);
			}
		};
	};

	/**
	 * Runs after init and loadMore. It wires the page's click targets to one shared listener
	 * class, starts the ticker and attaches the carousel page listener.
	 */
	private void initData(){
		initViewPager();
		tv_next_yangpin.setOnClickListener(new mOnClickListener());
		tv_next_shangjia.setOnClickListener(new mOnClickListener());
		iv_nextDetail_buy.setOnClickListener(new mOnClickListener());
		iv_nextDetail_back.setOnClickListener(new mOnClickListener());
		tv_next_buymore.setOnClickListener(new mOnClickListener());
		iv_next_toTop.setOnClickListener(new mOnClickListener());

		// ticks the start countdown and the refresh timer once a second
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop ends once the screen is finishing. Each pass lowers secondsToStart and
				// daojishi off the main thread and then posts DAOJISHI, so the handler shows the
				// already lowered values.
				while(!isFinishing()){
					try{
						Thread.sleep(1000);
						secondsToStart=secondsToStart-1;
						daojishi=daojishi-1;
						handler.sendEmptyMessage(DAOJISHI);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
				}

			}
		}).start();
		vp_nextDetail_icon.setOnPageChangeListener(onPageChangeListener);
	}
	/**
	 * Page-level clicks. Every action except scrolling to the top, going back and the loading
	 * check requires the ISLOGIN flag in SPUtils, and shows a login prompt when it is missing.
	 */
	class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_next_toTop:
				sc_next.scrollTo(0, 0);
				break;
			case R.id.iv_nextDetail_back:
				NextDetailActivity.this.finish();
				break;
			// Opens a quantity dialog with the product's first image, name and price. Confirming
			// sends a want_buy request with want_type 2, and the reply returns as -42.
			case R.id.tv_next_buymore:
				if(pagers==null){
					Futil.showMessage("数据加载中...");
				}else if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){

					View view = View.inflate(NextDetailActivity.this, R.layout.chosebuy, null);
					iv_historyDetail_pw_icon = (LoadNetImageView) view.findViewById(R.id.iv_historyDetail_pw_icon);
					tv_historyDetail_pw_name = (TextView) view.findViewById(R.id.tv_historyDetail_pw_name);
					tv_historyDetail_pw_price = (TextView) view.findViewById(R.id.tv_historyDetail_pw_price);
					tv_shuliang_reduce = (TextView) view.findViewById(R.id.tv_shuliang_reduce);
					tv_shuliang_add = (TextView) view.findViewById(R.id.tv_shuliang_add);
					et_shuliang_count = (EditText) view.findViewById(R.id.et_shuliang_count);
					iv_historyDetail_pw_icon.setImageUrl(getApplication(), pagers.get(0).getImg());
					tv_historyDetail_pw_name.setText(name);
					tv_historyDetail_pw_price.setText(price);
					tv_shuliang_add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String countText = et_shuliang_count.getText().toString();
							// The field takes digits only; an empty field counts as 0.
							nowCount = countText.equals("") ? 0 : Integer.parseInt(countText);
							nowCount++;
							 et_shuliang_count.setText(nowCount+"");
						}
					});
					tv_shuliang_reduce.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String countText = et_shuliang_count.getText().toString();
							nowCount = countText.equals("") ? 0 : Integer.parseInt(countText);
							nowCount--;
							// Reduce stops at 0, so the field never shows a negative quantity.
							if(nowCount<0){
								nowCount=0;
							}
							 et_shuliang_count.setText(nowCount+"");
						}
					});
					dialog = new AlertDialog.Builder(NextDetailActivity.this).setView(view)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("type", "want_buy");
									map.put("want_type", "2");
									// The quantity is sent as typed after trimming, so an
									// untouched field sends an empty value.
									map.put("nums", et_shuliang_count.getText().toString().trim());
									map.put("advance_id", getIntent().getStringExtra("PUD_ID"));
									Futil.AddHashMap(map);
									Futil.xutils("http://www.shop.example/api/advance.php", map, handler, -42);
								}
							})
							.setNegativeButton("取消", null).show();
				}else{
					Futil.showMessage("请先登录");
				}
				break;
			// Writes "5" under ToMain before opening MainActivity, then closes this screen.
			case R.id.iv_nextDetail_buy:
				if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){
					SPUtils.putString(getApplication(), "ToMain", "5");
					startActivity(new Intent(getApplication(), MainActivity.class));
					NextDetailActivity.this.finish();
				}else{
					Futil.showMessage("请先登录");
				}
				break;
			case R.id.tv_next_yangpin:
				if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){
					initPopuptWindow1();
					// A non-null background together with focusable lets a touch outside the popup
					// or the back key dismiss it.
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setFocusable(true);
					pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}else{
					Futil.showMessage("请先登录");
				}
				break;
			// Sends an on_notice request for this advance, and the reply returns as -43. The case
			// has no break and falls into default, which only breaks.
			case R.id.tv_next_shangjia:
				if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){
	                HashMap<String, String> map1 = new HashMap<String, String>();
	        		map1.put("type", "on_notice");
	        		map1.put("advance_id", getIntent().getStringExtra("PUD_ID"));
	        		Futil.AddHashMap(map1);
	        		Futil.xutils("http://www.shop.example/api/advance.php", map1 , handler, -43);
				}else{
					Futil.showMessage("请先登录");
				}
				
			default:
				break;
			}
		}
	}
	private void initViewPager() {

	}
	/**
	 * Builds one dot per image. It needs at least one image, because getChildAt(0) would otherwise
	 * return null. It then queues the first carousel step 5 s ahead.
	 */
	private void initPoint() {
		ll_nextDetail_points.removeAllViews();
		// Dots are 15 by 15 pixels. One params object is shared by all dots, so every dot ends
		// with left margin 5 and right margin 10.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
		params.rightMargin = 5;
		params.leftMargin = 5;
		pointImageViews = new ArrayList<ImageView>();
		for (int i = 0; i < pagers.size(); i++) {
			ImageView pointView = new ImageView(this);
			pointView.setBackgroundResource(R.drawable.point_selector);
			pointView.setEnabled(false);
			params.rightMargin = 10;
			ll_nextDetail_points.addView(pointView, params);
		}
		ll_nextDetail_points.getChildAt(0).setEnabled(true);
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessageDelayed(WHAT_NEXT_PAGE, 5000);
	}
	/**
	 * Image pages for the header carousel, one ImageView per entry in pagers. Tapping a page opens
	 * the full-screen image popup.
	 */
	class mAdapter extends PagerAdapter{

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position){
			ImageView iv = new ImageView(getApplication());
			// Each page creates its own BitmapUtils, which loads the image URL into the view.
			final BitmapUtils bitmapUtils = new BitmapUtils(getApplication());
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initPopuptWindow();
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setFocusable(true);
					pw.showAtLocation(v, Gravity.CENTER, 0, 0);
				}
			});
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			String url = pagers.get(position).getImg();
			bitmapUtils.display(iv, url);
			container.addView(iv);
			return iv;
		}

		@Override
		public int getCount() {
			return pagers.size();
		}

	}


	/**
	 * Builds the sample-order popup. It resets each style to unchecked, count 0 and "_", lists the
	 * styles, and wires confirm to sampaleBuy. It needs pagers and at least one style to be
	 * present.
	 */
	protected void initPopuptWindow1() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.activity_set_detail, null, false);
		for (int i = 0; i < mystylelist.size(); i++) {
			mapcheck.put(i, false);
			mapCount.put(i, 0);
			mapStyle.put(i, "_");
			// Removing and then adding at i keeps each list's size the same while every slot is
			// pointed back at the shared maps.
			listcheck.remove(i);listCount.remove(i);listStyle.remove(i);
			listcheck.add(i, mapcheck);
			listCount.add(i, mapCount);
			listStyle.add(i, mapStyle);
		}
		iv_homeDetail_pw_icon = (LoadNetImageView) popupWindow_view.findViewById(R.id.iv_homeDetail_pw_icon);
		tv_set_detail_count = (TextView) popupWindow_view.findViewById(R.id.tv_set_detail_count);
		iv_homeDetail_pw_icon.setImageUrl(this, pagers.get(0).getImg());
		ll_pw_dissmiss = (LinearLayout) popupWindow_view.findViewById(R.id.ll_pw_dissmiss);
		ll_pw_dissmiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pw.dismiss();
			}
		});
		tv_home_pw_price = (TextView) popupWindow_view.findViewById(R.id.tv_home_pw_price);

		iv_pw_set_dismiss = (ImageView) popupWindow_view.findViewById(R.id.iv_pw_set_dismiss);
		gv_style_color = (ListView) popupWindow_view.findViewById(R.id.gv_style_color);
		btn_set_ok = (Button) popupWindow_view.findViewById(R.id.btn_set_ok);
		tv_set_detail_count.setText("1");
		Drawable drawable = getResources().getDrawable(R.drawable.shape_btn_bg_red);
		gv_style_color.setSelector(drawable);
		gv_style_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Remembers the tapped style name for sampaleBuy. Tapping a row only stores the
				// name and does not change the row colours.
				saStyle = mystylelist.get(position);
			}
		});
		// The list is filled only when the first style name is non-empty, so a product whose
		// single style is empty shows no rows.
		if(!mystylelist.get(0).toString().equals("")){
			gv_style_color.setAdapter(new mmAdapter());
		}
		tv_home_pw_price.setText("¥"+sample_price);
		btn_set_ok.setOnClickListener(new mmOnClickListener());
		iv_pw_set_dismiss.setOnClickListener(new mmOnClickListener());

		// The popup fills the screen and is focusable, so it takes input until it is dismissed.
		pw = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
	}
	/**
	 * Rows for the sample popup's style list, one per entry in mystylelist, using
	 * HomeDetailActivity's row holder.
	 */
	class mmAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mystylelist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mystylelist.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Recycled rows reuse the holder stored in the tag. Each row shows its count and name, is
		 * tinted by its checked flag, and hides the quantity controls.
		 */
		@Override
		public View getView(final int position, View convertview, ViewGroup arg2) {
			HomeDetailActivity.ViewHolder1 holder;
			if(convertview==null){
				holder = new HomeDetailActivity.ViewHolder1();
				convertview = View.inflate(NextDetailActivity.this, R.layout.item_style_color, null);
				holder.tv_pw_color1 = (TextView) convertview.findViewById(R.id.tv_pw_color1);
				holder.tv_shuliang_reduce = (TextView) convertview.findViewById(R.id.tv_shuliang_reduce);
				holder.et_shuliang_count = (EditText) convertview.findViewById(R.id.et_shuliang_count);
				holder.tv_shuliang_add = (TextView) convertview.findViewById(R.id.tv_shuliang_add);
				holder.rl_mystyle = (RelativeLayout) convertview.findViewById(R.id.rl_mystyle);
				holder.shuliang_home =  convertview.findViewById(R.id.shuliang_home);
				convertview.setTag(holder);

			}else{
				holder = (HomeDetailActivity.ViewHolder1) convertview.getTag();
			}
			holder.et_shuliang_count.setText(""+listCount.get(position).get(position));
			holder.tv_pw_color1.setText(mystylelist.get(position).toString());
			if(listcheck.get(position).get(position)){
				holder.rl_mystyle.setBackgroundColor(Color.parseColor("#33e60012"));
			}else{
				holder.rl_mystyle.setBackgroundColor(Color.parseColor("#33ffffff"));
			}
			holder.shuliang_home.setVisibility(View.GONE);
			return convertview;
		}
	};

	/**
	 * Sends order_before_sample for one unit of the chosen style. For example, id "12" and style
	 * "red" give "12_1_red", and with no style tapped the string ends in "null". The reply returns
	 * as -19.
	 */
	private void sampaleBuy() {
		if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){

			map = new HashMap<String, String>();
			map.put("type", "order_before_sample");
			map.put("product", id+"_"+1+"_"+saStyle);

			Futil.AddHashMap(map);
			Futil.xutils("http://www.shop.example/api/order.php", map, handler, -19);
		}else{
			Futil.showMessage("请先登录");
		}
	}
	/**
	 * Builds the full-screen image popup. Its pager is as wide as the screen and 3/5 as tall, so a
	 * 1080-pixel width gives 648. A counter shows position+1 over the image count.
	 */
	protected void initPopuptWindow() {
		View popupWindow_view = View.inflate(getApplication(), R.layout.pw_home_detail_vpbig, null);
		vp_big_icon = (ViewPager) popupWindow_view.findViewById(R.id.vp_big_icon);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams params = vp_big_icon.getLayoutParams();
		params.height=  (width) * 3/ 5;
		params.width = width;
		vp_big_icon.setLayoutParams(params);
		vpAdapter = new vpmAdapter();
		tv_vp = (TextView) popupWindow_view.findViewById(R.id.tv_vp);
		vp_big_icon.setAdapter(vpAdapter);
		tv_vp.setText("1"+"/"+pagers.size());

		vp_big_icon.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tv_vp.setText(position+1+"/"+pagers.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		pw = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
	}
	/**
	 * Pages for the enlarged-image popup, one per entry in pagers. Tapping any image closes the
	 * popup.
	 */
	class vpmAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return pagers.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(getApplication());
			BitmapUtils bitmapUtils = new BitmapUtils(getApplication());
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
				}
			});
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			String url = pagers.get(position).getImg();
			bitmapUtils.display(iv, url);
			container.addView(iv);
			return iv;
		}
	}
	/**
	 * Binds every view of the main layout. It must run before anything touches those fields. The
	 * header pager's height is set to 3/5 of the screen width.
	 */
	private void init() {
		iv_next_toTop = (ImageView) findViewById(R.id.iv_next_toTop);
		pb_buy_next_yugoushuliang = (ProgressBar) findViewById(R.id.pb_next_yugoushuliang);
		tv_next_refresh_time = (TextView) findViewById(R.id.tv_next_refresh_time);
		tv_nextDingjin = (TextView) findViewById(R.id.tv_nextDingjin);
		tv_nextDetail_priceNow = (TextView) findViewById(R.id.tv_nextDetail_priceNow);
		tv_nextdetail_personCount = (TextView) findViewById(R.id.tv_nextdetail_personCount);
		tv_nextDetail_productCount = (TextView) findViewById(R.id.tv_nextDetail_productCount);
		nextDetail_cho = (TextView) findViewById(R.id.nextDetail_cho);
		tv_buy_next_nowbuy1 = (TextView) findViewById(R.id.tv_next_nowbuy1);
		tv_buy_next_nowbuy3 = (TextView) findViewById(R.id.tv_next_nowbuy3);
		tv_next_yangpin = (TextView) findViewById(R.id.tv_next_yangpin);
		tv_next_shangjia = (TextView) findViewById(R.id.tv_next_shangjia);
		iv_nextDetail_buy = (ImageView) findViewById(R.id.iv_nextDetail_buy);
		iv_nextDetail_back = (ImageView) findViewById(R.id.iv_nextDetail_back);
		tv_next_price5 = (TextView) findViewById(R.id.tv_next_price5);
		tv_next_price4 = (TextView) findViewById(R.id.tv_next_price4);
		tv_next_price3 = (TextView) findViewById(R.id.tv_next_price3);
		tv_next_price2 = (TextView) findViewById(R.id.tv_next_price2);
		tv_next_price1 = (TextView) findViewById(R.id.tv_next_price1);
		tv_nextDetail_number1 = (TextView) findViewById(R.id.tv_nextDetail_number1);
		tv_nextDetail_number2 = (TextView) findViewById(R.id.tv_nextDetail_number2);
		tv_nextDetail_number3 = (TextView) findViewById(R.id.tv_nextDetail_number3);
		tv_nextDetail_number4 = (TextView) findViewById(R.id.tv_nextDetail_number4);
		tv_nextDetail_number5 = (TextView) findViewById(R.id.tv_nextDetail_number5);
		tv_nextDetail_number6 = (TextView) findViewById(R.id.tv_nextDetail_number6);
		tv_nextDetail_shouhoulv = (TextView) findViewById(R.id.tv_nextDetail_shouhoulv);
		tv_nextDetail_maidian = (TextView) findViewById(R.id.tv_nextDetail_maidian);
		tv_minBuyCount = (TextView) findViewById(R.id.tv_minBuyCount);


		sc_next = (ScrollView) findViewById(R.id.sc_next);
		tv_nextDetail_name = (TextView) findViewById(R.id.tv_nextDetail_name);

		tv_next_no = (TextView) findViewById(R.id.tv_next_no);
		// Strike-through marks tv_next_no as the original price next to the tier price.
		tv_next_no.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_next_buymore = (TextView) findViewById(R.id.tv_next_buymore);

		vp_nextDetail_icon = (ViewPager) findViewById(R.id.vp_nextDetail_icon);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams params = vp_nextDetail_icon.getLayoutParams();
		params.height=  width * 3 / 5;
		params.width = width;
		vp_nextDetail_icon.setLayoutParams(params);
		ll_nextDetail_points = (LinearLayout) findViewById(R.id.ll_nextDetail_points);
	}
}
