/*
 * Shows a product's detail screen with three tabs that swap pages inside one container: an info
 * web page, a parameters web page and a paged grid of recommended products. Everything it shows
 * comes from the launching intent's string extras (PUD_ID, standard1 to standard3, info_url,
 * standard_url, icon, name, price). The buy, reserve and recommend actions each post a map to the
 * same endpoint through Futil.xutils along with a negative code, and the shared handler picks its
 * branch by matching that code in msg.what. The buy and reserve actions first check the ISLOGIN
 * flag stored through SPUtils. The recommend grid shares pager, page_total and list between the
 * pull listeners, the handler and the grid adapter.
 */
package com.lanratia.xishou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 
 * 历史图文详情
 * 
 */
public class HistoryGraphicDetailsActivity extends Activity {

	private ImageView iv_graphic_back_1;// 返回上一页
	private ImageView iv_graphic_buy_1;// 购物车
	private LinearLayout ll_title_canshu_1;// 详情参数
	private LinearLayout ll_title_tuwen_1;// 图文详情
	private LinearLayout ll_title_tuijian_1;// 相关推荐
	private LinearLayout ll_bg_canshu_1;// 详情参数下划线背景
	private LinearLayout ll_bg_tuwen_1;// 图文详情下划线背景
	private LinearLayout ll_bg_tuijian_1;// 相关推荐下划线背景
	private TextView tv_graphic_tuwen_1;// 图文详情文字
	private TextView tv_graphic_canshu_1;// 详情参数文字
	private TextView tv_graphic_tuijian_1;// 相关推荐文字
	private WebView wb_graphic;// 加载图文详情和详情参数
	private FrameLayout fl_graphic_pager_1;// 页面容器
	/**
	 * Holds the info-tab page and later the buy dialog's content; the local of the same name in
	 * onCreate shadows it, so onCreate leaves this field unset.
	 */
	private View view;

	private PullToRefreshGridView gv_graphic_recommend;// gridView
	private mAdapter adapter;// 相关推荐的适配器
	private String id;// id
	/**
	 * style22, style11 and style33 hold the comma-separated entries of the standard2, standard1
	 * and standard3 extras; each stays empty when its extra is "".
	 */
	private List<String> style22;
	private List<String> style11;
	private List<String> style33;
	/**
	 * These parts build the "standard" and "standard_yuyue" keys in the handler, and any part left
	 * as "" is dropped from the key.
	 */
	private String color = "", style_intent2 = "", style_intent3 = "";
	private TextView tv_home1_buy;
	private TextView tv_home1_yuyue;
	private TextView tv_pw_color1, tv_pw_yangshi1;
	private LoadNetImageView iv_historyDetail_pw_icon;
	private TextView tv_historyDetail_pw_name, tv_historyDetail_pw_price,
			tv_shuliang_reduce, tv_shuliang_add;
	private EditText et_shuliang_count;
	/**
	 * Sent as dpage by getRecommendData; page_total caps how far a pull-up may advance it.
	 */
	private int pager = 1;// 页码
	private int page_total = 1;// 总页码
	/**
	 * Passed on as the "count" extra when the -26 reply opens AppointmentActivity.
	 */
	private String count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_graphic_details);
		// Page for the default info tab; it is filled here and added to the container as the last
		// step of onCreate.
		View view = View.inflate(this, R.layout.pager_graphic_details, null);
		// The same PUD_ID extra is read again as advance_id in every request this screen sends.
		this.id = getIntent().getStringExtra("PUD_ID");
		style22 = new ArrayList<String>();
		// The intent must carry standard2 as a string, and "" means no entries; "A,B" gives two
		// entries, and split drops trailing empties, so "A,B," also gives two.
		if (!getIntent().getStringExtra("standard2").equals("")) {
			String[] entries = getIntent().getStringExtra("standard2").split(",");
			for (int i = 0; i < entries.length; i++) {
				style22.add(entries[i]);
			}
		}

		style11 = new ArrayList<String>();
		style33 = new ArrayList<String>();
		// standard1 follows the same rule as standard2 and is logged before and after splitting.
		String str1 = getIntent().getStringExtra("standard1");
		Log.e("TAG", "str1" + str1);
		if (!str1.equals("")) {
			String[] entries = str1.split(",");
			for (int j = 0; j < entries.length; j++) {
				style11.add(entries[j]);
			}
		}
		Log.e("TAG", "style11==" + style11);
		String str3 = getIntent().getStringExtra("standard3");

		if (!str3.equals("")) {
			String[] entries = str3.split(",");
			for (int k = 0; k < entries.length; k++) {
				style33.add(entries[k]);
			}
		}

		wb_graphic = (WebView) view.findViewById(R.id.wb_graphic);
		// init must run before the next lines, which use the tab labels and underline views it
		// looks up.
		init();
		// The starting state marks the info tab as selected, the same state its own click sets.
		tv_graphic_canshu_1.setTextColor(Color.BLACK);// 添加按钮颜色
		tv_graphic_tuijian_1.setTextColor(Color.BLACK);
		tv_graphic_tuwen_1.setTextColor(Color.RED);
		ll_bg_canshu_1.setVisibility(View.INVISIBLE);
		ll_bg_tuijian_1.setVisibility(View.INVISIBLE);
		ll_bg_tuwen_1.setVisibility(View.VISIBLE);
		// The WebView from the page inflated above loads the info_url extra before that page is
		// attached.
		wb_graphic.loadUrl(getIntent().getStringExtra("info_url"));
		// Each tab click replaces the page in this FrameLayout.
		fl_graphic_pager_1.addView(view);
	}

	/**
	 * 
	 * 初始化
	 * 
	 */
	private void init() {
		// Finds the header, tab, buy and reserve views and gives each clickable one its own
		// mOnClickListener, all of which route through the switch on the view id.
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
		tv_home1_buy = (TextView) findViewById(R.id.tv_home1_buy);
		tv_home1_yuyue = (TextView) findViewById(R.id.tv_home1_yuyue);
		ll_title_canshu_1.setOnClickListener(new mOnClickListener());
		ll_title_tuwen_1.setOnClickListener(new mOnClickListener());
		ll_title_tuijian_1.setOnClickListener(new mOnClickListener());
		tv_home1_buy.setOnClickListener(new mOnClickListener());
		tv_home1_yuyue.setOnClickListener(new mOnClickListener());
		iv_graphic_back_1.setOnClickListener(new mOnClickListener());
		iv_graphic_buy_1.setOnClickListener(new mOnClickListener());
	}

	/** 点击事件 **/
	class mOnClickListener implements View.OnClickListener,
			PullToRefreshBase.OnRefreshListener2<GridView> {

		/**
		 * Dispatches on the clicked view's id: back, one of the three tabs, the cart icon, the buy
		 * dialog, or the reserve request.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_graphic_back_1:// 返回上一页
				finish();
				break;
			// Each visit to the parameters tab inflates a new page and points wb_graphic at its
			// WebView, which loads the standard_url extra.
			case R.id.ll_title_canshu_1:// 详情参数
				tv_graphic_canshu_1.setTextColor(Color.RED);// 添加按钮颜色
				tv_graphic_tuijian_1.setTextColor(Color.BLACK);
				tv_graphic_tuwen_1.setTextColor(Color.BLACK);
				ll_bg_canshu_1.setVisibility(View.VISIBLE);
				ll_bg_tuijian_1.setVisibility(View.INVISIBLE);
				ll_bg_tuwen_1.setVisibility(View.INVISIBLE);
				View view1 = View
						.inflate(HistoryGraphicDetailsActivity.this,
								R.layout.pager_graphic_details, null);
				wb_graphic = (WebView) view1.findViewById(R.id.wb_graphic);
				wb_graphic.loadUrl(getIntent().getStringExtra("standard_url"));
				fl_graphic_pager_1.removeAllViews();
				fl_graphic_pager_1.addView(view1);
				break;
			case R.id.ll_title_tuwen_1:// 图文详情
				tv_graphic_canshu_1.setTextColor(Color.BLACK);// 添加按钮颜色
				tv_graphic_tuijian_1.setTextColor(Color.BLACK);
				tv_graphic_tuwen_1.setTextColor(Color.RED);
				ll_bg_canshu_1.setVisibility(View.INVISIBLE);
				ll_bg_tuijian_1.setVisibility(View.INVISIBLE);
				ll_bg_tuwen_1.setVisibility(View.VISIBLE);
				// The info tab rebuilds its page in the same way, storing it in the view field,
				// and reloads info_url.
				view = View
						.inflate(HistoryGraphicDetailsActivity.this,
								R.layout.pager_graphic_details, null);
				wb_graphic = (WebView) view.findViewById(R.id.wb_graphic);
				wb_graphic.loadUrl(getIntent().getStringExtra("info_url"));
				fl_graphic_pager_1.removeAllViews();
				fl_graphic_pager_1.addView(view);
				break;
			case R.id.ll_title_tuijian_1:// 相关推荐
				tv_graphic_canshu_1.setTextColor(Color.BLACK);// 添加按钮颜色
				tv_graphic_tuijian_1.setTextColor(Color.RED);
				tv_graphic_tuwen_1.setTextColor(Color.BLACK);
				ll_bg_canshu_1.setVisibility(View.INVISIBLE);
				ll_bg_tuijian_1.setVisibility(View.VISIBLE);
				ll_bg_tuwen_1.setVisibility(View.INVISIBLE);
				// Each visit builds a new grid; getRecommendData runs before the grid is attached,
				// and its reply can still reach the grid because gv_graphic_recommend is already
				// assigned.
				View view2 = View
						.inflate(HistoryGraphicDetailsActivity.this,
								R.layout.pager_graphic_recommend, null);
				gv_graphic_recommend = (PullToRefreshGridView) view2
						.findViewById(R.id.gv_graphic_recommend);
				// A fresh grid starts again at the first page.
				pager = 1;
				getRecommendData();
				// With both modes set, a pull-down reloads page 1 and a pull-up asks for the next
				// page, and this listener object handles both.
				gv_graphic_recommend.setMode(PullToRefreshBase.Mode.BOTH);// 两种刷新模式
				gv_graphic_recommend.setOnRefreshListener(this);
				fl_graphic_pager_1.removeAllViews();
				fl_graphic_pager_1.addView(view2);
				break;
			case R.id.iv_graphic_buy_1:
				// If logged in, it stores "5" under ToMain, opens MainActivity and closes this
				// screen; otherwise it only shows the login prompt.
				if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
					SPUtils.putString(getApplication(), "ToMain", "5");
					startActivity(new Intent(getApplication(),
							MainActivity.class));
					finish();
				} else {
					Futil.showMessage("请先登录");
				}
				break;

			case R.id.tv_home1_buy:// 我要购买
				if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
					// The dialog content is inflated into the view field, and its icon, name and
					// price come from the icon, name and price extras.
					view = View.inflate(HistoryGraphicDetailsActivity.this,
							R.layout.chosebuy, null);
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
					iv_historyDetail_pw_icon
							.setImageUrl(getApplication(), getIntent()
									.getStringExtra("icon"));
					tv_historyDetail_pw_name.setText(getIntent()
							.getStringExtra("name"));
					// A price extra of "12.5" shows as "¥12.5".
					tv_historyDetail_pw_price.setText("¥"
							+ getIntent().getStringExtra("price"));
					tv_shuliang_reduce
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// An empty field counts as 0; the field takes digits only.
									// The count never goes below 0: "1" becomes 0 and "0" stays 0.
									String string = et_shuliang_count.getText()
											.toString();
									nowCount = string.equals("") ? 0 : Integer.parseInt(string);
									nowCount--;
									if (nowCount < 0) {
										nowCount = 0;
									}
									et_shuliang_count.setText(nowCount + "");
								}
							});
					tv_shuliang_add.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String string = et_shuliang_count.getText()
									.toString();
							// An empty field counts as 0 here as well, so "3" becomes "4"; there
							// is no upper bound.
							nowCount = string.equals("") ? 0 : Integer.parseInt(string);
							nowCount++;
							et_shuliang_count.setText(nowCount + "");
						}
					});
					// 对话框
					new AlertDialog.Builder(HistoryGraphicDetailsActivity.this)
							.setView(view)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Pressing the confirm button posts want_buy with
											// want_type 1, the trimmed quantity text as nums and
											// the product id; the reply lands in the -42 branch,
											// and the cancel button only closes the dialog.
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("type", "want_buy");
											map.put("want_type", 1 + "");
											map.put("nums", et_shuliang_count
													.getText().toString()
													.trim());
											map.put("advance_id", getIntent()
													.getStringExtra("PUD_ID"));
											// Every request map in this screen passes through
											// Futil.AddHashMap before Futil.xutils sends it.
											Futil.AddHashMap(map);
											Futil.xutils("http://shop.example/api/advance.php", map,
													handler, -42);
										}

									}).setNegativeButton("取消", null).show();
				} else {
					Futil.showMessage("请先登录");
				}
				break;
			case R.id.tv_home1_yuyue:// 立即预约
				// Reserving posts on_notice for this product with no further input; the reply
				// lands in the -43 branch.
				if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "on_notice");
					map.put("advance_id", getIntent().getStringExtra("PUD_ID"));
					Futil.AddHashMap(map);
					Futil.xutils("http://shop.example/api/advance.php", map,
							handler, -43);
				} else {
					Futil.showMessage("请先登录");
				}
				break;

			}
		}

		/**
		 * Resets to page 1 and clears the shown list before asking again, so the reply's page 1
		 * branch rebuilds the list from scratch.
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// The grid is told its list is empty until the reply fills it again.
			list = new ArrayList<RecommendBean>();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			pager = 1;
			getRecommendData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// pager is raised before the request; with page_total 3 and pager 3, a pull-up sends
			// dpage 4, and the reply branch steps pager back to 3.
			pager = pager + 1;
			getRecommendData();
		}

	}

	/**
	 * 
	 * 获取相关推荐的数据
	 * 
	 */
	private void getRecommendData() {
		// Sends type recommend, the product id and the current pager as dpage; the reply is read
		// by the -44 branch, which decides whether to start or extend the list.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "recommend");
		map.put("advance_id", getIntent().getStringExtra("PUD_ID"));
		map.put("dpage", pager + "");
		Futil.AddHashMap(map);
		Futil.xutils("http://shop.example/api/advance.php", map, handler, -44);
	}


	/**
	 * Created in a field initializer, so it is bound to the looper of the thread building the
	 * activity. Each branch reads msg.obj as a JSONObject whose "state" of "1" means success;
	 * otherwise its "return_data" text is shown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success, it prepares a SampleBuyActivity launch from the fields in return_data.
			if (msg.what == -19) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (obj.getString("state").equals("1")) {
						Intent intent = new Intent(
								HistoryGraphicDetailsActivity.this,
								SampleBuyActivity.class);
						String icon_url = obj.getJSONObject("return_data")
								.getString("product_ico");
						intent.putExtra("icon_url", icon_url);
						// standard
						if (!style_intent2.equals("") && !color.equals("")
								&& !style_intent3.equals("")) {
							// The key is id, "_1_", then the non-empty parts among style_intent2,
							// color and style_intent3, in that order and joined by commas; with
							// "A", "" and "B" it becomes id_1_A,B, and with all three empty no key
							// is added.
							intent.putExtra("standard", id + "_" + "1" + "_"
									+ style_intent2 + "," + color + ","
									+ style_intent3);
						} else if (style_intent2.equals("") && !color.equals("")
								&& !style_intent3.equals("")) {
							intent.putExtra("standard", id + "_" + "1" + "_"
									+ color + "," + style_intent3);
						} else if (!style_intent2.equals("") && color.equals("")
								&& !style_intent3.equals("")) {
							intent.putExtra("standard", id + "_" + "1" + "_"
									+ style_intent2 + "," + style_intent3);
						} else if (!style_intent2.equals("") && !color.equals("")
								&& style_intent3.equals("")) {
							intent.putExtra("standard", id + "_" + "1" + "_"
									+ style_intent2 + "," + color);
						} else if (style_intent2.equals("") && color.equals("")
								&& !style_intent3.equals("")) {
							intent.putExtra("standard", id + "_" + "1" + "_"
									+ style_intent3);
						} else if (style_intent2.equals("") && !color.equals("")
								&& style_intent3.equals("")) {
							intent.putExtra("standard", id + "_" + "1" + "_"
									+ color);
						} else if (!style_intent2.equals("") && color.equals("")
								&& style_intent3.equals("")) {
							intent.putExtra("standard", id + "_" + "1" + "_"
									+ style_intent2);
						}
						// send_fee is parsed as a double, so "8" is shown as "快递 8.0".
						double send_fee = Double.parseDouble(obj
								.getJSONObject("return_data")
								.getString("send_fee"));
						intent.putExtra("send_fee", "快递 " + send_fee);
						intent.putExtra("product_price",
								"￥ "
										+ obj.getJSONObject("return_data")
												.getString("product_price")
										+ "x1");
						intent.putExtra("product_price1",
								"￥ "
										+ obj.getJSONObject("return_data")
												.getString("product_price")
										+ "x1x10%");
						String dingjin = obj.getJSONObject("return_data")
								.getString("product_price");
						intent.putExtra("product_dingjin",
								"￥"
										+ obj.getJSONObject("return_data")
												.getString("product_price"));
						intent.putExtra("product_name",
								obj.getJSONObject("return_data").getString(
										"product_name"));
						// sendfee is the price plus the delivery fee: a price of "100" and a
						// send_fee of "8" give "108.0".
						double productPrice = Double.parseDouble(dingjin);
						intent.putExtra("sendfee", productPrice + send_fee + "");
						// Stores "all" under "all" through Futil.saveValue with mode 2 before
						// opening the next screen; the -26 branch stores "part" instead.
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
						Intent intent = new Intent(
								HistoryGraphicDetailsActivity.this,
								AppointmentActivity.class);
						// Only the first entry of product_list is read; an empty array throws a
						// JSONException, which the catch below prints.
						JSONObject object = obj.getJSONObject("return_data")
								.getJSONArray("product_list").getJSONObject(0);
						intent.putExtra("icon_yugou_url",
								object.getString("product_ico"));
						// standard_yuyue
						double send_fee = Double.parseDouble(object
								.getString("send_fee"));

						// Builds standard_yuyue by the same rule as the standard key in the -19
						// branch, again with "1" as the middle part.
						if (!style_intent2.equals("") && !color.equals("")
								&& !style_intent3.equals("")) {
							intent.putExtra("standard_yuyue", id + "_" + 1 + "_"
									+ style_intent2 + "," + color + ","
									+ style_intent3);
						} else if (style_intent2.equals("") && !color.equals("")
								&& !style_intent3.equals("")) {
							intent.putExtra("standard_yuyue", id + "_" + 1 + "_"
									+ color + "," + style_intent3);
						} else if (!style_intent2.equals("") && color.equals("")
								&& !style_intent3.equals("")) {
							intent.putExtra("standard_yuyue", id + "_" + 1 + "_"
									+ style_intent2 + "," + style_intent3);
						} else if (!style_intent2.equals("") && !color.equals("")
								&& style_intent3.equals("")) {
							intent.putExtra("standard_yuyue", id + "_" + 1 + "_"
									+ style_intent2 + "," + color);
						} else if (style_intent2.equals("") && color.equals("")
								&& !style_intent3.equals("")) {
							intent.putExtra("standard_yuyue", id + "_" + 1 + "_"
									+ style_intent3);
						} else if (style_intent2.equals("") && !color.equals("")
								&& style_intent3.equals("")) {
							intent.putExtra("standard_yuyue", id + "_" + 1 + "_"
									+ color);
						} else if (!style_intent2.equals("") && color.equals("")
								&& style_intent3.equals("")) {
							intent.putExtra("standard_yuyue", id + "_" + 1 + "_"
									+ style_intent2);
						}
						// 快递
						intent.putExtra("yugou_send_fee", send_fee + "");
						// 单价
						intent.putExtra("yugou_send_product_price",
								object.getString("product_price"));
						// Same price strings as the -19 branch, but the plain price is also sent
						// without a prefix.
						intent.putExtra("yugou_send_product_price1", "￥ "
								+ object.getString("product_price") + "x1x10%");
						// 预购定金
						intent.putExtra("yugou_send_product_price2", "￥"
								+ object.getString("product_price"));
						intent.putExtra("yugou_send_product_name",
								object.getString("product_name"));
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
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// On success it shows the server text; on any other state it shows a fixed
					// prompt to pick a specification.
					if (obj.getString("state").equals("1")) {
						Futil.showMessage(obj.getString("return_data"));
					} else {
						Futil.showMessage("请选择规格");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -42) {// 我要购买
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// Both the -42 and -43 branches show return_data whichever state comes back.
					if (obj.getString("state").equals("1")) {
						Futil.showMessage(obj.getString("return_data"));
					} else {
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -43) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (obj.getString("state").equals("1")) {
						Futil.showMessage(obj.getString("return_data"));
					} else {
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -44) {// 相关推荐
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// The refresh indicator is stopped first, so it ends on every reply, including
					// the last-page case and replies that fail to parse.
					gv_graphic_recommend.onRefreshComplete();
					// page_total comes from the previous reply and starts at 1, so a pull-up
					// before any reply has raised it ends here. pager steps back to the last page.
					if (pager > page_total) {
						pager--;
						Futil.showMessage("已经是最后一页了");
					} else {
						if (obj.getString("state").equals("1")) {
							JSONObject object = obj.getJSONObject("return_data");
							JSONObject page = object.getJSONObject("page");
							String total = page.getString("page_total");
							// page_total is refreshed from every successful reply and bounds the
							// next pull-up.
							page_total = Integer.parseInt(total);
							JSONArray array = object.getJSONArray("list");
							// The first page starts the list; later pages are appended to it.
							if (pager == 1) {
								// Page 1 replaces the list; for any other page the new items are
								// added after the ones already there.
								list = new ArrayList<RecommendBean>();
							}
							for (int i = 0; i < array.length(); i++) {
								RecommendBean item = new RecommendBean();
								item.setId(array.getJSONObject(i).getString("id"));
								item.setProduct_ico(array.getJSONObject(i)
										.getString("product_ico"));
								item.setProduct_id(array.getJSONObject(i)
										.getString("product_id"));
								item.setProduct_name(array.getJSONObject(i)
										.getString("product_name"));
								Log.e("TAG",
										array.getJSONObject(i).getString("product_name"));
								item.setProduct_price(array.getJSONObject(i)
										.getString("product_price"));
								item.setSales_num(array.getJSONObject(i).getString(
										"sales_num"));
								list.add(item);
							}
							// Logs the first item's icon only when the list is non-empty, since
							// get(0) on an empty list would throw.
							if (!list.isEmpty()) {
								Log.e("TAG", list.get(0).getProduct_ico());
							}
							// A new adapter is set on every reply, and it reads the shared list
							// field, so it shows every page loaded so far.
							adapter = new mAdapter();
							gv_graphic_recommend.setAdapter(adapter);
							gv_graphic_recommend
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											// Opens the tapped product's detail screen with its id
											// and the "home" source, sets ISBUY to HOME, and
											// closes this screen right after.
											Intent intent = new Intent(
													HistoryGraphicDetailsActivity.this,
													HomeDetailActivity.class);
											intent.putExtra("PUD_ID", list.get(position)
													.getId());
											intent.putExtra("CollectionORhome", "home");
											SPUtils.putString(HistoryGraphicDetailsActivity.this,
													"ISBUY", "HOME");
											startActivityForResult(intent, 10000);
											finish();
										}
									});
						} else {
							Futil.showMessage(obj.getString("return_data"));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};
	/**
	 * Shared by the handler, the adapter, the item click and the pull-down; it stays null until a
	 * reply or a pull-down assigns it.
	 */
	private List<RecommendBean> list;// 推荐实体类的集合
	/**
	 * Shared by both quantity buttons, and each click reloads it from the field before changing
	 * it.
	 */
	private int nowCount = 0;

	/**
	 * 
	 * 相关推荐的GridView对应的适配器
	 * 
	 */
	class mAdapter extends BaseAdapter {

		/**
		 * The adapter is set only after the -44 branch has filled list, so list is non-null here;
		 * every item reports id 0.
		 */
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the four child views are looked up once for each new row and kept
			// in its tag, and later calls only rebind the data.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(HistoryGraphicDetailsActivity.this,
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
			holder.iv_recommend_icon.setImageUrl(getApplication(), list.get(position).getProduct_ico());
			holder.tv_recommend_name.setText(list.get(position).getProduct_name());
			// A price of "9.9" shows as "¥9.9", and sales_num is followed by the bought-count
			// label.
			holder.tv_recommend_price.setText("¥" + list.get(position).getProduct_price());
			holder.tv_recommend_personCount.setText(list.get(position).getSales_num()
					+ "人已买");
			return convertView;
		}
	}

	/**
	 * Static, so a holder keeps no reference to the activity, only to the views of its row.
	 */
	static class ViewHolder {
		LoadNetImageView iv_recommend_icon;// 图标
		TextView tv_recommend_name;// 产品名字
		TextView tv_recommend_price;// 价格
		TextView tv_recommend_personCount;// 已买人数

	}

	// style
	class mmAdapter extends BaseAdapter {

		/**
		 * Lists the style22 entries, one item_style_color row each, building a new view on every
		 * call without recycling and leaving tv_pw_color1 pointing at the last row built.
		 */
		@Override
		public int getCount() {
			return style22.size();
		}

		@Override
		public Object getItem(int position) {
			return style22.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = View.inflate(getApplication(),
					R.layout.item_style_color, null);
			tv_pw_color1 = (TextView) view.findViewById(R.id.tv_pw_color1);
			tv_pw_color1.setText(style22.get(position).toString());
			return view;
		}
	}

	class mmmAdapter extends BaseAdapter {

		/**
		 * Lists the style11 entries in item_style_xinghao rows, building a new view on every call
		 * and repointing the shared tv_pw_yangshi1 field.
		 */
		@Override
		public int getCount() {
			return style11.size();
		}

		@Override
		public Object getItem(int position) {
			return style11.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = View.inflate(getApplication(),
					R.layout.item_style_xinghao, null);
			tv_pw_yangshi1 = (TextView) view.findViewById(R.id.tv_pw_yangshi1);
			tv_pw_yangshi1.setText(style11.get(position).toString());
			return view;
		}
	}

	class mmmmAdapter extends BaseAdapter {

		/**
		 * Lists the style33 entries with the same row layout and shared label field as the style11
		 * adapter.
		 */
		@Override
		public int getCount() {
			return style33.size();
		}

		@Override
		public Object getItem(int position) {
			return style33.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = View.inflate(getApplication(),
					R.layout.item_style_xinghao, null);
			tv_pw_yangshi1 = (TextView) view.findViewById(R.id.tv_pw_yangshi1);
			tv_pw_yangshi1.setText(style33.get(position).toString());
			return view;
		}
	}
}
