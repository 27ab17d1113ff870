/*
 * Searches items by name: search() sends the trimmed text as a first-page query through
 * Futil.xutils, and the reply comes back to the handler as message -17. The handler rebuilds the
 * shared list from the reply's return_data.list and refreshes the adapter, which draws name and
 * price rows from that same list. Tapping a row opens the detail screen for that item's id and
 * waits for its result; a result code of 10000 closes this screen too. The list is written only by
 * the handler and read by the adapter and click listener, all on the main thread.
 */
package com.lanratia.xishou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratia.xishou.bean.HomeListBean;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索：按名称查找进行中的预购，点击一行进入详情。
 */
public class SearchActivity extends Activity {

	private TextView tv_coustem_back;
	private TextView tv_coustem_title;
	private EditText et_search_name;
	private Button btn_search_go;
	private ListView lv_search;
	private TextView tv_search_empty;
	/**
	 * Shared by the handler (writer), the adapter and the row click listener (readers); positions
	 * in the ListView index it directly.
	 */
	private List<HomeListBean> list = new ArrayList<HomeListBean>();
	private mAdapter adapter;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// -17 is the code search() passes to Futil.xutils, so only replies to that request are
			// handled here.
			if (msg.what == -17) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// Clearing first means a failed or empty reply leaves the list empty and the
					// empty view showing; if a JSONException stops the loop, rows parsed before it
					// remain.
					list.clear();
					if (obj.getString("state").equals("1")) {
						JSONArray array = obj.getJSONObject("return_data").getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							HomeListBean item = new HomeListBean();
							item.setId(o.getString("id"));
							item.setProduct_name(o.getString("product_name"));
							item.setProduct_price(o.getString("product_price"));
							list.add(item);
						}
					} else if (!obj.getString("return_data").equals("暂无相关数据")) {
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The empty text is set only after a reply arrives, so before the first search the
				// empty view shows whatever the layout gives it.
				tv_search_empty.setText("没有找到相关商品");
				adapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		tv_coustem_back = (TextView) findViewById(R.id.tv_coustem_back);
		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
		tv_coustem_title.setText("搜索");
		et_search_name = (EditText) findViewById(R.id.et_search_name);
		btn_search_go = (Button) findViewById(R.id.btn_search_go);
		lv_search = (ListView) findViewById(R.id.lv_search);
		tv_search_empty = (TextView) findViewById(R.id.tv_search_empty);
		// With the empty view attached, the ListView shows tv_search_empty whenever the adapter
		// count is 0.
		lv_search.setEmptyView(tv_search_empty);
		adapter = new mAdapter();
		lv_search.setAdapter(adapter);

		tv_coustem_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_search_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		et_search_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search; other actions return false so
				// the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchActivity.this, HomeDetailActivity.class);
				intent.putExtra("PUD_ID", list.get(position).getId());
				intent.putExtra("CollectionORhome", "home");
				// Writes "HOME" under "ISBUY" before opening the detail screen; request code 10000
				// is the one onActivityResult checks.
				SPUtils.putString(SearchActivity.this, "ISBUY", "HOME");
				startActivityForResult(intent, 10000);
			}
		});
	}

	private void search() {
		String name = et_search_name.getText().toString().trim();
		// Because of the trim, input of only spaces counts as empty and no request is sent.
		if (name.equals("")) {
			Futil.showMessage("请输入商品名称");
			return;
		}
		// Hides the keyboard so the results list is not covered.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search_name.getWindowToken(), 0);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "list");
		map.put("protype_id", "");
		map.put("advance_type", "1");
		map.put("name", name);
		// Always asks for page 1 with advance_type "1" and an empty protype_id, so each search
		// replaces the previous results instead of appending to them.
		map.put("dpage", "1");
		// The map passes through Futil.AddHashMap before being sent.
		Futil.AddHashMap(map);
		Futil.xutils("http://shop.example/api/advance.php", map, handler, -17);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详情页点了购物车：回到主界面（它在 onResume 里切到购物车）
		if (requestCode == 10000 && resultCode == 10000) {
			finish();
		}
	}

	class mAdapter extends BaseAdapter {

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
				convertView = View.inflate(SearchActivity.this, R.layout.item_search_result, null);
				holder.tv_search_item_name = (TextView) convertView.findViewById(R.id.tv_search_item_name);
				holder.tv_search_item_price = (TextView) convertView.findViewById(R.id.tv_search_item_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_search_item_name.setText(list.get(position).getProduct_name());
			// The price string is shown as received, with "¥" prepended.
			holder.tv_search_item_price.setText("¥" + list.get(position).getProduct_price());
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_search_item_name, tv_search_item_price;
	}
}
