/*
 * Shows the user's reminders in a pull-to-refresh list, where each reminder can be switched on or
 * off or deleted. Every server call goes through Futil.xutils with handler and a message code: -57
 * loads the list, and -43 switches or deletes a reminder. The -57 reply rebuilds list and the
 * adapter. Each row's toggle and long-press dialog send -43 requests built from that row's id in
 * list. The row callbacks set mfrom and mposition, and the -43 reply reads them to decide whether
 * a row is removed.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratia.xishou.bean.MyRemindBean;
import com.lanratia.xishou.control.Futil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRemindActivity extends Activity implements OnRefreshListener2<ListView> {

	private ImageView iv_coustem_back;
	private TextView tv_coustem_title;
	private PullToRefreshListView lv_myRemind;
	private List<MyRemindBean> list;
	private mAdapter adapter;
	/**
	 * Index of the row whose delete was last confirmed in the dialog; the delete branch of the -43
	 * reply removes this row from list.
	 */
	private int mposition;
	/**
	 * Says which request the next -43 reply answers: "add" for switch on, "cel" for switch off,
	 * "del" for delete. Every reply, failed or not, resets it to "add".
	 */
	private String mfrom = "add";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_remind);
		// init runs before getData because the -57 reply calls onRefreshComplete and setAdapter on
		// lv_myRemind.
		init();
		getData();
		initData();
	}

	/**
	 * Requests the full reminder list, and handler receives the reply as -57. Both pull directions
	 * call this, so pulling up reloads every row instead of appending more.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "notice_list");
		Futil.AddHashMap(map);
		Futil.xutils("https://api.shop.example/api/advance.php", map, handler, -57);

	}

	private void initData() {
		iv_coustem_back.setOnClickListener(new mOnClickListener());
	}

	private void init() {
		iv_coustem_back = (ImageView) findViewById(R.id.iv_coustem_back);
		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
		tv_coustem_title.setText("我的提醒");
		lv_myRemind = (PullToRefreshListView) findViewById(R.id.lv_myRemind);
		// BOTH turns on pull-down and pull-up; the two refresh callbacks below treat them the same
		// way.
		lv_myRemind.setMode(Mode.BOTH);
		lv_myRemind.setOnRefreshListener(this);
	}

	// -57: reminder list loaded; -43: reminder switched or deleted
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == -57) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// Runs before the state check, so the refresh indicator stops even when the
					// server reports failure or "state" is missing.
					lv_myRemind.onRefreshComplete();
					if (obj.getString("state").equals("1")) {
						JSONArray array = obj.getJSONArray("return_data");
						// A new list and a new adapter replace the old ones on each load, so a
						// reply with 3 entries shows exactly 3 rows, however many were there
						// before.
						list = new ArrayList<MyRemindBean>();
						for (int i = 0; i < array.length(); i++) {
							MyRemindBean item = new MyRemindBean();
							item.setId(array.getJSONObject(i).getString("id"));
							item.setIs_on(array.getJSONObject(i).getString("is_on"));
							item.setName(array.getJSONObject(i).getString("name"));
							item.setProduct_id(array.getJSONObject(i).getString("product_id"));
							list.add(item);
						}
						adapter = new mAdapter();
						lv_myRemind.setAdapter(adapter);
					} else {
						Futil.showMessage(obj.getString("return_data"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(msg.what == -43){
				JSONObject obj = (JSONObject) msg.obj;
				try{
					if(obj.getString("state").equals("1")){
						// On success, switching on or off only shows the message, because
						// onCheckedChanged already wrote the new is_on into the bean.
						if(mfrom.equals("add")){
							Futil.showMessage(obj.getString("return_data"));
							mfrom = "add";
						}else if (mfrom.equals("cel")){
							Futil.showMessage(obj.getString("return_data"));
							mfrom = "add";
						}else if (mfrom.equals("del")){
							list.remove(mposition);
							adapter.notifyDataSetChanged();
							Futil.showMessage(obj.getString("return_data"));
							mfrom = "add";
						}	
					} else {
						Futil.showMessage(obj.getString("return_data"));
						mfrom = "add";
					}

				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		};
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData();
	}

	class mAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter is created only after list is filled by the -57 reply, so list is set
			// whenever this runs.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are inflated once and then recycled; the ViewHolder kept in the tag saves
			// repeated findViewById calls.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(MyRemindActivity.this, R.layout.item_myremind, null);
				holder.tgb_item_myRemind = (ToggleButton) convertView.findViewById(R.id.tgb_item_myRemind);
				holder.tv_item_myRemind = (TextView) convertView.findViewById(R.id.tv_item_myRemind);
				holder.ll_myRemind = (LinearLayout) convertView.findViewById(R.id.ll_myRemind);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_item_myRemind.setText(list.get(position).getName());
			// The old listener is cleared before setChecked, so binding a recycled row does not
			// fire the previous row's listener and send a switch request.
			holder.tgb_item_myRemind.setOnCheckedChangeListener(null);
			// Only "Y" checks the toggle; "N" or any other value leaves it unchecked.
			if(list.get(position).getIs_on().equals("Y")){
				holder.tgb_item_myRemind.setChecked(true);
			}else {
				holder.tgb_item_myRemind.setChecked(false);
			}
			holder.ll_myRemind.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Futil.showDialog(MyRemindActivity.this, "是否删除该提醒？", "确定", "取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which){
							case DialogInterface.BUTTON_POSITIVE:
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("type", "notice_cancel");
								map.put("notice_id", list.get(position).getId());
								map.put("is_on", "N");
								map.put("is_del", "Y");
								Futil.AddHashMap(map);
								Futil.xutils("https://api.shop.example/api/advance.php", map, handler, -43);
								// These are set after the delete request goes out, and the -43
								// reply reads them to pick the delete branch and the row to drop.
								mposition = position;
								mfrom = "del";

								break;
							case DialogInterface.BUTTON_NEGATIVE:

								break;

							}

						}
					});
					// Returning false leaves the long click unconsumed.
					return false;
				}
			});
			holder.tgb_item_myRemind.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The bean is updated before the request, so a rebound row shows the user's
					// choice without waiting for the reply.
					list.get(position).setIs_on(isChecked ? "Y" : "N");
					if(isChecked){
						// Switching on leaves mfrom alone and relies on each -43 reply resetting
						// it to "add".
						addRemind();
					}else if (!isChecked){
						celRemind();
						mfrom = "cel";
					}
				}
				protected void addRemind() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "notice_cancel");
					map.put("notice_id", list.get(position).getId());
					map.put("is_on", "Y");
					Futil.AddHashMap(map);
					Futil.xutils("https://api.shop.example/api/advance.php", map, handler, -43);

				}
				private void celRemind() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "notice_cancel");
					map.put("notice_id", list.get(position).getId());
					map.put("is_on", "N");
					map.put("Is_del", "N");
					Futil.AddHashMap(map);
					Futil.xutils("https://api.shop.example/api/advance.php", map, handler, -43);

				}
			});




			return convertView;
		}

	}
	/**
	 * Holds one row's views; getView stores it as the row's tag.
	 */
	static class ViewHolder{
		TextView tv_item_myRemind;
		ToggleButton tgb_item_myRemind;
		LinearLayout ll_myRemind;
	}

	/**
	 * Dispatches clicks by view id: the back image finishes the screen, and any other id is
	 * ignored.
	 */
	class mOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_coustem_back:
				finish();
				break;

			default:
				break;
			}
		}

	}

}
