/*
 * Serves a fixed list of Fragments to a ViewPager: position i shows list.get(i) and the page count
 * is the list size, so the list order is the page order.
 */
package com.lanratia.xishou.fregment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 购物车的三个页面（全款、定金、尾款）的适配器。
 */
public class BuyCarFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	public BuyCarFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
