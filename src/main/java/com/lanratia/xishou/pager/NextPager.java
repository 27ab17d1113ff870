/*
 * Shows a paged list of advance-sale products in a pull-to-refresh list and reloads the first page
 * on a timer. getData asks for page `pager` and queues a reload message. The shared Handler parses
 * each reply into HomeListBean items, either replacing `list` or appending to it, and then creates
 * or notifies mAdapter. mAdapter binds each row: a countdown to start_time, a ladder of up to five
 * price tiers with the current tier price picked from sales_num, and a nested grid showing at most
 * three product images. The fields pager, page_total, isfirst and isRefresh carry the paging state
 * between the pull callbacks, getData and the Handler.
 */
package com.lanratia.xishou.pager;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratia.xishou.HomeDetailActivity;
import com.lanratia.xishou.NextDetailActivity;
import com.lanratia.xishou.R;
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
 * Acts as its own refresh listener, so pulls at either end of the list come back to
 * onPullDownToRefresh and onPullUpToRefresh below.
 */
public class NextPager extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	/**
	 * Created on a page-1 reply and reused for later pages. It reads the `list` field on every
	 * call, so a reassigned `list` is seen after notifyDataSetChanged.
	 */
	private mAdapter adapter;
	/**
	 * Total page count from the latest successful reply. It starts at 1, so before any reply a
	 * pull-up to page 2 is treated as past the end.
	 */
	private int page_total=1;
	/**
	 * One-based page number sent as dpage. Pull-up increments it, and pull-down resets it to 1.
	 */
	private int pager=1;
	/**
	 * When true, a page-1 reply builds a fresh adapter instead of notifying the old one.
	 */
	private boolean isfirst=true;
	private String min_num;
	private PullToRefreshListView lv_next;
	/**
	 * Rows shown by mAdapter, in reply order. It is replaced on a non-append reply and extended on
	 * an append reply.
	 */
	private List<HomeListBean> list;
	private TextView tv_price_no;
	/**
	 * Reassigned for every parsed item, so each HomeListBean gets its own tier list object.
	 */
	private List<ADVANCE_PRICE> pricelist;
	private List<PRODUCT_IMG> product_img;
	private List<PRODUCT_IMG> list_imag;
	private ImageView iv_icon;
	/**
	 * Message code for the timed reload. Replies arrive under a different code, -30, which getData
	 * passes to Futil.xutils.
	 */
	protected static final int SHUAXIN=1;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list and the refresh mode are set up before getData runs, so the first reply has a
		// list to fill and a view to complete.
		View view = inflater.inflate(R.layout.pager_next, container, false);		
		list=new ArrayList<HomeListBean>();
		lv_next = (PullToRefreshListView) view.findViewById(R.id.lv_next);
		// BOTH enables pull-down (reload page 1) and pull-up (load the next page).
		lv_next.setMode(PullToRefreshBase.Mode.BOTH);
		lv_next.setOnRefreshListener(this);
		getData();
		
		lv_next.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent =new Intent(getActivity(), NextDetailActivity.class);
				// Clicked positions are one ahead of the data list: position 1 reads list index 0.
				intent.putExtra("refresh_time", list.get(position-1).getRefresh_time());
				intent.putExtra("PUD_ID", list.get(position-1).getId());
				startActivity(intent);
			}
		});

	return view;
}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the queued reload message and any reply not yet handled, so the 15-second loop
		// stops with the fragment.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Builds the request for the current page. It cancels earlier queued messages and schedules
	 * one new reload, so repeated pulls never stack more than one pending timer.
	 */
	private void getData() {
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("type", "list");
		map.put("advance_type", "2");
		map.put("dpage", pager+"");
		map.put("protype_id", "");
		Futil.AddHashMap(map);
		// This also discards any queued reply that has not been handled yet. Only the request sent
		// here is expected to answer.
		handler.removeCallbacksAndMessages(null);
		// -30 is the message code that the Handler below treats as a reply, with a JSONObject in
		// msg.obj.
		Futil.xutils("http://www.shop.example/api/advance.php", map, handler, -30);
		
		// The SHUAXIN branch calls getData again while pager is 1, which reschedules this message.
		// This keeps a reload loop running every 15 seconds until onDestroy removes it.
		handler.sendEmptyMessageDelayed(SHUAXIN, 15*1000);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment. Both
	 * replies and timer ticks are therefore handled one at a time on that thread, which is why the
	 * shared paging fields need no locking.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			// Reply to a list request.
			if (msg.what==-30) {
				final JSONObject obj=(JSONObject) msg.obj;
				try {
					// Called before any checks, so the pull spinner stops even when the reply is
					// dropped, rejected or fails to parse.
					lv_next.onRefreshComplete();
					
					// When pull-up has moved past the last known page, the response is ignored.
					// The page number steps back, so the next pull-up asks for the same page
					// again, and the next reply replaces the list rather than being appended.
					if (pager>page_total) {
						// Example: with page_total 3, a pull-up makes pager 4, this reply is
						// dropped, and pager returns to 3.
						pager--;
						isRefresh=false;
						Futil.showMessage("已经是最后一页了");
					}else {
						
					   // A state other than "1" skips parsing and goes to the message branch at
					   // the end.
					   if (obj.getString("state").equals("1")) {					
						JSONObject object = obj.getJSONObject("return_data");
						JSONObject jsonObject = object.getJSONObject("page");
						//获取总页数
						String pager_total = jsonObject.getString("page_total");
							//设置页码
							 page_total = Integer.parseInt(pager_total);
							 
							 // isRefresh is set only by a pull-up. It is consumed here, so the
							 // next reply replaces the list again unless another pull-up happens
							 // first.
							 if (isRefresh) {
								//如果是上拉加载
								 isRefresh=false;
							}else {
							list=new ArrayList<HomeListBean>();
							}

							// Any missing key or non-array field in this loop throws
							// JSONException. Parsing then stops, and items already added stay in
							// `list`, but the adapter update after the loop is skipped for this
							// reply.
							JSONArray array = object.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								HomeListBean item =new HomeListBean();
								item.setRefresh_time(array.getJSONObject(i).getString("refresh_time"));
								item.setId(array.getJSONObject(i).getString("id"));
								item.setProduct_id(array.getJSONObject(i).getString("product_id"));
								item.setProduct_name(array.getJSONObject(i).getString("product_name"));
								item.setMin_num(array.getJSONObject(i).getString("min_num"));
								item.setTotal(array.getJSONObject(i).getString("total"));
								item.setSales_num(array.getJSONObject(i).getString("sales_num"));
								item.setSelling_points(array.getJSONObject(i).getString("selling_points"));
								item.setAfter_sale(array.getJSONObject(i).getString("after_sale"));
								item.setEarnest(array.getJSONObject(i).getString("earnest"));
								item.setProduct_ico(array.getJSONObject(i).getString("product_ico"));
								item.setProduct_price(array.getJSONObject(i).getString("product_price"));
								item.setSample_price(array.getJSONObject(i).getString("sample_price"));
								item.setStart_time(array.getJSONObject(i).getString("start_time"));
								item.setEnd_time(array.getJSONObject(i).getString("end_time"));
								item.setPay_time(array.getJSONObject(i).getString("pay_time"));
								//advance_price为一个数组，数组里面又是对象，对象里面包括数量和价格，所以先读取对象
								List<ADVANCE_PRICE> advance_price =new ArrayList<ADVANCE_PRICE>();
								 JSONArray jsonArray = array.getJSONObject(i).getJSONArray("advance_price");
									 for (int j=0;j<jsonArray.length();j++) {
										 ADVANCE_PRICE item2 =new ADVANCE_PRICE();
										 JSONObject object2 = jsonArray.getJSONObject(j);
										 String num = object2.getString("num");
										 String price = object2.getString("price");
										 item2.setNum(num);
										 item2.setNum(price);
										 advance_price.add(item2);
									}
								 item.setAdvance_price(advance_price);
								 //产品组图
								 List<PRODUCT_IMG> product_img =new ArrayList<PRODUCT_IMG>();
					     		 JSONArray jsonArray2 = array.getJSONObject(i).getJSONArray("product_img");
								 product_img =new ArrayList<PRODUCT_IMG>();
								 for (int k=0;k<jsonArray2.length();k++) {
									 PRODUCT_IMG item3 =new PRODUCT_IMG();
									 JSONObject object3 = jsonArray2.getJSONObject(k);
									 String img = object3.getString("img");
									 item3.setImg(img);
									 product_img.add(item3);
								}
								 item.setProduct_img(product_img);
								//降价比例
								JSONArray jsonArray3 = array.getJSONObject(i).getJSONArray("advance_price");
								 pricelist =new ArrayList<ADVANCE_PRICE>(); 
								for (int k=0;k<jsonArray3.length();k++) {
									ADVANCE_PRICE item4 =new ADVANCE_PRICE();
									JSONObject object2 = jsonArray3.getJSONObject(k);
									 String num = object2.getString("num");
									 String price = object2.getString("price");
									 item4.setNum(num);
									 item4.setPrice(price);
									 pricelist.add(item4);
								}						 
								 item.setAdvance_price(pricelist);
								 // Items are appended in the order the server sends them, after
								 // any rows kept from earlier pages.
								 list.add(item);
							}
							// A new adapter is set for a page-1 response that arrives while
							// isfirst is true (the first load or after a pull) or before any
							// adapter exists. Any other response notifies the existing adapter.
							if (pager==1) {
								// A new adapter also resets the scroll position of the list, which
								// is why later pages only notify the existing one.
								if (isfirst||adapter==null) {
									//初次进入
									adapter =new mAdapter();
									lv_next.setAdapter(adapter);
								}else {
									adapter.notifyDataSetChanged();
								}
							}else {
								//刷新
								adapter.notifyDataSetChanged();
							}
					  }else {
						  // One specific return_data text produces no message; any other text is
						  // passed to Futil.showMessage.
						  if (obj.getString("return_data").equals("暂无相关数据")) {
						  }else {
						  Futil.showMessage(obj.getString("return_data"));
						  }
					  }
				}
				} catch (JSONException e) {
					// A parse failure is only logged. The spinner has already been stopped at the
					// start of the try block.
					e.printStackTrace();
				} 
			}else if(msg.what==SHUAXIN){
				// With no adapter yet, isfirst is raised so a page-1 reply can create one. It is
				// cleared again right after the request is sent, before the reply arrives.
				// Reload only on page 1, so pages appended by pulling up are not wiped by the
				// timer.
				if (adapter!=null) {
					// Rebinding the visible rows also restarts their countdowns with freshly
					// computed times, as shown in getView.
					adapter.notifyDataSetChanged();
				}else {
					isfirst=true;
				}
				if (pager==1) {
					getData();
				}
				isfirst=false;
			}
		}; 
	};
	/**
	 * Shared by both adapters: row views use the text, countdown, grid and progress fields, while
	 * grid cells use only iv_home_gv.
	 */
	static class ViewHolder{
		TextView tv_startORend,tv_danjia,tv_dingjin,tv_name,tv_zhengpin,tv_shouhoulv;
		TextView tv_hour1,tv_home_refresh_time,tv_hour,tv_zuigaojia;
		TextView tv_home_nowPrice,tv_price_no,tv_minCount;
		TextView tv_number1,tv_number2,tv_number3,tv_number4,tv_number5,tv_number6;
		TextView tv_home_nowbuy1,tv_home_nowbuy3;
		GridView gv_home;
		Anticlockwise chronometer1,chronometer2,chronometer_payTime;//预购开始倒计时
		TextView tv_price1,tv_price2,tv_price3,tv_price4,tv_price5;
		LoadNetImageView iv_home_gv;
		HorizontalProgressBarWithNumber pb_home_yugoushuliang;
	}
	/**
	 * Row adapter over the fragment's `list`. Every call reads the current field, never a copy.
	 */
	class mAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// Returns 0 for every row, so item ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its holder in the tag. Every value set below overwrites what
			// the previous row left, except views only set on some branches.
			if (convertView==null) {
				convertView=View.inflate(getActivity(), R.layout.item_home_all, null);
				holder =new ViewHolder();
				holder.tv_home_refresh_time= (TextView) convertView.findViewById(R.id.tv_home_refresh_time);
				holder.gv_home= (GridView) convertView.findViewById(R.id.gv_home);
				holder.tv_zuigaojia=(TextView) convertView.findViewById(R.id.tv_zuigaojia);
				holder.tv_price_no=(TextView) convertView.findViewById(R.id.tv_price_no);
				holder.tv_startORend= (TextView) convertView.findViewById(R.id.tv_startORend);
				holder.tv_dingjin= (TextView) convertView.findViewById(R.id.tv_dingjin);
				holder.tv_minCount= (TextView) convertView.findViewById(R.id.tv_minCount);
				holder.tv_hour= (TextView) convertView.findViewById(R.id.tv_hour);
				holder.chronometer2= (Anticlockwise) convertView.findViewById(R.id.chronometer2);
				holder.tv_home_nowPrice= (TextView) convertView.findViewById(R.id.tv_home_nowPrice);
				holder.tv_danjia= (TextView) convertView.findViewById(R.id.tv_danjia);
				holder.tv_shouhoulv= (TextView) convertView.findViewById(R.id.tv_shouhoulv);
				holder.tv_zhengpin= (TextView) convertView.findViewById(R.id.tv_zhengpin);
				holder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
				
				holder.tv_price5= (TextView) convertView.findViewById(R.id.tv_price5);
				holder.tv_price4= (TextView) convertView.findViewById(R.id.tv_price4);
				holder.tv_price3= (TextView) convertView.findViewById(R.id.tv_price3);
				holder.tv_price2= (TextView) convertView.findViewById(R.id.tv_price2);
				holder.tv_price1= (TextView) convertView.findViewById(R.id.tv_price1);
				
				holder.tv_number6= (TextView) convertView.findViewById(R.id.tv_number6);
				holder.tv_number5= (TextView) convertView.findViewById(R.id.tv_number5);
				holder.chronometer1= (Anticlockwise) convertView.findViewById(R.id.chronometer1);
				holder.tv_number4= (TextView) convertView.findViewById(R.id.tv_number4);
				holder.tv_number3= (TextView) convertView.findViewById(R.id.tv_number3);
				holder.tv_number2= (TextView) convertView.findViewById(R.id.tv_number2);
				holder.tv_number1= (TextView) convertView.findViewById(R.id.tv_number1);
				holder.pb_home_yugoushuliang= (HorizontalProgressBarWithNumber) convertView.findViewById(R.id.pb_home_yugoushuliang);
				holder.tv_home_nowbuy1= (TextView) convertView.findViewById(R.id.tv_home_nowbuy1);
				holder.tv_hour1= (TextView) convertView.findViewById(R.id.tv_hour1);
				holder.tv_home_nowbuy3= (TextView) convertView.findViewById(R.id.tv_home_nowbuy3);
				holder.chronometer_payTime= (Anticlockwise) convertView.findViewById(R.id.chronometer_payTime);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			// The label is filled only when there is at least one advance_price tier.
			if (list.get(position).getAdvance_price().size()!=0) {
				holder.tv_zuigaojia.setText(list.get(position).getAdvance_price().get(0).getPrice()+"元 X 数量 X ");
			}
			holder.chronometer_payTime.setVisibility(View.GONE);
			holder.tv_hour1.setText("付款时间还未开始");
			// The listener captures the row's position, so any image cell opens the detail of this
			// row's product; the clicked cell index is ignored.
			holder.gv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position2, long id) {
					Intent intent =new Intent(getActivity(),HomeDetailActivity.class);
					intent.putExtra("PUD_ID", list.get(position).getId());
					intent.putExtra("CollectionORhome", "home");
					// The flag is stored before the detail screen starts, so it is already in
					// place when that screen opens.
					SPUtils.putString(getActivity(), "ISBUY", "HOME");
					// Started through the activity, so request code 10000 is delivered to the
					// activity's onActivityResult rather than to this fragment's.
					getActivity().startActivityForResult(intent, 10000);	
					
				}
			});
				
			holder.tv_startORend.setText("距离预购开始");
			
			if (list.get(position).getRefresh_time()!=null&&!list.get(position).getRefresh_time().equals("")) {
				 // chronometer1 then counts down from 15 in seconds format, the same 15 seconds as
				 // the reload timer scheduled by getData.
				 Long refresh_time =Long.parseLong(list.get(position).getRefresh_time());
				 holder.chronometer1.setTimeFormat("ss");
				 holder.chronometer1.initTime(15);
				 holder. chronometer1.reStart();
				 
			}
			//开始倒计时
			SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date  curDate  =  new Date(System.currentTimeMillis());//获取当前时间   
			// Formatting the current time and parsing it back drops the milliseconds, so the
			// difference below is in whole seconds. start_time must use the same yyyy-MM-dd
			// HH:mm:ss pattern, or ParseException skips the whole countdown.
			String str  =  formatter.format(curDate);
			Date _now;
			try {
				_now = formatter.parse(str);
				Date start=formatter.parse(list.get(position).getStart_time());
				// l is the number of milliseconds until start_time. It is zero or negative once
				// the start has passed.
				long l=start.getTime()-_now.getTime();
		        long day=l/(24*60*60*1000);
		        long hour=(l/(60*60*1000)-day*24);
		        long min=((l/(60*1000))-day*24*60-hour*60);
		        long s=(l/1000)-day*24*60*60-hour*60*60-min*60;
		        if (l<=0) {
		        	holder.chronometer2.setText("00:00:00");;
				}else {
        	        // Example: 1 day, 2 hours, 3 minutes and 4 seconds gives l = 93784000, second
        	        // = 93784, hours = 26 and second1 = 93784 - 93600 = 184, so tv_hour shows
        	        // "1天2:" and chronometer2 starts from 184.
        	        long second=l/(1000);

        	        long hours = second / 3600;
        	        long second1 = second - 60*60*hours;
        	        // 24 hours or more is split into days and hours, so 26 gives "1天2:". From 1 to 23
        	        // hours the hours are shown as they are. Under an hour shows "0 天0:".
        	        if (hours>=24) {
				        int day3=(int) (hours/24);
				        // These are fragment fields shared by all rows. They hold the values of
				        // the last row bound with 24 hours or more to go.
				        NextPager.this.day3=day3+"";
				        System.out.println("day="+day);
				        int h=(int) (hours%24);
				        NextPager.this.h=h+"";
				        holder.tv_hour.setText(NextPager.this.day3+"天"+NextPager.this.h+":");
					}else if (hours>=1) {
						holder.tv_hour.setText("0 天" + hours+":");
					}else {
						holder.tv_hour.setText("0 天0:");
					}
	        	    // Only the seconds left within the current hour go to the countdown; whole
	        	    // hours and days are shown in tv_hour.
	        	    holder.chronometer2.initTime(second1);
	        	    holder.chronometer2.reStart();
				} 
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		       
			// total comes from a plain string. It sets both the bar maximum and the last column of
			// the quantity ladder in every branch below.
			int total=Integer.parseInt(list.get(position).getTotal());
			holder.pb_home_yugoushuliang.setMax(total);
			// Progress is always reset to 0 and the bought count to "0", whatever sales_num holds.
			holder.pb_home_yugoushuliang.setProgress(0);
		    holder.tv_home_nowbuy1.setText(0+"");
			holder.tv_home_nowbuy3.setText(total + "");
			
			holder.tv_price_no.setText("¥"	+ list.get(position).getProduct_price());
			holder.tv_minCount.setText(list.get(position).getMin_num());
			holder.tv_name.setText(list.get(position).getProduct_name());
			holder.tv_zhengpin.setText(list.get(position).getSelling_points());
			holder.tv_shouhoulv.setText(list.get(position).getAfter_sale());
			holder.tv_dingjin.setText(list.get(position).getEarnest());
			holder.tv_danjia.setText(list.get(position).getProduct_price()	+ "元/个");
			
			// A reused row may have hidden tier columns that this row's ladder uses.
			for (TextView tier : new TextView[] {holder.tv_price1, holder.tv_price2, holder.tv_price3, holder.tv_price4, holder.tv_price5,
					holder.tv_number1, holder.tv_number2, holder.tv_number3, holder.tv_number4, holder.tv_number5, holder.tv_number6}) tier.setVisibility(View.VISIBLE);
			   // The branch is chosen by tier count, from 5 down to 1. The number row has one more
			   // column than the price row: it starts at min_num and ends at total, and the tier
			   // nums in between mark the boundaries. If no branch matches (no tiers, more than
			   // five, or a blank last tier), all tier views stay visible with the text the reused
			   // row had.
			   if (list.get(position).getAdvance_price().size()==5&&!list.get(position).getAdvance_price().get(4).getNum().equals("")&&list.get(position).getAdvance_price().get(4).getPrice()!=null&&!list.get(position).getAdvance_price().get(4).getPrice().equals("")&&list.get(position).getAdvance_price().get(4).getNum()!=null) {
				int scount=Integer.parseInt(list.get(position).getAdvance_price().get(0).getNum());
				holder.tv_number1.setText(list.get(position).getMin_num()+"");
				
				int number_num2 =Integer.parseInt(list.get(position).getAdvance_price().get(1).getNum());
				holder.tv_number2.setText(number_num2+"");
				
				int number_num3 = Integer.parseInt(list.get(position).getAdvance_price().get(2).getNum());
				holder.tv_number3.setText(number_num3+"");
				
				int number_num4 = Integer.parseInt(list.get(position).getAdvance_price().get(3).getNum());
	            holder.tv_number4.setText(number_num4+"");
	            
	           int number_num5 = Integer.parseInt(list.get(position).getAdvance_price().get(4).getNum());
	            holder.tv_number5.setText(number_num5+"");
	            
	            holder.tv_number6.setText(total+"");
	            
	            // Prices are printed as doubles, so "12" shows as "12.0". Tier 0 goes to tv_price1
	            // and tier 4 to tv_price5.
	            double iprice1=Double.parseDouble(list.get(position).getAdvance_price().get(4).getPrice());
	            holder.tv_price5.setText(iprice1+"");
	            
	            double iprice2=Double.parseDouble(list.get(position).getAdvance_price().get(3).getPrice());
	            holder.tv_price4.setText(iprice2+"");
	            
	            double iprice3=Double.parseDouble(list.get(position).getAdvance_price().get(2).getPrice());
	            holder.tv_price3.setText(iprice3+"");
	            
	            double iprice4=Double.parseDouble(list.get(position).getAdvance_price().get(1).getPrice());
	            holder.tv_price2.setText(iprice4+"");
	            
	            double iprice5=Double.parseDouble(list.get(position).getAdvance_price().get(0).getPrice());
	            holder.tv_price1.setText(iprice5+"");
	            
	            //算出当前预购区间单价
	            int now_buy =Integer.parseInt(list.get(position).getSales_num());
	            int now_buy2 =Integer.parseInt(list.get(position).getMin_num());
				// Tier k's num is the upper bound of tier k-1's price. Example: nums [min, 100,
				// 200, 300, 400] with prices [10, 9, 8, 7, 6] and sales_num 150 give 100 < 150 <=
				// 200, so the current price shows 9.0. A negative sales_num matches no case and
				// leaves the old text.
				if (now_buy>=0&&now_buy<=number_num2) {
					holder.tv_home_nowPrice.setText(iprice5+"");
				}else if (number_num2<now_buy&&now_buy<=number_num3) {
					holder.tv_home_nowPrice.setText(iprice4+"");
				}else if (number_num3<now_buy&&now_buy<=number_num4) {
					holder.tv_home_nowPrice.setText(iprice3+"");
				}else if (number_num4<now_buy&&now_buy<=number_num5) {
					holder.tv_home_nowPrice.setText(iprice2+"");
				}else if (number_num5<now_buy) {
					holder.tv_home_nowPrice.setText(iprice1+"");
				}
				
			}else if(list.get(position).getAdvance_price().size() ==4&&!list.get(position).getAdvance_price().get(3).getNum().equals("")&&list.get(position).getAdvance_price().get(3).getPrice()!=null&&!list.get(position).getAdvance_price().get(3).getPrice().equals("")&&list.get(position).getAdvance_price().get(3).getNum()!=null) {
				int scount=Integer.parseInt(list.get(position).getAdvance_price().get(0).getNum());
				holder.tv_number1.setText(list.get(position).getMin_num()+"");
				
				int number_num2 =Integer.parseInt(list.get(position).getAdvance_price().get(1).getNum());
				holder.tv_number2.setText(number_num2+"");
				
				int number_num3 = Integer.parseInt(list.get(position).getAdvance_price().get(2).getNum());
				holder.tv_number3.setText(number_num3+"");
				
				int number_num4 = Integer.parseInt(list.get(position).getAdvance_price().get(3).getNum());
	            holder.tv_number4.setText(number_num4+"");
	            
	            holder.tv_number5.setText(total+"");
	            holder.tv_number6.setVisibility(View.GONE);
	            
	            double iprice1=Double.parseDouble(list.get(position).getAdvance_price().get(3).getPrice());
	            holder.tv_price5.setVisibility(View.GONE);
	            holder.tv_price4.setText(iprice1+"");
	            
	            double iprice2=Double.parseDouble(list.get(position).getAdvance_price().get(2).getPrice());
	            holder.tv_price3.setText(iprice2+"");
	            
	            double iprice3=Double.parseDouble(list.get(position).getAdvance_price().get(1).getPrice());
	            holder.tv_price2.setText(iprice3+"");
	            
	            double iprice4=Double.parseDouble(list.get(position).getAdvance_price().get(0).getPrice());
	            holder.tv_price1.setText(iprice4+"");
	            
	            //算出当前预购区间单价
	            int now_buy =Integer.parseInt(list.get(position).getSales_num());
	            int now_buy2 =Integer.parseInt(list.get(position).getMin_num());
				// Same boundaries as the five-tier case, shifted down: above tier 3's num the last
				// price, tier 3's, applies.
				if (now_buy>=0&&now_buy<=number_num2) {
					holder.tv_home_nowPrice.setText(iprice4+"");
				}else if (number_num2<now_buy&&now_buy<=number_num3) {
					holder.tv_home_nowPrice.setText(iprice3+"");
				}else if (number_num3<now_buy&&now_buy<=number_num4) {
					holder.tv_home_nowPrice.setText(iprice2+"");
				}else if (number_num4<now_buy) {
					holder.tv_home_nowPrice.setText(iprice1+"");
				}
			}else if (list.get(position).getAdvance_price().size()==3&&!list.get(position).getAdvance_price().get(2).getNum().equals("")&&list.get(position).getAdvance_price().get(2).getPrice()!=null&&!list.get(position).getAdvance_price().get(2).getPrice().equals("")&&list.get(position).getAdvance_price().get(2).getNum()!=null) {
				
				int scount=Integer.parseInt(list.get(position).getAdvance_price().get(0).getNum());
				holder.tv_number1.setText(list.get(position).getMin_num()+"");
				
				int number_num2 =Integer.parseInt(list.get(position).getAdvance_price().get(1).getNum());
				holder.tv_number2.setText(number_num2+"");
				
				int number_num3 = Integer.parseInt(list.get(position).getAdvance_price().get(2).getNum());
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
	            
	            //算出当前预购区间单价
	            int now_buy =Integer.parseInt(list.get(position).getSales_num());
	            int now_buy2 =Integer.parseInt(list.get(position).getMin_num());
				if (now_buy>=0&&now_buy<=number_num2) {
					holder.tv_home_nowPrice.setText(iprice4+"");
				}else if (number_num2<now_buy&&now_buy<=number_num3) {
					holder.tv_home_nowPrice.setText(iprice3+"");
				}else if (number_num3<now_buy) {
					holder.tv_home_nowPrice.setText(iprice2+"");
				}
			}else if (list.get(position).getAdvance_price().size()==2&&!list.get(position).getAdvance_price().get(1).getNum().equals("")&&list.get(position).getAdvance_price().get(1).getPrice()!=null&&!list.get(position).getAdvance_price().get(1).getPrice().equals("")&&list.get(position).getAdvance_price().get(1).getNum()!=null) {
				
				int scount=Integer.parseInt(list.get(position).getAdvance_price().get(0).getNum());
				holder.tv_number1.setText(list.get(position).getMin_num()+"");
				
				int number_num2 =Integer.parseInt(list.get(position).getAdvance_price().get(1).getNum());
				holder.tv_number2.setText(number_num2+"");
				
				holder.tv_number3.setText(total+"");
				
				holder.tv_number4.setVisibility(View.GONE);
				
				holder.tv_number5.setVisibility(View.GONE);

	            holder.tv_number6.setVisibility(View.GONE);
	            
	            double iprice3=Double.parseDouble(list.get(position).getAdvance_price().get(1).getPrice());
	            holder.tv_price5.setVisibility(View.GONE);
	            holder.tv_price4.setVisibility(View.GONE);
	            holder.tv_price3.setVisibility(View.GONE);
	            holder.tv_price2.setText(iprice3+"");
	            
	            double iprice4=Double.parseDouble(list.get(position).getAdvance_price().get(0).getPrice());
	            holder.tv_price1.setText(iprice4+"");
	            
	            //算出当前预购区间单价
	            int now_buy =Integer.parseInt(list.get(position).getSales_num());
	            int now_buy2 =Integer.parseInt(list.get(position).getMin_num());
				if (now_buy>=0&&now_buy<=number_num2) {
					holder.tv_home_nowPrice.setText(iprice4+"");
				}else if (number_num2<now_buy) {
					holder.tv_home_nowPrice.setText(iprice3+"");
				}
			}else if (list.get(position).getAdvance_price().size()==1&&!list.get(position).getAdvance_price().get(0).getNum().equals("")&&list.get(position).getAdvance_price().get(0).getPrice()!=null&&!list.get(position).getAdvance_price().get(0).getPrice().equals("")&&list.get(position).getAdvance_price().get(0).getNum()!=null) {

				int scount=Integer.parseInt(list.get(position).getAdvance_price().get(0).getNum());
				holder.tv_number1.setText(list.get(position).getMin_num()+"");
				
				holder.tv_number2.setText(total+"");
				
				holder.tv_number3.setVisibility(View.GONE);
				
				holder.tv_number4.setVisibility(View.GONE);
				
				holder.tv_number5.setVisibility(View.GONE);

	            holder.tv_number6.setVisibility(View.GONE);
	            
	            double iprice4=Double.parseDouble(list.get(position).getAdvance_price().get(0).getPrice());
	            holder.tv_price5.setVisibility(View.GONE);
	            holder.tv_price4.setVisibility(View.GONE);
	            holder.tv_price3.setVisibility(View.GONE);
	            holder.tv_price2.setVisibility(View.GONE);
	            holder.tv_price1.setText(iprice4+"");
	            
	            //算出当前预购区间单价
	            int now_buy =Integer.parseInt(list.get(position).getSales_num());
	            int now_buy2 =Integer.parseInt(list.get(position).getMin_num());
				if (now_buy>=0) {
					holder.tv_home_nowPrice.setText(iprice4+"");
				}
			}
			
			// A fresh copy of this row's image list is built on every bind and handed to a new
			// grid adapter, so recycled rows never show another row's images.
			list_imag =new ArrayList<PRODUCT_IMG>();
			//获得商品的图片
			for (int i = 0; i < list.get(position).getProduct_img().size(); i++) {
				PRODUCT_IMG item2=list.get(position).getProduct_img().get(i);
				list_imag.add(item2);
			}

			holder.gv_home.setAdapter(new mmAdapter(list_imag));
			// setFlags replaces the paint's whole flag set with strike-through alone. It runs on
			// every bind, so each row's original price is drawn struck out.
			holder.tv_price_no.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			return convertView;
		}
		/**
		 * Grid adapter over one row's images, showing at most the first three.
		 */
		class mmAdapter extends BaseAdapter{
			private List<PRODUCT_IMG> list_img;
			public mmAdapter(List<PRODUCT_IMG> list_img) {
				this.list_img=list_img;
			}


			@Override
			public int getCount() {
				int listsize = list_img.size();
				// Example: five images give 3 cells, and two images give 2.
				if (list_img.size()<=3) {
					listsize=list_img.size();
				}else if (list_img.size()>3) {
					listsize=3;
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
				if (convertView==null) {
					holder =new ViewHolder();
					convertView=View.inflate(getActivity(), R.layout.item_home_gv, null);
					holder.iv_home_gv= (LoadNetImageView) convertView.findViewById(R.id.iv_home_gv);
					convertView.setTag(holder);
				}else {
					holder=(ViewHolder) convertView.getTag();
				}
				 // The tag is set from the image address and read straight back, so a null address
				 // leaves the tag null and skips loading that cell.
				 holder.iv_home_gv.setTag(list_img.get(position).getImg());
					//获取ImageView中的图片地址
					String tag=(String) holder.iv_home_gv.getTag();
					if (tag!=null&&tag.equals(list_img.get(position).getImg())) {
						// All three positions load the same way. getCount already limits positions
						// to 0 through 2.
						if (position==0) {
							holder.iv_home_gv.setImageUrl(getActivity(), list_img.get(position).getImg());
						}else if (position==1) {
							holder.iv_home_gv.setImageUrl(getActivity(), list_img.get(position).getImg());
						}else if (position==2) {
							holder.iv_home_gv.setImageUrl(getActivity(), list_img.get(position).getImg());
						}
				}
				return convertView;
			}
		}
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Emptying the list and notifying first clears the screen before the reply arrives, so old
		// rows are never mixed with the reloaded page.
		if (!list.isEmpty()) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		// Returning to page 1 with isfirst set makes the reply build a new adapter. The getData
		// call below also restarts the 15-second reload loop if it had stopped.
		pager=1;
		isfirst=true;
		getData();
	}


	/**
	 * Set by a pull-up so the next reply appends. It is cleared once a reply is handled, and also
	 * when that reply is dropped as past the last page.
	 */
	private boolean isRefresh=false;
	/**
	 * Written by getView for rows with 24 hours or more left. day3 holds whole days and h the
	 * remaining hours.
	 */
	public String day3;
	public String h;
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asks for the next page. The reload message scheduled by this getData call finds pager
		// above 1 and sends nothing, so the timed reload stops until a pull-down.
		pager++;
		isRefresh=true;
		// Has no effect on a reply for a page above 1, which only notifies the existing adapter.
		isfirst=true;
		getData();
	}
}
