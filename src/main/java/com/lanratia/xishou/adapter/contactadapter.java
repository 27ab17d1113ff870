/*
 * Fills a ListView from a caller-owned list of ContactBean, one row per entry with its address and
 * phone number. Tapping the phone text opens the system dialer with that number filled in. The
 * adapter keeps the list reference it was given, so callers that change the list must call
 * notifyDataSetChanged themselves.
 */
package com.lanratia.xishou.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanratia.xishou.R;
import com.lanratia.xishou.bean.ContactBean;

import java.util.List;

/**
 * 客服中心列表：每行一个服务中心的地址和电话，点电话打开拨号界面。
 */
public class contactadapter extends BaseAdapter {
	private List<ContactBean> list;
	private Context context;

	public contactadapter(List<ContactBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = View.inflate(context, R.layout.item_contact_center, null);
			holder.tv_contact_address = (TextView) convertView.findViewById(R.id.tv_contact_address);
			holder.tv_contact_phone = (TextView) convertView.findViewById(R.id.tv_contact_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Captured as final so the click listener dials this row's number.
		final String phone = list.get(position).getPhone();
		holder.tv_contact_address.setText(list.get(position).getAddress());
		holder.tv_contact_phone.setText(phone);
		// Set again on every call because rows are recycled; without it a reused row would dial
		// the number of the position it showed before.
		holder.tv_contact_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the dialer and does not place the call; the trim
				// removes spaces around the stored number.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
				// Needed because the context may not be an Activity, and starting an activity from
				// a non-Activity context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_contact_address, tv_contact_phone;
	}
}
