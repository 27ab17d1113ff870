/*
 * Fetches paged lists of sale items from a server and shows them in a pull-to-refresh list, one
 * row per item with price tiers, countdowns, a sales progress bar and a small image grid. onResume
 * and pull-down reset the page to 1 and pull-up moves to the next page; each path calls getData,
 * which posts a request whose reply reaches handler under code -28, and also arms a delayed
 * SHUAXIN message that reloads page 1 while pager is still 1. The handler parses the reply into
 * HomeListBean objects appended to list, the state that mAdapter and the click listeners read.
 * isfirst decides whether list is cleared before a reply's items are added. Tapping a row or its
 * image grid opens DetailActivity with the item's id and final price.
 */
package com.lanratia.xishou.pager;

import android.annotation.SuppressLint;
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
import com.lanratia.xishou.DetailActivity;
import com.lanratia.xishou.R;
import com.lanratia.xishou.bean.ADVANCE_PRICE;
import com.lanratia.xishou.bean.HomeListBean;
import com.lanratia.xishou.bean.PRODUCT_IMG;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.LoadNetImageView;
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

public class HistoryPager extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Mode BOTH is set in onCreateView, so both the pull-down and pull-up callbacks of this
	 * fragment fire.
	 */
	private PullToRefreshListView lv_history_all;
	/**
	 * Shared by the handler, which fills it, and by mAdapter and both click listeners, which index
	 * it by row position. It is created once in onCreateView and only cleared after that, never
	 * replaced.
	 */
	private List<HomeListBean> list;
	/**
	 * Reassigned for every parsed item and again on every row bind, so it only holds the most
	 * recently built image list.
	 */
	private List<PRODUCT_IMG> product_img;
	private List<ADVANCE_PRICE> pricelist;
	/**
	 * Created lazily by the first successful page-1 reply and attached to the list view at that
	 * point.
	 */
	private mAdapter adapter;
	/**
	 * Updated from every successful reply and compared with pager, so pull-up can detect that it
	 * went past the last page.
	 */
	private int page_total = 1;// 服务器最大的页码
	/**
	 * 1-based page number, sent to the server as the dpage parameter.
	 */
	private int pager = 1;
	/**
	 * Message code for the 15-second auto-refresh. It is distinct from the reply code -28 that the
	 * handler also checks.
	 */
	protected static final int SHUAXIN = 1;
	/**
	 * Only keeps the min_num of the last item parsed; each bean gets its own copy through
	 * setMin_num.
	 */
	private String min_num;//定义所有起拍
	private ImageView iv_icon;
	/**
	 * When true, the next successful reply clears list before appending, so the reply replaces the
	 * data. Pull-up sets it false so that the next page is appended instead.
	 */
	private boolean isfirst=true;
	private List<PRODUCT_IMG> list_imag;
	
	/**
	 * Inflates pager_history, wires the refresh listener to this fragment and creates the empty
	 * list. Data is not requested here; the first request happens in onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pager_history, container, false);
		lv_history_all = (PullToRefreshListView) view
				.findViewById(R.id.lv_history_all);
		lv_history_all.setMode(PullToRefreshBase.Mode.BOTH);
		lv_history_all.setOnRefreshListener(this);
		list = new ArrayList<HomeListBean>();//创建一个存放着列表竞拍商品的集合
		lv_history_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				// The click position is one more than the index into list. For example, the first
				// item row arrives as position 1 and reads list.get(0).
				intent.putExtra("PUD_ID", list.get(position - 1).getId());
				intent.putExtra("final_price", list.get(position - 1).getFinal_price());
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Coming back to the fragment restarts from page 1 with isfirst set, so the reply replaces
	 * whatever pages were loaded before. The call also restarts the 15-second refresh cycle
	 * through getData.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isfirst=true;
		pager=1;
		getData();
	}

	/**
	 * Drops any pending reply or SHUAXIN message so that nothing touches the views or schedules
	 * new requests after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Builds the request parameters from the current pager value, first removes every pending
	 * handler message, then sends the request with the handler and code -28. Because of that
	 * removal, calling it repeatedly leaves at most one SHUAXIN timer pending, and an earlier
	 * reply not yet handled is discarded.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "list");
		map.put("advance_type", "3");
		map.put("dpage", pager + "");
		map.put("protype_id", "");
		// Passes the parameter map to Futil.AddHashMap before it is sent; the request reads the
		// same map object afterwards.
		Futil.AddHashMap(map);
		// 把以前的handler消息前都移除
		handler.removeCallbacksAndMessages(null);// 该方法就是移除handler以前的消息
		// 从网络中获取数据
		Futil.xutils("http://www.shop.example/api/advance.php", map, handler, -28);
		// SHUAXIN arrives 15000 ms after every request and reloads only while
		// pager is 1. Once the user pages past the first page, the timer fires, does nothing and
		// is not rescheduled, which ends the automatic refresh loop.
		handler.sendEmptyMessageDelayed(SHUAXIN, 15000);// 15秒之后
	}

	
	/**
	 * Runs on the thread that created the fragment, so it can touch views directly. It handles two
	 * message codes: the network reply (-28) and the SHUAXIN timer.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -28) {
				// The reply payload is expected to be a JSONObject; any other type in msg.obj
				// would fail this cast.
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// Stops the pull indicator before any branch, so it also stops when the page
					// is past the end or the server reports failure.
					lv_history_all.onRefreshComplete();
					// Pull-up may request a page beyond the last known one. Here the page number
					// steps back and the reply is ignored, so the next pull-up asks for the same
					// last page again. Example: with page_total 3 and pager 4, pager returns to 3
					// and the "last page" message is shown.
					if (pager > page_total) {
						pager--;
						Futil.showMessage("已经是最后一页了");
					}else {
						// Only state "1" is treated as success; any other state goes to the
						// message branch below.
						if (obj.getString("state").equals("1")) {
							// json解析
							if (isfirst && !list.isEmpty()) {
								// Clearing happens only after a successful reply, so a failed
								// refresh keeps showing the old rows.
								list.clear();
							}
							JSONObject return_data = obj
									.getJSONObject("return_data");
							JSONObject jsonObject = return_data
									.getJSONObject("page");
							String pager_total = jsonObject
									.getString("page_total");
							// page_total comes from return_data.page.page_total. A value that is
							// not numeric throws NumberFormatException, which the JSONException
							// catch below does not handle.
							page_total = Integer.parseInt(pager_total);
							JSONArray array = return_data.getJSONArray("list");
							// Every entry becomes one HomeListBean whose fields are copied as
							// strings. A missing key throws JSONException and stops the loop;
							// items already added stay in list, but the adapter is not notified.
							for (int i = 0; i < array.length(); i++) {
								HomeListBean bean = new HomeListBean();
								bean.setRefresh_time(array.getJSONObject(i).getString("refresh_time"));//刷新日期
								bean.setFinal_price(array.getJSONObject(i).getString("final_price"));//最终价格
								bean.setId(array.getJSONObject(i).getString("id")); //商品id
								bean.setProduct_id(array.getJSONObject(i).getString("product_id"));
								bean.setProduct_name(array.getJSONObject(i).getString("product_name"));//商品名称
								min_num=array.getJSONObject(i).getString("min_num");//起拍数量
								bean.setMin_num(min_num);
								bean.setTotal(array.getJSONObject(i).getString("total"));//总数量
								bean.setSales_num(array.getJSONObject(i).getString("sales_num"));//当前售卖量
								bean.setSelling_points(array.getJSONObject(i).getString("selling_points"));//商品卖点
								bean.setAfter_sale(array.getJSONObject(i).getString("after_sale"));//售后率
								bean.setEarnest(array.getJSONObject(i).getString("earnest"));//定金
								bean.setProduct_ico(array.getJSONObject(i).getString("product_ico"));//商品图片
								bean.setProduct_price(array.getJSONObject(i).getString("product_price"));//市场价
								bean.setSample_price(array.getJSONObject(i).getString("sample_price")); //样品价
								bean.setStart_time(array.getJSONObject(i).getString("start_time"));//开始时间
								bean.setEnd_time(array.getJSONObject(i).getString("end_time"));//结束时间
								bean.setPay_time(array.getJSONObject(i).getString("pay_time"));//付款时间
								// The nested advance_price array holds the price tiers. Each
								// element has num and price, and the tiers are read in array
								// order.
								List<ADVANCE_PRICE> advance_price = new ArrayList<ADVANCE_PRICE>();//创建一个存放价格和数量的集合
								JSONArray jsonArray = array.getJSONObject(i).getJSONArray("advance_price");
								for (int j = 0; j < jsonArray.length(); j++) {
									ADVANCE_PRICE advance = new ADVANCE_PRICE();//创建一个实体类存放价格和数量
									JSONObject object = jsonArray.getJSONObject(j);
									String num = object.getString("num");
									String price = object.getString("price");
									advance.setNum(num);
									advance.setNum(price);
									advance_price.add(advance);
								}
								bean.setAdvance_price(advance_price);
								JSONArray jsonArray2 = array.getJSONObject(i).getJSONArray("product_img");
								// A fresh list is made per item so that beans don't share image
								// lists.
								product_img = new ArrayList<PRODUCT_IMG>();
								for (int j = 0; j < jsonArray2.length(); j++) {
									PRODUCT_IMG img = new PRODUCT_IMG();
									JSONObject object = jsonArray2.getJSONObject(j);
									String img2 = object.getString("img");
									img.setImg(img2);
									product_img.add(img);
								}
								bean.setProduct_img(product_img);
								// The tier array is read a second time into pricelist, with both
								// num and price set. This list is what setAdvance_price receives
								// last, and getView reads tiers back through getAdvance_price.
								JSONArray jsonArray3 = array.getJSONObject(i).getJSONArray("advance_price");
								pricelist = new ArrayList<ADVANCE_PRICE>();
								for (int j = 0; j < jsonArray3.length(); j++) {
									ADVANCE_PRICE advance = new ADVANCE_PRICE();
									JSONObject object = jsonArray3.getJSONObject(j);
									String num = object.getString("num");
									String price = object.getString("price");
									advance.setNum(num);
									advance.setPrice(price);
									pricelist.add(advance);
								}
								bean.setAdvance_price(pricelist);
								list.add(bean);
							}
							// The first page-1 reply creates and attaches the adapter; later
							// replies only notify it, because the adapter reads list directly.
							if (pager == 1) {
								if (adapter == null) {
									adapter = new mAdapter();
									lv_history_all.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else {
								adapter.notifyDataSetChanged();
							}
						}else {
							// On failure the server's return_data text is shown as a message,
							// except for the fixed "no data" text, which is suppressed.
							if(!obj.getString("return_data").equals("暂无相关数据")){
								Futil.showMessage(obj.getString("return_data"));								
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == SHUAXIN) {
				// The timer only reloads while the user is on page 1, and getData re-arms it.
				// After a pull-up has moved pager past 1, the next timer does nothing and no new
				// one is scheduled until page 1 is requested again.
				if (pager == 1) {
					// 刷新
					isfirst = true;
					getData();
				}
			}
		};
	};
	
	/**
	 * Empties the rows at once, before the reply arrives, then requests page 1 with isfirst set so
	 * that the reply replaces the data.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (!list.isEmpty()) {
			list.clear();// 清除掉list
			adapter.notifyDataSetChanged();
		}
		pager = 1;
		isfirst = true;
		getData();
	}

	/**
	 * Asks for the next page and appends it. If the server has no such page, the handler rolls
	 * pager back.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pager++;
		isfirst = false;
		getData();
	}	
	
	/**
	 * Shared by both adapters: rows of mAdapter fill the item fields, and grid cells of mmAdapter
	 * fill only iv_home_gv.
	 */
	static class ViewHolder{
		Anticlockwise chronometer1, chronometer_payTime,
		chronometer2;
		TextView tv_home_refresh_time,tv_hour,tv_hour1,tv_zuigaojia;
		GridView gv_home;
		LoadNetImageView iv_home_gv;
		TextView tv_price_no,tv_number6,tv_danjia,tv_shouhoulv,tv_zhengpin,tv_dingjin,tv_minCount;//原价,多项数量,单价,售后率,正品率,定金
		TextView tv_name,//描述
		tv_price5,tv_price4,tv_price3,tv_price2,tv_price1,//新价
		tv_number5,tv_number4,tv_number3,tv_number2,tv_number1; //预购数量
		TextView tv_home_nowPrice; //现价
		HorizontalProgressBarWithNumber pb_home_yugoushuliang;
		TextView  tv_home_nowbuy1,tv_home_nowbuy3;
	}
	
	/**
	 * Reads the fragment's list directly, so every change to list must be followed by
	 * notifyDataSetChanged.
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
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Binds one row from list.get(position). Because rows are recycled, every view whose state
		 * depends on the item must be set on every bind; anything left unset keeps the values of
		 * an earlier item.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_home_all, null);
				holder = new ViewHolder();
				holder.tv_home_refresh_time = (TextView) convertView.findViewById(R.id.tv_home_refresh_time);
				holder.tv_zuigaojia = (TextView) convertView.findViewById(R.id.tv_zuigaojia);
				holder.tv_hour = (TextView) convertView.findViewById(R.id.tv_hour);
				holder.tv_hour1 = (TextView) convertView.findViewById(R.id.tv_hour1);
				holder.gv_home = (GridView) convertView.findViewById(R.id.gv_home);
				holder.tv_number6 = (TextView) convertView.findViewById(R.id.tv_number6);
				holder.tv_price_no = (TextView) convertView.findViewById(R.id.tv_price_no);
				holder.tv_dingjin = (TextView) convertView.findViewById(R.id.tv_dingjin);		
				holder.tv_minCount = (TextView) convertView.findViewById(R.id.tv_minCount);
				holder.chronometer2 = (Anticlockwise) convertView.findViewById(R.id.chronometer2);
				holder.chronometer_payTime = (Anticlockwise) convertView.findViewById(R.id.chronometer_payTime);
				holder.tv_home_nowPrice = (TextView) convertView.findViewById(R.id.tv_home_nowPrice);
				holder.tv_danjia =(TextView) convertView.findViewById(R.id.tv_danjia);
				holder.tv_shouhoulv =(TextView) convertView.findViewById(R.id.tv_shouhoulv);
				holder.tv_zhengpin =(TextView) convertView.findViewById(R.id.tv_zhengpin);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_price5 = (TextView) convertView.findViewById(R.id.tv_price5);
				holder.tv_price4 = (TextView) convertView.findViewById(R.id.tv_price4);			
				holder.tv_price3 = (TextView) convertView.findViewById(R.id.tv_price3);
				holder.tv_price2 = (TextView) convertView.findViewById(R.id.tv_price2);
				holder.tv_price1 = (TextView) convertView.findViewById(R.id.tv_price1);
				holder.tv_number6 = (TextView) convertView.findViewById(R.id.tv_number6);
				holder.tv_number5 = (TextView) convertView.findViewById(R.id.tv_number5);
				holder.chronometer1 = (Anticlockwise) convertView.findViewById(R.id.chronometer1);
				holder.tv_number4 = (TextView) convertView.findViewById(R.id.tv_number4);
				holder.tv_number3 = (TextView) convertView.findViewById(R.id.tv_number3);
				holder.tv_number2 = (TextView) convertView.findViewById(R.id.tv_number2);
				holder.tv_number1 = (TextView) convertView.findViewById(R.id.tv_number1);
				holder.pb_home_yugoushuliang = (HorizontalProgressBarWithNumber) convertView.findViewById(R.id.pb_home_yugoushuliang);
				holder.tv_home_nowbuy1 = (TextView) convertView.findViewById(R.id.tv_home_nowbuy1);
				holder.tv_home_nowbuy3 = (TextView) convertView.findViewById(R.id.tv_home_nowbuy3);
				// The tag is only set when the row is inflated, so a recycled row keeps the
				// position it was first built for.
				holder.chronometer1.setTag(position);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A new listener is set on every bind and captures this call's position. Tapping the
			// grid of a recycled row therefore opens the item it currently shows.
			holder.gv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									
				@Override
				public void onItemClick(AdapterView<?> parent, View geiview, int geiposition,
						long id) {
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("PUD_ID", list.get(position).getId());
					intent.putExtra("final_price", list.get(position).getFinal_price());
					startActivity(intent);
				}
			});
			
			// Shows the first tier's price; with no tiers the text is left as it was.
			if (list.get(position).getAdvance_price().size() != 0) {
				holder.tv_zuigaojia.setText(list.get(position).getAdvance_price().get(0).getPrice() + " 元 X数量 X");
			}
			String sales_num = list.get(position).getSales_num();//当前销售量
			String total = list.get(position).getTotal();//总数量
			// sales_num and total must be integer strings; anything else throws
			// NumberFormatException out of getView.
			final int sales_num1 = Integer.parseInt(sales_num);
			final int total1 = Integer.parseInt(total);
			holder.chronometer1.setTimeFormat("ss");
			// The row's seconds counter restarts from 15 on every bind.
			holder.chronometer1.initTime(15);
			holder.chronometer1.reStart();
			
			// Formatting the current time and parsing it back drops the milliseconds, so the
			// differences below are computed at whole-second precision.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
			String str = formatter.format(curDate);    
			try {
				Date now = formatter.parse(str);
				Date end = formatter.parse(list.get(position).getEnd_time());
				// Remaining payment time in milliseconds. It is split into whole hours, shown in
				// tv_hour1, and the leftover seconds, which start the countdown. Example: 7384 s
				// left gives h1 = 2, the text "  2:" and a countdown from 184 s.
				long payT = formatter.parse(list.get(position).getPay_time()).getTime() - now.getTime();//付款剩余时间
				long l = end.getTime() - now.getTime();//距结束剩余时间
				long pay = payT/1000;
				long zong = l/1000;
				// When the payment time has passed, the hour label is hidden and the countdown
				// shows the ended text instead of counting.
				if (payT <= 0) {
					holder.tv_hour1.setVisibility(View.GONE);
					holder.chronometer_payTime.setText("  付款已结束");
				}else {
					holder.tv_hour1.setVisibility(View.VISIBLE);
					long h1 = pay / 3600;
					holder.tv_hour1.setText("  " + h1 + ":");
					long mm1 = pay-(h1*3600);
					holder.chronometer_payTime.initTime(mm1);
					holder.chronometer_payTime.reStart();
				}
				if (l <= 0) {
					holder.tv_hour.setVisibility(View.GONE);
					holder.chronometer2.setText("  活动已结束");
				}else {
					holder.tv_hour.setVisibility(View.GONE);
					holder.chronometer2.setText("  活动已结束");
				}
			} catch (ParseException e) {
				// A malformed end_time or pay_time skips the countdown updates, so those views
				// keep what an earlier bind put there.
				e.printStackTrace();
			}
			//进度条的
			String str2 = list.get(position).getTotal();
			// The bar runs from 0 to total and its progress is the sales count. The two labels
			// show those bounds, 0 and total.
			final int totalCount = Integer.parseInt(str2);
			// setMax uses the item's total, so bars of different rows have different scales.
			holder.pb_home_yugoushuliang.setMax(totalCount);
			holder.pb_home_yugoushuliang.setProgress(Integer.parseInt(list.get(position).getSales_num()));
			holder.tv_home_nowbuy1.setText(0+"");
			holder.tv_home_nowbuy3.setText(totalCount+"");
			holder.tv_price_no.setText("¥"+list.get(position).getProduct_price());//市场价
			holder.tv_minCount.setText(list.get(position).getMin_num());//起拍量
			holder.tv_name.setText(list.get(position).getProduct_name());//描述
			holder.tv_zhengpin.setText(list.get(position).getSelling_points());//卖点
			holder.tv_shouhoulv.setText(list.get(position).getAfter_sale());//售后率
			holder.tv_dingjin.setText(list.get(position).getEarnest());//定金
			holder.tv_danjia.setText("¥"+list.get(position).getProduct_price());//单价
			
			// A reused row may have hidden tier columns that this row's ladder uses.
			for (TextView tier : new TextView[] {holder.tv_price1, holder.tv_price2, holder.tv_price3, holder.tv_price4, holder.tv_price5,
					holder.tv_number1, holder.tv_number2, holder.tv_number3, holder.tv_number4, holder.tv_number5, holder.tv_number6}) tier.setVisibility(View.VISIBLE);
			// Sales count used to choose which tier's price is the current price.
			final int now_buy = Integer.parseInt(list.get(position).getSales_num());//当前购买量
			// Five tiers: tv_price1..5 show the prices of tiers 0..4, tv_number1 shows min_num,
			// tv_number2..5 show the num of tiers 1..4 and tv_number6 shows total. Tier counts of
			// 0 or above 5 match no branch, and all tier texts keep their earlier values.
			if (list.get(position).getAdvance_price().size() == 5 ) { //当价格阶梯为5时
				// If the last tier's num or price is null or empty, no tier text and no current
				// price are set for this row.
				if (list.get(position).getAdvance_price().get(4).getNum() == null || "".equals(list.get(position).getAdvance_price().get(4).getNum()) || list.get(position).getAdvance_price().get(4).getPrice() == null || "".equals(list.get(position).getAdvance_price().get(4).getPrice())) {
					
				} else if (list.get(position).getAdvance_price().get(4).getNum() != null || !"".equals(list.get(position).getAdvance_price().get(4).getNum()) || list.get(position).getAdvance_price().get(4).getPrice() != null || !"".equals(list.get(position).getAdvance_price().get(4).getPrice())) {
					double iprice1 = Double.parseDouble(list.get(position).getAdvance_price().get(0).getPrice());
					int inum1 = Integer.parseInt(list.get(position).getAdvance_price().get(0).getNum());
					holder.tv_number1.setText(list.get(position).getMin_num()+"");//始波
					holder.tv_price1.setText(iprice1+"");
					iprice1 = Double.parseDouble(list.get(position).getAdvance_price().get(1).getPrice());
					holder.tv_price2.setText(iprice1+"");
					iprice1 = Double.parseDouble(list.get(position).getAdvance_price().get(2).getPrice());
					holder.tv_price3.setText(iprice1+"");
					iprice1 = Double.parseDouble(list.get(position).getAdvance_price().get(3).getPrice());
					holder.tv_price4.setText(iprice1+"");
					iprice1 = Double.parseDouble(list.get(position).getAdvance_price().get(4).getPrice());
					holder.tv_price5.setText(iprice1+"");
					holder.tv_number1.setText(list.get(position).getMin_num()+"");//始波
					holder.tv_number2.setText(list.get(position).getAdvance_price().get(1).getNum());
					holder.tv_number3.setText(list.get(position).getAdvance_price().get(2).getNum());
					holder.tv_number4.setText(list.get(position).getAdvance_price().get(3).getNum());
					holder.tv_number5.setText(list.get(position).getAdvance_price().get(4).getNum());
					holder.tv_number6.setText(total1+"");
					int num = Integer.parseInt(list.get(position).getAdvance_price().get(0).getNum());
					int numm2 = Integer.parseInt(list.get(position).getAdvance_price().get(1).getNum());
					int numm3 = Integer.parseInt(list.get(position).getAdvance_price().get(2).getNum());
					int numm4 = Integer.parseInt(list.get(position).getAdvance_price().get(3).getNum());
					int numm5 = Integer.parseInt(list.get(position).getAdvance_price().get(4).getNum());
					int numm6 = Integer.parseInt(list.get(position).getMin_num());
					
					// The current price is the price of the tier whose upper bound, the next
					// tier's num, first reaches now_buy. Example: with tier nums 1, 50, 100, 200,
					// 500 and now_buy 120, 120 > 100 and ≤ 200, so tier 2's price is shown.
					if (now_buy >= 0 && now_buy <=numm2) {
						String d_price = list.get(position).getAdvance_price().get(0).getPrice();//最终的价格
						holder.tv_home_nowPrice.setText(d_price);//最后显示的价格
					}else if (numm2 < now_buy&& now_buy <=numm3){
						String d_price = list.get(position).getAdvance_price().get(1).getPrice();//最终的价格
						holder.tv_home_nowPrice.setText(d_price);//最后显示的价格
					}else if (numm3 < now_buy&& now_buy <=numm4){
						String d_price = list.get(position).getAdvance_price().get(2).getPrice();//最终的价格
						holder.tv_home_nowPrice.setText(d_price);//最后显示的价格
					}else if (numm4 < now_buy&& now_buy <=numm5){
						String d_price = list.get(position).getAdvance_price().get(3).getPrice();//最终的价格
						holder.tv_home_nowPrice.setText(d_price);//最后显示的价格
					}else if (numm5 < now_buy){
						String d_price = list.get(position).getAdvance_price().get(4).getPrice();//最终的价格
						holder.tv_home_nowPrice.setText(d_price);//最后显示的价格
					}
				}
			}else if (list.get(position).getAdvance_price().size() == 4) { //当价格阶梯为4时
				if (list.get(position).getAdvance_price().get(3).getNum().equals("") || list.get(position).getAdvance_price().get(3).getPrice() == null||list.get(position).getAdvance_price().get(3).getPrice().equals("") || list.get(position).getAdvance_price().get(3).getNum() == null) {
					
				}else if (!list.get(position).getAdvance_price().get(3).getNum().equals("") || list.get(position).getAdvance_price().get(3).getPrice() != null|| !list.get(position).getAdvance_price().get(3).getPrice().equals("") || list.get(position).getAdvance_price().get(3).getNum() != null) {
					int num = Integer.parseInt(list.get(position).getAdvance_price().get(0).getNum());
					holder.tv_number1.setText(list.get(position).getMin_num()+"");//始波
					holder.tv_number2.setVisibility(View.VISIBLE);
					holder.tv_number3.setVisibility(View.VISIBLE);
					holder.tv_number4.setVisibility(View.VISIBLE);
					int number_num2 = Integer.parseInt(list.get(position).getAdvance_price().get(1).getNum());
					holder.tv_number2.setText(number_num2+"");
					int number_num3 = Integer.parseInt(list.get(position).getAdvance_price().get(2).getNum());
					holder.tv_number3.setText(number_num3+"");
					int number_num4 = Integer.parseInt(list.get(position).getAdvance_price().get(3).getNum());
					holder.tv_number4.setText(number_num4+"");
					holder.tv_number5.setText(total1+"");
					holder.tv_number6.setVisibility(View.GONE);
					double iprice2 = Double.parseDouble(list.get(position).getAdvance_price().get(3).getPrice());
					holder.tv_price5.setVisibility(View.GONE);
					holder.tv_price4.setText(iprice2+"");
					double iprice3 = Double.parseDouble(list.get(position).getAdvance_price().get(2).getPrice());
					holder.tv_price3.setText(iprice3+"");
					double iprice4 = Double.parseDouble(list.get(position).getAdvance_price().get(1).getPrice());
					holder.tv_price2.setText(iprice4+"");
					double iprice5 = Double.parseDouble(list.get(position).getAdvance_price().get(0).getPrice());
					holder.tv_price1.setText(iprice5+"");
					int numm6 = Integer.parseInt(list.get(position).getMin_num());
					
					// With tier nums 1, 50, 100, 200 and now_buy 250, the count is above tier 3's
					// num, so tier 3's price (iprice2) is shown.
					if (now_buy >= 0 && now_buy <=number_num2) {
						holder.tv_home_nowPrice.setText(iprice5+"");//最后显示的价格
					}else if (number_num2 < now_buy&& now_buy <=number_num3){
						holder.tv_home_nowPrice.setText(iprice4+"");//最后显示的价格
					}else if (number_num3 < now_buy&& now_buy <=number_num4){
						holder.tv_home_nowPrice.setText(iprice3+"");//最后显示的价格
					}else if (number_num4 < now_buy){
						holder.tv_home_nowPrice.setText(iprice2+"");//最后显示的价格
					}
				}
			}else if (list.get(position).getAdvance_price().size() == 3) { //当价格阶梯为3时
				if (list.get(position).getAdvance_price().get(2).getNum().equals("") || list.get(position).getAdvance_price().get(2).getPrice() == null||list.get(position).getAdvance_price().get(2).getPrice().equals("") || list.get(position).getAdvance_price().get(2).getNum() == null) {
					
				}else if (!list.get(position).getAdvance_price().get(2).getNum().equals("") || list.get(position).getAdvance_price().get(2).getPrice() != null || !list.get(position).getAdvance_price().get(2).getPrice().equals("") || list.get(position).getAdvance_price().get(2).getNum() != null) {
					int num = Integer.parseInt(list.get(position).getAdvance_price().get(0).getNum());
					holder.tv_number1.setText(list.get(position).getMin_num()+"");//始波
					holder.tv_number2.setVisibility(View.VISIBLE);
					holder.tv_number3.setVisibility(View.VISIBLE);
					int number_num2 = Integer.parseInt(list.get(position).getAdvance_price().get(1).getNum());
					holder.tv_number2.setText(number_num2+"");
					int number_num3 = Integer.parseInt(list.get(position).getAdvance_price().get(2).getNum());
					holder.tv_number3.setText(number_num3+"");
					holder.tv_number4.setText(total1+"");
					holder.tv_number5.setVisibility(View.GONE);
					holder.tv_number6.setVisibility(View.GONE);
					double iprice3 = Double.parseDouble(list.get(position).getAdvance_price().get(2).getPrice());
					holder.tv_price5.setVisibility(View.GONE);
					holder.tv_price4.setVisibility(View.GONE);
					holder.tv_price3.setText(iprice3+"");
					double iprice4 = Double.parseDouble(list.get(position).getAdvance_price().get(1).getPrice());
					holder.tv_price2.setText(iprice4+"");
					double iprice5 = Double.parseDouble(list.get(position).getAdvance_price().get(0).getPrice());
					holder.tv_price1.setText(iprice5+"");
					int numm6 = Integer.parseInt(list.get(position).getMin_num());
					
					if (now_buy >= 0 && now_buy <=number_num2) {
						holder.tv_home_nowPrice.setText(iprice5+"");//最后显示的价格
					}else if (number_num2 < now_buy&& now_buy <=number_num3){
						holder.tv_home_nowPrice.setText(iprice4+"");//最后显示的价格
					}else if (number_num3 < now_buy){
						holder.tv_home_nowPrice.setText(iprice3+"");//最后显示的价格
					}
				}
			}else if (list.get(position).getAdvance_price().size() == 2) { //当价格阶梯为2时
				if (list.get(position).getAdvance_price().get(1).getNum().equals("") || list.get(position).getAdvance_price().get(1).getPrice() == null||list.get(position).getAdvance_price().get(1).getPrice().equals("") || list.get(position).getAdvance_price().get(1).getNum() == null) {
					
				}else if (!list.get(position).getAdvance_price().get(1).getNum().equals("") || list.get(position).getAdvance_price().get(1).getPrice() != null || !list.get(position).getAdvance_price().get(1).getPrice().equals("") || list.get(position).getAdvance_price().get(1).getNum() != null) {
					int num = Integer.parseInt(list.get(position).getAdvance_price().get(0).getNum());
					holder.tv_number1.setText(list.get(position).getMin_num()+"");//始波
					holder.tv_number2.setVisibility(View.VISIBLE);
					int number_num2 = Integer.parseInt(list.get(position).getAdvance_price().get(1).getNum());
					holder.tv_number2.setText(number_num2+"");
					holder.tv_number3.setText(total1+"");
					holder.tv_number4.setVisibility(View.GONE);
					holder.tv_number5.setVisibility(View.GONE);
					holder.tv_number6.setVisibility(View.GONE);
					double iprice4 = Double.parseDouble(list.get(position).getAdvance_price().get(1).getPrice());
					holder.tv_price5.setVisibility(View.GONE);
					holder.tv_price4.setVisibility(View.GONE);
					holder.tv_price3.setVisibility(View.GONE);
					holder.tv_price2.setText(iprice4+"");
					double iprice5 = Double.parseDouble(list.get(position).getAdvance_price().get(0).getPrice());
					holder.tv_price1.setText(iprice5+"");
					int numm6 = Integer.parseInt(list.get(position).getMin_num());
					
					if (now_buy >= 0 && now_buy <=number_num2) {
						holder.tv_home_nowPrice.setText(iprice5+"");//最后显示的价格
					}else if (number_num2 < now_buy){
						holder.tv_home_nowPrice.setText(iprice4+"");//最后显示的价格
					}
				}
			}else if (list.get(position).getAdvance_price().size() == 1) { //当价格阶梯为1时
				if (list.get(position).getAdvance_price().get(0).getNum().equals("") || list.get(position).getAdvance_price().get(0).getPrice() == null||list.get(position).getAdvance_price().get(0).getPrice().equals("") || list.get(position).getAdvance_price().get(0).getNum() == null) {
					
				}else if (!list.get(position).getAdvance_price().get(0).getNum().equals("") || list.get(position).getAdvance_price().get(0).getPrice() != null || !list.get(position).getAdvance_price().get(0).getPrice().equals("") || list.get(position).getAdvance_price().get(0).getNum() != null) {
					int num = Integer.parseInt(list.get(position).getAdvance_price().get(0).getNum());
					holder.tv_number1.setText(list.get(position).getMin_num()+"");//始波
					holder.tv_number2.setText(total1+"");
					holder.tv_number3.setVisibility(View.GONE);
					holder.tv_number4.setVisibility(View.GONE);
					holder.tv_number5.setVisibility(View.GONE);
					holder.tv_number6.setVisibility(View.GONE);
					double iprice5 = Double.parseDouble(list.get(position).getAdvance_price().get(0).getPrice());
					holder.tv_price5.setVisibility(View.GONE);
					holder.tv_price4.setVisibility(View.GONE);
					holder.tv_price3.setVisibility(View.GONE);
					holder.tv_price2.setVisibility(View.GONE);
					holder.tv_price1.setText(iprice5+"");
					int numm6 = Integer.parseInt(list.get(position).getMin_num());
					
					if (now_buy >= 0) {
						holder.tv_home_nowPrice.setText(iprice5+"");//最后显示的价格
					}
				}
			}
			// Copies references to the bean's image entries into list_imag.
			list_imag = new ArrayList<PRODUCT_IMG>();
			for (int j = 0; j < list.get(position).getProduct_img().size(); j++) {
				PRODUCT_IMG img = list.get(position).getProduct_img().get(j);
				list_imag.add(img);
			}
			// Builds new PRODUCT_IMG objects that carry only the img URL; this list is what the
			// grid adapter receives.
			product_img = new ArrayList<PRODUCT_IMG>();
			for (int i = 0; i < list.get(position).getProduct_img().size(); i++) {
				PRODUCT_IMG img = new PRODUCT_IMG();
				String img2 = list.get(position).getProduct_img().get(i).getImg();
				img.setImg(img2);
				product_img.add(img);
			}
			// A new grid adapter is attached only when the item has images. With none, a recycled
			// row's grid keeps the previous item's adapter.
			if (list.get(position).getProduct_img().size()>0) {
				holder.gv_home.setAdapter(new mmAdapter(product_img));
			}
			// setFlags replaces the paint's whole flag set with the strike-through flag only, and
			// it runs on every bind.
			holder.tv_price_no.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //为原价添加删除线
			return convertView;
		}
		
		/**
		 * Adapter for the small image grid inside a row. It holds the list passed in and shows at
		 * most three images.
		 */
		class mmAdapter extends BaseAdapter{
			private List<PRODUCT_IMG> list_img;
			
			public mmAdapter(List<PRODUCT_IMG> list_img) {
				super();
				this.list_img = list_img;
			}

			/**
			 * Caps the grid at three cells. Example: 5 images give a count of 3, and 2 images give
			 * 2.
			 */
			@Override
			public int getCount() {
				int listsize = 0;
				if(list_img.size() <= 3){
					listsize = list_img.size();
				}else if(list_img.size() > 3){
					listsize = 3;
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

			/**
			 * Binds one grid cell. The view's tag is set to the image URL, read back and compared
			 * before loading, so the load runs for any non-null URL.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Only iv_home_gv is filled for a grid cell; the other holder fields stay null
				// here.
				ViewHolder holder = null;
				
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = View.inflate(
							getActivity(), R.layout.item_home_gv,null);
					holder.iv_home_gv = (LoadNetImageView) convertView
							.findViewById(R.id.iv_home_gv);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.iv_home_gv.setTag(list_img.get(position).getImg());//设置成同一张图片
				String tag = (String) holder.iv_home_gv.getTag();
				if (tag != null && tag.equals(list_img.get(position).getImg())) {//设置成同一张图片
					holder.iv_home_gv.setImageUrl(getActivity(),
							list_img.get(position).getImg());							
				}
				return convertView;
			}
		}
	}
}
