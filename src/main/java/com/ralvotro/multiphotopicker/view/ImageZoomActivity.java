/*
 * Shows the images passed in the "image_list" extra in a ViewPager, one full-screen page each,
 * with a 1-based "n/total" label and a delete button. The pager starts at the
 * "current_img_position" extra. A delete removes the item from this screen's list and then copies
 * the whole remaining list into the static MyCommentActivity.mDataList, so the two lists always
 * match. The screen finishes when the last image is deleted. Because the adapter reports every
 * item as POSITION_NONE, each change rebuilds all pages from the current list.
 */
package com.ralvotro.multiphotopicker.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratia.xishou.MyCommentActivity;
import com.lanratia.xishou.R;
import com.ralvotro.multiphotopicker.model.ImageItem;
import com.ralvotro.multiphotopicker.util.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的大图预览，可左右滑动；删除后直接改评价界面的 MyCommentActivity.mDataList，
 * 返回时评价界面在 onResume 里按它重新显示。
 */
public class ImageZoomActivity extends Activity {

	private ViewPager vp_image_zoom;
	private TextView tv_image_zoom_back;
	private TextView tv_image_zoom_index;
	private Button btn_image_zoom_delete;
	private List<ImageItem> mDataList;
	private ZoomAdapter adapter;
	/**
	 * Longer screen side in pixels; each page is decoded at half of it, so a 1080x1920 screen
	 * gives 1920 here and 960 in instantiateItem.
	 */
	private int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_zoom);
		// The cast is unchecked, and a missing extra becomes an empty list, so getCount is 0 and
		// the label stays blank.
		mDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
		if (mDataList == null) {
			mDataList = new ArrayList<ImageItem>();
		}
		size = Math.max(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);

		vp_image_zoom = (ViewPager) findViewById(R.id.vp_image_zoom);
		tv_image_zoom_back = (TextView) findViewById(R.id.tv_image_zoom_back);
		tv_image_zoom_index = (TextView) findViewById(R.id.tv_image_zoom_index);
		btn_image_zoom_delete = (Button) findViewById(R.id.btn_image_zoom_delete);

		adapter = new ZoomAdapter();
		vp_image_zoom.setAdapter(adapter);
		int current = getIntent().getIntExtra("current_img_position", 0);
		// An out-of-range start position is ignored and the pager stays on page 0.
		if (current >= 0 && current < mDataList.size()) {
			vp_image_zoom.setCurrentItem(current);
		}
		// The listener is attached only after setCurrentItem, so the label for the start page has
		// to be set by hand here.
		showIndex();
		vp_image_zoom.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex();
			}
		});

		tv_image_zoom_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_image_zoom_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(vp_image_zoom.getCurrentItem());
			}
		});
	}

	/**
	 * Positions outside the list do nothing. The shared list is cleared and refilled instead of
	 * being removed from at the same index, so it ends up equal to this list whatever it held
	 * before.
	 */
	private void delete(int position) {
		if (position < 0 || position >= mDataList.size()) {
			return;
		}
		mDataList.remove(position);
		MyCommentActivity.mDataList.clear();
		MyCommentActivity.mDataList.addAll(mDataList);
		// When the list becomes empty the screen closes without redrawing the pager, so a
		// zero-page adapter is never shown.
		if (mDataList.isEmpty()) {
			finish();
			return;
		}
		// The pager pulls its current item back into range, so deleting page 3 of 3 leaves it on
		// page 2 and the label reads "2/2".
		adapter.notifyDataSetChanged();
		showIndex();
	}

	private void showIndex() {
		// Adds 1 to the zero-based pager index, so item 0 of 3 shows "1/3".
		tv_image_zoom_index.setText(mDataList.isEmpty() ? ""
				: (vp_image_zoom.getCurrentItem() + 1) + "/" + mDataList.size());
	}

	class ZoomAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page counts as gone, so notifyDataSetChanged destroys and rebuilds them all
			// and no page keeps showing a deleted image.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImageZoomActivity.this);
			imageView.setBackgroundColor(Color.BLACK);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageItem item = mDataList.get(position);
			ImageDisplayer.display(imageView, null, item.sourcePath, size / 2);
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// The ImageView itself is the page key, which is what isViewFromObject and destroyItem
			// rely on.
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
