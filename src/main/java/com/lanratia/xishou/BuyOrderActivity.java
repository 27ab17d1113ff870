/*
 * Shows the user's purchase orders in a pull-to-refresh list split over four status tabs. It
 * fetches them a page at a time through Futil.xutils and draws them with the inner adapter.
 * onCreate runs init to wire views and listeners, getData to send the first request, and initData
 * to check the first tab and attach the back button. Replies arrive on the handler, which appends
 * parsed orders to the shared list and shows the list. The fields list, pager, page_total, tab and
 * map are shared by the tab listener, the refresh callbacks, the handler and the adapter's button
 * listeners. Order actions (cancel, confirm receipt, delete) all reply under -34 and, on success,
 * reload page 1 of the current tab.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratia.xishou.bean.OrdersBean;
import com.lanratia.xishou.bean.OrdersProductBean;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.LoadNetImageView;
import com.lanratia.xishou.utils.SPUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyOrderActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	private PullToRefreshListView lv_buyorders;
	private RadioGroup rg_buyorders;
	private RadioButton rb_buyorders_detail;
	private RadioButton rb_buyorders_parameter;
	private RadioButton rb_buyorders_recommend;
	private RadioButton rb_buyorders_finish;
	private ImageView iv_buyorders_back;
	/**
	 * Orders from every page loaded so far for the current tab, in arrival order; emptied on tab
	 * switch, pull-down and after a successful order action.
	 */
	private List<OrdersBean>list;
	/**
	 * Rebuilt for each parsed order and handed to that order, so each order keeps its own product
	 * list.
	 */
	private List<OrdersProductBean> listProduct;
	private View view;
	private mAdapter adapter;
	/**
	 * Request parameters, replaced with a new map before every request.
	 */
	private HashMap<String, String>map;
	/**
	 * Page count taken from the last successful reply; starts at 1 until a reply sets it.
	 */
	private int page_total=1;
	/**
	 * Page number sent as dpage in the next request; pull-up increments it and the handler rolls
	 * it back when it passes page_total.
	 */
	private int pager=1;
	/**
	 * Selected tab, 1 to 4; chooses both the order_status sent and the message code the handler
	 * accepts.
	 */
	private int tab=1;
	/**
	 * Holds the row position of the order whose action button was pressed last.
	 */
	private int mpositon;
	private boolean Refresh=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_order);
		init();
		getData();
		initData();
	}
	/**
	 * Builds the order-list request for the current tab and page. Tabs map to order_status "0",
	 * "9", "10" and "11"; a tab outside 1–4 would send no order_status at all.
	 */
	private void getData() {
		map=new HashMap<String, String>();
		map.put("type", "my_order");
		if (tab==1) {
			map.put("order_status", "0");
		}else if (tab==2) {
			map.put("order_status", "9");
		}else if (tab==3) {
			map.put("order_status", "10");
		}else if (tab==4) {
			map.put("order_status", "11");
		}
		map.put("order_type", "1");
		// The page number is sent as text; for example, pager 3 sends dpage "3".
		map.put("dpage", pager+"");
		Futil.AddHashMap(map);
		// Each tab's reply comes back under its own what (-32 for the first tab), so a late reply
		// for a tab the user has left is not taken for the one shown.
		Futil.xutils("http://www.shop.example/api/order.php", map, handler, -32-(tab-1)*10);
	}
	/**
	 * Caches one row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder{
		Button btn_orders_no ;
		Button btn_orders_comment;
		LinearLayout ll_add_image;
		Button btn_orders_ok;
		TextView tv_orders_number ;
		TextView tv_buyOrder_weikuan;
		TextView tv_orders_poopMoney ;
		TextView tv_orders_allMoney;
		LoadNetImageView iv_orders_icon;
		LinearLayout rl_balance_item;
		TextView tv_orders_name;
		TextView tv_orders_canshu;
		TextView tv_orders_price;
		TextView tv_orders_count;
		TextView tv_orders_state;
	}
	/**
	 * Finds the views and installs the row-click and tab-change listeners. list is created first
	 * because the handler, adapter and listeners all read it.
	 */
	private void init() {
		list=new ArrayList<OrdersBean>();
		lv_buyorders = (PullToRefreshListView) findViewById(R.id.lv_buyorders);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		lv_buyorders.setMode(PullToRefreshBase.Mode.BOTH);
		lv_buyorders.setOnRefreshListener(this);
		rg_buyorders = (RadioGroup) findViewById(R.id.rg_buyorders);
		rb_buyorders_detail = (RadioButton) findViewById(R.id.rb_buyorders_detail);
		rb_buyorders_parameter = (RadioButton) findViewById(R.id.rb_buyorders_parameter);
		rb_buyorders_recommend = (RadioButton) findViewById(R.id.rb_buyorders_recommend);
		rb_buyorders_finish = (RadioButton) findViewById(R.id.rb_buyorders_finish);
		iv_buyorders_back = (ImageView) findViewById(R.id.iv_buyorders_back);
		lv_buyorders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			

			// Opens a screen chosen by the tapped order's status string; a status outside the
			// listed ones opens nothing.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position - 1 skips the pull-to-refresh header row
				if (list.get(position-1).getOrder_status().equals("待付定金")||list.get(position-1).getOrder_status().equals("待付款")) {
					Intent intent=new Intent(getApplication(),OrdersDetailActivity.class);
					intent.putExtra("allORpart", "part");
					intent.putExtra("order_id", list.get(position-1).getOrder_id());
					intent.putExtra("state","daifudingjin");
					startActivity(intent);
				}else if (list.get(position-1).getOrder_status().equals("待付余款")) {
					Intent intent=new Intent(BuyOrderActivity.this,OrderFinishActivity.class);
					intent.putExtra("order_id", list.get(position-1).getOrder_id());
					SPUtils.putString(BuyOrderActivity.this, "allORpartORpoop", "part");
					SPUtils.putString(BuyOrderActivity.this, "SHOW", "NO");
					startActivity(intent);
				}else if (list.get(position-1).getOrder_status().equals("已发货")) {
					Intent intent=new Intent(getApplication(),OrdersDetailActivity.class);
					intent.putExtra("allORpart", "part");
					intent.putExtra("order_id", list.get(position-1).getOrder_id());
					intent.putExtra("state","querenshouhuo");
					startActivity(intent);
				}else if (list.get(position-1).getOrder_status().equals("待发货")) {
					Intent intent=new Intent(getApplication(),OrdersDetailActivity.class);
					intent.putExtra("allORpart", "part");
					intent.putExtra("order_id", list.get(position-1).getOrder_id());
					intent.putExtra("state","daifahuo");
					startActivity(intent);
				}else if (list.get(position-1).getOrder_status().equals("已完成")||list.get(position-1).getOrder_status().equals("已取消")||list.get(position-1).getOrder_status().equals("已失效")) {
					Intent intent=new Intent(getApplication(),OrdersDetailActivity.class);
					intent.putExtra("allORpart", "part");
					intent.putExtra("order_id", list.get(position-1).getOrder_id());
					intent.putExtra("state","zailaiyidan");
					startActivity(intent);
				}
			}
		});
		// Every tab follows the same steps: hide the list, reset to page 1, drop the old rows, and
		// request the new tab. The list reappears only when the handler gets a successful reply.
		rg_buyorders.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				switch (checkedId) {
				case R.id.rb_buyorders_detail:
					lv_buyorders.setVisibility(View.GONE);
					// tab must be set before getData, because it picks both order_status and the
					// reply code.
					tab=1;
					if (!list.isEmpty()) {
						list.clear();
					}
					pager=1;
					getData();
					break;
				case R.id.rb_buyorders_parameter:
					lv_buyorders.setVisibility(View.GONE);
					pager=1;
					tab=2;
					if (!list.isEmpty()) {
						list.clear();
					}
					getData();
					break;
				case R.id.rb_buyorders_recommend:
					lv_buyorders.setVisibility(View.GONE);
					pager=1;
					tab=3;
					if (!list.isEmpty()) {
						list.clear();
					}
					getData();
					break;
				case R.id.rb_buyorders_finish:
					lv_buyorders.setVisibility(View.GONE);
					pager=1;
					tab=4;
					if (!list.isEmpty()) {
						list.clear();
					}
					getData();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Handles clicks for the back image, which closes the activity; other views fall through to
	 * the default case.
	 */
	class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_buyorders_back:
				BuyOrderActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Checks the first tab and attaches the back listener. The adapter that actually shows rows is
	 * created by the handler when page 1 arrives.
	 */
	private void initData() {
		rb_buyorders_detail.setChecked(true);
		lv_buyorders.setAdapter(adapter);
		iv_buyorders_back.setOnClickListener(new mOnClickListener());
	}
	/**
	 * Handles the order-list replies and the order-action replies; both run on the thread that
	 * created the handler.
	 */
	private Handler handler=new Handler(){
		
		public void handleMessage(Message msg) {
			// Only the current tab's code is accepted. For example, on tab 3 only -32-(3-1)*10 =
			// -52 is processed. Codes for the four tabs are -32, -42, -52 and -62, so they never
			// equal the action code -34.
			if (msg.what==-32-(tab-1)*10) {
				JSONObject obj=(JSONObject) msg.obj;
				try {
					// The refresh spinner is stopped before any early return, so the last-page
					// path also ends the pull gesture.
					lv_buyorders.onRefreshComplete();
					// Suppose page_total is 3 and pull-up raised pager to 4. This reply is then
					// ignored, pager goes back to 3 and a last-page toast appears, so the next
					// pull-up tries page 4 again.
					if (pager>page_total) {
						pager--;
						Futil.showMessage("已经是最后一页了");
						return;
					}
					if (obj.getString("state").equals("1")) {
						JSONObject object=obj.getJSONObject("return_data");
						Log.e("TAG", object.toString());
						JSONObject jo=object.getJSONObject("page");
						String pager_total=jo.getString("page_total");
						// page_total is refreshed on every successful reply, so later last-page
						// checks use the newest count.
						page_total=Integer.parseInt(pager_total);
						JSONArray array=object.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							OrdersBean ordersBean=new OrdersBean();
							System.out.println("array.getJSONObject(i)="+array.getJSONObject(i).toString());
							System.out.println("array.getJSONObject(i)="+array.getJSONObject(i).getString("order_id"));
							ordersBean.setOrder_no(array.getJSONObject(i).getString("order_no"));
							ordersBean.setOrder_id(array.getJSONObject(i).getString("order_id"));
							ordersBean.setOrder_total(array.getJSONObject(i).getString("order_total"));
							ordersBean.setProduct_total(array.getJSONObject(i).getString("product_total"));
							ordersBean.setProduct_earnest(array.getJSONObject(i).getString("product_earnest"));
							// When order_product comes back as an empty string, the else branch
							// stores one placeholder product with an empty image. Every order
							// therefore has at least one product entry, and its row draws one
							// image slot.
							if (!array.getJSONObject(i).getString("order_product").equals("")) {
								JSONArray array2=array.getJSONObject(i).getJSONArray("order_product");
								System.out.println("array2="+array2.toString());
								listProduct=new ArrayList<OrdersProductBean>();
								for (int j = 0; j < array2.length(); j++) {
									OrdersProductBean ordersProductBean=new OrdersProductBean();
									ordersProductBean.setId(array2.getJSONObject(j).getString("id"));
									ordersProductBean.setAdvance_id(array2.getJSONObject(j).getString("advance_id"));
									ordersProductBean.setProduct_img(array2.getJSONObject(j).getString("product_img"));
									ordersProductBean.setProduct_id(array2.getJSONObject(j).getString("product_id"));
									ordersProductBean.setProduct_name(array2.getJSONObject(j).getString("product_name"));
									ordersProductBean.setProduct_num(array2.getJSONObject(j).getString("product_num"));
									ordersProductBean.setProduct_price(array2.getJSONObject(j).getString("product_price"));
									ordersProductBean.setProduct_standard(array2.getJSONObject(j).getString("product_standard"));
									listProduct.add(ordersProductBean);
								}
								ordersBean.setOrder_product(listProduct);
							}else{
								listProduct=new ArrayList<OrdersProductBean>();
								OrdersProductBean ordersProductBean=new OrdersProductBean();
								ordersProductBean.setProduct_img("");
								listProduct.add(ordersProductBean);
								ordersBean.setOrder_product(listProduct);
							}
							ordersBean.setOrder_status(array.getJSONObject(i).getString("order_status"));
							list.add(ordersBean);
						}
						// If an exception is thrown partway through the array, the orders parsed
						// before it stay in list.
						lv_buyorders.setVisibility(View.VISIBLE);
						// Page 1 gets a fresh adapter bound to the list. Later pages only notify
						// the existing adapter, because their orders were appended to the same
						// list.
						if (pager==1) {
							adapter = new mAdapter();
							lv_buyorders.setAdapter(adapter);
						}else {
							if (adapter!=null) {
								adapter.notifyDataSetChanged();
							}
						}
						
					}else {
						// A state other than "1" hides the list and shows return_data as the
						// message.
						lv_buyorders.setVisibility(View.GONE);
						Futil.showMessage(obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what==-34) {
				JSONObject object=(JSONObject) msg.obj;
				try {
					if (object.getString("state").equals("1")) {
						Futil.showMessage(object.getString("return_data"));
						list.clear();
						adapter.notifyDataSetChanged();
						pager=1;
						getData();
					}else {
						Futil.showMessage(object.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	/**
	 * Adapts list to rows. Position here counts data rows only, unlike the item-click listener,
	 * which subtracts the header row.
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
		public long getItemId(int arg0) {
			// Every row reports id 0; nothing here uses ids.
			return 0;
		}

		@Override
		public View getView(final int position, View convertview, ViewGroup arg2) {
			ViewHolder holder=null;
			if (convertview==null) {
				holder=new ViewHolder();
				convertview=View.inflate(BuyOrderActivity.this, R.layout.item_buyorders_all, null);
				holder.btn_orders_no = (Button) convertview.findViewById(R.id.btn_orders_no);
				holder.btn_orders_comment = (Button) convertview.findViewById(R.id.btn_orders_comment);
				holder.ll_add_image = (LinearLayout) convertview.findViewById(R.id.ll_add_image);
				holder.btn_orders_ok = (Button) convertview.findViewById(R.id.btn_orders_ok);
				holder.tv_orders_number = (TextView) convertview.findViewById(R.id.tv_orders_number);
				holder.tv_buyOrder_weikuan = (TextView) convertview.findViewById(R.id.tv_buyOrder_weikuan);
				holder.tv_orders_poopMoney = (TextView) convertview.findViewById(R.id.tv_orders_poopMoney);
				holder.tv_orders_allMoney = (TextView) convertview.findViewById(R.id.tv_orders_allMoney);
				holder.iv_orders_icon = (LoadNetImageView) convertview.findViewById(R.id.iv_orders_icon);
				holder.rl_balance_item = (LinearLayout) convertview.findViewById(R.id.rl_balance_item);
				holder.tv_orders_name = (TextView) convertview.findViewById(R.id.tv_orders_name);
				holder.tv_orders_canshu = (TextView) convertview.findViewById(R.id.tv_orders_canshu);
				holder.tv_orders_price = (TextView) convertview.findViewById(R.id.tv_orders_price);
				holder.tv_orders_count = (TextView) convertview.findViewById(R.id.tv_orders_count);
				holder.tv_orders_state = (TextView) convertview.findViewById(R.id.tv_orders_state);
				convertview.setTag(holder);
			}else{
				holder=(ViewHolder) convertview.getTag();
			}
			System.out.println("6666666="+list.get(position).getOrder_product().size());
			// The image strip is emptied first so a recycled row does not keep the previous
			// order's thumbnails, then one thumbnail is inflated per product.
			holder.ll_add_image.removeAllViews();
			for (int i = 0; i < list.get(position).getOrder_product().size(); i++) {
				View view=LayoutInflater.from(BuyOrderActivity.this).inflate(R.layout.line_pager, null);
				LoadNetImageView pager_icon = (LoadNetImageView) view.findViewById(R.id.iv_yugou_icon);
				pager_icon.setImageUrl(BuyOrderActivity.this, list.get(position).getOrder_product().get(i).getProduct_img());
				System.out.println("888888="+list.get(position).getOrder_product().get(i).getProduct_img());
				holder.ll_add_image.addView(view);
			}
			
			holder.tv_orders_number.setText("订单编号："+list.get(position).getOrder_no());
			// The status string picks one of three button and amount layouts. Listeners are set
			// again on every call, so a recycled row's buttons always act on the current position.
			String status=list.get(position).getOrder_status();
			holder.tv_orders_state.setText(status);
			if (status.equals("待付定金")||status.equals("待付余款")||status.equals("待付款")) {
				holder.btn_orders_ok.setVisibility(View.VISIBLE);
				holder.btn_orders_no.setVisibility(View.VISIBLE);
				holder.btn_orders_comment.setVisibility(View.GONE);
				double product_total= Double.parseDouble(list.get(position).getProduct_total());
				double product_earnest= Double.parseDouble(list.get(position).getProduct_earnest());
				// For an awaiting-balance order, allMoney shows the earnest and poopMoney shows
				// what remains, to two decimals. For example, total 100 and earnest 30 give
				// "￥70.00".
				if (status.equals("待付余款")) {
					holder.btn_orders_comment.setVisibility(View.GONE);
					holder.tv_orders_allMoney.setText("￥"+list.get(position).getProduct_earnest());
					holder.btn_orders_ok.setVisibility(View.GONE);
					DecimalFormat df=new DecimalFormat("######0.00");
					holder.tv_orders_poopMoney.setText("￥"+df.format(product_total-product_earnest));
				}else {
					holder.btn_orders_comment.setVisibility(View.GONE);
					holder.btn_orders_ok.setVisibility(View.VISIBLE);
					holder.tv_orders_allMoney.setText("￥0.00");
					DecimalFormat df=new DecimalFormat("######0.00");
					holder.tv_orders_poopMoney.setText("￥"+df.format(product_total));
					holder.btn_orders_ok.setText("取消订单");
					// Sends a cancel request for this row's order with a fixed cancel description;
					// the reply comes back under -34.
					holder.btn_orders_ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							map=new HashMap<String, String>();
							map.put("type", "cancel");
							map.put("order_id", list.get(position).getOrder_id());
							map.put("cancel_descri", "未知");
							Futil.AddHashMap(map);
							mpositon=position;
							Futil.xutils("http://www.shop.example/api/order.php", map, handler, -34);
						}
					});
				}
				holder.btn_orders_no.setTextColor(Color.parseColor("#ffffff"));
				holder.btn_orders_ok.setTextColor(Color.parseColor("#000000"));
				holder.btn_orders_no.setBackgroundResource(R.drawable.selector_bg_click_red);
				holder.btn_orders_ok.setBackgroundResource(R.drawable.selector_bg_click_t);
				holder.btn_orders_no.setText("去付款");
				// The pay button sends awaiting-balance orders to OrderFinishActivity, with its
				// flags set through SPUtils. It sends other unpaid orders to QuerenActivity with
				// SAMPLE set to "part".
				holder.btn_orders_no.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (status.equals("待付余款")) {
							Intent intent=new Intent(BuyOrderActivity.this,OrderFinishActivity.class);
							intent.putExtra("order_id", list.get(position).getOrder_id());
							SPUtils.putString(BuyOrderActivity.this, "allORpartORpoop", "part");
							SPUtils.putString(BuyOrderActivity.this, "SHOW", "NO");
							startActivity(intent);
						}else {
							Intent intent=new Intent(BuyOrderActivity.this,QuerenActivity.class);
							intent.putExtra("order_id", list.get(position).getOrder_id());
							intent.putExtra("SAMPLE", "part");
							startActivity(intent);
						}
					}
				});
			}else if(status.equals("待发货")||status.equals("已发货")){
				holder.btn_orders_ok.setVisibility(View.VISIBLE);
				holder.btn_orders_no.setVisibility(View.VISIBLE);
				holder.btn_orders_comment.setVisibility(View.GONE);
				holder.btn_orders_ok.setText("确认收货");
				holder.btn_orders_ok.setTextColor(Color.parseColor("#ffffff"));
				holder.btn_orders_no.setTextColor(Color.parseColor("#000000"));
				holder.btn_orders_ok.setBackgroundResource(R.drawable.selector_bg_click_red);
				holder.btn_orders_no.setBackgroundResource(R.drawable.selector_bg_click_t);
				double product_total= Double.parseDouble(list.get(position).getProduct_total());
				double product_earnest= Double.parseDouble(list.get(position).getProduct_earnest());
				holder.btn_orders_comment.setVisibility(View.GONE);
				holder.tv_orders_poopMoney.setText("￥0.00");
				// The amount is appended as a double, so a total of 100 shows as "￥100.0".
				holder.tv_orders_allMoney.setText("￥"+product_total);
				holder.btn_orders_ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						map=new HashMap<String, String>();
						map.put("type", "confirm_receipt");
						map.put("order_id", list.get(position).getOrder_id());
						Futil.AddHashMap(map);
						mpositon=position;
						Futil.xutils("http://www.shop.example/api/order.php", map, handler, -34);
					}
				});
				holder.btn_orders_no.setText("删除订单");
				holder.btn_orders_no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						map=new HashMap<String, String>();
						map.put("type", "del");
						map.put("order_id", list.get(position).getOrder_id());
						Futil.AddHashMap(map);
						mpositon=position;
						Futil.xutils("http://www.shop.example/api/order.php", map, handler, -34);
					}
				});
			}else if(status.equals("已完成")||status.equals("已取消")||status.equals("已失效")){
				holder.btn_orders_ok.setVisibility(View.VISIBLE);
				holder.btn_orders_no.setVisibility(View.VISIBLE);
				holder.btn_orders_comment.setVisibility(View.GONE);
				holder.btn_orders_ok.setText("再次订购");
				holder.btn_orders_ok.setTextColor(Color.WHITE);
				holder.btn_orders_ok.setBackgroundResource(R.drawable.selector_bg_click_red);
				double product_total= Double.parseDouble(list.get(position).getProduct_total());
				double product_earnest= Double.parseDouble(list.get(position).getProduct_earnest());
				if (status.equals("已取消")||status.equals("已失效")) {
					holder.btn_orders_comment.setVisibility(View.GONE);
					holder.tv_orders_poopMoney.setText("￥0.00");
					holder.tv_orders_allMoney.setText("￥0.00");
				}else {
					holder.tv_orders_poopMoney.setText("￥0.0");
					holder.btn_orders_comment.setVisibility(View.VISIBLE);
					holder.btn_orders_comment.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent=new Intent(getApplication(),MyCommentActivity.class);
							// The comment screen receives the first product's id under the key
							// order_id.
							intent.putExtra("order_id", list.get(position).getOrder_product().get(0).getId());
							intent.putExtra("FROM", "order");
							startActivity(intent);
						}
					});
					holder.tv_orders_allMoney.setText("￥"+product_total);
				}
				holder.btn_orders_ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent(BuyOrderActivity.this,HomeDetailActivity.class);
						// Reorder opens the detail screen for the first product of the order only.
						intent.putExtra("PUD_ID", list.get(position).getOrder_product().get(0).getProduct_id());
						startActivity(intent);
					}
				});
				holder.btn_orders_no.setBackgroundResource(R.drawable.selector_bg_click_t);
				holder.btn_orders_no.setTextColor(Color.BLACK);
				holder.btn_orders_no.setText("删除订单");
				holder.btn_orders_no.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						map=new HashMap<String, String>();
						map.put("type", "del");
						map.put("order_id", list.get(position).getOrder_id());
						Futil.AddHashMap(map);
						mpositon=position;
						Futil.xutils("http://www.shop.example/api/order.php", map, handler, -34);
					}
				});
			}
			return convertview;
		}
		
	}
	/**
	 * Clears the rows and notifies the adapter so the list empties at once, then requests page 1
	 * of the current tab.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
		if (!list.isEmpty()) {
			list.clear();
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
		}
		pager=1;
		getData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
		pager++;
		getData();
	}
}
