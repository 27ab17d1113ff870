/*
 * Shows one product's detail screen and its purchase popup. Three title tabs swap a fresh layout
 * into fl_graphic_pager: an info web page, a standard web page, or a paged recommendation grid.
 * The bottom buttons open a popup, built by initPopuptWindow, where the user picks quantities per
 * style; its confirm button then runs addBuy, advanceBuy or sampaleBuy depending on
 * saORadORaddbuy. Per-style choices live in the shared mapCount/mapStyle/mapcheck maps and in the
 * lists that wrap them, and allCount holds the running total. Requests go out through Futil.xutils
 * tagged with a negative code, and handler's branch for that code reads the JSON reply.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lanratia.xishou.HomeDetailActivity.ViewHolder1;
import com.lanratia.xishou.bean.RecommendBean;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.LoadNetImageView;
import com.lanratia.xishou.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphicDetailsActivity extends Activity {
	/**
	 * Message codes for handler1. ADD and REDUCE move allCount by one, and AddCount recomputes
	 * allCount as the sum over listCount.
	 */
	protected static final int ADD = 1;
	protected static final int AddCount = 3;
	protected static final int REDUCE = 2;
	private LinearLayout ll_title_canshu;
	private TextView tv_graphic_canshu;
	private WebView wb_graphic;
	private ImageView iv_graphic_back;
	private ImageView iv_graphic_buy;
	private LinearLayout ll_bg_canshu;
	private LinearLayout ll_bg_tuwen;
	private LinearLayout ll_bg_tuijian;
	private TextView tv_graphic_tuwen;
	private TextView tv_graphic_tuijian;
	private TextView tv_home_buy;
	private TextView tv_home_yuyue;
	private TextView tv_home_yangpin;
	private TextView tv_set_detail_count;
	/**
	 * Request parameters, rebuilt before every favorite, cart or order request.
	 */
	private HashMap<String, String> map;
	private PopupWindow pw;
	private CheckBox ib_homedetail_lianxita;
	private CheckBox ib_homedetail_shoucang;

	private FrameLayout fl_graphic_pager;

	private LinearLayout ll_title_tuwen;
	private LinearLayout ll_title_tuijian;

	private String id;
	private int i;
	private LoadNetImageView iv_homeDetail_pw_icon;

	private ListView gv_style_color;

	/**
	 * allCount is the total the popup counter shows. allCount1 is the total already in the cart
	 * (from the intent, or after a successful cart submit), and it seeds allCount when the buy or
	 * advance popup opens.
	 */
	private int allCount = 0;
	private int allCount1 = 0;

	private List<String> list_num;
	private List<String> list_standard;
	private EditText et_addCount;
	private TextView tv_addCount;

	private String adStyle = "";
	private int ii = 0;
	private List<RecommendBean> list;
	private PullToRefreshGridView gv_graphic_recommend;
	private mAdapter adapter;
	/**
	 * pager is the recommendation page last requested. page_total comes from the latest -44 reply
	 * and is used to roll pager back once it runs past the end.
	 */
	private int pager = 1;
	private int page_total = 1;
	private List<String> mystylelist;
	private ScrollView sc_graphic_detail;
	/**
	 * Set to "addbuy", "ad" or "sa" by the bottom buttons. The popup's confirm button dispatches
	 * on it, and mmAdapter reads it to hide the quantity controls.
	 */
	private String saORadORaddbuy = "";
	private String saStyle = "";
	/**
	 * Per-style state keyed by position in mystylelist. Every slot of each list holds the same map
	 * instance, so listCount.get(i).get(i) is key i of mapCount, and the paired remove/add calls
	 * keep each list as long as mystylelist.
	 */
	private List<HashMap<Integer, String>> listStyle = new ArrayList<HashMap<Integer, String>>();
	private HashMap<Integer, String> mapStyle;
	private List<HashMap<Integer, Integer>> listCount = new ArrayList<HashMap<Integer, Integer>>();
	private HashMap<Integer, Integer> mapCount;
	private List<HashMap<Integer, Boolean>> listcheck = new ArrayList<HashMap<Integer, Boolean>>();
	private HashMap<Integer, Boolean> mapcheck;
	/**
	 * Only the exact value "100%" sends money_type 1; anything else sends 2.
	 */
	private String earnest;
	/**
	 * Stock check inputs: sales_num at or above total means sold out.
	 */
	private int sales_num = 0;
	private int total;
	private String setcount;
	private String pricenow;

	/**
	 * Read from the intent each time the popup is built, then parsed as the minimum order
	 * quantity, so the buy methods depend on initPopuptWindow having run first.
	 */
	private String min_num;

	private String earnest_money;
	/**
	 * Reads the product extras, seeds every style as unchecked with count 0 and style "_", then
	 * opens on the info tab with info_url loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_graphic_base);
		View base_child = View.inflate(GraphicDetailsActivity.this,
				R.layout.pager_graphic_details, null);
		pricenow = getIntent().getStringExtra("pricenow");
		id = getIntent().getStringExtra("PUD_ID");

		earnest = getIntent().getStringExtra("earnest");
		// Integer.parseInt throws NumberFormatException on a missing or non-numeric extra, so
		// sales_num, total1 and allCount1 must be numeric strings.
		sales_num = Integer.parseInt(getIntent().getStringExtra("sales_num"));
		total = Integer.parseInt(getIntent().getStringExtra("total1"));
		list_num = getIntent().getStringArrayListExtra("list_num");
		list_standard = getIntent().getStringArrayListExtra("list_standard");
		allCount1 = Integer.parseInt(getIntent().getStringExtra("allCount1"));
		mystylelist = getIntent().getStringArrayListExtra("standard1");

		mapStyle = new HashMap<Integer, String>();
		mapcheck = new HashMap<Integer, Boolean>();
		mapCount = new HashMap<Integer, Integer>();
		// With three styles, this leaves mapcheck as {0:false,1:false,2:false}, and listcheck
		// holds three references to that one map.
		for (int i = 0; i < mystylelist.size(); i++) {

			mapcheck.put(i, false);
			listcheck.add(i, mapcheck);
			mapCount.put(i, 0);
			mapStyle.put(i, "_");
			listStyle.add(i, mapStyle);
			listCount.add(i, mapCount);
		}
		
		wb_graphic = (WebView) base_child.findViewById(R.id.wb_graphic);
		// Lets the web view load images from the network along with the page.
		wb_graphic.getSettings().setBlockNetworkImage(false);
		// init binds the tab views, so it must run before their colors and visibilities are set
		// below.
		init();
		tv_graphic_canshu.setTextColor(Color.BLACK);
		tv_graphic_tuijian.setTextColor(Color.BLACK);
		tv_graphic_tuwen.setTextColor(Color.RED);
		ll_bg_canshu.setVisibility(View.INVISIBLE);
		ll_bg_tuijian.setVisibility(View.INVISIBLE);
		ll_bg_tuwen.setVisibility(View.VISIBLE);
		wb_graphic.loadUrl(getIntent().getStringExtra("info_url"));
		fl_graphic_pager.addView(base_child);
	}

	/**
	 * Binds the title, tab and action views and gives each one its own mOnClickListener; all of
	 * them act on the activity's shared fields.
	 */
	private void init() {
		fl_graphic_pager = (FrameLayout) findViewById(R.id.fl_graphic_pager);
		iv_graphic_back = (ImageView) findViewById(R.id.iv_graphic_back);
		iv_graphic_buy = (ImageView) findViewById(R.id.iv_graphic_buy);
		ll_title_canshu = (LinearLayout) findViewById(R.id.ll_title_canshu);
		ll_title_tuwen = (LinearLayout) findViewById(R.id.ll_title_tuwen);
		ll_title_tuijian = (LinearLayout) findViewById(R.id.ll_title_tuijian);

		ll_bg_canshu = (LinearLayout) findViewById(R.id.ll_bg_canshu);
		ll_bg_tuwen = (LinearLayout) findViewById(R.id.ll_bg_tuwen);
		ll_bg_tuijian = (LinearLayout) findViewById(R.id.ll_bg_tuijian);

		tv_graphic_tuwen = (TextView) findViewById(R.id.tv_graphic_tuwen);
		tv_graphic_canshu = (TextView) findViewById(R.id.tv_graphic_canshu);
		tv_graphic_tuijian = (TextView) findViewById(R.id.tv_graphic_tuijian);

		ib_homedetail_lianxita = (CheckBox) findViewById(R.id.ib_homedetail_lianxita);
		ib_homedetail_shoucang = (CheckBox) findViewById(R.id.ib_homedetail_shoucang);

		tv_home_buy = (TextView) findViewById(R.id.tv_home_buy);
		tv_home_yuyue = (TextView) findViewById(R.id.tv_home_yuyue);
		tv_home_yangpin = (TextView) findViewById(R.id.tv_home_yangpin);

		ll_title_canshu.setOnClickListener(new mOnClickListener());
		ll_title_tuwen.setOnClickListener(new mOnClickListener());
		ll_title_tuijian.setOnClickListener(new mOnClickListener());

		ib_homedetail_lianxita.setOnClickListener(new mOnClickListener());
		ib_homedetail_shoucang.setOnClickListener(new mOnClickListener());
		tv_home_buy.setOnClickListener(new mOnClickListener());
		tv_home_yuyue.setOnClickListener(new mOnClickListener());
		tv_home_yangpin.setOnClickListener(new mOnClickListener());
		iv_graphic_back.setOnClickListener(new mOnClickListener());
		iv_graphic_buy.setOnClickListener(new mOnClickListener());
		// Requires a faver extra; only the value "ok" starts the favorite box checked.
		if (getIntent().getStringExtra("faver").equals("ok")) {
			ib_homedetail_shoucang.setChecked(true);
		} else {
			ib_homedetail_shoucang.setChecked(false);
		}

	}

	/**
	 * Handles every click on the main screen and the pull-to-refresh callbacks of the
	 * recommendation grid.
	 */
	class mOnClickListener implements OnClickListener,OnRefreshListener2<GridView>{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_graphic_back:
				finish();
				break;
			case R.id.iv_graphic_buy:
				// When logged in, stores ToMain "5", returns result code 10000 and closes. The
				// HomeDetailActivity intent serves only as the result data and is never started.
				if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){
					SPUtils.putString(getApplication(), "ToMain", "5");
					Intent intent = new Intent(getApplication(),
							HomeDetailActivity.class);
				
					setResult(10000, intent);
					finish();
				}else{
					Futil.showMessage("请先登录");
				}
				
				break;
			case R.id.ib_homedetail_lianxita:
				Intent contact = new Intent(GraphicDetailsActivity.this,
						ContactActivity.class);
				startActivity(contact);
				break;
			// The checkbox has already toggled by the time onClick runs, so checked sends an add
			// request (-24) and unchecked sends a delete (-25). handler flips the box back if the
			// server refuses.
			case R.id.ib_homedetail_shoucang:
				// 收藏
				if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
					if (ib_homedetail_shoucang.isChecked()) {
						map = new HashMap<String, String>();
						map.put("type", "favor");
						map.put("product_id", getIntent().getStringExtra(
								"PUD_ID"));
						Futil.AddHashMap(map);
						Futil.xutils("http://www.shop.example/api/favor.php", map, handler, -24);
					} else if (!ib_homedetail_shoucang.isChecked()) {
						map = new HashMap<String, String>();
						map.put("type", "del");
						map.put("product_id", getIntent().getStringExtra(
								"PUD_ID"));
						Futil.AddHashMap(map);
						Futil.xutils("http://www.shop.example/api/favor.php", map, handler, -25);
					}
				} else {
					Futil.showMessage("请先登录");
					// When logged out, the box is unchecked and made unclickable, and the early
					// return skips the break.
					ib_homedetail_shoucang.setClickable(false);
					ib_homedetail_shoucang.setChecked(false);
					return;
				}
				break;

			case R.id.tv_home_buy:
				// 立即购买
				if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
					// allCount still holds the previous popup's total at this point. With total
					// 100, sales_num 90 and allCount 10, the second test shows the stock message
					// and no popup opens.
					if (sales_num >= total) {
						Futil.showMessage("该产品已被抢光，请等待下次活动。");
					} else if (sales_num + allCount >= total) {
						Futil.showMessage("库存不足。");
					} else {
						// The counter restarts from the cart total, and the mode must be set
						// before initPopuptWindow reads it.
						allCount = allCount1;
						saORadORaddbuy = "addbuy";
						initPopuptWindow();
						pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					}

				} else {
					Futil.showMessage("请先登录");
				}

				break;

			case R.id.tv_home_yuyue:
				// 预购

				if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
					if (sales_num >= total) {
						Futil.showMessage("该产品已被抢光，请等待下次活动。");
					} else if (sales_num + allCount >= total) {
						Futil.showMessage("库存不足。");
					} else {
						allCount = allCount1;
						saORadORaddbuy = "ad";
						initPopuptWindow();
						pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					}
				} else {
					Futil.showMessage("请先登录");
				}
				break;

			case R.id.tv_home_yangpin:
				// 样品购买
				if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
					if (sales_num >= total) {
						Futil.showMessage("该产品已被抢光，请等待下次活动。");
					} else {
						// Sample mode only checks for sold out and starts the counter at zero; the
						// popup then shows 1.
						allCount = 0;
						saORadORaddbuy = "sa";
						initPopuptWindow();
						pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);

					}

				} else {
					Futil.showMessage("请先登录");
				}
			
				break;
			// Each tab tap inflates a new detail layout and loads its URL again, so earlier pages
			// are thrown away rather than cached.
			case R.id.ll_title_canshu:
				ii = 1;

				tv_graphic_canshu.setTextColor(Color.RED);
				tv_graphic_tuijian.setTextColor(Color.BLACK);
				tv_graphic_tuwen.setTextColor(Color.BLACK);
				ll_bg_canshu.setVisibility(View.VISIBLE);
				ll_bg_tuijian.setVisibility(View.INVISIBLE);
				ll_bg_tuwen.setVisibility(View.INVISIBLE);
				View pager_graphic_details = View.inflate(
						GraphicDetailsActivity.this,
						R.layout.pager_graphic_details, null);
				sc_graphic_detail = (ScrollView) pager_graphic_details
						.findViewById(R.id.sc_graphic_detail);
				wb_graphic = (WebView) pager_graphic_details
						.findViewById(R.id.wb_graphic);
				wb_graphic.loadUrl(getIntent().getStringExtra("standard_url"));

				fl_graphic_pager.removeAllViews();
				fl_graphic_pager.addView(pager_graphic_details);
				break;
			case R.id.ll_title_tuwen:
				ii = 0;

				tv_graphic_canshu.setTextColor(Color.BLACK);
				tv_graphic_tuijian.setTextColor(Color.BLACK);
				tv_graphic_tuwen.setTextColor(Color.RED);
				ll_bg_canshu.setVisibility(View.INVISIBLE);
				ll_bg_tuijian.setVisibility(View.INVISIBLE);
				ll_bg_tuwen.setVisibility(View.VISIBLE);
				View pager_graphic_details2 = View
						.inflate(GraphicDetailsActivity.this,
								R.layout.pager_graphic_details, null);
				wb_graphic = (WebView) pager_graphic_details2
						.findViewById(R.id.wb_graphic);
				wb_graphic.loadUrl(getIntent().getStringExtra("info_url"));
				sc_graphic_detail = (ScrollView) pager_graphic_details2
						.findViewById(R.id.sc_graphic_detail);
				fl_graphic_pager.removeAllViews();
				fl_graphic_pager.addView(pager_graphic_details2);
				break;
			// pager is reset to 1 before the request so the -44 reply starts a new list instead of
			// appending.
			case R.id.ll_title_tuijian:
				tv_graphic_canshu.setTextColor(Color.BLACK);
				tv_graphic_tuijian.setTextColor(Color.RED);
				tv_graphic_tuwen.setTextColor(Color.BLACK);
				ll_bg_canshu.setVisibility(View.INVISIBLE);
				ll_bg_tuijian.setVisibility(View.VISIBLE);
				ll_bg_tuwen.setVisibility(View.INVISIBLE);

				View pager_recommend = View.inflate(
						GraphicDetailsActivity.this,
						R.layout.pager_graphic_recommend, null);
				gv_graphic_recommend = (PullToRefreshGridView) pager_recommend
						.findViewById(R.id.gv_graphic_recommend);

				pager = 1;
				getRecommendData();
				gv_graphic_recommend.setMode(Mode.BOTH);
				gv_graphic_recommend.setOnRefreshListener(this);
				fl_graphic_pager.removeAllViews();
				fl_graphic_pager.addView(pager_recommend);
				break;

			}

		}
		/**
		 * 获取推荐列表数据
		 */
		private void getRecommendData() {
			// Asks for page pager of this product's recommendations; the reply arrives under -44.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "recommend");
			map.put("advance_id", getIntent().getStringExtra("PUD_ID"));
			map.put("dpage", pager+ "");
			Futil.AddHashMap(map);
			Futil.xutils("http://www.shop.example/api/advance.php", map, handler, -44);
		}
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			list = new ArrayList<RecommendBean>();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			pager = 1;
			getRecommendData();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// The increment may overshoot the last page; handler steps pager back when the reply
			// arrives.
			pager = pager+1;
			getRecommendData();
		}

	}

	/**
	 * Routes server replies by msg.what. Every branch expects msg.obj to be a JSONObject whose
	 * state "1" means success and whose return_data holds the payload or a message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Favorite add or delete: on failure the checkbox is set back so it matches the server
			// (unchecked after a failed add, checked after a failed delete).
			if (msg.what == -24) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (obj.getString("state").equals("1")) {
						Futil.showMessage(obj.getString("return_data"));
					} else {
						Futil.showMessage(obj.getString("return_data"));
						ib_homedetail_shoucang.setChecked(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -25) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (obj.getString("state").equals("1")) {
						Futil.showMessage(obj.getString("return_data"));
					} else {
						Futil.showMessage(obj.getString("return_data"));
						ib_homedetail_shoucang.setChecked(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -19) {
				// Sample order preview. It opens SampleBuyActivity with one unit of saStyle and a
				// sendfee equal to price plus send_fee; for example, "20.5" and 10.0 give "30.5".
				// A non-numeric price or fee throws NumberFormatException, which the JSONException
				// catch does not cover.
				JSONObject obj = (JSONObject) msg.obj;

				try {
					if (obj.getString("state").equals("1")) {
						Intent intent = new Intent(GraphicDetailsActivity.this,
								SampleBuyActivity.class);

						String icon_url = obj.getJSONObject("return_data")
								.getString("product_ico");
						intent.putExtra("icon_url", icon_url);
						intent.putExtra("standard", id + "_" + 1 + "_"
								+ saStyle);
						double send_fee = Double.parseDouble(obj
								.getJSONObject("return_data").getString(
										"send_fee"));
						intent.putExtra("send_fee", ("快递 " + send_fee));
						String dingjin = obj.getJSONObject("return_data")
								.getString("product_price");
						intent.putExtra("product_price",
								("￥ " + obj.getJSONObject("return_data")
										.getString("product_price") + "x1"));
						intent.putExtra("product_price1",
								("￥ " + obj.getJSONObject("return_data")
										.getString("product_price") + "x1x10%"));
						intent.putExtra("product_dingjin",
								("￥" + obj.getJSONObject("return_data")
										.getString("product_price")));
						intent.putExtra("product_name",
								obj.getJSONObject("return_data").getString(
										"product_name"));

						double productPrice = Double.parseDouble(dingjin);
						intent.putExtra("sendfee", productPrice + send_fee + "");

						Futil.saveValue(getApplication(), "all", "all", 2);
						startActivity(intent);

					} else {
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -26) {
				JSONObject obj = (JSONObject) msg.obj;

				try {
					if (obj.getString("state").equals("1")) {
						Intent intent = new Intent(GraphicDetailsActivity.this,
								AppointmentActivity.class);
						JSONObject object = obj.getJSONObject("return_data")
								.getJSONArray("product_list").getJSONObject(0);
						intent.putExtra("icon_yugou_url",
								object.getString("product_ico"));
						intent.putExtra("caryouid", getIntent().getStringExtra("carId"));
						if (getIntent().getIntExtra("count13333", 0) > 0) {
							intent.putExtra("caryou", true);
						} else {
							intent.putExtra("caryou", false);
						}

						// Putting the same key again overwrites it, so noprice ends up as the
						// price extra with a currency prefix.
						intent.putExtra("current_price", pricenow);
						intent.putExtra("noprice",
								getIntent().getStringExtra("noprice"));
						intent.putExtra("noprice",
								getIntent().getStringExtra("noprice"));
						intent.putExtra("current_price", pricenow);
						earnest_money = object.getString("earnest_money");
						Log.e("TAG", earnest_money);
						intent.putExtra("earnest_money", earnest_money);
						intent.putExtra(
								"noprice",
								"￥" + getIntent().getStringExtra("price")
						);
						intent.putExtra("standard_yuyue", adStyle);
						intent.putExtra("yugou_send_product_name",
								object.getString("product_name"));
						intent.putExtra("count", allCount + "");
						Futil.saveValue(getApplication(), "all", "part", 2);
						startActivity(intent);
						// Cleared after launch so the next advanceBuy builds its string from
						// empty.
						adStyle = "";
					} else {
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -15) {// 提交购车单
				JSONObject obj = (JSONObject) msg.obj;

				try {
					if (obj.getString("state").equals("1")) {
						list_num = new ArrayList<String>();
						list_standard = new ArrayList<String>();
						allCount = 0;
						allCount1 = 0;
						adStyle = "";
						for (int i = 0; i < listCount.size(); i++) {
							int count = listCount.get(i).get(i);
							allCount = allCount
									+ listCount.get(i).get(i);
							allCount1 = allCount1
									+ listCount.get(i).get(i);
							list_num.add(i, count + "");
							list_standard.add(i, listStyle.get(i).get(i));
						}

						Futil.showMessage(obj.getString("return_data"));
					} else {
						Futil.showMessage("请选择规格");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -44) {
				JSONObject json = (JSONObject) msg.obj;
				try {
					gv_graphic_recommend.onRefreshComplete();
					// page_total comes from the previous reply. If it is 3 and a pull-up asks for
					// page 4, pager returns to 3 and the reply is ignored.
					if (pager > page_total) {
						pager--;
						Futil.showMessage("已经是最后一页了");
						return;
					} else {
						if (json.getString("state").equals("1")) {
							JSONObject returnData = json
									.getJSONObject("return_data");
							JSONObject page = returnData.getJSONObject("page");

							String page_total1 = page.getString("page_total");

							page_total = Integer.parseInt(page_total1);
							JSONArray array = returnData.getJSONArray("list");
							// Page 1 starts a fresh list; later pages append to it.
							if (pager == 1) {
								list = new ArrayList<RecommendBean>();
							}
							for (int i = 0; i < array.length(); i++) {
								RecommendBean bean = new RecommendBean();
								bean.setId(array.getJSONObject(i).getString(
										"id"));
								bean.setProduct_ico(array.getJSONObject(i)
										.getString("product_ico"));
								bean.setProduct_id(array.getJSONObject(i)
										.getString("product_id"));
								bean.setProduct_name(array.getJSONObject(i)
										.getString("product_name"));
								bean.setProduct_price(array.getJSONObject(i)
										.getString("product_price"));
								bean.setSales_num(array.getJSONObject(i)
										.getString("sales_num"));
								list.add(bean);
							}
							// A new adapter and item listener are installed after every page,
							// covering the whole accumulated list.
							adapter = new mAdapter();
							gv_graphic_recommend.setAdapter(adapter);
							gv_graphic_recommend
									.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int position, long arg3) {

											// Opens the tapped item's detail by its id (not
											// product_id), marks ISBUY as HOME and closes this
											// screen.
											Intent intent = new Intent(
													GraphicDetailsActivity.this,
													HomeDetailActivity.class);
											intent.putExtra("PUD_ID",
													list.get(position).getId());

											intent.putExtra(
													"CollectionORhome", "home");
											SPUtils.putString(
													GraphicDetailsActivity.this,
													"ISBUY", "HOME");
											startActivityForResult(intent, 10000);
											finish();
										}
									});

						} else {
							Futil.showMessage(json.getString("return_data"));
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private TextView tv_home_pw_price;

	/**
	 * Binds recommendation items from the list field, reusing row views through ViewHolder.
	 */
	class mAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup arg2) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(GraphicDetailsActivity.this,
						R.layout.item_graphic_recommend, null);
				holder.iv_recommend_icon = (LoadNetImageView) convertView
						.findViewById(R.id.iv_recommend_icon);
				holder.tv_recommend_name = (TextView) convertView
						.findViewById(R.id.tv_recommend_name);
				holder.tv_recommend_price = (TextView) convertView
						.findViewById(R.id.tv_recommend_price);
				holder.tv_recommend_personCount = (TextView) convertView
						.findViewById(R.id.tv_recommend_personCount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.iv_recommend_icon.setImageUrl(getApplication(), list.get(position)
					.getProduct_ico());
			holder.tv_recommend_name.setText(list.get(position).getProduct_name());
			holder.tv_recommend_price
					.setText("¥" + list.get(position).getProduct_price());
			holder.tv_recommend_personCount.setText(list.get(position)
					.getSales_num() + "人已买");
			return convertView;
		}

	}

	/**
	 * Sends the chosen styles to the cart. When ISBUY is "BUY" it updates the existing cart entry
	 * with cart_id; otherwise it adds a new entry. Both paths enforce min_num and require at least
	 * one checked style.
	 */
	private void addBuy() {
		// 支持多种规格
		String adcount = "";
		adStyle = "";
		if (SPUtils.getString(getApplication(), "ISBUY").equals("BUY")) {
			map = new HashMap<String, String>();
			map.put("type", "cart_update");

			map.put("advance_id", id);
			// This placeholder is replaced by the joined style names before the request is sent.
			map.put("standard", id);
			if (earnest.equals("100%")) {
				map.put("money_type", "1");
			} else {
				map.put("money_type", "2");
			}
			map.put("cart_id", getIntent().getStringExtra("carId"));
			if (allCount < Integer.parseInt(min_num)) {
				Futil.showMessage("最少购买" + min_num + "个产品");
			} else {
				if (mapcheck.containsValue(true)) {
					// Joins only the non-zero styles. Counts {0:2,1:0,2:3} with styles "Red" and
					// "Blue" at keys 0 and 2 give standard "Red|Blue" and num "2|3"; substring(1)
					// drops the leading separator.
					for (int i = 0; i < listCount.size(); i++) {
						if (listCount.get(i).get(i) != 0) {
							adStyle = adStyle + "|" + listStyle.get(i).get(i);
							adcount = adcount + "|" + listCount.get(i).get(i);
						}
					}
					adcount = adcount.substring(1, adcount.length());
					adStyle = adStyle.substring(1, adStyle.length());
					map.put("standard", adStyle);
					map.put("num", adcount);
					Futil.AddHashMap(map);
					Futil.xutils("http://www.shop.example/api/shopping_cart.php", map, handler, -15);
					pw.dismiss();
				} else {
					Futil.showMessage("请选择规格");
				}
			}

		} else {
			// Add path: the same validation and joining as the update path, but without cart_id.
			map = new HashMap<String, String>();
			map.put("type", "cart_add");

			map.put("advance_id", id);
			if (earnest.equals("100%")) {
				map.put("money_type", "1");
			} else {
				map.put("money_type", "2");
			}
			if (allCount < Integer.parseInt(min_num)) {
				Futil.showMessage("最少购买" + min_num + "个产品");
			} else {
				if (mapcheck.containsValue(true)) {
					for (int i = 0; i < listCount.size(); i++) {
						if (listCount.get(i).get(i) != 0) {
							adStyle = adStyle + "|" + listStyle.get(i).get(i);
							adcount = adcount + "|" + listCount.get(i).get(i);
						}
					}
					adcount = adcount.substring(1, adcount.length());
					adStyle = adStyle.substring(1, adStyle.length());

					map.put("standard", adStyle);
					map.put("num", adcount);
					pw.dismiss();
					Futil.AddHashMap(map);
					Futil.xutils("http://www.shop.example/api/shopping_cart.php", map, handler, -15);
				} else {
					Futil.showMessage("请选择规格");
				}
			}
		}
	}

	private Handler handler1;

	/**
	 * Builds the style popup and resets or restores the per-style maps before showing them. The
	 * caller must set saORadORaddbuy and allCount first, and it shows pw afterwards.
	 */
	protected void initPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.activity_set_detail, null, false);

		min_num = getIntent().getStringExtra("min_num");

		// Reset when the cart count extra is "0", in sample mode, or when no earlier standards
		// exist; otherwise each style is matched against list_standard.
		if (getIntent().getStringExtra("tv_home_count").equals("0")
				|| saORadORaddbuy.equals("sa") || list_standard == null) {
			for (int i = 0; i < mystylelist.size(); i++) {
				mapcheck.put(i, false);
				mapCount.put(i, 0);
				mapStyle.put(i, "_");
				// Removing and re-adding at i keeps every list at mystylelist.size(), because all
				// slots point to the same map.
				listcheck.remove(i);
				listCount.remove(i);
				listStyle.remove(i);
				listcheck.add(i, mapcheck);
				listCount.add(i, mapCount);
				listStyle.add(i, mapStyle);
			}
		} else {
			// Each mismatch writes the reset values and each match overwrites them before break,
			// so a style ends as its match or as reset. For example, mystylelist [A,B],
			// list_standard [B] and list_num ["4"] give style 0 reset and style 1 checked with
			// count 4.
			for (int i = 0; i < mystylelist.size(); i++) {
				for (int j = 0; j < list_standard.size(); j++) {

					if (mystylelist.get(i).equals(list_standard.get(j))) {
						mapcheck.put(i, true);

						mapCount.put(i, Integer.parseInt(list_num.get(j)));
						mapStyle.put(i, list_standard.get(j));
						listcheck.remove(i);
						listCount.remove(i);
						listStyle.remove(i);
						listcheck.add(i, mapcheck);
						listCount.add(i, mapCount);
						listStyle.add(i, mapStyle);
						break;
					} else {
						mapcheck.put(i, false);
						mapCount.put(i, 0);
						mapStyle.put(i, "_");
						listcheck.remove(i);
						listCount.remove(i);
						listStyle.remove(i);
						listcheck.add(i, mapcheck);
						listCount.add(i, mapCount);
						listStyle.add(i, mapStyle);
						continue;
					}
				}
			}
		}

		iv_homeDetail_pw_icon = (LoadNetImageView) popupWindow_view
				.findViewById(R.id.iv_homeDetail_pw_icon);
		tv_set_detail_count = (TextView) popupWindow_view
				.findViewById(R.id.tv_set_detail_count);
		// Shows the total set by the caller: allCount1 for buy and advance, or 0 for sample.
		tv_set_detail_count.setText(allCount + "");

		// Recreated with each popup. AddCount sums all styles, so counts {0:2,1:5} show 7; ADD and
		// REDUCE only step the current total.
		handler1 = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == ADD) {
					allCount = allCount + 1;
					tv_set_detail_count.setText(allCount + "");
				} else if (msg.what == REDUCE) {
					allCount = allCount - 1;
					if (allCount < 0) {
						allCount = 0;
					}
					tv_set_detail_count.setText(allCount + "");
				} else if (msg.what == AddCount) {
					int sum = 0;
					for (int i = 0; i < listCount.size(); i++) {
						sum = sum + listCount.get(i).get(i);
						allCount = sum;
						tv_set_detail_count.setText(sum + "");
					}

				}

			};
		};
		iv_homeDetail_pw_icon.setImageUrl(this, getIntent()
				.getStringExtra("icon"));
		ll_pw_dissmiss = (LinearLayout) popupWindow_view
				.findViewById(R.id.ll_pw_dissmiss);
		ll_pw_dissmiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pw.dismiss();
			}
		});

		tv_home_pw_price = (TextView) popupWindow_view
				.findViewById(R.id.tv_home_pw_price);

		iv_pw_set_dismiss = (ImageView) popupWindow_view
				.findViewById(R.id.iv_pw_set_dismiss);

		gv_style_color = (ListView) popupWindow_view
				.findViewById(R.id.gv_style_color);

		btn_set_ok = (Button) popupWindow_view.findViewById(R.id.btn_set_ok);

		// Sample mode shows a fixed quantity of 1 and lets a row tap choose saStyle, which
		// sampaleBuy then requires.
		if (saORadORaddbuy.equals("sa")) {
			tv_set_detail_count.setText(1 + "");

			Drawable drawable = getResources().getDrawable(
					R.drawable.shape_btn_bg_red);
			gv_style_color.setSelector(drawable);
			gv_style_color.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					saStyle = mystylelist.get(position);

				}
			});
		}
		// The style list appears only when the first entry is non-blank, and mystylelist must
		// contain at least one element.
		if (!mystylelist.get(0).toString().equals("")) {
			gv_style_color.setAdapter(new mmAdapter());
		}
		// Sample mode shows saPrice; the other modes show pricenow.
		if (saORadORaddbuy.equals("sa")) {
			tv_home_pw_price.setText("¥"
					+ getIntent().getStringExtra("saPrice"));
		} else {
			tv_home_pw_price.setText("¥"
					+ getIntent().getStringExtra("pricenow"));
		}

		// The buttons are wired before pw exists; pw is created last as a full-screen, focusable
		// popup.
		btn_set_ok.setOnClickListener(new mmOnClickListener());
		iv_pw_set_dismiss.setOnClickListener(new mmOnClickListener());

		// 创建PopupWindow实例,宽度和高度
		pw = new PopupWindow(popupWindow_view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);

	}

	/**
	 * Close hides the popup; confirm runs the request that matches saORadORaddbuy. Sample mode
	 * fixes allCount at 1.
	 */
	class mmOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_pw_set_dismiss:
				pw.dismiss();
				break;
			case R.id.btn_set_ok:
				// 支持多规格
				if (saORadORaddbuy.equals("sa")) {
					allCount = 1;
					sampaleBuy();
				} else if (saORadORaddbuy.equals("ad")) {
					advanceBuy();
				} else if (saORadORaddbuy.equals("addbuy")) {
					addBuy();
				}

				break;
			}

		}

	}

	/**
	 * Builds the advance order product string and sends it under -26. Entries are id_count_style
	 * joined by "|"; id "7" with counts 2 and 3 for styles A and B gives "7_2_A|7_3_B".
	 */
	private void advanceBuy() {
		if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
			map = new HashMap<String, String>();
			map.put("type", "order_before");
			adStyle = "";
			if (allCount < Integer.parseInt(min_num)) {
				Futil.showMessage("最少购买" + min_num + "个产品");
			} else {
				if (mapcheck.containsValue(true)) {
					for (int i = 0; i < listCount.size(); i++) {
						if (listCount.get(i).get(i) != 0) {
							adStyle = adStyle + "|" + id + "_"
									+ listCount.get(i).get(i) + "_"
									+ listStyle.get(i).get(i);
						}
					}
					adStyle = adStyle.substring(1, adStyle.length());
					map.put("product", adStyle);

					Futil.AddHashMap(map);
					Futil.xutils("http://www.shop.example/api/order.php", map, handler, -26);
					pw.dismiss();
				} else {
					Futil.showMessage("请选择规格");
				}
			}

		} else {
			Futil.showMessage("请先登录");
		}
	}

	/**
	 * Requests a one-unit sample of saStyle under -19. The product string is built before the
	 * check, but it is only sent when a style was chosen.
	 */
	private void sampaleBuy() {
		if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
			map = new HashMap<String, String>();
			map.put("type", "order_before_sample");
			map.put("product", id + "_" + "1" + "_" + saStyle);
			if (saStyle.equals("")) {
				Futil.showMessage("请选择规格");
			} else {
				Futil.AddHashMap(map);
				Futil.xutils("http://www.shop.example/api/order.php", map, handler, -19);
				pw.dismiss();
			}
		} else {
			Futil.showMessage("请先登录");
		}
	}

	/**
	 * Cached row views for the recommendation grid.
	 */
	static class ViewHolder {
		LoadNetImageView iv_recommend_icon;
		TextView tv_recommend_name;
		TextView tv_recommend_price;
		TextView tv_recommend_personCount;
	}

	private LinearLayout ll_pw_dissmiss;
	private ImageView iv_pw_set_dismiss;
	private Button btn_set_ok;

	/**
	 * One row per style, with add, reduce and an editable count. Every change writes into the
	 * shared maps and tells handler1 to update the total.
	 */
	class mmAdapter extends BaseAdapter {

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

		@Override
		public View getView(final int position, View convertview,
				ViewGroup arg2) {
			final ViewHolder1 holder;
			if (convertview == null) {
				holder = new ViewHolder1();
				convertview = View.inflate(GraphicDetailsActivity.this,
						R.layout.item_style_color, null);
				holder.tv_pw_color1 = (TextView) convertview
						.findViewById(R.id.tv_pw_color1);
				holder.tv_shuliang_reduce = (TextView) convertview
						.findViewById(R.id.tv_shuliang_reduce);
				holder.et_shuliang_count = (EditText) convertview
						.findViewById(R.id.et_shuliang_count);
				holder.tv_shuliang_add = (TextView) convertview
						.findViewById(R.id.tv_shuliang_add);
				holder.rl_mystyle = (RelativeLayout) convertview
						.findViewById(R.id.rl_mystyle);

				holder.shuliang_home = convertview
						.findViewById(R.id.shuliang_home);
				convertview.setTag(holder);
			} else {
				holder = (ViewHolder1) convertview.getTag();
			}

			holder.et_shuliang_count.setText(listCount.get(position).get(
					position)
					+ "");

			// Tapping the count opens a dialog to type a number. Input made only of zeros, or left
			// blank, clears the style. Anything else is parsed, so "05" becomes 5, and non-numeric
			// or overflowing text throws.
			holder.et_shuliang_count.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					View view = View.inflate(GraphicDetailsActivity.this,
							R.layout.addcount, null);
					tv_addCount = (TextView) view.findViewById(R.id.tv_addCount);
					et_addCount = (EditText) view.findViewById(R.id.et_addCount);
					tv_addCount.setText(mystylelist.get(position));
					new AlertDialog.Builder(GraphicDetailsActivity.this)
							.setView(view)
							.setNegativeButton("取消", null)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											if (!et_addCount.getText().toString().matches("0*")) {
												mapCount.put(
														position,
														Integer.parseInt(et_addCount
																.getText()
																.toString()));
												listCount.remove(position);
												listCount.add(position,
														mapCount);
												holder.et_shuliang_count
														.setText(et_addCount.getText().toString());
												mapStyle.put(position,
														holder.tv_pw_color1.getText()
																.toString());
												mapcheck.put(position, true);
												listcheck.remove(position);
												listcheck.add(position,
														mapcheck);
												listStyle.remove(position);
												listStyle.add(position,
														mapStyle);
												holder.tv_pw_color1.setBackgroundResource(R.drawable.shape_btn_bg_red);
											} else {
												mapCount.put(position, 0);
												mapStyle.put(position, "_");
												mapcheck.put(position, false);
												holder.et_shuliang_count.setText("0");
												holder.tv_pw_color1.setBackgroundResource(R.drawable.shape_btn_bg_color);
											}
											// The typed value replaces this row's count, so the
											// total is recomputed from every style rather than
											// stepped.
											handler1.sendEmptyMessage(AddCount);
										}

									}).show();

				}

			});

			holder.et_shuliang_count
					.setText(listCount.get(position).get(position) + "");
			holder.tv_pw_color1.setText(mystylelist.get(position).toString());
			// A red background marks a style checked in mapcheck.
			if (listcheck.get(position).get(position)) {
				holder.tv_pw_color1
						.setBackgroundResource(R.drawable.shape_btn_bg_red);
			} else {
				holder.tv_pw_color1
						.setBackgroundResource(R.drawable.shape_btn_bg_color);
			}
			// Sample mode hides the quantity controls, since only one unit of a tapped style is
			// ordered.
			if (saORadORaddbuy.equals("sa")) {

				holder.shuliang_home.setVisibility(View.GONE);
			} else {

				// Adds one to this row's shown count, stores its style name and checks it, then
				// asks handler1 to add one to the total.
				holder.tv_shuliang_add.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String str = holder.et_shuliang_count.getText()
								.toString();
						int count = Integer.parseInt(str);
						count = count + 1;
						holder.et_shuliang_count.setText(count + "");
						holder.tv_pw_color1
								.setBackgroundResource(R.drawable.shape_btn_bg_red);
						String str1 = holder.et_shuliang_count.getText()
								.toString();
						mapCount.put(position, Integer.parseInt(str1));
						listCount.remove(position);
						listCount.add(position, mapCount);
						mapStyle.put(position, holder.tv_pw_color1.getText()
								.toString());
						mapcheck.put(position, true);
						listcheck.remove(position);
						listcheck.add(position, mapcheck);
						listStyle.remove(position);
						listStyle.add(position, mapStyle);
						handler1.sendEmptyMessage(ADD);
					}

				});

				// Acts only when the result is zero or more. Going from 1 to 0 sets the style to
				// "_" and unchecks it; otherwise the row stays checked. REDUCE then lowers the
				// total by one, never below zero.
				holder.tv_shuliang_reduce
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								String str = holder.et_shuliang_count.getText()
										.toString();
								int count = Integer.parseInt(str);

								count = count - 1;
								if (count >= 0) {

									holder.et_shuliang_count.setText(count + "");

									if (holder.et_shuliang_count.getText()
											.toString().equals("0")) {
										holder.tv_pw_color1
												.setBackgroundResource(R.drawable.shape_btn_bg_color);
										String str1 = holder.et_shuliang_count
												.getText().toString();
										mapCount.put(position,
												Integer.parseInt(str1));
										listCount.remove(position);
										listCount.add(position, mapCount);
										mapStyle.put(position, "_");
										mapcheck.put(position, false);
										listcheck.remove(position);
										listcheck.add(position, mapcheck);
										listStyle.remove(position);
										listStyle.add(position, mapStyle);
									} else {
										String str1 = holder.et_shuliang_count
												.getText().toString();
										mapCount.put(position,
												Integer.parseInt(str1));
										listCount.remove(position);
										listCount.add(position, mapCount);
										mapStyle
												.put(position,
														holder.tv_pw_color1
																.getText()
																.toString());
										mapcheck.put(position, true);
										listcheck.remove(position);
										listcheck.add(position, mapcheck);
										listStyle.remove(position);
										listStyle.add(position, mapStyle);
										holder.tv_pw_color1
												.setBackgroundResource(R.drawable.shape_btn_bg_red);
									}
									handler1.sendEmptyMessage(REDUCE);
								}
							}

						});
			}

			return convertview;
		}

	}

}
