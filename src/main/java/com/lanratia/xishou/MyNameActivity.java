/*
 * Screen for editing the nickname. The field's hint shows the stored nick_name, and the delete
 * icon empties the field. Save posts an "alter" request with upid "1" and the typed text, and the
 * reply reaches handler as message -6. That handler shows the server's message, stores the name
 * only when state is "1", and then closes the screen.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratia.xishou.control.Futil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNameActivity extends Activity {
	private ImageView iv_myname_delete,iv_coustem_back;
	private EditText tv_myname_name;
	private TextView tv_coustem_save, tv_coustem_title,tv_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_name);
		init();
	}

	private void init() {
		tv_myname_name = (EditText) findViewById(R.id.tv_myname_name);
		tv_myname_name.setHint(Futil.getValue(this, "nick_name", 2).toString());
		iv_myname_delete = (ImageView) findViewById(R.id.iv_myname_delete);

		iv_coustem_back = (ImageView) findViewById(R.id.iv_coustem_back);
		// The header hides the back icon and shows a text back button and a save button instead.
		iv_coustem_back.setVisibility(View.GONE);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_coustem_save = (TextView) findViewById(R.id.tv_coustem_save);
		tv_coustem_save.setVisibility(View.VISIBLE);
		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
		tv_coustem_title.setText("昵称");
		iv_myname_delete.setOnClickListener(new mOnClickListener());
		tv_coustem_save.setOnClickListener(new mOnClickListener());
		tv_left.setOnClickListener(new mOnClickListener());
		tv_myname_name.setOnClickListener(new mOnClickListener());
	}

	class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_myname_delete:
				tv_myname_name.setText("");
				break;
			case R.id.tv_left:
				finish();
				break;
			case R.id.tv_coustem_save:
				HashMap<String,String> map =new HashMap<String, String>();
				map.put("type", "alter");
				map.put("upid", "1");
				map.put("upcontent", tv_myname_name.getText().toString());
				Futil.AddHashMap(map);
				// -6 is the message code that handler switches on to process this reply.
				Futil.xutils("https://www.shop-app.example/api/member_info.php", map, handler, -6);
				
				break;

			default:
				break;
			}

		}
	}
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -6:
				JSONObject obj=(JSONObject) msg.obj;
				try {
					Futil.showMessage(obj.getString("return_data"));
					// Stores whatever the field holds when the reply arrives, which may differ
					// from the text that was sent if it was edited meanwhile.
					if (obj.getString("state").equals("1"))
						Futil.saveValue(MyNameActivity.this, "nick_name", tv_myname_name.getText().toString(), 2);
					// Closes the screen for any state. Only a JSONException while reading the
					// reply skips this call.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		};
	};
}
