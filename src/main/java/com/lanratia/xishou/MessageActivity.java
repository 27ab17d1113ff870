/*
 * Shows a paged list of messages fetched from a message API and lets the user open, mark as read,
 * or delete them. getData sends the current page number through Futil.xutils. The shared handler
 * receives each JSON reply under what code -10 for listing and -53 for deletion, then fills or
 * trims datas and refreshes the adapter. Pull-down resets pager to 1 and clears the list, while
 * pull-up increments pager and appends the next page. Read state is a list of IsRead records saved
 * through SPUtils under the key ISREAD; the adapter reads it on every row bind and a row click
 * rewrites it.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratia.xishou.bean.IsRead;
import com.lanratia.xishou.bean.MessageBean;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private ImageView iv_message_back;
	private PullToRefreshListView lv_message;
	private List<MessageBean> datas;
	// pager的值
	private int pager = 1;
	/**
	 * Index in datas of the row chosen for deletion; it is set on long press and used when the -53
	 * reply arrives to remove that row.
	 */
	private int positionThis = 0;
	/**
	 * Working copy of the saved read-state list; a row click replaces it with the stored list
	 * before appending the clicked id.
	 */
	private List<IsRead> isRead = new ArrayList<IsRead>();
	private mAdapter adapter;
	/**
	 * Total page count from the last successful list reply; it starts at 1 so the first request is
	 * not treated as past the end.
	 */
	private int page_total = 1;
	/**
	 * Holds only the content of the most recently parsed item; each list entry keeps its own copy
	 * in its MessageBean.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		init();
		getData();

	}

	/**
	 * Requests page number pager with type list, passing the map through Futil.AddHashMap before
	 * sending; the reply arrives on handler with what -10.
	 */
	private void getData() {
		HashMap<String, String> hMap = new HashMap<String, String>();
		hMap.put("type", "list");
		hMap.put("dpage", pager + "");
		Futil.AddHashMap(hMap);
		Futil.xutils("http://www.app.example/api/message.php", hMap, handler, -10);
	}

	private void init() {
		datas = new ArrayList<MessageBean>();
		iv_message_back = (ImageView) findViewById(R.id.iv_message_back);
		iv_message_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_message = (PullToRefreshListView) findViewById(R.id.lv_message);
		// BOTH enables pull-down and pull-up, routing them to onPullDownToRefresh and
		// onPullUpToRefresh below.
		lv_message.setMode(PullToRefreshBase.Mode.BOTH);
		lv_message.setOnRefreshListener(this);
	}

	/**
	 * Receives replies from Futil.xutils; msg.what tells which request the reply belongs to.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -10) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// Ends the refresh animation first so it stops on every reply, including the
					// last-page case.
					lv_message.onRefreshComplete();
					// pager is incremented before the request on pull-up, so with page_total 3 a
					// fourth pull-up gives pager 4 and only shows the last-page notice without
					// parsing the reply.
					if (pager > page_total) {
						Futil.showMessage("已经是最后一页了");
					} else {
						// 请求成功
						if (obj.getString("state").equals("1")) {
							// 获取return_data 内部数据
							JSONObject object = obj.getJSONObject("return_data");
							// 获取page对象总页数
							String pager_total = object.getJSONObject("page")
									.getString("page_total");
							// page_total is refreshed from every successful reply, so later
							// pull-ups compare against the server's current count.
							page_total = Integer.parseInt(pager_total);

							// 获取数据列表
							JSONArray array = object.getJSONArray("list");
							System.out.println("array---" + array.toString());
							// for循环存储数据
							for (int i = 0; i < array.length(); i++) {
								// Each item is appended, so page 2 follows page 1 in datas;
								// pull-down clears datas before page 1 is requested again.
								MessageBean item = new MessageBean();
								// 消息id
								String id = array.getJSONObject(i).getString(
										"id");
								// 消息类别
								String type = array.getJSONObject(i).getString(
										"type");
								// 消息标题
								String title = array.getJSONObject(i)
										.getString("title");
								// 关联ID
								String related_id = array.getJSONObject(i)
										.getString("related_id");
								// 消息内容
								content = array.getJSONObject(i).getString(
										"content");
								// 消息时间
								String time = array.getJSONObject(i).getString(
										"time");

								item.setContent(content);
								item.setId(id);
								item.setRelated_id(related_id);
								item.setTime(time);
								item.setTitle(title);
								item.setType(type);
								datas.add(item);
							}

							// A new adapter is set only for page 1; later pages reuse the existing
							// adapter, which page 1 must have created first.
							if (pager == 1) {

								adapter = new mAdapter();
								lv_message.setAdapter(adapter);

							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							// When state is not 1, return_data holds a message string, which is
							// shown as is.
							Futil.showMessage(obj.getString("return_data"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -53) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// On success the row saved in positionThis on long press is removed locally,
					// so the list updates without reloading.
					if (obj.getString("state").equals("1")) {
						Futil.showMessage("成功删除");
						// 刷新页面，移除条目数据
						datas.remove(positionThis);
						positionThis = 0;
						adapter.notifyDataSetChanged();
					} else {
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clears only when there is data, since adapter stays null until the first page has
		// loaded.
		if (!datas.isEmpty()) {
			datas.clear();
			adapter.notifyDataSetChanged();
		}
		pager = 1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asks for the next page; the handler checks the new pager against page_total.
		pager++;
		getData();
	}

	/**
	 * Binds datas rows to item_message views, reusing convertView through ViewHolder.
	 */
	class mAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(MessageActivity.this,
						R.layout.item_message, null);
				holder.iv_message_icon = (ImageView) convertView
						.findViewById(R.id.iv_message_icon);
				holder.tv_message_content = (TextView) convertView
						.findViewById(R.id.tv_message_content);
				holder.tv_message_name = (TextView) convertView
						.findViewById(R.id.tv_message_name);
				holder.tv_message_isRead = (TextView) convertView
						.findViewById(R.id.tv_message_isRead);
				holder.rl_message = (RelativeLayout) convertView
						.findViewById(R.id.rl_message);
				// The tag stores the holder so recycled views skip the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 显示没读状态
			if (SPUtils.getTempFromPref(MessageActivity.this, "ISREAD") != null) {
				Log.e("TAG", SPUtils.getTempFromPref(MessageActivity.this,
						"ISREAD").toString());
				List<IsRead> list = SPUtils.getTempFromPref(
						MessageActivity.this, "ISREAD");

				// The unread badge is hidden when a stored record marked isRead has this row's id,
				// and shown otherwise.
				for (int i = 0; i < list.size(); i++) {
					if (list
							.get(i)
							.getIsRead()
							.equals("isRead")
							&& list.get(i).getId()
									.equals(datas.get(position).getId())) {
						holder.tv_message_isRead.setVisibility(View.GONE);
						break;
					} else {
						holder.tv_message_isRead.setVisibility(View.VISIBLE);
					}
				}
			}

			// Default icon, replaced below when type is 0 to 3.
			holder.iv_message_icon.setImageResource(R.drawable.jnyg_1x65);
			holder.tv_message_content
					.setText(datas.get(position).getContent());
			holder.tv_message_name.setText(datas.get(position).getTitle());

			if (datas.get(position).getType().equals("0")) {
				holder.iv_message_icon.setImageResource(R.drawable.messagex02);
			} else if (datas.get(position).getType().equals("1")) {// 优惠信息
				holder.iv_message_icon.setImageResource(R.drawable.messagex01);
			} else if (datas.get(position).getType().equals("2")) {
				holder.iv_message_icon.setImageResource(R.drawable.messagex03);
			} else if (datas.get(position).getType().equals("3")) {
				holder.iv_message_icon.setImageResource(R.drawable.messagex04);
			}

			// Click opens MessageDetail with the content and records this id as read: stored
			// records with the same id are dropped, a new isRead record is appended and the list
			// is saved, then notifyDataSetChanged rebinds rows so the badge hides.
			holder.rl_message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MessageActivity.this,
							MessageDetail.class);
					intent.putExtra("content", datas.get(position).getContent()); // 消息内容
					if (SPUtils.getTempFromPref(MessageActivity.this,
							"ISREAD") != null) {
						isRead = SPUtils.getTempFromPref(MessageActivity.this,
								"ISREAD");
						for (int i = 0; i < isRead.size(); i++) {
							if (isRead.get(i).getId()
									.equals(datas.get(position).getId())) {
								// 如果ids相等就把该ID的对象从数组中删除
								isRead.remove(i);
							}
						}
					}
					IsRead isR = new IsRead();
					// 添加新的信息
					isR.setId(datas.get(position).getId());
					isR.setIsFirst("NO");
					isR.setIsRead("isRead");
					isRead.add(isR);
					SPUtils.saveTempToPref(MessageActivity.this, "ISREAD",
							isRead);
					adapter.notifyDataSetChanged();
					startActivity(intent);

				}
			});

			// Long press on type 1 rows is refused; other rows store position in positionThis and
			// ask for confirmation before sending a del request, whose reply arrives with what
			// -53. Returning true consumes the long press, so the click listener does not also
			// fire.
			holder.rl_message.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					if (datas.get(position).getType().equals("1")) {
						Futil.showMessage("只能删除优惠信息外的消息");
						return true;
					}
					positionThis = position;
					String positive = "确定";
					String negative = "取消";
					Futil.showDialog(MessageActivity.this, "是否删除该消息？",
							positive, negative,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										HashMap<String, String> hMap = new HashMap<String, String>();
										hMap.put("type", "del");
										hMap.put("msg_id",
												datas.get(position).getId());
										Log.e("TAG", datas.get(position).getId());
										Log.e("TAG", position + "");
										Futil.AddHashMap(hMap);
										Futil.xutils("http://www.app.example/api/message.php",
												hMap, handler, -53);
									}

								}
							});

					return true;
				}

			});

			return convertView;
		}

	}

	/**
	 * Holds the row's child views and is attached to convertView as its tag.
	 */
	static class ViewHolder {
		public ImageView iv_message_icon;
		public TextView tv_message_content, tv_message_name, tv_message_isRead;
		public RelativeLayout rl_message;
	}
}
