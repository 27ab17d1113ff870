/*
 * Lets the user submit free-text feedback. The header's save text becomes a submit action that
 * sends the trimmed content as a "feedback" request tagged -9. The Handler closes the screen once
 * the reply's state is "1", showing the server's return_data text as the message.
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

/**
 * 意见反馈
 *
 */
public class SuggestionActivity extends Activity {

    private ImageView iv_coustem_back;
    private TextView tv_coustem_title,tv_coustem_save;
    private EditText et_suggestion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        init();
    }
    private void init() {
        tv_coustem_save = (TextView) findViewById(R.id.tv_coustem_save);
        // The header's save text view is made visible here and labelled 提交 (submit) to act as this
        // screen's send button.
        tv_coustem_save.setVisibility(View.VISIBLE);
        tv_coustem_save.setText("提交");
        tv_coustem_save.setOnClickListener(new mOnClickListener());
        et_suggestion = (EditText) findViewById(R.id.et_suggestion);
        iv_coustem_back = (ImageView) findViewById(R.id.iv_coustem_back);
        tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
        tv_coustem_title.setText("意见反馈");
        iv_coustem_back.setOnClickListener(new mOnClickListener());


    }

    class mOnClickListener  implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_coustem_back:
                    finish();
                    break;
                case R.id.tv_coustem_save://提交
                    HashMap<String , String> map = new HashMap<String, String>();
                    map.put("type","feedback");
                    // Empty input shows a prompt and returns before Futil is called, so nothing is
                    // sent for a blank field.
                    if (!et_suggestion.getText().toString().equals("") && et_suggestion.getText().toString() != null){
                        map.put("content",et_suggestion.getText().toString().trim());
                    }else {
                        Futil.showMessage("请输入反馈内容");
                        return;
                    }
                    Futil.AddHashMap(map);
                    // The -9 code matches the check in handleMessage below.
                    Futil.xutils("http://www.shop.example/api/feedback.php",map,handler,-9);
                    break;
            }
        }
    }
    /**
     * Created with the activity on the main thread, so replies are handled on the UI thread and
     * finish() can be called directly.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == -9){
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    // For a state other than "1" nothing is shown and the screen stays open, so
                    // the text can be submitted again.
                    if (obj.getString("state").equals("1")){
                        Futil.showMessage(obj.getString("return_data"));
                         finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    };
}
