/*
 * Tests the in-progress sale's detail screen against the live server, with static helpers that
 * other tests reuse. open starts the screen as the home list does and waits for data, and text
 * joins view texts for compact assertions. member, as and buyAsOther act as a second account on
 * the server to change sales while the screen is open. Countdowns are turned into seconds by shown
 * and compared with the server's times through secondsTo, allowing a few seconds of slack. The
 * server is shared state, so tests that change it either work from current values or restore them
 * in finally.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The in-progress pre-sale's detail screen, opened as the home list opens it. */
@RunWith(ShopTestRunner.class)
public class HomeDetailActivityTest {

	/**
	 * Returns only once the name view is non-empty, meaning the detail request has answered, so
	 * callers can read fields or drag straight away.
	 */
	static HomeDetailActivity open(String id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HomeDetailActivity.class).putExtra("PUD_ID", id)
				.putExtra("CollectionORhome", "home");
		HomeDetailActivity a = Robolectric.buildActivity(HomeDetailActivity.class, i).setup().get();
		Ui.until(() -> text(a, R.id.tv_homedetail_name).length() > 0);
		return a;
	}

	/** The texts of the views, joined with "|". */
	static String text(Activity a, int... ids) {
		// Each id appends "|" and its text, and substring(1) drops the leading separator: texts
		// "a" and "b" build "|a|b" and return "a|b". At least one id is needed, since substring(1)
		// of an empty string throws.
		String s = "";
		for (int id : ids)
			s += "|" + ((TextView) a.findViewById(id)).getText();
		return s.substring(1);
	}

	static JSONObject info(String id) throws Exception {
		return Shop.api("advance", "type", "advance_info", "advance_id", id).getJSONObject("return_data");
	}

	/** Seconds from now to a time of the server's detail. */
	static long secondsTo(JSONObject d, String key) throws Exception {
		// Parses the server's time string in the JVM's default time zone, subtracts the current
		// time and truncates toward zero to whole seconds; a time already past gives a negative
		// count.
		return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(d.getString(key)).getTime() - System.currentTimeMillis())
				/ 1000;
	}

	/** Seconds shown by a countdown such as "5天3:7:9" or "27:3:9". */
	static long shown(Activity a, int id) {
		// Without a day part the split leaves one element, so the last element is always
		// hours:minutes:seconds; "5天3:7:9" gives 5·86400 + 3·3600 + 7·60 + 9 = 443229, and
		// "27:3:9" gives 97200 + 180 + 9 = 97389.
		String[] p = text(a, id).split("天");
		String[] t = p[p.length - 1].split(":");
		return (p.length > 1 ? Long.parseLong(p[0]) * 86400 : 0) + Long.parseLong(t[0]) * 3600 + Long.parseLong(t[1]) * 60
				+ Long.parseLong(t[2]);
	}

	/** A new member registered and logged in on the server (as another device would): member_id, session_key. */
	static String[] member() throws Exception {
		// Registers with a fixed password and logs in with the same phone through the API, so the
		// session returned is used only for direct API calls.
		String phone = Shop.register("123456");
		JSONObject p = Shop.api("login", "type", "login", "name", phone, "password", "123456").getJSONObject("return_data");
		// The first four entries are the two credential form pairs that as appends; index 4 holds
		// the phone, which buyAsOther reuses.
		return new String[] { "member_id", p.getString("member_id"), "session_key", p.getString("session_key"), phone };
	}

	static JSONObject as(String[] m, String api, String... form) throws Exception {
		// copyOf pads with four nulls, which arraycopy then overwrites with the member_id and
		// session_key pairs, so the credentials always follow the caller's fields.
		String[] all = java.util.Arrays.copyOf(form, form.length + 4);
		System.arraycopy(m, 0, all, form.length, 4);
		return Shop.api(api, all);
	}

	/** Another member buys n of an advance on the server; returns the buyer's phone. */
	static String buyAsOther(String advance, int n, String spec) throws Exception {
		String[] m = member();
		as(m, "addr", "type", "add", "name", "王五", "phone", m[4], "addr", "人民路1号");
		// Takes the first listed address; the freshly registered member has only the one just
		// added.
		String addr = as(m, "addr", "type", "list").getJSONArray("return_data").getJSONObject(0).getString("id");
		// product joins the advance id, the quantity and the spec with underscores, for example
		// "6_29_标准款".
		JSONObject r = as(m, "order", "type", "submit", "addr_id", addr, "product", advance + "_" + n + "_" + spec);
		// State "1" means success; on failure the assertion message shows the whole reply.
		assertEquals(r.toString(), "1", r.getString("state"));
		return m[4];
	}

	@Test
	public void showsCarouselLadderSalesCountdownsAndLiveRefresh() throws Exception {
		// ladder 1:159, 30:149, 80:139 of 400: a tier's price is given once sales pass its count
		int sold = Integer.parseInt(Shop.api("advance", "type", "real_time", "advance_id", "6").getJSONObject("return_data")
				.getString("sales_num"));
		buyAsOther("6", 30 - sold, "标准款");
		JSONObject live = Shop.api("advance", "type", "real_time", "advance_id", "6").getJSONObject("return_data");
		// At exactly 30 the price is still 159.00, because a tier applies only once sales pass its
		// count.
		assertEquals("30|159.00", live.getString("sales_num") + "|" + live.getString("price"));
		HomeDetailActivity a = open("6");
		assertEquals("天然乳胶枕", text(a, R.id.tv_homedetail_name));
		assertEquals("159.00|149.00|139.00", text(a, R.id.tv_home_price1, R.id.tv_home_price2, R.id.tv_home_price3));
		assertEquals("1|30|80|400", text(a, R.id.tv_homedetail_number1, R.id.tv_homedetail_number2,
				R.id.tv_homedetail_number3, R.id.tv_homedetail_number4));
		assertEquals(live.getString("price"), text(a, R.id.tv_homedetail_now_price));
		ProgressBar sales = (ProgressBar) a.findViewById(R.id.pb_homedetail_yugoushuliang);
		// Progress is the units sold and max is the total of 400.
		assertEquals("30/400", sales.getProgress() + "/" + sales.getMax());
		assertEquals("400", text(a, R.id.tv_homedetail_nowbuy3));

		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_homedetail_icon);
		assertEquals(3, vp.getAdapter().getCount());
		vp.getChildAt(0).performClick();
		PopupWindow big = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(big.isShowing());
		assertEquals("1/3", ((TextView) big.getContentView().findViewById(R.id.tv_vp)).getText().toString());
		assertEquals(3, ((ViewPager) big.getContentView().findViewById(R.id.vp_big_icon)).getAdapter().getCount());
		// Advancing the main looper by five seconds lets the carousel move on one page, and the
		// dot at index 1 becomes enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, vp.getCurrentItem());
		assertTrue(((LinearLayout) a.findViewById(R.id.ll_homedetail_points)).getChildAt(1).isEnabled());

		// Waits past the countdown's first tick; the assertions allow 5 seconds of difference.
		Ui.waitFor(1500);
		JSONObject d = info("6");
		assertEquals(secondsTo(d, "end_time"), shown(a, R.id.tv_hour), 5);
		assertEquals(secondsTo(d, "pay_time"), shown(a, R.id.tv_hour1), 5);

		// One more purchase takes sales to 31, past the tier at 30, so the server price becomes
		// 149.00; the screen's live refresh is polled for up to 20 seconds.
		buyAsOther("6", 1, "标准款");
		String price = Shop.api("advance", "type", "real_time", "advance_id", "6").getJSONObject("return_data").getString("price");
		long end = System.currentTimeMillis() + 20000;
		while (sales.getProgress() != 31 && System.currentTimeMillis() < end)
			Ui.waitFor(200);
		assertEquals(31, sales.getProgress());
		assertEquals("149.00", price);
		assertEquals(price, text(a, R.id.tv_homedetail_now_price));
	}

	@Test
	public void countdownsWithOneHourOrOneDayLeftShowTheirHours() throws Exception {
		JSONObject d = info("5");
		// Sets the end and the payment end 1.5 and 24.5 hours ahead, which after the first second
		// must show as 0天1:29:ss and 1天0:29:ss, with a day count even when it is zero.
		Shop.post("http://www.shop.example/admin/advance.php", "id", "5", "end", "1.5", "pay_end", "24.5");
		try {
			HomeDetailActivity a = open("5");
			Ui.waitFor(1200);
			assertTrue(text(a, R.id.tv_hour), text(a, R.id.tv_hour).matches("0天1:29:\\d+"));
			assertTrue(text(a, R.id.tv_hour1), text(a, R.id.tv_hour1).matches("1天0:29:\\d+"));
		} finally {
			// Restores the original times by turning the remaining seconds back into hours, so
			// later tests see product 5 unchanged.
			Shop.post("http://www.shop.example/admin/advance.php", "id", "5", "end", secondsTo(d, "end_time") / 3600.0 + "",
					"pay_end", secondsTo(d, "pay_time") / 3600.0 + "");
		}
	}

	@Test
	public void favouriteIsKeptOnTheServerAndShownWhenReopened() throws Exception {
		Shop.newMemberLoggedIn();
		CheckBox fav = (CheckBox) open("2").findViewById(R.id.ib_homedetail_shoucang);
		assertFalse(fav.isChecked());
		fav.performClick();
		Ui.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The favourite must be stored on the server, checked through the member's favourites
		// list.
		assertTrue(Shop.asMember("favor", "type", "myfavor", "dpage", "1").toString().contains("\"product_id\":\"2\""));
		// A freshly opened screen must show the stored state.
		fav = (CheckBox) open("2").findViewById(R.id.ib_homedetail_shoucang);
		assertTrue(fav.isChecked());
		fav.performClick();
		Ui.until(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Shop.asMember("favor", "type", "myfavor", "dpage", "1").toString().contains("\"product_id\":\"2\""));
		assertFalse(((CheckBox) open("2").findViewById(R.id.ib_homedetail_shoucang)).isChecked());
	}

	@Test
	public void guestFavouriteAsksForLogin() throws Exception {
		// No member is logged in here, so the click must be refused with a toast and the box must
		// stay unchecked.
		CheckBox fav = (CheckBox) open("2").findViewById(R.id.ib_homedetail_shoucang);
		fav.performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(fav.isChecked());
	}

	@Test
	public void dragToBottomBeforeTheDetailArrivesAsksToWait() throws Exception {
		// No product has id 999 on the server, so the detail never arrives.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HomeDetailActivity.class).putExtra("PUD_ID", "999");
		HomeDetailActivity a = Robolectric.buildActivity(HomeDetailActivity.class, i).setup().get();
		Ui.until(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The drag starts nothing and asks the user to wait instead.
		assertNull(GraphicDetailsActivityTest.dragToBottom(a, R.id.sc_homedetail));
		assertEquals("请等待数据加载完毕", ShadowToast.getTextOfLatestToast());
		// finishing stops its ticker, which would ask for the missing product again in later tests
		a.finish();
	}

	@Test
	public void leavingStopsTheCarousel() throws Exception {
		// Reuses DetailActivityTest's check with the message code the carousel posts to advance a
		// page.
		DetailActivityTest.carouselStopsOnLeaving(Robolectric.buildActivity(HomeDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeDetailActivity.class).putExtra("PUD_ID", "1")).setup(),
				HomeDetailActivity.WHAT_NEXT_PAGE);
	}

	@Test
	public void leavingStopsTheCountdown() throws Exception {
		HomeDetailActivity a = open("1");
		a.findViewById(R.id.iv_homedetail_back).performClick();
		assertTrue(a.isFinishing());
		// Waits past the first tick, then checks that the refresh countdown text does not change
		// over the next 2.5 seconds.
		Ui.waitFor(1500);
		String left = text(a, R.id.tv_homedetail_refresh_time);
		Ui.waitFor(2500);
		assertEquals(left, text(a, R.id.tv_homedetail_refresh_time));
	}
}
