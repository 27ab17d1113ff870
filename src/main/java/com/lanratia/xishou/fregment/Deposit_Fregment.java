/*
 * Shows the user's deposit cart as a pull-to-refresh list. getData posts a cart_list request
 * through Futil.xutils, and the shared handler parses the reply into Deposit_ben rows that
 * mBuyAdapter renders, each with a deposit subtotal and a countdown to its end_time. Row actions
 * (pay deposit, delete, open detail) send further requests whose replies return to the same
 * handler under their own message codes (-26, -39, -34), so the handler is the one place where
 * network results change list or start activities. Reloads happen on pull, on visibility changes,
 * on return from the detail screen and on a broadcast, and each one clears list first.
 */
package com.lanratia.xishou.fregment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratia.xishou.AppointmentActivity;
import com.lanratia.xishou.HomeDetailActivity;
import com.lanratia.xishou.R;
import com.lanratia.xishou.SignActivity;
import com.lanratia.xishou.bean.Deposit_ben;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.LoadNetImageView;
import com.lanratia.xishou.utils.SPUtils;
import com.lanratia.xishou.utils.SharedPreUtils;
import com.lanratia.xishou.view.Anticlockwise;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Deposit_Fregment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,View.OnClickListener {
	/**
	 * allCount, adStyle, current_price, dingjin and Id describe the row picked by the last pay
	 * tap. They are filled before the order_before request, read by the -26 reply branch, and
	 * reset there once AppointmentActivity has been started.
	 */
	private int allCount = 0;
	private String adStyle = "";
	private String current_price = "";
	private String noprice = "";
	/**
	 * list_num and list_standard are rebuilt for every parsed item and handed to that item, so
	 * after parsing these fields point only at the last item's lists.
	 */
	private List<String> list_standard;
	private String product_ico = "";
	private double dingjin;
	private ArrayList<String> list_id;
	private ArrayList<String> list_icon_yugou_url;
	private List<String> list_num;
	private String Id = "";
	private View view;
	private PullToRefreshListView lv_buy;
	private List<Deposit_ben> list;
	private mBuyAdapter adapter;
	protected static final int ADD = 1;
	protected static final int REDUCE = 2;
	private LinearLayout ll_kong;
	public String day;
	public String h;
	private RelativeLayout rrl_bottle;
	private int pager = 1;
	/**
	 * Handler() binds to the looper of the thread that constructs the fragment. Every network
	 * reply arrives here as a JSONObject in msg.obj, with msg.what set to the code that was passed
	 * to Futil.xutils.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Cart list reply. The pull-to-refresh spinner is stopped before parsing, so it ends
			// even when a JSONException aborts the parse.
			if (msg.what == -31) {
				JSONObject obj = (JSONObject) msg.obj;
				lv_buy.onRefreshComplete();
				try {
					if (obj.getString("state").equals("1")) {
						System.out.println("return_data===" +
								obj.toString());
						// A successful reply replaces the whole list instead of appending to it,
						// so rows are never duplicated across refreshes.
						if (!list.isEmpty()) {
							list.clear();
						}
						JSONArray array = obj.getJSONArray("return_data");
						for (int i = 0; i < array.length(); i++) {
							Deposit_ben item = new Deposit_ben();
							item.setSelect(false);
							item.setId(array.getJSONObject(i).getString("id"));
							item.setAdvance_id(array.getJSONObject(i).getString("advance_id"));
							item.setProduct_id(array.getJSONObject(i).getString("product_id"));
							item.setProduct_name(array.getJSONObject(i).getString("product_name"));
							item.setProduct_ico(array.getJSONObject(i).getString("product_ico"));
							item.setProduct_price(array.getJSONObject(i).getString("product_price"));
							item.setProduct_current_price(array.getJSONObject(i).getString("product_current_price"));
							item.setOrder_price(array.getJSONObject(i).getString("order_price"));
							item.setEnd_time(array.getJSONObject(i).getString("end_time"));
							item.setPay_time(array.getJSONObject(i).getString("pay_time"));
							item.setIs_out(array.getJSONObject(i).getString("is_out"));
							// product_num and product_standard are parallel arrays: entry i of one
							// belongs with entry i of the other. The pay handler relies on this
							// pairing when it builds the product string.
							JSONArray array2 = array.getJSONObject(i).getJSONArray("product_num");
							list_num = new ArrayList<String>();
							for (int j = 0; j < array2.length(); j++) {
								String product_num = array2.getString(j);
								list_num.add(product_num);
							}
							JSONArray array3 = array.getJSONObject(i).getJSONArray("product_standard");
							list_standard = new ArrayList<String>();
							for (int k = 0; k < array3.length(); k++) {
								String product_standard = array3.getString(k);
								list_standard.add(product_standard);
							}
							item.setList_standard(list_standard);
							item.setList_num(list_num);
							list.add(item);
						}
						lv_buy.setVisibility(View.VISIBLE);
						ll_kong.setVisibility(View.GONE);
						// The adapter is created on the first successful load; later loads only
						// notify it.
						if (adapter == null) {
							
							adapter = new mBuyAdapter();
							lv_buy.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}

					} else {
						// When pager is above 1, a failed reply only shows a toast and the current
						// rows stay. On the first page it swaps the list for the empty panel.
						if (pager > 1) {
							Futil.showMessage("没有更多数据");
						} else {
							lv_buy.setVisibility(View.GONE);
							ll_kong.setVisibility(View.VISIBLE);
							if (obj.getString("return_data").equals("购物车是空的")) {
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == -39) {
			JSONObject obj = (JSONObject) msg.obj;
			try {
				if (obj.getString("state").equals("1")) {
					refrashAdapter(mposition);
				} else {
					Futil.showMessage(obj.getString("return_data"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (msg.what ==-34) {
			JSONObject obj = (JSONObject) msg.obj;
			try {
				if (obj.getString("state").equals("1")) {
					Futil.showMessage(obj.getString("return_data"));
					list.remove(l);
					adapter.notifyDataSetChanged();
				} else {
					Futil.showMessage(obj.getString("return_data"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (msg.what ==-26) {
			JSONObject obj = (JSONObject) msg.obj;
			try {
				if (obj.getString("state").equals("1")) {
					Intent intent = new Intent(getActivity(), AppointmentActivity.class);
					JSONObject object = obj.getJSONObject("return_data");
					System.out.println("obj===" + obj.toString());
					JSONArray array = object.getJSONArray("product_list");
					JSONObject object2 = array.getJSONObject(0);
					intent.putExtra("current_price", current_price);
					intent.putExtra("icon_yugou_url", object2.getString("product_ico"));
					intent.putExtra("caryouid", Id);

					intent.putExtra("caryou", true);
					// dingjin is the rounded deposit total, so a total of 52.5 is sent as the
					// string "52.5".
					intent.putExtra("earnest_money", dingjin+"");
					intent.putExtra("standard_yuyue", adStyle);
					intent.putExtra("noprice", "￥"+object2.getString("product_price"));
					intent.putExtra("yugou_send_product_name", object2.getString("product_name"));
					intent.putExtra("count", allCount+"");
					Futil.saveValue(getActivity(),"all","part",2);
					SharedPreUtils.putBoolean("dddd",true,getActivity());
					startActivity(intent);
					// These fields are cleared only after a successful reply. A failed reply
					// leaves them as they are until the next pay tap overwrites them.
					dingjin=0;
					current_price="";
					noprice="";
					product_ico="";
					Id="";
					adStyle="";
					allCount=0;
				}else{
					Futil.showMessage(obj.getString("return_data"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	};
	private TextView tv_konggouwuche;

	/**
	 * Removes the row by index and shows the empty panel once the last row is gone. The index is
	 * valid only if list was not reloaded between the delete tap and its reply.
	 */
	private void refrashAdapter(int position){
		list.remove(position);
		if (list.size()==0) {
			lv_buy.setVisibility(View.GONE);
			ll_kong.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached in a field and reused when the fragment's view is recreated,
		// so initView and receiver registration run once per instance.
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(R.layout.pager_buy, null);
			initView(view);
			registerMessageReceiver();
		}
		// A cached view can still be attached to an earlier container. It is detached first
		// because a view can have only one parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private boolean mHasLoadedOnce = true;
	/**
	 * Reloads from page 1 whenever the hint changes while the fragment is already visible, whether
	 * the new hint is true or false. Before the view is attached, isVisible() is false and nothing
	 * is loaded here.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (this.isVisible() && mHasLoadedOnce) {
			if (!list.isEmpty()) {
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			pager = 1;
			getData();
			mHasLoadedOnce = true;
			System.out.println("59+647=======");
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Login state is checked on every resume. When logged out, the list is hidden and the
		// empty-cart text becomes a link to SignActivity.
		if (SPUtils.getBoolean(getActivity(), "ISLOGIN")) {
			tv_konggouwuche.setText("购物车是空的，快去逛逛吧。");
			tv_konggouwuche.setTextColor(Color.BLACK);
		}else {
			lv_buy.setVisibility(View.GONE);
			ll_kong.setVisibility(View.VISIBLE);
			tv_konggouwuche.setText("登录查看购物车");
			tv_konggouwuche.setTextColor(Color.BLUE);
			tv_konggouwuche.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), SignActivity.class));
				}
			});
		}
	}

	private void initView(View view) {
		// list is created here, so getData, the handler and the adapter all depend on onCreateView
		// having run first.
		list = new ArrayList<Deposit_ben>();
		ll_kong = (LinearLayout) view.findViewById(R.id.ll_kong);
		lv_buy = (PullToRefreshListView) view.findViewById(R.id.lv_buy);
		tv_konggouwuche = (TextView) view.findViewById(R.id.tv_konggouwuche);
		rrl_bottle = (RelativeLayout) view.findViewById(R.id.rrl_bottle);
		rrl_bottle.setVisibility(View.GONE);
		lv_buy.setOnRefreshListener(this);
		view.findViewById(R.id.lly_left).setOnClickListener(this);
		// Row taps are handled by rl_buy inside each row, not by this listener.
		lv_buy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			}
		});
	}

	/**
	 * Asks for the cart with type cart_list and money_type 2. No page number is sent, and
	 * Futil.AddHashMap is applied to the map before it is posted. The reply arrives as -31.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "cart_list");
		map.put("money_type", "2");
		Futil.AddHashMap(map);
		Futil.xutils("http://www.shop.example/api/shopping_cart.php", map, handler, -31);
	}
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView buy_isSelect;
		Anticlockwise chronometer1;
		Button btn_goPayment;
		Button iv_item_buy_del;
		ImageView iv_item_buy_del2;
		EditText et_shuliang_count;
		TextView tv_startORend;
		TextView tv_shuliang_add;
		LoadNetImageView iv_item_buy;
		TextView tv_single_money;
		TextView tv_item_buy_name;
		TextView tv_item_buy_all;
		RelativeLayout rl_buy;
		RelativeLayout rl_buy_det;
		TextView tv_item_buy_money;
		TextView tv_shuliang_reduce;
	}
	/**
	 * mposition holds the index of the row whose deletion is pending. count is a scratch total
	 * shared by all getView calls; getView adds to it and resets it to 0, so it must be 0 when a
	 * call starts.
	 */
	private int mposition;
	private int count=0;
	/**
	 * Reads list directly, so every change to list must be followed by notifyDataSetChanged on the
	 * UI thread.
	 */
	class mBuyAdapter extends BaseAdapter {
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
		@SuppressLint("SimpleDateFormat")
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// New rows inflate item_buy_retainage and cache their views; recycled rows reuse the
			// holder. Any view state set below therefore has to be set on both branches of each
			// condition, or a recycled row keeps the previous row's state.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_buy_retainage, null);
				holder.et_shuliang_count = (EditText) convertView.findViewById(R.id.et_shuliang_count);
				holder.btn_goPayment = (Button) convertView.findViewById(R.id.btn_goPayment);//去支付金额
				holder.buy_isSelect = (ImageView) convertView.findViewById(R.id.buy_isSelect);
				holder.iv_item_buy_del2 = (ImageView) convertView.findViewById(R.id.iv_item_buy_del2);
				holder.tv_shuliang_add = (TextView) convertView.findViewById(R.id.tv_shuliang_add);
				holder.tv_startORend = (TextView) convertView.findViewById(R.id.tv_startORend);
				holder.chronometer1 = (Anticlockwise) convertView.findViewById(R.id.chronometer1);
				holder.tv_single_money = (TextView) convertView.findViewById(R.id.tv_single_money);
				holder.tv_shuliang_reduce = (TextView) convertView.findViewById(R.id.tv_shuliang_reduce);
				holder.tv_item_buy_money = (TextView) convertView.findViewById(R.id.tv_item_buy_money);
				holder.tv_item_buy_all = (TextView) convertView.findViewById(R.id.tv_item_buy_all);
				holder.tv_item_buy_name = (TextView) convertView.findViewById(R.id.tv_item_buy_name);
				holder.iv_item_buy = (LoadNetImageView) convertView.findViewById(R.id.iv_item_buy);
				holder.iv_item_buy_del = (Button) convertView.findViewById(R.id.iv_item_buy_del);
				holder.rl_buy = (RelativeLayout) convertView.findViewById(R.id.rl_item_buy);
				holder.rl_buy_det = (RelativeLayout) convertView.findViewById(R.id.rl_buy_det);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iv_item_buy.setImageUrl(getActivity(), list.get(position).getProduct_ico());//商品图片
			holder.tv_item_buy_name.setText(list.get(position).getProduct_name());//商品名称
			holder.tv_item_buy_money.setText("实时价格：￥"+list.get(position).getProduct_current_price());//实时价格
			// The quantity is the sum of the product_num entries, so ["2","3"] gives 5. A
			// non-numeric entry throws NumberFormatException out of getView.
			for (int i = 0; i < list.get(position).getList_num().size(); i++) {
				String product_num = list.get(position).getList_num().get(i);
				count += Integer.parseInt(product_num);
			}

			holder.iv_item_buy_del2.setVisibility(View.VISIBLE);
			holder.iv_item_buy_del.setVisibility(View.INVISIBLE);

			String earnest = list.get(position).getOrder_price();
			// Subtotal is quantity times order_price, rounded half-up to 2 decimals: 5 × 10.5
			// shows as 52.5. doubleValue drops trailing zeros, so 52.50 also shows as 52.5.
			double f=Double.parseDouble(count+"")*Double.parseDouble(earnest);
			BigDecimal bd=new BigDecimal(Double.parseDouble(f+""));
			holder.et_shuliang_count.setText(count+"");
			holder.tv_single_money.setText("定金小计：￥"+bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
			count=0;

			try {
				// Formatting the current time and parsing it back drops the milliseconds, so both
				// sides of diff use the same pattern as end_time.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
				String str = formatter.format(curDate);
				Date now = formatter.parse(str);
				long diff=formatter.parse(list.get(position).getEnd_time()).getTime()-now.getTime();
				long s=diff/1000;
				System.out.println("s===="+s);
				// An ended activity clears isSelect, which the pay and detail taps both check. A
				// ParseException skips both branches and leaves isSelect as it was last set, which
				// is false after a fresh load.
				if(s<=0){
					list.get(position).setSelect(false);
					holder.tv_startORend.setVisibility(View.GONE);
					holder.chronometer1.setVisibility(View.GONE);//计时器
					holder.tv_item_buy_all.setText("活动结束");//剩余时间
					holder.btn_goPayment.setBackgroundResource(R.drawable.btn_paymentgray);//灰色imge
				}else{
					list.get(position).setSelect(true);
					holder.btn_goPayment.setBackgroundResource(R.drawable.btn_payment);
					holder.tv_startORend.setVisibility(View.VISIBLE);
					holder.chronometer1.setVisibility(View.VISIBLE);//计时器
					// For example, s = 90061 gives hour 25, day 1 and h 1, so the text is "1天1:"
					// and restSeconds is 61. day and h are fragment fields, so they hold the
					// values of whichever row was bound last.
					long hour=s/3600;
					if(hour>=24){
						int day= (int) (hour/24);
						Deposit_Fregment.this.day=day+"";
						int h= (int) (hour%24);
						Deposit_Fregment.this.h=h+"";
						System.out.println("day="+Deposit_Fregment.this.day);
						holder.tv_item_buy_all.setText(Deposit_Fregment.this.day+"天"+Deposit_Fregment.this.h+":");//剩余时间

					}else if(hour>=1){
						holder.tv_item_buy_all.setText("0 天"+hour+":");//剩余时间
					}else{
						holder.tv_item_buy_all.setText("0 天0:");//剩余时间
					}
					// Only the remainder below one hour goes to chronometer1; the day and hour
					// text stays fixed until the row is bound again.
					long restSeconds=s-3600*hour;
					holder.chronometer1.initTime(restSeconds);
					holder.chronometer1.reStart();
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.btn_goPayment.setText("去付定金");

			holder.btn_goPayment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured when the row is bound. If list changes before a rebind,
					// the tap acts on whatever item now sits at that index.
					if(list.get(position).isSelect){
						list_id= new ArrayList<String>();
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", "order_before");
						adStyle = "";
						allCount = 0;
						// product entries: advance_id_num_standard, separated by "|"
						for (int i = 0; i < list.get(position).getList_num().size(); i++) {
							// With advance_id 7, nums ["2","3"] and standards ["S","M"], this
							// builds "|7_2_S|7_3_M", and the substring below drops the leading
							// separator to give "7_2_S|7_3_M". list_standard must be at least as
							// long as list_num, or get(i) throws.
							adStyle = adStyle + "|" + list.get(position).getAdvance_id() + "_" + list.get(position).getList_num().get(i) + "_" + list.get(position).getList_standard().get(i);
						}
						adStyle = adStyle.substring(1, adStyle.length());
						Log.e("TAG", adStyle);
						map.put("product", adStyle + "");

						// allCount is summed the same way as the row's displayed quantity.
						for (int i = 0; i < list.get(position).getList_num().size(); i++) {
							String product_num = list.get(position).getList_num().get(i);
							allCount += Integer.parseInt(product_num);
						}

						String earnest = list.get(position).getOrder_price();
					double f=Double.parseDouble(allCount+"")*Double.parseDouble(earnest);
					BigDecimal bd=new BigDecimal(Double.parseDouble(f+""));
					// Same rounding as the row subtotal, so the amount passed on matches the one
					// the row shows.
					dingjin=bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						
						list_icon_yugou_url=new ArrayList<String>();
						list_icon_yugou_url.add(list.get(position).getProduct_ico());
						current_price = list.get(position).getProduct_current_price();
						noprice = list.get(position).getProduct_price();
						product_ico = list.get(position).getProduct_ico();
						Id = list.get(position).getId();
						list_id.add(list.get(position).getId());
						Futil.AddHashMap(map);
						System.out.println("map2==" + map);
						// The reply arrives as -26, which reads the fields set above.
						Futil.xutils("http://www.shop.example/api/order.php", map, handler, -26);
					}else{
						Futil.showMessage("亲,活动已结束,无法继续支付哦");
					}
			}
			});
			holder.iv_item_buy_del2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new Dialog is built on every tap; initselect wires it up and shows it.
					Dialog Adialogexit = new Dialog(getActivity(), R.style.selectdialog2);
					initselect(getActivity(), Adialogexit, position);
				}
			});
			// Opens the detail screen with request code 68. onActivityResult reloads the list for
			// that code whatever the resultCode is.
			holder.rl_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (list.get(position).isSelect) {
						Intent intent = new Intent(getActivity(), HomeDetailActivity.class);
						intent.putExtra("PUD_ID", list.get(position).getAdvance_id());
						intent.putStringArrayListExtra("list_standard", (ArrayList<String>) list.get(position).getList_standard());
						intent.putStringArrayListExtra("list_num", (ArrayList<String>) list.get(position).getList_num());
						intent.putExtra("CollectionORhome", "home");
						intent.putExtra("cart_id", list.get(position).getId());
						SPUtils.putString(getActivity(), "ISBUY", "BUY");
						SPUtils.putBoolean(getActivity(), "ISBUYPager", true);
						SPUtils.putBoolean(getActivity(), "ISBUYPager2", true);
						System.out.println("afrweatgfs================");
						startActivityForResult(intent, 68);
					}else{
						Futil.showMessage("亲,活动已结束,无法继续支付哦");
					}
				}
			});
			return convertView;
		}

	}
	private int l;
	/**
	 * Confirm dialog for deleting one row. Cancel only dismisses it. Confirm dismisses it, posts
	 * cart_del with the row's id, and stores the position in mposition for the -39 reply. Touching
	 * outside the dialog does not close it, but back does.
	 */
	public void initselect(Context context, final Dialog Adialogexit, final int position) {
		Adialogexit.setCanceledOnTouchOutside(false);
		Adialogexit.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_tongyong, null);
		Adialogexit.setContentView(view);
		TextView tv_exit = (TextView) view.findViewById(R.id.tv_exit);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setVisibility(View.GONE);
		TextView tv_njoinvillage = (TextView) view.findViewById(R.id.tv_njoinvillage);
		tv_njoinvillage.setText("删除吧");
		tv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Adialogexit.dismiss();
			}
		});
		tv_njoinvillage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Adialogexit.dismiss();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "cart_del");
				map.put("cart_id", list.get(position).getId());
				Futil.AddHashMap(map);
				Futil.xutils("http://www.shop.example/api/shopping_cart.php", map, handler, -39);
				mposition=position;
			}
		});
		Window dialogWindow = Adialogexit.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		((Activity) context).getWindowManager().getDefaultDisplay();
		
		// Sizes the dialog window to its content before it is shown.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		Adialogexit.getWindow().setAttributes(lp);
		Adialogexit.show();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request 68 triggers a full reload, so the list reflects the cart after
		// returning from the detail screen.
		if(requestCode==68){
			if (!list.isEmpty()) {
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			getData();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Empties the list and notifies the adapter before reloading, so no stale rows stay
		// visible while the request is in flight. The -31 reply ends the spinner.
		if (!list.isEmpty()) {
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		getData();
	}
	private MessageReceiver mMessageReceiver;
	/**
	 * Broadcasts with exactly this action make the fragment reload the cart.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.";

	/**
	 * Registered with the hosting activity, so it must be unregistered from that same activity.
	 * Priority 1000 matters only for ordered broadcasts.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		getActivity().registerReceiver(mMessageReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Registered once per fragment instance (with the cached view), so released when it goes.
		if (mMessageReceiver != null) {
			getActivity().unregisterReceiver(mMessageReceiver);
		}
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the matching action clears the list and reloads it.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				if (!list.isEmpty()) {
					list.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				System.out.println("广播执行了============");
				getData();
			}
		}
	}
}
