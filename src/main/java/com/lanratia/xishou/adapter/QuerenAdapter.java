/*
 * Binds a list of ProductOrdersBean items to item_queren rows, each showing a product's image,
 * name, price, specification and quantity. Inflated rows are reused through a ViewHolder kept in
 * the view's tag.
 */
package com.lanratia.xishou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanratia.xishou.R;
import com.lanratia.xishou.bean.ProductOrdersBean;
import com.lanratia.xishou.httptools.LoadNetImageView;

import java.util.List;

public class QuerenAdapter extends BaseAdapter {
    private Context context;
    private List<ProductOrdersBean> list;
    private String from;
    public QuerenAdapter(Context context, List<ProductOrdersBean> list, String from){
        this.context = context;
        // The caller's list is held by reference, so getCount and getView always read its current
        // contents; a change only reaches the list view after notifyDataSetChanged.
        this.list = list;
        this.from = from;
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
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        // A row is inflated and its views looked up only when no recycled view is offered; a
        // recycled view brings its cached holder back through getTag.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_queren, null);
            holder.iv_queren_buy = (LoadNetImageView) convertView.findViewById(R.id.iv_queren_buy);
            holder.tv_item_buy_all = (TextView) convertView.findViewById(R.id.tv_item_buy_all);
            holder.tv_queren_name = (TextView) convertView.findViewById(R.id.tv_queren_name);
            holder.tv_queren_price = (TextView) convertView.findViewById(R.id.tv_queren_price);
            holder.tv_queren_buy_del = (TextView) convertView.findViewById(R.id.tv_queren_buy_del);

            convertView.setTag(holder);


        }else {
            holder = (ViewHolder) convertView.getTag();
        }


            // Every field is set on each call, so a recycled row never shows the previous item's
            // data; for example, price "12.50" and quantity 3 render as "￥12.50" and "x3".
            holder.iv_queren_buy.setImageUrl(context,list.get(position).getProduct_img());
            holder.tv_queren_name.setText(list.get(position).getProduct_name());
            holder.tv_queren_price.setText("￥"+list.get(position).getProduct_price());
            holder.tv_item_buy_all.setText(list.get(position).getProduct_standard());
            holder.tv_queren_buy_del.setText("x"+list.get(position).getProduct_num());
        return convertView;
    }
    static  class ViewHolder{
        LoadNetImageView iv_queren_buy;//图片
        TextView  tv_queren_name,tv_queren_price,tv_item_buy_all,tv_queren_buy_del;//名字，价格
    }
}
