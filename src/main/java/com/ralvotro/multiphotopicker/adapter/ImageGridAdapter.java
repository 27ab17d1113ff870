/*
 * Adapter for the image grid of one album: each cell shows an ImageItem's thumbnail, decoded off
 * the main thread by ImageDisplayer, and one of two check marks chosen by isSelected. It keeps the
 * caller's list by reference, so a changed isSelected shows after notifyDataSetChanged.
 */
package com.ralvotro.multiphotopicker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanratia.xishou.R;
import com.ralvotro.multiphotopicker.model.ImageItem;
import com.ralvotro.multiphotopicker.util.ImageDisplayer;

import java.util.List;

/**
 * 相册内图片的网格：缩略图加选中标记（ImageItem.isSelected）。
 */
public class ImageGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<ImageItem> mDataList;
	private int mSize;

	public ImageGridAdapter(Context context, List<ImageItem> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
		// 100 dp in pixels: decode stops shrinking before the short side would drop below this,
		// and the size is part of ImageDisplayer's cache key.
		mSize = (int) (100 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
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
			convertView = View.inflate(mContext, R.layout.item_image_grid_cell, null);
			holder.iv_image_grid = (ImageView) convertView.findViewById(R.id.iv_image_grid);
			holder.iv_image_grid_check = (ImageView) convertView.findViewById(R.id.iv_image_grid_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = mDataList.get(position);
		// display retags the recycled ImageView with the new key, so a decode still running for
		// this cell's previous item is not drawn here.
		ImageDisplayer.display(holder.iv_image_grid, item.thumbnailPath, item.sourcePath, mSize);
		// Set on every bind, since a recycled cell still shows the mark of the item it held
		// before.
		holder.iv_image_grid_check.setImageResource(item.isSelected ? R.drawable.jnyg_1x60 : R.drawable.jnyg_1x56);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_image_grid, iv_image_grid_check;
	}
}
