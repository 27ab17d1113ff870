/*
 * Tests the detail screens for ended pre-sales (DetailActivity) and upcoming ones
 * (NextDetailActivity) against the running backend. The fields on each screen are compared with
 * item info from the API. The want-to-buy dialog and the notice buttons are driven through their
 * views, and the results are judged by toasts and by reading the API again. Carousel and countdown
 * handlers are checked to stop once a screen is left. The helpers build each activity with the
 * extras a list would send and wait for the name view to fill, which marks the detail as loaded.
 * One test rewrites an order in the backend store through reflection and moves an item's end times
 * through an admin endpoint, restoring them in finally.
 */
package com.lanratia.xishou;

import static com.lanratia.xishou.HomeDetailActivityTest.info;
import static com.lanratia.xishou.HomeDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The ended pre-sale's detail (DetailActivity) and the upcoming one's (NextDetailActivity). */
@RunWith(ShopTestRunner.class)
public class DetailActivityTest {

	/** Opens an ended pre-sale as the history list does, with the final price the list shows. */
	private static DetailActivity ended(String id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("PUD_ID", id)
				.putExtra("final_price", info(id).getString("final_price"));
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
		// An empty name means the detail request has not yet returned, so callers never read
		// fields before the load.
		Ui.until(() -> text(a, R.id.tv_history_name).length() > 0);
		return a;
	}

	private static NextDetailActivity upcoming(String id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NextDetailActivity.class).putExtra("PUD_ID", id)
				.putExtra("refresh_time", "15");
		NextDetailActivity a = Robolectric.buildActivity(NextDetailActivity.class, i).setup().get();
		Ui.until(() -> text(a, R.id.tv_nextDetail_name).length() > 0);
		return a;
	}

	/** Taps the want-to-buy button, steps the dialog's quantity from 1 by the given +/- taps, confirms. */
	private static void wantBuy(Activity a, int button, int step, String reply) throws Exception {
		a.findViewById(button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The sign of step picks add or reduce and its size sets the number of taps; step 2 takes
		// the quantity from 1 to 3, and step -1 takes it to 0.
		for (int k = 0; k < Math.abs(step); k++)
			d.findViewById(step > 0 ? R.id.tv_shuliang_add : R.id.tv_shuliang_reduce).performClick();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only this exact toast ends the wait, so a different reply makes the test time out.
		Ui.until(() -> reply.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void notice(Activity a, int button, String id) throws Exception {
		a.findViewById(button).performClick();
		Ui.until(() -> "提醒设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// The notice counts as set only if the member's notice list holds this product id as a
		// JSON string field.
		assertTrue(Shop.asMember("advance", "type", "notice_list").toString().contains("\"product_id\":\"" + id + "\""));
	}

	@Test
	public void endedDetailTakesWantToBuyAndShelfNotice() throws Exception {
		Shop.newMemberLoggedIn();
		JSONObject before = info("12");
		DetailActivity a = ended("12");
		assertEquals("纯棉床品四件套|¥ 269.00|¥ 299.00|400 件|" + before.getString("end_time") + "|" + before.getString("pnums")
				+ " 件", text(a, R.id.tv_history_name, R.id.tv_historyDetail_lastPrice, R.id.tv_historyDetail_notprice,
						R.id.tv_historyDetail_buyCount, R.id.tv_historyDetail_jieshuTime, R.id.tv_historyDetail_productCount));

		wantBuy(a, R.id.tv_historyDetail_buymore, 2, "求购信息已提交");
		a = ended("12");
		// Wanting 3 pieces must raise pnums by 3 and rnums by 1; the screen is reopened so both
		// counts are fetched again.
		assertEquals(Integer.parseInt(before.getString("pnums")) + 3 + " 件|" + (Integer.parseInt(before.getString("rnums")) + 1)
				+ " 人", text(a, R.id.tv_historyDetail_productCount, R.id.tv_historyDetail_personCount));
		notice(a, R.id.tv_historyDetail_shangjia, "12");
	}

	@Test
	public void upcomingDetailTakesWantToBuyAndStartNotice() throws Exception {
		Shop.newMemberLoggedIn();
		JSONObject before = info("9");
		NextDetailActivity a = upcoming("9");
		assertEquals("防抖运动相机", text(a, R.id.tv_nextDetail_name));
		assertEquals("1499.00|1399.00|1299.00|1199.00",
				text(a, R.id.tv_next_price1, R.id.tv_next_price2, R.id.tv_next_price3, R.id.tv_next_price4));
		assertEquals("1|40|80|150|200", text(a, R.id.tv_nextDetail_number1, R.id.tv_nextDetail_number2,
				R.id.tv_nextDetail_number3, R.id.tv_nextDetail_number4, R.id.tv_nextDetail_number5));
		assertEquals("1499.00|30%", text(a, R.id.tv_nextDetail_priceNow, R.id.tv_nextDingjin));
		// The wait lets the countdown tick before it is compared with the server's seconds to
		// start, allowing 5 seconds either way.
		Ui.waitFor(1200);
		assertEquals(HomeDetailActivityTest.secondsTo(before, "start_time"), HomeDetailActivityTest.shown(a, R.id.nextDetail_cho), 5);

		// One add tap means 2 pieces, which is why pnums must rise by exactly 2.
		wantBuy(a, R.id.tv_next_buymore, 1, "已记录您的购买意向");
		assertEquals(Integer.parseInt(before.getString("pnums")) + 2, Integer.parseInt(info("9").getString("pnums")));
		notice(a, R.id.tv_next_shangjia, "9");

		// After leaving, the countdown is read once pending ticks have had time to run, and it
		// must stay the same for 2.5 more seconds.
		a.findViewById(R.id.iv_nextDetail_back).performClick();
		Ui.waitFor(1500);
		String left = text(a, R.id.nextDetail_cho);
		Ui.waitFor(2500);
		assertEquals("the countdown stops once the screen is left", left, text(a, R.id.nextDetail_cho));
	}

	@Test
	public void wantToBuyNeedsLoginAndAQuantity() throws Exception {
		DetailActivity a = ended("13");
		a.findViewById(R.id.tv_historyDetail_buymore).performClick();
		// Without a login the tap only shows a toast and opens no dialog.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Shop.newMemberLoggedIn();
		String wanted = info("13").getString("pnums");
		// One reduce tap brings the quantity to 0, which is rejected, and the server-side pnums
		// must stay unchanged.
		wantBuy(ended("13"), R.id.tv_historyDetail_buymore, -1, "请输入正确的数量");
		assertEquals(wanted, info("13").getString("pnums"));
	}

	/** Clears the dialog's quantity, taps the button and returns the quantity shown. */
	private static String stepFromEmpty(Activity a, int button, int step) {
		a.findViewById(button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText count = (EditText) d.findViewById(R.id.et_shuliang_count);
		// An emptied field counts as 0, so reduce shows "0" and not a negative number, and add
		// shows "1".
		count.setText("");
		d.findViewById(step).performClick();
		return count.getText().toString();
	}

	@Test
	public void aClearedQuantityStepsFromZero() throws Exception {
		Shop.newMemberLoggedIn();
		assertEquals("0", stepFromEmpty(ended("13"), R.id.tv_historyDetail_buymore, R.id.tv_shuliang_reduce));
		assertEquals("1", stepFromEmpty(ended("13"), R.id.tv_historyDetail_buymore, R.id.tv_shuliang_add));
		assertEquals("0", stepFromEmpty(upcoming("9"), R.id.tv_next_buymore, R.id.tv_shuliang_reduce));
		assertEquals("1", stepFromEmpty(upcoming("9"), R.id.tv_next_buymore, R.id.tv_shuliang_add));
	}

	/** Leaves the screen once its carousel runs (message what): no carousel step stays queued. */
	static void carouselStopsOnLeaving(ActivityController<? extends Activity> c, int what) throws Exception {
		// Reads the private handler field, and waits until a carousel message is queued so the
		// final check proves it was removed rather than never sent.
		Handler h = (Handler) OrderTest.get(c.get(), "handler");
		Ui.until(() -> h.hasMessages(what));
		// finish followed by the full pause, stop, destroy sequence must leave no message with
		// that what code queued.
		c.get().finish();
		c.pause().stop().destroy();
		assertFalse(h.hasMessages(what));
	}

	@Test
	public void leavingStopsTheCarousel() throws Exception {
		carouselStopsOnLeaving(Robolectric.buildActivity(DetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("PUD_ID", "12")).setup(),
				DetailActivity.WHAT_NEXT_PAGE);
		carouselStopsOnLeaving(Robolectric.buildActivity(NextDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NextDetailActivity.class).putExtra("PUD_ID", "9")).setup(),
				NextDetailActivity.WHAT_NEXT_PAGE);
	}

	@Test
	public void buyersShowAnAfternoonOrderTime() throws Exception {
		HomeDetailActivityTest.buyAsOther("2", 1, "白色");
		Calendar t = Calendar.getInstance();
		t.add(Calendar.DATE, -1);
		t.set(t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DATE), 15, 4, 5);
		java.lang.reflect.Method get = Class.forName("shopserver.Store").getDeclaredMethod("get");
		get.setAccessible(true);
		Object store = get.invoke(null);
		synchronized (store) { // the order was placed yesterday at 15:04:05 and paid
			List<?> orders = (List<?>) OrderTest.get(store, "orders");
			Object order = orders.get(orders.size() - 1);
			java.lang.reflect.Field time = order.getClass().getDeclaredField("time"), status = order.getClass()
					.getDeclaredField("status");
			time.setAccessible(true);
			// Dividing and multiplying by 1000 drops the milliseconds, so the stored time is a
			// whole second and renders as exactly 15:04:05.
			time.setLong(order, t.getTimeInMillis() / 1000 * 1000);
			status.setAccessible(true);
			status.set(order, "待发货");
		}
		JSONObject before = info("2");
		// The restore below sends seconds divided by 3600, so these values are in hours: -0.01
		// puts the end 36 seconds in the past and the payment deadline one hour ahead.
		Shop.post("http://www.shop.example/admin/advance.php", "id", "2", "end", "-0.01", "pay_end", "1");
		try {
			ListView buyers = (ListView) ended("2").findViewById(R.id.lv_history_buyer);
			Ui.until(() -> buyers.getAdapter() != null);
			// The buyer time must show the order's date as yyyy/MM/dd and the hour in 24-hour
			// form, 15 rather than 03.
			assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(t.getTime()) + " 15:04:05", ((TextView) buyers.getAdapter()
					.getView(0, null, buyers).findViewById(R.id.tv_buyer_time)).getText().toString());
		} finally {
			// Puts back the end and payment times from the snapshot taken before the change, even
			// when the assertion fails.
			Shop.post("http://www.shop.example/admin/advance.php", "id", "2", "end", HomeDetailActivityTest.secondsTo(before,
					"end_time") / 3600.0 + "", "pay_end", HomeDetailActivityTest.secondsTo(before, "pay_time") / 3600.0 + "");
		}
	}

	@Test
	public void tapsBeforeTheDetailArrivesDoNotCrash() throws Exception {
		// No item has id 999, so the detail never loads and the screen keeps its empty state.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("PUD_ID", "999");
		Activity a = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
		Ui.until(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Dragging the unloaded scroll view to the bottom must give null and not throw.
		assertNull(GraphicDetailsActivityTest.dragToBottom(a, R.id.sc_history));
		a.findViewById(R.id.tv_historyDetail_buymore).performClick();
		assertEquals("数据加载中...", ShadowToast.getTextOfLatestToast());

		i = new Intent(RuntimeEnvironment.getApplication(), NextDetailActivity.class).putExtra("PUD_ID", "999");
		Activity n = Robolectric.buildActivity(NextDetailActivity.class, i).setup().get();
		// The upcoming screen has no not-found toast to wait for, so the test waits a fixed half
		// second instead.
		Ui.waitFor(500);
		assertNull(GraphicDetailsActivityTest.dragToBottom(n, R.id.sc_next));
		n.findViewById(R.id.tv_next_buymore).performClick();
		assertEquals("数据加载中...", ShadowToast.getTextOfLatestToast());
		n.finish();
	}
}
