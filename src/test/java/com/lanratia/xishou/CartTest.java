/*
 * Covers the cart: adding by spec from the spec popup of HomeDetailActivity and
 * GraphicDetailsActivity, and the three pages BuyPager shows in MainActivity's cart tab: full
 * payment, deposit and balance due. The server side is read and seeded through Shop.asMember, with
 * shopping_cart's money_type 1 for full payment and 2 for deposit. Balance-due orders are made by
 * submitting an order and posting a successful payment report. Screen state is reached by
 * reflection through field(), using the names pw, pagers, pagerList, list, lv_buy and
 * mMessageReceiver, so renaming those fields breaks these tests. The qualifiers give a tall
 * screen.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratia.xishou.fregment.Deposit_Fregment;
import com.lanratia.xishou.fregment.Full_payment_Fregment;
import com.lanratia.xishou.fregment.Retainage_Fregment;
import com.lanratia.xishou.bean.BuyBean;
import com.lanratia.xishou.pager.BuyPager;
import com.lanratia.xishou.utils.SPUtils;

/** The cart: adding by spec from the detail screens, the three cart pages and their checkouts. */
@RunWith(ShopTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class CartTest {

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The cart rows of one kind (1 full payment, 2 deposit) as the server holds them. */
	private static JSONArray cart(int kind) throws Exception {
		JSONObject r = Shop.asMember("shopping_cart", "type", "cart_list", "money_type", String.valueOf(kind));
		// Any state other than "1" yields an empty array, so an empty cart and a refused request
		// both read as zero rows.
		return "1".equals(r.getString("state")) ? r.getJSONArray("return_data") : new JSONArray();
	}

	private static View row(ListView list, int position) {
		// Converts an adapter position to a child index: with the first visible position at 2,
		// position 3 is child 1.
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " shown", v);
		return v;
	}

	private static void layout(View v) {
		// Gives the popup's content an exact 480x800 size and lays it out, so its ListView creates
		// rows before row() looks for them.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	private static HomeDetailActivity detail(String id) throws Exception {
		Intent i = new Intent(Intent.ACTION_VIEW).putExtra("PUD_ID", id);
		i.setClassName("com.lanratia.xishou", HomeDetailActivity.class.getName());
		HomeDetailActivity d = Robolectric.buildActivity(HomeDetailActivity.class, i).setup().get();
		// pagers is set once the product has loaded; the extra 800 ms lets the screen finish
		// updating.
		Ui.until(() -> field(d, "pagers") != null);
		Ui.waitFor(800);
		return d;
	}

	/** Opens the spec popup with the given button and returns its spec list, laid out. */
	private static ListView popup(Activity a, int button) throws Exception {
		a.findViewById(button).performClick();
		// Lets the click open the popup before the PopupWindow is read from the pw field.
		Ui.waitFor(100);
		PopupWindow pw = (PopupWindow) field(a, "pw");
		assertTrue(pw.isShowing());
		layout(pw.getContentView());
		return (ListView) pw.getContentView().findViewById(R.id.gv_style_color);
	}

	private static void plus(ListView specs, int position, int times) {
		for (int i = 0; i < times; i++) {
			row(specs, position).findViewById(R.id.tv_shuliang_add).performClick();
			// Runs the main looper after each click, so the count update lands before the next
			// click.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void addFromDetailLandsInFullCartAndAddingAgainUpdatesTheRow() throws Exception {
		Shop.newMemberLoggedIn();
		HomeDetailActivity d = detail("6");
		ListView specs = popup(d, R.id.tv_home_buy);
		// Two of spec 0 and one of spec 1 make the 3 shown in tv_home_count, stored as one
		// full-payment row with parallel standard and count arrays.
		plus(specs, 0, 2);
		plus(specs, 1, 1);
		((PopupWindow) field(d, "pw")).getContentView().findViewById(R.id.btn_set_ok).performClick();
		Ui.until(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		Ui.until(() -> "3".equals(((TextView) d.findViewById(R.id.tv_home_count)).getText().toString()));
		JSONArray full = cart(1);
		assertEquals(1, full.length());
		assertEquals(0, cart(2).length());
		assertEquals("[\"标准款\",\"高低款\"]", full.getJSONObject(0).getJSONArray("product_standard").toString());
		assertEquals("[\"2\",\"1\"]", full.getJSONObject(0).getJSONArray("product_num").toString());

		specs = popup(d, R.id.tv_home_buy);
		plus(specs, 1, 2);
		((PopupWindow) field(d, "pw")).getContentView().findViewById(R.id.btn_set_ok).performClick();
		Ui.until(() -> "购物车已更新".equals(ShadowToast.getTextOfLatestToast()));
		full = cart(1);
		// The second add changes the same row instead of adding one, and the server's count for
		// the second spec grows from 1 to 3.
		assertEquals(1, full.length());
		assertEquals("[\"2\",\"3\"]", full.getJSONObject(0).getJSONArray("product_num").toString());
	}

	/** Adds one of the first spec from the detail and waits for the reply. */
	private static void addOne(HomeDetailActivity d, String reply) throws Exception {
		plus(popup(d, R.id.tv_home_buy), 0, 1);
		((PopupWindow) field(d, "pw")).getContentView().findViewById(R.id.btn_set_ok).performClick();
		Ui.until(() -> reply.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theDepositCartsReturnFlagClosesTheDetailOnce() throws Exception {
		Shop.newMemberLoggedIn();
		// set as the deposit cart sets it when it opens a row's detail
		SPUtils.putBoolean(RuntimeEnvironment.getApplication(), "ISBUYPager2", true);
		HomeDetailActivity d = detail("6");
		addOne(d, "已加入购物车");
		assertTrue(d.isFinishing());
		HomeDetailActivity again = detail("6");
		Ui.until(() -> "1".equals(((TextView) again.findViewById(R.id.tv_home_count)).getText().toString()));
		addOne(again, "购物车已更新");
		assertFalse(again.isFinishing());
	}

	@Test
	public void anEmptyQuantityInTheCountDialogCountsAsNone() throws Exception {
		Shop.newMemberLoggedIn();
		ListView specs = popup(detail("6"), R.id.tv_home_buy);
		row(specs, 0).findViewById(R.id.et_shuliang_count).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_addCount)).setText("");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty number in the count dialog leaves the spec at 0.
		assertEquals("0", text(row(specs, 0), R.id.et_shuliang_count));
	}

	/** Scrolls the detail to its end and lifts the finger: the detail opens the graphic page. */
	private static GraphicDetailsActivity graphic(HomeDetailActivity d) throws Exception {
		ScrollView sc = (ScrollView) d.findViewById(R.id.sc_homedetail);
		// Scrolling to the content's end and then lifting a finger there makes the detail start
		// the graphic page.
		sc.scrollTo(0, sc.getChildAt(0).getMeasuredHeight());
		sc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		sc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(GraphicDetailsActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(GraphicDetailsActivity.class, next).setup().get();
	}

	/** Taps a spec's count and confirms the number typed into the dialog it opens. */
	private static void typeCount(ListView specs, int position, String count) {
		row(specs, position).findViewById(R.id.et_shuliang_count).performClick();
		// The count field opens an AlertDialog whose positive button applies the typed number.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.et_addCount)).setText(count);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void ok(Activity a) throws Exception {
		((PopupWindow) field(a, "pw")).getContentView().findViewById(R.id.btn_set_ok).performClick();
	}

	@Test
	public void addFromGraphicPageLandsInDepositCart() throws Exception {
		Shop.newMemberLoggedIn();
		GraphicDetailsActivity g = graphic(detail("4"));
		ListView specs = popup(g, R.id.tv_home_buy);
		plus(specs, 1, 2);
		typeCount(specs, 0, "3");
		typeCount(specs, 0, "0");
		// Typing 3 and then 0 for spec 0 leaves only the 2 of spec 1 in the popup's total.
		assertEquals("2", text(((PopupWindow) field(g, "pw")).getContentView(), R.id.tv_set_detail_count));
		typeCount(specs, 0, "");
		ok(g);
		Ui.until(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, cart(1).length());
		JSONObject row = cart(2).getJSONObject(0);
		// Adding from the graphic page of product 4 files the row in the deposit cart, with only
		// spec 1 and its count of 2.
		assertEquals("4", row.getString("advance_id"));
		assertEquals("[\"除醛款\"]", row.getJSONArray("product_standard").toString());
		assertEquals("[\"2\"]", row.getJSONArray("product_num").toString());
	}

	@Test
	public void preorderFromGraphicPageSendsOnlyTheSpecsNowChosen() throws Exception {
		Shop.newMemberLoggedIn();
		GraphicDetailsActivity g = graphic(detail("3"));
		plus(popup(g, R.id.tv_home_buy), 0, 2);
		ok(g);
		Ui.until(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		// the pre-order's total carries the 2 just added while every spec starts at 0
		ListView specs = popup(g, R.id.tv_home_yuyue);
		ok(g);
		// The pre-order popup with no spec chosen only shows a toast.
		assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
		plus(specs, 1, 1);
		ok(g);
		// One of spec 1 is below this product's minimum of 2.
		Ui.until(() -> "大容量移动电源最少购买2件".equals(ShadowToast.getTextOfLatestToast()));
		plus(popup(g, R.id.tv_home_yuyue), 1, 2);
		// Drains earlier started activities, so the wait below sees only the one started by this
		// confirm.
		while (shadowOf(g).getNextStartedActivity() != null)
			;
		ok(g);
		Ui.until(() -> shadowOf(g).peekNextStartedActivity() != null);
		// The pre-order extra is the product id, count and spec name joined by "_"; the earlier
		// cart add of spec 0 is not part of it.
		assertEquals("3_2_30000毫安", started(g, AppointmentActivity.class).getStringExtra("standard_yuyue"));
	}

	@Test
	public void graphicPageOnACartRowOfTheSecondSpecKeepsItsCountAfterAnUpdate() throws Exception {
		Shop.newMemberLoggedIn();
		HomeDetailActivity d = detail("6");
		plus(popup(d, R.id.tv_home_buy), 1, 1);
		ok(d);
		Ui.until(() -> "1".equals(((TextView) d.findViewById(R.id.tv_home_count)).getText().toString()));
		GraphicDetailsActivity g = graphic(d);
		plus(popup(g, R.id.tv_home_buy), 1, 1);
		ok(g);
		Ui.until(() -> "购物车已更新".equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so the next wait ends on the second confirm's reply, not the first.
		ShadowToast.reset();
		// The reopened popup shows the row's updated count of 2 for spec 1.
		assertEquals("2", text(row(popup(g, R.id.tv_home_buy), 1), R.id.et_shuliang_count));
		ok(g);
		Ui.until(() -> "购物车已更新".equals(ShadowToast.getTextOfLatestToast()));
		// Confirming without changes keeps the server's count at 2 instead of adding it again.
		assertEquals("[\"2\"]", cart(1).getJSONObject(0).getJSONArray("product_num").toString());
	}

	@Test
	public void tooFewOrNoSpecsSendNothing() throws Exception {
		Shop.newMemberLoggedIn();
		HomeDetailActivity d = detail("3");
		popup(d, R.id.tv_home_buy);
		((PopupWindow) field(d, "pw")).getContentView().findViewById(R.id.btn_set_ok).performClick();
		// Product 3 needs at least 2 items: both zero items and one item are refused.
		assertEquals("最少购买2个产品", ShadowToast.getTextOfLatestToast());
		ListView specs = popup(d, R.id.tv_home_buy);
		plus(specs, 0, 1);
		((PopupWindow) field(d, "pw")).getContentView().findViewById(R.id.btn_set_ok).performClick();
		assertEquals("最少购买2个产品", ShadowToast.getTextOfLatestToast());
		Ui.waitFor(300);
		// 300 ms later neither cart holds a row, so the refused adds sent nothing.
		assertEquals(0, cart(1).length() + cart(2).length());
	}

	// ---- the cart tab ----

	private static void add(String advance, String kind, String specs, String nums) throws Exception {
		// Specs and counts are "|"-separated and matched by position; the failure message carries
		// the server's reply.
		JSONObject r = Shop.asMember("shopping_cart", "type", "cart_add", "advance_id", advance, "money_type", kind,
				"standard", specs, "num", nums);
		assertEquals(r.toString(), "1", r.getString("state"));
	}

	/** MainActivity with the cart tab tapped, as a user opens the cart. */
	private static MainActivity cartTab() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains activities started while MainActivity was set up, so started() later sees only
		// those started from the cart.
		while (shadowOf(a).getNextStartedActivity() != null)
			;
		a.findViewById(R.id.buy_layout).performClick();
		Ui.waitFor(200);
		return a;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T page(MainActivity a, Class<T> c) throws Exception {
		// Finds BuyPager among the framework fragments and returns the first page in its pagerList
		// of the requested class.
		for (android.app.Fragment f : a.getFragmentManager().getFragments())
			if (f instanceof BuyPager)
				for (Fragment p : (List<Fragment>) field(f, "pagerList"))
					if (c.isInstance(p))
						return (T) p;
		throw new AssertionError("no " + c);
	}

	/** Waits for the page's rows to arrive and returns its list (row 0 is the pull-to-refresh header). */
	private static ListView rows(Fragment f, int n) throws Exception {
		// Waits on the fragment's data list, then gives the ListView 100 ms to draw. Because of
		// the header, data item k sits at list position k + 1.
		Ui.until(() -> ((List<?>) field(f, "list")).size() == n);
		Ui.waitFor(100);
		ListView lv = ((PullToRefreshListView) field(f, "lv_buy")).getRefreshableView();
		assertEquals(View.VISIBLE, ((View) field(f, "lv_buy")).getVisibility());
		return lv;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static double money(String text) {
		// Parses everything after the first "￥", so "合计：￥59.7" gives 59.7; the text must end with
		// the number.
		return Double.parseDouble(text.substring(text.indexOf('￥') + 1));
	}

	/** Confirms the delete/cancel dialog the page opened. */
	private static void confirm() {
		// tv_njoinvillage confirms the dialog, while tv_exit dismisses it without acting.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_njoinvillage).performClick();
	}

	private static Intent started(Activity a, Class<?> c) {
		// Pops the next started activity and checks its class, so each call uses up one start.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(c.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void fullPaymentCartSelectsTotalsDeletesAndChecksOut() throws Exception {
		Shop.newMemberLoggedIn();
		add("2", "1", "黑色|白色", "1|2");
		add("6", "1", "标准款", "1");
		add("5", "1", "1.8升", "2");
		JSONArray server = cart(1);
		MainActivity a = cartTab();
		Full_payment_Fregment f = page(a, Full_payment_Fregment.class);
		ListView lv = rows(f, 3);
		String p2 = server.getJSONObject(0).getString("product_current_price");
		String p6 = server.getJSONObject(1).getString("product_current_price");
		assertEquals("降噪蓝牙耳机", text(row(lv, 1), R.id.tv_item_buy_name));
		assertEquals("实时价格：￥" + p2 + "元", text(row(lv, 1), R.id.tv_item_buy_money));
		// The first row holds 1 黑色 and 2 白色, shown as one count of 3.
		assertEquals("3", text(row(lv, 1), R.id.et_shuliang_count));

		row(lv, 1).findViewById(R.id.buy_isSelect).performClick();
		// Selecting the row totals 3 × its current price and puts its 3 items on the checkout
		// button.
		assertEquals(3 * Double.parseDouble(p2), money(text(f.getView(), R.id.tv_totalprice)), 0.001);
		assertEquals("结算(3)", text(f.getView(), R.id.btn_jiesuan));

		row(lv, 3).findViewById(R.id.iv_item_buy_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
		Ui.waitFor(200);
		// Dismissing the dialog deletes nothing; confirming it on the next try removes the row on
		// the server and on the page.
		assertEquals(3, cart(1).length());
		row(lv, 3).findViewById(R.id.iv_item_buy_del).performClick();
		confirm();
		rows(f, 2);
		assertEquals(2, cart(1).length());

		f.getView().findViewById(R.id.lly_left).performClick();
		// lly_left selects every row: 3 of product 2 plus 1 of product 6 gives 4 items.
		assertEquals(3 * Double.parseDouble(p2) + Double.parseDouble(p6), money(text(f.getView(), R.id.tv_totalprice)), 0.001);
		assertEquals("结算(4)", text(f.getView(), R.id.btn_jiesuan));
		f.getView().findViewById(R.id.btn_jiesuan).performClick();
		Ui.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = started(a, AppointmentActivity.class);
		assertTrue(next.getBooleanExtra("all", false));
		// Each spec is sent as id_count_name and joined by "|", and list_Id carries the cart row
		// ids in list order.
		assertEquals("2_1_黑色|2_2_白色|6_1_标准款", next.getStringExtra("standard_yuyue"));
		assertEquals("4", next.getStringExtra("count"));
		assertEquals(java.util.Arrays.asList(server.getJSONObject(0).getString("id"), server.getJSONObject(1).getString("id")),
				next.getStringArrayListExtra("list_Id"));
	}

	@Test
	public void checkoutWithNothingSelectedSendsNothing() throws Exception {
		Shop.newMemberLoggedIn();
		add("2", "1", "黑色", "1");
		MainActivity a = cartTab();
		Full_payment_Fregment f = page(a, Full_payment_Fregment.class);
		rows(f, 1);
		f.getView().findViewById(R.id.btn_jiesuan).performClick();
		Ui.waitFor(500);
		// With no row selected, checkout starts nothing within 500 ms.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Hours left until a server time, shown as the pages do: days, then hours. */
	private static String daysHours(String time) throws Exception {
		// Hours left are truncated by integer division: 50 hours shows "2天2:".
		long h = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() - System.currentTimeMillis()) / 3600000;
		return h / 24 + "天" + h % 24 + ":";
	}

	@Test
	public void depositCartShowsDepositAndCountdownPaysAndDeletes() throws Exception {
		Shop.newMemberLoggedIn();
		add("1", "2", "黑色", "2");
		add("7", "2", "灰色", "1");
		JSONArray server = cart(2);
		MainActivity a = cartTab();
		a.findViewById(R.id.rr_deposit_payment).performClick();
		Deposit_Fregment f = page(a, Deposit_Fregment.class);
		ListView lv = rows(f, 2);
		JSONObject r1 = server.getJSONObject(0);
		assertEquals("智能手环 心率版", text(row(lv, 1), R.id.tv_item_buy_name));
		assertEquals("2", text(row(lv, 1), R.id.et_shuliang_count));
		// The deposit shown is the row's count times its order_price.
		assertEquals(2 * Double.parseDouble(r1.getString("order_price")), money(text(row(lv, 1), R.id.tv_single_money)), 0.001);
		assertEquals(daysHours(r1.getString("end_time")), text(row(lv, 1), R.id.tv_item_buy_all));
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.chronometer1).getVisibility());

		row(lv, 1).findViewById(R.id.btn_goPayment).performClick();
		Ui.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = started(a, AppointmentActivity.class);
		// Paying one row sends only that row's spec, its cart id as caryouid and its count.
		assertEquals("1_2_黑色", next.getStringExtra("standard_yuyue"));
		assertEquals(r1.getString("id"), next.getStringExtra("caryouid"));
		assertEquals("2", next.getStringExtra("count"));

		// Deposit rows use their own delete view, iv_item_buy_del2.
		row(lv, 2).findViewById(R.id.iv_item_buy_del2).performClick();
		confirm();
		rows(f, 1);
		assertEquals(1, cart(2).length());
	}

	private static void addAddress() throws Exception {
		Shop.asMember("addr", "type", "add", "name", "张三", "phone", "13800000000", "province", "浙江省", "city", "杭州市",
				"county", "西湖区", "addr", "文三路1号");
	}

	/** An order of the pre-sale with its deposit paid (through the payment provider's report), due its balance. */
	private static String depositPaidOrder(String product) throws Exception {
		// Uses the member's first address for the order.
		String addr = Shop.asMember("addr", "type", "list").getJSONArray("return_data").getJSONObject(0).getString("id");
		JSONObject o = Shop.asMember("order", "type", "submit", "post_type", "快递", "addr_id", addr, "product", product,
				"pay_type", "0", "remarks", "");
		String id = o.getJSONObject("return_data").getString("order_id");
		// Requests the deposit payment (money_type 2), then posts the provider's success report to
		// notify_url with the returned trade number and fee.
		JSONObject pay = Shop.asMember("order", "type", "pay", "pay_order", id, "money_type", "2", "pay_type", "1");
		assertEquals("success", Shop.post(pay.getString("notify_url"), "out_trade_no", pay.getString("out_trade_no"),
				"trade_status", "TRADE_SUCCESS", "total_fee", pay.getString("total_fee")));
		return id;
	}

	@Test
	public void balanceDuePageShowsCountdownCancelsAndPays() throws Exception {
		Shop.newMemberLoggedIn();
		addAddress();
		String first = depositPaidOrder("1_1_黑色");
		String second = depositPaidOrder("4_2_标准款");
		// The first entry of the balance-due list's first page is the newest order, which the page
		// shows in row 1.
		JSONObject newest = Shop.asMember("order", "type", "pay_end_list", "dpage", "1").getJSONObject("return_data")
				.getJSONArray("list").getJSONObject(0);
		MainActivity a = cartTab();
		a.findViewById(R.id.rr_retainage_payment).performClick();
		Retainage_Fregment f = page(a, Retainage_Fregment.class);
		ListView lv = rows(f, 2);
		assertEquals("家用空气净化器", text(row(lv, 1), R.id.tv_item_buy_name));
		assertEquals("2", text(row(lv, 1), R.id.et_shuliang_count));
		// The balance shown is product_total minus product_earnest, with the countdown running to
		// the product's pay_time.
		assertEquals(Double.parseDouble(newest.getString("product_total")) - Double.parseDouble(newest.getString("product_earnest")),
				money(text(row(lv, 1), R.id.tv_single_money)), 0.001);
		assertEquals(daysHours(newest.getJSONArray("order_product").getJSONObject(0).getString("pay_time")),
				text(row(lv, 1), R.id.tv_item_buy_all));

		row(lv, 1).findViewById(R.id.iv_item_buy_del).performClick();
		confirm();
		Ui.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("订单已取消"));
		rows(f, 1);
		// Deleting a balance-due row cancels the order on the server.
		assertEquals("已取消", Shop.asMember("order", "type", "info", "order_id", second).getJSONObject("return_data")
				.getString("order_status"));

		// Pulling up with no further page shows a toast and keeps the one remaining row.
		f.onPullUpToRefresh(null);
		Ui.until(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ((List<?>) field(f, "list")).size());
		row(lv, 1).findViewById(R.id.btn_goPayment).performClick();
		// Paying the balance opens OrderFinishActivity for the remaining, first order.
		assertEquals(first, started(a, OrderFinishActivity.class).getStringExtra("order_id"));
	}

	@Test
	public void pullDownOnEachCartPageTellsTheList() throws Exception {
		Shop.newMemberLoggedIn();
		addAddress();
		add("2", "1", "黑色", "1");
		add("1", "2", "黑色", "1");
		depositPaidOrder("1_1_黑色");
		MainActivity a = cartTab();
		Full_payment_Fregment full = page(a, Full_payment_Fregment.class);
		ListView lv = rows(full, 1);
		// Each page is refreshed and checked through OrdersTest.assertNotified, then waited on
		// until its single row is back.
		full.onRefresh(null);
		OrdersTest.assertNotified(lv);
		rows(full, 1);
		a.findViewById(R.id.rr_deposit_payment).performClick();
		Deposit_Fregment deposit = page(a, Deposit_Fregment.class);
		ListView dl = rows(deposit, 1);
		deposit.onRefresh(null);
		OrdersTest.assertNotified(dl);
		rows(deposit, 1);
		a.findViewById(R.id.rr_retainage_payment).performClick();
		Retainage_Fregment retainage = page(a, Retainage_Fregment.class);
		ListView rl = rows(retainage, 1);
		retainage.onPullDownToRefresh(null);
		OrdersTest.assertNotified(rl);
		rows(retainage, 1);
	}

	@Test
	public void cartPagesLetGoOfTheirReceiversWithTheScreen() throws Exception {
		Shop.newMemberLoggedIn();
		org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class)
				.setup();
		c.get().findViewById(R.id.buy_layout).performClick();
		Ui.waitFor(200);
		c.get().findViewById(R.id.rr_deposit_payment).performClick();
		Ui.waitFor(200);
		Object[] mine = { field(page(c.get(), Full_payment_Fregment.class), "mMessageReceiver"),
				field(page(c.get(), Deposit_Fregment.class), "mMessageReceiver") };
		// Both pages' receivers are registered for MESSAGE_RECEIVED_ACTION while the screen lives,
		// and none of them remain after destroy.
		List<android.content.BroadcastReceiver> before = receivers();
		assertTrue(before.contains(mine[0]) && before.contains(mine[1]));
		c.pause().stop().destroy();
		List<android.content.BroadcastReceiver> after = receivers();
		assertTrue(!after.contains(mine[0]) && !after.contains(mine[1]));
	}

	private static List<android.content.BroadcastReceiver> receivers() {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(Deposit_Fregment.MESSAGE_RECEIVED_ACTION));
	}

	@Test
	public void loggedOutEachCartPageLinksToLogin() throws Exception {
		// No member is logged in here, so every page shows its login link.
		MainActivity a = cartTab();
		int[] tabs = { R.id.rr_full_payment, R.id.rr_deposit_payment, R.id.rr_retainage_payment };
		Class<?>[] pages = { Full_payment_Fregment.class, Deposit_Fregment.class, Retainage_Fregment.class };
		for (int i = 0; i < 3; i++) {
			a.findViewById(tabs[i]).performClick();
			Ui.waitFor(100);
			@SuppressWarnings("unchecked")
			View v = page(a, (Class<Fragment>) pages[i]).getView();
			TextView link = (TextView) v.findViewById(R.id.tv_konggouwuche);
			assertEquals("登录查看购物车", link.getText().toString());
			assertTrue(link.isShown());
			link.performClick();
			// Each link must start SignActivity; started() pops it, so the next page's check sees
			// only its own start.
			started(a, SignActivity.class);
		}
	}

	@Test
	public void cartReloadsWhenAnOrderIsPlaced() throws Exception {
		Shop.newMemberLoggedIn();
		addAddress();
		add("2", "1", "黑色", "1");
		MainActivity a = cartTab();
		Full_payment_Fregment f = page(a, Full_payment_Fregment.class);
		ListView lv = rows(f, 1);
		// Added on the server only after the page loaded, so the page's list still holds just
		// product 2 when everything is selected.
		add("6", "1", "标准款", "1");
		f.getView().findViewById(R.id.lly_left).performClick();
		f.getView().findViewById(R.id.btn_jiesuan).performClick();
		Ui.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		AppointmentActivity ap = Robolectric.buildActivity(AppointmentActivity.class, started(a, AppointmentActivity.class))
				.setup().get();
		ap.findViewById(R.id.rl_yugou_send).performClick();
		android.app.AlertDialog send = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((TextView) send.findViewById(R.id.et_send_want)).setText("顺丰");
		// Fills the delivery-method dialog before the address is chosen and the order is
		// submitted.
		send.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ap.findViewById(R.id.ll_yugou_address).performClick();
		MyAddressActivity addr = Robolectric.buildActivity(MyAddressActivity.class, started(ap, MyAddressActivity.class))
				.setup().get();
		ListView al = (ListView) addr.findViewById(R.id.lv_myAdress);
		Ui.until(() -> al.getChildCount() > 0);
		al.getChildAt(0).findViewById(R.id.ll_content).performClick();
		ap.findViewById(R.id.tv_yugou_tijiao).performClick();
		Ui.until(() -> {
			List<?> l = (List<?>) field(f, "list");
			// Placing the order makes the page reload, and its list now holds only product 6, the
			// row it had never loaded before.
			return l.size() == 1 && "6".equals(((BuyBean) l.get(0)).getAdvance_id());
		});
		assertEquals(QuerenActivity.class.getName(), shadowOf(ap).getNextStartedActivity().getComponent().getClassName());
		Ui.waitFor(300);
		// The reload clears the selection; selecting all again counts every loaded row.
		assertEquals("结算(0)", text(f.getView(), R.id.btn_jiesuan));
		f.getView().findViewById(R.id.lly_left).performClick();
		assertEquals("结算(" + ((List<?>) field(f, "list")).size() + ")", text(f.getView(), R.id.btn_jiesuan));
	}
}
