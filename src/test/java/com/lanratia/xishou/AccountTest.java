/*
 * Drives the account screens in Robolectric against the shop server: registration in
 * LoginActivity, login in SignActivity and password reset in ForgetPasswordActivity. Each flow
 * types into the fields, clicks, and uses Ui.until to wait for a toast or for the screen to
 * finish. It then checks the ISLOGIN and phone values stored by SPUtils, the next activity
 * started, that ShopServer recorded an https request for each API call, and what the server
 * answers afterwards. Verification codes come from Shop.code for the phone and purpose ("login" or
 * "reset").
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.lanratia.xishou.utils.SPUtils;

import shopserver.ShopServer;

/** Registration (LoginActivity), login (SignActivity) and the forgotten password. */
@RunWith(ShopTestRunner.class)
public class AccountTest {

	@Before
	public void resetToasts() {
		ShadowToast.reset();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void toast(String expected) throws Exception {
		// Polls until the newest toast equals the expected text, since replies arrive
		// asynchronously after the click.
		Ui.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static boolean outboxHas(String phone) throws Exception {
		// Reads the server's outbox.txt under the shop.dir property (default target/shop-server).
		// The trailing space means the number must be followed by a space, so "1380000" does not
		// match a line for "13800001".
		File f = new File(System.getProperty("shop.dir", "target/shop-server"), "outbox.txt");
		return f.exists() && new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(phone + " ");
	}

	/** Logs in through SignActivity; returns the screen once its reply has been handled. */
	private static SignActivity signIn(String phone, String password) throws Exception {
		// Cleared here as well, because this helper can be called twice in one test and the wait
		// below must end on this click's reply.
		ShadowToast.reset();
		SignActivity s = Robolectric.buildActivity(SignActivity.class).setup().get();
		type(s, R.id.et_sigin_name, phone);
		type(s, R.id.et_sigin_password, password);
		s.findViewById(R.id.btn_sigin_ok).performClick();
		// Waits for any toast, success or failure, so the caller asserts which one arrived.
		Ui.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return s;
	}

	private static LoginActivity registerScreen(String phone) throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_phone, phone);
		a.findViewById(R.id.btn_gain_time).performClick();
		// Returns only after the code request has been accepted, so callers can read the code
		// right away.
		toast("验证码已发送");
		return a;
	}

	@Test
	public void registerWithCodeLogsInAndShowsNickname() throws Exception {
		String phone = Shop.newPhone();
		LoginActivity a = registerScreen(phone);
		Button gain = (Button) a.findViewById(R.id.btn_gain_time);
		// The first countdown tick shows 59 seconds, and the button must not be clickable while it
		// runs.
		Ui.until(() -> gain.getText().toString().equals("(59)秒后重新发送"));
		assertFalse(gain.isClickable());

		type(a, R.id.et_yanzhengma, Shop.code(phone, "login"));
		type(a, R.id.et_password, "abc123");
		type(a, R.id.et_password1, "abc123");
		((CheckBox) a.findViewById(R.id.cb_tongyixieyi)).setChecked(true);
		a.findViewById(R.id.btn_login_tijiao).performClick();
		Ui.until(a::isFinishing);
		// Each API call is checked to have been made over https for its request type.
		assertEquals("https", ShopServer.scheme("/api/gain_code.php", "login"));
		assertEquals("https", ShopServer.scheme("/api/login.php", "register"));
		assertTrue(SPUtils.getBoolean(a, "ISLOGIN"));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A member request answering state "1" shows that the registered session is accepted by
		// the server.
		assertEquals("1", Shop.asMember("member_info", "type", "balance").getString("state"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_yidenglu).getVisibility());
		assertEquals("匿名用户", text(main, R.id.tv_yidenglu));
		assertEquals(View.GONE, main.findViewById(R.id.tv_denglu).getVisibility());
	}

	@Test
	public void registerRefusesWrongCodeBadPhoneAndUntickedAgreement() throws Exception {
		LoginActivity bad = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Dropping the first digit makes the number one digit short, so the client must refuse it
		// with a toast and send no code: the outbox stays free of it 300 ms later.
		String shortPhone = Shop.newPhone().substring(1);
		type(bad, R.id.et_phone, shortPhone);
		bad.findViewById(R.id.btn_gain_time).performClick();
		assertEquals("您输入的手机号有误", ShadowToast.getTextOfLatestToast());
		Ui.waitFor(300);
		assertFalse(outboxHas(shortPhone));

		String phone = Shop.newPhone();
		LoginActivity a = registerScreen(phone);
		String code = Shop.code(phone, "login");
		type(a, R.id.et_password, "abc123");
		type(a, R.id.et_password1, "abc123");
		type(a, R.id.et_yanzhengma, code);
		a.findViewById(R.id.btn_login_tijiao).performClick();
		assertEquals("请同意西首协议!", ShadowToast.getTextOfLatestToast());
		Ui.waitFor(300);
		// Login state "0" shows the account was not created while the agreement box was unticked.
		assertEquals("0", Shop.api("login", "type", "login", "name", phone, "password", "abc123").getString("state"));

		((CheckBox) a.findViewById(R.id.cb_tongyixieyi)).setChecked(true);
		// Picks a code that is sure to differ from the real one: 000001 if the real code happens
		// to be 000000.
		type(a, R.id.et_yanzhengma, code.equals("000000") ? "000001" : "000000");
		a.findViewById(R.id.btn_login_tijiao).performClick();
		toast("验证码错误或已过期");
		assertFalse(a.isFinishing());
		assertFalse(SPUtils.getBoolean(a, "ISLOGIN"));
		assertEquals("0", Shop.api("login", "type", "login", "name", phone, "password", "abc123").getString("state"));
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		String phone = Shop.register("pass123");
		SignActivity s = signIn(phone, "pass123");
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertEquals("https", ShopServer.scheme("/api/login.php", "login"));
		assertTrue(SPUtils.getBoolean(s, "ISLOGIN"));
		assertEquals(phone, SPUtils.getString(s, "phone"));
		assertTrue(s.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", Shop.asMember("member_info", "type", "balance").getString("state"));
	}

	@Test
	public void wrongPasswordAsksToCheckAccount() throws Exception {
		String phone = Shop.register("pass123");
		SignActivity s = signIn(phone, "pass124");
		assertEquals("请检查账户和密码", ShadowToast.getTextOfLatestToast());
		assertFalse(SPUtils.getBoolean(s, "ISLOGIN"));
		assertFalse(s.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetWithCode() throws Exception {
		String phone = Shop.register("old123");
		SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		sign.findViewById(R.id.tv_forget_password).performClick();
		assertEquals(ForgetPasswordActivity.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());

		ForgetPasswordActivity f = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(f, R.id.et_forget_phone, phone);
		f.findViewById(R.id.btn_forget_gain_time).performClick();
		toast("验证码已发送");
		type(f, R.id.et_forget_yanzhengma, Shop.code(phone, "reset"));
		type(f, R.id.et_forget_password, "new456");
		type(f, R.id.et_forget_password1, "new456");
		f.findViewById(R.id.btn_forget_tijiao).performClick();
		Ui.until(f::isFinishing);
		assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("https", ShopServer.scheme("/api/gain_code.php", "reset"));
		assertEquals("https", ShopServer.scheme("/api/password.php", "reset"));

		// After the reset the old password is refused and the new one logs in.
		signIn(phone, "old123");
		assertEquals("请检查账户和密码", ShadowToast.getTextOfLatestToast());
		signIn(phone, "new456");
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
	}
}
