/*
 * Shows the user's delivery addresses in a list of swipeable rows, loaded from the server, and
 * lets the user add, edit, delete or choose one. onCreate sends a "list" request through
 * Futil.xutils with reply code -13, and the handler turns the reply's return_data array into
 * MyAddressBean objects before attaching the adapter. Each row wires up three actions: a
 * swipe-revealed delete that sends a "del" request (code -23) and drops the row at once, an edit
 * icon that opens NewAddressActivity in "modify" mode, and a content tap. When the screen was
 * started with a "sample" extra equal to "sample", the tap saves the chosen address through
 * Futil.saveValue and closes; otherwise it only moves the default mark. The swipe listener keeps
 * at most one row open at a time.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratia.xishou.base.MyAddressBean;
import com.lanratia.xishou.control.Futil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipeDelete.SwipeLayout;

public class MyAddressActivity extends Activity {

    private ListView lv_myAdress;
    private  HashMap<String,String> map;
    private List<MyAddressBean> list;
    /**
     * Overwritten with each parsed entry's id, so after a reply it holds the id of the last entry
     * in return_data.
     */
    private String id="";
    private Button btn_myAddress_add;
    private mAdapter adapter;
    private ImageView iv_coustem_back;
    private TextView tv_coustem_title;
    /**
     * Set to 1 when the server reports a delete as successful.
     */
    private int deleteFlag=0;
    /**
     * The row currently swiped open: onOpen sets it and onClose clears it. onDown uses it to close
     * that row, and removeAddress closes it after a delete.
     */
    private SwipeLayout openedSwipeLayout;
    // position of the item marked as default
    private int selectedPosition = 0;


    /**
     * Shared by every row's SwipeLayout, which is why the open row can be tracked in one activity
     * field.
     */
    public SwipeLayout.OnSwipeChangeListener onSwipeChangeListener = new SwipeLayout.OnSwipeChangeListener() {
        @Override
        public void onOpen(SwipeLayout swipeLayout) {

            openedSwipeLayout = swipeLayout;
        }

        @Override
        public void onDown(SwipeLayout swipeLayout) {

            // Only a different row is closed, so the user can keep dragging the row that is
            // already open without it snapping shut.
            if (openedSwipeLayout != null&&openedSwipeLayout!=swipeLayout) {
                openedSwipeLayout.close();
            }
        }

        @Override
        public void onClose(SwipeLayout swipeLayout) {

            openedSwipeLayout = null;
        }
    };


    // -13: address list response, -23: delete response
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Reply to the list request sent in onCreate.
            if(msg.what==-13){
                JSONObject json=(JSONObject)msg.obj;
                try {
                    // A state of "1" means success. Any other state carries a message in
                    // return_data, which is shown to the user instead.
                    if(json.getString("state").equals("1")){
                        JSONArray array= json.getJSONArray("return_data");
                        // A fresh list is built on each reply, so a repeated reply replaces the
                        // rows rather than adding duplicates.
                        list=new ArrayList<MyAddressBean>();
                        for(int i=0;i<array.length();i++){
                            MyAddressBean bean=new MyAddressBean();
                            bean.setAddr(array.getJSONObject(i).getString("addr"));
                            bean.setCity(array.getJSONObject(i).getString("city"));
                            bean.setCounty(array.getJSONObject(i).getString("county"));
                            id=array.getJSONObject(i).getString("id");
                            bean.setId(array.getJSONObject(i).getString("id"));
                            bean.setName(array.getJSONObject(i).getString("name"));
                            bean.setPhone(array.getJSONObject(i).getString("phone"));
                            bean.setPostcode(array.getJSONObject(i).getString("postcode"));
                            Log.e("TAG",array.getJSONObject(i).getString("postcode"));
                            bean.setProvince(array.getJSONObject(i).getString("province"));
                            list.add(bean);

                        }
                        // The adapter is attached only here because getCount reads list.size() and
                        // list stays null until a successful reply. For example, a return_data
                        // array with two objects gives two rows.
                        lv_myAdress.setAdapter(adapter);
                    }else
                        Futil.showMessage(json.getString("return_data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(msg.what==-23){
                // Reply to a delete request. The row was already removed from list locally when
                // the request was sent, so this branch only shows the server's message.
                JSONObject json=(JSONObject)msg.obj;
                try {
                    if(json.getString("state").equals("1")){
                        Futil.showMessage(json.getString("return_data"));
                        deleteFlag=1;//删除了
                    }else
                        Futil.showMessage(json.getString("return_data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        // init must run before the request, because the handler uses lv_myAdress and adapter once
        // the reply arrives.
        init();
        map=new HashMap<>();
        map.put("type","list");
        // The parameters pass through Futil.AddHashMap before being sent.
        Futil.AddHashMap(map);
        Futil.xutils("http://www.shop.example/api/addr.php", map, handler, -13);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void init(){
        adapter=new mAdapter();
        lv_myAdress=(ListView)findViewById(R.id.lv_myAdress);

        btn_myAddress_add=(Button) findViewById(R.id.btn_myAddress_add);
        iv_coustem_back=(ImageView)findViewById(R.id.iv_coustem_back);
        tv_coustem_title=(TextView)findViewById(R.id.tv_coustem_title);
        tv_coustem_title.setText("收货地址");
        iv_coustem_back.setOnClickListener(new mOnClickListener());
        btn_myAddress_add.setOnClickListener(new mOnClickListener());
        lv_myAdress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });
    }

    /**
     * Handles the add button and the back icon. One class is shared because it switches on the
     * clicked view's id.
     */
    class mOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_myAddress_add:
                    // Opens the editor in "new" mode and forwards the "sample" extra, so the
                    // editor knows whether the list was opened to pick an address. This screen
                    // then finishes, and a new instance runs onCreate again and reloads the list.
                    Intent intent=new Intent(getApplication(), NewAddressActivity.class);
                    intent.putExtra("newORmodify","new");
                    intent.putExtra("sample",getIntent().getStringExtra("sample"));
                    startActivity(intent);
                    finish();
                    break;
                case R.id.iv_coustem_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    private int dp2px(int dp) {
        // Converts dp to pixels using the display density. For example, 10dp at density 2.0 gives
        // 20 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void removeAddress(int position) {

        // Items after the removed one shift up one index. Removing index 1 from three addresses
        // moves the old index 2 to index 1, and notifyDataSetChanged rebinds the rows so their
        // captured positions match again.
        list.remove(position);
        adapter.notifyDataSetChanged();
        openedSwipeLayout.close();
    }

    class mAdapter extends BaseAdapter{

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
            // Every row reports id 0; the item click listener never reads it.
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Viewholder holder = null;
            // Inflates and caches views only for a new row. A recycled row reuses the Viewholder
            // stored in its tag.
            if (convertView == null){
                holder = new Viewholder();
                convertView= View.inflate(MyAddressActivity.this,R.layout.item_myaddress,null);
                holder.cb_myAddress_moren = (ImageView) convertView.findViewById(R.id.cb_myAddress_moren);
                holder.ll_content = (LinearLayout)convertView.findViewById(R.id.ll_content);
                holder.tv_myAddress_address = (TextView) convertView.findViewById(R.id.tv_myAddress_address);
                holder.tv_myAddress_name = (TextView) convertView.findViewById(R.id.tv_myAddress_name);
                holder.tv_myAddress_phone = (TextView) convertView.findViewById(R.id.tv_myAddress_phone);

                holder.deleteTV = (TextView)convertView.findViewById(R.id.tv_item_menu);
                holder.iv_myAddress_bianji=(ImageView)convertView.findViewById(R.id.iv_myAddress_bianji);
                // The item layout's root must be a SwipeLayout, or this cast throws.
                SwipeLayout itemRoot = (SwipeLayout) convertView;
                itemRoot.setOnSwipeChangeListener(onSwipeChangeListener);

                convertView.setTag(holder);
            }else {
                holder = (Viewholder) convertView.getTag();
            }
            // Listeners are reset on every bind because each captures the final position. A
            // recycled view would otherwise act on the row it showed before.
            holder.deleteTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    map=new HashMap<>();
                    map.put("type","del");
                    map.put("addr_id",list.get(position).getId());
                    Futil.AddHashMap(map);
                    // Sends the delete with the row's id as addr_id, then removes the row locally
                    // without waiting for the -23 reply.
                    Futil.xutils("http://www.shop.example/api/addr.php", map, handler, -23);
                    removeAddress(position);
                }
            });
            // Joins province, city, county and street, adding a suffix character after each of the
            // first three.
            holder.tv_myAddress_address.setText(list.get(position).getProvince() + "省" + list.get(position).getCity() + "市" + list.get(position).getCounty() + "区" + list.get(position).getAddr());
            holder.tv_myAddress_name.setText(list.get(position).getName());
            holder.tv_myAddress_phone.setText(list.get(position).getPhone());

            holder.iv_myAddress_bianji.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes every field plus the id and "modify" to the editor, so it can
                            // fill its form and update this address rather than create one.
                            Intent intent=new Intent(getApplication(),NewAddressActivity.class);
                            intent.putExtra("name",list.get(position).getName());
                            intent.putExtra("phone",list.get(position).getPhone());
                            intent.putExtra("postcode",list.get(position).getPostcode());
                            intent.putExtra("id", list.get(position).getId());
                            intent.putExtra("province",list.get(position).getProvince());
                            intent.putExtra("city",list.get(position).getCity());
                            intent.putExtra("county",list.get(position).getCounty());
                            intent.putExtra("sample",getIntent().getStringExtra("sample"));
                            intent.putExtra("newORmodify","modify");
                            intent.putExtra("address",list.get(position).getAddr());
                            startActivity(intent);
                            finish();
                        }
                    });

            // Only the row at selectedPosition gets the first image; every other row gets the
            // second.
            if(position==selectedPosition) {
                holder.cb_myAddress_moren.setImageResource(R.drawable.jnyg_1x55);
            }else {
                holder.cb_myAddress_moren.setImageResource(R.drawable.jnyg_1x56);
            }

            holder.ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "sample" extra decides whether a tap picks the address and closes the
                    // screen, or only marks the row.
                    if(getIntent().getStringExtra("sample")!=null){
                        if(getIntent().getStringExtra("sample").equals("sample")){
                            // The saved address joins the four parts without the suffix characters
                            // used in the displayed text.
                            Futil.saveValue(getApplication(),"recceve_address",list.get(position).getProvince()+list.get(position).getCity()+list.get(position).getCounty()+list.get(position).getAddr(),2);
                            Futil.saveValue(getApplication(),"recceve_address_name",list.get(position).getName(),2);
                            Futil.saveValue(getApplication(),"recceve_address_phone",list.get(position).getPhone(),2);
                            Futil.saveValue(getApplication(),"recceve_address_id",list.get(position).getId(),2);
                            finish();
                        }else {
                            selectedPosition=position;
                            // A new adapter rebinds every row against the new selectedPosition.
                            // For example, tapping row 2 moves the mark from row 0 to row 2.
                            adapter = new mAdapter();
                            lv_myAdress.setAdapter(adapter);
                        }
                    }else{
                        selectedPosition=position;
                        adapter = new mAdapter();
                        lv_myAdress.setAdapter(adapter);
                    }
                }
            });


            return convertView;
        }
    }
    /**
     * Caches the row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    static class Viewholder {

        TextView tv_myAddress_address;
        TextView  tv_myAddress_name;
        TextView  tv_myAddress_phone;
        ImageView  cb_myAddress_moren;
        LinearLayout ll_content;

        TextView  deleteTV;
        ImageView iv_myAddress_bianji;


    }

}
