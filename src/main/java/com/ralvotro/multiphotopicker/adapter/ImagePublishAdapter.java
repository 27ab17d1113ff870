/*
 * Adapter for the images chosen for a review, followed by an add cell. getCount is the image count
 * plus one while below MAX_SIZE and exactly MAX_SIZE once full, so the add cell disappears at
 * three images. Positions below the data size show images through ImageDisplayer; the position
 * equal to the data size shows the add text instead.
 */
package com.ralvotro.multiphotopicker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratia.xishou.R;
import com.ralvotro.multiphotopicker.model.ImageItem;
import com.ralvotro.multiphotopicker.util.ImageDisplayer;

import java.util.List;

/**
 * 评价里已选的图片，最多 3 张；不满 3 张时最后一格（position == 图片数）是"添加"。
 */
public class ImagePublishAdapter extends BaseAdapter {

	private static final int MAX_SIZE = 3;

	private Context mContext;
	private List<ImageItem> mDataList;
	private int mSize;

	public ImagePublishAdapter(Context context, List<ImageItem> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
		// 80 dp in pixels, used both as the decode bound and as part of the cache key.
		mSize = (int) (80 * context.getResources().getDisplayMetrics().density);
	}

	private int getDataSize() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public int getCount() {
		// For example, 2 images give 3 cells with the last one for adding, while 3 images give 3
		// cells and no add cell; with more than 3 only the first 3 are shown.
		return getDataSize() < MAX_SIZE ? getDataSize() + 1 : MAX_SIZE;
	}

	@Override
	public Object getItem(int position) {
		// null for the add cell, so a click handler can tell the add cell from an image by testing
		// for null.
		return position < getDataSize() ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_image_publish_cell, null);
			holder.iv_image_publish = (ImageView) convertView.findViewById(R.id.iv_image_publish);
			holder.tv_image_publish_add = (TextView) convertView.findViewById(R.id.tv_image_publish_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position < getDataSize()) {
			ImageItem item = mDataList.get(position);
			// Both visibilities are set on every bind because a recycled cell may have been the
			// add cell before.
			holder.tv_image_publish_add.setVisibility(View.GONE);
			holder.iv_image_publish.setVisibility(View.VISIBLE);
			ImageDisplayer.display(holder.iv_image_publish, item.thumbnailPath, item.sourcePath, mSize);
		} else {
			holder.iv_image_publish.setVisibility(View.GONE);
			// Clearing the tag makes any decode still running for this recycled view fail
			// ImageDisplayer's tag check, so no image is painted over the add cell.
			holder.iv_image_publish.setTag(null);
			holder.tv_image_publish_add.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_image_publish;
		TextView tv_image_publish_add;
	}
}
