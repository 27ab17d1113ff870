/*
 * Drives the order payment screen end to end against the test shop server. Each test sets up a
 * member with a payment password and a balance through server calls, then places a deposit order.
 * It opens the confirmation screen and presses through the payment choices, and finally checks the
 * order status and balance the server reports. The helpers member, deposit, choosePay and
 * balancePay run in that order, each building on the member or order made before. popup exposes
 * the pay screen's popup so tests can press its buttons, and balances are compared with
 * BigDecimal.compareTo so that "10" and "10.00" count as equal.
 */
package com.lanratia.xishou;

import static com.lanratia.xishou.OrderTest.open;
import static com.lanratia.xishou.OrderTest.started;
import static com.lanratia.xishou.OrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alipay.sdk.pay.demo.PayDemoActivity;

import java.math.BigDecimal;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Paying an order (ChosePayActivity): by balance with the payment password, by Alipay or WeChat. */
@RunWith(ShopTestRunner.class)
public class PayTest {

	@Test
	public void depositPaidByBalance() throws Exception {
		// The deposit is read from the server before paying, because the balance check afterwards
		// subtracts it from the 500 recharged.
		String order = deposit(member("500"));
		ChosePayActivity pay = choosePay(order);
		String due = orderInfo(order).getString("product_earnest");
		balancePay(pay, "654321");
		assertEquals(View.VISIBLE, popup(pay).findViewById(R.id.ll_imageview).getVisibility());
		// The success image shows first; advancing the main looper two seconds lets the finish
		// screen start before it is asserted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent finish = started(OrderFinishActivity.class);
		assertEquals(order, finish.getStringExtra("order_id"));
		assertEquals("待付余款", orderInfo(order).getString("order_status"));
		// Worked example: with product_earnest "199.00", the balance left must compare equal to
		// 500 − 199.00 = 301.00.
		assertEquals(0, new BigDecimal("500").subtract(new BigDecimal(due)).compareTo(balance()));
	}

	@Test
	public void balancePaymentRefusals() throws Exception {
		String order = deposit(member("10"));
		ChosePayActivity pay = choosePay(order);
		// The wrong password gets its own toast and leaves the popup open, so the right password
		// can be typed into the same popup.
		balancePay(pay, "123123");
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		((EditText) popup(pay).findViewById(R.id.et_pw_chosePay)).setText("654321");
		popup(pay).findViewById(R.id.btn_pw_ok).performClick();
		Ui.until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal may move the order on or touch the balance of 10.
		assertEquals("待付定金", orderInfo(order).getString("order_status"));
		assertEquals(0, BigDecimal.TEN.compareTo(balance()));
	}

	@Test
	public void alipayWithBalanceStaysUnpaidUntilTheProviderReports() throws Exception {
		String order = deposit(member("10"));
		ChosePayActivity pay = alipayWithBalance(order);
		PayDemoActivity alipay = open(PayDemoActivity.class);
		// With Alipay plus balance, the provider is asked only for the deposit minus the balance;
		// for a deposit of 199 that is 189.
		BigDecimal rest = new BigDecimal(orderInfo(order).getString("product_earnest")).subtract(BigDecimal.TEN);
		assertEquals(0, rest.compareTo(new BigDecimal(alipay.getIntent().getStringExtra("payMoney"))));
		// Leaving the Alipay screen without a provider report must not mark the order paid or
		// spend the balance.
		alipay.finish();
		assertEquals("待付定金", orderInfo(order).getString("order_status"));
		assertEquals(0, BigDecimal.TEN.compareTo(balance()));
		// join waits for the simulated provider report; only then is the balance part spent and
		// the order moved on.
		alipay.confirmPaymentForTest().join();
		assertEquals("待付余款", orderInfo(order).getString("order_status"));
		assertEquals(0, BigDecimal.ZERO.compareTo(balance()));
	}

	@Test
	public void wechatStaysUnpaid() throws Exception {
		// "0" skips the recharge; the simulated WeChat path never pays, so the status must stay
		// unchanged.
		String order = deposit(member("0"));
		ChosePayActivity pay = choosePay(order);
		pay.findViewById(R.id.rb_chosepay_weixin).performClick();
		pay.findViewById(R.id.btn_chosepay_pay).performClick();
		popup(pay).findViewById(R.id.chosePay_ok).performClick();
		Ui.until(() -> "微信支付（模拟）：未支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("待付定金", orderInfo(order).getString("order_status"));
	}

	@Test
	public void retryWithoutBalanceNamesNoBalance() throws Exception {
		String order = deposit(member("10"));
		ChosePayActivity pay = alipayWithBalance(order);
		open(PayDemoActivity.class).finish();
		// The second attempt does not tick the balance box, so the provider must be asked for the
		// whole deposit and the server must record a balance part of 0 for the new trade number.
		pay.findViewById(R.id.btn_chosepay_pay).performClick();
		popup(pay).findViewById(R.id.chosePay_ok).performClick();
		PayDemoActivity alipay = open(PayDemoActivity.class);
		assertEquals(orderInfo(order).getString("product_earnest"), alipay.getIntent().getStringExtra("payMoney"));
		assertEquals(0L, balancePart(alipay.getIntent().getStringExtra("out_trade_no")));
	}

	@Test
	public void balancePayAfterCancellingTheAmountDialog() throws Exception {
		String order = deposit(member("500"));
		ChosePayActivity pay = choosePay(order);
		pay.findViewById(R.id.rl_chosepay_zhifu).performClick();
		pay.findViewById(R.id.btn_chosepay_pay).performClick();
		// Cancelling the amount dialog after choosing Alipay must still leave balance payment
		// working.
		popup(pay).findViewById(R.id.chosePay_no).performClick();
		balancePay(pay, "654321");
		assertEquals(View.VISIBLE, popup(pay).findViewById(R.id.ll_imageview).getVisibility());
		assertEquals("待付余款", orderInfo(order).getString("order_status"));
	}

	@Test
	public void payButtonsBeforeTheOrderArrivesWait() throws Exception {
		String order = deposit(member("0"));
		// create() alone with no wait, so both buttons are pressed before the order details
		// arrive; they must only toast the loading message, without finishing the screen.
		QuerenActivity q = Robolectric.buildActivity(QuerenActivity.class,
				new Intent().putExtra("order_id", order).putExtra("SAMPLE", "part")).create().get();
		q.findViewById(R.id.tv_queren_buy).performClick();
		q.findViewById(R.id.tv_app_allmoney).performClick();
		assertEquals("数据加载中...", ShadowToast.getTextOfLatestToast());
		assertEquals(false, q.isFinishing());
		Ui.until(() -> text(q, R.id.tv_queren_ordersNumber).length() > 0);
		q.findViewById(R.id.tv_queren_buy).performClick();
		// Once the order number shows, buying passes the deposit to ChosePayActivity as all_money.
		assertEquals(orderInfo(order).getString("product_earnest"), started(ChosePayActivity.class).getStringExtra("all_money"));
	}

	// ---- helpers ----

	/** Chooses Alipay with the balance ticked and confirms; returns the pay screen. */
	private static ChosePayActivity alipayWithBalance(String order) throws Exception {
		ChosePayActivity pay = choosePay(order);
		pay.findViewById(R.id.rl_chosepay_zhifu).performClick();
		pay.findViewById(R.id.btn_chosepay_pay).performClick();
		// The use-balance checkbox sits in the popup that the pay button opens, so it is ticked
		// only after that click.
		popup(pay).findViewById(R.id.cb_chosePay_useBalance).performClick();
		popup(pay).findViewById(R.id.chosePay_ok).performClick();
		return pay;
	}

	/** The balance (in cents) that the app named for this provider payment, as the server keeps it. */
	static long balancePart(String tradeNo) throws Exception {
		// Reaches the server's store through its non-public static get method by reflection, then
		// reads the balancePart recorded under the trade number in its pendings map, holding the
		// store's monitor while reading.
		java.lang.reflect.Method get = Class.forName("shopserver.Store").getDeclaredMethod("get");
		get.setAccessible(true);
		Object store = get.invoke(null);
		synchronized (store) {
			return (Long) OrderTest.get(((java.util.Map<?, ?>) OrderTest.get(store, "pendings")).get(tradeNo), "balancePart");
		}
	}

	/** A new member with an address, the payment password 654321 and the given balance. */
	static String member(String balance) throws Exception {
		String phone = OrderTest.member();
		// A code is requested first, because setting the payment password needs the code Shop.code
		// reads back for this phone.
		Shop.asMember("gain_code", "type", "set_paypassword", "account", phone);
		Shop.asMember("password", "type", "set_paypassword", "phone", phone, "code",
				Shop.code(phone, "set_paypassword"), "new_password1", "654321", "new_password2", "654321");
		// Only the exact string "0" skips recharging; posting TRADE_SUCCESS to the returned
		// notify_url is what credits the balance.
		if (!balance.equals("0")) {
			JSONObject r = Shop.asMember("recharge", "type", "recharge", "money", balance, "pay_type", "1");
			Shop.post(r.getString("notify_url"), "out_trade_no", r.getString("out_trade_no"), "trade_status",
					"TRADE_SUCCESS", "total_fee", r.getString("total_fee"));
		}
		return phone;
	}

	/** A deposit order for one 智能手环 placed on the server; returns its id. */
	static String deposit(String phone) throws Exception {
		// Uses the member's first listed address.
		String addr = Shop.asMember("addr", "type", "list").getJSONArray("return_data").getJSONObject(0).getString("id");
		return Shop.asMember("order", "type", "submit", "post_type", "顺丰", "addr_id", addr, "product", "1_1_黑色",
				"pay_type", "0", "remarks", "").getJSONObject("return_data").getString("order_id");
	}

	static JSONObject orderInfo(String order) throws Exception {
		return Shop.asMember("order", "type", "info", "order_id", order).getJSONObject("return_data");
	}

	static BigDecimal balance() throws Exception {
		return new BigDecimal(Shop.asMember("member_info", "type", "balance").getString("return_data"));
	}

	/** Opens the confirmation for the order (as the order form does) and chooses to pay the deposit. */
	static ChosePayActivity choosePay(String order) throws Exception {
		QuerenActivity q = Robolectric.buildActivity(QuerenActivity.class,
				new Intent().putExtra("order_id", order).putExtra("SAMPLE", "part")).setup().get();
		// Waits for the order number, since pressing buy earlier only toasts the loading message.
		Ui.until(() -> text(q, R.id.tv_queren_ordersNumber).length() > 0);
		q.findViewById(R.id.tv_queren_buy).performClick();
		ChosePayActivity pay = open(ChosePayActivity.class);
		// Waits until the available balance is shown, so a balance choice sees loaded data.
		Ui.until(() -> text(pay, R.id.tv_chosePay_yue).contains("可用余额"));
		return pay;
	}

	static void balancePay(ChosePayActivity pay, String password) throws Exception {
		pay.findViewById(R.id.rl_chosepay_yue).performClick();
		pay.findViewById(R.id.btn_chosepay_pay).performClick();
		((EditText) popup(pay).findViewById(R.id.et_pw_chosePay)).setText(password);
		// Clears old toasts so the wait below ends only on a toast from this attempt.
		ShadowToast.reset();
		popup(pay).findViewById(R.id.btn_pw_ok).performClick();
		// Returns on either a refusal toast or the success image; callers assert which one
		// happened.
		Ui.until(() -> ShadowToast.getTextOfLatestToast() != null
				|| popup(pay).findViewById(R.id.ll_imageview).getVisibility() == View.VISIBLE);
	}

	static View popup(ChosePayActivity pay) throws Exception {
		// Reads the activity's private field through OrderTest.get by name and returns that
		// PopupWindow's content view.
		return ((PopupWindow) OrderTest.get(pay, "pw")).getContentView();
	}
}
