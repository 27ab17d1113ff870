/*
 * Main screen that switches among four tab fragments and hosts a sliding left menu of account
 * pages, most of which open only when the saved ISLOGIN flag is set. onCreate builds both view
 * trees, registers for push, starts the push service, shows the home tab and asks the server for
 * the latest version; the reply comes back on handler, which also clears the double-back-to-exit
 * flag. setTabSelection is the one place that changes tabs, called from tab clicks, from
 * onActivityResult and from onResume. onResume also refreshes the login labels and avatar in the
 * menu each time the screen returns.
 */
package com.lanratia.xishou;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lanratia.xishou.control.Command;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.pager.BuyPager;
import com.lanratia.xishou.pager.HistoryPager;
import com.lanratia.xishou.pager.HomePager;
import com.lanratia.xishou.pager.NextPager;
import com.lanratia.xishou.utils.SPUtils;
import com.lanratia.xishou.utils.Utils;
import com.lanratia.xishou.view.RoundImageView;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("ShowToast")
@SuppressWarnings("deprecation")
public class MainActivity extends SlidingFragmentActivity implements OnClickListener {
	/**
	 * Tab bar cells; each click goes to onClick, which maps the cell to a setTabSelection index
	 * from 0 to 3.
	 */
	private View homeLayout, historyLayout, nextLayout, buyLayout;
	private RoundImageView iv_personol_message;
	private TextView homeText, historyText, nextText, buyText,tv_title;
	private ImageView homeImage, historyImage, nextImage, buyImage, iv_serach,ib_leftmenu;
	/**
	 * The four tab fragments are created lazily on the first visit and then kept, so each tab's
	 * state survives later switches.
	 */
	private HomePager homePagerFragment;
	private HistoryPager historyPagerFragment;
	private NextPager nextPagerFragment;
	private BuyPager buyPagerFragment;
	private FragmentManager fragmentManager;
	private EditText et_serach;
	private LinearLayout ll_et;
	private RelativeLayout rl_mybalance,rl_payment,rl_orders,rl_buyorders,rl_shoucang,rl_message,rl_kefu,rl_setting;
	private TextView tv_login,tv_denglu,tv_yidenglu;
	/**
	 * Holds the avatar decoded from a local file in onResume, kept only while it is shown.
	 */
	private Bitmap bm;
	private BitmapUtils bitmapUtils;
	/**
	 * Set in onCreate and used by setTabSelection to send the cart-refresh broadcast.
	 */
	public static MainActivity activity;
	private String url_image = "";
	private String sub = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initViews, and fragmentManager must be set before
		// setTabSelection(0), or the lookups fail.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		this.activity = this;
		bitmapUtils = new BitmapUtils(this);
		initViews();
		initLeftMenu();
		
		Context context = getApplicationContext();
		XGPushManager.registerPush(context);//信鸽推送
		
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
		fragmentManager = getFragmentManager();
		setTabSelection(0);
		checkNew();//检测是否有新版本
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}



	private static final int ISBACK = 0;// 是否返回
	//检查是否是最新版本，提示更新
		private void checkNew() {
			HashMap<String, String> map = new HashMap<String, String>();
			Futil.AddHashMap(map);
			Futil.xutils("https://www.xs1981.com/api/gain_ver.php", map, handler, -11);
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only the pair 10000/10000 switches to the cart tab; every other result leaves the
			// current tab as it is.
			if(requestCode == 10000 && resultCode == 10000){
				setTabSelection(3);
			}
		}
	// 返回是否再次按过返回键;
	private boolean isBack = false;

	// 处理返回键重置和版本检查结果
	private Handler handler = new Handler() {

		// ISBACK comes from onKeyUp after 2000 ms; -11 carries the version-check reply.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ISBACK:

				isBack = false;
				break;
			case -11:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// Only a state of "1" is handled; any other state, or a missing key, does
					// nothing, since the JSONException is printed and ignored.
					if (obj.getString("state").equals("1")) {
						
						PackageManager pm = getPackageManager(); 
						PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
						// The installed versionName is compared as a plain string with
						// version.android, so any difference at all, older or newer, brings up the
						// dialog.
						String version = packInfo.versionName;
						if (obj.getJSONObject("version").getString("android")
								.equals(version)) {
						} else {
							String android_url = obj.getJSONObject("version")
									.getString("android_url");
							Futil.showDialog(MainActivity.this,
									"发现新版本是否更新",
									"暂不更新", "马上更新",
									new DialogInterface.OnClickListener() {
										
										private String packageName = "com.lanratia.xishou";
										
										public void onClick(DialogInterface dialog,
												int whichButton) {
											// The listener opens android_url in an ACTION_VIEW
											// intent when whichButton is not BUTTON_POSITIVE;
											// which label maps to which button is decided inside
											// Futil.showDialog.
											if (whichButton != DialogInterface.BUTTON_POSITIVE) {
												Uri.parse("package:"+ packageName);// package:应用包名
												Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(android_url));
												startActivity(intent);
											}
										}
									});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a login or logout made in another activity shows
		// up here without a restart.
		if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){
			tv_yidenglu.setVisibility(View.VISIBLE);
			tv_yidenglu.setText(Futil.getValue(getApplication(), "nick_name", 2).toString());
			tv_denglu.setVisibility(View.GONE);
			tv_login.setVisibility(View.GONE);
			// The avatar is chosen in order: a photohead URL loaded through BitmapUtils, then a
			// head file name decoded from Command.IMAGE_DIR, then the default icon_head2.
			if(Futil.getValue(MainActivity.this, "photohead", 2)!=null&&!Futil.getValue(MainActivity.this, "photohead", 2).equals("")){
				Log.e("TAG", "头像一");
				String url = Futil.getValue(MainActivity.this, "photohead", 2).toString();
				Log.e("TAG", url);
				bitmapUtils.display(iv_personol_message, url);
			}else if(Futil.getValue(MainActivity.this, "head", 2)!=null&&!Futil.getValue(MainActivity.this, "head", 2).equals("")){
				String head_ = (String) Futil.getValue(MainActivity.this, "head", 2);
				Log.e("TAG", "头像2");
				if(!head_.equals("")){
					bm = BitmapFactory.decodeFile(Command.IMAGE_DIR+head_);
					// decodeFile returns null for a missing or undecodable file; the previous
					// image then stays in place.
					if(bm != null){
						iv_personol_message.setImageBitmap(bm);
					}	
				}
				
			}else{
				Log.e("TAG", "头像3");
				iv_personol_message.setImageResource(R.drawable.icon_head2);
			}
		}else{
			tv_yidenglu.setVisibility(View.GONE);
			tv_denglu.setVisibility(View.VISIBLE);
			tv_login.setVisibility(View.VISIBLE);
			iv_personol_message.setImageResource(R.drawable.icon_head2);
		}
		// A "ToMain" value of "5" asks for the cart tab just once; it is reset to "0" so later
		// resumes keep the current tab.
		if(SPUtils.getString(getApplication(), "ToMain").equals("5")){
			setTabSelection(3);
			SPUtils.putString(getApplication(), "ToMain", "0");
		}
	}
	private void initLeftMenu() {
		// 依附在主界面上 , 如果view是viewGroup 可以直接giew.findViewById(XX);
		setBehindContentView(R.layout.leftmenu);
		tv_yidenglu = (TextView) findViewById(R.id.tv_yidenglu);
		iv_personol_message = (RoundImageView) findViewById(R.id.iv_personol_message);
		ib_leftmenu = (ImageView) findViewById(R.id.ib_leftmenu);
		rl_mybalance = (RelativeLayout) findViewById(R.id.rl_mybalance);
		rl_payment = (RelativeLayout) findViewById(R.id.rl_payment);
		rl_orders = (RelativeLayout) findViewById(R.id.rl_orders);
		rl_buyorders = (RelativeLayout) findViewById(R.id.rl_buyorders);
		rl_shoucang = (RelativeLayout) findViewById(R.id.rl_shoucang);
		rl_message = (RelativeLayout) findViewById(R.id.rl_message);
		rl_kefu = (RelativeLayout) findViewById(R.id.rl_kefu);
		rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
		tv_denglu = (TextView) findViewById(R.id.tv_denglu);
		tv_login = (TextView) findViewById(R.id.tv_login);
		
		// Menu clicks go to mOnClickListener rather than to the activity's onClick, which handles
		// only the main screen views.
		iv_personol_message.setOnClickListener(new mOnClickListener());
		rl_mybalance.setOnClickListener(new mOnClickListener());
		rl_payment.setOnClickListener(new mOnClickListener());
		rl_orders.setOnClickListener(new mOnClickListener());
		rl_buyorders.setOnClickListener(new mOnClickListener());
		rl_shoucang.setOnClickListener(new mOnClickListener());
		rl_message.setOnClickListener(new mOnClickListener());
		rl_kefu.setOnClickListener(new mOnClickListener());
		rl_setting.setOnClickListener(new mOnClickListener());
		tv_login.setOnClickListener(new mOnClickListener());
		tv_denglu.setOnClickListener(new mOnClickListener());
		ib_leftmenu.setOnClickListener(new mOnClickListener());
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置触摸屏幕的模式,可以完全展开
		// The open menu stops short of the right edge by Utils.dip2px(this, 100), which leaves
		// part of the main screen showing.
		menu.setBehindOffset(Utils.dip2px(this, 100));
	}

	/**
	 * 初始化主界面的控件并设置点击监听。
	 */
	private void initViews() {
		et_serach = (EditText) findViewById(R.id.et_serach);
		iv_serach = (ImageView) findViewById(R.id.iv_serach);
		ll_et = (LinearLayout) findViewById(R.id.ll_et);
		tv_title = (TextView) findViewById(R.id.tv_title);
		buyLayout = findViewById(R.id.buy_layout);
		homeLayout = findViewById(R.id.home_layout);
		historyLayout = findViewById(R.id.history_layout);
		nextLayout = findViewById(R.id.next_layout);
		homeImage = (ImageView) findViewById(R.id.home_image);
		buyImage = (ImageView) findViewById(R.id.buy_image);
		historyImage = (ImageView) findViewById(R.id.history_image);
		nextImage = (ImageView) findViewById(R.id.next_image);
		homeText = (TextView) findViewById(R.id.home_text);
		historyText = (TextView) findViewById(R.id.history_text);
		nextText = (TextView) findViewById(R.id.next_text);
		buyText = (TextView) findViewById(R.id.buy_text);
		// Tab cells and the search bar share this activity's onClick.
		homeLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
		buyLayout.setOnClickListener(this);
		ll_et.setOnClickListener(this);
		iv_serach.setOnClickListener(this);
		et_serach.setOnClickListener(this);
	}

	/**
	 * Handles every left-menu click. Balance, payment, orders, purchase orders, favourites,
	 * messages and the avatar read ISLOGIN on each click and show a login prompt when it is false;
	 * login, sign-up, customer service and settings always open.
	 */
	class mOnClickListener implements OnClickListener {

		public static final String goumai_url = "goumai";

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_leftmenu:
				getSlidingMenu().toggle();
				break;
			case R.id.rl_message://消息
				if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){
					startActivity(new Intent(MainActivity.this, MessageActivity.class));
				}else{
					Futil.showMessage("请先登录");
				}
				break;
			case R.id.iv_personol_message:
				 if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){
					startActivity(new Intent(MainActivity.this, PersonolActivity.class));
				}else{
					Futil.showMessage("请先登录");
				}
				break;
			case R.id.tv_denglu:
				startActivity(new Intent(MainActivity.this, SignActivity.class));
				break;
			case R.id.tv_login:
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
				break;
			case R.id.rl_mybalance://我的余额
				if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){
					startActivity(new Intent(MainActivity.this, MyBalanceActivity.class));
				}else{
					Futil.showMessage("请先登录");
				}
				break;
			case R.id.rl_payment://支付列表
				if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){
					startActivity(new Intent(MainActivity.this, PaymentActivity.class));
				}else{
					Futil.showMessage("请先登录");
				}
				break;
			case R.id.rl_orders://预购订单列表
				if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){
					Intent intent = new Intent(MainActivity.this, BuyOrderActivity.class);
					// Both order entries pass the extra GOUMAIDINGDAN: "yugou" here for
					// BuyOrderActivity, and goumai_url below for SampleOrderActivity.
					intent.putExtra("GOUMAIDINGDAN", "yugou");
					startActivity(intent);
				}else{
					Futil.showMessage("请先登录");
				}
				break;
			case R.id.rl_buyorders://我要购买订单列表
				if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){
					Intent intent = new Intent(MainActivity.this, SampleOrderActivity.class);
					intent.putExtra("GOUMAIDINGDAN", goumai_url);
					startActivity(intent);
				}else{
					Futil.showMessage("请先登录");
				}
				break;
			case R.id.rl_shoucang://我的收藏
				if(SPUtils.getBoolean(getApplication(), "ISLOGIN")){
					startActivity(new Intent(MainActivity.this, MyCollectionActivity.class));
				}else{
					Futil.showMessage("请先登录");
				}
				break;
			case R.id.rl_kefu://客服
				startActivity(new Intent(MainActivity.this, ContactActivity.class));
				break;
			case R.id.rl_setting://设置
				startActivity(new Intent(MainActivity.this, SettingActivity.class));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ll_et:
			startActivity(new Intent(MainActivity.this, SearchActivity.class));
			break;
		// Without a break this falls through, so tapping the text field opens search just as the
		// icon does.
		case R.id.et_serach:
			
		case R.id.iv_serach:
			startActivity(new Intent(MainActivity.this, SearchActivity.class));
			break;
		case R.id.home_layout:
			setTabSelection(0);
			break;
		case R.id.history_layout:
			setTabSelection(1);
			break;
		case R.id.next_layout:
			setTabSelection(2);
			break;
		case R.id.buy_layout:
			setTabSelection(3);
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示首页，1表示历史，2表示产品预告，3表示购物车。
	 */
	private void setTabSelection(int index) {
		// Every tab is first reset to its unselected icon and color, and every created fragment is
		// hidden; the case below then marks a single tab and shows its fragment. An index outside
		// 0 to 3 leaves everything hidden and unselected, yet the empty transaction is still
		// committed.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:// 首页
			// Only the home tab shows the search bar; the other tabs swap it for a title and hide
			// the search icon while making it unclickable.
			ll_et.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.GONE);
			iv_serach.setVisibility(View.VISIBLE);
			iv_serach.setClickable(true);
			homeImage.setImageResource(R.drawable.jnyg_38);
			// 0xffff0000 is ARGB: fully opaque red marks the selected tab.
			homeText.setTextColor(0xffff0000);
			if (homePagerFragment == null) {
				homePagerFragment = new HomePager();
				transaction.add(R.id.content, homePagerFragment);
			} else {
				transaction.show(homePagerFragment);
				if (historyPagerFragment != null && nextPagerFragment != null
						&& buyPagerFragment != null) {
					transaction.hide(historyPagerFragment);
					transaction.hide(nextPagerFragment);
					transaction.hide(buyPagerFragment);
				}
			}
			break;
		case 1:
			ll_et.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText("历史");
			iv_serach.setVisibility(View.INVISIBLE);
			iv_serach.setClickable(false);
			historyImage.setImageResource(R.drawable.jnyg_1x39);
			historyText.setTextColor(0xffff0000);
			if (historyPagerFragment == null) {
				historyPagerFragment = new HistoryPager();
				transaction.add(R.id.content, historyPagerFragment);
			} else {
				transaction.show(historyPagerFragment);
				if (homePagerFragment != null && nextPagerFragment != null
						&& buyPagerFragment != null) {
					transaction.hide(homePagerFragment);
					transaction.hide(nextPagerFragment);
					transaction.hide(buyPagerFragment);
				}
			}
			break;
		case 2:
			ll_et.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText("产品预告");
			iv_serach.setVisibility(View.INVISIBLE);
			iv_serach.setClickable(false);
			nextImage.setImageResource(R.drawable.jnyg_1x41);
			nextText.setTextColor(0xffff0000);
			if (nextPagerFragment == null) {
				nextPagerFragment = new NextPager();
				transaction.add(R.id.content, nextPagerFragment);
			} else {
				transaction.show(nextPagerFragment);
				if (homePagerFragment != null && historyPagerFragment != null
						&& buyPagerFragment != null) {
					transaction.hide(homePagerFragment);
					transaction.hide(historyPagerFragment);
					transaction.hide(buyPagerFragment);
				}
			}
			break;
		case 3:
			ll_et.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText("购物车");
			iv_serach.setVisibility(View.INVISIBLE);
			iv_serach.setClickable(false);
			buyImage.setImageResource(R.drawable.jnyg_1x42);
			buyText.setTextColor(0xffff0000);
			if (buyPagerFragment == null) {
				buyPagerFragment = new BuyPager();
				transaction.add(R.id.content, buyPagerFragment);
			} else {
				// The broadcast goes out only when the cart fragment already exists, so a newly
				// added cart loads for itself and an existing one is told to refresh whenever it
				// is shown again.
				Intent sendIntent = new Intent(RECEIVER_ACTION);  
				activity.sendBroadcast(sendIntent);  
				transaction.show(buyPagerFragment);
				if (homePagerFragment != null && historyPagerFragment != null
						&& nextPagerFragment != null) {
					transaction.hide(homePagerFragment);
					transaction.hide(historyPagerFragment);
					transaction.hide(nextPagerFragment);
				}
			}
			break;
		}
		// A single commit applies the hides, the add or show, for this switch.
		transaction.commit();
	}
	private static final String RECEIVER_ACTION = "com.example.jpushdemo.";
	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		// Unselected icons with gray text #4c4c4c; setTabSelection calls this before it highlights
		// one tab.
		homeImage.setImageResource(R.drawable.jnyg_33);
		homeText.setTextColor(Color.parseColor("#4c4c4c"));
		historyImage.setImageResource(R.drawable.jnyg_1x34);
		historyText.setTextColor(Color.parseColor("#4c4c4c"));
		nextImage.setImageResource(R.drawable.jnyg_1x36);
		nextText.setTextColor(Color.parseColor("#4c4c4c"));
		buyImage.setImageResource(R.drawable.jnyg_1x37);
		buyText.setTextColor(Color.parseColor("#4c4c4c"));
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Null checks skip tabs not visited yet, since their fragments have not been created.
		if (homePagerFragment != null) {
			transaction.hide(homePagerFragment);
		}
		if (historyPagerFragment != null) {
			transaction.hide(historyPagerFragment);
		}
		if (nextPagerFragment != null) {
			transaction.hide(nextPagerFragment);
		}
		if (buyPagerFragment != null) {
			transaction.hide(buyPagerFragment);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// The first back press sets isBack and schedules ISBACK for 2000 ms later, which clears
		// it. A second press before then finishes the activity; after the 2 s it counts as a first
		// press again. Example: presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only
		// show the toast twice.
		if (!isBack && keyCode == KeyEvent.KEYCODE_BACK) {
			isBack = true;
			handler.sendEmptyMessageDelayed(ISBACK, 2000);
			Utils.show(this, "再按一次退出应用");
			return true;
		}
		if (isBack && keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	 @Override
	    protected void onDestroy() {
	    		super.onDestroy();
	    		finish();
	    	}
}
