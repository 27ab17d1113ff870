/*
 * Renders placed orders as list rows, each showing the first product of the order, the order
 * number and the status, plus action buttons whose labels and click actions depend on that status.
 * Cancel, confirm-receipt and delete requests go through Futil.xutils, tagged -34, to the handler
 * supplied by the owning screen. Payment, review and reorder instead start QuerenActivity,
 * MyCommentActivity or HomeDetailActivity. Listeners are attached anew on every bind, so each
 * button acts on the order its row currently shows.
 */
package com.lanratia.xishou.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratia.xishou.HomeDetailActivity;
import com.lanratia.xishou.MyCommentActivity;
import com.lanratia.xishou.QuerenActivity;
import com.lanratia.xishou.R;
import com.lanratia.xishou.bean.OrdersBean;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.LoadNetImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 已下单订单适配器
 *
 */
public class SampleOrderAdapter extends BaseAdapter{

	private List<OrdersBean> list;
	private Context context;
	/**
	 * Supplied by the owning screen; it receives every order-request reply and the code 2 sent
	 * before leaving for payment.
	 */
	private Handler handler;
	public SampleOrderAdapter(List<OrdersBean> list, Context context,Handler handler){
		this.list = list;
		this.context = context;
		this.handler = handler;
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
		// Views are looked up once per inflated row and kept in the tag, so a recycled row skips
		// findViewById.
		if (convertView  == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_buyorders_all2, null);
			holder.btn_orders_no = (Button) convertView.findViewById(R.id.btn_orders_no);
			holder.btn_orders_comment = (Button) convertView.findViewById(R.id.btn_orders_comment);
			holder.btn_orders_ok = (Button) convertView.findViewById(R.id.btn_orders_ok);
			holder.tv_orders_number = (TextView) convertView.findViewById(R.id.tv_orders_number);
			holder.tv_buyOrder_weikuan = (TextView) convertView.findViewById(R.id.tv_buyOrder_weikuan);
			holder.tv_orders_poopMoney = (TextView) convertView.findViewById(R.id.tv_orders_poopMoney);
			holder.tv_orders_allMoney = (TextView) convertView.findViewById(R.id.tv_orders_allMoney);

			holder.iv_orders_icon = (LoadNetImageView) convertView.findViewById(R.id.iv_orders_icon);
			holder.rl_balance_item = (LinearLayout) convertView.findViewById(R.id.rl_balance_item);
			holder.tv_orders_name = (TextView) convertView.findViewById(R.id.tv_orders_name);
			holder.tv_orders_canshu = (TextView) convertView.findViewById(R.id.tv_orders_canshu);
			holder.tv_orders_price = (TextView) convertView.findViewById(R.id.tv_orders_price);
			holder.tv_orders_count = (TextView) convertView.findViewById(R.id.tv_orders_count);
			holder.tv_orders_state = (TextView) convertView.findViewById(R.id.tv_orders_state);
			convertView.setTag(holder);
		}else {
			holder = ( ViewHolder) convertView.getTag();
		}

		//图片
		holder.iv_orders_icon.setImageUrl(context, list.get(position).getOrder_product().get(0).getProduct_img());
		//名称
		holder.tv_orders_name.setText(list.get(position).getOrder_product().get(0).getProduct_name());
		//参数
		holder.tv_orders_canshu.setText(list.get(position).getOrder_product().get(0).getProduct_standard());
		//单价
		holder.tv_orders_price.setText("￥"+list.get(position).getOrder_product().get(0).getProduct_price());
		//数量
		holder.tv_orders_count.setText("x"+list.get(position).getOrder_product().get(0).getProduct_num());
		//订单编号
		holder.tv_orders_number.setText("订单编号："+list.get(position).getOrder_no());
		//状态码
		String status = list.get(position).getOrder_status();
		// The status text is shown as received and also selects the button set below. Only the
		// first entry of getOrder_product is displayed above, so every order needs at least one
		// product, otherwise get(0) throws.
		holder.tv_orders_state.setText(status);
		//未付尾款
		holder.tv_buyOrder_weikuan.setVisibility(View.GONE);
		// The two balance text views, and just below them the review button, are hidden on every
		// bind; only the completed-order branch turns the review button back on, so a recycled row
		// never keeps it.
		holder.tv_orders_poopMoney.setVisibility(View.GONE);
		Double allprice = Double.parseDouble(list.get(position).getProduct_total());
		Double dingjine = Double.parseDouble(list.get(position).getProduct_earnest());
		/**
		 *   	待付款, 待发货, 已发货, 已完成, 已取消, 已失效
		 */
		holder.btn_orders_comment.setVisibility(View.GONE);
		// Awaiting payment: the total reads ￥0.00, the right button cancels the order, and the
		// left button, restyled red with white text, goes to payment.
		if (status.equals("待付款")){
			holder.tv_orders_allMoney.setText("￥0.00");
			holder.btn_orders_ok.setText("取消订单");
			holder.btn_orders_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type","cancel");
					map.put("order_id",list.get(position).getOrder_id());
					// The cancel reason is a fixed string; the user is never asked for one.
					map.put("cancel_descri","无UI");
					Futil.AddHashMap(map);
					// All three order requests share code -34, so the owning handler gets the same
					// code for cancel, confirm receipt and delete.
					Futil.xutils("http://www.shop.example/api/order.php",map,handler,-34);
				}
			});

			holder.btn_orders_no.setBackgroundResource(R.drawable.selector_bg_click_red);
			holder.btn_orders_no.setTextColor(Color.parseColor("#ffffff"));
			holder.btn_orders_ok.setTextColor(Color.parseColor("#000000"));
			holder.btn_orders_ok.setBackgroundResource(R.drawable.selector_bg_click_t);
			holder.btn_orders_no.setText("去付款");
			holder.btn_orders_no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Code 2 goes to the owning handler before QuerenActivity opens for this order
					// with the SAMPLE extra. The context is then cast to Activity and finished, so
					// this adapter must be built with an Activity context.
					handler.sendEmptyMessage(2);
					Intent intent = new Intent(context,QuerenActivity.class);
					intent.putExtra("order_id", list.get(position).getOrder_id());
					intent.putExtra("SAMPLE", "sample");
					context.startActivity(intent);
					((Activity)context).finish();
				}
			});

		} else if(status.equals("待发货")|| status.equals("已发货") ){
			// Awaiting shipment or shipped: the full product total is shown, the right button
			// confirms receipt and the left button deletes the order.
			holder.tv_orders_allMoney.setText("￥"+ list.get(position).getProduct_total());
			holder.btn_orders_ok.setText("确认收货");
			holder.btn_orders_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type","confirm_receipt");
					map.put("order_id",list.get(position).getOrder_id());
					Futil.AddHashMap(map);
					Futil.xutils("http://www.shop.example/api/order.php",map,handler,-34);
				}
			});
			holder.btn_orders_no.setText("删除订单");
			holder.btn_orders_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type","del");
					map.put("order_id",list.get(position).getOrder_id());
					Futil.AddHashMap(map);
					Futil.xutils("http://www.shop.example/api/order.php",map,handler,-34);
				}
			});
		}else if(status.equals("已完成") ||status.equals("已取消")|| status.equals("已失效")){
			// Completed, cancelled or expired: the total is shown, the right button reorders and
			// the left button deletes; only completed orders also get the review button.
			holder.tv_orders_allMoney.setText("￥"+ list.get(position).getProduct_total());
			if (status.equals("已完成")){
				holder.btn_orders_comment.setVisibility(View.VISIBLE);
				holder.btn_orders_comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, MyCommentActivity.class);
						// The review screen receives the first product entry's id under the
						// order_id key, with FROM set to "order".
						intent.putExtra("order_id", list.get(position).getOrder_product().get(0).getId());
						intent.putExtra("FROM", "order");
						context.startActivity(intent);
					}
				});
			}
			holder.btn_orders_ok.setText("再次订购");
			holder.btn_orders_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, HomeDetailActivity.class);
					// Reordering opens the detail page of the first product only, however many
					// products the order contains.
					intent.putExtra("PUD_ID", list.get(position).getOrder_product().get(0).getProduct_id());
					context.startActivity(intent);
				}
			});
			holder.btn_orders_no.setText("删除订单");
			holder.btn_orders_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type","del");
					map.put("order_id",list.get(position).getOrder_id());
					Futil.AddHashMap(map);
					Futil.xutils("http://www.shop.example/api/order.php",map,handler,-34);
				}
			});
		}
		return convertView;
	}
	static class ViewHolder{
		LoadNetImageView iv_orders_icon;//图片
		TextView tv_orders_name,tv_orders_canshu,tv_orders_price,tv_orders_count,tv_orders_state,tv_orders_number,tv_orders_poopMoney;
		TextView tv_buyOrder_weikuan;
		TextView tv_orders_allMoney;
		LinearLayout rl_balance_item;
		Button btn_orders_no,btn_orders_ok,btn_orders_comment;

	}
}
