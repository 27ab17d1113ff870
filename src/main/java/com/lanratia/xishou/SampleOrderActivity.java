/*
 * Shows the user's sample orders in a pull-to-refresh list, page by page, under four status tabs.
 * getData posts the current order_status and page through Futil.xutils. The handler turns each
 * reply into OrdersBean items, appends them to list and creates or refreshes the adapter, which is
 * also given the handler. Changing tab or pulling down clears the list and reloads page 1; pulling
 * up asks for the next page. Tapping a row opens OrdersDetailActivity with a state key chosen from
 * the order's status text.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratia.xishou.adapter.SampleOrderAdapter;
import com.lanratia.xishou.bean.OrdersBean;
import com.lanratia.xishou.bean.OrdersProductBean;
import com.lanratia.xishou.control.Futil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 样品订单界面
 * 
 * 
 * */
public class SampleOrderActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	
	private PullToRefreshListView lv_sampleorder ;
	private ImageView iv_sampleorder_back ;
	private RadioGroup rg_sampleorder ;
	private RadioButton rb_sampleorder_detail , rb_sampleorder_parameter , rb_sampleorder_recommend , rb_sampleorder_finish;
	
	//适配器！
	private SampleOrderAdapter adapter;
	//订单的集合
	private List<OrdersBean> list ;
	//订单内商品的集合
	private List<OrdersProductBean> listProduct ;
	/**
	 * order_status is the code sent for the selected tab. pager is the 1-based page requested.
	 * page_total is the last page the server reported, and it starts at 1 so the first request is
	 * accepted.
	 */
	private int order_status = 0 ,pager = 1 , page_total = 1;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The expected what is computed from the current tab, so only replies for the shown
			// tab are handled. For example, tab 0 gives -32, tab 7 gives -102, tab 10 gives -132
			// and tab 11 gives -142.
			if (msg.what == -32-order_status*10) {
				JSONObject obj_data = (JSONObject) msg.obj;
				try {
					// Ends the refresh animation first, so it stops even when parsing below
					// throws.
					lv_sampleorder.onRefreshComplete();
					// Pulling up past the last page still sends a request, but its reply is
					// dropped here and pager steps back. For example, with page_total 3, pager 4
					// shows the last-page message and returns to 3.
					if (pager > page_total) {
						Futil.showMessage("已经是最后一页了");
						pager = pager - 1;
					}else{
						
						if (obj_data.getString("state").equals("1")) {
							JSONObject obj = obj_data.getJSONObject("return_data");
							JSONObject obj_page = obj.getJSONObject("page");
							String pager_total = obj_page.getString("page_total");
							page_total = Integer.parseInt(pager_total);
							
							JSONArray array_list =  obj.getJSONArray("list");
							
							for (int i = 0; i < array_list.length(); i++) {
								OrdersBean bean = new OrdersBean();
								bean.setOrder_no(array_list.getJSONObject(i).getString("order_no"));
								bean.setOrder_id(array_list.getJSONObject(i).getString("order_id"));
								bean.setOrder_total(array_list.getJSONObject(i).getString("order_total"));
								bean.setProduct_total(array_list.getJSONObject(i).getString("product_total"));
								bean.setProduct_earnest(array_list.getJSONObject(i).getString("product_earnest"));
								JSONArray array_product = array_list.getJSONObject(i).getJSONArray("order_product");
								// Each order gets a fresh product list, so orders never share
								// product entries.
								listProduct = new ArrayList<OrdersProductBean>();
								
								for (int j = 0; j < array_product.length(); j++) {
									OrdersProductBean bean_product = new OrdersProductBean();
									bean_product.setProduct_img(array_product.getJSONObject(j).getString("product_img"));
									bean_product.setId(array_product.getJSONObject(j).getString("id"));
									bean_product.setAdvance_id(array_product.getJSONObject(j).getString("advance_id"));
									bean_product.setProduct_id(array_product.getJSONObject(j).getString("product_id"));
									bean_product.setProduct_name(array_product.getJSONObject(j).getString("product_name"));
									bean_product.setProduct_num(array_product.getJSONObject(j).getString("product_num"));
									bean_product.setProduct_price(array_product.getJSONObject(j).getString("product_price"));
									bean_product.setProduct_standard(array_product.getJSONObject(j).getString("product_standard"));
									
									listProduct.add(bean_product);
								}
								bean.setOrder_product(listProduct);
								
								bean.setOrder_status(array_list.getJSONObject(i).getString("order_status"));
								// Orders are appended, so pages build up in list; clearing is done
								// by the tab, pull-down and -34 paths.
								list.add(bean);
							}
							lv_sampleorder.setVisibility(View.VISIBLE);
							// The adapter is created once, on the first page; later replies only
							// notify it that the data changed.
							if (pager ==1&&adapter == null) {
								adapter = new SampleOrderAdapter(list,SampleOrderActivity.this,handler);
								lv_sampleorder.setAdapter(adapter);
							}else{
								if (adapter!=null) {
									adapter.notifyDataSetChanged();
								}
								
								
							}
						}else{
							// A failure state hides the list and shows the server's return_data
							// text.
							lv_sampleorder.setVisibility(View.GONE);
							Futil.showMessage(obj_data.getString("return_data"));
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == -34){
				JSONObject object = (JSONObject) msg.obj;
				try {
					if (object.getString("state").equals("1")) {
						Futil.showMessage(object.getString("return_data"));
						list.clear();
						adapter.notifyDataSetChanged();
						pager = 1;
						getData();
					}else{
						
						Futil.showMessage(object.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sample_order);

		// init must come first, because it creates list, which the handler appends to.
		init(); // 控件初始化
		getData();
		initData();
	}

	private void initData() {
		iv_sampleorder_back.setOnClickListener(new mOnClickListener());
		// The first tab is checked before the radio listener is attached, so this does not trigger
		// a second fetch beside the one in onCreate.
		rb_sampleorder_detail.setChecked(true);
		// BOTH turns on pull-down and pull-up, which go to onPullDownToRefresh and
		// onPullUpToRefresh.
		lv_sampleorder.setMode(PullToRefreshBase.Mode.BOTH);
		lv_sampleorder.setOnRefreshListener(this);
		// Status text decides the state extra: 待付款 gives daifukuan, 已发货 gives querenshouhuo, 待发货
		// gives daifahuo, and 已完成, 已取消 or 已失效 give zailaiyidan. Any other status opens nothing.
		lv_sampleorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 列表带有下拉头部，位置需减一
				if (list.get(position-1).getOrder_status().equals("待付款")) {
					Intent intent = new Intent(getApplication(),OrdersDetailActivity.class);
					intent.putExtra("allORpart", "all");
					intent.putExtra("order_id", list.get(position-1).getOrder_id());
					intent.putExtra("state", "daifukuan");
					startActivity(intent);
					
				}else if(list.get(position-1).getOrder_status().equals("已发货")){
					Intent intent = new Intent(getApplication(),OrdersDetailActivity.class);
					intent.putExtra("allORpart", "all");
					intent.putExtra("order_id", list.get(position-1).getOrder_id());
					intent.putExtra("state", "querenshouhuo");
					startActivity(intent);
				}else if(list.get(position-1).getOrder_status().equals("待发货")){
					Intent intent = new Intent(getApplication(),OrdersDetailActivity.class);
					intent.putExtra("allORpart", "all");
					intent.putExtra("order_id", list.get(position-1).getOrder_id());
					intent.putExtra("state", "daifahuo");
					startActivity(intent);
				}else if(list.get(position-1).getOrder_status().equals("已完成")||list.get(position-1).getOrder_status().equals("已取消")||list.get(position-1).getOrder_status().equals("已失效")){
					Intent intent = new Intent(getApplication(),OrdersDetailActivity.class);
					intent.putExtra("allORpart", "all");
					intent.putExtra("order_id", list.get(position-1).getOrder_id());
					intent.putExtra("state", "zailaiyidan");
					startActivity(intent);
				}
				
			}
		});
		rg_sampleorder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab hides the list until its reply shows it again, drops the orders already
				// loaded and restarts at page 1. The tab codes 0, 7, 10 and 11 are sent as they
				// are.
				switch (checkedId) {
				case R.id.rb_sampleorder_detail:
					lv_sampleorder.setVisibility(View.GONE);
					list.clear();
					pager = 1;
					order_status = 0;
					getData();
					break;
                case R.id.rb_sampleorder_parameter:
                	lv_sampleorder.setVisibility(View.GONE);
                	list.clear();
                	pager = 1;
					order_status = 7;
					getData();
					break;
                	
				case R.id.rb_sampleorder_recommend:
					lv_sampleorder.setVisibility(View.GONE);
					list.clear();
					pager = 1 ;
					order_status = 10 ;
					getData();
					break;
				case R.id.rb_sampleorder_finish:
					lv_sampleorder.setVisibility(View.GONE);
					list.clear();
					pager = 1 ;
					order_status = 11 ;
					getData();
					break;
				default:
					break;
				}
			}
		});
	}

	private void init() {
		list = new ArrayList<OrdersBean>();
		lv_sampleorder = (PullToRefreshListView) findViewById(R.id.lv_sampleorder);
		iv_sampleorder_back = (ImageView) findViewById(R.id.iv_sampleorder_back);
		rg_sampleorder = (RadioGroup) findViewById(R.id.rg_sampleorder);
		rb_sampleorder_detail = (RadioButton) findViewById(R.id.rb_sampleorder_detail);
		rb_sampleorder_parameter = (RadioButton) findViewById(R.id.rb_sampleorder_parameter);
		rb_sampleorder_recommend = (RadioButton) findViewById(R.id.rb_sampleorder_recommend);
		rb_sampleorder_finish = (RadioButton) findViewById(R.id.rb_sampleorder_finish);
	}
	
	class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_sampleorder_back:// 返回按钮
				finish();
				break;
				
			default:
				break;
			}
		}
	}
	/*
	 * 联网
	 * */
	private void getData() {
		// Builds the request from the current order_status and pager, with order_type fixed at "2"
		// and dpage carrying the page number. Futil.AddHashMap is applied to the map before it is
		// sent.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "my_order");
		map.put("order_status",order_status+"");
		Log.e("TAG", "order_status==="+order_status);
		map.put("order_type", "2");
		map.put("dpage",pager+"");
		Log.e("TAG", "pager=== "+pager);
		Futil.AddHashMap(map);
		// Each tab's reply comes back under its own what (-32 for the first tab), so a late reply
		// for a tab the user has left is not taken for the one shown.
		Futil.xutils("http://www.sample-shop.example/api/order.php", map, handler, -32-order_status*10);
		
	}
	//在这里回更新界面的下拉事件 和 上拉事件！！
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Clears the list and notifies the adapter so old rows vanish at once, then restarts at
		// page 1.
		if (!list.isEmpty()) {
			list.clear();
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
		}pager = 1 ;
		getData();
		
	}
	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Asks for the next page without checking page_total; the handler steps pager back if that
		// page does not exist.
		pager += 1;
		getData();
	}

}
