/*
 * Shows one presale product: it requests the product's details, its buyer records and the user's
 * cart, and lets the user add the product to the cart, place an advance order or order a single
 * sample. Every network reply comes back through the main handler under a negative message code,
 * and some replies start the next request, so loading runs getData, then getData2, then getCar. A
 * background thread ticks once a second, counting down the deadline and payment timers and a
 * refresh counter that calls getData3 for live price and sales. A popup sheet built by
 * initPopuptWindow collects quantities per style into shared maps, which addBuy, advanceBuy and
 * sampaleBuy turn into request strings. The click handlers, the popup and the reply handling all
 * share the mode string saORadORaddbuy and the counters allCount and allCount1.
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lanratia.xishou.bean.ADVANCE_PRICE;
import com.lanratia.xishou.bean.BuyBean;
import com.lanratia.xishou.bean.BuyerInfoBeam;
import com.lanratia.xishou.bean.HomeDeatilCommentBean;
import com.lanratia.xishou.bean.HomeDetailPagersBean;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.LoadNetImageView;
import com.lanratia.xishou.utils.SPUtils;
import com.zhy.view.HorizontalProgressBarWithNumber;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class HomeDetailActivity extends Activity {

    /**
     * Seconds left until the next live refresh; the ticker thread lowers it by one each second,
     * and the DAOJISHI branch resets it to 16 at zero, so the label cycles 15 down to 0.
     */
    private int daojishi = 15;
    private TextView tv_homedetail_refresh_time;
    /**
     * Popup mode chosen by the button that opened it: "sa" for a sample, "ad" for an advance
     * order, "addbuy" for the cart; mmAdapter and mmOnClickListener branch on it.
     */
    private String saORadORaddbuy = "";
    private ImageView iv_homedetail_pingjia;
    private ImageView iv_homedetail_back;
    private TextView tv_home_buy;
    private TextView tv_home_yuyue;
    private TextView tv_home_yangpin;
    private TextView tv_homedetail_name; // name
    private TextView tv_minBuyCount; // minBuyCount
    private TextView tv_homedetail_shouhoulv; // shouhoulv
    private TextView tv_homedetail_maidian; // maidian
    private TextView tv_homedetail_pingjia; // pingjia
    private TextView tv_homedetail_no;// no price
    private ListView lv_homedetail_pingjia;
    private CheckBox cb_homedetail_lianxita, cb_homedetail_shoucang;
    private ImageView iv_homedetail_buy;
    private TextView tv_homedetail_nowbuy1, tv_homedetail_nowbuy3, tv_homedetail_now_price,
            tv_home_count;
    private HorizontalProgressBarWithNumber pb_homedetail_yugoushuliang;
    private TextView tv_text_sales;
    private TextView tv_home_price1, tv_home_price2, tv_home_price3, tv_home_price4, tv_home_price5;
    private TextView tv_homedetail_number1, tv_homedetail_number2, tv_homedetail_number3,
            tv_homedetail_number4, tv_homedetail_number5, tv_homedetail_number6;
    private ViewPager vp_homedetail_icon;
    private LinearLayout ll_homedetail_points;
    private ScrollView sc_homedetail;
    private RelativeLayout rl_homedetail_pingjia;
    /**
     * Total quantity of this product already in the cart, summed from the cart reply; a value
     * above zero tells the advance order screen that cart entries exist.
     */
    int count1;
    private ImageView iv_home_toTop;
    private PopupWindow pw;
    private vpmAdapter vpAdapter;
    private ViewPager vp_big_icon;
    private TextView tv_hour;
    private TextView tv_hour1;
    protected String payDays;

    // 定义一个标识:下一页
    protected static final int WHAT_NEXT_PAGE = 1;
    /**
     * Carousel image entries; an empty list is used throughout as the sign that the product
     * details have not arrived yet.
     */
    private List<HomeDetailPagersBean> pagers = new ArrayList<HomeDetailPagersBean>();
    private List<HomeDeatilCommentBean> comments;
    private List<BuyerInfoBeam> buyerList;
    /**
     * Seconds until the sale ends, set from the details reply and lowered by one each tick of the
     * ticker thread.
     */
    private long endTime;
    /**
     * Seconds until the payment time, kept the same way as endTime.
     */
    private long payTime;
    protected String endDays;
    protected String endHours;
    protected String payHours;
    private List<ImageView> pointImageViews;
    protected ArrayList<String> list_icon_yugou_url;
    private TextView tv_home_pw_price;
    private LoadNetImageView iv_homeDetail_pw_icon;
    private ImageView iv_pw_set_dismiss;
    private TextView tv_set_detail_count;
    private ListView gv_style_color;
    private Button btn_set_ok;
    /**
     * Request parameter map, replaced with a new instance by each request method before
     * Futil.AddHashMap fills the rest.
     */
    private HashMap<String, String> map;
    private TextView tv_vp;
    private LinearLayout ll_pw_dissmiss;
    /**
     * Counts ACTION_MOVE events since the last finger lift, so a plain tap on the scroll view does
     * not open the detail page.
     */
    private int index = 0;
    /**
     * Quantity picked in the popup; handler1 keeps it in step with the quantity buttons, and the
     * order and cart methods check it against min_num.
     */
    private int allCount = 0;
    /**
     * Cart quantity for this product, summed again on each cart reply after getCar sets it to
     * zero; a buy button copies it into allCount before opening the sheet.
     */
    private int allCount1 = 0;
    private ListView lv_home_buyer;
    private LinearLayout ll_progress_sales;
    private String adStyle = "";
    protected static final int DAOJISHI = 121;
    protected static final int DAOJISHI1 = 1211;
    private Handler handler1;
    /**
     * ADD, REDUCE and AddCount go to handler1, not handler, so ADD sharing the value 1 with
     * WHAT_NEXT_PAGE does not clash.
     */
    protected static final int ADD = 1;
    protected static final int REDUCE = 2;
    protected static final int AddCount = 3;
    /**
     * Selects what initPopuptWindow builds: 1 for the quantity sheet, 2 for the full-screen image
     * viewer; the method puts it back to 0 after each build.
     */
    private int pwnum = 0;
    /**
     * Id of the cart entry for this product, taken from list_car when the cart already holds it.
     */
    private String carid = "";
    /**
     * Units already sold; together with total it decides the sold-out label and the stock checks
     * before any popup opens.
     */
    private int sales_num = 0;
    private int total = 0;
    private String id;
    private String info_url;
    private String standard_url;
    /**
     * Tier price that applies to the current sales count, chosen in the details reply and passed
     * on to the order screens.
     */
    private String pricenow;
    private String saPrice = "";
    private String product_id;
    private EditText et_addCount;
    private BuyerAdapter buyerAdapter;
    /**
     * Style picked for a sample order by tapping a row in the sheet; an empty value blocks
     * sampaleBuy.
     */
    private String saStyle = "";
    /**
     * Cart entries for this product, rebuilt on each cart reply; only entries whose advance_id
     * matches the opened product are kept.
     */
    private List<BuyBean> list_car;
    /**
     * Quantities of the matching cart entry, index-aligned with list_standard; initPopuptWindow
     * uses both to preselect styles.
     */
    private List<String> list_num;
    private List<String> list_standard;
    /**
     * All style names offered for the product, in the order the popup rows are shown.
     */
    private List<String> mystylelist;
    /**
     * Every element of listcheck, listCount and listStyle is the same map instance, so
     * listX.get(i).get(i) reads key i of that one map; remove then add at i keeps each list's
     * length equal to the style count.
     */
    private List<HashMap<Integer, Boolean>> listcheck;
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, String> mapStyle;
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> mapCount;
    private List<HashMap<Integer, String>> listStyle;
    private List<HashMap<Integer, Integer>> listCount;
    private TextView tv_addCount;
    private HashMap<Integer, Boolean> mapcheck;
    /**
     * Deposit ratio text as sent by the server, with one trailing character such as "%"; "100%"
     * means full payment and selects money_type 1.
     */
    private String earnest;
    private String noprice;
    /**
     * Minimum order quantity text; addBuy and advanceBuy parse it and refuse smaller totals.
     */
    private String min_num;
    private String total1;
    /**
     * Price tiers from the details reply; entry 0 is the base price, and the num of each later
     * entry is the sales count where the previous tier ends.
     */
    private List<ADVANCE_PRICE> pricelist;
    /**
     * Main-thread handler that receives every network reply, the carousel page turns and the
     * once-a-second ticks; msg.what selects the branch.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // Network replies carry a JSONObject whose "state" is "1" on success; otherwise
        // "return_data" holds a message, which is shown.
        @SuppressLint("SimpleDateFormat")
        public void handleMessage(Message msg) {
            // Reply to a cart add or update from addBuy: on success the cart is reloaded so the
            // badge and the cached cart lists match the server.
            if (msg.what == -15) {
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if (obj.getString("state").equals("1")) {
                        Futil.showMessage(obj.getString("return_data"));
                        // When the ISBUYPager2 flag is set, it is cleared and the screen finishes
                        // after the change; the cart reload below still starts.
                        if (SPUtils.getBoolean(HomeDetailActivity.this, "ISBUYPager2")) {
                            SPUtils.putBoolean(HomeDetailActivity.this, "ISBUYPager2", false);
                            finish();
                        }
                        // getCar sets allCount to 0 before returning, so this writes "0" to the
                        // badge until the -31 reply fills in the real count.
                        getCar();
                        tv_home_count.setText(allCount + "");
                    } else {
                        Futil.showMessage(obj.getString("return_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -31) {
                // Cart list reply: count1, list_num, list_standard and allCount1 are rebuilt only
                // from entries whose advance_id equals the PUD_ID extra.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if (obj.getString("state").equals("1")) {
                        JSONArray array = obj.getJSONArray("return_data");
                        System.out.println("obj=====11111111" + obj.toString());
                        // Reset before summing so repeated cart replies do not add up; allCount1
                        // is reset in getCar for the same reason.
                        count1 = 0;
                        list_car = new ArrayList<BuyBean>();
                        for (int i = 0; i < array.length(); i++) {
                            BuyBean bb = new BuyBean();
                            bb.setAdvance_id(array.getJSONObject(i).getString("advance_id"));
                            bb.setId(array.getJSONObject(i).getString("id"));
                            JSONArray array2 = array.getJSONObject(i).getJSONArray("product_num");
                            // When several cart entries match, their quantities all add to count1
                            // and allCount1, but list_num and list_standard keep only the last
                            // match.
                            if (array.getJSONObject(i).getString("advance_id").equals(getIntent().getStringExtra("PUD_ID"))) {
                                // num
                                for (int j = 0; j < array2.length(); j++) {
                                    String str = array2.getString(j);
                                    count1 = count1 + Integer.parseInt(str);
                                }
                                // Reads product_num a second time to fill list_num; the two loops
                                // agree, so count1 and the increase in allCount1 are equal for
                                // each matching entry.
                                JSONArray array3 = array.getJSONObject(i).getJSONArray("product_num");
                                list_num = new ArrayList<String>();
                                for (int j = 0; j < array3.length(); j++) {
                                    String str = array3.getString(j);
                                    list_num.add(str);
                                    allCount1 = allCount1 + Integer.parseInt(str);
                                }
                                bb.setList_num(list_num);
                                JSONArray array4 = array.getJSONObject(i).getJSONArray(
                                        "product_standard");
                                list_standard = new ArrayList<String>();
                                for (int j = 0; j < array4.length(); j++) {
                                    list_standard.add(array4.getString(j));
                                }
                                bb.setList_standard(list_standard);
                                list_car.add(bb);
                                // The badge is updated only when a matching entry exists; with no
                                // match it keeps whatever it showed before.
                                tv_home_count.setText(count1 + "");
                            }
                        }
                        // With the ISBUYPager flag set, the cart sheet opens by itself once the
                        // cart is loaded, with the same stock checks and setup as the cart button,
                        // anchored to the advance order button.
                        if (SPUtils.getBoolean(HomeDetailActivity.this, "ISBUYPager")) {
                            System.out.println("====================22222");
                            SPUtils.putBoolean(HomeDetailActivity.this, "ISBUYPager", false);
                            // Same stock rule as the buttons: e.g. total 100, sales_num 95 and
                            // allCount 5 gives 95+5 >= 100, so the low-stock message shows and the
                            // sheet stays closed.
                            if (sales_num >= total) {
                                Futil.showMessage("该产品已被抢光，请等待下次活动。");
                                return;
                            } else if ((sales_num + allCount) >= total) {
                                Futil.showMessage("库存不足。");
                                return;
                            }
                            // The sheet needs the product images and style maps from the details
                            // reply, so it opens only once pagers is filled.
                            if (pagers.size() != 0) {
                                pwnum = 1;
                                allCount = allCount1;
                                saORadORaddbuy = "addbuy";
                                initPopuptWindow();
                                pw.setBackgroundDrawable(new BitmapDrawable());
                                pw.setFocusable(true);
                                pw.showAtLocation(tv_home_yuyue, Gravity.BOTTOM, 0, 0);
                            } else {
                                Futil.showMessage("数据加载中...");
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -18) {
                // Product details reply from getData: fills all labels, sets up the style maps,
                // timers, price tiers, comments and images, then calls getData2 for the buyer
                // list.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if (obj.getString("state").equals("1")) {
                        JSONObject object = obj.getJSONObject("return_data");
                        saPrice = object.getString("sample_price");
                        earnest = object.getString("earnest");
                        mystylelist = new ArrayList<String>();
                        // Fresh maps for every details reply; each style index starts unchecked,
                        // with count 0 and style "_".
                        mapStyle = new HashMap<Integer, String>();
                        mapCount = new HashMap<Integer, Integer>();
                        listCount = new ArrayList<HashMap<Integer, Integer>>();
                        listStyle = new ArrayList<HashMap<Integer, String>>();
                        mapcheck = new HashMap<Integer, Boolean>();
                        listcheck = new ArrayList<HashMap<Integer, Boolean>>();
                        JSONArray array2 = object.getJSONArray("standard_all");
                        // One entry per style in standard_all; listcheck, listStyle and listCount
                        // get the same map added once per index.
                        for (int i = 0; i < array2.length(); i++) {
                            mapcheck.put(i, false);
                            listcheck.add(i, mapcheck);
                            mapCount.put(i, 0);
                            mapStyle.put(i, "_");
                            listStyle.add(i, mapStyle);
                            listCount.add(i, mapCount);
                            mystylelist.add(array2.getString(i));
                        }
                        // Server times are parsed as "yyyy-MM-dd HH:mm:ss" in the device's default
                        // time zone.
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String pay_time = object.getString("pay_time");
                        Date payDate = formatter.parse(pay_time);
                        Date curDate = new Date(System.currentTimeMillis());
                        // Formatting and parsing the current time drops its milliseconds, so the
                        // differences below are whole seconds.
                        String nowText = formatter.format(curDate);
                        Date now = formatter.parse(nowText);
                        long payDiff = payDate.getTime() - now.getTime();// 这样得到的差值是毫秒级别
                        // Milliseconds to seconds; a time already past gives a negative value,
                        // which the countdown shows as all zeros.
                        payTime = payDiff / 1000;

                        String end_time = object.getString("end_time");
                        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date endDate = formatter.parse(end_time);
                        long endDiff = endDate.getTime() - now.getTime();// 这样得到的差值是毫秒级别
                        endTime = endDiff / 1000;
                        total1 = object.getString("total");
                        tv_homedetail_nowbuy1.setText(0 + "");
                        tv_homedetail_nowbuy3.setText(total1);
                        // total and sales_num must be integer strings; a parse failure lands in
                        // the catch below and the rest of the screen stays unfilled.
                        total = Integer.parseInt(total1);
                        sales_num = Integer.parseInt(object.getString("sales_num"));
                        // Sold out shows the text label in place of the progress bar; otherwise
                        // the bar runs from 0 to total.
                        if (sales_num >= total) {
                            tv_text_sales.setVisibility(View.VISIBLE);
                            ll_progress_sales.setVisibility(View.GONE);
                        } else {
                            tv_text_sales.setVisibility(View.GONE);
                            ll_progress_sales.setVisibility(View.VISIBLE);
                            pb_homedetail_yugoushuliang.setMax(total);
                            pb_homedetail_yugoushuliang.setProgress(Integer.parseInt(object
                                    .getString("sales_num")));
                        }
                        id = object.getString("id");
                        info_url = object.getString("info_url");
                        standard_url = object.getString("standard_url");
                        product_id = object.getString("product_id");
                        tv_homedetail_name.setText(obj.getJSONObject("return_data").getString(
                                "product_name"));
                        min_num = object.getString("min_num");
                        tv_minBuyCount.setText(min_num);
                        tv_homedetail_pingjia.setText("产品评价" + object.getString("grade_num"));
                        tv_homedetail_maidian.setText(obj.getJSONObject("return_data").getString(
                                "selling_points"));
                        tv_homedetail_shouhoulv.setText(obj.getJSONObject("return_data").getString(
                                "after_sale"));
                        // List price, shown struck through in tv_homedetail_no because init sets
                        // the strike-through flag.
                        noprice = obj.getJSONObject("return_data").getString("product_price");

                        tv_homedetail_no.setText("¥" + noprice);
                        // Any is_favor value other than "0" or "1" leaves the checkbox as it was.
                        if (object.getString("is_favor").equals("0")) {
                            cb_homedetail_shoucang.setChecked(false);
                        } else if (object.getString("is_favor").equals("1")) {
                            cb_homedetail_shoucang.setChecked(true);
                        }

                        // Replaces the carousel list; the adapters set below read it by position.
                        JSONArray array = object.getJSONArray("product_img");
                        pagers = new ArrayList<HomeDetailPagersBean>();
                        for (int i = 0; i < array.length(); i++) {
                            HomeDetailPagersBean hdpb = new HomeDetailPagersBean();
                            hdpb.setImg(array.getJSONObject(i).getString("img"));
                            pagers.add(hdpb);
                        }
                        // Tiers are kept in server order; the branches below assume ascending num
                        // values.
                        JSONArray arrayprice = object.getJSONArray("advance_price");
                        pricelist = new ArrayList<ADVANCE_PRICE>();
                        for (int i = 0; i < arrayprice.length(); i++) {
                            ADVANCE_PRICE advanceprice = new ADVANCE_PRICE();
                            advanceprice.setNum(arrayprice.getJSONObject(i).getString("num"));
                            advanceprice.setPrice(arrayprice.getJSONObject(i).getString("price"));
                            pricelist.add(advanceprice);
                        }
                        JSONArray array1 = object.getJSONArray("product_comment");
                        comments = new ArrayList<HomeDeatilCommentBean>();
                        for (int i = 0; i < array1.length(); i++) {
                            HomeDeatilCommentBean hdcb = new HomeDeatilCommentBean();
                            hdcb.setId(array1.getJSONObject(i).getString("id"));
                            hdcb.setComment_img(array1.getJSONObject(i).getString("comment_img"));
                            hdcb.setContent(array1.getJSONObject(i).getString("content"));
                            hdcb.setGrade(array1.getJSONObject(i).getString("grade"));
                            hdcb.setMember_head(array1.getJSONObject(i).getString("member_head"));
                            hdcb.setMember_id(array1.getJSONObject(i).getString("member_id"));
                            hdcb.setMember_name(array1.getJSONObject(i).getString("member_name"));
                            hdcb.setTime(array1.getJSONObject(i).getString("time"));
                            comments.add(hdcb);
                        }
                        // Reads sales_num once more for choosing the current tier price.
                        int salesCount = Integer.parseInt(object.getString("sales_num"));
                        // A branch runs only when the tier count is 1 to 5 and the last tier has
                        // both num and price; otherwise no tier labels or current price are set.
                        if (pricelist.size() == 5
                                && (pricelist.get(4).getNum() != null && !pricelist.get(4).getNum()
                                        .equals(""))
                                && (pricelist.get(4).getPrice() != null && !pricelist.get(4)
                                        .getPrice().equals(""))) {

                            tv_home_price1.setText(pricelist.get(0).getPrice());
                            tv_home_price2.setText(pricelist.get(1).getPrice());
                            tv_home_price3.setText(pricelist.get(2).getPrice());
                            tv_home_price4.setText(pricelist.get(3).getPrice());
                            tv_home_price5.setText(pricelist.get(4).getPrice());
                            // The first quantity label shows min_num and the last one shows total,
                            // so the labels mark both ends of each tier range.
                            tv_homedetail_number1.setText(min_num + "");
                            tv_homedetail_number2.setText(pricelist.get(1).getNum());
                            tv_homedetail_number3.setText(pricelist.get(2).getNum());
                            tv_homedetail_number4.setText(pricelist.get(3).getNum());
                            tv_homedetail_number5.setText(pricelist.get(4).getNum());
                            tv_homedetail_number6.setText(total + "");
                            // Tier boundaries come from entries 1 to 4; entry 0's num is not used.
                            int numm1 = Integer.parseInt(pricelist.get(1).getNum());
                            int numm2 = Integer.parseInt(pricelist.get(2).getNum());
                            int numm3 = Integer.parseInt(pricelist.get(3).getNum());
                            int numm4 = Integer.parseInt(pricelist.get(4).getNum());
                            // A boundary belongs to the lower tier: with numm1 = 100, numm2 = 200,
                            // a count of 100 picks tier 0 and 150 picks tier 1. A negative count
                            // matches no branch and pricenow stays unchanged.
                            if (salesCount >= 0 && salesCount <= numm1) {
                                pricenow = pricelist.get(0).getPrice();
                                tv_homedetail_now_price.setText(pricenow);
                            } else if (numm1 < salesCount && salesCount <= numm2) {
                                pricenow = pricelist.get(1).getPrice();
                                tv_homedetail_now_price.setText(pricenow);

                            } else if (numm2 < salesCount && salesCount <= numm3) {
                                pricenow = pricelist.get(2).getPrice();
                                tv_homedetail_now_price.setText(pricenow);
                            } else if (numm3 < salesCount && salesCount <= numm4) {
                                pricenow = pricelist.get(3).getPrice();
                                tv_homedetail_now_price.setText(pricenow);
                            } else if (numm4 < salesCount) {
                                pricenow = pricelist.get(4).getPrice();
                                tv_homedetail_now_price.setText(pricenow);

                            }
                        } else if (pricelist.size() == 4
                                && (pricelist.get(3).getNum() != null && !pricelist.get(3).getNum()
                                        .equals(""))
                                && (pricelist.get(3).getPrice() != null && !pricelist.get(3)
                                        .getPrice().equals(""))) {

                            // Four tiers: the fifth price and sixth quantity label are hidden, and
                            // total moves to the fifth quantity label.
                            tv_home_price1.setText(pricelist.get(0).getPrice());
                            tv_home_price2.setText(pricelist.get(1).getPrice());
                            tv_home_price3.setText(pricelist.get(2).getPrice());
                            tv_home_price4.setText(pricelist.get(3).getPrice());
                            tv_home_price5.setVisibility(View.GONE);
                            tv_homedetail_number1.setText(min_num + "");
                            tv_homedetail_number2.setText(pricelist.get(1).getNum());
                            tv_homedetail_number3.setText(pricelist.get(2).getNum());
                            tv_homedetail_number4.setText(pricelist.get(3).getNum());
                            tv_homedetail_number5.setText(total + "");
                            tv_homedetail_number6.setVisibility(View.GONE);
                            int numm1 = Integer.parseInt(pricelist.get(1).getNum());
                            int numm2 = Integer.parseInt(pricelist.get(2).getNum());
                            int numm3 = Integer.parseInt(pricelist.get(3).getNum());
                            if (salesCount >= 0 && salesCount <= numm1) {
                                pricenow = pricelist.get(0).getPrice();
                                tv_homedetail_now_price.setText(pricenow);
                            } else if (numm1 < salesCount && salesCount <= numm2) {
                                pricenow = pricelist.get(1).getPrice();
                                tv_homedetail_now_price.setText(pricenow);
                            } else if (numm2 < salesCount && salesCount <= numm3) {
                                pricenow = pricelist.get(2).getPrice();
                                tv_homedetail_now_price.setText(pricenow);
                            } else if (numm3 < salesCount) {
                                pricenow = pricelist.get(3).getPrice();
                                tv_homedetail_now_price.setText(pricenow);
                            }
                        } else if (pricelist.size() == 3
                                && (pricelist.get(2).getNum() != null && !pricelist.get(2).getNum()
                                        .equals(""))
                                && (pricelist.get(2).getPrice() != null && !pricelist.get(2)
                                        .getPrice().equals(""))) {

                            // Three tiers, e.g. nums 1, 100, 200 and sales 250: 250 > 200, so tier
                            // 2's price applies; labels read min_num, 100, 200, total.
                            tv_home_price1.setText(pricelist.get(0).getPrice());
                            tv_home_price2.setText(pricelist.get(1).getPrice());
                            tv_home_price3.setText(pricelist.get(2).getPrice());
                            tv_home_price4.setVisibility(View.GONE);
                            tv_home_price5.setVisibility(View.GONE);
                            tv_homedetail_number1.setText(min_num + "");
                            tv_homedetail_number2.setText(pricelist.get(1).getNum());
                            tv_homedetail_number3.setText(pricelist.get(2).getNum());
                            tv_homedetail_number4.setText(total + "");
                            tv_homedetail_number5.setVisibility(View.GONE);
                            tv_homedetail_number6.setVisibility(View.GONE);
                            int numm1 = Integer.parseInt(pricelist.get(1).getNum());
                            int numm2 = Integer.parseInt(pricelist.get(2).getNum());
                            if (salesCount >= 0 && salesCount <= numm1) {
                                pricenow = pricelist.get(0).getPrice();
                                tv_homedetail_now_price.setText(pricenow);
                            } else if (numm1 < salesCount && salesCount <= numm2) {
                                pricenow = pricelist.get(1).getPrice();
                                tv_homedetail_now_price.setText(pricenow);
                            } else if (numm2 < salesCount) {
                                pricenow = pricelist.get(2).getPrice();
                                tv_homedetail_now_price.setText(pricenow);
                            }
                        } else if (pricelist.size() == 2
                                && (pricelist.get(1).getNum() != null && !pricelist.get(1).getNum()
                                        .equals(""))
                                && (pricelist.get(1).getPrice() != null && !pricelist.get(1)
                                        .getPrice().equals(""))) {

                            // Two tiers: one boundary, taken from entry 1.
                            tv_home_price1.setText(pricelist.get(0).getPrice());
                            tv_home_price2.setText(pricelist.get(1).getPrice());
                            tv_home_price3.setVisibility(View.GONE);
                            tv_home_price4.setVisibility(View.GONE);
                            tv_home_price5.setVisibility(View.GONE);
                            tv_homedetail_number1.setText(min_num + "");
                            tv_homedetail_number2.setText(pricelist.get(1).getNum());
                            tv_homedetail_number3.setText(total + "");
                            tv_homedetail_number4.setVisibility(View.GONE);
                            tv_homedetail_number5.setVisibility(View.GONE);
                            tv_homedetail_number6.setVisibility(View.GONE);
                            int numm1 = Integer.parseInt(pricelist.get(1).getNum());
                            if (salesCount >= 0 && salesCount <= numm1) {
                                pricenow = pricelist.get(0).getPrice();
                                tv_homedetail_now_price.setText(pricenow);
                            } else if (numm1 < salesCount) {
                                pricenow = pricelist.get(1).getPrice();
                                tv_homedetail_now_price.setText(pricenow);
                            }
                        } else if (pricelist.size() == 1
                                && (pricelist.get(0).getNum() != null && !pricelist.get(0).getNum()
                                        .equals(""))
                                && (pricelist.get(0).getPrice() != null && !pricelist.get(0)
                                        .getPrice().equals(""))) {

                            // One tier: its price applies to any sales count from 0 upward.
                            tv_home_price1.setText(pricelist.get(0).getPrice());
                            tv_home_price2.setVisibility(View.GONE);
                            tv_home_price3.setVisibility(View.GONE);
                            tv_home_price4.setVisibility(View.GONE);
                            tv_home_price5.setVisibility(View.GONE);
                            tv_homedetail_number1.setText(min_num + "");
                            tv_homedetail_number2.setText(total + "");
                            tv_homedetail_number3.setVisibility(View.GONE);
                            tv_homedetail_number4.setVisibility(View.GONE);
                            tv_homedetail_number5.setVisibility(View.GONE);
                            tv_homedetail_number6.setVisibility(View.GONE);
                            if (salesCount >= 0) {
                                pricenow = pricelist.get(0).getPrice();
                                tv_homedetail_now_price.setText(pricenow);
                            }
                        }
                        // Adapters are set only after comments and pagers are filled, because both
                        // adapters read those lists.
                        lv_homedetail_pingjia.setAdapter(new mListAdapter());
                        vp_homedetail_icon.setAdapter(new mAdapter());
                        // initPoint also starts the automatic page turn; getData2 then loads the
                        // buyer list, and its reply loads the cart.
                        initPoint();
                        getData2();
                    } else {
                        Futil.showMessage(obj.getString("return_data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == WHAT_NEXT_PAGE) {
                // 设置提示所当前页
                int item = vp_homedetail_icon.getCurrentItem() + 1;
                // Wraps to the first image after the last, e.g. with 3 images, page 2 plus 1 gives
                // 3 % 3 = 0.
                vp_homedetail_icon.setCurrentItem(item % pagers.size());
                // 让handler延时5000毫秒,再发送消息.
                handler.removeCallbacksAndMessages(null);
                // removeCallbacksAndMessages(null) clears every pending message of this handler,
                // not only page turns, before the next turn is queued five seconds out.
                handler.sendEmptyMessageDelayed(WHAT_NEXT_PAGE, 5000);
            } else if (msg.what == -24) {
                // Add-to-favourites reply: on failure the checkbox is unchecked again so it shows
                // the server's state.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if (obj.getString("state").equals("1")) {
                        Futil.showMessage(obj.getString("return_data"));

                    } else {
                        Futil.showMessage(obj.getString("return_data"));
                        cb_homedetail_shoucang.setChecked(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (msg.what == -25) {
                // Remove-from-favourites reply: on failure the checkbox is checked again.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if (obj.getString("state").equals("1")) {
                        Futil.showMessage(obj.getString("return_data"));
                    } else {
                        Futil.showMessage(obj.getString("return_data"));
                        cb_homedetail_shoucang.setChecked(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -19) {
                // Sample order preview reply: opens the sample purchase screen with quantity 1 and
                // the style picked in the sheet.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if (obj.getString("state").equals("1")) {
                        Intent intent = new Intent(HomeDetailActivity.this, SampleBuyActivity.class);
                        String icon_url = obj.getJSONObject("return_data").getString("product_ico");
                        intent.putExtra("icon_url", icon_url);
                        intent.putExtra("pricenow", pricenow);
                        // Same id_quantity_style format that sampaleBuy sent, with quantity fixed
                        // at 1.
                        intent.putExtra("standard", id + "" + "_" + 1 + "_" + saStyle);
                        double send_fee = Double.parseDouble(obj.getJSONObject("return_data")
                                .getString("send_fee"));
                        intent.putExtra("send_fee", "快递 " + send_fee);
                        intent.putExtra("product_price", "￥ "
                                + obj.getJSONObject("return_data").getString("product_price"));
                        String dingjin = obj.getJSONObject("return_data")
                                .getString("product_price");
                        intent.putExtra("product_dingjin",
                                "￥" + obj.getJSONObject("return_data").getString("product_price"));
                        intent.putExtra("product_name", obj.getJSONObject("return_data")
                                .getString("product_name"));

                        // Total passed on as product price plus shipping fee, e.g. "12.5" and 8.0
                        // give "20.5".
                        intent.putExtra("sendfee", Double.parseDouble(dingjin) + send_fee + "");
                        Futil.saveValue(getApplication(), "all", "all", 2);
                        startActivity(intent);

                    } else {
                        Futil.showMessage(obj.getString("return_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -26) {
                // Advance order preview reply: opens the appointment screen with the chosen
                // styles, quantity and deposit.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if (obj.getString("state").equals("1")) {

                        Intent intent = new Intent(HomeDetailActivity.this,
                                AppointmentActivity.class);
                        JSONObject object = obj.getJSONObject("return_data");
                        System.out.println("obj11111===" + obj.toString());
                        JSONArray array = object.getJSONArray("product_list");
                        JSONObject object2 = array.getJSONObject(0);
                        intent.putExtra("current_price", pricenow);
                        intent.putExtra("icon_yugou_url", object2.getString("product_ico"));
                        // With cart entries present, the first matching cart entry's id is passed;
                        // otherwise the product id.
                        intent.putExtra("caryouid", count1 > 0 ? list_car.get(0).getId() : id);
                        if (count1 > 0) {
                            intent.putExtra("caryou", true);
                        } else {
                            intent.putExtra("caryou", false);
                        }

                        double price1 = Double.parseDouble(pricelist.get(0).getPrice());
                        // Drops the last character of earnest, e.g. "30%" becomes 30.0.
                        double dingjinbi = Double.parseDouble(earnest.substring(0,
                                earnest.length() - 1));
                        // The deposit uses the base tier price, not pricenow: 10 units at "20"
                        // with 30% deposit gives 10 * 20 * 30 / 100 = 60.0.
                        double dingjin = allCount * price1 * dingjinbi / 100;
                        intent.putExtra("earnest_money", dingjin + "");
                        intent.putExtra("standard_yuyue", adStyle);
                        intent.putExtra("noprice", "￥" + noprice);
                        intent.putExtra("yugou_send_product_name", object2.getString("product_name"));
                        intent.putExtra("count", allCount + "");
                        Futil.saveValue(getApplication(), "all", "part", 2);
                        startActivity(intent);
                        // Cleared after the screen starts so the next order builds its style
                        // string from scratch.
                        adStyle = "";
                    } else {
                        Futil.showMessage(obj.getString("return_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -50) {
                // Buyer records reply: builds the buyer list with masked phones and readable
                // times, then always loads the cart, whatever the result.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if (obj.getString("state").equals("1")) {
                        JSONArray array = obj.getJSONArray("return_data");
                        buyerList = new ArrayList<BuyerInfoBeam>();
                        for (int i = 0; i < array.length(); i++) {
                            BuyerInfoBeam b = new BuyerInfoBeam();
                            String product_num = array.getJSONObject(i).getString("product_num");
                            String phone = array.getJSONObject(i).getString("phone");
                            // An empty phone or the text "null" is shown as a "private" label.
                            if (phone == null || phone.equals("") || phone.equals("null")) {
                                phone = "保密";
                            } else {
                                // Keeps the first three characters and everything from index 7,
                                // e.g. "abcdefghijk" becomes "abc***hijk"; the phone must have at
                                // least seven characters.
                                String phonePrefix = phone.substring(0, 3);
                                String phoneSuffix = phone.substring(7, phone.length());
                                phone = phonePrefix + "***" + phoneSuffix;
                            }
                            String nick_name = array.getJSONObject(i).getString("nick_name");
                            String source = array.getJSONObject(i).getString("source");
                            long orderSeconds = Long.parseLong(array.getJSONObject(i)
                                    .getString("order_time"));
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            // order_time is in epoch seconds; multiplying by 1000L gives the
                            // milliseconds Date expects.
                            String orderTime = sdf.format(new Date(orderSeconds * 1000L));
                            b.setOrder_time(orderTime);
                            b.setNick_name(nick_name);
                            b.setPhone(phone);
                            b.setProduct_num(product_num);
                            b.setSource(source);
                            buyerList.add(b);
                        }
                        buyerAdapter = new BuyerAdapter();
                        lv_home_buyer.setAdapter(buyerAdapter);
                        System.out.println("zhe li zhi xing le 000000");
                        getCar();
                    } else {
                        // The "no purchase records" reply is not shown to the user; any other
                        // failure message is shown after the cart request starts.
                        if (obj.getString("return_data").equals("该商品暂无购买记录")) {
                            getCar();
                        } else {
                            getCar();
                            Futil.showMessage(obj.getString("return_data"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -64) {
                // Live refresh reply from getData3: shows the server's current price and updates
                // the sales progress; pricenow itself stays unchanged.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if (obj.getString("state").equals("1")) {
                        JSONObject object = obj.getJSONObject("return_data");
                        String price = object.getString("price");
                        String salesNum = object.getString("sales_num");
                        tv_homedetail_now_price.setText(price);
                        sales_num = Integer.parseInt(salesNum);
                        if (sales_num >= total) {
                            tv_text_sales.setVisibility(View.VISIBLE);
                            ll_progress_sales.setVisibility(View.GONE);
                        } else {
                            tv_text_sales.setVisibility(View.GONE);
                            ll_progress_sales.setVisibility(View.VISIBLE);
                            pb_homedetail_yugoushuliang.setMax(total);
                            pb_homedetail_yugoushuliang.setProgress(Integer.parseInt(object
                                    .getString("sales_num")));
                        }
                    } else {
                        Futil.showMessage(obj.getString("return_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == DAOJISHI) {
                // Refresh countdown tick: shows the seconds left and fetches live data at zero;
                // the value 16 becomes 15 on the next tick, so the cycle restarts at 15.
                tv_homedetail_refresh_time.setText(daojishi + "");
                if (daojishi == 0) {
                    daojishi = 16;
                    getData3();
                }
            } else if (msg.what == DAOJISHI1) {
                // 定义 时分秒 变量
                long h;
                long m;
                long s;

                // 结束时间
                h = endTime / 3600;
                // Splits the seconds into hours, minutes and seconds; e.g. 90061 gives h 25, m 1,
                // s 1. Minutes and seconds are not zero-padded.
                m = (endTime - (h * 3600)) / 60;
                s = endTime - (h * 3600) - (m * 60);

                // Payment timer split the same way; this first label text is replaced by one of
                // the branches below.
                long h1 = payTime / 3600;
                long m1 = (payTime - (h1 * 3600)) / 60;
                long s1 = payTime - (h1 * 3600) - (m1 * 60);
                tv_hour1.setText(h1 + ":" + m1 + ":" + s1);

                // Hours of 24 or more become days and leftover hours: 25 hours gives "1天1:1:1".
                // Less than an hour shows, e.g., 125 seconds as "0天00:2:5".
                if (h >= 24) {
                    long days = h / 24;
                    endDays = days + "";
                    long hours = h % 24;
                    h = hours;
                    endHours = hours + "";
                    tv_hour.setText(endDays + "天" + endHours + ":" + m + ":" + s);
                } else if (h >= 1) {
                    tv_hour.setText("0天" + h + ":" + m + ":" + s);
                } else {
                    tv_hour.setText("0天00:" + m + ":" + s);
                }

                if (h1 >= 24) {
                    long days = h1 / 24;
                    payDays = days + "";
                    long hours = h1 % 24;
                    h1 = hours;
                    payHours = hours + "";
                    tv_hour1.setText(payDays + "天" + payHours + ":" + m1 + ":" + s1);
                } else if (h1 >= 1) {
                    tv_hour1.setText("0天" + h1 + ":" + m1 + ":" + s1);
                } else {
                    tv_hour1.setText("0天00:" + m1 + ":" + s1);
                }
                // Checked last so a negative timer overrides the text set above with all zeros.
                if (payTime < 0) {
                    tv_hour1.setText("00:00:00");
                }
                if (endTime < 0) {
                    tv_hour.setText("00:00:00");
                }
            }
        };
    };

    /**
     * Order matters: init finds the views every later step uses, getData starts loading, and
     * initData starts the ticker and the page listener.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_detail);

        init();
        loadMore();
        getData();
        initData();
    };

    @Override
    protected void onDestroy() {
        // Stops the carousel; the ticker thread ends on its own because isFinishing is true by
        // now.
        super.onDestroy();
        // 停止自动翻页
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Requests the product details for the PUD_ID extra; the reply is handled under code -18.
     */
    private void getData() {

        map = new HashMap<String, String>();
        map.put("type", "advance_info");
        map.put("advance_id", getIntent().getStringExtra("PUD_ID"));
        Futil.AddHashMap(map);
        Futil.xutils("http://www.shop.example/api/advance.php", map, handler, -18);
    }

    /**
     * Zeroes the picked quantity, the style string and the cart sum before requesting the cart
     * list (money_type 3); the reply arrives under -31 and rebuilds allCount1.
     */
    private void getCar() {
        allCount = 0;
        adStyle = "";
        allCount1 = 0;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "cart_list");
        map.put("money_type", "3");
        Futil.AddHashMap(map);
        Futil.xutils("http://www.shop.example/api/shopping_cart.php", map, handler, -31);
    }

    /**
     * Requests the buyer records for the product; the reply arrives under -50 and then calls
     * getCar.
     */
    private void getData2() {

        map = new HashMap<String, String>();
        map.put("type", "buyer_info");
        map.put("advance_id", getIntent().getStringExtra("PUD_ID"));
        Futil.AddHashMap(map);
        Futil.xutils("http://www.shop.example/api/advance.php", map, handler, -50);
    }

    /**
     * Requests the live price and sales count; the reply arrives under -64. Called each time the
     * refresh countdown reaches zero.
     */
    private void getData3() {
        map = new HashMap<String, String>();
        map.put("type", "real_time");
        map.put("advance_id", getIntent().getStringExtra("PUD_ID"));
        Futil.AddHashMap(map);
        Futil.xutils("http://www.shop.example/api/advance.php", map, handler, -64);
    }

    /**
     * Wires all bottom-bar and header buttons to one shared click listener, then starts the
     * one-second ticker.
     */
    private void initData() {
        cb_homedetail_lianxita.setOnClickListener(new mOnClickListener());
        cb_homedetail_shoucang.setOnClickListener(new mOnClickListener());
        tv_home_buy.setOnClickListener(new mOnClickListener());
        tv_home_yuyue.setOnClickListener(new mOnClickListener());
        tv_home_yangpin.setOnClickListener(new mOnClickListener());
        iv_homedetail_pingjia.setOnClickListener(new mOnClickListener());
        iv_homedetail_back.setOnClickListener(new mOnClickListener());
        iv_homedetail_buy.setOnClickListener(new mOnClickListener());
        rl_homedetail_pingjia.setOnClickListener(new mOnClickListener());
        iv_home_toTop.setOnClickListener(new mOnClickListener());
        // Ticker thread: sleeps a second, changes the counters, then posts both countdown messages
        // so the labels are only touched on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs until the activity is finishing; an interrupt is printed and the loop keeps
                // going.
                while (!isFinishing()) {
                    try {

                        Thread.sleep(1000);
                        daojishi = daojishi - 1;
                        endTime = endTime - 1;
                        payTime = payTime - 1;
                        handler.sendEmptyMessage(DAOJISHI);
                        handler.sendEmptyMessage(DAOJISHI1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }
        }).start();
        // The dot indicator and the pause-while-dragging rule come from onPageChangeListener.
        vp_homedetail_icon.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Opens the graphic details screen when the user drags to the bottom of the scroll view and
     * lifts the finger.
     */
    private void loadMore() {
        sc_homedetail.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    index = index + 1;
                    break;
                default:
                    break;
                }
                // Needs both a lift and at least one move since the last lift, so taps are
                // ignored; index is reset for the next gesture.
                if (event.getAction() == MotionEvent.ACTION_UP && index > 0) {
                    index = 0;
                    ScrollView scrollView = (ScrollView) v;

                    View view = scrollView.getChildAt(0);

                    // At the bottom when the content height is no more than the scroll offset plus
                    // the visible height, e.g. 2000 <= 1400 + 600.
                    if (view.getMeasuredHeight() <= scrollView.getScrollY()
                            + scrollView.getHeight()) {
                        // Before the details reply arrives, a wait message is shown instead,
                        // because the extras below read its fields.
                        if (pagers.size() == 0) {
                            Futil.showMessage("请等待数据加载完毕");
                        } else {
                            Intent intent = new Intent(HomeDetailActivity.this,
                                    GraphicDetailsActivity.class);
                            intent.putExtra("PUD_ID", getIntent().getStringExtra("PUD_ID"));
                            intent.putExtra("earnest", earnest);
                            intent.putExtra("info_url", info_url);
                            intent.putExtra("standard_url", standard_url);
                            intent.putExtra("price", noprice);
                            intent.putExtra("min_num", min_num);
                            intent.putExtra("pricenow", pricenow);
                            intent.putExtra("total1", total1);
                            if (cb_homedetail_shoucang.isChecked()) {
                                intent.putExtra("faver", "ok");
                            } else {
                                intent.putExtra("faver", "no");
                            }
                            intent.putExtra("saPrice", saPrice);
                            intent.putExtra("count13333", count1);
                            intent.putExtra("product_id", product_id);
                            intent.putExtra("tv_home_count", tv_home_count.getText().toString());
                            intent.putExtra("sales_num", sales_num + "");
                            // The style and cart lists are passed as ArrayLists; list_standard and
                            // list_num are null when the cart never had a match.
                            intent.putStringArrayListExtra("standard1", (ArrayList) mystylelist);
                            intent.putStringArrayListExtra("list_standard",
                                    (ArrayList) list_standard);
                            intent.putStringArrayListExtra("list_num", (ArrayList) list_num);
                            intent.putExtra("icon", pagers.get(0).getImg());
                            intent.putExtra("allCount1", allCount1 + "");
                            // A non-zero badge marks the cart as holding this product; ISBUY then
                            // tells later code to update the cart entry instead of adding one.
                            if (!tv_home_count.getText().toString().equals("0")) {
                                SPUtils.putString(getApplication(), "ISBUY", "BUY");
                                // Takes the last cart entry whose advance_id equals the product id
                                // from the details reply.
                                for (int i = 0; i < list_car.size(); i++)
                                    if (list_car.get(i).getAdvance_id().equals(id)) {
                                        carid = list_car.get(i).getId();
                                    }
                                intent.putExtra("carId", carid);
                            } else {
                                SPUtils.putString(getApplication(), "ISBUY", "");
                            }

                            // Request code 10000 lets onActivityResult recognise the reply from
                            // this screen.
                            startActivityForResult(intent, 10000);
                        }
                    }

                }
                return false;
            }

        });

    }

    /**
     * Passes a 10000 result from the detail screen on up: the caller of this screen also gets
     * 10000, with ToMain set to "5", and this screen closes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000 && resultCode == 10000) {
            SPUtils.putString(getApplication(), "ToMain", "5");
            Intent intent = new Intent(getApplication(), MainActivity.class);
            HomeDetailActivity.this.setResult(10000, intent);
            finish();
        }
    };

    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles the header and bottom-bar buttons; every purchase path checks the ISLOGIN preference
     * first.
     */
    class mOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            case R.id.iv_homedetail_back:
                finish();
                break;
            case R.id.iv_homedetail_buy:
                // Shares the same exit as onActivityResult: stores "5" under ToMain, returns 10000
                // to the caller and closes.
                if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
                    SPUtils.putString(getApplication(), "ToMain", "5");
                    Intent intent = new Intent(getApplication(), MainActivity.class);
                    HomeDetailActivity.this.setResult(10000, intent);
                    finish();
                } else {
                    Futil.showMessage("请先登录");
                }
                break;
            case R.id.rl_homedetail_pingjia:
                Intent intent2 = new Intent(HomeDetailActivity.this, CommentActivity.class);
                intent2.putExtra("order_product_id", getIntent().getStringExtra("PUD_ID"));
                startActivity(intent2);
                break;
            case R.id.iv_home_toTop:
                sc_homedetail.scrollTo(0, 0);
                break;
            case R.id.ib_homedetail_lianxita:
                startActivity(new Intent(HomeDetailActivity.this, ContactActivity.class));
                break;
            case R.id.ib_homedetail_shoucang:
                if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
                    // A CheckBox toggles before its click listener runs, so isChecked is the new
                    // state: checked adds a favourite, unchecked removes it.
                    if (cb_homedetail_shoucang.isChecked()) {
                        map = new HashMap<String, String>();
                        map.put("type", "favor");
                        map.put("product_id", getIntent().getStringExtra("PUD_ID"));
                        Futil.AddHashMap(map);
                        Futil.xutils("http://www.shop.example/api/favor.php", map, handler, -24);
                    } else if (!cb_homedetail_shoucang.isChecked()) {
                        map = new HashMap<String, String>();
                        map.put("type", "del");
                        map.put("product_id", getIntent().getStringExtra("PUD_ID"));
                        Futil.AddHashMap(map);
                        Futil.xutils("http://www.shop.example/api/favor.php", map, handler, -25);
                    }
                } else {
                    // When logged out the box is unchecked and made unclickable, so later taps on
                    // it do nothing.
                    cb_homedetail_shoucang.setClickable(false);
                    cb_homedetail_shoucang.setChecked(false);
                    Futil.showMessage("请先登录");
                }

                break;
            case R.id.tv_home_buy:
                if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
                    // Sold out when sales reach total; low stock when current sales plus the
                    // quantity already picked reach total.
                    if (sales_num >= total) {
                        Futil.showMessage("该产品已被抢光，请等待下次活动。");
                        return;
                    } else if ((sales_num + allCount) >= total) {
                        Futil.showMessage("库存不足。");
                        return;
                    }
                    if (pagers.size() != 0) {
                        pwnum = 1;
                        // The sheet starts from the cart quantity, and "addbuy" makes the confirm
                        // button call addBuy.
                        allCount = allCount1;
                        saORadORaddbuy = "addbuy";
                        initPopuptWindow();
                        pw.setBackgroundDrawable(new BitmapDrawable());
                        pw.setFocusable(true);
                        pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    } else {
                        Futil.showMessage("数据加载中...");
                    }
                } else {
                    Futil.showMessage("请先登录");
                }

                break;
            case R.id.tv_home_yuyue:
                if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
                    if (sales_num >= total) {
                        Futil.showMessage("该产品已被抢光，请等待下次活动。");
                        return;
                    } else if ((sales_num + allCount) >= total) {
                        Futil.showMessage("库存不足。");
                        return;
                    }
                    if (pagers.size() != 0) {
                        pwnum = 1;
                        allCount = allCount1;
                        // "ad" makes the confirm button call advanceBuy.
                        saORadORaddbuy = "ad";
                        initPopuptWindow();
                        pw.setBackgroundDrawable(new BitmapDrawable());
                        pw.setFocusable(true);
                        pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    } else {
                        Futil.showMessage("数据加载中...");
                    }
                } else {
                    Futil.showMessage("请先登录");
                }

                break;
            case R.id.tv_home_yangpin:
                if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
                    // Samples skip the low-stock check, since a sample is always one unit.
                    if (sales_num >= total) {
                        Futil.showMessage("该产品已被抢光，请等待下次活动。");
                        return;
                    }
                    if (pagers.size() != 0) {
                        // allCount is zeroed for samples; the confirm button sets it to 1 before
                        // sampaleBuy runs.
                        allCount = 0;
                        pwnum = 1;
                        saORadORaddbuy = "sa";

                        initPopuptWindow();
                        pw.setBackgroundDrawable(new BitmapDrawable());
                        pw.setFocusable(true);
                        pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    } else {
                        Futil.showMessage("数据加载中...");
                    }
                } else {
                    Futil.showMessage("请先登录");
                }

                break;

            default:
                break;
            }
        }

    }

    /**
     * Row views for a comment in mListAdapter.
     */
    static class ViewHolder {
        LoadNetImageView homedetail_comment_icon; // icon
        TextView homedetail_comment_name; // name
        TextView homedetail_comment_neirong; // 内容
        TextView homedetail_comment_timeAndxinxi; // time info
    }

    /**
     * Row views for a buyer record in BuyerAdapter.
     */
    static class ViewHolder2 {
        TextView tv_buyer_count;
        TextView tv_buyer_name; // name
        TextView tv_buyer_phone;
        TextView tv_buyer_time; // time info
        ImageView iv_buyer_resource;
    }

    /**
     * Row views for one style in the quantity sheet: its name, minus and plus buttons, the count
     * field and the count area hidden in sample mode.
     */
    static class ViewHolder1 {
        TextView tv_pw_color1;// style
        TextView tv_shuliang_reduce;// 减
        EditText et_shuliang_count;// 数量
        TextView tv_shuliang_add;// 增
        RelativeLayout rl_mystyle;
        View shuliang_home;
    }

    /**
     * Comment list adapter backed by comments, which must be set before the adapter is attached.
     */
    class mListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            // view is null here, so a new row is inflated on every call and convertView is not
            // reused.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(HomeDetailActivity.this, R.layout.item_homedetail_pingjia,
                        null);
                // icon name 内容 time info
                holder.homedetail_comment_icon = (LoadNetImageView) view
                        .findViewById(R.id.homedetail_comment_icon);
                holder.homedetail_comment_name = (TextView) view
                        .findViewById(R.id.homedetail_comment_name);
                holder.homedetail_comment_neirong = (TextView) view
                        .findViewById(R.id.homedetail_comment_neirong);
                holder.homedetail_comment_timeAndxinxi = (TextView) view
                        .findViewById(R.id.homedetail_comment_timeAndxinxi);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.homedetail_comment_icon.setImageUrl(getApplication(), comments.get(position)
                    .getMember_head());
            holder.homedetail_comment_name.setText(comments.get(position).getMember_name());
            holder.homedetail_comment_neirong.setText(comments.get(position).getContent());
            holder.homedetail_comment_timeAndxinxi.setText(comments.get(position).getTime());
            return view;
        }

    }

    /**
     * Style list for the quantity sheet; each row edits the shared mapCount, mapStyle and mapcheck
     * at its own position and reports the change to handler1.
     */
    class mmAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mystylelist.size();
        }

        @Override
        public Object getItem(int position) {
            return mystylelist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertview, ViewGroup parent) {
            ViewHolder1 holder;
            if (convertview == null) {
                holder = new ViewHolder1();
                convertview = View.inflate(HomeDetailActivity.this, R.layout.item_style_color,
                        null);
                // 颜色分类
                holder.tv_pw_color1 = (TextView) convertview.findViewById(R.id.tv_pw_color1);
                holder.tv_shuliang_reduce = (TextView) convertview
                        .findViewById(R.id.tv_shuliang_reduce);
                holder.et_shuliang_count = (EditText) convertview
                        .findViewById(R.id.et_shuliang_count);
                holder.tv_shuliang_add = (TextView) convertview.findViewById(R.id.tv_shuliang_add);
                holder.rl_mystyle = (RelativeLayout) convertview.findViewById(R.id.rl_mystyle);
                holder.shuliang_home = convertview.findViewById(R.id.shuliang_home);

                convertview.setTag(holder);
            } else {
                holder = (ViewHolder1) convertview.getTag();
            }
            // Tapping the count field opens a dialog to type a quantity for this row; position is
            // final so the callbacks update the right index.
            holder.et_shuliang_count.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    View viewCount = View.inflate(HomeDetailActivity.this, R.layout.addcount, null);
                    tv_addCount = (TextView) viewCount.findViewById(R.id.tv_addCount);
                    et_addCount = (EditText) viewCount.findViewById(R.id.et_addCount);
                    tv_addCount.setText(mystylelist.get(position));
                    new AlertDialog.Builder(HomeDetailActivity.this).setView(viewCount)
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Any value other than "0" or empty stores the count and marks
                                    // the row chosen; AddCount then sums every row again, so the
                                    // total does not depend on the old value.
                                    if (!et_addCount.getText().toString().equals("0")
                                            && !et_addCount.getText().toString().equals("")) {
                                        mapCount.put(position, Integer.parseInt(et_addCount
                                                .getText().toString()));
                                        listCount.remove(position);
                                        listCount.add(position, mapCount);
                                        holder.et_shuliang_count.setText(et_addCount.getText()
                                                .toString());
                                        mapStyle.put(position,
                                                holder.tv_pw_color1.getText().toString());
                                        mapcheck.put(position, true);
                                        listcheck.remove(position);
                                        listcheck.add(position, mapcheck);
                                        listStyle.remove(position);
                                        listStyle.add(position, mapStyle);
                                        holder.tv_pw_color1
                                                .setBackgroundResource(R.drawable.shape_btn_bg_red);

                                    } else {
                                        holder.tv_pw_color1.setBackgroundColor(Color
                                                .parseColor("#33ffffff"));
                                    }
                                    // Posted for both outcomes, so the sheet total is recomputed
                                    // even when the input was refused.
                                    handler1.sendEmptyMessage(AddCount);
                                }
                            }).show();
                }
            });
            holder.et_shuliang_count.setText(listCount.get(position).get(position) + "");

            holder.et_shuliang_count.setText(listCount.get(position).get(position) + "");
            // Rows are recycled, so name, count and highlight are set again from the maps each
            // time a row is bound.
            holder.tv_pw_color1.setText((mystylelist.get(position)).toString());
            // 动态改变颜色
            if (listcheck.get(position).get(position)) {
                holder.tv_pw_color1.setBackgroundResource(R.drawable.shape_btn_bg_red);
            } else {
                holder.tv_pw_color1.setBackgroundResource(R.drawable.shape_btn_bg_color);
            }

            // Sample mode hides the quantity controls; a style is picked by tapping the row
            // instead.
            if (saORadORaddbuy.equals("sa")) {
                holder.shuliang_home.setVisibility(View.GONE);
            } else {
                holder.tv_shuliang_add.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Plus: the field must hold an integer; the new count marks the row
                        // chosen, and ADD raises allCount by one.
                        String countText = holder.et_shuliang_count.getText().toString();
                        int count = Integer.parseInt(countText);
                        holder.et_shuliang_count.setText(++count + "");

                        holder.tv_pw_color1.setBackgroundResource(R.drawable.shape_btn_bg_red);
                        String countText1 = holder.et_shuliang_count.getText().toString();
                        mapCount.put(position, Integer.parseInt(countText1));
                        listCount.remove(position);
                        listCount.add(position, mapCount);
                        mapStyle.put(position, holder.tv_pw_color1.getText().toString());
                        mapcheck.put(position, true);
                        listcheck.remove(position);
                        listcheck.add(position, mapcheck);
                        listStyle.remove(position);
                        listStyle.add(position, mapStyle);
                        handler1.sendEmptyMessage(ADD);
                    }
                });
                holder.tv_shuliang_reduce.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String countText = holder.et_shuliang_count.getText().toString();
                        int count = Integer.parseInt(countText);
                        // Minus is ignored at 0, so a count never goes negative.
                        if (--count >= 0) {
                            holder.et_shuliang_count.setText(count + "");
                            // Reaching 0 unmarks the row and puts "_" back as its style, so order
                            // strings skip it.
                            if (holder.et_shuliang_count.getText().toString().equals("0")) {
                                holder.tv_pw_color1.setBackgroundResource(R.drawable.shape_btn_bg_color);
                                String countText1 = holder.et_shuliang_count.getText().toString();
                                mapCount.put(position, Integer.parseInt(countText1));
                                listCount.remove(position);
                                listCount.add(position, mapCount);
                                mapStyle.put(position, "_");
                                mapcheck.put(position, false);
                                listcheck.remove(position);
                                listcheck.add(position, mapcheck);
                                listStyle.remove(position);
                                listStyle.add(position, mapStyle);
                            } else {
                                String countText1 = holder.et_shuliang_count.getText().toString();
                                mapCount.put(position, Integer.parseInt(countText1));
                                listCount.remove(position);
                                listCount.add(position, mapCount);
                                mapStyle.put(position, holder.tv_pw_color1.getText().toString());
                                mapcheck.put(position, true);
                                listcheck.remove(position);
                                listcheck.add(position, mapcheck);
                                listStyle.remove(position);
                                listStyle.add(position, mapStyle);
                                holder.tv_pw_color1.setBackgroundResource(R.drawable.shape_btn_bg_red);
                            }
                            // REDUCE lowers allCount by one, with a floor of 0 in handler1.
                            handler1.sendEmptyMessage(REDUCE);
                        }
                    }
                });
            }
            return convertview;
        }
    }

    /**
     * Header carousel adapter; tapping an image opens the full-screen viewer by setting pwnum to
     * 2.
     */
    class mAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pagers.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ImageView imageView = new ImageView(getApplication());
            // A new BitmapUtils per page; display loads the image URL into the view.
            BitmapUtils bitmapUtils = new BitmapUtils(getApplication());
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pwnum = 2;
                    initPopuptWindow();
                    pw.setBackgroundDrawable(new BitmapDrawable());
                    pw.setFocusable(true);
                    pw.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
            });
            imageView.setScaleType(ScaleType.FIT_XY);
            bitmapUtils.display(imageView, pagers.get(position).getImg());
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Finds every view of the main layout; must run before any request, since the reply branches
     * write into these fields.
     */
    private void init() {
        tv_hour1 = (TextView) findViewById(R.id.tv_hour1);
        tv_hour = (TextView) findViewById(R.id.tv_hour);
        tv_homedetail_refresh_time = (TextView) findViewById(R.id.tv_homedetail_refresh_time);
        iv_home_toTop = (ImageView) findViewById(R.id.iv_home_toTop);

        tv_homedetail_nowbuy1 = (TextView) findViewById(R.id.tv_homedetail_nowbuy1);
        tv_homedetail_nowbuy3 = (TextView) findViewById(R.id.tv_homedetail_nowbuy3);
        tv_home_count = (TextView) findViewById(R.id.tv_home_count);

        tv_homedetail_now_price = (TextView) findViewById(R.id.tv_homedetail_now_price);
        pb_homedetail_yugoushuliang = (HorizontalProgressBarWithNumber) findViewById(R.id.pb_homedetail_yugoushuliang);

        tv_home_price1 = (TextView) findViewById(R.id.tv_home_price1);
        tv_home_price2 = (TextView) findViewById(R.id.tv_home_price2);
        tv_home_price3 = (TextView) findViewById(R.id.tv_home_price3);
        tv_home_price4 = (TextView) findViewById(R.id.tv_home_price4);
        tv_home_price5 = (TextView) findViewById(R.id.tv_home_price5);

        tv_homedetail_number1 = (TextView) findViewById(R.id.tv_homedetail_number1);
        tv_homedetail_number2 = (TextView) findViewById(R.id.tv_homedetail_number2);
        tv_homedetail_number3 = (TextView) findViewById(R.id.tv_homedetail_number3);
        tv_homedetail_number4 = (TextView) findViewById(R.id.tv_homedetail_number4);
        tv_homedetail_number5 = (TextView) findViewById(R.id.tv_homedetail_number5);
        tv_homedetail_number6 = (TextView) findViewById(R.id.tv_homedetail_number6);
        cb_homedetail_lianxita = (CheckBox) findViewById(R.id.ib_homedetail_lianxita);
        cb_homedetail_shoucang = (CheckBox) findViewById(R.id.ib_homedetail_shoucang);
        tv_home_buy = (TextView) findViewById(R.id.tv_home_buy);
        tv_home_yuyue = (TextView) findViewById(R.id.tv_home_yuyue);
        tv_home_yangpin = (TextView) findViewById(R.id.tv_home_yangpin);

        tv_text_sales = (TextView) findViewById(R.id.tv_text_sales);
        tv_homedetail_no = (TextView) findViewById(R.id.tv_homedetail_no);
        tv_homedetail_name = (TextView) findViewById(R.id.tv_homedetail_name);
        tv_minBuyCount = (TextView) findViewById(R.id.tv_minBuyCount);
        tv_homedetail_shouhoulv = (TextView) findViewById(R.id.tv_homedetail_shouhoulv);
        tv_homedetail_maidian = (TextView) findViewById(R.id.tv_homedetail_maidian);
        tv_homedetail_pingjia = (TextView) findViewById(R.id.tv_homedetail_pingjia);
        lv_homedetail_pingjia = (ListView) findViewById(R.id.lv_homedetail_pingjia);
        lv_homedetail_pingjia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent2 = new Intent(HomeDetailActivity.this, CommentActivity.class);
                intent2.putExtra("order_product_id", getIntent().getStringExtra("PUD_ID"));
                startActivity(intent2);
            }
        });
        lv_home_buyer = (ListView) findViewById(R.id.lv_home_buyer);

        // Draws the list price with a strike-through.
        tv_homedetail_no.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        ll_homedetail_points = (LinearLayout) findViewById(R.id.ll_homedetail_points);
        ll_progress_sales = (LinearLayout) findViewById(R.id.ll_progress_sales);
        vp_homedetail_icon = (ViewPager) findViewById(R.id.vp_homedetail_icon);
        // Sizes the carousel to the screen width at a 5:3 ratio, e.g. 1080 wide gives 648 high.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        LayoutParams params = vp_homedetail_icon.getLayoutParams();
        params.height = screenWidth * 3 / 5;
        params.width = screenWidth;
        vp_homedetail_icon.setLayoutParams(params);
        iv_homedetail_pingjia = (ImageView) findViewById(R.id.iv_homedetail_pingjia);
        iv_homedetail_back = (ImageView) findViewById(R.id.iv_homedetail_back);
        iv_homedetail_buy = (ImageView) findViewById(R.id.iv_homedetail_buy);
        rl_homedetail_pingjia = (RelativeLayout) findViewById(R.id.rl_homedetail_pingjia);
        sc_homedetail = (ScrollView) findViewById(R.id.sc_homedetail);
    }

    /**
     * 初始化小圆点
     */
    private void initPoint() {
        // 把上次的残留移除
        ll_homedetail_points.removeAllViews();
        // The same 15 by 15 params object is shared by every dot, so the rightMargin of 10 set in
        // the loop applies to all of them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
        params.rightMargin = 5;
        params.leftMargin = 5;
        pointImageViews = new ArrayList<ImageView>();
        for (int i = 0; i < pagers.size(); i++) {
            ImageView pointView = new ImageView(this);
            pointView.setBackgroundResource(R.drawable.point_selector);
            // 点默认为:不可用
            pointView.setEnabled(false);
            params.rightMargin = 10; // 右边距

            ll_homedetail_points.addView(pointView, params);

        }
        // Needs at least one image, or getChildAt(0) has nothing to return; the first dot is
        // highlighted to match page 0.
        ll_homedetail_points.getChildAt(0).setEnabled(true);
        // 首先移除还没来得及执行(下一页)消息
        handler.removeCallbacksAndMessages(null);
        // 让handler延时5000毫秒,再发送消息.
        handler.sendEmptyMessageDelayed(WHAT_NEXT_PAGE, 5000);

    }

    /**
     * Index of the carousel page last selected.
     */
    private int currentItem;

    /**
     * Full-screen image viewer adapter; tapping any image dismisses the popup.
     */
    class vpmAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pagers.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getApplication());
            BitmapUtils bitmapUtils = new BitmapUtils(getApplication());
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    pwnum = 0;
                }
            });
            imageView.setScaleType(ScaleType.FIT_XY);
            bitmapUtils.display(imageView, pagers.get(position).getImg());
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Builds pw for the current pwnum; callers set pwnum, call this, then set the background and
     * focus and show pw.
     */
    protected void initPopuptWindow() {
        if (pwnum == 1) {
            // Reset first, so a later call without a fresh pwnum builds nothing and pw stays as
            // before.
            pwnum = 0;
            View popupWindow_view = getLayoutInflater().inflate(R.layout.activity_set_detail,
                    null, false);
            popupWindow_view.setFocusable(true);

            // Sample mode, an empty cart badge or no matching cart entry clears every style back
            // to unchecked, count 0 and "_".
            if (tv_home_count.getText().toString().equals("0") || saORadORaddbuy.equals("sa")
                    || list_standard == null) {
                for (int i = 0; i < mystylelist.size(); i++) {
                    mapcheck.put(i, false);
                    mapCount.put(i, 0);
                    mapStyle.put(i, "_");
                    listcheck.remove(i);
                    listCount.remove(i);
                    listStyle.remove(i);
                    listcheck.add(i, mapcheck);
                    listCount.add(i, mapCount);
                    listStyle.add(i, mapStyle);

                }
            } else {
                // 按购物车中已有的规格和数量预先选中
                for (int i = 0; i < mystylelist.size(); i++) {
                    // For each style, the first cart standard with the same name sets its count
                    // and breaks; e.g. styles A, B and cart B with 4: A is cleared, B gets 4. An
                    // empty cart list leaves the maps unchanged.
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
                        }

                    }
                }
            }
            iv_homeDetail_pw_icon = (LoadNetImageView) popupWindow_view
                    .findViewById(R.id.iv_homeDetail_pw_icon);
            tv_set_detail_count = (TextView) popupWindow_view.findViewById(R.id.tv_set_detail_count);
            // Outside sample mode the sheet total starts from the cart quantity, matching allCount
            // set by the button.
            if (!saORadORaddbuy.equals("sa")) {
                tv_set_detail_count.setText(allCount1 + "");
            }
            // A new handler1 is made for each sheet, bound to this sheet's total label; ADD and
            // REDUCE change allCount by one, AddCount sums every row.
            handler1 = new Handler() {
                public void handleMessage(Message msg) {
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
                        // Sums mapCount over all indexes, e.g. counts 2, 0, 3 give 5, and stores
                        // it as allCount.
                        int addCount = 0;
                        for (int i = 0; i < listCount.size(); i++) {
                            addCount = addCount + listCount.get(i).get(i);
                            allCount = addCount;
                            tv_set_detail_count.setText(addCount + "");
                        }

                    }
                }
            };

            // The first product image serves as the sheet's thumbnail, so pagers must not be
            // empty.
            iv_homeDetail_pw_icon.setImageUrl(HomeDetailActivity.this, pagers.get(0).getImg());
            ll_pw_dissmiss = (LinearLayout) popupWindow_view.findViewById(R.id.ll_pw_dissmiss);
            ll_pw_dissmiss.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });
            tv_home_pw_price = (TextView) popupWindow_view.findViewById(R.id.tv_home_pw_price);
            iv_pw_set_dismiss = (ImageView) popupWindow_view.findViewById(R.id.iv_pw_set_dismiss);

            gv_style_color = (ListView) popupWindow_view.findViewById(R.id.gv_style_color);

            btn_set_ok = (Button) popupWindow_view.findViewById(R.id.btn_set_ok);
            // Sample mode shows a fixed quantity of 1 and records the tapped style in saStyle.
            if (saORadORaddbuy.equals("sa")) {
                tv_set_detail_count.setText("1");

                Drawable drawable = getResources().getDrawable(R.drawable.shape_btn_bg_red);
                gv_style_color.setSelector(drawable);
                gv_style_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        saStyle = mystylelist.get(position);
                    }
                });
            }

            // At least one style is required; an empty first style name leaves the list without an
            // adapter.
            if (!mystylelist.get(0).toString().equals("")) {
                gv_style_color.setAdapter(new mmAdapter());
            }
            // Samples use the sample price; other modes show the current tier price.
            if (saORadORaddbuy.equals("sa")) {
                tv_home_pw_price.setText("¥" + saPrice);
            } else {
                tv_home_pw_price.setText("¥" + pricenow);
            }
            btn_set_ok.setOnClickListener(new mmOnClickListener());
            iv_pw_set_dismiss.setOnClickListener(new mmOnClickListener());

            // Full-screen and focusable, so it takes input until dismissed.
            pw = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, true);
        } else if (pwnum == 2) {
            // Image viewer mode: a 5:3 pager over the same images, with a "current/total" counter.
            pwnum = 0;
            View popupWindow_view = View.inflate(getApplication(), R.layout.pw_home_detail_vpbig,
                    null);
            popupWindow_view.setFocusable(true);
            vp_big_icon = (ViewPager) popupWindow_view.findViewById(R.id.vp_big_icon);
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            LayoutParams params = vp_big_icon.getLayoutParams();
            params.height = screenWidth * 3 / 5;
            params.width = screenWidth;
            vp_big_icon.setLayoutParams(params);
            vpAdapter = new vpmAdapter();
            tv_vp = (TextView) popupWindow_view.findViewById(R.id.tv_vp);
            vp_big_icon.setAdapter(vpAdapter);
            // The counter starts at page 1 and follows onPageSelected, which is 0-based, hence the
            // plus one.
            tv_vp.setText("1/" + pagers.size());
            vp_big_icon.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    tv_vp.setText((position + 1) + "/" + pagers.size());
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            pw = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, true);
        }
    }

    /**
     * Sends the sheet's styles and counts to the cart: an update of the existing entry when ISBUY
     * is "BUY", otherwise a new entry. The reply comes back under -15.
     */
    private void addBuy() {
        String adcount = "";
        adStyle = "";
        if (SPUtils.getString(getApplication(), "ISBUY").equals("BUY")) {
            map = new HashMap<String, String>();
            map.put("type", "cart_update");
            map.put("advance_id", id);
            map.put("standard", id);
            // money_type is "1" for a full-payment deposit ("100%") and "2" for any other deposit.
            if (earnest.equals("100%")) {
                map.put("money_type", "1");
            } else {
                map.put("money_type", "2");
            }
            // The last cart entry for this product supplies cart_id.
            for (int i = 0; i < list_car.size(); i++) {
                if (list_car.get(i).getAdvance_id().equals(id)) {
                    carid = list_car.get(i).getId();
                    map.put("cart_id", list_car.get(i).getId());
                }
            }

            // Checked before anything is sent; the sheet stays open so the user can raise the
            // count.
            if (allCount < Integer.parseInt(min_num)) {
                Futil.showMessage("最少购买" + min_num + "个产品");
                return;
            }
            // listStyle holds one entry per style, so this only catches a product with no styles.
            if (listStyle.size() == 0) {
                Futil.showMessage("请选择规格");
                return;
            }
            // Joins the non-zero rows: counts 2 and 3 for Red and Blue give standard "Red|Blue"
            // and num "2|3"; a zero row is skipped.
            for (int i = 0; i < listCount.size(); i++) {
                if (listCount.get(i).get(i) != 0) {
                    adStyle = adStyle + "|" + listStyle.get(i).get(i);
                    adcount = adcount + "|" + listCount.get(i).get(i);
                }
            }
            // Drops the leading "|"; at least one row must have a non-zero count, or substring(1)
            // on the empty string throws.
            adcount = adcount.substring(1, adcount.length());
            adStyle = adStyle.substring(1, adStyle.length());
            map.put("standard", adStyle);
            map.put("num", adcount);
            Futil.AddHashMap(map);
            Futil.xutils("http://www.shop.example/api/shopping_cart.php", map, handler, -15);
            pw.dismiss();
        } else {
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
                return;
            }
            // New cart entry: same minimum check and joining as the update path, but the sheet is
            // dismissed before the request is sent.
            if (listStyle.size() != 0) {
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
                return;
            }

        }

    }

    /**
     * Builds the advance order preview request from the sheet; the reply under -26 opens the
     * appointment screen.
     */
    public void advanceBuy() {
        if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "order_before");

            if (allCount < Integer.parseInt(min_num)) {
                Futil.showMessage("最少购买" + min_num + "个产品");
                return;
            }
            if (listStyle.size() != 0) {
                adStyle = "";
                // Each chosen row becomes id_count_style, joined by "|": id 7 with 2 Red and 3
                // Blue gives "7_2_Red|7_3_Blue".
                for (int i = 0; i < listCount.size(); i++) {
                    if (listCount.get(i).get(i) != 0) {
                        adStyle = adStyle + "|" + id + "_" + listCount.get(i).get(i) + "_"
                                + listStyle.get(i).get(i);
                    }
                }
                // Drops the leading "|"; adStyle is kept so the -26 reply can pass it on.
                adStyle = adStyle.substring(1, adStyle.length());
                Log.e("TAG", adStyle);
                map.put("product", adStyle);
                pw.dismiss();
                Futil.AddHashMap(map);
                System.out.println("map2==" + map);
                Futil.xutils("http://www.shop.example/api/order.php", map, handler, -26);
            } else {
                Futil.showMessage("请选择规格");
                return;
            }
        } else {
            Futil.showMessage("请先登录");
        }

    }

    /**
     * Requests a one-unit sample order preview in the id_1_style format; the reply arrives under
     * -19.
     */
    private void sampaleBuy() {
        if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {
            map = new HashMap<String, String>();
            map.put("type", "order_before_sample");
            map.put("product", id + "_" + "1" + "_" + saStyle);
            // The sheet stays open until a style has been tapped.
            if (saStyle.equals("")) {
                Futil.showMessage("请选择规格");
            } else {
                pw.dismiss();
                Futil.AddHashMap(map);
                Futil.xutils("http://www.shop.example/api/order.php", map, handler, -19);
            }
        } else {
            Futil.showMessage("请先登录");

        }
    }

    /**
     * Buttons inside the quantity sheet: close, or confirm in the current mode.
     */
    class mmOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_pw_set_dismiss:
                pw.dismiss();
                break;
            case R.id.btn_set_ok:
                if (saORadORaddbuy.equals("sa")) {
                    // A sample is always one unit, so allCount is fixed before the order.
                    allCount = 1;
                    sampaleBuy();
                } else if (saORadORaddbuy.equals("ad")) {
                    advanceBuy();
                } else if (saORadORaddbuy.equals("addbuy")) {
                    // A zero badge means no cart entry exists yet, so addBuy adds one instead of
                    // updating.
                    if (tv_home_count.getText().toString().equals("0")) {
                        SPUtils.putString(getApplication(), "ISBUY", "");
                    } else {
                        SPUtils.putString(getApplication(), "ISBUY", "BUY");
                    }
                    addBuy();
                }
                break;
            default:
                break;
            }
        }

    }

    /**
     * Index of the highlighted dot, so the next page change can turn it off.
     */
    private int prePointItem = 0;// 前一个小圆点.
    /**
     * Keeps the dots in step with the carousel and pauses automatic turning while the user drags.
     */
    private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // 设置当前页
            currentItem = position;
            // 把前一个点变为:不可用
            ll_homedetail_points.getChildAt(prePointItem).setEnabled(false);
            // Dot i matches page i; initPoint adds one dot per image.
            ll_homedetail_points.getChildAt(position).setEnabled(true);
            prePointItem = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * 拖动时停止自动翻页,否则5秒后继续翻页
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            // Dragging clears pending messages; any other state queues the next turn five seconds
            // out.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // 首先移除还没来得及执行(下一页)消息
                handler.removeCallbacksAndMessages(null);
            } else {
                // 让handler延时5000毫秒,再发送消息.
                handler.sendEmptyMessageDelayed(WHAT_NEXT_PAGE, 5000);

            }

        }

    };

    /**
     * 购买详情List
     */
    class BuyerAdapter extends BaseAdapter {

        /**
         * Buyer list adapter; buyerList is filled by the -50 reply before this adapter is
         * attached.
         */
        @Override
        public int getCount() {
            return buyerList.size();
        }

        @Override
        public Object getItem(int position) {
            return buyerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            if (convertView == null) {
                holder = new ViewHolder2();
                convertView = View.inflate(HomeDetailActivity.this, R.layout.item_buyer, null);
                holder.iv_buyer_resource = (ImageView) convertView
                        .findViewById(R.id.iv_buyer_resource);
                holder.tv_buyer_time = (TextView) convertView.findViewById(R.id.tv_buyer_time);
                holder.tv_buyer_name = (TextView) convertView.findViewById(R.id.tv_buyer_name);
                holder.tv_buyer_phone = (TextView) convertView.findViewById(R.id.tv_buyer_phone);
                holder.tv_buyer_count = (TextView) convertView.findViewById(R.id.tv_buyer_count);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            holder.tv_buyer_count.setText(buyerList.get(position).getProduct_num());
            // An empty nickname or the text "null" shows an "anonymous" label.
            if (buyerList.get(position).getNick_name().equals("")
                    || buyerList.get(position).getNick_name().equals("null")
                    || buyerList.get(position).getNick_name() == null) {
                holder.tv_buyer_name.setText("匿名");
            } else {
                holder.tv_buyer_name.setText(buyerList.get(position).getNick_name());
            }
            // An empty phone shows the "private" label; the -50 reply already replaced empty
            // phones the same way.
            if (buyerList.get(position).getPhone().equals("")
                    || buyerList.get(position).getPhone() == null) {
                holder.tv_buyer_phone.setText("保密");
            } else {
                holder.tv_buyer_phone.setText(buyerList.get(position).getPhone());
            }
            holder.tv_buyer_time.setText(buyerList.get(position).getOrder_time());
            // Source "2" shows one icon; every other source value shows the other.
            if (buyerList.get(position).getSource().equals("2")) {
                holder.iv_buyer_resource.setImageResource(R.drawable.jnyg_1x14);
            } else {
                holder.iv_buyer_resource.setImageResource(R.drawable.jnyg_1x13);
            }
            return convertView;
        }

    }

}
