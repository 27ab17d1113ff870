/*
 * Base for detail pages: the constructor inflates a shared layout holding a FrameLayout, then asks
 * the subclass for its own content view.
 */
package com.lanratia.xishou.base;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.lanratia.xishou.R;

public abstract class TableDetailPager {

	public Activity mActivity;
	public FrameLayout fl_table_pager;
	public View rootView;
	
	public View contentView;
	
	public String id;

	// 上下文
	public TableDetailPager(Activity activity,String id) {
		this.mActivity = activity;
		this.id =id;
		rootView = initView();
		// Runs after initView, so fl_table_pager, mActivity and id are set here, but subclass
		// fields are not yet initialized.
		contentView = initPersonalView();
	}

	// 初始化UI
	public View initView() {
		// 加载布局
		View rootView = View.inflate(mActivity, R.layout.pager_table_detail, null);
		
		fl_table_pager = (FrameLayout) rootView.findViewById(R.id.fl_table_pager);
		
		return rootView;
	}
	
	public abstract View initPersonalView();

	public void initData() {
		
		
	}

	// 页面销毁时调用
	public void onDestroy() {
	}

	

}
