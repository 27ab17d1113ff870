/*
 * Creates a new shipping address or edits an existing one, chosen by the "newORmodify" extra. In
 * modify mode the old values arrive as intent extras and appear as hints. On save, any field left
 * empty falls back to those extras before an "updatethis" request is sent; otherwise an "add"
 * request sends the fields as typed. Province, city and county come from MainActivity, which is
 * started for a result and fills the three fields. The -12 reply opens MyAddressActivity on
 * success.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import activity.MainActivity;

import com.lanratia.xishou.control.Futil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddressActivity extends Activity {

	private EditText et_newAddress_phone;
	private EditText et_newAddress_postcode;
	private TextView tv_coustem_save;
	private RelativeLayout rl_shengshiqu;
	private LinearLayout ll_hint;
	private ToggleButton tb_detail;
	private ImageView iv_coustem_back;
	private EditText et_newAddress_detail;
	private EditText et_newAddress_qu;
	private EditText et_newAddress_shi;
	private EditText et_newAddress_sheng;
	private EditText et_newAddress_name;
	private TextView tv_address_city;
	private TextView tv_coustem_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_address);
		init();
		// The caller must supply "newORmodify", since it is dereferenced directly; any value other
		// than "modify" or "new" leaves the title unset.
		if(getIntent().getStringExtra("newORmodify").equals("modify")){
			getData();
			tv_coustem_title.setText("修改收货地址");
		}else if (getIntent().getStringExtra("newORmodify").equals("new")){
			tv_coustem_title.setText("新建收货地址");
		}
		// Tapping tb_detail itself does nothing; only code can change its state.
		tb_detail.setClickable(false);
	}

	/**
	 * Old values go into hints, not text, so every field starts empty. If the user leaves a field
	 * untouched, save sends the extra for that field.
	 */
	private void getData() {
		et_newAddress_name.setHint(getIntent().getStringExtra("name"));
		et_newAddress_phone.setHint(getIntent().getStringExtra("phone"));
		et_newAddress_postcode.setHint(getIntent().getStringExtra("postcode"));
		// The three parts are joined with no separator, so extras A, B and C display as "ABC".
		tv_address_city.setText(getIntent().getStringExtra("province") + getIntent().getStringExtra("city") + getIntent().getStringExtra("county"));
		et_newAddress_detail.setHint(getIntent().getStringExtra("address"));
	}

	private void init() {
		tb_detail = (ToggleButton) findViewById(R.id.tb_detail);
		et_newAddress_detail = (EditText) findViewById(R.id.et_newAddress_detail);
		et_newAddress_postcode = (EditText) findViewById(R.id.et_newAddress_postcode);
		// Postcode and phone use a numeric keyboard.
		et_newAddress_postcode.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_newAddress_phone = (EditText) findViewById(R.id.et_newAddress_phone);
		et_newAddress_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_newAddress_name = (EditText) findViewById(R.id.et_newAddress_name);
		et_newAddress_qu = (EditText) findViewById(R.id.et_newAddress_qu);
		et_newAddress_shi = (EditText) findViewById(R.id.et_newAddress_shi);
		et_newAddress_sheng = (EditText) findViewById(R.id.et_newAddress_sheng);
		ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
		rl_shengshiqu = (RelativeLayout) findViewById(R.id.rl_shengshiqu);
		iv_coustem_back = (ImageView) findViewById(R.id.iv_coustem_back);
		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
		tv_address_city = (TextView) findViewById(R.id.tv_address_city);
		tv_coustem_save = (TextView) findViewById(R.id.tv_coustem_save);
		tv_coustem_save.setVisibility(View.VISIBLE);
		// A single listener class serves save, back and the region row, telling them apart by view
		// id.
		tv_coustem_save.setOnClickListener(new mOnClickListener());
		iv_coustem_back.setOnClickListener(new mOnClickListener());
		rl_shengshiqu.setOnClickListener(new mOnClickListener());
	}
	/**
	 * Receives the -12 reply to both the add and the update request. On failure it shows the
	 * message and keeps the screen open so the user can edit and save again.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// On success this opens MyAddressActivity and closes this screen. The "sample" extra
			// is passed on only when it equals "sample".
			if(msg.what == -12){
				JSONObject object = (JSONObject) msg.obj;
				try{
					if(object.getString("state").equals("1")){
						Futil.showMessage(object.getString("return_data"));
						Intent intent = new Intent(getApplication(),MyAddressActivity.class);
						if("sample".equals(getIntent().getStringExtra("sample"))){
							intent.putExtra("sample", "sample");
						}
				
						startActivity(intent);
						finish();
					}else {
						Futil.showMessage(object.getString("return_data"));
					}

				}catch (JSONException e){
					e.printStackTrace();
				}

			}
		};

	};
	class mOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_shengshiqu:	
				Intent intent = new Intent (getApplication(),MainActivity.class);
				// Request code 1 must match the check in onActivityResult, which also requires
				// result code 321.
				startActivityForResult(intent, 1);
				break;
			case R.id.iv_coustem_back:
				finish();
				break;
			case R.id.tv_coustem_save:
				HashMap<String, String> map = new HashMap<String, String>();
				// The mode is read from the intent again here instead of being stored at creation.
				if(getIntent().getStringExtra("newORmodify").equals("modify")){
					map.put("type", "updatethis");
					map.put("addr_id", getIntent().getStringExtra("id"));
					// empty fields fall back to the values passed in with the intent
					if(!province.equals("") && province != null){
						map.put("province", province);
					}else {
						map.put("province", getIntent().getStringExtra("province"));
					}

					if(!city.equals("") && city != null){
						map.put("city", city);
					}else {
						map.put("city", getIntent().getStringExtra("city"));
					}
					if(!county.equals("") && county !=null){
						map.put("county", county);
					}else{
						map.put("county", getIntent().getStringExtra("county"));
					}
					// Text is trimmed first, so a field holding only spaces counts as empty and
					// falls back to the extra.
					if(!et_newAddress_postcode.getText().toString().trim().equals("") && et_newAddress_postcode.getText().toString().trim() != null ){
						map.put("postcode", et_newAddress_postcode.getText().toString().trim());
					}else{
						map.put("postcode", getIntent().getStringExtra("postcode"));
					}
					if(!et_newAddress_detail.getText().toString().trim().equals("") && et_newAddress_detail.getText().toString().trim() != null){
						map.put("addr", et_newAddress_detail.getText().toString().trim());
					}else{
						map.put("addr", getIntent().getStringExtra("address"));
					}
					if(!et_newAddress_name.getText().toString().trim().equals("") && et_newAddress_name.getText().toString().trim() != null){
						map.put("name", et_newAddress_name.getText().toString().trim());
					}else{
						map.put("name", getIntent().getStringExtra("name"));
					}
					if(!et_newAddress_phone.getText().toString().trim().equals("") && et_newAddress_phone.getText().toString().trim() !=null){
						map.put("phone", et_newAddress_phone.getText().toString().trim());
					}else{
						map.put("phone", getIntent().getStringExtra("phone"));
					}
					Futil.AddHashMap(map);
					Futil.xutils("https://api.shop.example/api/addr.php",map,handler,-12);
				}else{
					// A new address has no fallback: an unpicked region sends "" for province,
					// city and county, and empty fields are sent as "".
					map.put("type", "add");
					map.put("province", province);
					map.put("city", city);
					map.put("county", county);
					map.put("postcode", et_newAddress_postcode.getText().toString().trim());
					map.put("addr", et_newAddress_detail.getText().toString().trim());
					map.put("name", et_newAddress_name.getText().toString().trim());
					map.put("phone", et_newAddress_phone.getText().toString().trim());
					Futil.AddHashMap(map);
					Futil.xutils("https://api.shop.example/api/addr.php",map,handler,-12);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Flips tb_detail and shows ll_hint only while it is checked, keeping the two in step.
		 */
		private void switchOnOrOff() {
			if (tb_detail.isChecked()) {
				tb_detail.setChecked(false);
				ll_hint.setVisibility(View.GONE);
			} else if (!tb_detail.isChecked()) {
				tb_detail.setChecked(true);
				ll_hint.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * The region picked in MainActivity; only onActivityResult writes these, and save reads them.
	 */
	private String province = "";
	private String city = "";
	private String county = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as leaving the picker without a choice, keeps the previous region
		// and label.
		if(requestCode == 1 && resultCode == 321){
			province = data.getStringExtra("province");
			city = data.getStringExtra("city");
			county = data.getStringExtra("county");
			tv_address_city.setText(province + city + county);
		}
	}
	

}
