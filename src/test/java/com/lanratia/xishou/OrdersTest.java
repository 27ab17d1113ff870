/*
 * Tests the member's order list, the sample order list, the order detail and the refund list
 * against the test server. Orders are placed, paid, shipped and confirmed straight through the
 * server API. The screens are then built, and their rows, tabs and buttons are checked against the
 * status the server reports afterwards. The list helpers unwrap the pull-to-refresh list's header
 * adapter, so counts and positions refer to orders only. member() sets phone and addrId, which the
 * order and balance helpers rely on, so it must run first in each test.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratia.xishou.bean.OrdersBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** My orders (BuyOrderActivity), sample orders (SampleOrderActivity) and the order detail, against the server. */
@RunWith(ShopTestRunner.class)
public class OrdersTest {

	/**
	 * Login phone of the member made by member(), reused to set the pay password.
	 */
	private String phone;
	/**
	 * Id of that member's only address, sent with every order().
	 */
	private String addrId;

	/** A fresh member, logged in, with a delivery address. */
	private void member() throws Exception {
		phone = Shop.newMemberLoggedIn();
		Shop.asMember("addr", "type", "add", "name", "张三", "phone", phone, "province", "广东省", "city", "深圳市",
				"county", "南山区", "addr", "科技园1号", "postcode", "518000");
		// The list's first entry is taken as the address just added, since a fresh member has no
		// other.
		JSONArray l = Shop.asMember("addr", "type", "list").getJSONArray("return_data");
		addrId = l.getJSONObject(0).getString("id");
	}

	/** Places an order through the server (submit, submit_batch or submit_sample) and returns its id. */
	private String order(String type, String product) throws Exception {
		JSONObject r = Shop.asMember("order", "type", type, "post_type", "快递", "addr_id", addrId, "product", product,
				"pay_type", "0", "remarks", "");
		assertEquals(r.toString(), "1", r.getString("state"));
		// submit_sample returns order_id at the top level, the other types inside return_data.
		return type.equals("submit_sample") ? r.getString("order_id") : r.getJSONObject("return_data").getString("order_id");
	}

	/** Sets the pay password and tops the balance up through recharge and the provider's notify. */
	private void balance() throws Exception {
		// Requests a code and sets pay password 123456 with it. It then recharges 5000 and
		// confirms the recharge through the notify endpoint as a successful trade, so later
		// balance payments have funds.
		Shop.asMember("gain_code", "type", "set_paypassword", "account", phone);
		Shop.asMember("password", "type", "set_paypassword", "phone", phone, "code", Shop.code(phone, "set_paypassword"),
				"new_password1", "123456", "new_password2", "123456");
		JSONObject r = Shop.asMember("recharge", "type", "recharge", "money", "5000", "pay_type", "1");
		assertEquals("success", Shop.post("http://www.shop.example/api/notify.php", "out_trade_no",
				r.getString("out_trade_no"), "trade_status", "TRADE_SUCCESS", "total_fee", "5000.00"));
	}

	private void payFull(String id) throws Exception {
		// Pays the whole order (money_type 1) with pay password 123456, so balance() must have
		// run.
		JSONObject r = Shop.asMember("order", "type", "pay", "pay_order", id, "pay_type", "0", "money_type", "1",
				"pay_password", "123456");
		assertEquals(r.toString(), "1", r.getString("state"));
	}

	private static void ship(String id) throws Exception {
		// Success is detected by a quoted "1" anywhere in the reply.
		assertTrue(Shop.post("http://www.shop.example/admin/ship.php?order_id=" + id).contains("\"1\""));
	}

	/** The order's status on the server, or "" once it left the user's list. */
	private static String status(String id) throws Exception {
		// Searches the first page of order types "1" then "2" and returns the first match. An
		// order beyond that page would also read as "".
		for (String t : new String[] { "1", "2" }) {
			JSONArray l = Shop.asMember("order", "type", "my_order", "order_type", t, "order_status", "0", "dpage", "1")
					.getJSONObject("return_data").getJSONArray("list");
			for (int i = 0; i < l.length(); i++)
				if (l.getJSONObject(i).getString("order_id").equals(id))
					return l.getJSONObject(i).getString("order_status");
		}
		return "";
	}

	private static ListView list(Activity a, int id) {
		// The pull-to-refresh widget wraps the ListView that holds the rows.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static Adapter rows(ListView lv) {
		// The list adds a header, so its adapter is a HeaderViewListAdapter whose wrapped adapter
		// holds only orders; this is null before the first load.
		return lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static int count(ListView lv) {
		return rows(lv) == null ? 0 : rows(lv).getCount();
	}

	/** The row view drawn for the order with this number, or null. */
	private static View row(ListView lv, String orderNo) {
		// Draws each row fresh and matches the displayed number by suffix, since a label precedes
		// it.
		for (int i = 0; i < count(lv); i++) {
			View v = rows(lv).getView(i, null, lv);
			if (((TextView) v.findViewById(R.id.tv_orders_number)).getText().toString().endsWith(orderNo))
				return v;
		}
		return null;
	}

	private static String no(String id) throws Exception {
		return Shop.asMember("order", "type", "info", "order_id", id).getJSONObject("return_data").getString("order_no");
	}

	private static String started(Activity a) {
		// Pops the next started activity and returns its class name, or null if none.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	private static void tab(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// A fixed 300 ms wait lets the tab's reload land.
		Ui.waitFor(300);
	}

	/**
	 * Ten cancelled orders plus one unpaid make eleven. The first page holds ten, one pull-up adds
	 * the eleventh, and another pull-up only shows the last-page toast.
	 */
	@Test
	public void buyOrderTabsListByStatusPageOnPullUpAndRowOpensDetail() throws Exception {
		member();
		for (int i = 0; i < 10; i++) {
			String id = order("submit", "1_1_黑色");
			Shop.asMember("order", "type", "cancel", "order_id", id, "cancel_descri", "未知");
		}
		String unpaid = order("submit", "1_1_白色");
		BuyOrderActivity a = Robolectric.buildActivity(BuyOrderActivity.class).setup().get();
		ListView lv = list(a, R.id.lv_buyorders);
		Ui.waitFor(500);
		assertEquals("first page once", 10, count(lv));
		a.onPullUpToRefresh((PullToRefreshListView) a.findViewById(R.id.lv_buyorders));
		Ui.until(() -> count(lv) == 11);
		a.onPullUpToRefresh((PullToRefreshListView) a.findViewById(R.id.lv_buyorders));
		Ui.until(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, count(lv));

		String full = order("submit_batch", "1_1_白色");
		// The unpaid tab now holds the unpaid deposit order and the unpaid full order.
		tab(a, R.id.rb_buyorders_parameter);
		assertEquals(2, count(lv));
		assertEquals("待付定金", ((TextView) row(lv, no(unpaid)).findViewById(R.id.tv_orders_state)).getText().toString());
		assertEquals("待付款", ((TextView) row(lv, no(full)).findViewById(R.id.tv_orders_state)).getText().toString());
		// Positions start at 1 because of the header. The newest order, the full one, comes first,
		// and both rows open the detail with the same state extra.
		for (int i = 1; i <= 2; i++) {
			lv.performItemClick(null, i, 0);
			Intent detail = shadowOf(a).getNextStartedActivity();
			assertEquals(OrdersDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(i == 1 ? full : unpaid, detail.getStringExtra("order_id"));
			assertEquals("daifudingjin", detail.getStringExtra("state"));
		}
		tab(a, R.id.rb_buyorders_recommend);
		assertEquals(0, count(lv));
		// The finished tab lists the ten cancelled orders.
		tab(a, R.id.rb_buyorders_finish);
		assertEquals(10, count(lv));
	}

	/**
	 * Finds the order's row by its number and returns the given button in it.
	 */
	private static View button(ListView lv, String id, int button) throws Exception {
		return row(lv, no(id)).findViewById(button);
	}

	/**
	 * Sets up two unpaid deposit orders, one shipped full order and one shipped and received, then
	 * acts on each from the list.
	 */
	@Test
	public void buyOrderListActionsChangeTheOrderOnTheServer() throws Exception {
		member();
		balance();
		String unpaid = order("submit", "1_1_白色"), other = order("submit", "1_1_白色");
		String shipped = order("submit_batch", "1_1_黑色"), done = order("submit_batch", "1_1_黑色");
		payFull(shipped);
		payFull(done);
		ship(shipped);
		ship(done);
		Shop.asMember("order", "type", "confirm_receipt", "order_id", done);
		BuyOrderActivity a = Robolectric.buildActivity(BuyOrderActivity.class).setup().get();
		ListView lv = list(a, R.id.lv_buyorders);
		Ui.waitFor(300);
		assertEquals(4, count(lv));
		// Cancelling from the all tab keeps the row and only changes its state text, so the count
		// stays four.
		button(lv, other, R.id.btn_orders_ok).performClick();
		Ui.until(() -> row(lv, no(other)) != null
				&& "已取消".equals(((TextView) button(lv, other, R.id.tv_orders_state)).getText().toString()));
		assertEquals(4, count(lv));
		assertEquals("已取消", status(other));
		tab(a, R.id.rb_buyorders_parameter);
		// Only the unpaid deposit order remains here once the other is cancelled and the full
		// orders are paid.
		assertEquals(1, count(lv));

		button(lv, unpaid, R.id.btn_orders_no).performClick();
		Intent queren = shadowOf(a).getNextStartedActivity();
		assertEquals(unpaid, queren.getStringExtra("order_id"));
		QuerenActivity q = Robolectric.buildActivity(QuerenActivity.class, queren).setup().get();
		// Waits until the confirmation screen has set queren_money before paying from it.
		Ui.until(() -> field(q, "queren_money") != null);
		q.findViewById(R.id.tv_queren_buy).performClick();
		payByBalance(shadowOf(q).getNextStartedActivity());
		// Paying the deposit moves the order to balance due.
		Ui.until(() -> "待付余款".equals(status(unpaid)));

		tab(a, R.id.rb_buyorders_recommend);
		button(lv, shipped, R.id.btn_orders_ok).performClick();
		// Confirming receipt removes the shipped order from this tab.
		Ui.until(() -> count(lv) == 0);
		assertEquals("已完成", status(shipped));

		tab(a, R.id.rb_buyorders_finish);
		button(lv, done, R.id.btn_orders_comment).performClick();
		Intent comment = shadowOf(a).getNextStartedActivity();
		assertEquals(MyCommentActivity.class.getName(), comment.getComponent().getClassName());
		// The comment screen is given the id of the order's first product line, not the order id.
		assertEquals(line(done), comment.getStringExtra("order_id"));
		button(lv, done, R.id.btn_orders_ok).performClick();
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeDetailActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("1", again.getStringExtra("PUD_ID"));
		// Deleting the finished order removes its row, and the order disappears from the server
		// lists.
		int before = count(lv);
		button(lv, done, R.id.btn_orders_no).performClick();
		Ui.until(() -> count(lv) == before - 1);
		assertEquals("", status(done));
	}

	/**
	 * Id of the order's first product line, as passed to the comment screen.
	 */
	private static String line(String id) throws Exception {
		return Shop.asMember("order", "type", "info", "order_id", id).getJSONObject("return_data")
				.getJSONArray("order_product").getJSONObject(0).getString("id");
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Pays in ChosePayActivity, started as the intent says, with the balance and the pay password. */
	private static void payByBalance(Intent choose) throws Exception {
		assertEquals(ChosePayActivity.class.getName(), choose.getComponent().getClassName());
		ChosePayActivity c = Robolectric.buildActivity(ChosePayActivity.class, choose).setup().get();
		c.findViewById(R.id.rl_chosepay_yue).performClick();
		c.findViewById(R.id.btn_chosepay_pay).performClick();
		// The password popup is read from the activity's pw field; the password is typed into it
		// and confirmed.
		android.widget.PopupWindow pw = (android.widget.PopupWindow) field(c, "pw");
		((TextView) pw.getContentView().findViewById(R.id.et_pw_chosePay)).setText("123456");
		pw.getContentView().findViewById(R.id.btn_pw_ok).performClick();
	}

	/** Opens the order's detail the way a click on its row in BuyOrderActivity does. */
	private static OrdersDetailActivity detail(String id, int tab) throws Exception {
		// Waits for the first load before switching tabs, so the tab's reply is the one listed.
		BuyOrderActivity a = Robolectric.buildActivity(BuyOrderActivity.class).setup().get();
		ListView lv = list(a, R.id.lv_buyorders);
		Ui.until(() -> count(lv) > 0);
		tab(a, tab);
		String no = no(id);
		Ui.until(() -> row(lv, no) != null);
		// Clicks every row whose bean carries the order number; the +1 skips the header.
		for (int i = 0; i < count(lv); i++)
			if (((OrdersBean) rows(lv).getItem(i)).getOrder_no().equals(no))
				lv.performItemClick(null, i + 1, 0);
		// The detail is built from the intent the row click started, and it is ready once its list
		// field is set.
		OrdersDetailActivity d = Robolectric.buildActivity(OrdersDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		Ui.until(() -> field(d, "list") != null);
		return d;
	}

	/**
	 * Covers the detail's pay, cancel, confirm receipt, comment, buy-again and delete actions,
	 * each checked by the server status afterwards.
	 */
	@Test
	public void orderDetailActionsChangeTheOrderOnTheServer() throws Exception {
		member();
		balance();
		String unpaid = order("submit", "1_1_白色"), other = order("submit", "1_1_白色");
		String shipped = order("submit_batch", "1_1_黑色");
		payFull(shipped);
		ship(shipped);

		OrdersDetailActivity d = detail(unpaid, R.id.rb_buyorders_parameter);
		assertEquals("去付款", ((TextView) d.findViewById(R.id.tv_orders_buy)).getText().toString());
		d.findViewById(R.id.iv_orderdetail_chosepay).performClick();
		payByBalance(shadowOf(d).getNextStartedActivity());
		Ui.until(() -> "待付余款".equals(status(unpaid)));

		d = detail(other, R.id.rb_buyorders_parameter);
		d.findViewById(R.id.tv_ordersdetail_quxiao).performClick();
		Ui.until(() -> "已取消".equals(status(other)));
		OrdersDetailActivity cancelled = d;
		// Cancelling starts MainActivity. The wait uses peek so the intent stays for started() to
		// take.
		Ui.until(() -> shadowOf(cancelled).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), started(d));

		OrdersDetailActivity s = detail(shipped, R.id.rb_buyorders_recommend);
		TextView buy = (TextView) s.findViewById(R.id.tv_orders_buy);
		assertEquals("确认收货", buy.getText().toString());
		buy.performClick();
		// After confirming, the same button reads as the comment action, and its next click opens
		// the comment screen.
		Ui.until(() -> "去评价".equals(buy.getText().toString()));
		assertEquals("已完成", status(shipped));
		buy.performClick();
		Intent comment = shadowOf(s).getNextStartedActivity();
		assertEquals(MyCommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(line(shipped), comment.getStringExtra("order_id"));

		d = detail(shipped, R.id.rb_buyorders_finish);
		d.findViewById(R.id.tv_orders_buy).performClick();
		Intent again = shadowOf(d).getNextStartedActivity();
		assertEquals("1", again.getStringExtra("PUD_ID"));
		// Reopened to check and press the delete action of a finished order.
		d = detail(shipped, R.id.rb_buyorders_finish);
		assertEquals("删除订单", ((TextView) d.findViewById(R.id.tv_ordersdetail_quxiao)).getText().toString());
		d.findViewById(R.id.tv_ordersdetail_quxiao).performClick();
		Ui.until(() -> "".equals(status(shipped)));
	}

	/**
	 * Four sample orders: two unpaid, one shipped and one received. Each tab's count and buttons
	 * are checked as statuses change.
	 */
	@Test
	public void sampleOrdersListByTabActThroughTheAdapterAndReloadOnce() throws Exception {
		member();
		balance();
		String unpaid = order("submit_sample", "1_1_黑色"), other = order("submit_sample", "1_1_白色");
		String shipped = order("submit_sample", "1_1_黑色"), done = order("submit_sample", "1_1_粉色");
		for (String id : new String[] { shipped, done }) {
			payFull(id);
			ship(id);
		}
		Shop.asMember("order", "type", "confirm_receipt", "order_id", done);
		SampleOrderActivity a = Robolectric.buildActivity(SampleOrderActivity.class).setup().get();
		ListView lv = list(a, R.id.lv_sampleorder);
		Ui.waitFor(500);
		assertEquals(4, count(lv));
		// Newest first the list is done, shipped, other, unpaid, so position 1 is the shipped
		// order. Drawing it into the done row's view checks that the state text and the comment
		// button are reset when a view is reused.
		View reused = rows(lv).getView(1, row(lv, no(done)), lv); // the shipped row drawn into the done row's view
		assertEquals("已发货", ((TextView) reused.findViewById(R.id.tv_orders_state)).getText().toString());
		assertEquals(View.GONE, reused.findViewById(R.id.btn_orders_comment).getVisibility());
		tab(a, R.id.rb_sampleorder_parameter);
		assertEquals(2, count(lv));
		// The first unpaid sample row opens the detail with state daifukuan, unlike the deposit
		// state of pre-sale rows.
		lv.performItemClick(null, 1, 0);
		assertEquals("daifukuan", shadowOf(a).getNextStartedActivity().getStringExtra("state"));

		button(lv, other, R.id.btn_orders_ok).performClick();
		Ui.until(() -> "已取消".equals(status(other)));
		Ui.waitFor(300);
		// Here a cancelled order leaves the tab, so the count drops to one.
		assertEquals(1, count(lv));
		button(lv, unpaid, R.id.btn_orders_no).performClick();
		Intent queren = shadowOf(a).getNextStartedActivity();
		assertEquals("sample", queren.getStringExtra("SAMPLE"));
		QuerenActivity q = Robolectric.buildActivity(QuerenActivity.class, queren).setup().get();
		Ui.until(() -> field(q, "queren_money") != null);
		// A sample is paid in full through the whole-amount button, which moves it to awaiting
		// shipment.
		q.findViewById(R.id.tv_app_allmoney).performClick();
		payByBalance(shadowOf(q).getNextStartedActivity());
		Ui.until(() -> "待发货".equals(status(unpaid)));

		// A new screen is built so its first load shows the new statuses.
		a = Robolectric.buildActivity(SampleOrderActivity.class).setup().get();
		ListView lv2 = list(a, R.id.lv_sampleorder);
		Ui.until(() -> count(lv2) > 0);
		tab(a, R.id.rb_sampleorder_recommend);
		// Awaiting shipment now holds the just-paid sample and the shipped one.
		assertEquals(2, count(lv2));
		button(lv2, shipped, R.id.btn_orders_ok).performClick();
		Ui.until(() -> "已完成".equals(status(shipped)));
		Ui.waitFor(300);
		assertEquals(1, count(lv2));

		tab(a, R.id.rb_sampleorder_finish);
		// Finished holds done, shipped and the cancelled order; deleting done later leaves two.
		assertEquals(3, count(lv2));
		button(lv2, done, R.id.btn_orders_comment).performClick();
		Intent comment = shadowOf(a).getNextStartedActivity();
		assertEquals(MyCommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(line(done), comment.getStringExtra("order_id"));
		button(lv2, done, R.id.btn_orders_ok).performClick();
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("PUD_ID"));
		button(lv2, done, R.id.btn_orders_no).performClick();
		Ui.until(() -> "".equals(status(done)));
		Ui.waitFor(300);
		assertEquals(2, count(lv2));
	}

	/**
	 * Pre-sale info for the advance id, fetched without a member session.
	 */
	private static JSONObject advance(int id) throws Exception {
		return Shop.api("advance", "type", "advance_info", "advance_id", String.valueOf(id)).getJSONObject("return_data");
	}

	/** Units still to sell to pass the count of the advance's next price tier, or 0 if none is left within stock. */
	private static int toNextTier(JSONObject a) throws Exception {
		int sales = a.getInt("sales_num");
		JSONArray tiers = a.getJSONArray("advance_price");
		for (int i = 0; i < tiers.length(); i++) {
			// Worked example: with sales of 15 and tier counts 20 and 50, the first tier needs 20
			// + 1 − 15 = 6. If 6 + 15 is below total, the answer is 6 or min_num if larger. With
			// sales of 25 the first tier gives −4 and the second gives 26.
			int need = tiers.getJSONObject(i).getInt("num") + 1 - sales;
			if (need > 0)
				return need + sales < a.getInt("total") ? Math.max(need, a.getInt("min_num")) : 0;
		}
		return 0;
	}

	@Test
	public void refundAfterAnotherMemberPassesATierExpandsAndDeletes() throws Exception {
		// Picks the advance among ids 1 to 7 that needs the fewest units to pass a tier; best 0
		// means none is found yet.
		int best = 0;
		for (int id = 1; id <= 7; id++) {
			int need = toNextTier(advance(id));
			if (need > 0 && (best == 0 || need < toNextTier(advance(best))))
				best = id;
		}
		JSONObject adv = advance(best);
		String spec = adv.getJSONArray("standard_all").getString(0);
		member();
		balance();
		// This member buys the minimum and pays in full before the other member's order passes the
		// tier.
		String mine = order("submit_batch", best + "_" + adv.getInt("min_num") + "_" + spec);
		payFull(mine);

		// A second member is registered and logged in by hand, and its session pairs in as are
		// appended to each call.
		String other = Shop.register("123456");
		JSONObject b = Shop.api("login", "type", "login", "name", other, "password", "123456", "token", "t")
				.getJSONObject("return_data");
		String[] as = { "member_id", b.getString("member_id"), "session_key", b.getString("session_key") };
		Shop.api("addr", "type", "add", "name", "李四", "phone", other, "addr", "中山路2号", as[0], as[1], as[2], as[3]);
		String addr = Shop.api("addr", "type", "list", as[0], as[1], as[2], as[3]).getJSONArray("return_data")
				.getJSONObject(0).getString("id");
		// Orders exactly the units still needed, so the sales pass the tier count.
		JSONObject r = Shop.api("order", "type", "submit", "post_type", "快递", "addr_id", addr, "product",
				best + "_" + toNextTier(advance(best)) + "_" + spec, "pay_type", "0", "remarks", "", as[0], as[1], as[2], as[3]);
		assertEquals(r.toString(), "1", r.getString("state"));

		// The refund screen must list one row, for this member's paid order.
		PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class).setup().get();
		ListView lv = list(p, R.id.lv_payment);
		Ui.until(() -> count(lv) == 1);
		View row = rows(lv).getView(0, null, lv);
		assertTrue(((TextView) row.findViewById(R.id.tv_payment_orderNum)).getText().toString().endsWith(no(mine)));
		// Rows start collapsed; the toggle expands them and shows the product list.
		assertEquals(View.GONE, row.findViewById(R.id.ll_myPayment).getVisibility());
		row.findViewById(R.id.ll_payment_toggle).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_myPayment).getVisibility());
		ListView products = (ListView) row.findViewById(R.id.lv_payment_pro);
		View product = products.getAdapter().getView(0, null, products);
		assertEquals(adv.getString("product_name"), ((TextView) product.findViewById(R.id.tv_payment_name)).getText().toString());
		product.findViewById(R.id.rl_payment_his).performClick();
		// The history dialog lists as many entries as the server's tuikuan_history for the first
		// refund.
		ListView history = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialogPayment);
		assertEquals(Shop.asMember("advance", "type", "refund").getJSONArray("return_data").getJSONObject(0)
				.getJSONArray("tuikuan_history").length(), history.getAdapter().getCount());
		// A fresh view of the same row must stay expanded, so the toggle state is kept outside the
		// view.
		View redrawn = rows(lv).getView(0, null, lv);
		assertEquals("drawn as toggled", View.VISIBLE, redrawn.findViewById(R.id.ll_myPayment).getVisibility());
		assertEquals(1, ((ListView) redrawn.findViewById(R.id.lv_payment_pro)).getAdapter().getCount());
		// A pull-down must notify the list straight away, and the reload then brings the row back.
		p.onPullDownToRefresh(null);
		assertNotified(lv);
		Ui.until(() -> count(lv) == 1);

		// Deleting through the confirm dialog empties both the screen and the server's refund
		// list.
		redrawn.findViewById(R.id.tv_payment_del).performClick();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)
				.performClick();
		Ui.until(() -> count(lv) == 0);
		Ui.until(() -> Shop.asMember("advance", "type", "refund").getJSONArray("return_data").length() == 0);
	}

	/**
	 * A paid but unshipped order refuses both confirm receipt and delete. The server's reasons
	 * appear as toasts, and the row and status stay unchanged.
	 */
	@Test
	public void refusedActionsLeaveTheRowAndShowWhy() throws Exception {
		member();
		balance();
		String paid = order("submit_batch", "1_1_黑色");
		payFull(paid);
		BuyOrderActivity a = Robolectric.buildActivity(BuyOrderActivity.class).setup().get();
		ListView lv = list(a, R.id.lv_buyorders);
		Ui.until(() -> count(lv) == 1);
		tab(a, R.id.rb_buyorders_recommend);
		button(lv, paid, R.id.btn_orders_ok).performClick();
		Ui.until(() -> "订单尚未发货".equals(ShadowToast.getTextOfLatestToast()));
		button(lv, paid, R.id.btn_orders_no).performClick();
		Ui.until(() -> "订单状态为待发货，不能删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, count(lv));
		assertEquals("待发货", status(paid));
	}

	/** The list view was told of every change of its rows (a layout pass throws otherwise). */
	static void assertNotified(ListView lv) {
		// ListView keeps its own count, which only follows the adapter after a change
		// notification.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	/**
	 * Switches to the unpaid tab, whose reply would hold one order, and at once to awaiting
	 * shipment. After the replies arrive the list must stay empty.
	 */
	@Test
	public void aLateReplyForATabLeftIsNotListed() throws Exception {
		member();
		order("submit", "1_1_白色");
		BuyOrderActivity a = Robolectric.buildActivity(BuyOrderActivity.class).setup().get();
		ListView lv = list(a, R.id.lv_buyorders);
		Ui.until(() -> count(lv) == 1);
		a.findViewById(R.id.rb_buyorders_parameter).performClick();
		a.findViewById(R.id.rb_buyorders_recommend).performClick();
		Ui.until(() -> a.findViewById(R.id.lv_buyorders).getVisibility() == View.VISIBLE);
		Ui.waitFor(300);
		assertEquals(0, count(lv));
	}

	/**
	 * The pre-sale order appears only in the order list and the sample order only in the sample
	 * list, so each list holds one row. Right after a pull-down the list must already know of the
	 * change.
	 */
	@Test
	public void pullDownWhileOrdersAreShownTellsTheList() throws Exception {
		member();
		order("submit", "1_1_白色");
		order("submit_sample", "1_1_黑色");
		BuyOrderActivity a = Robolectric.buildActivity(BuyOrderActivity.class).setup().get();
		ListView lv = list(a, R.id.lv_buyorders);
		Ui.until(() -> count(lv) == 1);
		a.onPullDownToRefresh(null);
		assertNotified(lv);
		Ui.until(() -> count(lv) == 1);
		SampleOrderActivity s = Robolectric.buildActivity(SampleOrderActivity.class).setup().get();
		ListView sl = list(s, R.id.lv_sampleorder);
		Ui.until(() -> count(sl) == 1);
		s.onPullDownToRefresh(null);
		assertNotified(sl);
		Ui.until(() -> count(sl) == 1);
	}

	@Test
	public void detailButtonsBeforeTheOrderArrivesWait() throws Exception {
		member();
		String id = order("submit", "1_1_白色");
		// Only created, not started or resumed, so the order has not arrived when the buttons are
		// pressed.
		OrdersDetailActivity d = Robolectric.buildActivity(OrdersDetailActivity.class, new Intent()
				.putExtra("order_id", id).putExtra("allORpart", "part").putExtra("state", "zailaiyidan")).create().get();
		// Drains activities started during create, so the null check below concerns only the
		// clicks.
		while (shadowOf(d).getNextStartedActivity() != null)
			;
		d.findViewById(R.id.tv_orders_buy).performClick();
		d.findViewById(R.id.iv_orderdetail_chosepay).performClick();
		// Both buttons pressed before the order loads give the loading toast and start nothing.
		// Once list is set, the buy-again button opens the product.
		assertEquals("数据加载中...", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(d).getNextStartedActivity());
		Ui.until(() -> field(d, "list") != null);
		d.findViewById(R.id.tv_orders_buy).performClick();
		assertEquals("1", shadowOf(d).getNextStartedActivity().getStringExtra("PUD_ID"));
	}

	@Test
	public void orderWithoutProductsStillOffersItsButtons() throws Exception {
		member();
		BuyOrderActivity a = Robolectric.buildActivity(BuyOrderActivity.class).setup().get();
		ListView lv = list(a, R.id.lv_buyorders);
		Ui.waitFor(300);
		// Posts a reply under message code -32 to the activity's handler, describing a finished
		// order whose order_product is an empty string instead of an array. Its OK button must
		// still start the product detail.
		android.os.Handler h = (android.os.Handler) field(a, "handler");
		h.obtainMessage(-32, new JSONObject("{state:'1',return_data:{page:{page_total:'1'},list:[{order_id:'9',"
				+ "order_no:'N9',order_total:'1.00',product_total:'1.00',product_earnest:'1.00',order_status:'已完成',"
				+ "order_product:''}]}}")).sendToTarget();
		Ui.until(() -> count(lv) == 1);
		row(lv, "N9").findViewById(R.id.btn_orders_ok).performClick();
		assertEquals(HomeDetailActivity.class.getName(), started(a));
	}
}
