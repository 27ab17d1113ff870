/*
 * Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity
 * (the library is not served). A support FragmentActivity whose content view is put above a SlidingMenu
 * and whose behind view (setBehindContentView) is the menu; findViewById finds views in both.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		SlidingMenu menu = getSlidingMenu();
		view.setLayoutParams(params);
		menu.setContent(view);
		if (menu.getParent() == null) {
			super.setContentView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null && mSlidingMenu != null) {
			v = mSlidingMenu.findViewById(id);
		}
		return v;
	}
}
