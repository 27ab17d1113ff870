/*
 * Walks the order-placing flows against the test server: a deposit order from the product detail's
 * reserve popup, a full-payment order built the way the cart sends it, a sample order, and a
 * retried reservation. Each test makes a fresh member with one address and drives the popup into
 * the order form. It picks the address in the address list, types a courier into the form's dialog
 * and submits, then checks the confirmation screen against the order and cart the server reports.
 * The static helpers here are reused by the other order and pay tests.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Placing orders: the order form (AppointmentActivity), the sample form and the confirmation. */
@RunWith(ShopTestRunner.class)
public class OrderTest {

	@Test
	public void depositOrderFromDetailTakesItOutOfTheCart() throws Exception {
		member();
		int sold = Integer.parseInt(HomeDetailActivityTest.info("1").getString("sales_num"));
		// With 5 sold, 16 more are bought as another member, bringing sales to 21.
		if (sold <= 20) // past the second tier's count: the current price (189.00) is no longer the first tier's
			HomeDetailActivityTest.buyAsOther("1", 21 - sold, "白色");
		// A deposit-type cart row (money_type 2) for the same product. Its per-unit order_price is
		// checked against the form later, and its removal proves the order cleared the cart.
		Shop.asMember("shopping_cart", "type", "cart_add", "advance_id", "1", "money_type", "2", "standard", "黑色", "num", "1");
		String unitDeposit = cart("2").getJSONObject(0).getString("order_price");
		HomeDetailActivity d = detail("1");
		// Waits until the detail screen counts the one cart row just added.
		Ui.until(() -> text(d, R.id.tv_home_count).equals("1"));
		d.findViewById(R.id.tv_home_yuyue).performClick();
		View pop = ((PopupWindow) get(d, "pw")).getContentView();
		// The popup is never attached to a real window, so it is measured and laid out by hand to
		// give the spec list children to click.
		layout(pop);
		((ListView) pop.findViewById(R.id.gv_style_color)).getChildAt(0).findViewById(R.id.tv_shuliang_add).performClick();
		Ui.waitFor(50);
		pop.findViewById(R.id.btn_set_ok).performClick();
		ActivityController<AppointmentActivity> c = Robolectric
				.buildActivity(AppointmentActivity.class, started(AppointmentActivity.class)).setup();
		AppointmentActivity form = c.get();
		assertEquals("￥199.00", text(form, R.id.tv_yugou_notmoney));
		// substring(2) drops the two-character prefix before the amount.
		double deposit = Double.parseDouble(text(form, R.id.tv_yugou_buy_dingjin).substring(2));
		// The deposit shown must equal the unit deposit times the count in the form, for example
		// 20.00 × 1 = 20.00 within 0.001.
		assertEquals(Double.parseDouble(unitDeposit) * Integer.parseInt(text(form, R.id.tv_appointCount)), deposit, 0.001);

		// Submitting without an address, then without a courier, must each stop with a toast. The
		// 300 ms wait lets any request reach the server before confirming that no order exists.
		form.findViewById(R.id.tv_yugou_tijiao).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.ll_yugou_address).performClick();
		pickAddress(c);
		form.findViewById(R.id.tv_yugou_tijiao).performClick();
		assertEquals("您还没选择希望的快递方式", ShadowToast.getTextOfLatestToast());
		Ui.waitFor(300);
		assertEquals(0, orders().length());

		form.findViewById(R.id.rl_yugou_send).performClick();
		courier("顺丰快递");
		form.findViewById(R.id.tv_yugou_tijiao).performClick();
		QuerenActivity q = open(QuerenActivity.class);
		Ui.until(() -> text(q, R.id.tv_queren_ordersNumber).length() > 0);
		JSONObject o = orders().getJSONObject(0);
		assertEquals("待付定金", o.getString("order_status"));
		assertEquals("订单编号：" + o.getString("order_no"), text(q, R.id.tv_queren_ordersNumber));
		assertEquals("￥" + o.getString("product_earnest"), text(q, R.id.tv_queren_dingjinMoney));
		assertEquals(deposit, Double.parseDouble(o.getString("product_earnest")), 0.001);
		assertEquals("快递  顺丰快递", text(q, R.id.tv_queren_send));
		// The cart is cleared asynchronously, so its emptiness is polled rather than asserted
		// once.
		Ui.until(() -> cart("2").length() == 0);
	}

	/** Opens the reserve popup, adds one of the given spec row and confirms. */
	private static void reserveOne(HomeDetailActivity d, int spec) throws Exception {
		d.findViewById(R.id.tv_home_yuyue).performClick();
		View pop = ((PopupWindow) get(d, "pw")).getContentView();
		layout(pop);
		((ListView) pop.findViewById(R.id.gv_style_color)).getChildAt(spec).findViewById(R.id.tv_shuliang_add).performClick();
		Ui.waitFor(50);
		pop.findViewById(R.id.btn_set_ok).performClick();
	}

	/**
	 * Ends the pre-sale of product 4 through the admin endpoint so the first reservation fails.
	 * The finally block restores its end and pay times, converted from seconds to hours. The test
	 * then reserves spec row 1 and expects the form's spec extra, as id_count_spec, to carry only
	 * that row.
	 */
	@Test
	public void reservingAgainAfterAFailedReservationSendsOnlyTheNewChoice() throws Exception {
		member();
		JSONObject before = HomeDetailActivityTest.info("4");
		HomeDetailActivity d = detail("4");
		Shop.post("http://www.shop.example/admin/advance.php", "id", "4", "end", "-0.01", "pay_end", "1");
		try {
			reserveOne(d, 0);
			Ui.until(() -> "家用空气净化器的预购已结束".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Shop.post("http://www.shop.example/admin/advance.php", "id", "4", "end",
					HomeDetailActivityTest.secondsTo(before, "end_time") / 3600.0 + "", "pay_end",
					HomeDetailActivityTest.secondsTo(before, "pay_time") / 3600.0 + "");
		}
		reserveOne(d, 1);
		assertEquals("4_1_除醛款", started(AppointmentActivity.class).getStringExtra("standard_yuyue"));
	}

	/**
	 * Only the first cart row is checked out, so afterwards the cart must still hold the other
	 * product's row. In a full-payment order the earnest equals the total.
	 */
	@Test
	public void fullPaymentOrderFromCartLeavesTheRestInTheCart() throws Exception {
		member();
		Shop.asMember("shopping_cart", "type", "cart_add", "advance_id", "2", "money_type", "1", "standard", "黑色", "num", "2");
		Shop.asMember("shopping_cart", "type", "cart_add", "advance_id", "6", "money_type", "1", "standard", "标准款", "num", "1");
		JSONObject row = cart("1").getJSONObject(0);
		// the extras Full_payment_Fregment sends for the rows it checked out
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class).putExtra("all", true)
				.putExtra("standard_yuyue", "2_2_黑色").putExtra("count", "2").putExtra("earnest_money", "0.0")
				.putStringArrayListExtra("list_Id", new ArrayList<>(Arrays.asList(row.getString("id"))))
				.putStringArrayListExtra("icon_yugou_url", new ArrayList<>(Arrays.asList(row.getString("product_ico"))));
		// Built from the hand-made intent, since the cart screen itself is not driven here.
		ActivityController<AppointmentActivity> c = Robolectric.buildActivity(AppointmentActivity.class, i).setup();
		c.get().findViewById(R.id.ll_yugou_address).performClick();
		pickAddress(c);
		c.get().findViewById(R.id.rl_yugou_send).performClick();
		courier("圆通");
		c.get().findViewById(R.id.tv_yugou_tijiao).performClick();
		started(QuerenActivity.class);
		Ui.until(() -> cart("1").length() == 1);
		assertEquals("6", cart("1").getJSONObject(0).getString("advance_id"));
		JSONObject o = orders().getJSONObject(0);
		assertEquals("待付款", o.getString("order_status"));
		assertEquals(o.getString("product_total"), o.getString("product_earnest"));
	}

	@Test
	public void sampleOrderFromDetail() throws Exception {
		member();
		HomeDetailActivity d = detail("1");
		d.findViewById(R.id.tv_home_yangpin).performClick();
		View pop = ((PopupWindow) get(d, "pw")).getContentView();
		layout(pop);
		ListView specs = (ListView) pop.findViewById(R.id.gv_style_color);
		// Position 1 is the second spec row; the order line's spec is later expected to be that
		// row's.
		specs.performItemClick(specs.getChildAt(1), 1, 0);
		pop.findViewById(R.id.btn_set_ok).performClick();
		ActivityController<SampleBuyActivity> c = Robolectric
				.buildActivity(SampleBuyActivity.class, started(SampleBuyActivity.class)).setup();
		c.get().findViewById(R.id.tv_sample_buy_address).performClick();
		pickAddress(c);
		c.get().findViewById(R.id.rl_sample_send).performClick();
		courier("中通");
		c.get().findViewById(R.id.tv_sample_tijiao).performClick();
		QuerenActivity q = open(QuerenActivity.class);
		Ui.until(() -> text(q, R.id.tv_queren_money).length() > 0);
		JSONObject o = Shop.asMember("order", "type", "my_order", "order_type", "2", "order_status", "0", "dpage", "1")
				.getJSONObject("return_data").getJSONArray("list").getJSONObject(0);
		assertEquals("待付款", o.getString("order_status"));
		assertEquals("白色", o.getJSONArray("order_product").getJSONObject(0).getString("product_standard"));
		assertEquals("￥" + o.getString("product_total"), text(q, R.id.tv_queren_money));
		assertEquals(View.GONE, q.findViewById(R.id.tv_queren_buy).getVisibility());
	}

	// ---- helpers ----

	static org.json.JSONArray cart(String kind) throws Exception {
		// Any state other than "1" yields an empty array, so callers can poll for length 0.
		JSONObject r = Shop.asMember("shopping_cart", "type", "cart_list", "money_type", kind);
		return r.getString("state").equals("1") ? r.getJSONArray("return_data") : new org.json.JSONArray();
	}

	/** A new member, logged in, with one delivery address on the server. */
	static String member() throws Exception {
		String phone = Shop.newMemberLoggedIn();
		Shop.asMember("addr", "type", "add", "name", "张三", "phone", "13900000000", "province", "浙江省", "city",
				"杭州市", "county", "西湖区", "addr", "文三路1号", "postcode", "310000");
		// Forgets activities started during login and setup, so started() only sees ones started
		// by the test.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return phone;
	}

	static HomeDetailActivity detail(String id) throws Exception {
		HomeDetailActivity d = Robolectric
				.buildActivity(HomeDetailActivity.class, new Intent().putExtra("PUD_ID", id)).setup().get();
		// Waits for the reflected pagers field to be set, then gives the rest of the detail load
		// 300 ms.
		Ui.until(() -> get(d, "pagers") != null);
		Ui.waitFor(300);
		return d;
	}

	/** The form opened the address list: pick its first row there and come back to the form. */
	static void pickAddress(ActivityController<?> form) throws Exception {
		MyAddressActivity a = open(MyAddressActivity.class);
		ListView list = (ListView) a.findViewById(R.id.lv_myAdress);
		Ui.until(() -> list.getAdapter() != null);
		// Lays out the window so the list creates row views; getChildAt returns null before that.
		layout(a.getWindow().getDecorView());
		list.getChildAt(0).findViewById(R.id.ll_content).performClick();
		// Picking a row must finish the address list. The form is then paused and resumed, the
		// lifecycle steps it would see when the list closes.
		assertTrue(a.isFinishing());
		form.pause().resume();
	}

	/** Types the courier into the form's 配送方式 dialog and confirms. */
	static void courier(String name) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_send_want)).setText(name);
		// The positive button confirms, and the short wait lets work posted by the click run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.waitFor(50);
	}

	/** The member's pre-sale orders on the server, newest first. */
	static org.json.JSONArray orders() throws Exception {
		return Shop.asMember("order", "type", "my_order", "order_type", "1", "order_status", "0", "dpage", "1")
				.getJSONObject("return_data").getJSONArray("list");
	}

	/** Waits for the next activity the app starts and checks its class. */
	static Intent started(Class<?> c) throws Exception {
		Intent[] next = new Intent[1];
		// The result is kept in a one-element array because a lambda cannot assign a local. The
		// wait ends on the first started activity, which must be of the expected class.
		Ui.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(c.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	static <T extends Activity> T open(Class<T> c) throws Exception {
		// Builds the activity from the very intent the app used, so its extras are intact.
		return Robolectric.buildActivity(c, started(c)).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Object get(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void layout(View v) {
		// A fixed 480×800 exact measure and layout, enough for list views to create their visible
		// rows without a real window.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}
}
