/*
 * Shows the logged-in user's full-payment cart as a pull-to-refresh list where rows can be
 * selected, totalled, deleted and checked out together as one batch order. Every request goes
 * through Futil.xutils with a message code, and the single handler branches on that code: -31
 * rebuilds the cart list, -39 removes the row saved in mposition, and -26 opens
 * AppointmentActivity. The list, the adapter and the footer views are shared state. Selection
 * flags live on each BuyBean, and CalculationTotal and allSelect recompute the totals and the
 * select-all icon from those flags. Reloads happen on the first resume after login, on pull, on
 * return from the detail screen and on a broadcast.
 */
package com.lanratia.xishou.fregment;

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
import android.view.WindowManager;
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
import com.lanratia.xishou.bean.BuyBean;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.LoadNetImageView;
import com.lanratia.xishou.utils.SPUtils;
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

/**
 * 全款支付
 */
public class Full_payment_Fregment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
	protected static final int ADD = 1;
	protected static final int REDUCE = 2;
	private View view;
	private PullToRefreshListView lv_buy;
	private LinearLayout ll_kong;
	private mBuyAdapter adapter;
	private List<BuyBean> list;
	/**
	 * Scratch copies of the day and hour parts of the last countdown that getView formatted with
	 * more than 24 hours left.
	 */
	public String day;
	public String h;
	private Button btn_jiesuan;
	private TextView tv_totalprice, tv_konggouwuche;
	private ImageView checkBoxall;
	private ArrayList<String> listBuyCount;
	private List<HashMap<Integer, Integer>> listCount;
	private ArrayList<String> list_Id;
	/**
	 * Sum of the quantities of selected rows. CalculationTotal and allSelect rewrite it, and a
	 * successful order resets it to 0.
	 */
	private int allCount = 0;
	/** 判断是否全选 */
	private boolean isAllSelect = false;
	/**
	 * Batch product string sent with order_before_batch. onClick rebuilds it on each checkout, and
	 * it is cleared after a successful order.
	 */
	private String adStyle = "";
	private List<String> list_num;
	private List<String> list_standard;
	/**
	 * Index of the row whose delete request is pending; the -39 branch removes this index from
	 * list.
	 */
	private int mposition;
	private MessageReceiver mMessageReceiver;
	/**
	 * Broadcast action that makes MessageReceiver empty and reload the cart.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.";
	private HashMap<Integer, Integer> mapCount;
	private HashMap<Integer, Boolean> mapcheck;
	/** 定金 */
	private double dingjin;
	/**
	 * Receives every network reply for this screen, with msg.obj holding the parsed JSONObject and
	 * msg.what holding the code given to Futil.xutils.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -31) {// 购物车
				JSONObject obj = (JSONObject) msg.obj;
				lv_buy.onRefreshComplete();
				try {
					// Only state "1" takes the success path. Any other state shows the empty
					// layout and toasts return_data, unless it is the empty-cart text.
					if (obj.getString("state").equals("1")) {
						if (!list.isEmpty()) {
							list.clear();
						}
						JSONArray array = obj.getJSONArray("return_data");
						// These maps and lists are recreated on each load, so their integer keys
						// match the indexes of the freshly parsed rows.
						mapCount = new HashMap<Integer, Integer>();
						mapcheck = new HashMap<Integer, Boolean>();
						listCount = new ArrayList<HashMap<Integer, Integer>>();
						listBuyCount = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							listBuyCount.add("");
							BuyBean item = new BuyBean();
							// Each row starts unselected and not expired; getView decides expiry
							// when the row is bound.
							item.setSelect(false);
							item.setOut_time(false);
							item.setId(array.getJSONObject(i).getString("id"));
							item.setIs_out(array.getJSONObject(i).getString("is_out"));
							item.setProduct_ico(array.getJSONObject(i).getString("product_ico"));
							item.setProduct_id(array.getJSONObject(i).getString("product_id"));
							item.setProduct_name(array.getJSONObject(i).getString("product_name"));
							item.setAdvance_id(array.getJSONObject(i).getString("advance_id"));
							item.setProduct_price(array.getJSONObject(i).getString("product_price"));
							item.setOrder_price(array.getJSONObject(i).getString("order_price"));
							item.setEnd_time(array.getJSONObject(i).getString("end_time"));
							item.setProduct_current_price(array.getJSONObject(i).getString("product_current_price"));

							// product_num and product_standard are parallel arrays in which entry
							// i of each describes the same spec. The checkout code pairs them by
							// index.
							JSONArray array2 = array.getJSONObject(i).getJSONArray("product_num");
							list_num = new ArrayList<String>();
							for (int jj = 0; jj < array2.length(); jj++) {
								String product_num = array2.getString(jj);
								list_num.add(product_num);
							}
							item.setList_num(list_num);

							JSONArray array3 = array.getJSONObject(i).getJSONArray("product_standard");
							list_standard = new ArrayList<String>();
							for (int k = 0; k < array3.length(); k++) {
								String product_standard = array3.getString(k);
								list_standard.add(product_standard);
							}
							item.setList_standard(list_standard);

							// The row quantity is the sum of its per-spec counts; for example,
							// ["2","3"] gives 5. A non-integer entry throws NumberFormatException,
							// which the JSONException catch does not handle.
							int count1 = 0;
							for (int j = 0; j < array2.length(); j++) {
								String countText = array2.getString(j);
								int countRight = Integer.parseInt(countText);
								count1 += countRight;
							}

							item.setProduct_num(count1 + "");
							list.add(item);

							mapcheck.put(i, false);
							mapCount.put(i, count1);
							// Every entry added here is the same mapCount object, so each element
							// of listCount sees all rows' counts.
							listCount.add(mapCount);

						}
						lv_buy.setVisibility(View.VISIBLE);
						ll_kong.setVisibility(View.GONE);
						// The first successful load creates the adapter. Later loads reuse it and
						// reset select-all and the footer, where totals come out as 0 because
						// every row was just unselected.
						if (adapter == null) {
							adapter = new mBuyAdapter();
							lv_buy.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
							isAllSelect = false;
							checkBoxall.setImageResource(R.drawable.jnyg_1x56);
							CalculationTotal();
							btn_jiesuan.setText("结算(" + allCount + ")");
							tv_totalprice.setText("￥0.0");
						}

					} else {
						// A failed state hides the list in favour of the empty layout.
						lv_buy.setVisibility(View.GONE);
						ll_kong.setVisibility(View.VISIBLE);
						if (!obj.getString("return_data").equals("购物车是空的")) {
							Futil.showMessage(obj.getString("return_data"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -39) {// 删除
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (obj.getString("state").equals("1")) {
						// Removes the row by the index saved when the dialog was confirmed, then
						// refreshes the footer total and count.
						refrashAdapter(mposition);
						CalculationTotal();
						System.out.println("走这里了没=======");
					} else {
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -26) {// 全款预订
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (obj.getString("state").equals("1")) {

						Intent intent = new Intent(getActivity(), AppointmentActivity.class);

						// If product_list is empty, getJSONObject(0) throws JSONException, which
						// the catch below handles, so no navigation happens.
						JSONObject object = obj.getJSONObject("return_data");
						System.out.println("obj3333===" + obj.toString());
						JSONArray array = object.getJSONArray("product_list");
						array.getJSONObject(0);
						// The icons, ids and adStyle were collected by onClick for the same
						// checkout. dingjin is the rounded total from the last CalculationTotal.
						intent.putStringArrayListExtra("icon_yugou_url", list_icon_yugou_url);
						intent.putExtra("earnest_money", dingjin + "");

						intent.putExtra("standard_yuyue", adStyle);
						intent.putExtra("count", object.getString("buy_nums"));

						intent.putStringArrayListExtra("list_Id", list_Id);

						intent.putExtra("all", true);
						Futil.saveValue(getActivity(), "all", "part", 2);
						startActivity(intent);
						// Cleared after launching, so the next checkout starts from an empty spec
						// string and a zero count.
						adStyle = "";
						allCount = 0;
					} else {
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Starts true and is only ever set to true, so the check in setUserVisibleHint depends on
	 * visibility alone.
	 */
	private boolean mHasLoadedOnce = true;
	/**
	 * Makes onResume load the cart only once per fragment instance while the user is logged in.
	 */
	private boolean mFirstLoad = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is cached on the instance, so initView and receiver registration run only
		// on the first onCreateView.
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(R.layout.pager_buy, null);
			initView(view);
			registerMessageReceiver();
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		// Reloads only when the fragment is already visible, whatever value isVisibleToUser
		// carries. Clearing first keeps the adapter from showing stale rows during the request.
		if (this.isVisible()) {
			if (mHasLoadedOnce) {
				if (!list.isEmpty()) {
					list.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				getData();
				mHasLoadedOnce = true;
				System.out.println("59+6475555=======");
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("59+64755565455555=======");
		// Login state is read from SPUtils on every resume. A guest sees the empty layout with a
		// link to SignActivity instead of the cart.
		if (SPUtils.getBoolean(getActivity(), "ISLOGIN")) {
			tv_konggouwuche.setText("购物车是空的，快去逛逛吧。");
			tv_konggouwuche.setTextColor(Color.BLACK);
			// 是否第一次缓存数据
			if (mFirstLoad) {
				mFirstLoad = false;
				if (!list.isEmpty()) {
					list.clear();
				}
				getData();
				mHasLoadedOnce = true;
				System.out.println("59+64755565455555=======");
			}

		} else {// 游客模式登录去登录
			lv_buy.setVisibility(View.GONE);
			ll_kong.setVisibility(View.VISIBLE);
			tv_konggouwuche.setText("登录查看购物车");
			tv_konggouwuche.setTextColor(Color.BLUE);
			tv_konggouwuche.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(getActivity(), SignActivity.class));
				}
			});
		}
	}

	/**
	 * Must run before any load or handler callback, because it creates the list that all other
	 * methods read.
	 */
	private void initView(View view) {
		list = new ArrayList<BuyBean>();
		ll_kong = (LinearLayout) view.findViewById(R.id.ll_kong);
		lv_buy = (PullToRefreshListView) view.findViewById(R.id.lv_buy);
		btn_jiesuan = (Button) view.findViewById(R.id.btn_jiesuan);
		tv_konggouwuche = (TextView) view.findViewById(R.id.tv_konggouwuche);
		tv_totalprice = (TextView) view.findViewById(R.id.tv_totalprice);
		checkBoxall = (ImageView) view.findViewById(R.id.checkBoxall);
		lv_buy.setOnRefreshListener(this);
		view.findViewById(R.id.lly_left).setOnClickListener(this);
		btn_jiesuan.setOnClickListener(this);
	}

	/**
	 * Requests the cart_list; the reply arrives in the handler under code -31.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "cart_list");
		map.put("money_type", "1");
		Futil.AddHashMap(map);
		Futil.xutils("http://api.example/api/shopping_cart.php", map, handler, -31);
	}

	/**
	 * Sums quantity times current price over selected rows and rounds the result half-up to two
	 * places into dingjin and the label. For example, 2 at 19.9 plus 1 at 5 gives 44.8, and since
	 * doubleValue drops trailing zeros the label reads "￥44.8".
	 */
	private void CalculationTotal() { // 计算价格
		// This writes the float field; the local declared on the next line shadows it and is what
		// the loop sums.
		total = 0;
		allCount = 0;
		double total = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isSelect) {
				String product_num = list.get(i).getProduct_num();
				String price = list.get(i).getProduct_current_price();
				double subtotal = Double.parseDouble(product_num) * Double.parseDouble(price);
				total += subtotal;
				allCount += Integer.parseInt(product_num);
			}
		}

		System.out.println("allCount=" + allCount);

		BigDecimal bd = new BigDecimal(total);
		dingjin = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		tv_totalprice.setText("￥" + bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()); // 设置保留位数
		btn_jiesuan.setText("结算(" + allCount + ")");
	}

	/**
	 * Removes by index and switches to the empty layout when the last row goes; the caller
	 * recomputes totals.
	 */
	private void refrashAdapter(int position) {
		list.remove(position);
		if (list.size() == 0) {
			lv_buy.setVisibility(View.GONE);
			ll_kong.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 66 is the detail screen opened from a row. On return, selection display and footer
		// are zeroed and the cart is reloaded.
		if (requestCode == 66) {
			checkBoxall.setImageResource(R.drawable.jnyg_1x56);
			CalculationTotal();
			btn_jiesuan.setText("结算(0)");
			tv_totalprice.setText("￥0.0");
			if (!list.isEmpty()) {
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			getData();
		}
	}

	/**
	 * Icons of the selected rows, refilled on each checkout and passed to AppointmentActivity.
	 */
	private ArrayList<String> list_icon_yugou_url;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles select-all. Selecting skips rows that getView marked as expired, and both
		// branches recompute the total, count and icon.
		case R.id.lly_left: // 全选
			if (isAllSelect) {
				isAllSelect = false;
				checkBoxall.setImageResource(R.drawable.jnyg_1x56);
				if (!list.isEmpty()) {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setSelect(false);
					}
					adapter.notifyDataSetChanged();
					CalculationTotal();
					allSelect();
				}
			} else {
				isAllSelect = true;
				checkBoxall.setImageResource(R.drawable.jnyg_1x60);
				if (!list.isEmpty()) {
					for (int i = 0; i < list.size(); i++) {
						if (!list.get(i).isOut_time) {
							list.get(i).setSelect(true);
						}
					}
					adapter.notifyDataSetChanged();
					CalculationTotal();
					allSelect();
				}

			}
			break;
		case R.id.btn_jiesuan: // 结算
			// The total is read back from the label by dropping the leading currency sign. A total
			// of 0 or less makes checkout do nothing.
			String priceText = tv_totalprice.getText().toString();
			if (Double.parseDouble(priceText.substring(1, priceText.length())) <= 0) {
				break;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "order_before_batch");
			if (list_icon_yugou_url == null) {
				list_icon_yugou_url = new ArrayList<String>();
			} else {
				list_icon_yugou_url.clear();
			}
			if (list_Id == null) {
				list_Id = new ArrayList<String>();
			} else {
				list_Id.clear();
			}
			// 每次结算重新拼接，避免上次未成功的请求残留
			adStyle = "";
			// For each selected row and each spec index i, this appends "|advanceId_num_standard".
			// For example, advance id 7 with nums ["2","1"] and standards ["A","B"] adds
			// "|7_2_A|7_1_B".
			for (int jj = 0; jj < list.size(); jj++) {// 第一次遍历
				System.out.println("list.get(jj).isSelect=" + list.get(jj).isSelect);
				System.out.println("list.size()=" + list.size());
				if (list.get(jj).isSelect) {
					for (int i = 0; i < list.get(jj).getList_num().size(); i++) {
						adStyle += "|" + list.get(jj).getAdvance_id() + "_" + list.get(jj).getList_num().get(i) + "_" + list.get(jj).getList_standard().get(i);
					}
					list_icon_yugou_url.add(list.get(jj).getProduct_ico());
					list_Id.add(list.get(jj).getId());

				}
			}

			// Drops the leading "|" added before the first spec.
			adStyle = adStyle.substring(1, adStyle.length());
			Log.e("TAG", adStyle);
			map.put("product", adStyle);

			System.out.println("map2333==" + map);
			Futil.AddHashMap(map);

			// The reply comes back to the handler under code -26.
			Futil.xutils("http://api.example/api/order.php", map, handler, -26);
			break;
		default:
			break;
		}
	}

	/**
	 * Counters reset and refilled by each allSelect call.
	 */
	private int select = 0;
	private int out_time = 0;

	/**
	 * Counts selected and expired rows and shows the checked select-all icon when the selected
	 * count equals the non-expired count. For example, 5 rows with 1 expired and 4 selected is
	 * checked. An empty list also gives 0 == 0 and shows checked. allCount is recomputed with the
	 * same rule as in CalculationTotal.
	 */
	private void allSelect() {
		select = 0;
		allCount = 0;
		out_time = 0;
		for (int k = 0; k < list.size(); k++) {
			if (list.get(k).isSelect) {
				select++;
				System.out.println("select++==" + select);
			}
			if (list.get(k).isSelect) {
				String product_num = list.get(k).getProduct_num();
				allCount += Integer.parseInt(product_num);
			}
			if (list.get(k).isOut_time) {
				out_time++;
				System.out.println("out_time++==" + out_time);
			}

		}
		System.out.println("select==" + select);
		System.out.println("list.size()==" + list.size());
		if (select == list.size() - out_time) {
			checkBoxall.setImageResource(R.drawable.jnyg_1x60);
		} else {
			checkBoxall.setImageResource(R.drawable.jnyg_1x56);
		}
		System.out.println("allCount222=" + allCount);
		btn_jiesuan.setText("结算(" + allCount + ")");

	}

	/**
	 * Only ever assigned by the reset at the top of CalculationTotal.
	 */
	float total = 0;

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (!list.isEmpty()) {
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		getData();
	}

	/**
	 * Reads the fragment's list directly, so every change to list must be followed by
	 * notifyDataSetChanged.
	 */
	class mBuyAdapter extends BaseAdapter {
		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard view-holder reuse, in which a recycled row keeps its holder in the view
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_buy, null);
				holder.et_shuliang_count = (EditText) convertView.findViewById(R.id.et_shuliang_count);
				holder.btn_goPayment = (Button) convertView.findViewById(R.id.btn_goPayment);
				holder.buy_isSelect = (ImageView) convertView.findViewById(R.id.buy_isSelect);
				holder.chronometer1 = (Anticlockwise) convertView.findViewById(R.id.chronometer1);
				holder.tv_startORend = (TextView) convertView.findViewById(R.id.tv_startORend);

				holder.tv_shuliang_add = (TextView) convertView.findViewById(R.id.tv_shuliang_add);
				holder.tv_single_money = (TextView) convertView.findViewById(R.id.tv_single_money);
				holder.tv_shuliang_reduce = (TextView) convertView.findViewById(R.id.tv_shuliang_reduce);
				holder.tv_item_buy_money = (TextView) convertView.findViewById(R.id.tv_item_buy_money);
				holder.tv_item_buy_all = (TextView) convertView.findViewById(R.id.tv_item_buy_all);
				holder.tv_item_buy_name = (TextView) convertView.findViewById(R.id.tv_item_buy_name);
				holder.iv_item_buy = (LoadNetImageView) convertView.findViewById(R.id.iv_item_buy);
				holder.iv_item_buy_del = (ImageView) convertView.findViewById(R.id.iv_item_buy_del);
				holder.rl_buy = (RelativeLayout) convertView.findViewById(R.id.rl_item_buy);
				holder.rl_buy_det = (RelativeLayout) convertView.findViewById(R.id.rl_buy_det);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (list.get(position).isSelect) {
				holder.buy_isSelect.setImageResource(R.drawable.jnyg_1x60);
			} else {
				holder.buy_isSelect.setImageResource(R.drawable.jnyg_1x56);
			}

			try {
				// The current time is formatted and parsed back, so both dates have whole-second
				// precision. If end_time does not match the pattern, the ParseException is logged
				// and the countdown views keep whatever state the recycled row had.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// 获取当前时间
				Date curDate = new Date(System.currentTimeMillis());
				String nowText = formatter.format(curDate);

				Date now = formatter.parse(nowText);
				Date date = formatter.parse(list.get(position).getEnd_time());

				long diff = date.getTime() - now.getTime();
				long s = diff / 1000;
				System.out.println("s====" + s);
				// An expired row is flagged on its bean, loses its countdown and gets a disabled
				// select icon, which keeps select-all from choosing it.
				if (s <= 0) { // 时间到了
					list.get(position).setOut_time(true);
					holder.tv_startORend.setVisibility(View.GONE);
					holder.chronometer1.setVisibility(View.GONE);
					holder.tv_item_buy_all.setText("活动结束");
					holder.btn_goPayment.setBackgroundResource(R.drawable.btn_paymentgray);
					holder.buy_isSelect.setImageResource(R.drawable.jnyg_1x26);
					holder.buy_isSelect.setEnabled(false);
				} else {
					list.get(position).setOut_time(false);
					holder.buy_isSelect.setEnabled(true);
					holder.btn_goPayment.setBackgroundResource(R.drawable.btn_payment);
					holder.tv_startORend.setVisibility(View.VISIBLE);
					holder.chronometer1.setVisibility(View.VISIBLE);
					// 将s换算成时间
					long hour = s / 3600;

					if (hour > 24) {
						int day = (int) (hour / 24);
						Full_payment_Fregment.this.day = day + "";
						int hh = (int) (hour % 24);
						Full_payment_Fregment.this.h = hh + "";
						System.out.println("day=" + Full_payment_Fregment.this.day);
						holder.tv_item_buy_all.setText(Full_payment_Fregment.this.day + "天" + Full_payment_Fregment.this.h + ":");
					} else if (hour > 1) {
						holder.tv_item_buy_all.setText("0 天" + hour + ":");
					} else {
						holder.tv_item_buy_all.setText("0 天0:");
					}
					// 不足一小时的剩余秒数
					long restSeconds = s - 3600 * hour;
					holder.chronometer1.initTime(restSeconds);
					holder.chronometer1.reStart();
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			holder.iv_item_buy.setImageUrl(getActivity(), list.get(position).getProduct_ico());
			holder.tv_item_buy_name.setText(list.get(position).getProduct_name());
			holder.tv_item_buy_money.setText("实时价格：￥" + list.get(position).getProduct_current_price() + "元");
			holder.et_shuliang_count.setText(list.get(position).getProduct_num());
			holder.btn_goPayment.setVisibility(View.INVISIBLE);
			String product_num = list.get(position).getProduct_num();
			String price = list.get(position).getProduct_current_price();
			// The row subtotal is computed in float and rounded half-up to two places. The
			// BigDecimal keeps trailing zeros, so 3.5 shows as "3.50".
			float singleTotal = Float.parseFloat(product_num) * Float.parseFloat(price);
			BigDecimal bigDecimal = new BigDecimal(singleTotal);
			holder.tv_single_money.setText("全款小计：￥" + bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP));
			// Final copy so that the click listener can update this row's icon.
			final ViewHolder holder1 = holder;
			// Listeners are reassigned on every bind, so the captured position always matches the
			// row the recycled view currently shows.
			holder.buy_isSelect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (list.get(position).isSelect) {
						list.get(position).setSelect(false);
						holder1.buy_isSelect.setImageResource(R.drawable.jnyg_1x56);
						CalculationTotal();
						allSelect();
					} else {

						list.get(position).setSelect(true);
						holder1.buy_isSelect.setImageResource(R.drawable.jnyg_1x60);
						CalculationTotal();
						allSelect();
					}
				}
			});

			// Expired rows only show a message. Other rows open the detail screen with request
			// code 66, which onActivityResult uses to reload.
			holder.rl_buy_det.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (list.get(position).isOut_time) {
						Futil.showMessage("亲,活动已结束,无法继续支付哦");
					} else {
						Intent intent = new Intent(getActivity(), HomeDetailActivity.class);
						intent.putExtra("PUD_ID", list.get(position).getAdvance_id());
						intent.putStringArrayListExtra("list_standard", (ArrayList<String>) list.get(position).getList_standard());
						intent.putStringArrayListExtra("list_num", (ArrayList<String>) list.get(position).getList_num());
						intent.putExtra("CollectionORhome", "home");
						intent.putExtra("cart_id", list.get(position).getId());
						SPUtils.putString(getActivity(), "ISBUY", "BUY");

						SPUtils.putBoolean(getActivity(), "ISBUYPager", true);
						startActivityForResult(intent, 66);
					}

				}
			});
			// Deletion goes through a confirm dialog built by initselect for this position.
			holder.iv_item_buy_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					final Dialog Adialogexit = new Dialog(getActivity(), R.style.selectdialog2);
					initselect(getActivity(), Adialogexit, position);
				}
			});

			return convertView;
		}

	}

	/**
	 * Builds and shows the delete confirmation. The context is cast to Activity for its
	 * WindowManager, so a non-Activity context throws ClassCastException.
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
			public void onClick(View arg0) {
				Adialogexit.dismiss();
			}
		});
		tv_njoinvillage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Adialogexit.dismiss();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "cart_del");
				// The cart id is read when the user confirms, using the position captured when the
				// dialog was built.
				map.put("cart_id", list.get(position).getId());

				Futil.AddHashMap(map);

				Futil.xutils("http://api.example/api/shopping_cart.php", map, handler, -39);
				// Stored so that the -39 branch of the handler knows which row to remove when the
				// reply arrives.
				mposition = position;
			}
		});

		WindowManager.LayoutParams params = Adialogexit.getWindow().getAttributes();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		windowManager.getDefaultDisplay();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();
	}

	/**
	 * Caches one row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		EditText et_shuliang_count;
		RelativeLayout rl_buy;
		ImageView buy_isSelect;
		Button btn_goPayment;
		Anticlockwise chronometer1;
		TextView tv_startORend;
		TextView tv_shuliang_reduce;
		TextView tv_item_buy_money;
		TextView tv_item_buy_all;
		TextView tv_item_buy_name;
		TextView tv_single_money;
		ImageView iv_item_buy_del;
		LoadNetImageView iv_item_buy;
		TextView tv_shuliang_add;
		RelativeLayout rl_buy_det;

	}

	/**
	 * Registered on the host activity with priority 1000; onDestroy unregisters it through the
	 * same activity.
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
			// On a matching action, this empties the list, reloads the cart and zeroes the footer
			// labels without waiting for the reply.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				if (!list.isEmpty()) {
					list.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				System.out.println("广播执行了============");
				getData();
				tv_totalprice.setText("￥0.0");
				btn_jiesuan.setText("结算(0)");
			}
		}
	}

}
