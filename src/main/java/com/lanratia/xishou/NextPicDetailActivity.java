/*
 * Displays one product's detail screen, whose FrameLayout swaps between three tabs: two WebView
 * pages loaded from the "info_url" and "standard_url" intent extras, and a paged pull-to-refresh
 * grid of recommended products fetched from the server. Bottom buttons check the "ISLOGIN"
 * preference and then send a want-to-buy quantity from a dialog, an on-notice request, or a sample
 * order picked through a style popup. Every request hands its reply to the single Handler with a
 * negative message code. The Handler shows the server text, fills the grid, or opens the next
 * activity with price extras. The fields id, saStyle, pager, page_total and list are shared
 * between the click paths and the Handler, so one path's changes show up in what the other path
 * sends or displays.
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
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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

/**
 *图文详情activity
 */
public class NextPicDetailActivity extends Activity {

	private String pricenow;
	private List<String> style_list;
	private int ii =0;
	private LinearLayout ll_title_canshu_1, ll_title_tuwen_1, ll_title_tuijian_1;
	private View view;
	private PopupWindow pw;
	/**
	 * Style labels from the "standard1" intent extra; onCreate sizes the per-row state lists by
	 * it, and the popup lists one row per entry, so the caller must supply this list.
	 */
	private List<String> mystylelist;
	private LinearLayout ll_bg_canshu_1, ll_bg_tuwen_1, ll_bg_tuijian_1;
	private ImageView iv_graphic_back_1, iv_graphic_buy_1;
	private TextView tv_graphic_tuwen_1, tv_graphic_canshu_1,
			tv_graphic_tuijian_1, tv_next_buymore21, tv_next_shangjia22,
			tv_next_yangpin23;
	private ListView gv_style_color;
	private TextView tv_pw_color1, tv_pw_yangshi1, tv_vp;
	private ViewPager vp_big_icon;
	private String min_num;

	private String count = "1";//数量，默认为1

	private List<String> style11;
	private List<String> style22;
	private List<String> style33;
	/**
	 * Parts of the "standard_yuyue" string built by the -26 reply; an empty value means that part
	 * is left out of the joined string.
	 */
	private String color = "";
	private String style_intent1 = "";
	private String style_intent2 = "";
	private String style_intent3 = "";
	private String total1;
	/**
	 * One-based page of recommended products to request; page_total holds the page count from the
	 * last good reply and starts at 1, so a second page is only allowed after a reply has said
	 * there is one.
	 */
	private int pager = 1;
	private int page_total = 1;
	private ImageView iv_pw_set_dismiss;

	private int mcheck = 0;

	/**
	 * The style, count and check lists do not hold one map per row; each list entry is this same
	 * map object, so row n's state is the map's value under key n.
	 */
	private HashMap<Integer, String> mapStyle = new HashMap<Integer, String>();
	private List<HashMap<Integer, String>> listStyle = new ArrayList<HashMap<Integer, String>>();
	private HashMap<Integer, Integer> mapCount = new HashMap<Integer, Integer>();
	private List<HashMap<Integer, Integer>> listCount = new ArrayList<HashMap<Integer, Integer>>();
	private HashMap<Integer, Boolean> mapcheck = new HashMap<Integer, Boolean>();
	private List<HashMap<Integer, Boolean>> listcheck = new ArrayList<HashMap<Integer, Boolean>>();
	private String adStyle = "";
	private int count_buy;
	private FrameLayout fl_graphic_pager_1;
	private TextView tv_set_detail_count;
	private LoadNetImageView iv_homeDetail_pw_icon;
	private TextView tv_home_pw_price;
	private Button btn_set_ok;
	private LinearLayout ll_pw_dissmiss;
	private PullToRefreshGridView gv_graphic_recommend;
	/**
	 * Products shown in the recommend grid; it is replaced when page 1 arrives or on pull-down,
	 * and grown when a later page arrives.
	 */
	private List<RecommendBean> list;
	private mAdapter adapter;
	private HashMap<String, String> map;
	private WebView wb_graphic;
	private ScrollView sc_graphic_detail;
	/**
	 * Style label last tapped in the popup list; sampaleBuy and the -19 reply both put it after
	 * "id_1_", so both must run with the same value.
	 */
	private String saStyle;
	private EditText et_shuliang_count;
	private LoadNetImageView iv_historyDetail_pw_icon;
	private TextView tv_historyDetail_pw_name;
	private TextView tv_historyDetail_pw_price;
	private TextView tv_shuliang_reduce;
	private TextView tv_shuliang_add;
	private AlertDialog dialog;

	/**
	 * Runs on the main thread and dispatches on msg.what, which matches the code passed with each
	 * request: -19 sample order, -42 want-buy, -43 on-notice, -44 recommend page, and -26
	 * appointment data. Every branch expects msg.obj to be a JSONObject with a "state" field,
	 * where "1" means success.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Sample-order reply: on success it opens SampleBuyActivity with the product icon,
			// name, price strings and the same "id_1_style" standard that sampaleBuy sent.
			if (msg.what == -19) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (obj.getString("state").equals("1")) {
						Intent intent2 = new Intent(NextPicDetailActivity.this,
								SampleBuyActivity.class);
						String icon_url = obj.getJSONObject("return_data")
								.getString("product_ico");
						intent2.putExtra("icon_url", icon_url);
						intent2.putExtra("standard",
								id + "_" + "1" + "_"
										+ saStyle);

						Log.e("TAG", id + "_" + "1" + "_"
								+ saStyle);

						String send_fee1 = obj.getJSONObject("return_data")
								.getString("send_fee");
						// Parsing to double changes the text, so a send_fee of "10" shows as "快递
						// 10.0".
						double send_fee = Double.parseDouble(send_fee1);
						intent2.putExtra("send_fee", "快递 " + send_fee);
						intent2.putExtra("product_price",
								"￥ "
										+ obj.getJSONObject("return_data")
												.getString("product_price")
										+ "x1");
						intent2.putExtra("product_price1",
								"￥ "
										+ obj.getJSONObject("return_data")
												.getString("product_price")
										+ "x1x10%");
						String dingjin = obj
								.getJSONObject("return_data")
								.getString("product_price");
						intent2.putExtra(
								"product_dingjin",
								"￥"
										+ obj.getJSONObject("return_data")
												.getString("product_price"));
						intent2.putExtra("product_name",
								obj.getJSONObject("return_data").getString(
										"product_name"));
						// sendfee is the numeric sum, not string joining: price "99.5" and fee
						// "10" give 109.5 + "" = "109.5".
						double productPrice = Double.parseDouble(dingjin);
						intent2.putExtra("sendfee", productPrice + send_fee + "");
						// Same call as in the -26 branch except for the third argument, "all" here
						// versus "part" there, written just before the next screen opens.
						Futil.saveValue(getApplication(), "all", "all", 2);
						startActivity(intent2);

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
						Intent intent = new Intent(NextPicDetailActivity.this,
								AppointmentActivity.class);
						JSONObject returnData = obj.getJSONObject("return_data");
						JSONArray array = returnData.getJSONArray("product_list");
						JSONObject jsonObject1 = array.getJSONObject(0);

						intent.putExtra("icon_yugou_url",
								jsonObject1.getString("product_ico"));

						String send_fee1 = jsonObject1.getString("send_fee");
						double send_fee = Double.parseDouble(send_fee1);
						// Joins the non-empty parts among style_intent2, color and style_intent3
						// with commas after "id_1_": for example, style_intent2 "A", empty color
						// and style_intent3 "B" give "id_1_A,B". If all three are empty, no branch
						// matches and "standard_yuyue" is not set.
						if (!style_intent2.equals("") && !color.equals("")
								&& !style_intent3.equals("")) {
							intent.putExtra("standard_yuyue",
									id + "_" + "1" + "_"
											+ style_intent2 + "," + color + ","
											+ style_intent3);
						} else if (style_intent2.equals("") && !color.equals("")
								&& !style_intent3.equals("")) {
							intent.putExtra("standard_yuyue", id + "_" + "1"
									+ "_" + color + "," + style_intent3);
						} else if (!style_intent2.equals("") && color.equals("")
								&& !style_intent3.equals("")) {
							intent.putExtra("standard_yuyue", id + "_" + "1"
									+ "_" + style_intent2 + "," + style_intent3);
						} else if (!style_intent2.equals("") && !color.equals("")
								&& style_intent3.equals("")) {
							intent.putExtra("standard_yuyue", id + "_" + "1"
									+ "_" + style_intent2 + "," + color);
						} else if (style_intent2.equals("") && color.equals("")
								&& !style_intent3.equals("")) {
							intent.putExtra("standard_yuyue", id + "_" + "1"
									+ "_" + style_intent3);
						} else if (style_intent2.equals("") && !color.equals("")
								&& style_intent3.equals("")) {
							intent.putExtra("standard_yuyue", id + "_" + "1"
									+ "_" + color);
						} else if (!style_intent2.equals("") && color.equals("")
								&& style_intent3.equals("")) {
							intent.putExtra("standard_yuyue", id + "_" + "1"
									+ "_" + style_intent2);
						}
						intent.putExtra("yugou_send_fee", send_fee + "");
						intent.putExtra("yugou_send_product_price",
								jsonObject1.getString("product_price"));
						intent.putExtra("yugou_send_product_price1", "￥ "
								+ jsonObject1.getString("product_price")
								+ "x1x10%");
						jsonObject1.getString("product_price");
						intent.putExtra(
								"yugou_send_product_price2",
								"￥"
										+ jsonObject1.getString("product_price"));
						String send_product_name = jsonObject1
								.getString("product_name");
						intent.putExtra("yugou_send_product_name",
								send_product_name);
						intent.putExtra("count", count);
						Futil.saveValue(getApplication(), "all", "part", 2);
						startActivity(intent);
					} else {
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -15) {
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					if (jsonObject.getString("state").equals("1")) {
						String info = jsonObject.getString("return_data");
						Futil.showMessage(info);
					} else {
						Futil.showMessage("请选择规格");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			} else if (msg.what == -42) {
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					if (jsonObject.getString("state").equals("1")) {
						Futil.showMessage(jsonObject.getString("return_data"));
					} else {
						Futil.showMessage(jsonObject.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			} else if (msg.what == -43) {
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					if (jsonObject.getString("state").equals("1")) {
						Futil.showMessage(jsonObject.getString("return_data"));
					} else {
						Futil.showMessage(jsonObject.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			} else if (msg.what == -44) {
				JSONObject jsonObject = (JSONObject) msg.obj;

				try {
					gv_graphic_recommend.onRefreshComplete();
					// pager was already incremented by the pull-up before the request, so going
					// past the known total undoes that step and drops the reply: with page_total
					// 3, pulling up from page 3 makes pager 4, and it returns to 3 here.
					if (pager > page_total) {
						pager--;
						Futil.showMessage("已经是最后一页了");
					} else {
						if (jsonObject.getString("state").equals("1")) {
							JSONObject return_data = jsonObject
									.getJSONObject("return_data");
							JSONObject page = return_data
									.getJSONObject("page");
							String page_total2 = page
									.getString("page_total");
							// Update the page count before the next pull-up compares against it.
							page_total = Integer.parseInt(page_total2);
							JSONArray array = return_data.getJSONArray("list");
							// Page 1 starts a fresh list, while later pages are appended after the
							// rows already shown.
							if (pager == 1) {
								list = new ArrayList<RecommendBean>();
							}
							for (int i = 0; i < array.length(); i++) {
								RecommendBean bean = new RecommendBean();
								// This local id hides the activity's id field only inside this
								// loop.
								String id = array.getJSONObject(i).getString(
										"id");
								bean.setId(id);
								String product_ico = array.getJSONObject(i)
										.getString("product_ico");
								bean.setProduct_ico(product_ico);
								String product_id = array.getJSONObject(i)
										.getString("product_id");
								bean.setProduct_id(product_id);
								String product_name = array.getJSONObject(i)
										.getString("product_name");
								bean.setProduct_name(product_name);
								Log.e("TAG", array.getJSONObject(i).getString(
										"product_name"));
								String product_price = array.getJSONObject(i)
										.getString("product_price");
								bean.setProduct_price(product_price);
								String sales_num = array.getJSONObject(i)
										.getString("sales_num");
								bean.setSales_num(sales_num);
								list.add(bean);
							}
							if (!list.isEmpty()) {
								Log.e("TAG", list.get(0).getProduct_ico());
							}
							// A new adapter is set after each page, and it reads the list field
							// directly, so appended rows appear once it is set.
							adapter = new mAdapter();
							gv_graphic_recommend.setAdapter(adapter);
							gv_graphic_recommend
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int position, long arg3) {
											Intent intent = new Intent(
													NextPicDetailActivity.this,
													HomeDetailActivity.class);
											String id = list.get(position).getId();
											intent.putExtra("PUD_ID", id);
											intent.putExtra("CollectionORhome",
													"home");
											SPUtils.putString(
													NextPicDetailActivity.this,
													"ISBUY", "HOME");
											// Opens the tapped product's detail with its id, marks
											// "ISBUY" as "HOME", and closes this screen.
											NextPicDetailActivity.this
													.startActivityForResult(intent, 10000);
											finish();
										}

									});
						} else {
							Futil.showMessage(jsonObject
									.getString("return_data"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Product id from the "PUD_ID" extra, used as the prefix of the "id_1_style" standard strings.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_next_pic_detail);
		// The first tab page is inflated here and added to the frame only at the end, after its
		// WebView has started loading.
		View view = View.inflate(this, R.layout.pager_graphic_details, null);
		id = getIntent().getStringExtra("PUD_ID");
		wb_graphic = (WebView) view.findViewById(R.id.wb_graphic);
		mystylelist = getIntent().getStringArrayListExtra("standard1");
		// Fills every row's count with 0, style with "_" and check with false, and adds that same
		// map object once per style, so the lists have mystylelist.size() entries before the
		// popup's remove/add loop runs.
		for (int j = 0; j < mystylelist.size(); j++) {
			mapcheck.put(j, false);
			listcheck.add(j, mapcheck);
			mapCount.put(j, 0);
			mapStyle.put(j, "_");
			listStyle.add(j, mapStyle);
			listCount.add(j, mapCount);
		}
		// init must run before the tab colours below are set, because it is what assigns these
		// views.
		init();
		tv_graphic_canshu_1.setTextColor(Color.BLACK);
		tv_graphic_tuijian_1.setTextColor(Color.BLACK);
		tv_graphic_tuwen_1.setTextColor(Color.RED);
		ll_bg_canshu_1.setVisibility(View.INVISIBLE);
		ll_bg_tuijian_1.setVisibility(View.INVISIBLE);
		ll_bg_tuwen_1.setVisibility(View.VISIBLE);
		// Starts on the info_url tab, matching the red label and visible background set just
		// above.
		wb_graphic.loadUrl(getIntent().getStringExtra("info_url"));
		fl_graphic_pager_1.addView(view);
	}

	private void init() {
		fl_graphic_pager_1 = (FrameLayout) findViewById(R.id.fl_graphic_pager_1);

		iv_graphic_back_1 = (ImageView) findViewById(R.id.iv_graphic_back_1);
		iv_graphic_buy_1 = (ImageView) findViewById(R.id.iv_graphic_buy_1);
		ll_title_canshu_1 = (LinearLayout) findViewById(R.id.ll_title_canshu_1);
		ll_title_tuwen_1 = (LinearLayout) findViewById(R.id.ll_title_tuwen_1);
		ll_title_tuijian_1 = (LinearLayout) findViewById(R.id.ll_title_tuijian_1);
		ll_bg_canshu_1 = (LinearLayout) findViewById(R.id.ll_bg_canshu_1);
		ll_bg_tuwen_1 = (LinearLayout) findViewById(R.id.ll_bg_tuwen_1);
		ll_bg_tuijian_1 = (LinearLayout) findViewById(R.id.ll_bg_tuijian_1);
		tv_graphic_tuwen_1 = (TextView) findViewById(R.id.tv_graphic_tuwen_1);
		tv_graphic_canshu_1 = (TextView) findViewById(R.id.tv_graphic_canshu_1);
		tv_graphic_tuijian_1 = (TextView) findViewById(R.id.tv_graphic_tuijian_1);
		tv_next_buymore21 = (TextView) findViewById(R.id.tv_next_buymore21);
		tv_next_shangjia22 = (TextView) findViewById(R.id.tv_next_shangjia22);
		tv_next_yangpin23 = (TextView) findViewById(R.id.tv_next_yangpin23);

		ll_title_canshu_1.setOnClickListener(new mOnClickListener());
		ll_title_tuwen_1.setOnClickListener(new mOnClickListener());
		ll_title_tuijian_1.setOnClickListener(new mOnClickListener());
		tv_next_buymore21.setOnClickListener(new mOnClickListener());
		tv_next_shangjia22.setOnClickListener(new mOnClickListener());
		tv_next_yangpin23.setOnClickListener(new mOnClickListener());
		iv_graphic_back_1.setOnClickListener(new mOnClickListener());
		iv_graphic_buy_1.setOnClickListener(new mOnClickListener());
	}

	class mOnClickListener implements View.OnClickListener,
			PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onClick(View v) {
			// Each title tab inflates a fresh page, points wb_graphic at the new WebView, and
			// replaces everything in the frame. Red text and a visible background mark the active
			// tab.
			switch (v.getId()) {
			case R.id.ll_title_canshu_1: {
				ii = 1;
				tv_graphic_canshu_1.setTextColor(Color.RED);
				tv_graphic_tuijian_1.setTextColor(Color.BLACK);
				tv_graphic_tuwen_1.setTextColor(Color.BLACK);
				ll_bg_canshu_1.setVisibility(View.VISIBLE);
				ll_bg_tuijian_1.setVisibility(View.INVISIBLE);
				ll_bg_tuwen_1.setVisibility(View.INVISIBLE);
				View view1 = View.inflate(NextPicDetailActivity.this,
						R.layout.pager_graphic_details, null);
				sc_graphic_detail = (ScrollView) view1
						.findViewById(R.id.sc_graphic_detail);
				wb_graphic = (WebView) view1.findViewById(R.id.wb_graphic);
				wb_graphic.loadUrl(getIntent().getStringExtra("standard_url"));
				fl_graphic_pager_1.removeAllViews();
				fl_graphic_pager_1.addView(view1);
				break;
			}

			case R.id.ll_title_tuwen_1:
				ii = 0;
				tv_graphic_canshu_1.setTextColor(Color.BLACK);
				tv_graphic_tuijian_1.setTextColor(Color.BLACK);
				tv_graphic_tuwen_1.setTextColor(Color.RED);
				ll_bg_canshu_1.setVisibility(View.INVISIBLE);
				ll_bg_tuijian_1.setVisibility(View.INVISIBLE);
				ll_bg_tuwen_1.setVisibility(View.VISIBLE);
				view = View.inflate(NextPicDetailActivity.this,
						R.layout.pager_graphic_details, null);
				sc_graphic_detail = (ScrollView) view
						.findViewById(R.id.sc_graphic_detail);
				wb_graphic = (WebView) view.findViewById(R.id.wb_graphic);
				wb_graphic.loadUrl(getIntent().getStringExtra("info_url"));
				fl_graphic_pager_1.removeAllViews();
				fl_graphic_pager_1.addView(view);

				break;

			case R.id.ll_title_tuijian_1: {
				tv_graphic_canshu_1.setTextColor(Color.BLACK);
				tv_graphic_tuijian_1.setTextColor(Color.RED);
				tv_graphic_tuwen_1.setTextColor(Color.BLACK);
				ll_bg_canshu_1.setVisibility(View.INVISIBLE);
				ll_bg_tuijian_1.setVisibility(View.VISIBLE);
				ll_bg_tuwen_1.setVisibility(View.INVISIBLE);
				View view2 = View.inflate(NextPicDetailActivity.this,
						R.layout.pager_graphic_recommend, null);
				gv_graphic_recommend = (PullToRefreshGridView) view2
						.findViewById(R.id.gv_graphic_recommend);
				// Opening the recommend tab always restarts from page 1. The request goes out
				// before the listener is set, and its reply fills the grid later through the
				// handler's -44 branch.
				pager = 1;
				getRecommendData();
				gv_graphic_recommend.setMode(PullToRefreshBase.Mode.BOTH);
				gv_graphic_recommend.setOnRefreshListener(this);
				fl_graphic_pager_1.removeAllViews();
				fl_graphic_pager_1.addView(view2);

				break;
			}

			// Shows a quantity dialog with the product's icon, name and price from the intent
			// extras; confirming sends a "want_buy" request whose reply arrives as -42.
			case R.id.tv_next_buymore21:
				if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {

					if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
						// 用自定义的view填充AlertDialog
						view = View.inflate(NextPicDetailActivity.this,R.layout.chosebuy,null);
						iv_historyDetail_pw_icon = (LoadNetImageView) view
								.findViewById(R.id.iv_historyDetail_pw_icon);
						tv_historyDetail_pw_name = (TextView) view
								.findViewById(R.id.tv_historyDetail_pw_name);
						tv_historyDetail_pw_price = (TextView) view
								.findViewById(R.id.tv_historyDetail_pw_price);
						tv_shuliang_reduce = (TextView) view
								.findViewById(R.id.tv_shuliang_reduce);
						tv_shuliang_add = (TextView) view
								.findViewById(R.id.tv_shuliang_add);
						et_shuliang_count = (EditText) view
								.findViewById(R.id.et_shuliang_count);
						iv_historyDetail_pw_icon.setImageUrl(getApplication(),
								getIntent().getStringExtra("icon"));
						tv_historyDetail_pw_name.setText(getIntent()
								.getStringExtra("name"));
						tv_historyDetail_pw_price.setText("¥"
								+ getIntent().getStringExtra("price"));
						tv_shuliang_add.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// An empty field counts as 0, so tapping add on a blank field
								// shows "1"; "3" becomes "4".
								String nowCountString = et_shuliang_count
										.getText().toString();
								nowCount = nowCountString.equals("") ? 0 : Integer
										.parseInt(nowCountString);
								nowCount = nowCount + 1;
								et_shuliang_count.setText(nowCount + "");
							}
						});
						tv_shuliang_reduce
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										String nowCountString = et_shuliang_count
												.getText().toString();
										nowCount = nowCountString.equals("") ? 0 : Integer
												.parseInt(nowCountString);
										// Clamped so the count never shows below zero: "0" minus
										// one gives -1, which is reset to 0.
										nowCount = nowCount - 1;
										if (nowCount < 0) {
											nowCount = 0;
										}
										et_shuliang_count.setText(nowCount
												+ "");
									}
								});
						dialog = new AlertDialog.Builder(
								NextPicDetailActivity.this)
								.setView(view)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												HashMap<String, String> map = new HashMap<String, String>();
												map.put("type", "want_buy");
												map.put("want_type", "2");
												// Sends the field's text after trimming, not
												// nowCount, so a quantity typed by hand is sent as
												// typed.
												map.put("nums",
														et_shuliang_count
																.getText()
																.toString()
																.trim());
												map.put("advance_id",
														getIntent()
																.getStringExtra(
																		"PUD_ID"));
												Futil.AddHashMap(map);
												Futil.xutils(
														"http://www.shop.example/api/advance.php",
														map, handler, -42);
											}
										}).setNegativeButton("取消", null).show();
					}
				}else{
					Futil.showMessage("请先登录");
				}
				break;

			// Asks the server for an "on_notice" action on this product id; the reply is handled
			// as -43.
			case R.id.tv_next_shangjia22:
				if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "on_notice");
					map.put("advance_id",
							getIntent().getStringExtra("PUD_ID"));
					Futil.AddHashMap(map);
					Futil.xutils("http://www.shop.example/api/advance.php", map, handler, -43);
				}else {
					Futil.showMessage("请先登录");
				}
				break;

			case R.id.tv_next_yangpin23:

				if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
					initPopuptWindow1();
					// initPopuptWindow1 must run first because it builds a new pw each time, which
					// also resets the row state.
					pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			
				}else {
					Futil.showMessage("请先登录");
				}
				break;

			case R.id.iv_graphic_back_1:
				finish();
				break;

			// Writes "ToMain" as "5" before opening MainActivity, then closes this screen.
			case R.id.iv_graphic_buy_1:
				if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
					SPUtils.putString(getApplication(), "ToMain", "5");
					Intent intent3 = new Intent(getApplication(),
							MainActivity.class);
					startActivity(intent3);
					finish();
			
				}else {
					Futil.showMessage("请先登录");
				}
				break;
			}
		}

		/**
		 * Empties the list and tells any existing adapter, so the grid shows nothing until page 1
		 * arrives.
		 */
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
			// Increments before requesting; the -44 branch undoes this if the new page is past
			// page_total.
			pager = pager + 1;
			getRecommendData();
		}

	}

	/**
	 *加载规格布局popuptWindow
	 */
	protected void initPopuptWindow1() {

		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.activity_set_detail, null, false);
		// Resets each row to count 0, style "_" and unchecked. It then removes entry j and
		// reinserts the shared map at j, so the list sizes stay equal to mystylelist.size(): with
		// 3 styles, remove(0) then add(0) still leaves 3 entries.
		for (int j = 0; j < mystylelist.size(); j++) {
			mapcheck.put(j, false);
			mapCount.put(j, 0);
			mapStyle.put(j, "_");
			listcheck.remove(j);
			listCount.remove(j);
			listStyle.remove(j);
			listcheck.add(j, mapcheck);
			listCount.add(j, mapCount);
			listStyle.add(j, mapStyle);
		}
		iv_homeDetail_pw_icon = (LoadNetImageView) popupWindow_view
				.findViewById(R.id.iv_homeDetail_pw_icon);
		tv_set_detail_count = (TextView) popupWindow_view
				.findViewById(R.id.tv_set_detail_count);
		iv_homeDetail_pw_icon.setImageUrl(NextPicDetailActivity.this, getIntent().getStringExtra("icon"));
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
		tv_set_detail_count.setText("1");
		Drawable shape_btn_bg_red = NextPicDetailActivity.this.getResources()
				.getDrawable(R.drawable.shape_btn_bg_red);
		gv_style_color.setSelector(shape_btn_bg_red);
		// Tapping a row only records its label in saStyle; nothing is sent until the OK button is
		// pressed.
		gv_style_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				saStyle = mystylelist.get(position);
			}
		});

		// Needs at least one style. When the first label is empty no adapter is set, the list
		// stays blank, and saStyle keeps whatever value it had before.
		if (!mystylelist.get(0).toString().equals("")) {
			gv_style_color.setAdapter(new mmAdapter());
		}

		tv_home_pw_price
				.setText("¥" + getIntent().getStringExtra("pricenow"));
		btn_set_ok.setOnClickListener(new mmOnClickListener());
		iv_pw_set_dismiss.setOnClickListener(new mmOnClickListener());
		// The last argument makes the window focusable, and its size fills the screen; it is shown
		// by the caller, not here.
		pw = new PopupWindow(popupWindow_view,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
	}

	/**
	 * Lists one row per style label, using the popup's shared count and check maps keyed by row
	 * position.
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
			// Reuses the view holder type declared in HomeDetailActivity for the item_style_color
			// row.
			HomeDetailActivity.ViewHolder1 holder1 = null;
			if (convertview == null) {
				holder1 = new HomeDetailActivity.ViewHolder1();
				convertview = View.inflate(getApplication(),
						R.layout.item_style_color, null);
				holder1.tv_pw_color1 = (TextView) convertview
						.findViewById(R.id.tv_pw_color1);
				holder1.tv_shuliang_reduce = (TextView) convertview
						.findViewById(R.id.tv_shuliang_reduce);
				holder1.et_shuliang_count = (EditText) convertview
						.findViewById(R.id.et_shuliang_count);
				holder1.tv_shuliang_add = (TextView) convertview
						.findViewById(R.id.tv_shuliang_add);
				holder1.rl_mystyle = (RelativeLayout) convertview
						.findViewById(R.id.rl_mystyle);
				holder1.shuliang_home = convertview
						.findViewById(R.id.shuliang_home);
				convertview.setTag(holder1);
			} else {
				holder1 = (HomeDetailActivity.ViewHolder1) convertview
						.getTag();
			}
			// Because every list entry is the same map, this reads mapCount at key position, which
			// initPopuptWindow1 set to 0.
			Integer count = listCount.get(position).get(position);
			holder1.et_shuliang_count.setText(count + "");
			holder1.tv_pw_color1.setText(mystylelist.get(position).toString());
			// The checked state only picks the row background colour.
			boolean ischeck = listcheck.get(position)
					.get(position);
			if (ischeck) {
				holder1.rl_mystyle.setBackgroundColor(Color
						.parseColor("#33e60012"));
			} else {
				holder1.rl_mystyle.setBackgroundColor(Color
						.parseColor("#33ffffff"));
			}
			// Each row's quantity controls are hidden, so the popup only offers a style choice and
			// the order always uses quantity 1.
			holder1.shuliang_home.setVisibility(View.GONE);
			return convertview;
		}

	}

	/**
	 * Handles the popup's close icon and OK button; OK dismisses the window before sending the
	 * order.
	 */
	class mmOnClickListener implements View.OnClickListener {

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
			}

		}
	}

	/**
	 * Counter shared by the add and reduce buttons in the quantity dialog; the text field is the
	 * value that actually gets sent.
	 */
	private int nowCount = 0;

	/**
	 * Sends an "order_before_sample" request with the product "id_1_style"; for example, id "42"
	 * and saStyle "Red" give "42_1_Red". The reply arrives as -19. The login check is repeated
	 * here.
	 */
	private void sampaleBuy() {
		if (SPUtils.getBoolean(this.getApplication(), "ISLOGIN")) {
			map = new HashMap<String, String>();
			map.put("type", "order_before_sample");
			map.put("product", id + "_" + "1" + "_"
					+ saStyle);
			Log.e("TAG", id + "_" + "1" + "_"
					+ saStyle);
			Futil.AddHashMap(map);
			Futil.xutils("http://www.shop.example/api/order.php", map, handler, -19);
		}else {
			Futil.showMessage("请先登录");
		}
	}

	/**
	 * Fetches page pager of the recommendations for the product id in "PUD_ID". Futil.AddHashMap
	 * is applied to the map before it is sent, as in the other requests, and the reply is handled
	 * as -44.
	 */
	private void getRecommendData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "recommend");
		map.put("advance_id", getIntent().getStringExtra("PUD_ID"));
		map.put("dpage", pager + "");
		Futil.AddHashMap(map);
		Futil.xutils("http://www.shop.example/api/advance.php", map, handler, -44);
	}

	/**
	 * Draws the recommend grid from the list field at draw time, so replacing or growing the list
	 * changes what it shows.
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

		/**
		 * Row views are recycled through the ViewHolder tag, so every field is set again on each
		 * call to overwrite the old row's data.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(NextPicDetailActivity.this,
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
			holder.iv_recommend_icon.setImageUrl(getApplication(), list
					.get(position).getProduct_ico());
			holder.tv_recommend_name.setText(list.get(position)
					.getProduct_name());
			holder.tv_recommend_price.setText("¥"
					+ list.get(position).getProduct_price());
			// The sales count is shown with the suffix "人已买" appended to it.
			holder.tv_recommend_personCount.setText(list.get(position)
					.getSales_num()
					+ "人已买");
			return convertView;
		}

	}

	/**
	 * Caches one recommend row's views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_recommend_price;
		TextView tv_recommend_personCount;
		TextView tv_recommend_name;
		LoadNetImageView iv_recommend_icon;
	}
}
