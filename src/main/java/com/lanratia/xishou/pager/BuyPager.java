/*
 * Tab screen that holds three payment pages (full payment, deposit and balance) as support
 * fragments in a ViewPager. Three clickable tab rows switch pages, and three underline views mark
 * the current tab in red. Both swipes and clicks recolor the underlines. Only the first page lets
 * the host MainActivity's sliding menu respond to touches. The inflated view is kept across
 * onCreateView calls, so initView runs once per fragment instance.
 */
package com.lanratia.xishou.pager;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lanratia.xishou.MainActivity;
import com.lanratia.xishou.R;
import com.lanratia.xishou.fregment.BuyCarFragmentPagerAdapter;
import com.lanratia.xishou.fregment.Deposit_Fregment;
import com.lanratia.xishou.fregment.Full_payment_Fregment;
import com.lanratia.xishou.fregment.Retainage_Fregment;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: BuyPager
 * @Description: 添加全款,定金,尾款3个fragment
 */

public class BuyPager extends Fragment implements View.OnClickListener{

	private ViewPager vp_shop_buy;
	
	private View view;
	
	private List<android.support.v4.app.Fragment> pagerList;
	
	private BuyCarFragmentPagerAdapter pagerAdapter;
	
	private View line1;
	private View line2;
	private View line3;
	
	private FragmentManager manager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused. Detaching it from any earlier parent lets it be
		// returned again when the fragment's view is recreated.
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.pager_buy_new, null);
			initView(view);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		// pagerAdapter is created in initView, which runs from onCreateView before onResume, so it
		// is non-null here.
		super.onResume();
		// 每次恢复时刷新页面
		pagerAdapter.notifyDataSetChanged();
	}

	private void initView(View view) {
		line1 = view.findViewById(R.id.line1);
		line2 = view.findViewById(R.id.line2);
		line3 = view.findViewById(R.id.line3);
		
		vp_shop_buy = (ViewPager) view
				.findViewById(R.id.vp_shop_buy);
		pagerList = new ArrayList<android.support.v4.app.Fragment>();
		pagerList.add(new Full_payment_Fregment());
		pagerList.add(new Deposit_Fregment());
		pagerList.add(new Retainage_Fregment());
		// 初始化ViewPager的适配器
		manager = MainActivity.activity.getSupportFragmentManager();
		pagerAdapter = new BuyCarFragmentPagerAdapter(
				manager, pagerList);
		vp_shop_buy.setAdapter(pagerAdapter);
		// 起始页面
		vp_shop_buy.setOffscreenPageLimit(2);
		vp_shop_buy.setCurrentItem(0);
		
		// The page listener is attached only after this point, so the underline for the starting
		// page 0 is set by hand.
		color1();

		vp_shop_buy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 只有第一页允许滑出左侧菜单
				if (position == 0) {
					slidingLeftMenu(true);
				} else {
					slidingLeftMenu(false);
				}
				// Positions above 2 cannot occur with three pages, so the default case does
				// nothing.
				switch (position) {
				case 0:
					color1();
					break;
				case 1:
					color2();
					break;
				case 2:
					color3();
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

		// All three tab rows share this fragment's onClick, which tells them apart by view id.
		view.findViewById(R.id.rr_retainage_payment)
				.setOnClickListener(this);
		view.findViewById(R.id.rr_deposit_payment)
				.setOnClickListener(this);
		view.findViewById(R.id.rr_full_payment).setOnClickListener(
				this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rr_full_payment:// 全款支付
			// Each click case also recolors directly. When the page really changes, onPageSelected
			// recolors again with the same result.
			vp_shop_buy.setCurrentItem(0);
			color1();
			break;
		case R.id.rr_deposit_payment:// 定金
			vp_shop_buy.setCurrentItem(1);
			color2();
			break;
		case R.id.rr_retainage_payment: // 尾款
			vp_shop_buy.setCurrentItem(2);
			color3();
			break;

		default:
			break;
		}
	}

	/**
	 * Each colorN method marks tab N red (#ff0000) and the other two light grey (#f4f4f4),
	 * matching page order 0, 1, 2.
	 */
	private void color1() {
		line1.setBackgroundColor(Color.parseColor("#ff0000"));
		line2.setBackgroundColor(Color.parseColor("#f4f4f4"));
		line3.setBackgroundColor(Color.parseColor("#f4f4f4"));
	}

	private void color2() {

		line1.setBackgroundColor(Color.parseColor("#f4f4f4"));
		line2.setBackgroundColor(Color.parseColor("#ff0000"));
		line3.setBackgroundColor(Color.parseColor("#f4f4f4"));
	}

	private void color3() {

		line1.setBackgroundColor(Color.parseColor("#f4f4f4"));
		line2.setBackgroundColor(Color.parseColor("#f4f4f4"));
		line3.setBackgroundColor(Color.parseColor("#ff0000"));
	}
	
	/**
	 * The host is cast to MainActivity, so it must be one. FULLSCREEN lets a swipe anywhere open
	 * the menu, while NONE blocks the menu so that swipes reach the ViewPager.
	 */
	private void slidingLeftMenu(boolean enabled) {
		MainActivity mainActivity = (MainActivity) getActivity();
		SlidingMenu slidingMenu = mainActivity.getSlidingMenu();
		if (enabled) {
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}
}
