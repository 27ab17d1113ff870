/*
 * Hosts the home list as a Fragment. An AllProductsPager is built with an empty protype_id and
 * loaded once per fragment instance, and its rootView is returned on every onCreateView. Because
 * that view outlives the fragment's own view, it must be detached from its old parent before it is
 * returned again.
 */
package com.lanratia.xishou.pager;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanratia.xishou.base.TableDetailPager;
import com.lanratia.xishou.pagerdetail.AllProductsPager;

/**
 * 首页：全部分类（protype_id 为空）的进行中预购列表。
 */
public class HomePager extends Fragment {

	private TableDetailPager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the existing pager when the view is recreated, so data is not loaded again; a
		// view that still has a parent is removed from it first, because adding a child that has a
		// parent throws.
		if (pager == null) {
			pager = new AllProductsPager(getActivity(), "");
			pager.initData();
			// Set once here; the same view keeps these params on every later reuse.
			pager.rootView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else if (pager.rootView.getParent() != null) {
			((ViewGroup) pager.rootView.getParent()).removeView(pager.rootView);
		}
		return pager.rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pager != null) {
			// The pager's cleanup runs only when the fragment itself is destroyed, not when only
			// its view goes.
			pager.onDestroy();
		}
	}
}
