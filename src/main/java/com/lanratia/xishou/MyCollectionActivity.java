/*
 * Shows the user's favourited products in a pull-to-refresh list and lets them open, swipe-delete
 * or clear them all. getData sends a paged request whose reply reaches the handler under code -14,
 * and that branch appends rows to the shared list that mAdapter renders. Single deletes (-25) and
 * delete-all (-51) go out through the same endpoint and report back to the same handler. pager and
 * page_total carry paging state between pull-down (reset to page 1) and pull-up (next page). The
 * swipe listener tracks one open row so that touching another row closes it.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratia.xishou.bean.MyCollectionBean;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.LoadNetImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipeDelete.SwipeLayout;

public class MyCollectionActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView lv_mycollection;
	private mAdapter adapter;
	private List<MyCollectionBean> list;
	private ImageView iv_collection_back;
	private TextView tv_myCollection_deleteAll;
	private HashMap<String, String> map;
	private int deleteFlag=0;
	/**
	 * page_total is refreshed from each successful page response. pager is the page that the next
	 * getData call will request.
	 */
	private int page_total=1;
	private int pager=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		init();
		getData();
	}
	/**
	 * Builds a fresh request map for page pager on every call. The last argument to xutils is the
	 * code that handleMessage uses to pick its branch.
	 */
	private void getData() {
		map = new HashMap<String, String>();
		map.put("type", "myfavor");
		map.put("dpage", String.valueOf(pager));
		Futil.AddHashMap(map);
		Futil.xutils("http://shop.example/api/favor.php", map, handler, -14);

	}
	private void init() {
		list = new ArrayList<MyCollectionBean>();
		lv_mycollection = (PullToRefreshListView) findViewById(R.id.lv_mycollection);
		// BOTH enables pull-down (reload from page 1) as well as pull-up (load the next page).
		lv_mycollection.setMode(PullToRefreshBase.Mode.BOTH);
		lv_mycollection.setOnRefreshListener(this);
		iv_collection_back = (ImageView) findViewById(R.id.iv_collection_back);
		tv_myCollection_deleteAll = (TextView) findViewById(R.id.tv_myCollection_deleteAll);
		iv_collection_back.setOnClickListener(new mOnClickListener());
		tv_myCollection_deleteAll.setOnClickListener(new mOnClickListener());
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == -14) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					lv_mycollection.onRefreshComplete();
					// Runs after pager has already been advanced. For example, with page_total 3 a
					// fourth pull-up sets pager to 4, so the reply is not parsed and only the
					// message is shown.
					if (pager>page_total)
					{
						Futil.showMessage("已经是最后一页了");
					}else {
						if (obj.getString("state").equals("1")) {
							JSONObject object = obj.getJSONObject("return_data");
							System.out.println("object----"+object.toString());
							String pager_total = object.getJSONObject("page").getString("page_total");
							// The total from each reply overwrites the earlier value, so the
							// last-page check uses the most recent count.
							page_total = Integer.parseInt(pager_total);
							JSONArray array = object.getJSONArray("list");

							for (int i = 0; i < array.length(); i++) {
								MyCollectionBean item = new MyCollectionBean();
								item.setProduct_ico(array.getJSONObject(i).getString("product_ico"));
								item.setProduct_id(array.getJSONObject(i).getString("product_id"));
								item.setProduct_name(array.getJSONObject(i).getString("product_name"));
								item.setProduct_price(array.getJSONObject(i).getString("product_price"));
								// The id field is filled with product_id as well.
								item.setId(array.getJSONObject(i).getString("product_id"));
								item.setIs_end(array.getJSONObject(i).getString("is_end"));
								list.add(item);
							}
							// Page 1 creates and attaches a new adapter. Later pages only notify
							// it, because their rows were appended to the same list.
							if (pager == 1) {
								adapter = new mAdapter();
								lv_mycollection.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}						}else {
								Futil.showMessage(obj.getString("return_data"));
							}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else if (msg.what == -25) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (obj.getString("state").equals("1")) {
						Futil.showMessage(obj.getString("return_data"));
						deleteFlag=1;
					}else{
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == -51) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (obj.getString("state").equals("1")) {
						Futil.showMessage(obj.getString("return_data"));
						list=new ArrayList<MyCollectionBean>();
						pager=1;
						getData();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}else{
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Sends a request to clear every favourite. The outcome arrives in the -51 branch, which
	 * reloads the list.
	 */
	private void delectAll() {
		HashMap<String, String> map= new HashMap<String, String>();
		map.put("type", "del_all");
		Futil.AddHashMap(map);
		Futil.xutils("http://shop.example/api/favor.php", map, handler, -51);


	}
	
	/**
	 * Reads the outer list field directly, so replacing or clearing that list changes what is
	 * shown once the adapter is notified.
	 */
	class mAdapter extends BaseAdapter{


		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(MyCollectionActivity.this,R.layout.item_mycollection, null);
				holder.iv_item_mycollection = (LoadNetImageView) convertView.findViewById(R.id.iv_item_mycollection);
				holder.tv_item_mycollection_all = (TextView) convertView.findViewById(R.id.tv_item_mycollection_all);
				holder.tv_item_mycollection_money = (TextView) convertView.findViewById(R.id.tv_item_mycollection_money);
				holder.rl_mycollection=(LinearLayout) convertView.findViewById(R.id.rl_mycollection);

				holder.deleteTV = (TextView) convertView.findViewById(R.id.tv_item_menu);
				// This listener is created only once per inflated view. It therefore takes the row
				// index from the tag set at bind time rather than from the captured position.
				holder.deleteTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// recycled rows carry their current position in the tag
						int currentPosition = (Integer) v.getTag();
						map=new HashMap<String, String>();
						map.put("type", "del");
						// Read the product id before removeCollection drops this row, because
						// afterwards the same index points at the next item or past the end.
						map.put("product_id", list.get(currentPosition).getProduct_id());
						Futil.AddHashMap(map);
						Futil.xutils("http://shop.example/api/favor.php", map, handler, -25);
						removeCollection(currentPosition);
					}
				});
				// Assumes the root of item_mycollection is a SwipeLayout. Each row reports open,
				// close and down events to the shared listener.
				SwipeLayout swipeLayout = (SwipeLayout)convertView;
				swipeLayout.setOnSwipeChangeListener(onSwipeChangeListener);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Written on every bind so that a recycled view's delete button points at the row it
			// now shows.
			holder.deleteTV.setTag(position);
			holder.iv_item_mycollection.setImageUrl(MyCollectionActivity.this.getApplication(), list.get(position).getProduct_ico());
			holder.tv_item_mycollection_all.setText(list.get(position).getProduct_name());
			holder.tv_item_mycollection_money.setText("¥"+list.get(position).getProduct_price());
			// A new listener is attached on each bind, so the captured position always matches the
			// current row.
			holder.rl_mycollection.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// An is_end value of "1" blocks opening the detail screen and shows a message
					// instead.
					if (list.get(position).getIs_end().equals("1")){
						Futil.showMessage("商品已下架！");
					}else{
						Intent intent=new Intent(MyCollectionActivity.this,HomeDetailActivity.class);
						// HomeDetailActivity receives the source tag and the product id under
						// these extra keys.
						intent.putExtra("CollectionORhome", "Collection");
						intent.putExtra("PUD_ID", list.get(position).getProduct_id());
						Log.e("TAG", "进入详情的id="+list.get(position).getProduct_id());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

	}
	static class ViewHolder{
		LoadNetImageView iv_item_mycollection;
		TextView tv_item_mycollection_all,tv_item_mycollection_money,deleteTV;
		LinearLayout rl_mycollection;
	}
	
	class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_collection_back:
				finish();
				break;
			case R.id.tv_myCollection_deleteAll:
				delectAll();
				break;
			default:
				break;
			}
		}
		
	}


	/**
	 * Holds the row that is currently swiped open, or null when none is open.
	 */
	private SwipeLayout openedSwipeLayout;

	public SwipeLayout.OnSwipeChangeListener onSwipeChangeListener = new SwipeLayout.OnSwipeChangeListener() {


		@Override
		public void onOpen(SwipeLayout layout) {

			openedSwipeLayout = layout;

		}

		// A touch on any row closes the previously opened row unless it is the same one, which
		// keeps at most one row open at a time.
		@Override
		public void onDown(SwipeLayout layout) {

			if (openedSwipeLayout != null) {

				if(openedSwipeLayout != layout) {
					openedSwipeLayout.close();
				}

			}

		}

		@Override
		public void onClose(SwipeLayout layout) {
			openedSwipeLayout = null;
		}
	};

	/**
	 * Removes the row from the list at once, without waiting for the server reply. It relies on
	 * openedSwipeLayout having been set by the row whose delete menu was tapped.
	 */
	private void removeCollection(int position) {
		list.remove(position);
		adapter.notifyDataSetChanged();
		openedSwipeLayout.close();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clears the old rows before reloading so that page 1 is not appended to the existing
		// rows.
		if(!list.isEmpty()) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		pager=1;
		getData();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advances the page before requesting it. The handler compares this value with page_total
		// when the reply arrives.
		pager = pager + 1;
		getData();
	}
}
