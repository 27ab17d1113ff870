/*
 * Shows a pull-to-refresh list of orders with after-sale refunds, each row expandable to its
 * products and each product able to open the order's refund history. onCreate runs init, then
 * getData, which sends a "refund" request whose JSON reply the handler takes under code -66,
 * parsing orders into PayMentBean objects with nested PRODUCT_INFO and TUIKUAN_HISTORY lists and
 * then creating or notifying mAdapter. listTog holds one expanded flag per order at the same index
 * as list, and mAdapter, its toggle listeners and the delete dialog read or rewrite both lists
 * together. mmAdapter lists one order's products inside an expanded row, and mmmAdapter fills a
 * dialog with that order's refund records. Deleting a row sends a "del_refund" request whose reply
 * comes back under code -67.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratia.xishou.bean.PRODUCT_INFO;
import com.lanratia.xishou.bean.PayMentBean;
import com.lanratia.xishou.bean.TUIKUAN_HISTORY;
import com.lanratia.xishou.control.Futil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private TextView tv_coustem_title;
	private ImageView iv_coustem_back;
	private PullToRefreshListView lv_payment;
	private mAdapter adapter;
	private List<PayMentBean> list;
	/**
	 * One collapsed/expanded flag per order, read and written by position in step with list.
	 */
	private List<Boolean> listTog;
	private List<PRODUCT_INFO> list_pro;
	private List<TUIKUAN_HISTORY> list_his;

	/**
	 * Receives network replies by their what code: -66 for the list load and -67 for a delete.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -66) {
				JSONObject obj = (JSONObject) msg.obj;

				try {
					// Stopped before any other check, so the refresh indicator ends even when the
					// reply is skipped, reports failure or fails to parse.
					lv_payment.onRefreshComplete();
					// results of a pull-up refresh are not shown
					if (!isPullUp) {
						// Only state "1" is parsed. Any missing key throws JSONException and ends
						// the parse: orders appended before the failing one stay in list, but the
						// adapter is neither created nor notified by this call.
						if (obj.getString("state").equals("1")) {
							JSONArray array = obj.getJSONArray("return_data");
							// Replaced rather than extended, with one false entry per order in
							// this reply. It lines up with list only when list was empty before
							// the request, which holds on the first load and after
							// onPullDownToRefresh clears it.
							listTog = new ArrayList<Boolean>();
							for (int i = 0; i < array.length(); i++) {
								PayMentBean item = new PayMentBean();
								String order_id = array.getJSONObject(i)
										.getString("order_id");
								String order_no = array.getJSONObject(i)
										.getString("order_no");
								String total_tuikuan = array.getJSONObject(i)
										.getString("total_tuikuan");
								String yituikuan = array.getJSONObject(i)
										.getString("yituikuan");
								JSONArray array2 = array.getJSONObject(i)
										.getJSONArray("product_info");
								item.setOrder_id(order_id);
								item.setOrder_no(order_no);
								item.setTotal_tuikuan(total_tuikuan);
								item.setYituikuan(yituikuan);
								// Each order gets freshly created product and history lists. The
								// fields end up pointing at the last order's lists.
								list_pro = new ArrayList<PRODUCT_INFO>();
								for (int j = 0; j < array2.length(); j++) {
									PRODUCT_INFO item2 = new PRODUCT_INFO();
									String product_id = array2.getJSONObject(j)
											.getString("product_id");
									String product_name = array2.getJSONObject(
											j).getString("product_name");
									String current_price = array2
											.getJSONObject(j).getString(
													"current_price");
									String product_standard = array2
											.getJSONObject(j).getString(
													"product_standard");
									String product_num = array2.getJSONObject(j)
											.getString("product_num");
									String after_sale = array2.getJSONObject(j)
											.getString("after_sale");
									String tuikuan = array2.getJSONObject(j)
											.getString("tuikuan");
									item2.setAfter_sale(after_sale);
									item2.setCurrent_price(current_price);
									item2.setProduct_id(product_id);
									item2.setProduct_name(product_name);
									item2.setProduct_num(product_num);
									item2.setProduct_standard(product_standard);
									item2.setTuikuan(tuikuan);

									list_pro.add(item2);
								}
								item.setProduct_info(list_pro);
								JSONArray array3 = array.getJSONObject(i)
										.getJSONArray("tuikuan_history");
								list_his = new ArrayList<TUIKUAN_HISTORY>();
								for (int k = 0; k < array3.length(); k++) {
									TUIKUAN_HISTORY item3 = new TUIKUAN_HISTORY();
									String money = array3.getJSONObject(k)
											.getString("money");
									String post_time = array3.getJSONObject(k)
											.getString("post_time");
									item3.setMoney(money);
									item3.setPost_time(post_time);
									list_his.add(item3);
								}
								item.setTuikuan_history(list_his);
								list.add(item);
								listTog.add(false);
							}
							// The first successful reply creates and attaches the adapter. Later
							// ones only notify it, since it reads list directly.
							if (adapter == null) {
								adapter = new mAdapter();
								lv_payment.setAdapter(adapter);
								System.out.println("32456845646556");
							} else {
								System.out.println("awi;fhsndzfjlkkhn");
								adapter.notifyDataSetChanged();
							}
						} else {
							Futil.showMessage(obj.getString("return_data"));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -67) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (obj.getString("state").equals("1")) {

						Futil.showMessage(obj.getString("return_data"));
					} else {
						Futil.showMessage(obj.getString("return_data"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	/**
	 * Set by the refresh callbacks; while true, the -66 branch ends the refresh indicator but
	 * skips parsing.
	 */
	private boolean isPullUp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		// init must run first because the reply handled under -66 uses lv_payment and list, both
		// created there.
		init();
		getData();
		initData();
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "refund");
		Futil.AddHashMap(map);
		// Passes the handler and -66, so the reply is processed by the -66 branch of the handler.
		Futil.xutils("http://shop.example/api/advance.php", map, handler, -66);
	}

	private void initData() {
		iv_coustem_back.setOnClickListener(new mOnClickListener());
	}

	private void init() {
		list = new ArrayList<PayMentBean>();
		lv_payment = (PullToRefreshListView) findViewById(R.id.lv_payment);
		// BOTH enables pulling down and pulling up, which reach onPullDownToRefresh and
		// onPullUpToRefresh respectively.
		lv_payment.setMode(PullToRefreshBase.Mode.BOTH);
		lv_payment.setOnRefreshListener(this);
		iv_coustem_back = (ImageView) findViewById(R.id.iv_coustem_back);
		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
		tv_coustem_title.setText("售后预退款");
	}

	class mOnClickListener implements android.view.View.OnClickListener {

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

	/**
	 * One row per order in list. Rows read listTog at the same position, so both lists must have
	 * the same length.
	 */
	class mAdapter extends BaseAdapter {

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(PaymentActivity.this,
						R.layout.item_payment_jiedong, null);
				holder.ll_payment_toggle = (LinearLayout) convertView
						.findViewById(R.id.ll_payment_toggle);
				holder.ll_myPayment = (LinearLayout) convertView
						.findViewById(R.id.ll_myPayment);
				holder.tgb_item_myPayment = (ToggleButton) convertView
						.findViewById(R.id.tgb_item_myPayment);
				holder.tv_payment_del = (TextView) convertView
						.findViewById(R.id.tv_payment_del);
				holder.tv_payment_orderNum = (TextView) convertView
						.findViewById(R.id.tv_payment_orderNum);
				holder.tv_payment_all = (TextView) convertView
						.findViewById(R.id.tv_payment_all);
				holder.lv_payment_pro = (ListView) convertView
						.findViewById(R.id.lv_payment_pro);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The expanded state comes from listTog rather than from the recycled view. Expanded
			// rows rebind the inner list to this order's data, because a recycled convertView may
			// still hold another order's products.
			if (listTog.get(position)) {
				holder.tgb_item_myPayment.setChecked(true);
				holder.ll_myPayment.setVisibility(View.VISIBLE);
				holder.lv_payment_pro.setAdapter(new mmAdapter(list.get(position).getProduct_info(), list.get(position).getTuikuan_history()));
			} else if (!listTog.get(position)) {
				holder.ll_myPayment.setVisibility(View.GONE);
				holder.tgb_item_myPayment.setChecked(false);
			}
			holder.tv_payment_all
					.setText(list.get(position).getTotal_tuikuan());
			holder.tv_payment_orderNum.setText("订单号："
					+ list.get(position).getOrder_no());
			// Final copies let the listeners reach this row's views. They also capture position as
			// it was at bind time.
			final ViewHolder holder1 = holder;
			holder.ll_payment_toggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					List<PRODUCT_INFO> product_info = list.get(position)
							.getProduct_info();
					List<TUIKUAN_HISTORY> tuikuan_history = list.get(position)
							.getTuikuan_history();
					// Flips the toggle, and setChecked fires the listener set below, which shows
					// or hides ll_myPayment. It also records the new state in listTog so a later
					// rebind restores it. The inner adapter is only reassigned when the order has
					// at least one product.
					if (holder1.tgb_item_myPayment.isChecked()) {
						if (product_info.size() > 0) {
							holder1.lv_payment_pro.setAdapter(new mmAdapter(
									product_info, tuikuan_history));
						}
						holder1.tgb_item_myPayment.setChecked(false);
						// Removing and re-adding at the same index replaces the flag and keeps
						// listTog the same size as list.
						listTog.remove(position);
						listTog.add(position, false);
					} else if (!holder1.tgb_item_myPayment.isChecked()) {
						if (product_info.size() > 0) {
							holder1.lv_payment_pro.setAdapter(new mmAdapter(
									product_info, tuikuan_history));
						}
						holder1.tgb_item_myPayment.setChecked(true);
						listTog.remove(position);
						listTog.add(position, true);
					}
				}
			});

			// Keeps the detail section's visibility matched to the toggle's checked state, whether
			// the change came from the row click above or from the toggle itself.
			holder.tgb_item_myPayment
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean isChecked) {
							if (isChecked) {
								holder1.ll_myPayment.setVisibility(View.VISIBLE);
							} else {
								holder1.ll_myPayment.setVisibility(View.GONE);
							}
						}
					});
			// Asks for confirmation, and only the positive button acts; the neutral case does
			// nothing.
			holder.tv_payment_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Futil.showDialog(
							PaymentActivity.this,
							"是否删除？",
							"确定",
							"取消",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case DialogInterface.BUTTON_NEUTRAL:
										break;
									// Sends the delete with this order's order_id, then removes
									// the row from list and listTog at the same index before any
									// reply, so both lists stay aligned and the -67 reply only
									// shows a message.
									case DialogInterface.BUTTON_POSITIVE:
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("type", "del_refund");
										map.put("order_id",
												list.get(position).order_id);
										Futil.AddHashMap(map);
										Futil.xutils("http://shop.example/api/advance.php", map,
												handler, -67);
										list.remove(position);
										listTog.remove(position);
										adapter.notifyDataSetChanged();
										break;
									}
								}
							});
				}
			});

			return convertView;
		}

	}

	/**
	 * One row per product of a single order. It also keeps the order's refund history, so every
	 * product row's history area opens the same order-level records.
	 */
	class mmAdapter extends BaseAdapter {

		private List<PRODUCT_INFO> product_info;
		private List<TUIKUAN_HISTORY> tuikuan_history;

		public mmAdapter(List<PRODUCT_INFO> product_info,
				List<TUIKUAN_HISTORY> tuikuan_history) {
			this.product_info = product_info;
			this.tuikuan_history = tuikuan_history;
		}

		@Override
		public int getCount() {
			return product_info.size();
		}

		@Override
		public Object getItem(int arg0) {
			return product_info.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(PaymentActivity.this,
						R.layout.item_paymen, null);
				holder.tv_payment_name = (TextView) convertView
						.findViewById(R.id.tv_payment_name);
				holder.tv_payment_count = (TextView) convertView
						.findViewById(R.id.tv_payment_count);
				holder.tv_payment_price = (TextView) convertView
						.findViewById(R.id.tv_payment_price);
				holder.tv_payment_aftersale = (TextView) convertView
						.findViewById(R.id.tv_payment_aftersale);
				holder.tv_payment_yituikuan = (TextView) convertView
						.findViewById(R.id.tv_payment_yituikuan);
				holder.rl_payment_his = (RelativeLayout) convertView
						.findViewById(R.id.rl_payment_his);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_payment_aftersale.setText(product_info.get(position)
					.getAfter_sale());
			holder.tv_payment_name.setText(product_info.get(position)
					.getProduct_name());
			holder.tv_payment_count.setText("x"
					+ product_info.get(position).getProduct_num());
			holder.tv_payment_price.setText("¥"
					+ product_info.get(position).getCurrent_price());
			holder.tv_payment_yituikuan.setText("¥"
					+ product_info.get(position).getTuikuan());
			final ViewHolder holder1 = holder;
			// Builds a new dialog view on each click. The title depends only on whether the
			// history list is empty, and the records are listed through mmmAdapter in an
			// AlertDialog with no buttons.
			holder.rl_payment_his.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					View view = View.inflate(PaymentActivity.this,
							R.layout.dialog_payment, null);
					holder1.titel = (TextView) view.findViewById(R.id.titel);
					if (tuikuan_history.size() == 0) {
						holder1.titel.setText("暂无退款详情");
					} else {
						holder1.titel.setText("退款历史详情");
					}
					holder1.lv_dialogPayment = (ListView) view
							.findViewById(R.id.lv_dialogPayment);
					holder1.lv_dialogPayment.setAdapter(new mmmAdapter(
							tuikuan_history));
					new AlertDialog.Builder(PaymentActivity.this)

					.setView(view).show();

				}
			});

			return convertView;
		}

	}

	/**
	 * One row per refund record, showing its amount and its time.
	 */
	class mmmAdapter extends BaseAdapter {

		private List<TUIKUAN_HISTORY> tuikuan_history;

		public mmmAdapter(List<TUIKUAN_HISTORY> tuikuan_history) {
			this.tuikuan_history = tuikuan_history;
		}

		@Override
		public int getCount() {
			return tuikuan_history.size();
		}

		@Override
		public Object getItem(int arg0) {
			return tuikuan_history.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(PaymentActivity.this,
						R.layout.item_dialogpayment_his, null);
				holder.diaolg_payment_money = (TextView) convertView
						.findViewById(R.id.diaolg_payment_money);
				holder.diaolg_payment_time = (TextView) convertView
						.findViewById(R.id.diaolg_payment_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.diaolg_payment_money.setText("¥"
					+ tuikuan_history.get(position).getMoney());
			// post_time is a Unix timestamp in seconds
			String post_time = tuikuan_history.get(position).getPost_time();
			// post_time is parsed as a whole number of seconds; a non-numeric value throws
			// NumberFormatException, which is not caught here. Multiplying by 1000 gives the
			// milliseconds Date expects, for example "90" becomes 90000, and the text is formatted
			// in the device's default time zone.
			long seconds = Long.parseLong(post_time);
			Date date = new Date(seconds * 1000);
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			String str = format.format(date);
			holder.diaolg_payment_time.setText(str);
			return convertView;
		}

	}

	/**
	 * Shared by all three adapters; each fills only the fields for the layout it inflates, and the
	 * rest stay null. titel and lv_dialogPayment are set on a row's holder when its dialog opens.
	 */
	static class ViewHolder {
		private TextView tv_myPayment_dongjie, tv_payment_del, tv_payment_all,
				tv_payment_orderNum, tv_payment_count, tv_payment_price,
				tv_payment_name, tv_payment_aftersale, tv_payment_yituikuan,
				titel, diaolg_payment_money, diaolg_payment_time;
		private ToggleButton tgb_item_myPayment;
		private LinearLayout ll_myPayment, ll_payment_toggle;
		private ListView lv_payment_pro, lv_dialogPayment;
		private RelativeLayout rl_payment_his;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Empties list and refreshes the view before reloading, so the reply's rows replace the
		// old ones and the rebuilt listTog matches list.
		if (!list.isEmpty()) {
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		isPullUp = false;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Sends the same request as a pull-down, but isPullUp is true afterwards, so when the
		// reply is handled it only ends the indicator and leaves list unchanged.
		getData();
		isPullUp = true;
	}

}
