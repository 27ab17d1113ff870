/*
 * Shows one product type's advance-sale listings as a paged pull-to-refresh list, loading pages
 * from the shop API and drawing price tiers, countdowns and an image strip for each row. getData
 * requests the current page and schedules a refresh tick 15 seconds later. Both the response
 * (message -17) and the tick (SHUAXIN) come back through one handler. The -17 case parses each
 * JSON row into a HomeListBean, then replaces or extends the shared list depending on isfirst, and
 * creates or notifies mAdapter. Pull-down and the tick reload page one, and pull-up advances pager
 * and appends. mAdapter and both click listeners index into that same list, which only the -17
 * case fills.
 */
package com.lanratia.xishou.pagerdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lanratia.xishou.HomeDetailActivity;
import com.lanratia.xishou.R;
import com.lanratia.xishou.base.TableDetailPager;
import com.lanratia.xishou.bean.ADVANCE_PRICE;
import com.lanratia.xishou.bean.HomeListBean;
import com.lanratia.xishou.bean.PRODUCT_IMG;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.LoadNetImageView;
import com.lanratia.xishou.utils.SPUtils;
import com.lanratia.xishou.view.Anticlockwise;
import com.zhy.view.HorizontalProgressBarWithNumber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both pull directions of the list: pulling down reloads page one, and pulling up requests
 * the next page and appends it.
 */
public class AllProductsPager extends TableDetailPager implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private List<PRODUCT_IMG> product_img;
	private List<PRODUCT_IMG> list_imag;
	private int i=1;
	private List<HomeListBean> list;
	private List<ADVANCE_PRICE> pricelist ;
	 private List<ADVANCE_PRICE> advance_price;
	public String day;
	public String day2;
	public String h;
	public String h2;
	private mAdapter adapter;
	private List<Integer> listTime;
	// 当前一共有多少页，默认为1页
	private int page_total = 1;
	// 初始化当前时第一页
	private int pager = 1;
	/**
	 * Page number the server reported in the latest successful response; the requests themselves
	 * are paged by pager, not by this value.
	 */
	private int pager_no = 1;
	private int daojishi = 15;
	/**
	 * Message code for the periodic refresh tick. It is kept apart from the -17 code used for
	 * request results, so both can share one handler.
	 */
	protected static final int SHUAXIN = 1;
	/**
	 * When true, the next successful response replaces the list instead of appending to it. It is
	 * set for page-one loads and for every refresh tick.
	 */
	private boolean isfirst = true;
	private PullToRefreshListView lv_tabledetail_all;

	public AllProductsPager(Activity mActivity, String id) {
		super(mActivity, id);

	}

	@Override
	public View initPersonalView() {
		View view = View.inflate(mActivity, R.layout.activity_all_products_pager, null);
		ViewUtils.inject(mActivity, view);
		lv_tabledetail_all = (PullToRefreshListView) view.findViewById(R.id.lv_tabledetail_all);
		
		// BOTH turns on pull-down and pull-up, which are dispatched to onPullDownToRefresh and
		// onPullUpToRefresh below.
		lv_tabledetail_all.setMode(PullToRefreshBase.Mode.BOTH);
		
		lv_tabledetail_all.setOnRefreshListener(this);
		
		// Puts the inflated layout into the container that the base pager provides.
		fl_table_pager.addView(view);
		// Each rebuild of the view starts from page one with a new empty list, so getView and the
		// click handler never see a null list.
		isfirst = true;
		pager = 1;
		list = new ArrayList<HomeListBean>();
		return view;
	}

	@Override
	public void initData() {
		// Base setup runs first, then the first page request. The click listener can index list
		// right away because initPersonalView already created it.
		super.initData();
		getData();
		
		lv_tabledetail_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mActivity, HomeDetailActivity.class);
				// The pull-to-refresh list counts its loading header as row 0, so adapter position
				// 1 maps to list index 0.
				String id2 = list.get(position - 1).getId();
				intent.putExtra("PUD_ID", id2);
				intent.putExtra("CollectionORhome", "home");
				// Stores HOME under ISBUY in shared preferences before launching. Request code
				// 10000 lets the hosting activity recognise the result when it returns.
				SPUtils.putString(mActivity, "ISBUY", "HOME");
				mActivity.startActivityForResult(intent, 10000);
			}
		});

	}

	@Override
	public void onDestroy() {
		// Ends the 15-second refresh loop with the home tab.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Requests the current pager page for this product type and restarts the refresh timer. The
	 * reply is handed to handler under message code -17.
	 */
	private void getData() {
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("type", "list");
		map.put("protype_id", id);
		map.put("advance_type", "1");
		map.put("name", "");
		// dpage carries the 1-based page. For a pull-up, onPullUpToRefresh has already incremented
		// pager before this runs.
		map.put("dpage", pager + "");
		Futil.AddHashMap(map);
		// Drops any pending tick, and any other message still queued on this handler. After the
		// line below, exactly one tick is waiting.
		handler.removeCallbacksAndMessages(null);
		Futil.xutils("http://shop.example/api/advance.php", map, handler, -17);
		// The tick is rescheduled on every request, so a manual pull restarts the 15-second wait
		// instead of adding a second timer.
		handler.sendEmptyMessageDelayed(SHUAXIN, 1000 * 15);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets to page one and flags a replace, so the response clears rows from earlier pages.
		pager = 1;
		isfirst = true;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advances before requesting. If the reply shows this page is past the end, the -17 case
		// steps pager back.
		pager++;
		isfirst = false;
		isRefresh=true;
		getData();

	}

	/**
	 * Overwritten for every parsed row, so after a response it holds the min_num of that page's
	 * last row.
	 */
	private String min_num;


	/**
	 * Bound to the looper of the thread that constructs the pager. Request results and refresh
	 * ticks both arrive here, so list edits and adapter notifications happen on that one thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -17:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// Stops the pull indicator first, so it ends even when the page check or the
					// JSON parsing below bails out.
					lv_tabledetail_all.onRefreshComplete();
					// page_total still holds the previous response's value. Example: page_total is
					// 3 and a pull-up moves pager to 4; the reply arrives, 4 > 3, so pager goes
					// back to 3 and the reply is ignored apart from the message.
					if (pager > page_total) {

						pager--;
						Futil.showMessage("已经是最后一页了");
					} else {

						// State "1" marks success. Otherwise return_data holds a message string,
						// handled in the else branch below.
						if (obj.getString("state").equals("1")) {
							JSONObject object = obj.getJSONObject("return_data");
							JSONObject jsonObject = object.getJSONObject("page");
							String pager_total = jsonObject.getString("page_total");
							page_total = Integer.parseInt(pager_total);
							String page_no = jsonObject.getString("page_no");
							pager_no = Integer.parseInt(page_no);
							JSONArray array = object.getJSONArray("list");
							// Replaces the list on a page-one load or a tick, and appends on a
							// pull-up.
							if(isfirst){
								if(!list.isEmpty()){
									list.clear();
								}
							}
							listTime=new ArrayList<Integer>();
							
							for (int i = 0; i < array.length(); i++) {
								
								HomeListBean item=new HomeListBean();
								String refresh_time=array.getJSONObject(i).getString("refresh_time");
								item.setRefresh_time(refresh_time);
								String sales_num=array.getJSONObject(i).getString("sales_num");
								item.setSales_num(sales_num);
								String total=array.getJSONObject(i).getString("total");
								item.setTotal(total);
								String id=array.getJSONObject(i).getString("id");
								item.setId(id);
								String product_id=array.getJSONObject(i).getString("product_id");
								item.setProduct_id(product_id);
								String product_name=array.getJSONObject(i).getString("product_name");
								item.setProduct_name(product_name);
								 min_num=array.getJSONObject(i).getString("min_num");
								item.setMin_num(min_num);
								String total1=array.getJSONObject(i).getString("total");
								item.setTotal(total1);
								String selling_points=array.getJSONObject(i).getString("selling_points");
								item.setSelling_points(selling_points);
								String after_sale=array.getJSONObject(i).getString("after_sale");
								item.setAfter_sale(after_sale);
								String earnest=array.getJSONObject(i).getString("earnest");
								item.setEarnest(earnest);
								String product_ico=array.getJSONObject(i).getString("product_ico");
								item.setProduct_ico(product_ico);
								String product_price=array.getJSONObject(i).getString("product_price");
								item.setProduct_price(product_price);
								String sample_price=array.getJSONObject(i).getString("sample_price");
								item.setSample_price(sample_price);
								String start_time=array.getJSONObject(i).getString("start_time");
								item.setStart_time(start_time);
								String end_time=array.getJSONObject(i).getString("end_time");
								item.setEnd_time(end_time);
								String pay_time=array.getJSONObject(i).getString("pay_time");
								item.setPay_time(pay_time);
								JSONArray jsonArray = array.getJSONObject(i)
										.getJSONArray("advance_price");
								advance_price = new ArrayList<ADVANCE_PRICE>();
								for (int j = 0; j < jsonArray.length(); j++) {
									ADVANCE_PRICE item2=new ADVANCE_PRICE();
									JSONObject object2 = jsonArray.getJSONObject(j);
									String num=object2.getString("num");
									String price=object2.getString("price");
									item2.setNum(num);
									item2.setNum(price);
									advance_price.add(item2);
								}
								item.setAdvance_price(advance_price);
								/* 商品详情轮播图 */
								JSONArray jsonArray2 = array.getJSONObject(i).getJSONArray("product_img");
								// The product_img field is reassigned for each row, so each item
								// keeps its own list reference.
								product_img = new ArrayList<PRODUCT_IMG>();
								for (int k = 0; k < jsonArray2.length(); k++) {
									PRODUCT_IMG item3=new PRODUCT_IMG();
									JSONObject object3 = jsonArray2.getJSONObject(k);
									String img=object3.getString("img");
									item3.setImg(img);
									product_img.add(item3);
								}
								item.setProduct_img(product_img);
								/*价格区间*/
								JSONArray jsonArray3 = array.getJSONObject(i).getJSONArray("advance_price");
								 pricelist = new ArrayList<ADVANCE_PRICE>();
								for (int k = 0; k < jsonArray3.length(); k++) {
									ADVANCE_PRICE item4=new ADVANCE_PRICE();
									JSONObject object2 = jsonArray3.getJSONObject(k);
									String num = object2.getString("num");
									String price = object2.getString("price");
									item4.setNum(num);
									item4.setPrice(price);
									pricelist.add(item4);
								}
								// This second setAdvance_price replaces the list set earlier from
								// the same JSON array. Each item ends up with pricelist, whose
								// entries carry both num and price.
								item.setAdvance_price(pricelist);
								list.add(item);
								listTime.add(15);
							
							}
							// The adapter is created on the first page-one response and only
							// notified after that. For later pages it is expected to exist already
							// from an earlier page-one response.
							if (pager == 1) {
								if (adapter == null) {
									adapter = new mAdapter();
									lv_tabledetail_all.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							// The no-data message is suppressed, so an empty product type shows no
							// toast. Any other error text is shown.
							if(!obj.getString("return_data").equals("暂无相关数据")){
								Futil.showMessage(obj.getString("return_data"));
							}
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			case SHUAXIN:
				// Ticks reload only while the user is on page one. After a pull-up the tick does
				// nothing and schedules no new tick, so auto-refresh stops until the next page-one
				// load.
				if(pager==1){
					isfirst=true;
				getData();
				}
				
				break;

			default:
				break;
			}
		}

	};
	private int mPosition = 0;
	private boolean isRefresh=false;


	/**
	 * Binds one HomeListBean from list to each row; getView fills prices, the tier ladder,
	 * countdowns, the progress bar and the image grid.
	 */
	class mAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows look up every child view once into a ViewHolder stored as the row tag, and
			// reused rows fetch it back. Every field below must therefore be set again on each
			// bind.
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.item_home_all, null);
				holder = new ViewHolder();
				holder.tv_home_refresh_time = (TextView) convertView
						.findViewById(R.id.tv_home_refresh_time);
				holder.tv_zuigaojia = (TextView) convertView
						.findViewById(R.id.tv_zuigaojia);
				holder.tv_hour = (TextView) convertView
						.findViewById(R.id.tv_hour);
				holder.tv_hour1 = (TextView) convertView
						.findViewById(R.id.tv_hour1);
				holder.gv_home = (GridView) convertView
						.findViewById(R.id.gv_home);
				holder.tv_number6 = (TextView) convertView
						.findViewById(R.id.tv_number6);
				holder.tv_price_no = (TextView) convertView
						.findViewById(R.id.tv_price_no);
				holder.tv_dingjin = (TextView) convertView
						.findViewById(R.id.tv_dingjin);
				holder.tv_minCount = (TextView) convertView
						.findViewById(R.id.tv_minCount);
				holder.chronometer2 = (Anticlockwise) convertView
						.findViewById(R.id.chronometer2);
				holder.chronometer_payTime = (Anticlockwise) convertView
						.findViewById(R.id.chronometer_payTime);
				
				holder.tv_home_nowPrice = (TextView) convertView
						.findViewById(R.id.tv_home_nowPrice);
				holder.tv_danjia = (TextView) convertView
						.findViewById(R.id.tv_danjia);
				holder.tv_shouhoulv = (TextView) convertView
						.findViewById(R.id.tv_shouhoulv);
				holder.tv_zhengpin = (TextView) convertView
						.findViewById(R.id.tv_zhengpin);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_price5 = (TextView) convertView
						.findViewById(R.id.tv_price5);
				holder.tv_price4 = (TextView) convertView
						.findViewById(R.id.tv_price4);
				holder.tv_price3 = (TextView) convertView
						.findViewById(R.id.tv_price3);
				holder.tv_price2 = (TextView) convertView
						.findViewById(R.id.tv_price2);
				holder.tv_price1 = (TextView) convertView
						.findViewById(R.id.tv_price1);
				holder.tv_number6 = (TextView) convertView
						.findViewById(R.id.tv_number6);
				holder.tv_number5 = (TextView) convertView
						.findViewById(R.id.tv_number5);
				holder.chronometer1 = (Anticlockwise) convertView
						.findViewById(R.id.chronometer1);
				holder.tv_number4 = (TextView) convertView
						.findViewById(R.id.tv_number4);
				holder.tv_number3 = (TextView) convertView
						.findViewById(R.id.tv_number3);
				holder.tv_number2 = (TextView) convertView
						.findViewById(R.id.tv_number2);
				holder.tv_text_homeitem = (TextView) convertView
						.findViewById(R.id.tv_text_homeitem);
				holder.ll_progress_homeitem = (LinearLayout) convertView
						.findViewById(R.id.ll_progress_homeitem);
				holder.tv_number1 = (TextView) convertView
						.findViewById(R.id.tv_number1);
				holder.pb_home_yugoushuliang =(HorizontalProgressBarWithNumber) convertView
						.findViewById(R.id.pb_home_yugoushuliang);
				holder.tv_home_nowbuy1 = (TextView) convertView
						.findViewById(R.id.tv_home_nowbuy1);
				holder.tv_home_nowbuy3 = (TextView) convertView
						.findViewById(R.id.tv_home_nowbuy3);
				holder.ll_payTime=(LinearLayout) convertView.findViewById(R.id.ll_payTime);
				holder.chronometer1.setTag(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Tapping any image in the row's grid opens the row's product. It uses the row
			// position captured here rather than the grid index mm, and needs no header offset
			// because position is already a list index.
			holder.gv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int mm, long id) {
					
					Intent intent=new Intent(mActivity, HomeDetailActivity.class);
					
					String id2=list.get(position).getId();
					intent.putExtra("PUD_ID", id2);
					intent.putExtra("CollectionORhome", "home");
					SPUtils.putString(mActivity, "ISBUY", "HOME");
					mActivity.startActivityForResult(intent, 10000);
				}
			});
			
			// Shows the first tier's price; the text is left unchanged when the row has no tiers.
			if(list.get(position).getAdvance_price().size()!=0){
				holder.tv_zuigaojia.setText(list.get(position).getAdvance_price().get(0).getPrice()+" 元 X数量 X");
			}
			holder.ll_payTime.setVisibility(View.VISIBLE);
			String sales_num = list.get(position).getSales_num();
			String total2 = list.get(position).getTotal();
			// sales_num and total must be integer strings; a NumberFormatException is not caught
			// here.
			int sold = Integer.parseInt(sales_num);
			int totalCount = Integer.parseInt(total2);
			// Once the sold count reaches the total, the sold-out text replaces the progress
			// block.
			if(sold>=totalCount){
				holder.tv_text_homeitem.setVisibility(View.VISIBLE);
				holder.ll_progress_homeitem.setVisibility(View.GONE);
			}else{
				holder.tv_text_homeitem.setVisibility(View.GONE);
				holder.ll_progress_homeitem.setVisibility(View.VISIBLE);
			}
			// Each bind restarts a seconds-only 15-second countdown, the same length as the
			// refresh tick scheduled by getData.
			holder.chronometer1.setTimeFormat("ss");
			holder.chronometer1.initTime(15);
			holder.chronometer1.reStart();
			// 将计算当前时间距离结束时间的时间差		
			SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate=new Date(System.currentTimeMillis());
			// Formatting the time and parsing it back drops the milliseconds, so both differences
			// below come out in whole seconds.
			String str=formatter.format(curDate);
				
			try {
				Date now=formatter.parse(str);
				// end_time and pay_time must match the yyyy-MM-dd HH:mm:ss pattern. A
				// ParseException here skips both countdowns for this row.
				Date end=formatter.parse(list.get(position).getEnd_time());
				Date datePay=formatter.parse(list.get(position).getPay_time());
				long payLeft=datePay.getTime()-now.getTime();
				long endLeft=end.getTime()-now.getTime();
				long s=payLeft/1000;
				long s1=endLeft/1000;
				if(payLeft<=0){
					holder.chronometer_payTime.setText("00:00:00");
				}else{
					// Whole hours go to the tv_hour1 label as days plus the hours left over, and
					// only the part below one hour goes to the chronometer.
					long hour =s/3600;
					if(hour>=24){
					int day1= (int) (hour/24);
					day2=day1+"";
					int h3=(int) (hour%24);
					h2=h3+"";
					System.out.println("day="+day);
					holder.tv_hour1.setText(day2+"天"+h2+":");
				}else if(hour>=1){
					holder.tv_hour1.setText("0 天"+hour+":");
				}else{
					holder.tv_hour1.setText("0 天0"+":");
				}
				// Example: 90061 s left gives hour 25, so the label reads 1天1: and ss = 90061 -
				// 90000 = 61 seconds for the chronometer.
				long ss=s-3600*hour;
				holder.chronometer_payTime.initTime(ss);
				holder.chronometer_payTime.reStart();
				}
				// The same split applies to the sale end time, written to tv_hour and
				// chronometer2.
				if(endLeft<=0){
					holder.chronometer2.setText("00:00:00");
				}else{
					long hour =s1/3600;
					if(hour>=24){
					int day1= (int) (hour/24);
					day=day1+"";
					int h3=(int) (hour%24);
					h=h3+"";
					System.out.println("day="+day);
					holder.tv_hour.setText(day+"天"+h+":");
				}else if(hour>=1){
					holder.tv_hour.setText("0 天"+hour+":");
				}else{
					holder.tv_hour.setText("0 天0"+":");
				}
				System.out.println("day====="+day);
				long ss=s1-3600*hour;
				holder.chronometer2.initTime(ss);
				holder.chronometer2.reStart();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// The progress bar runs from 0 to total with the sold count as progress, and the
			// labels at either end show 0 and total.
			int total = Integer.parseInt(list.get(position).getTotal());
			holder.pb_home_yugoushuliang.setMax(total);
			holder.pb_home_yugoushuliang.setProgress(Integer.parseInt(list.get(position).getSales_num()));
			holder.tv_home_nowbuy1.setText("0");
			holder.tv_home_nowbuy3.setText(total+"");
			// tv_price_no and tv_danjia both show product_price; the first gets a strike-through
			// at the end of getView.
			holder.tv_price_no.setText("¥"+list.get(position).getProduct_price());
			holder.tv_minCount.setText(list.get(position).getMin_num());
			holder.tv_name.setText(list.get(position).getProduct_name());
			holder.tv_zhengpin.setText(list.get(position).getSelling_points());
			holder.tv_shouhoulv.setText(list.get(position).getAfter_sale());
			holder.tv_dingjin.setText(list.get(position).getEarnest());
			holder.tv_danjia.setText("¥"+list.get(position).getProduct_price());
			
			
			// A reused row may have hidden tier columns that this row's ladder uses.
			for (TextView tier : new TextView[] {holder.tv_price1, holder.tv_price2, holder.tv_price3, holder.tv_price4, holder.tv_price5,
					holder.tv_number1, holder.tv_number2, holder.tv_number3, holder.tv_number4, holder.tv_number5, holder.tv_number6}) tier.setVisibility(View.VISIBLE);
			/************************购买数量切换显示不同价格**********************************/
			int now_buy=Integer.parseInt(list.get(position).getSales_num());
			// A branch is picked by ladder size, from 5 down to 1, and each requires the last
			// tier's num and price to be non-empty. Number columns hold min_num, then each tier's
			// num from index 1, then total, so n tiers fill n+1 number columns and n price
			// columns.
			if(list.get(position).getAdvance_price().size()==5&&list.get(position).getAdvance_price().get(4).getNum()!=null
					&&!list.get(position).getAdvance_price().get(4).getNum().equals("")
					&&list.get(position).getAdvance_price().get(4).getPrice()!=null
					&&!list.get(position).getAdvance_price().get(4).getPrice().equals("")//5等级
					){
					
					// price1 is reused for each column in turn; after the writes below it holds
					// tier 4's price.
					double price1=Double.parseDouble(list.get(position).getAdvance_price().get(0).getPrice());
				    int price1_num=Integer.parseInt(list.get(position).getAdvance_price().get(0).getNum());
					
					holder.tv_number1.setText((list.get(position).getMin_num())+"");
					holder.tv_price1.setText(price1+"");
					price1=Double.parseDouble(list.get(position).getAdvance_price().get(1).getPrice());
					holder.tv_price2.setText(price1+"");
					price1=Double.parseDouble(list.get(position).getAdvance_price().get(2).getPrice());
					holder.tv_price3.setText(price1+"");
					price1=Double.parseDouble(list.get(position).getAdvance_price().get(3).getPrice());
					holder.tv_price4.setText(price1+"");
					price1=Double.parseDouble(list.get(position).getAdvance_price().get(4).getPrice());
					
					holder.tv_price5.setText(price1+"");

					
					holder.tv_number1.setText(list.get(position).getMin_num()+"");
					holder.tv_number2.setText(list.get(position).getAdvance_price().get(1).getNum());
					holder.tv_number3.setText(list.get(position).getAdvance_price().get(2).getNum());
					holder.tv_number4.setText(list.get(position).getAdvance_price().get(3).getNum());
					holder.tv_number5.setText(list.get(position).getAdvance_price().get(4).getNum());
					// total is the int parsed above and closes the ladder as the sixth number
					// column.
					holder.tv_number6.setText(total+"");
					

					int num1=price1_num;
					int num2=Integer.parseInt(list.get(position).getAdvance_price().get(1).getNum());
					int num3=Integer.parseInt(list.get(position).getAdvance_price().get(2).getNum());
					int num4=Integer.parseInt(list.get(position).getAdvance_price().get(3).getNum());
					int num5=Integer.parseInt(list.get(position).getAdvance_price().get(4).getNum());
				
					int number	= Integer.parseInt(min_num);
				
					// Tier 0's price shows while the sold count is at most tier 1's num; after
					// that tier k's price shows when num_k < sold <= num_(k+1). Example: nums 10,
					// 50, 100, 200, 500 with 120 sold gives 100 < 120 <= 200, so tier 2's price
					// shows.
					if(now_buy>=0&& now_buy<=num2){
						String pricenow=list.get(position).getAdvance_price().get(0).getPrice();
						holder.tv_home_nowPrice.setText(pricenow);
						
					}else if(num2<now_buy&&now_buy<=num3){
						String pricenow=list.get(position).getAdvance_price().get(1).getPrice();
						holder.tv_home_nowPrice.setText(pricenow);
						
					}else if(num3<now_buy&&now_buy<=num4){
						String pricenow=list.get(position).getAdvance_price().get(2).getPrice();
						
						holder.tv_home_nowPrice.setText(pricenow);
					}else if(num4<now_buy&&now_buy<=num5){
						String pricenow=list.get(position).getAdvance_price().get(3).getPrice();
						holder.tv_home_nowPrice.setText(pricenow);
					}else if(num5<now_buy){
						String pricenow=list.get(position).getAdvance_price().get(4).getPrice();
						holder.tv_home_nowPrice.setText(pricenow);
					}
		
				}else 
				if(list.get(position).getAdvance_price().size()==4&&!list.get(position).getAdvance_price().get(3).getNum().equals("")
						&&list.get(position).getAdvance_price().get(3).getPrice()!=null&&!list.get(position).getAdvance_price().get(3).getPrice().equals("")
						&&list.get(position).getAdvance_price().get(3).getNum()!=null){//4等级
					// Four tiers: the fifth price column and the sixth number column are hidden,
					// and total moves to the fifth number column.
					int number_num=Integer.parseInt(list.get(position).getAdvance_price().get(0).getNum());
					
					holder.tv_number1.setText((list.get(position).getMin_num())+"");
					holder.tv_number2.setVisibility(View.VISIBLE);
					holder.tv_number3.setVisibility(View.VISIBLE);
					holder.tv_number4.setVisibility(View.VISIBLE);
					
					int number_num2=Integer.parseInt(list.get(position).getAdvance_price().get(1).getNum());
					holder.tv_number2.setText(number_num2+"");
					int number_num3=Integer.parseInt(list.get(position).getAdvance_price().get(2).getNum());
					holder.tv_number3.setText(number_num3+"");
					int number_num4=Integer.parseInt(list.get(position).getAdvance_price().get(3).getNum());
					holder.tv_number4.setText(number_num4+"");
					holder.tv_number5.setText(total+"");
					
					holder.tv_number6.setVisibility(View.GONE);
					// iprice2 to iprice5 hold tiers 3 down to 0, so iprice5 is tier 0's price.
					double iprice2=Double.parseDouble(list.get(position).getAdvance_price().get(3).getPrice());
					
					holder.tv_price5.setVisibility(View.GONE);
					
					holder.tv_price4.setText(iprice2+"");
					
					
					
					double iprice3=Double.parseDouble(list.get(position).getAdvance_price().get(2).getPrice());
					holder.tv_price3.setText(iprice3+"");
					

					double iprice4=Double.parseDouble(list.get(position).getAdvance_price().get(1).getPrice());
					
					holder.tv_price2.setText(iprice4+"");

					
					double iprice5=Double.parseDouble(list.get(position).getAdvance_price().get(0).getPrice());
					
					
					holder.tv_price1.setText(iprice5+"");
					
					int number	=Integer.parseInt(list.get(position).getMin_num());
					// Same banding as the five-tier case: tier 0 up to tier 1's num, and tier 3
					// once sales pass tier 3's num.
					if(now_buy>=0&& now_buy<=number_num2){
						
						holder.tv_home_nowPrice.setText(iprice5+"");
						
						
					}else if(number_num2<now_buy&&now_buy<=number_num3){
						
						holder.tv_home_nowPrice.setText(iprice4+"");
					}else if(number_num3<now_buy&&now_buy<=number_num4){
						holder.tv_home_nowPrice.setText(iprice3+"");
					}else if(number_num4<now_buy){
						holder.tv_home_nowPrice.setText(iprice2+"");
					}
					
				}else if(list.get(position).getAdvance_price().size()==3&&!list.get(position).getAdvance_price().get(2).getNum().equals("")
						&&list.get(position).getAdvance_price().get(2).getPrice()!=null&&!list.get(position).getAdvance_price().get(2).getPrice().equals("")
						&&list.get(position).getAdvance_price().get(2).getNum()!=null){//3等级
					
					// Three tiers: price columns 4 and 5 and number columns 5 and 6 are hidden,
					// and total sits in the fourth number column.
					int number_num=Integer.parseInt(list.get(position).getAdvance_price().get(0).getNum());
					
					holder.tv_number1.setText((list.get(position).getMin_num())+"");
					holder.tv_number2.setVisibility(View.VISIBLE);
					holder.tv_number3.setVisibility(View.VISIBLE);
					
					int number_num2=Integer.parseInt(list.get(position).getAdvance_price().get(1).getNum());
					holder.tv_number2.setText(number_num2+"");
					int number_num3=Integer.parseInt(list.get(position).getAdvance_price().get(2).getNum());
					holder.tv_number3.setText(number_num3+"");
					
					holder.tv_number4.setText(total+"");
					
					
					holder.tv_number5.setVisibility(View.GONE);
					holder.tv_number6.setVisibility(View.GONE);
					double iprice2=Double.parseDouble(list.get(position).getAdvance_price().get(2).getPrice());
					
					holder.tv_price5.setVisibility(View.GONE);
					
					holder.tv_price4.setVisibility(View.GONE);
					
					holder.tv_price3.setText(iprice2+"");
					
					double iprice3=Double.parseDouble(list.get(position).getAdvance_price().get(1).getPrice());	
					holder.tv_price2.setText(iprice3+"");
					
					
					double iprice4=Double.parseDouble(list.get(position).getAdvance_price().get(0).getPrice());
					holder.tv_price1.setText(iprice4+"");
					
					int number	=Integer.parseInt(list.get(position).getMin_num());
					// Example: nums 1, 20, 60 with 30 sold gives 20 < 30 <= 60, which picks
					// iprice3, tier 1's price.
					if(now_buy>=0&& now_buy<=number_num2){
						holder.tv_home_nowPrice.setText(iprice4+"");
					}else if(number_num2<now_buy&&now_buy<=number_num3){
						holder.tv_home_nowPrice.setText(iprice3+"");
					}else if(number_num3<now_buy){
						holder.tv_home_nowPrice.setText(iprice2+"");
					}
					
				}else if(list.get(position).getAdvance_price().size()==2&&!list.get(position).getAdvance_price().get(1).getNum().equals("")
						&&list.get(position).getAdvance_price().get(1).getPrice()!=null&&!list.get(position).getAdvance_price().get(1).getPrice().equals("")
						&&list.get(position).getAdvance_price().get(1).getNum()!=null){//2等级
					// Two tiers: price columns 3 to 5 and number columns 4 to 6 are hidden, and
					// total sits in the third number column.
					int number_num=Integer.parseInt(list.get(position).getAdvance_price().get(0).getNum());
					
					holder.tv_number1.setText((list.get(position).getMin_num())+"");
					holder.tv_number2.setVisibility(View.VISIBLE);
					
					int number_num2=Integer.parseInt(list.get(position).getAdvance_price().get(1).getNum());
					holder.tv_number2.setText(number_num2+"");
					
					holder.tv_number3.setText(total+"");
					
					
					holder.tv_number4.setVisibility(View.GONE);
					holder.tv_number5.setVisibility(View.GONE);
					holder.tv_number6.setVisibility(View.GONE);
					double iprice2=Double.parseDouble(list.get(position).getAdvance_price().get(1).getPrice());
					
					holder.tv_price5.setVisibility(View.GONE);
					
					holder.tv_price4.setVisibility(View.GONE);
					
					holder.tv_price3.setVisibility(View.GONE);
					
					holder.tv_price2.setText(iprice2+"");
					
					double iprice3=Double.parseDouble(list.get(position).getAdvance_price().get(0).getPrice());
					
					holder.tv_price1.setText(iprice3+"");
					
					int number	=Integer.parseInt(list.get(position).getMin_num());
					// Up to tier 1's num the price shown is tier 0's; above it, tier 1's.
					if(now_buy>=0&& now_buy<=number_num2){
						holder.tv_home_nowPrice.setText(iprice3+"");
					}else if(number_num2<now_buy){
						holder.tv_home_nowPrice.setText(iprice2+"");
					}
					
				}else if(list.get(position).getAdvance_price().size()==1&&!list.get(position).getAdvance_price().get(0).getNum().equals("")
						&&list.get(position).getAdvance_price().get(0).getPrice()!=null&&!list.get(position).getAdvance_price().get(0).getPrice().equals("")
						&&list.get(position).getAdvance_price().get(0).getNum()!=null){//1等级
					// One tier: only the first price column and two number columns (min_num and
					// total) stay visible, and any non-negative sold count shows that single
					// price.
					int number_num=Integer.parseInt(list.get(position).getAdvance_price().get(0).getNum());
					holder.tv_number1.setText((list.get(position).getMin_num())+"");
					
					holder.tv_number2.setText(total+"");
					holder.tv_number3.setVisibility(View.GONE);
					holder.tv_number4.setVisibility(View.GONE);
					holder.tv_number5.setVisibility(View.GONE);
					holder.tv_number6.setVisibility(View.GONE);
					double iprice2=Double.parseDouble(list.get(position).getAdvance_price().get(0).getPrice());
					
					holder.tv_price5.setVisibility(View.GONE);
					
					holder.tv_price4.setVisibility(View.GONE);
					
					holder.tv_price3.setVisibility(View.GONE);
					
					holder.tv_price2.setVisibility(View.GONE);
					
					holder.tv_price1.setText(iprice2+"");
					
					int number	=Integer.parseInt(list.get(position).getMin_num());
					if(now_buy>=0){
						holder.tv_home_nowPrice.setText(iprice2+"");
					}
					
				}
			
			list_imag = new ArrayList<PRODUCT_IMG>();
			for (int i=0;i<list.get(position).getProduct_img().size();i++) {
				PRODUCT_IMG url = list.get(position).getProduct_img().get(i);
				list_imag.add(url);
			}
			// A fresh copy of the row's image URLs feeds a new grid adapter on each bind.
			product_img = new ArrayList<PRODUCT_IMG>();
			for (int j = 0; j < list.get(position).getProduct_img().size(); j++) {
				PRODUCT_IMG item = new PRODUCT_IMG();
				String img = list.get(position).getProduct_img().get(j).getImg();
				item.setImg(img);
				product_img.add(item);
			}
			// The grid adapter is replaced only when the row has at least one image.
			if(list.get(position).getProduct_img().size()>0){
				holder.gv_home.setAdapter(new mmAdapter(product_img));
			}
			// Draws tv_price_no's text with a strike-through line.
			holder.tv_price_no.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
			
			return  convertView;
		}
		/**
		 * Grid adapter over one row's images; it shows at most three of them.
		 */
		class mmAdapter extends BaseAdapter {
			private List<PRODUCT_IMG> list_img;

			public mmAdapter(List<PRODUCT_IMG> product_img) {
				this.list_img = product_img;
			}

			@Override
			public int getCount() {
				int listsize = 0;
				// Same as min(size, 3): 5 images give 3 cells and 2 images give 2.
				if (list_img.size()<=3) {
					listsize = list_img.size();
					
				} else if (list_img.size()>3){
					listsize =3;
				
				}
				return listsize;
				
				
			}

			@Override
			public Object getItem(int position) {
				
				return list_img.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = View.inflate(mActivity,
							R.layout.item_home_gv, null);
					holder.iv_home_gv = (LoadNetImageView) convertView
							.findViewById(R.id.iv_home_gv);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				
				// The tag is set and read back with the same value, so the load runs whenever the
				// image URL is non-null and is skipped when it is null.
				holder.iv_home_gv.setTag(list_img.get(position).getImg());
				
				String tag = (String) holder.iv_home_gv.getTag();
				if(tag!=null&&tag.equals((list_img.get(position).getImg()))){
					
				 holder.iv_home_gv.setImageUrl(mActivity,list_img.get(position).getImg());
				}
				return convertView;
			}
		}
	}

	/**
	 * Shared by both adapters. List rows fill every field except iv_home_gv, and grid cells fill
	 * only iv_home_gv.
	 */
	static class ViewHolder {
		TextView tv_danjia;
		TextView tv_dingjin;
		TextView tv_shouhoulv;
		TextView tv_hour;
		TextView tv_hour1;
		TextView tv_price5;
		TextView tv_price4;
		TextView tv_price3;
		TextView tv_price2;
		TextView tv_price1;
		TextView tv_number6;
		TextView tv_number5;
		TextView tv_number3;
		TextView tv_number2;
		TextView tv_number4;
		TextView tv_name;
		TextView tv_zhengpin;
		TextView tv_home_refresh_time;
		TextView tv_zuigaojia;
		TextView tv_minCount;
		TextView tv_price_no;
		TextView tv_number1;
		TextView tv_text_homeitem;
		TextView tv_home_nowbuy1;
		TextView tv_home_nowbuy3;
		TextView tv_home_nowPrice;
		LoadNetImageView iv_home_gv;
		GridView gv_home;
		LinearLayout ll_payTime;
		LinearLayout ll_progress_homeitem;
		HorizontalProgressBarWithNumber pb_home_yugoushuliang;
		Anticlockwise chronometer1;
		Anticlockwise chronometer2;
		Anticlockwise chronometer_payTime;
	}
	
}
