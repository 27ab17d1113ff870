/*
 * Lets the user set a payment password after phone verification. One click listener either asks
 * the code API to send a code to the typed number (-55) or submits the number, the code and both
 * password fields to the password API (-56), and one handler receives both replies. A successful
 * code reply starts a 60-second countdown on a worker thread. That thread lowers the shared time
 * field once a second and posts -5, and the -5 branch updates the button label and makes the
 * button clickable again at zero. A successful submit shows the server text and closes the screen.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratia.xishou.application.Sysapplication;
import com.lanratia.xishou.control.Futil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPassworldActivity extends Activity {

    private Button btn_payPassworld_tijiao;// 提交修改密码
    private Button btn_payPassworld_gain_time;// 获取验证码

    private EditText et_payPassworld_password;// 设置密码
    private EditText et_payPassworld_password1;// 确认密码
    private EditText et_payPassworld_yanzhengma;// 验证码
    private EditText et_payPassworld_phone;// 手机号码

    private ImageView iv_coustem_back;// 返回
    private TextView tv_coustem_title;

    /**
     * Rebuilt on every click, so the two requests never share entries.
     */
    private HashMap<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_passworld);
        Sysapplication.getInstance().addActivity(this);
        init();

    }

    private void init() {

        btn_payPassworld_tijiao = (Button) findViewById(R.id.btn_payPassworld_tijiao);
        btn_payPassworld_gain_time = (Button) findViewById(R.id.btn_payPassworld_gain_time);

        et_payPassworld_password = (EditText) findViewById(R.id.et_payPassworld_password);
        et_payPassworld_password1 = (EditText) findViewById(R.id.et_payPassworld_password1);
        et_payPassworld_yanzhengma = (EditText) findViewById(R.id.et_payPassworld_yanzhengma);
        // Number-only input on the code and phone fields; the texts are still trimmed before
        // sending.
        et_payPassworld_yanzhengma.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_payPassworld_phone = (EditText) findViewById(R.id.et_payPassworld_phone);
        et_payPassworld_phone.setInputType(InputType.TYPE_CLASS_NUMBER);

        iv_coustem_back = (ImageView) findViewById(R.id.iv_coustem_back);
        tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
        tv_coustem_title.setText("设置支付密码");

        iv_coustem_back.setOnClickListener(new mOnClickListener());
        btn_payPassworld_tijiao.setOnClickListener(new mOnClickListener());
        btn_payPassworld_gain_time.setOnClickListener(new mOnClickListener());
    }

    class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_payPassworld_gain_time://获取验证码
                    // The code request sends the number under "account", while the submit sends it
                    // under "phone"; both use type "set_paypassword".
                    map = new HashMap<>();
                    map.put("type", "set_paypassword");
                    map.put("account", et_payPassworld_phone.getText().toString().trim());
                    Futil.AddHashMap(map);
                    Futil.xutils("https://www.shop.example/api/gain_code.php", map, handler, -55);
                    break;
                case R.id.btn_payPassworld_tijiao://提交

                    // type=set_paypassword&phone=xxxxx&code=xxxx&new_password1=xxxxxxx&new_password2=xxxxxxx
                    map = new HashMap<>();
                    map.put("type", "set_paypassword");
                    map.put("phone", et_payPassworld_phone.getText().toString().trim());
                    map.put("code", et_payPassworld_yanzhengma.getText().toString().trim());
                    // Both entries go out trimmed, as new_password1 and new_password2, and the
                    // reply in the -56 branch reports whether they were accepted.
                    map.put("new_password1", et_payPassworld_password.getText().toString().trim());
                    Log.e("TAG", "设置密码");
                    map.put("new_password2", et_payPassworld_password1.getText().toString().trim());
                    Futil.AddHashMap(map);
                    Futil.xutils("https://www.shop.example/api/password.php", map, handler, -56);

                    break;
                case R.id.iv_coustem_back:
                    finish();
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Seconds left in the resend countdown; the countdown thread writes it and the -5 branch reads
     * it on the main thread.
     */
    private int time = 60;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == -55) {
                JSONObject object = (JSONObject) msg.obj;
                try {
                    // Because of the isClickable check, a code reply that arrives during a
                    // countdown neither resets time nor shows the server text.
                    if (object.getString("state").equals("1") && btn_payPassworld_gain_time.isClickable()) {
                        // Reset to 60 before each countdown. The button stays unclickable until
                        // the count ends, and a reply that comes while it counts starts no second
                        // counting thread.
                        time = 60;
                        btn_payPassworld_gain_time.setClickable(false);
                        // 倒计时，每秒刷新一次按钮
                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                // Starting from 60, the loop sleeps, decrements and posts -5 sixty
                                // times, so the last message arrives with time at 0 about a minute
                                // later. An interrupt skips that tick's decrement, and the loop
                                // keeps going.
                                while (time > 0) {
                                    try {
                                        Thread.sleep(1000);
                                        time--;
                                        handler.sendEmptyMessage(-5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }).start();

                        // optString rather than getString, so a reply without return_data does not
                        // throw here.
                        String data = object.optString("return_data");
                        Futil.showMessage(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -56) {
                JSONObject object = (JSONObject) msg.obj;
                try {
                    if (object.getString("state").equals("1")) {
                        String data = object.getString("return_data");
                        // Success text is shown twice, once as a long Toast and once through
                        // Futil.showMessage, before the screen finishes; a failure is shown the
                        // same two ways and the screen stays open.
                        Toast.makeText(getApplication(), data, Toast.LENGTH_LONG).show();
                        Log.e("TAG", data);
                        Futil.showMessage(data);
                        finish();
                    } else {
                        Futil.showMessage(object.getString("return_data"));
                        Log.e("TAG", object.getString("return_data"));
                        Toast.makeText(getApplication(), object.getString("return_data"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (msg.what == -5) {
                // Each tick rewrites the label with the current count; at 0 the label is replaced
                // at once with "发送验证码" and the button accepts clicks again.
                btn_payPassworld_gain_time.setText("(" + time + ")秒后重新发送");
                if (time == 0) {
                    btn_payPassworld_gain_time.setClickable(true);
                    btn_payPassworld_gain_time.setText("发送验证码");
                }
            }
        }
    };
}
