/*
 * Logs a user in with a numeric account name and password. A tap on the confirm button sends the
 * trimmed credentials and the device push token as a "login" request through Futil.xutils, and the
 * Handler field receives the parsed JSON reply tagged -5. On state "1" it marks the user as logged
 * in, stores each profile field from return_data, opens MainActivity and closes itself; any other
 * state only shows a prompt. Other taps open password recovery or LoginActivity, close the screen,
 * or show a toast that WeChat, QQ or Sina login is not yet available.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.utils.SPUtils;
import com.tencent.android.tpush.XGPushConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 *
 */
public class SignActivity extends Activity {

    private ImageView iv_weixin;
    private ImageView iv_qq;
    private ImageView iv_xinlang, iv_coustem_back;
    private EditText et_sigin_name, et_sigin_password;
    /**
     * Rebuilt on every login tap, so values from an earlier attempt never carry into the next
     * request.
     */
    private HashMap<String,String> map;
    private Button btn_sigin_ok;
    private TextView tv_forget_password,now_login,tv_coustem_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        init();
    }
    private void init(){
        btn_sigin_ok = (Button) findViewById(R.id.btn_sigin_ok);
        et_sigin_password = (EditText) findViewById(R.id.et_sigin_password);
        et_sigin_name = (EditText) findViewById(R.id.et_sigin_name);
        // Limits the account name keyboard to digits.
        et_sigin_name.setInputType(InputType.TYPE_CLASS_NUMBER);

        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_xinlang = (ImageView) findViewById(R.id.iv_xinlang);
        iv_coustem_back = (ImageView) findViewById(R.id.iv_coustem_back);
        tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
        now_login = (TextView) findViewById(R.id.now_login);
        tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
        tv_coustem_title.setText("登录");
        // The listener holds no state and only switches on the clicked view's id, so giving each
        // view its own instance behaves the same as sharing one.
        iv_qq.setOnClickListener(new mOnClickListener());
        iv_xinlang.setOnClickListener(new mOnClickListener());
        iv_weixin.setOnClickListener(new mOnClickListener());
        // The two input fields have no case in the switch, so a tap on either one triggers no
        // action.
        et_sigin_name.setOnClickListener(new mOnClickListener());
        et_sigin_password.setOnClickListener(new mOnClickListener());
        iv_coustem_back.setOnClickListener(new mOnClickListener());
        btn_sigin_ok.setOnClickListener(new mOnClickListener());
        tv_forget_password.setOnClickListener(new mOnClickListener());
        now_login.setOnClickListener(new mOnClickListener());

    }
    class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_sigin_ok://登陆
                    map = new HashMap<String, String>();
                    map.put("type", "login");
                    map.put("name", et_sigin_name.getText().toString().trim());
                    map.put("password", et_sigin_password.getText().toString().trim());
                    // The device's push token from XGPushConfig is sent along with the
                    // credentials.
                    map.put("token", XGPushConfig.getToken(SignActivity.this));
                    // Futil.AddHashMap is applied once the login fields are in and before the map
                    // is sent.
                    Futil.AddHashMap(map);
                    // -5 is the message code the handler below checks for; a message under any
                    // other code is ignored there.
                    Futil.xutils("https://www.shop.example/api/login.php",map,handler,-5);
                    break;
                case R.id.tv_forget_password:
                    // This screen is not finished, so Back from password recovery returns here.
                    startActivity(new Intent(getApplication(),ForgetPasswordActivity.class));
                    break;
                case R.id.now_login:
                    startActivity(new Intent(getApplication(),LoginActivity.class));
                    // Finishing right after the start keeps this screen off the back stack, so
                    // Back from LoginActivity does not return here.
                    finish();
                    break;
                case R.id.iv_weixin://微信
                    Toast.makeText(getApplication(),"尚未开通微信登录",Toast.LENGTH_SHORT).show();
                    break;
                case R.id.iv_qq://qq
                    Toast.makeText(getApplication(),"尚未开通QQ登录",Toast.LENGTH_SHORT).show();
                    break;
                case R.id.iv_xinlang://新浪
                    Toast.makeText(getApplication(),"尚未开通新浪登录",Toast.LENGTH_SHORT).show();
                    break;
                case R.id.iv_coustem_back://返回
                    SignActivity.this.finish();
                    break;
            }
        }
    }
    /**
     * Created without an explicit Looper while the activity is being constructed on the main
     * thread, so handleMessage runs on the UI thread and may show toasts and start activities.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == -5){
                JSONObject obj = (JSONObject)msg.obj;
                try {
                    // The reply's "state" string decides the outcome; only "1" counts as a
                    // successful login.
                    if (obj.getString("state").equals("1")) {
                        Futil.showMessage("登陆成功");
                        SPUtils.putBoolean(SignActivity.this, "ISLOGIN", true);
                        //获得returnData
                        JSONObject returnData = obj.getJSONObject("return_data");
                        //解析returnData
                        String member_id = returnData.getString("member_id");
                        String name = returnData.getString("name");
                        String nick_name = returnData.getString("nick_name");
                        // An empty nickname, or the literal text "(null)" in the reply, is
                        // replaced with the anonymous-user label; for example, a reply with
                        // nick_name "(null)" is stored as 匿名用户.
                        if (nick_name == null || nick_name.equals("") || nick_name.equals("(null)")){
                            nick_name = "匿名用户";
                        }
                        String phone = returnData.getString("phone");
                        String sex = returnData.getString("sex");
                        String balance = returnData.getString("balance");
                        String isset_paypassword = returnData.getString("isset_paypassword");
                        String photohead = returnData.getString("photohead");
                        String session_key = returnData.getString("session_key");
                        //保存出去
                        Futil.saveValue(getApplication(), "member_id", member_id, 2);
                        Futil.saveValue(getApplication(), "name", name, 2);
                        Futil.saveValue(getApplication(), "nick_name", nick_name, 2);
                        Futil.saveValue(getApplication(), "phone", phone, 2);
                        Futil.saveValue(getApplication(), "sex", sex, 2);
                        Futil.saveValue(getApplication(), "balance", balance, 2);
                        Futil.saveValue(getApplication(), "isset_paypassword", isset_paypassword, 2);
                        Futil.saveValue(getApplication(), "photohead", photohead, 2);
                        Futil.saveValue(getApplication(), "session_key", session_key, 2);
                        startActivity(new Intent(getApplication(),MainActivity.class));
                        // Finishing after starting MainActivity removes the sign-in screen, so
                        // Back from the main screen does not return to it.
                        finish();
                    }else {
                        // Any state other than "1" only asks the user to check the account and
                        // password; the entered text stays in place for another try.
                        Futil.showMessage("请检查账户和密码");
                    }
                } catch (JSONException e) {
                    // A missing or mistyped field in the reply is only logged, and no navigation
                    // happens.
                    e.printStackTrace();
                }
            }
        }
    };
    public static SignActivity getActivity() {
        return act;
    }
    private static SignActivity act;

}
