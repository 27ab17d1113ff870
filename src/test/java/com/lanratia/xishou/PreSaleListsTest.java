/*
 * Drives the main screen's three pre-sale lists under Robolectric and checks each row against the
 * page the server returns for the same phase, fetched directly through Shop.api. Rows are bound
 * through the adapter's getView, mostly into a view already bound to another row, so assertRow and
 * assertLastThumbAfter catch any value left over from the earlier binding. pull and pullDown
 * trigger paging and refresh, Ui.until and frames run the main looper while replies come back, and
 * clickRow reads the Intent that a tapped row started. The last test reads each list's handler and
 * checks that message 1 is queued while the screen is open and gone once it is destroyed.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratia.xishou.pager.HomePager;
import com.zhy.view.HorizontalProgressBarWithNumber;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The three pre-sale lists of the main screen (in progress, ended, upcoming) against the server. */
@RunWith(ShopTestRunner.class)
public class PreSaleListsTest {

	/**
	 * shown() reads these ids in array order, so assertRow's expected lists must follow tier
	 * order; NUMBERS has one slot more than PRICES because n tiers show n+1 quantities, for
	 * example 5 prices against 6 quantities.
	 */
	private static final int[] PRICES = { R.id.tv_price1, R.id.tv_price2, R.id.tv_price3, R.id.tv_price4, R.id.tv_price5 };
	private static final int[] NUMBERS = { R.id.tv_number1, R.id.tv_number2, R.id.tv_number3, R.id.tv_number4,
			R.id.tv_number5, R.id.tv_number6 };

	/** The server's page of a phase (1 in progress, 2 upcoming, 3 ended). */
	private static JSONArray serverList(int phase, int page) throws Exception {
		// The phase goes to the server as advance_type and the page as dpage; return_data.list
		// holds one JSON object per product row.
		return Shop.api("advance", "type", "list", "advance_type", "" + phase, "dpage", "" + page)
				.getJSONObject("return_data").getJSONArray("list");
	}

	/**
	 * The pull-to-refresh list counts its header and footer views too, so both are subtracted to
	 * leave data rows only; before any adapter is set, the list counts as 0.
	 */
	private static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row i as the list binds it into a new view. */
	private static View row(ListView lv, int i) {
		// The adapter's positions include the header views, so i is offset by their count; a null
		// convertView makes the adapter build a fresh view.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** Row i as the list binds it into the view of row j, reused as scrolling reuses it. */
	private static View row(ListView lv, int i, int j) {
		// Row j is bound first into a fresh view, and that view is then passed to row i's getView
		// as convertView, so any field the binding leaves unset still shows row j's value and
		// fails the later asserts.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, row(lv, j), lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Only VISIBLE views are collected, in the order of ids, so unused tier slots drop out and the
	 * list's length is the number of tiers the row shows.
	 */
	private static List<String> shown(View row, int[] ids) {
		List<String> l = new ArrayList<>();
		for (int id : ids) {
			if (row.findViewById(id).getVisibility() == View.VISIBLE) {
				l.add(text(row, id));
			}
		}
		return l;
	}

	/** Name, tier prices and quantities, the current price, sold against total, and the thumbnails. */
	private static void assertRow(View row, JSONObject p, boolean sold) throws Exception {
		assertEquals(p.getString("product_name"), text(row, R.id.tv_name));
		// Each price is parsed to a double and printed back, so a server price of "12" is expected
		// on screen as "12.0".
		JSONArray tiers = p.getJSONArray("advance_price");
		List<String> prices = new ArrayList<>(), numbers = new ArrayList<>();
		// Quantities run min_num first, then the num of every tier after the first, then total;
		// with three tiers that gives min_num, num of tier 2, num of tier 3 and total, four values
		// against three prices.
		numbers.add(p.getString("min_num"));
		for (int i = 0; i < tiers.length(); i++) {
			prices.add("" + Double.parseDouble(tiers.getJSONObject(i).getString("price")));
			if (i > 0) {
				numbers.add(tiers.getJSONObject(i).getString("num"));
			}
		}
		numbers.add(p.getString("total"));
		assertEquals(prices, shown(row, PRICES));
		assertEquals(numbers, shown(row, NUMBERS));
		// Both sides are parsed as doubles and compared within 0.001, so "8" and "8.0" count as
		// equal.
		assertEquals(Double.parseDouble(p.getString("current_price")), Double.parseDouble(text(row, R.id.tv_home_nowPrice)), 0.001);
		HorizontalProgressBarWithNumber bar = (HorizontalProgressBarWithNumber) row.findViewById(R.id.pb_home_yugoushuliang);
		assertEquals(Integer.parseInt(p.getString("total")), bar.getMax());
		// The bar's maximum is always total; its progress must be sales_num when sold is true, and
		// 0 when the caller passes false, as the upcoming list does.
		assertEquals(sold ? Integer.parseInt(p.getString("sales_num")) : 0, bar.getProgress());
		assertEquals(p.getString("total"), text(row, R.id.tv_home_nowbuy3));
		GridView grid = (GridView) row.findViewById(R.id.gv_home);
		// The grid shows at most three thumbnails: five images give 3 cells, two images give 2.
		assertEquals(Math.min(3, p.getJSONArray("product_img").length()), grid.getAdapter().getCount());
	}

	/** Row i's last thumbnail, drawn after row j, which has fewer images, was bound: it shows row i's own image. */
	private static void assertLastThumbAfter(ListView lv, JSONArray page, int i, int j) throws Exception {
		// Row i's grid is kept and row j is bound after it; only then is the last cell's view
		// built, and its ImageView tag must equal the img of row i's product_img entry at that
		// index.
		GridView grid = (GridView) row(lv, i).findViewById(R.id.gv_home);
		row(lv, j);
		int last = grid.getAdapter().getCount() - 1;
		View cell = grid.getAdapter().getView(last, null, grid);
		JSONArray images = page.getJSONObject(i).getJSONArray("product_img");
		assertEquals(images.getJSONObject(last).getString("img"), cell.findViewById(R.id.iv_home_gv).getTag());
	}

	/** Whole hours from now to a server time, as the row's "d天h:" label should read them. */
	private static long hoursTo(String time) throws Exception {
		// The server's time string is parsed in the JVM's default zone and the remaining
		// milliseconds are integer-divided by 3,600,000, so 1 h 59 min ahead gives 1 and a past
		// time gives 0 or less.
		return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() - System.currentTimeMillis()) / 3600000;
	}

	private static long shownHours(String label) {
		// Spaces and colons are stripped and the rest split on 天, so "0 天1:" gives 0*24+1 = 1 and
		// "1天0:" gives 24.
		String[] f = label.trim().replace(" ", "").replace(":", "").split("天");
		return Long.parseLong(f[0]) * 24 + Long.parseLong(f[1]);
	}

	/** Scrolls to the top (down) or the end (up), drags the list by the finger and lets go. */
	private static void pull(PullToRefreshListView ptr, boolean up) throws Exception {
		ListView lv = ptr.getRefreshableView();
		// Looper time first lets the list lay out, so its first and last visible positions are
		// real.
		Ui.waitFor(50);
		// At most 50 scrolls of 200 px toward the end (up) or the top (down), stopping early once
		// the last or the first item is visible.
		for (int i = 0; i < 50 && (up ? lv.getLastVisiblePosition() < lv.getCount() - 1 : lv.getFirstVisiblePosition() > 0); i++) {
			lv.scrollListBy(up ? 200 : -200);
		}
		// The finger starts 10 px inside the pulled edge and moves 20 px per event away from it,
		// 30 moves 10 ms apart, 600 px in all, released at 400 ms.
		float x = ptr.getWidth() / 2f, y = up ? ptr.getHeight() - 10 : 10, step = up ? -20 : 20;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 30; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + 30 * step, 0));
	}

	/** Pulls down as the list's listener hears it, then waits until the list shows the reply's rows. */
	@SuppressWarnings("unchecked")
	private static void pullDown(PullToRefreshListView ptr, int rows) throws Exception {
		ListView lv = ptr.getRefreshableView();
		// The library's private mOnRefreshListener2 is read by reflection and its
		// onPullDownToRefresh is called directly, without a touch gesture; the wait then ends when
		// the data row count equals rows.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullDownToRefresh(ptr);
		Ui.until(() -> rows(lv) == rows);
	}

	/** Moves the clock a frame at a time while replies arrive, until the condition holds or the real time is up. */
	private static boolean frames(long millis, Callable<Boolean> done) throws Exception {
		// Each pass advances the main looper's clock by 16 ms, one frame, then sleeps 20 ms of
		// real time so network threads can post their replies; the condition's final value is
		// returned for the caller to assert.
		long end = System.currentTimeMillis() + millis;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(20);
		}
		return done.call();
	}

	private static Intent clickRow(Activity a, ListView lv, int i) {
		// The click uses the header-offset position as a tap would; the started Intent is taken
		// from the activity's shadow and is null if nothing started.
		lv.performItemClick(row(lv, i), lv.getHeaderViewsCount() + i, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	private static MainActivity mainOnTab(int tab) throws Exception {
		// A nonzero tab is a view id that is clicked to switch tabs, followed by 100 ms of looper
		// time so that tab's list can start loading.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (tab != 0) {
			a.findViewById(tab).performClick();
			Ui.waitFor(100);
		}
		return a;
	}

	@Test
	public void homeListShowsRowsPagesOnPullAndOpensDetail() throws Exception {
		JSONArray page1 = serverList(1, 1);
		// Row 4's sale end is moved to 1.5 h and its balance deadline to 24.5 h through the admin
		// form, so its labels must read 0 days 1 hour and 1 day 0 hours.
		String id = page1.getJSONObject(4).getString("id");
		// The current deadlines are read before the change so the finally block can post them back
		// in hours.
		JSONObject d = HomeDetailActivityTest.info(id);
		Shop.post("http://www.shop.example/admin/advance.php", "id", id, "end", "1.5", "pay_end", "24.5");
		MainActivity a = mainOnTab(0);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lv_tabledetail_all);
		ListView lv = ptr.getRefreshableView();
		try {
			// The original times are restored in finally as soon as five rows have arrived, even
			// if the wait fails, so later tests see the server's usual deadlines.
			Ui.until(() -> rows(lv) == 5);
		} finally {
			Shop.post("http://www.shop.example/admin/advance.php", "id", id, "end", HomeDetailActivityTest.secondsTo(d, "end_time")
					/ 3600.0 + "", "pay_end", HomeDetailActivityTest.secondsTo(d, "pay_time") / 3600.0 + "");
		}
		for (int i = 0; i < 5; i++) {
			// Row i is bound into the view of row i+1, wrapping from row 4 to row 0, so every row
			// is checked in a reused view.
			assertRow(row(lv, i, (i + 1) % 5), page1.getJSONObject(i), true);
		}
		assertLastThumbAfter(lv, page1, 0, 4);
		View oneHour = row(lv, 4); // its end 1.5 h away, its balance deadline 24.5 h
		assertEquals("0 天1:|1天0:", text(oneHour, R.id.tv_hour) + "|" + text(oneHour, R.id.tv_hour1));
		// Under an hour remains at the row's sale end, so the chronometer must show two-digit
		// minutes and seconds.
		assertTrue(text(oneHour, R.id.chronometer2).matches("\\d\\d:\\d\\d"));
		// The wait ends once the last visible row's thumbnail has a drawable, so image loading is
		// over before the paging gestures start.
		Ui.until(() -> {
			View shownRow = lv.getChildAt(lv.getChildCount() - 1);
			ImageView thumb = shownRow == null ? null : (ImageView) shownRow.findViewById(R.id.iv_home_gv);
			return thumb != null && thumb.getDrawable() != null;
		});

		// Pulling up loads page 2, growing the list from 5 to 7 rows; row 5 must be the first
		// product of the server's page 2.
		pull(ptr, true);
		Ui.until(() -> rows(lv) == 7);
		assertEquals(serverList(1, 2).getJSONObject(0).getString("product_name"), text(row(lv, 5), R.id.tv_name));
		ShadowToast.reset();
		// A second pull-up finds no further page: only the last-page toast appears and the count
		// stays at 7.
		pull(ptr, true);
		Ui.until(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, rows(lv));
		// Pulling down reloads page 1, which replaces the list, so it goes back to 5 rows.
		pull(ptr, false);
		Ui.until(() -> rows(lv) == 5);

		Intent detail = clickRow(a, lv, 1);
		assertEquals(HomeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(page1.getJSONObject(1).getString("id"), detail.getStringExtra("PUD_ID"));
	}

	@Test
	public void historyListShowsEndedPreSalesAndOpensDetailWithFinalPrice() throws Exception {
		JSONArray ended = serverList(3, 1);
		MainActivity a = mainOnTab(R.id.history_layout);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lv_history_all);
		ListView lv = ptr.getRefreshableView();
		// The ended list is expected to fit on one page, as its row count must equal the length of
		// the server's page 1.
		Ui.until(() -> rows(lv) == ended.length());
		for (int i = 0; i < ended.length(); i++) {
			assertRow(row(lv, i, (i + 1) % ended.length()), ended.getJSONObject(i), true);
			// Every ended row shows the same fixed text in place of the countdown, compared after
			// trim.
			assertEquals("活动已结束", text(row(lv, i), R.id.chronometer2).trim());
		}
		assertLastThumbAfter(lv, ended, 0, ended.length() - 1);
		// A pull-down refresh must end with the same row count, so page 1 replaces the rows rather
		// than being appended.
		pullDown(ptr, ended.length());
		Intent detail = clickRow(a, lv, 0);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ended.getJSONObject(0).getString("id"), detail.getStringExtra("PUD_ID"));
		// Ended rows open DetailActivity and pass final_price along with the product id.
		assertEquals(ended.getJSONObject(0).getString("final_price"), detail.getStringExtra("final_price"));
	}

	@Test
	public void upcomingListCountsDownToTheStartAndOpensNextDetail() throws Exception {
		JSONArray upcoming = serverList(2, 1);
		MainActivity a = mainOnTab(R.id.next_layout);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lv_next);
		ListView lv = ptr.getRefreshableView();
		Ui.until(() -> rows(lv) == upcoming.length());
		for (int i = 0; i < upcoming.length(); i++) {
			View row = row(lv, i, (i + 1) % upcoming.length());
			assertRow(row, upcoming.getJSONObject(i), false);
			assertEquals("距离预购开始", text(row, R.id.tv_startORend));
			// The hours shown must match hoursTo within 1, since both truncate and are computed at
			// slightly different moments.
			assertEquals(hoursTo(upcoming.getJSONObject(i).getString("start_time")), shownHours(text(row, R.id.tv_hour)), 1);
		}
		pullDown(ptr, upcoming.length());
		// A pull-up past the last page, then the 15-second reload: its page 1 replaces the list.
		// Frames run only as the test moves the clock, so the scroll animation can't pass a reload unseen.
		ShadowChoreographer.setPaused(true);
		ShadowToast.reset();
		pull(ptr, true);
		assertTrue(frames(10000, () -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast())));
		// A one-element array lets the anonymous observer count notifications.
		int[] changes = { 0 };
		lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// Advancing the clock 15 s fires the reload timer; frames then runs until both
		// notifications have arrived, giving up after 2 s of real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		frames(2000, () -> changes[0] == 2);
		assertEquals("the reload's tick and its reply each notify the list", 2, changes[0]);
		// After the reload the list holds page 1 only, the same length as the server's first page.
		assertEquals(upcoming.length(), lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		Intent detail = clickRow(a, lv, 2);
		assertEquals(NextDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(upcoming.getJSONObject(2).getString("id"), detail.getStringExtra("PUD_ID"));
	}

	@Test
	public void listsStopTheirReloadTimersWhenTheMainScreenCloses() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Opening the other two tabs makes all three list fragments exist.
		c.get().findViewById(R.id.history_layout).performClick();
		c.get().findViewById(R.id.next_layout).performClick();
		Ui.waitFor(100);
		List<Handler> timers = new ArrayList<>();
		for (Fragment f : c.get().getFragmentManager().getFragments()) {
			// The HomePager fragment keeps its list in a field named pager, whose handler is read;
			// the other fragments hold handler directly.
			timers.add((Handler) CartTest.field(f instanceof HomePager ? CartTest.field(f, "pager") : f, "handler"));
		}
		assertEquals(3, timers.size());
		for (Handler h : timers) {
			// While the screen is open, every list has its reload message, what 1, queued.
			assertTrue(h.hasMessages(1));
		}
		// After pause, stop and destroy, none of the three handlers may still hold that message.
		c.pause().stop().destroy();
		for (Handler h : timers) {
			assertFalse(h.hasMessages(1));
		}
	}
}
