/*
 * Each test starts with a new member registered on the server and logged in through the app, so
 * accounts never carry state between tests. The payment-password test sets the password on the
 * app's screen with an SMS code read from the server's outbox, then checks it with direct order
 * calls. Other tests follow the agreement link and fetch the page the WebView loaded, open every
 * settings entry and log out, and post feedback, which is read back from the server's memory by
 * reflection.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.lanratia.xishou.utils.SPUtils;

/** Settings and the screens it opens: payment password, user agreement, feedback; logging out. */
@RunWith(ShopTestRunner.class)
public class SettingTest {

	/**
	 * Set in logIn before each test; it is the phone of the member the app is logged in as.
	 */
	private String phone;

	@Before
	public void logIn() throws Exception {
		phone = Shop.newMemberLoggedIn();
		// Cleared so that toast() and the toast asserts only see messages raised by this test.
		ShadowToast.reset();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void toast(String expected) throws Exception {
		Ui.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String payByBalance(String order, String password) throws Exception {
		// Pays the order as the logged-in member with money_type 1 and pay_type 0 and returns
		// return_data, which holds the server's message text when payment is refused.
		return Shop.asMember("order", "type", "pay", "pay_order", order, "money_type", "1", "pay_type", "0",
				"pay_password", password).getString("return_data");
	}

	@Test
	public void payPasswordIsSetWithCodeAndCheckedByBalancePayment() throws Exception {
		// An address must exist before an order is submitted; the first listed address is used, as
		// the new member has only this one.
		Shop.asMember("addr", "type", "add", "name", "张三", "phone", phone, "addr", "人民路1号");
		String addr = Shop.asMember("addr", "type", "list").getJSONArray("return_data").getJSONObject(0).getString("id");
		JSONObject order = Shop.asMember("order", "type", "submit_sample", "post_type", "快递", "addr_id", addr,
				"product", "1_1_null", "pay_type", "0");
		String id = order.getString("order_id");
		// Before any payment password exists, payment is refused with the set-password message.
		assertEquals("请先设置支付密码", payByBalance(id, "135790"));

		PayPassworldActivity a = Robolectric.buildActivity(PayPassworldActivity.class).setup().get();
		type(a, R.id.et_payPassworld_phone, phone);
		a.findViewById(R.id.btn_payPassworld_gain_time).performClick();
		toast("验证码已发送");
		// The code is the latest one the outbox holds for this phone and the set_paypassword
		// purpose.
		type(a, R.id.et_payPassworld_yanzhengma, Shop.code(phone, "set_paypassword"));
		type(a, R.id.et_payPassworld_password, "135790");
		// Mismatched confirmation: the mismatch toast shows and the screen must stay open.
		type(a, R.id.et_payPassworld_password1, "135791");
		a.findViewById(R.id.btn_payPassworld_tijiao).performClick();
		toast("两次输入的密码不一致");
		assertFalse(a.isFinishing());
		type(a, R.id.et_payPassworld_password1, "135790");
		a.findViewById(R.id.btn_payPassworld_tijiao).performClick();
		// With matching passwords the screen finishes once the server replies, and the last toast
		// must be the success message.
		Ui.until(a::isFinishing);
		assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());

		// The wrong password is now refused as wrong, while the right one gets past the password
		// check and fails only on the balance.
		assertEquals("支付密码错误", payByBalance(id, "135791"));
		assertEquals("余额不足", payByBalance(id, "135790"));
	}

	@Test
	public void agreementShowsTheServersPage() throws Exception {
		LoginActivity register = Robolectric.buildActivity(LoginActivity.class).setup().get();
		register.findViewById(R.id.tv_yonghuxieyi).performClick();
		// The Intent the link started is reused to build ProtocolActivity, so its extras reach the
		// screen as on a real tap.
		Intent open = shadowOf(register).getNextStartedActivity();
		assertEquals(ProtocolActivity.class.getName(), open.getComponent().getClassName());

		ProtocolActivity p = Robolectric.buildActivity(ProtocolActivity.class, open).setup().get();
		assertEquals("用户协议", ((TextView) p.findViewById(R.id.tv_coustem_title)).getText().toString());
		String url = shadowOf((WebView) p.findViewById(R.id.wv_protocol)).getLastLoadedUrl();
		assertEquals("https://www.shop.example/agreement.php", url);
		// The URL the WebView loaded is fetched outside the WebView to prove the server answers
		// 200 with an HTML page holding the agreement heading.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentType().startsWith("text/html"));
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			for (int b; (b = in.read()) >= 0;)
				page.write(b);
		}
		// The bytes are decoded as UTF-8 so the Chinese heading compares correctly.
		assertTrue(new String(page.toByteArray(), StandardCharsets.UTF_8).contains("<h3>用户协议</h3>"));
	}

	@Test
	public void entriesOpenTheirScreensAndLogOutLeavesUserLoggedOut() throws Exception {
		// MainActivity is kept through its controller so it can be paused and resumed after
		// logout; at first it shows the logged-in view.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_yidenglu).getVisibility());
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Each pair holds the id of a settings row and the activity class it must start; each
		// started screen is also built from its Intent and set up.
		Object[][] entries = { { R.id.tv_setting_remind, MyRemindActivity.class },
				{ R.id.tv_setting_paypassword, PayPassworldActivity.class },
				{ R.id.tv_setting_suggestion, SuggestionActivity.class }, { R.id.tv_setting_two, MyTwoActivity.class },
				{ R.id.tv_setting_paystyle, ChosePayStyleActivity.class },
				{ R.id.tv_setting_protocol, ProtocolActivity.class } };
		for (Object[] e : entries) {
			s.findViewById((Integer) e[0]).performClick();
			Intent open = shadowOf(s).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), open.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) e[1];
			Robolectric.buildActivity(screen, open).setup();
		}

		s.findViewById(R.id.btn_setting_logout).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper runs the work queued by the dialog's positive button.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.isFinishing());
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		// Logout must clear ISLOGIN and leave session_key as an empty string.
		assertFalse(SPUtils.getBoolean(s, "ISLOGIN"));
		assertEquals("", SPUtils.getString(s, "session_key"));

		// Pause and resume run MainActivity's resume path again, after which it must show the
		// logged-out views and refuse the balance entry with a toast.
		main.pause().resume();
		MainActivity m = main.get();
		assertEquals(View.VISIBLE, m.findViewById(R.id.tv_denglu).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.tv_login).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.tv_yidenglu).getVisibility());
		m.findViewById(R.id.rl_mybalance).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	/** The feedback the server has stored: {member id, text, time}. */
	@SuppressWarnings("unchecked")
	private static List<String[]> storedFeedback() throws Exception {
		// The runner keeps shopserver classes outside the sandbox, so this is the server's own
		// running instance; its private static get() and feedback field are reached by reflection,
		// and the list is copied while holding the store's monitor.
		Class<?> store = Class.forName("shopserver.Store");
		Method get = store.getDeclaredMethod("get");
		get.setAccessible(true);
		Object s = get.invoke(null);
		Field f = store.getDeclaredField("feedback");
		f.setAccessible(true);
		synchronized (s) {
			return new ArrayList<>((List<String[]>) f.get(s));
		}
	}

	@Test
	public void feedbackIsStoredAndEmptyTextIsNotSent() throws Exception {
		SuggestionActivity a = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		// Counted before the empty submit; after 300 ms the count must be unchanged, showing
		// nothing was sent.
		int before = storedFeedback().size();
		a.findViewById(R.id.tv_coustem_save).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		Ui.waitFor(300);
		assertEquals(before, storedFeedback().size());

		// Appending the member's phone makes the text unique, so the match below can only find
		// this test's entry.
		String text = "希望增加夜间模式 " + phone;
		type(a, R.id.et_suggestion, text);
		a.findViewById(R.id.tv_coustem_save).performClick();
		Ui.until(a::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		boolean stored = false;
		for (String[] f : storedFeedback())
			stored |= f[1].equals(text) && f[0].equals(SPUtils.getString(a, "member_id"));
		assertTrue(stored);
	}
}
