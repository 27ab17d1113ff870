/*
 * Shows a paged list of orders whose remaining balance is due, each with a countdown to its
 * payment deadline, and lets the user open an order to pay it or cancel it. getData posts a
 * "pay_end_list" request through Futil.xutils, and the reply comes back on handler with code -31.
 * The handler parses it into Retainage_order_Bean objects, appends them to list and binds
 * mBuyAdapter. While a row is bound, the adapter compares the first product's pay_time with the
 * current time and sets the order's isSelect flag. The row-click and pay-button listeners read
 * that flag to choose between opening OrderFinishActivity and showing a notice dialog. Cancelling
 * goes through the initselect dialog, a -34 request, and removal of deletePosition when the reply
 * succeeds.
 */
package com.lanratia.xishou.fregment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratia.xishou.OrderFinishActivity;
import com.lanratia.xishou.R;
import com.lanratia.xishou.SignActivity;
import com.lanratia.xishou.bean.Retainage_order_Bean;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.LoadNetImageView;
import com.lanratia.xishou.utils.SPUtils;
import com.lanratia.xishou.view.Anticlockwise;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnRefreshListener2 routes pull-down and pull-up gestures to the two onPull methods
 * at the end of this class.
 */
public class Retainage_Fregment extends Fragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    protected static final int ADD = 1;
    protected static final int REDUCE = 2;

    private LinearLayout ll_kong;
    private PullToRefreshListView lv_buy;
    /**
     * Shared by the handler, the adapter and every click listener. Adapter positions index
     * straight into it, while the ListView's item clicks are offset by the header.
     */
    private List<Retainage_order_Bean> list;
    private View view;
    private mBuyAdapter adapter;
    /**
     * 1-based page number sent as "dpage". Pull-down resets it to 1 and pull-up increments it
     * before each request.
     */
    private int pager = 1;
    /**
     * Replaced with a fresh list for each parsed order, so no two orders share a product list.
     */
    private List<Retainage_order_Bean.order_product> order_product;
    private TextView tv_konggouwuche;

    /**
     * Written by getView for a row bound with at least 24 hours left, so it holds the value of the
     * last such row bound.
     */
    public String day;
    private RelativeLayout rrl_bottle;
    /**
     * Row index captured when a cancel is confirmed and read once the -34 reply arrives.
     */
    private int deletePosition;
    /**
     * Index of the row that refrashAdapter removes when a -39 reply succeeds.
     */
    private int mposition;
    public String h;

    /**
     * Expects msg.obj to be a JSONObject and msg.what to be the code passed to Futil.xutils: -31
     * for the list, -39 for a row removal, -34 for a cancellation.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == -31) {
                JSONObject obj = (JSONObject) msg.obj;
                // Called before parsing, so the pull indicator stops even when the reply is a
                // failure or malformed JSON.
                Retainage_Fregment.this.lv_buy.onRefreshComplete();
                try {
                    // A state of "1" marks success. Any other value sends the reply down the
                    // no-data branch further below.
                    if (obj.getString("state").equals("1")) {
                        System.out.println("return_data===" + obj.toString());
                        JSONObject return_data = obj.getJSONObject("return_data");
                        int page_total = return_data.getJSONObject("page").getInt("page_total");
                        // A page past page_total appends nothing. For example, with page_total 3
                        // and pager 4 only the "no more data" toast appears.
                        if (page_total >= pager) {
                            JSONArray array = return_data.getJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                Retainage_order_Bean bean = new Retainage_order_Bean();
                                // This is only a default. getView overwrites it from the deadline
                                // each time the row is bound.
                                bean.setSelect(true);
                                bean.setOrder_total(array.getJSONObject(i).getString("order_total"));
                                bean.setOrder_time(array.getJSONObject(i).getString("order_time"));
                                bean.setPay_type(array.getJSONObject(i).getString("pay_type"));
                                bean.setProduct_total(array.getJSONObject(i).getString("product_total"));
                                bean.setOrder_id(array.getJSONObject(i).getString("order_id"));
                                bean.setSend_fee(array.getJSONObject(i).getString("send_fee"));
                                bean.setProduct_earnest(array.getJSONObject(i).getString("product_earnest"));
                                bean.setOrder_status(array.getJSONObject(i).getString("order_status"));
                                bean.setOrder_no(array.getJSONObject(i).getString("order_no"));
                                bean.setOrder_type(array.getJSONObject(i).getString("order_type"));
                                JSONArray array2 = array.getJSONObject(i).getJSONArray("order_product");
                                order_product = new ArrayList<Retainage_order_Bean.order_product>();
                                for (int jj = 0; jj < array2.length(); jj++) {
                                    Retainage_order_Bean.order_product bean2 = new Retainage_order_Bean.order_product();
                                    bean2.setAdvance_id(array2.getJSONObject(jj).getString("advance_id"));
                                    bean2.setProduct_standard(array2.getJSONObject(jj).getString("product_standard"));
                                    bean2.setId(array2.getJSONObject(jj).getString("id"));
                                    bean2.setProduct_num(array2.getJSONObject(jj).getString("product_num"));
                                    bean2.setProduct_id(array2.getJSONObject(jj).getString("product_id"));
                                    bean2.setProduct_price(array2.getJSONObject(jj).getString("product_price"));
                                    bean2.setProduct_name(array2.getJSONObject(jj).getString("product_name"));
                                    bean2.setEarnest_price(array2.getJSONObject(jj).getString("earnest_price"));
                                    bean2.setProduct_img(array2.getJSONObject(jj).getString("product_img"));
                                    bean2.setPay_time(array2.getJSONObject(jj).getString("pay_time"));

                                    order_product.add(bean2);
                                }
                                bean.setOrder_product(order_product);
                                // Orders are appended rather than replacing the list, so
                                // successive pull-up pages build up. Only the pull-down and
                                // visibility handlers clear it.
                                list.add(bean);
                            }
                            lv_buy.setVisibility(View.VISIBLE);
                            ll_kong.setVisibility(View.GONE);
                            // The adapter is created on the first successful page. Later pages
                            // only notify it.
                            if (adapter == null) {
                                adapter = new mBuyAdapter();
                                lv_buy.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Futil.showMessage("没有更多数据");
                        }
                    } else {
                        // A failure reply on a later page only toasts. On the first page it swaps
                        // the list for the empty-state layout.
                        if (pager > 1) {
                            Futil.showMessage("没有更多数据");
                        } else {
                            lv_buy.setVisibility(View.GONE);
                            ll_kong.setVisibility(View.VISIBLE);
                            if (obj.getString("return_data").equals("购物车是空的")) {

                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -39) {
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if (obj.getString("state").equals("1")) {
                        refrashAdapter(mposition);
                    } else {
                        Futil.showMessage(obj.getString("return_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -34) {
                // On success the row recorded in deletePosition is removed. Unlike refrashAdapter,
                // this path does not switch to the empty layout.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if (obj.getString("state").equals("1")) {
                        Futil.showMessage(obj.getString("return_data"));
                        list.remove(deletePosition);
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
    /**
     * Starts true and is only ever set true again, so the reload in setUserVisibleHint depends on
     * isVisible() alone.
     */
    private boolean mHasLoadedOnce = true;
    /**
     * Shared accumulator for the product quantities of the row being bound. getView resets it to 0
     * after use.
     */
    private int count = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls so list and adapter state survive.
        // It must be detached from its old parent first, because a View can have only one parent.
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.pager_buy, null);
            initView(view);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Whenever the framework changes the hint while the fragment is visible, page 1 is
        // reloaded from scratch, whatever the value of isVisibleToUser.
        if (this.isVisible() && mHasLoadedOnce) {
            if (!list.isEmpty()) {
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            pager = 1;
            getData();
            mHasLoadedOnce = true;
            System.out.println("59+647=======");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login flag in SPUtils only picks the empty-state text and colour here. No data is
        // fetched in this method.
        if (SPUtils.getBoolean(getActivity(), "ISLOGIN")) {
            tv_konggouwuche.setText("购物车是空的，快去逛逛吧。");
            tv_konggouwuche.setTextColor(Color.BLACK);
        } else {
            lv_buy.setVisibility(View.GONE);
            ll_kong.setVisibility(View.VISIBLE);
            tv_konggouwuche.setText("登录查看购物车");
            tv_konggouwuche.setTextColor(Color.BLUE);
            // Tapping the blue text opens SignActivity. The logged-in branch never removes this
            // listener.
            tv_konggouwuche.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(getActivity(), SignActivity.class));
                }
            });
        }
    }

    private void initView(View view) {
        // list is created here, so every method that touches it needs onCreateView to have run
        // first.
        list = new ArrayList<Retainage_order_Bean>();
        ll_kong = (LinearLayout) view.findViewById(R.id.ll_kong);

        lv_buy = (PullToRefreshListView) view.findViewById(R.id.lv_buy);
        tv_konggouwuche = (TextView) view.findViewById(R.id.tv_konggouwuche);
        rrl_bottle = (RelativeLayout) view.findViewById(R.id.rrl_bottle);
        // The bottom bar in pager_buy is never shown on this screen.
        rrl_bottle.setVisibility(View.GONE);

        // BOTH enables the pull-down refresh and the pull-up next page.
        lv_buy.setMode(PullToRefreshBase.Mode.BOTH);
        lv_buy.setOnRefreshListener(this);
        view.findViewById(R.id.lly_left).setOnClickListener(this);
        lv_buy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // the pull-to-refresh header occupies position 0
                if (list.get(position - 1).isSelect) {
                    Intent intent = new Intent(getActivity(), OrderFinishActivity.class);
                    intent.putExtra("order_id", list.get(position - 1).getOrder_id());
                    // These keys are written just before OrderFinishActivity starts. The pay
                    // button writes the same values.
                    SPUtils.putString(getActivity(), "allORpartORpoop", "part");
                    SPUtils.putString(getActivity(), "SHOW", "NO");
                    startActivity(intent);
                } else {
                    Dialog Adialogexit = new Dialog(getActivity(), R.style.selectdialog2);
                    initsele(getActivity(), Adialogexit, position);
                }
            }
        });
    }

    /**
     * Futil.AddHashMap receives the map before the request is sent. The reply arrives on handler
     * with code -31, which parses it.
     */
    private void getData() {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "pay_end_list");
        map.put("dpage", pager + "");
        Futil.AddHashMap(map);
        Futil.xutils("http://www.shop.example/api/order.php", map, handler, -31);
    }

    private void refrashAdapter(int position) {
        // position is an adapter index with no header offset. Removing the last order switches to
        // the empty layout.
        list.remove(position);
        if (list.size() == 0) {
            lv_buy.setVisibility(View.GONE);
            ll_kong.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Holds the view lookups for a recycled row so getView does not repeat findViewById. The
     * quantity buttons, select image and both layouts are looked up but never bound in getView.
     */
    static class ViewHolder {
        LoadNetImageView iv_item_buy;
        TextView tv_item_buy_name, tv_item_buy_money, tv_startORend, tv_item_buy_all, tv_single_money;
        Anticlockwise chronometer1;
        EditText et_shuliang_count;
        Button btn_goPayment, iv_item_buy_del;
        TextView tv_shuliang_add, tv_shuliang_reduce;
        ImageView buy_isSelect;
        RelativeLayout rl_buy, rl_buy_det;
    }

    /**
     * Cancel-confirmation dialog. tv_exit only dismisses it, while tv_njoinvillage sends a
     * "cancel" request for list.get(position). position is an adapter index, because the call
     * comes from the adapter's delete button.
     */
    public void initselect(Context context, final Dialog Adialogexit, final int position) {
        Adialogexit.setCanceledOnTouchOutside(false);
        Adialogexit.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tongyong, null);
        Adialogexit.setContentView(view);
        TextView tv_exit = (TextView) view.findViewById(R.id.tv_exit);
        TextView tv_njoinvillage = (TextView) view.findViewById(R.id.tv_njoinvillage);
        tv_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Adialogexit.dismiss();
            }
        });
        tv_njoinvillage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Adialogexit.dismiss();
                // Stored before the request goes out so the -34 handler knows which row to remove.
                deletePosition = position;
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "cancel");
                map.put("order_id", list.get(position).getOrder_id());
                map.put("cancel_descri", "未知");
                Futil.AddHashMap(map);
                Futil.xutils("http://www.shop.example/api/order.php", map, handler, -34);

            }
        });

        WindowManager.LayoutParams params = Adialogexit.getWindow().getAttributes();
        // context must be an Activity for this cast. Both callers pass getActivity().
        WindowManager windowManager = ((Activity) context).getWindowManager();
        windowManager.getDefaultDisplay();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Adialogexit.getWindow().setAttributes(params);

        Adialogexit.show();
    }

    /**
     * Single-button notice dialog shown for an order whose payment deadline has passed. Its "好吧"
     * button only dismisses it.
     */
    public void initsele(Context context, final Dialog Adialogexit, int position) {
        Adialogexit.setCanceledOnTouchOutside(false);
        Adialogexit.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tongyong2, null);
        Adialogexit.setContentView(view);
        TextView tv_exit = (TextView) view.findViewById(R.id.tv_exit);
        tv_exit.setText("好吧");
        tv_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Adialogexit.dismiss();
            }
        });

        WindowManager.LayoutParams params = Adialogexit.getWindow().getAttributes();
        WindowManager windowManager = ((Activity) context).getWindowManager();
        windowManager.getDefaultDisplay();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Adialogexit.getWindow().setAttributes(params);

        Adialogexit.show();
    }

    class mBuyAdapter extends BaseAdapter {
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the views only for a new row. A recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_buy_retainage, null);
                holder.et_shuliang_count = (EditText) convertView.findViewById(R.id.et_shuliang_count);
                holder.btn_goPayment = (Button) convertView.findViewById(R.id.btn_goPayment);
                holder.buy_isSelect = (ImageView) convertView.findViewById(R.id.buy_isSelect);

                holder.tv_shuliang_add = (TextView) convertView.findViewById(R.id.tv_shuliang_add);
                holder.tv_startORend = (TextView) convertView.findViewById(R.id.tv_startORend);
                holder.chronometer1 = (Anticlockwise) convertView.findViewById(R.id.chronometer1);
                holder.tv_single_money = (TextView) convertView.findViewById(R.id.tv_single_money);
                holder.tv_shuliang_reduce = (TextView) convertView.findViewById(R.id.tv_shuliang_reduce);
                holder.tv_item_buy_money = (TextView) convertView.findViewById(R.id.tv_item_buy_money);
                holder.tv_item_buy_all = (TextView) convertView.findViewById(R.id.tv_item_buy_all);
                holder.tv_item_buy_name = (TextView) convertView.findViewById(R.id.tv_item_buy_name);
                holder.iv_item_buy = (LoadNetImageView) convertView.findViewById(R.id.iv_item_buy);
                holder.iv_item_buy_del = (Button) convertView.findViewById(R.id.iv_item_buy_del);
                holder.rl_buy = (RelativeLayout) convertView.findViewById(R.id.rl_item_buy);
                holder.rl_buy_det = (RelativeLayout) convertView.findViewById(R.id.rl_buy_det);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the first product's image, name and price are shown, so every order needs at
            // least one product.
            holder.iv_item_buy.setImageUrl(getActivity(), list.get(position).getOrder_product().get(0).getProduct_img());
            holder.tv_item_buy_name.setText(list.get(position).getOrder_product().get(0).getProduct_name());
            holder.tv_item_buy_money.setText("实时价格：￥" + list.get(position).getOrder_product().get(0).getProduct_price());
            // Quantities of every product in the order are summed. For example, product_num "2"
            // and "3" display as 5.
            for (int i = 0; i < list.get(position).getOrder_product().size(); i++) {
                String product_num = list.get(position).getOrder_product().get(i).getProduct_num();
                count = count + Integer.parseInt(product_num);
            }

            String product_total = list.get(position).getProduct_total();
            String earnest = list.get(position).getProduct_earnest();
            // Balance equals product_total minus product_earnest. For example, 300.00 − 50.5
            // rounds HALF_UP to 249.50, and doubleValue then shows "249.5".
            double difference = Double.parseDouble(product_total) - Double.parseDouble(earnest);
            BigDecimal bd = new BigDecimal(Double.parseDouble(difference + ""));
            holder.et_shuliang_count.setText(count + "");
            holder.tv_single_money.setText("尾款小计：￥" + bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
            // The reset keeps the next row from adding onto this row's total.
            count = 0;

            try {
                // Formatting and reparsing the current time drops its milliseconds, so diff
                // becomes a whole number of seconds when pay_time has second precision.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());
                String str = formatter.format(curDate);
                Date beginDate = formatter.parse(str);

                // A pay_time that does not match the pattern throws ParseException. That is caught
                // below, and the row's deadline views and isSelect keep their earlier state.
                Date endDate = formatter.parse(list.get(position).getOrder_product().get(0).getPay_time());
                long diff = endDate.getTime() - beginDate.getTime();
                long s = diff / 1000;
                System.out.println("s====" + s);
                // A deadline at or before now marks the order as closed. The flag also turns the
                // row click and the pay button into the notice dialog, and the two button
                // backgrounds swap.
                if (s <= 0) {
                    list.get(position).setSelect(false);
                    holder.tv_startORend.setVisibility(View.GONE);
                    holder.chronometer1.setVisibility(View.GONE);
                    holder.tv_item_buy_all.setText("付款结束");
                    holder.btn_goPayment.setBackgroundResource(R.drawable.btn_paymentgray);
                    holder.iv_item_buy_del.setBackgroundResource(R.drawable.btn_payment);
                } else {
                    holder.btn_goPayment.setBackgroundResource(R.drawable.btn_payment);
                    holder.iv_item_buy_del.setBackgroundResource(R.drawable.btn_paymentgray);
                    list.get(position).setSelect(true);
                    holder.tv_startORend.setVisibility(View.VISIBLE);
                    holder.chronometer1.setVisibility(View.VISIBLE);
                    long hour = s / 3600;
                    // From 24 hours on the remainder is split into days and hours; for example s =
                    // 93784 gives hour = 26, so the label reads "1天2:".
                    if (hour >= 24) {
                        int day1 = (int) (hour / 24);
                        day = day1 + "";
                        int hh = (int) (hour % 24);
                        h = hh + "";
                        System.out.println("day=" + day);
                        holder.tv_item_buy_all.setText(day + "天" + h + ":");
                    } else if (hour >= 1) {
                        // Covers 1 to 23 hours left. The day count is fixed at 0.
                        holder.tv_item_buy_all.setText("0 天" + hour + ":");
                    } else {
                        holder.tv_item_buy_all.setText("0 天0:");
                    }
                    // the chronometer counts down the remainder below one hour
                    long restSeconds = s - hour * 3600;
                    holder.chronometer1.initTime(restSeconds);
                    // The countdown restarts from the recomputed remainder each time the row is
                    // rebound.
                    holder.chronometer1.reStart();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The listeners are set again on each bind so they capture this row's position rather
            // than the one a recycled view had before.
            holder.btn_goPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).isSelect) {
                        Intent intent = new Intent(getActivity(), OrderFinishActivity.class);
                        intent.putExtra("order_id", list.get(position).getOrder_id());
                        SPUtils.putString(getActivity(), "allORpartORpoop", "part");
                        SPUtils.putString(getActivity(), "SHOW", "NO");
                        startActivity(intent);
                    } else {
                        Dialog Adialogexit = new Dialog(getActivity(), R.style.selectdialog2);
                        initsele(getActivity(), Adialogexit, position);
                    }
                }
            });

            // The delete button offers cancellation whether or not the deadline has passed.
            holder.iv_item_buy_del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Dialog Adialogexit = new Dialog(getActivity(), R.style.selectdialog2);
                    initselect(getActivity(), Adialogexit, position);


                }
            });
            return convertView;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        // Clearing and notifying before the request empties the visible list at once. The handler
        // then refills it from page 1.
        if (!list.isEmpty()) {
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        pager = 1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests the next page. The handler appends it, or toasts when pager goes past
        // page_total.
        pager++;
        getData();
    }
}
