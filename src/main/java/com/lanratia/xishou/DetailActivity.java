/*
 * Shows the detail page for one advance-sale item, whose id arrives in the "PUD_ID" intent extra.
 * onCreate binds the views, posts the advance_info request and installs the touch and click
 * listeners. The shared handler then receives every network result by its message code: the -41
 * result fills the text, the image carousel and the comment list, and only then asks for the buyer
 * list (-50). The same handler also drives the carousel through WHAT_NEXT_PAGE messages, and the
 * page listener pauses the carousel while the user drags. The pagers list stays empty until -41
 * succeeds, and several actions check it to know whether the data is ready.
 */
package com.lanratia.xishou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.lanratia.xishou.bean.BuyerInfoBeam;
import com.lanratia.xishou.bean.HomeDeatilCommentBean;
import com.lanratia.xishou.bean.HomeDetailPagersBean;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.LoadNetImageView;
import com.lanratia.xishou.utils.SPUtils;
import com.lanratia.xishou.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Activity holds all state; the inner adapters and listeners read its fields directly, so they
 * only see data the handler has already filled in.
 */
public class DetailActivity extends Activity {

	/**
	 * Counts ACTION_MOVE events since the last finger-up, so loadMore can tell a drag apart from a
	 * plain tap.
	 */
	private int index = 0;// 用来计数

	
	
	
	/**
	 * Filled once from product_img in the -41 branch; both pager adapters, the dot row and the
	 * bottom-drag check all read it.
	 */
	private List<HomeDetailPagersBean> pagers = new ArrayList<HomeDetailPagersBean>();//集合
	
	private List<HomeDeatilCommentBean> comments = new ArrayList<HomeDeatilCommentBean>();//评论集合
	
	private ListView lv_history_buyer;//求购者列表
	
	private ImageView iv_his_toTop;//回到顶部控件
	
	private TextView tv_history_name;//商品名称的控件
	private TextView tv_history_maidian;//商品卖点控件
	private TextView tv_history_shouhoulv;//售后率控件
	
	private TextView tv_detail_notprice;//限价
	
	private String name;//商品名称的容器
	private String price;//商品价格的容器
	private String style1;//规格1容器
	private String style2;//规格2容器
	private String style3;//规格3容器
	
	/**
	 * Both URLs come from the -41 response and are only passed on when the bottom drag opens the
	 * graphic-details screen.
	 */
	private String standard_url;
	private String info_url;
	
	
	private TextView tv_history_buymore;//代定金购买控件
	
	
	private AlertDialog dialog;//选择购买数量时候的Dialog
	private LoadNetImageView iv_historyDetail_pw_icon;//选择购买数量时候的dialog的iv
	private TextView tv_historyDetail_pw_name;//商品名称
	private TextView tv_historyDetail_pw_price;//商品价格
	private EditText et_shuliang_count;//输入数量的文本框
	private TextView tv_shuliang_reduce;//减少
	private TextView tv_shuliang_add;//加
	

	private MyListView lv_historydetail_pingjia;//评价的ListView
	
	private vpmAdapter vpAdapter;//放大的vp的adapter
	
	private PopupWindow pw;//点击vp的pw
	private ViewPager vp_big_icon;//大的图片
	private TextView tv_vp;//点击vp时候的PopupWindow中的vp上面的文本内容
	
	

	private RelativeLayout rl_historydetail_comment;//点击评论的控件
	private TextView tv_historyDetail_comment;//产品评价的控价
	
	private Button btn_history_huodong;
	
	private ScrollView sc_history;//scrollView控件
	
	private TextView tv_historyDetail_lastPrice;//最新价格
	private TextView tv_historyDetail_personCount;//人数
	private TextView tv_historyDetail_productCount;//件数
	private TextView tv_historyDetail_jieshuTime;//结束时间
	private TextView tv_historyDetail_buyCount;//购买数量的文本控件
	private ImageView iv_historyDetail_buy;//购买的图标
	private ImageView iv_historyDetail_back;//退出
	private TextView tv_historyDetail_shangjia;//仅上架时文本内容
	
	private ViewPager vp_historyDetail_icon;//图片
	
	
	private String id;
	/**
	 * Written on every page selection but never read back in this class.
	 */
	private int currentItem;//Viewpager当前的位置属性值
	private LinearLayout ll_historyDetail_points;//小点的容器
	
	
	/**
	 * Each holds the first comma-separated value of the matching standard string, or "" when that
	 * standard is empty, because "".split(",") yields a single empty element.
	 */
	private String style_intent1;//规格1的第一个值
	private String style_intent2;//规格2的第一个值
	private String style_intent3;//规格3的第一个值

		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before getData, because the handler writes into the views that init binds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		
		//组件实例化
		init();
		
		//数据获取
		getData();
		
		
		
		//加载更多
		loadMore();
		
		//点击事件
		initData();
		
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//停止自动轮播
		handler.removeCallbacksAndMessages(null);
	}

	private void init() {
		
		ll_historyDetail_points = (LinearLayout) findViewById(R.id.ll_historyDetail_points);
		vp_historyDetail_icon = (ViewPager) findViewById(R.id.vp_historyDetail_icon);
		
		lv_history_buyer = (ListView) findViewById(R.id.lv_history_buyer);
		
		iv_his_toTop = (ImageView) findViewById(R.id.iv_his_toTop);
		
		
		
		//获取屏幕的宽高值
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		LayoutParams params = vp_historyDetail_icon.getLayoutParams();
		// Gives the carousel a 5:3 shape from the screen width using integer maths, e.g. a width
		// of 1080 gives a height of 1080*3/5 = 648.
		params.height = screenWidth*3/5;
		params.width = screenWidth;
		vp_historyDetail_icon.setLayoutParams(params);
		
		iv_historyDetail_back = (ImageView) findViewById(R.id.iv_historyDetail_back);
		iv_historyDetail_buy = (ImageView) findViewById(R.id.iv_historyDetail_buy);
		tv_historyDetail_shangjia = (TextView) findViewById(R.id.tv_historyDetail_shangjia);
		
		tv_history_name = (TextView) findViewById(R.id.tv_history_name);
		tv_history_maidian = (TextView) findViewById(R.id.tv_history_maidian);
		tv_history_shouhoulv = (TextView) findViewById(R.id.tv_history_shouhoulv);

		tv_historyDetail_jieshuTime = (TextView) findViewById(R.id.tv_historyDetail_jieshuTime);
		tv_historyDetail_buyCount = (TextView) findViewById(R.id.tv_historyDetail_buyCount);
		tv_historyDetail_lastPrice = (TextView) findViewById(R.id.tv_historyDetail_lastPrice);
		tv_historyDetail_personCount = (TextView) findViewById(R.id.tv_historyDetail_personCount);
		tv_historyDetail_productCount = (TextView) findViewById(R.id.tv_historyDetail_productCount);
		
		btn_history_huodong = (Button) findViewById(R.id.btn_history_huodong);
		
		rl_historydetail_comment = (RelativeLayout) findViewById(R.id.rl_historydetail_comment);
		lv_historydetail_pingjia = (MyListView) findViewById(R.id.lv_historydetail_pingjia);
		
		tv_historyDetail_comment = (TextView) findViewById(R.id.tv_historyDetail_comment);
		
		sc_history = (ScrollView) findViewById(R.id.sc_history);//scrollview控件
		
		tv_detail_notprice = (TextView) findViewById(R.id.tv_historyDetail_notprice);
		// Draws the list price with a line through it, next to the final price shown above.
		tv_detail_notprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//加一个删除线
		
		tv_history_buymore = (TextView) findViewById(R.id.tv_historyDetail_buymore);
		
		// Must be attached before the adapter is set, so the dot highlight follows both swipes and
		// automatic page turns.
		vp_historyDetail_icon.setOnPageChangeListener(onPageChangeListener);
		
		
	}

	/**
	 * 点击vp时候弹出的pw
	 */
	protected void initPopuptWindow() {
		// 点击上方图片后显示的布局
		View popupWindow_view = View.inflate(getApplication(), R.layout.pw_home_detail_vpbig, null);
		
		vp_big_icon = (ViewPager) popupWindow_view.findViewById(R.id.vp_big_icon);
		
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();//屏幕的宽
		LayoutParams params = vp_big_icon.getLayoutParams();
		params.height = screenWidth*3/5;
		params.width = screenWidth;
		vp_big_icon.setLayoutParams(params);
		
		vpAdapter = new vpmAdapter();
		
		tv_vp = (TextView) popupWindow_view.findViewById(R.id.tv_vp);
		
		vp_big_icon.setAdapter(vpAdapter);
		
		// Starts the counter at 1 because a new ViewPager shows position 0 first, e.g. "1/4" for
		// four images.
		tv_vp.setText("1" + "/" + pagers.size());
		
		vp_big_icon.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				//当vp翻页时候实时更改tv中的文本内容
				tv_vp.setText(position+1 + "/" + pagers.size());
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		
		
		// The last argument makes the popup focusable when it is built; the click handler also
		// sets a background before showing it.
		pw = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT,true);
		
	
	}

	//小点设置
	private void initPoint() {
		// Clears any older dots, so a repeated call leaves exactly one dot per image.
		ll_historyDetail_points.removeAllViews();
		// One params object is shared by all dots; the loop sets rightMargin to 10 before each
		// add, so every dot gets a 5 left margin and a 10 right margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
		params.rightMargin = 5;
		params.leftMargin = 5;
		pointImageViews = new ArrayList<ImageView>();
		for (int i = 0; i < pagers.size(); i++) {
			ImageView pointView = new ImageView(this);
			pointView.setBackgroundResource(R.drawable.point_selector);
			// Every dot starts disabled and only the first is then enabled; point_selector draws
			// the two states, and onPageSelected later moves the enabled flag.
			pointView.setEnabled(false);
			params.rightMargin = 10;
			ll_historyDetail_points.addView(pointView, params);
		}
		ll_historyDetail_points.getChildAt(0).setEnabled(true);

		//自动轮询
		handler.removeCallbacksAndMessages(null);
		// Clears any earlier tick before starting the five-second carousel, so calling this twice
		// still leaves only one tick chain.
		handler.sendEmptyMessageDelayed(WHAT_NEXT_PAGE, 5000);
	}

	
	
	//第二次获取数据，获取求购者信息
	
	private void getData2() {
		
		// Sent only from the successful -41 branch, so the buyer list is never requested before
		// the product data exists; its reply comes back as -50.
		HashMap<String , String> map = new HashMap<>();
		map.put("type", "buyer_info");
		map.put("advance_id", getIntent().getStringExtra("PUD_ID"));
		
		Futil.AddHashMap(map);
		Futil.xutils("http://www.shop.example/api/advance.php", map, handler, -50);
		
	}

	private void getData() {
		
		// Every request in this class adds its fields to a plain map, passes it through
		// Futil.AddHashMap, and names the handler code its reply arrives under.
		HashMap<String , String> map = new HashMap<>();
		map.put("type", "advance_info");
		map.put("advance_id", getIntent().getStringExtra("PUD_ID"));
		
		Futil.AddHashMap(map);
		Futil.xutils("http://www.shop.example/api/advance.php", map, handler, -41);
		
	}
	
	protected static final int WHAT_NEXT_PAGE = 1;
	/**
	 * Runs on the thread that created it, so all view updates below happen there. Each negative
	 * code matches one request sent from this class, and WHAT_NEXT_PAGE is the carousel tick.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -41) {
				JSONObject obj = (JSONObject) msg.obj;
				
				
				try {
					
					// A state other than "1" means return_data holds a message string instead of
					// an object, which the else branch shows to the user.
					if(obj.getString("state").equals("1")){
						JSONObject object = obj.getJSONObject("return_data");
						
						
						info_url = object.getString("info_url");
						standard_url = object.getString("standard_url");
						
						JSONArray array1 = object.getJSONArray("product_comment");
						for (int j = 0; j <array1.length(); j++) {
							HomeDeatilCommentBean item1 = new HomeDeatilCommentBean();
							
							item1.setId(array1.getJSONObject(j).getString("id"));
							item1.setComment_img(array1.getJSONObject(j).getString("comment_img"));
							item1.setContent(array1.getJSONObject(j).getString("content"));
							item1.setGrade(array1.getJSONObject(j).getString("grade"));
							item1.setMember_head(array1.getJSONObject(j).getString("member_head"));
							item1.setMember_id(array1.getJSONObject(j).getString("member_id"));
							item1.setMember_name(array1.getJSONObject(j).getString("member_name"));
							item1.setTime(array1.getJSONObject(j).getString("time"));
							
							
							
							// Comments are only added, never cleared, so a second -41 reply would
							// list each comment twice.
							comments.add(item1);
							
							
						}
						// The final price comes from the launching intent, not from this response.
						tv_historyDetail_lastPrice.setText("\u00a5 " + getIntent().getStringExtra("final_price"));
						tv_historyDetail_comment.setText("产品评价" + "("+ object.getString("grade_num") +")");
						tv_historyDetail_personCount.setText(object.getString("rnums") + " 人");
						tv_historyDetail_productCount.setText(object.getString("pnums") + " 件");
						
						// Shown as-is, then parsed with the same pattern below; a parse failure
						// jumps to the catch, which skips everything after it, including the
						// adapters and the buyer request.
						String end_time = object.getString("end_time");
						tv_historyDetail_jieshuTime.setText(end_time);
						
						tv_historyDetail_buyCount.setText(object.getString("sales_num") + " 件");
						
						SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd hh:mm:ss");
						Date curDate =  new Date(System.currentTimeMillis());//获取当前时间	
						String    str    =    formatter.format(curDate);
						Date startTime = formatter.parse(str);
						long timeNow = startTime.getTime();
						
						long endTime = formatter.parse(end_time).getTime();
						
						long counTime = endTime - timeNow; 
						
							btn_history_huodong.setText("活动已结束");
						
					
						id = object.getString("id");
						name = object.getString("product_name");
						tv_history_name.setText(name);
						tv_history_maidian.setText(object.getString("selling_points"));
						tv_history_shouhoulv.setText(object.getString("after_sale"));
					
						price = object.getString("product_price");
						tv_detail_notprice.setText("\u00a5 " + price);
						style1 = object.getString("standard1");
						style2 = object.getString("standard2");
						style3 = object.getString("standard3");
						
						
						//得到的参数整理
						String[] a1 = style1.split(",");
						style_intent1 = a1[0];
						
						String[] a2 = style2.split(",");
						style_intent2 = a2[0];
						
						String[] a3 = style3.split(",");
						style_intent3 = a3[0];
						
						JSONArray array = object.getJSONArray("product_img");
						for (int i = 0; i <array.length(); i++) {
							HomeDetailPagersBean item = new HomeDetailPagersBean();
							
							item.setImg(array.getJSONObject(i).getString("img"));
							
							
							pagers.add(item);
							
							
						}
						
						// Adapters are set only after pagers and comments are filled, because both
						// read those lists for their counts.
						vp_historyDetail_icon.setAdapter(new mAdapter());
						lv_historydetail_pingjia.setAdapter(new mListAdapter());
						//初始化小圆圈
						initPoint();
						
						getData2();
						
						
						// Returns right after success; the catch below only prints the trace, so a
						// missing JSON field leaves the page partly filled.
						return;
					}else{
						Futil.showMessage(obj.getString("return_data"));
					}
					
					
					
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				
			}else if(msg.what == WHAT_NEXT_PAGE){
				//自动轮播
				int item = vp_historyDetail_icon.getCurrentItem() + 1;
				//防止溢出
				vp_historyDetail_icon.setCurrentItem(item % pagers.size());
				//为防止用户在自动切换的同时滑动页面 先将其他的切换的消息移除
				handler.removeCallbacksAndMessages(null);
				//再向主线程发送消息 实现下一次切换
				handler.sendEmptyMessageDelayed(WHAT_NEXT_PAGE, 5000);
			}else if(msg.what == -15){
				// The -15, -42 and -43 replies only show return_data as a message, whatever the
				// state.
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
				return;
			}else if(msg.what == -42){
				//求购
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
				return;
			}else if(msg.what == -43){
				//上架通知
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
				return;
			}else if(msg.what == -19){
				//下单，跳转到购买界面
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if(obj.getString("state").equals("1")){
						// Opens the purchase screen with quantity 1 and the default option of each
						// standard.
						Intent intent = new Intent(DetailActivity.this , SampleBuyActivity.class);
						String icon_url = obj.getJSONObject("return_data").getString("product_ico");
						intent.putExtra("icon_url", icon_url);
						// Joins the non-empty defaults with commas after id_1_, skipping empty
						// ones, e.g. "Red", "", "L" gives id + "_1_Red,L". When all three are
						// empty, no standard extra is added.
						if(!(style_intent1.equals("")) && !(style_intent2.equals("")) && !(style_intent3.equals(""))){
							intent.putExtra("standard", id+"_"+1+"_"+style_intent1+","+style_intent2+","+style_intent3);
						}else if(style_intent1.equals("") && !(style_intent2.equals("")) && !(style_intent3.equals(""))){
							intent.putExtra("standard", id+"_"+1+"_"+style_intent2+","+style_intent3);
						}else if(!(style_intent1.equals("")) && (style_intent2.equals("")) && !(style_intent3.equals(""))){
							intent.putExtra("standard", id+"_"+1+"_"+style_intent1+","+style_intent3);
						}else if(!(style_intent1.equals("")) && !(style_intent2.equals("")) && (style_intent3.equals(""))){
							intent.putExtra("standard", id+"_"+1+"_"+style_intent1+","+style_intent2);
						}else if((style_intent1.equals("")) && (style_intent2.equals("")) && !(style_intent3.equals(""))){
							intent.putExtra("standard", id+"_"+1+"_"+style_intent3);
						}else if((style_intent1.equals("")) && !(style_intent2.equals("")) && (style_intent3.equals(""))){
							intent.putExtra("standard", id+"_"+1+"_"+style_intent2);
						}else if(!(style_intent1.equals("")) && (style_intent2.equals("")) && (style_intent3.equals(""))){
							intent.putExtra("standard", id+"_"+1+"_"+style_intent1);
						}
						
						// Parsed as a double, so a fee of "10" is shown as "快递 10.0".
						double send_fee = Double.parseDouble(obj.getJSONObject("return_data").getString("send_fee"));
						intent.putExtra("send_fee", "快递 " + send_fee);
						
						intent.putExtra("product_price", "￥ " + obj.getJSONObject("return_data").getString("product_price") + "x" + 1);
						
						// The x1 and x10% here are only text for display; no amount is calculated.
						intent.putExtra("product_price1", "￥ " + obj.getJSONObject("return_data").getString("product_price") + "x" + 1 + "x" + "10%");  
						
						String dingjin = obj.getJSONObject("return_data").getString("product_price");
						
						intent.putExtra("product_dingjin", "￥"+ obj.getJSONObject("return_data").getString("product_price"));
						
						intent.putExtra("product_name", obj.getJSONObject("return_data").getString("product_name"));						//商品名称
						// The double sum is done before the empty string is added, e.g. fee 10.0
						// and price "99.5" give "109.5", not "10.099.5".
						intent.putExtra("sendfee", send_fee+Double.parseDouble(dingjin)+"");						//商品价格加运费
						
						// Stores 2 under "all" through Futil before leaving for the purchase
						// screen.
						Futil.saveValue(getApplication(), "all", "all", 2);
						
						startActivity(intent);
					}else{
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			}else if(msg.what == -50){
				//求购者信息
				JSONObject obj = (JSONObject) msg.obj;
				
				try {
					if(obj.getString("state").equals("1")){
						JSONArray array = obj.getJSONArray("return_data");
						
						
						// Each reply replaces the whole list instead of adding to it, so buyers
						// are never shown twice.
						buyerList = new ArrayList<BuyerInfoBeam>();
						
						for(int i = 0 ; i < array.length() ; i++){
							BuyerInfoBeam item = new BuyerInfoBeam();
							
							String product_num = array.getJSONObject(i).getString("product_num");
							String phone = array.getJSONObject(i).getString("phone");
							String maskedPhone;
							// Treats null, "" and the literal text "null" as hidden numbers and
							// shows "保密" for them.
							if(phone == null || phone.equals("") || phone.equals("null")){
								maskedPhone = "保密";
							
							}else{
								// Keeps the first three characters and everything from index 7
								// onward, putting "***" in between, e.g. "12345678901" becomes
								// "123***8901".
								String phonePrefix = phone.substring(0, 3);
								String phoneSuffix = phone.substring(7, phone.length());
								maskedPhone = phonePrefix + "***" + phoneSuffix;
								
							}
							String nick_name = array.getJSONObject(i).getString("nick_name");
							String source = array.getJSONObject(i).getString("source");
							
							
							// order_time is in seconds; multiplying by 1000 gives the milliseconds
							// Date expects. HH below gives a 24-hour clock.
							long orderSeconds=Long.parseLong(array.getJSONObject(i).getString("order_time"));  
							 SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");  
							 String orderTime = sdf.format(new Date(orderSeconds*1000));  
							
							
							
							item.setOrder_time(orderTime);
							item.setNick_name(nick_name);
							item.setPhone(maskedPhone);
							item.setProduct_num(product_num);
							item.setSource(source);
							
							buyerList.add(item);
							
							
							
						}
						
						// A new adapter is built after the list is complete, so the ListView never
						// sees the list half filled.
						buyerAdapter = new BuyerAdapter();
						
						lv_history_buyer.setAdapter(buyerAdapter);
						
						
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			}
		}
	};
	private List<BuyerInfoBeam> buyerList; 
	private List<ImageView> pointImageViews;//存放小点的集合
	/**
	 * Index of the dot that is highlighted now, so onPageSelected can switch it off before
	 * lighting the new one.
	 */
	private int prePointItem = 0;
	private BuyerAdapter buyerAdapter;
	
	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Assumes one dot per page; both come from pagers.size(), so the indexes always match.
			currentItem = position;
			//小点高亮
			ll_historyDetail_points.getChildAt(prePointItem).setEnabled(false);
			ll_historyDetail_points.getChildAt(position).setEnabled(true);
			prePointItem = position;
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// Dragging stops the carousel so it cannot turn the page under the user's finger.
			if(state == ViewPager.SCROLL_STATE_DRAGGING){
				//当用户触摸页面时候 取消轮播全部消息 停止轮播
				handler.removeCallbacksAndMessages(null);
			}else{
				//当没有轮播的时候 继续开始轮播
				handler.sendEmptyMessageDelayed(WHAT_NEXT_PAGE, 5000);
			}
			
		}
	};

	/**
	 * Reads buyerList, which is only set by the -50 branch; it is attached there, after the list
	 * is built.
	 */
	class BuyerAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Item ids are not used, so getItemId returns 0 for every row.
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
			ViewHolder2 holder = null;
			
			// Reuses recycled rows and keeps their child views in the tag, so findViewById runs
			// only once per inflated row.
			if(convertView==null){
				holder = new ViewHolder2();
				convertView = View.inflate(DetailActivity.this, R.layout.item_buyer, null);
				holder.iv_buyer_resource = (ImageView) convertView.findViewById(R.id.iv_buyer_resource);
				holder.tv_buyer_time = (TextView) convertView.findViewById(R.id.tv_buyer_time);
				holder.tv_buyer_name = (TextView) convertView.findViewById(R.id.tv_buyer_name);
				holder.tv_buyer_phone= (TextView) convertView.findViewById(R.id.tv_buyer_phone);
				holder.tv_buyer_count = (TextView) convertView.findViewById(R.id.tv_buyer_count);
				
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder2) convertView.getTag();
			}
			
			
			holder.tv_buyer_count.setText(buyerList.get(position).getProduct_num());
			// "" and the literal text "null" both show "匿名".
			if(buyerList.get(position).getNick_name().equals("") || buyerList.get(position).getNick_name().equals("null") || buyerList.get(position).getNick_name() == null){
				holder.tv_buyer_name.setText("匿名");
			}else{
				holder.tv_buyer_name.setText(buyerList.get(position).getNick_name());
			}
			// Phones were already masked when the list was built, so this shows either the masked
			// number or "保密".
			if(buyerList.get(position).getPhone().equals("") || buyerList.get(position).getPhone() == null){
				holder.tv_buyer_phone.setText("保密");
			}else{
				holder.tv_buyer_phone.setText(buyerList.get(position).getPhone());
			}
			holder.tv_buyer_time.setText(buyerList.get(position).getOrder_time());
			
			
			// Source "2" gets one icon; any other value, including an empty one, gets the other.
			if(buyerList.get(position).getSource().equals("2")){
				holder.iv_buyer_resource.setImageResource(R.drawable.jnyg_1x14);
			}else{
				holder.iv_buyer_resource.setImageResource(R.drawable.jnyg_1x13);
			}
			
			
			return convertView;
		}
		
	}
	static class ViewHolder2{
		ImageView iv_buyer_resource;
		TextView tv_buyer_time;
		TextView tv_buyer_name;
		TextView tv_buyer_phone;
		TextView tv_buyer_count;
		
	}
	
	
	//评论listview的适配器
	class mListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int arg0) {
			return comments.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			View view = null;
			ViewHolder holder = null;
			// view starts as null, so every call inflates a new row and the tag branch below is
			// never taken.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(DetailActivity.this, R.layout.item_homedetail_pingjia, null);
			
				holder.homedetail_comment_icon = (LoadNetImageView) view.findViewById(R.id.homedetail_comment_icon);
				holder.homedetail_comment_name = (TextView) view.findViewById(R.id.homedetail_comment_name);
				holder.homedetail_comment_neirong = (TextView) view.findViewById(R.id.homedetail_comment_neirong);
				holder.homedetail_comment_timeAndxinxi = (TextView) view.findViewById(R.id.homedetail_comment_timeAndxinxi);
				
				view.setTag(holder);
			
			} else {

				holder = (ViewHolder) view.getTag();
			}
			
			holder.homedetail_comment_icon.setImageUrl(getApplication(), comments.get(position).getMember_head()); 
			holder.homedetail_comment_name.setText(comments.get(position).getMember_name());
			holder.homedetail_comment_neirong.setText(comments.get(position).getContent());
			
			
			holder.homedetail_comment_timeAndxinxi.setText(comments.get(position).getTime());
			
		
			
			
			
			
			return view;
		}
		
	}
		
	
	static class ViewHolder{
		LoadNetImageView homedetail_comment_icon;//评论者头像
		TextView homedetail_comment_name;//名字
		TextView homedetail_comment_neirong;//评论内容
		TextView homedetail_comment_timeAndxinxi;//时间
	}
	
	
	/**
	 * Carousel pages: each page is a new ImageView that loads its image by URL and opens the
	 * enlarged popup when tapped.
	 */
	class mAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Removes exactly the view that instantiateItem added, which isViewFromObject below
			// recognises by identity.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getApplication());
			BitmapUtils bitmapUtils = new BitmapUtils(getApplication());
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					
						
					// Builds and then shows the popup centred on the tapped page; pw is replaced
					// each time.
					initPopuptWindow();
					
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setFocusable(true);
					pw.showAtLocation(v, Gravity.CENTER, 0, 0);
					
					
				}
			});
			
			
			
			// FIT_XY stretches each image to the 5:3 page set in init, whatever its own shape.
			imageView.setScaleType(ScaleType.FIT_XY);
			
			bitmapUtils.display(imageView, pagers.get(position).getImg());
			container.addView(imageView);
			return imageView;
		}

		@Override
		public int getCount() {
			return pagers.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}
	
	/**
	 * Pages of the enlarged popup; it holds the same images as the carousel, and tapping any page
	 * closes the popup.
	 */
	class vpmAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView1 = new ImageView(getApplication());
			BitmapUtils bitmapUtils = new BitmapUtils(getApplication());
			
			imageView1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					
						pw.dismiss();
					
				}
			});
			
			
			
			imageView1.setScaleType(ScaleType.FIT_XY);
			
			bitmapUtils.display(imageView1, pagers.get(position).getImg());
			container.addView(imageView1);
			return imageView1;
		}

		@Override
		public int getCount() {
			return pagers.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}
	
	
	/**
	 * Shared by the minus and plus buttons of the quantity dialog; both first read the field
	 * again, so a typed value is respected.
	 */
	private int nowCount = 0;//购买数量
	
	/**
	 * One listener instance per view; the shared onClick chooses what to do by view id.
	 */
	private void initData() {
		iv_historyDetail_buy.setOnClickListener(new mOnClickListener());
		iv_historyDetail_back.setOnClickListener(new mOnClickListener());
		tv_history_buymore.setOnClickListener(new mOnClickListener());
		rl_historydetail_comment.setOnClickListener(new mOnClickListener());
		tv_historyDetail_shangjia.setOnClickListener(new mOnClickListener());
		iv_his_toTop.setOnClickListener(new mOnClickListener());
		
	}
	
	
	class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_historyDetail_back:
					
				//退出
					finish();
				
				break;
			case R.id.iv_historyDetail_buy:
			//底部购买调到Main
				if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){
					
					// Stores "5" under "ToMain" before opening MainActivity and closing this page.
					SPUtils.putString(getApplication(), "ToMain", "5");
					Intent intent = new Intent(getApplication(), MainActivity.class);
					startActivity(intent);
					finish();
					
				}else{
					Futil.showMessage("请先登录");
				}
				
				
				break;
			case R.id.rl_historydetail_comment:
				//点击评论查看评论详情
					if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){
						Intent intent = new Intent(getApplication() , CommentActivity.class);
						// Passes this page's advance id under the name order_product_id, which is
						// what CommentActivity receives.
						intent.putExtra("order_product_id", getIntent().getStringExtra("PUD_ID"));
						startActivity(intent);
					}else{
						Futil.showMessage("请先登录。");
					}
					
					
				
				break;
				
			case R.id.iv_his_toTop:
				//点击回到顶部
				sc_history.scrollTo(0, 0);
				
				break;
				
			case R.id.tv_historyDetail_buymore:
				//代定金购买
				if(pagers.isEmpty()){
					Futil.showMessage("数据加载中...");
				}else if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){
				
					
					
					View view = View.inflate(DetailActivity.this, R.layout.chosebuy, null); 
					
					
						
					iv_historyDetail_pw_icon = (LoadNetImageView) view.findViewById(R.id.iv_historyDetail_pw_icon);
					tv_historyDetail_pw_name = (TextView) view.findViewById(R.id.tv_historyDetail_pw_name);
					tv_historyDetail_pw_price = (TextView) view.findViewById(R.id.tv_historyDetail_pw_price);
					et_shuliang_count = (EditText) view.findViewById(R.id.et_shuliang_count);
					tv_shuliang_reduce = (TextView) view.findViewById(R.id.tv_shuliang_reduce);
					
					tv_shuliang_reduce.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String countText = et_shuliang_count.getText().toString();
							// Empty text counts as 0, so pressing minus on an empty field shows 0.
							nowCount = countText.equals("") ? 0 : Integer.parseInt(countText);
							
							nowCount--;
							
							// The count never goes below zero; at 0, pressing minus leaves it at
							// 0.
							if(nowCount < 0){
								nowCount = 0;
							}
							
							et_shuliang_count.setText(nowCount+"");
							
						}
					});
					
					
					
					tv_shuliang_add = (TextView) view.findViewById(R.id.tv_shuliang_add);
					
					tv_shuliang_add.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String countText = et_shuliang_count.getText().toString();
							nowCount = countText.equals("") ? 0 : Integer.parseInt(countText);
							
							nowCount++;
							
							et_shuliang_count.setText(nowCount+"");
							
						}
					});
					
					
					
					// The dialog shows the first carousel image; the guard above ensures there is
					// one.
					iv_historyDetail_pw_icon.setImageUrl(getApplication(), pagers.get(0).getImg());
					tv_historyDetail_pw_name.setText(name);
					tv_historyDetail_pw_price.setText(price);
					
					dialog = new AlertDialog.Builder(DetailActivity.this)
					.setView(view)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
							
							
							
							HashMap<String , String > map = new HashMap<>();
							
							map.put("type", "want_buy");//接口值
							map.put("want_type", "1");//求购
							// Sends the trimmed text of the field as typed, not nowCount, so a
							// typed value is used even if the buttons were never pressed.
							map.put("nums", et_shuliang_count.getText().toString().trim());//数量
							map.put("advance_id", getIntent().getStringExtra("PUD_ID"));//id
							Futil.AddHashMap(map);
							Futil.xutils("http://www.shop.example/api/advance.php", map, handler, -42);
							
						}
					})
					.setNegativeButton("取消", null)
					.show();
					
					
					
				}else{
					Futil.showMessage("请先登录");
				}
				
				
				
				break;
			case R.id.tv_historyDetail_shangjia:
				//仅上架
				if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){
					// Asks for an on-shelf notice for this advance id; the reply arrives as -43
					// and is only shown as a message.
					HashMap<String , String> map = new HashMap<>();
					map.put("type", "on_notice");
					map.put("advance_id", getIntent().getStringExtra("PUD_ID"));
					Futil.AddHashMap(map);
					Futil.xutils("http://www.shop.example/api/advance.php", map, handler, -43);
				}else{
					Futil.showMessage("请先登录");
				}
				
				
				break;
			default:
				break;
			}
			
		}
		
	}

	//滑动到底部后松手，跳转到图文详情界面
	
	private void loadMore() {
		
		// Opens the graphic-details page when the user finishes a drag with the scroll view
		// already at its bottom.
		sc_history.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction()){ 
				
					case MotionEvent.ACTION_MOVE: 
						
						index++;//只要滑动就加一
					
						break; 
				
				}
				// A finger-up only counts after at least one move, so a plain tap at the bottom
				// opens nothing; index is reset on every such finger-up.
				if(event.getAction()==MotionEvent.ACTION_UP && index > 0){
					//滑动结束
					index = 0;
					
					View view = ((ScrollView) v).getChildAt(0);
					//子控件的高度小于等于已滚动距离加scrollView的高度，说明已经滑动到底部了
				if(!pagers.isEmpty() && view.getMeasuredHeight() <= v.getScrollY() + v.getHeight()){
					Intent intent = new Intent(DetailActivity.this , HistoryGraphicDetailsActivity.class);
					intent.putExtra("PUD_ID", getIntent().getStringExtra("PUD_ID"));
					intent.putExtra("info_url", info_url);
					intent.putExtra("standard_url", standard_url);
					intent.putExtra("price", price);
					intent.putExtra("name", name);
					intent.putExtra("standard1", style1);
					intent.putExtra("standard2", style2);
					intent.putExtra("standard3", style3);
					intent.putExtra("icon", pagers.get(0).getImg());
					startActivity(intent);
				}
					
				}
					
				
				// Returns false so the ScrollView still gets the event and scrolls as usual.
				return false;
			}
		});
		
	}
	
}
