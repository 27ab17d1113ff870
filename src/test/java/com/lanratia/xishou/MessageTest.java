/*
 * Checks the message list and message detail against the server for a member created in each test.
 * memberWithOrders registers and logs in, adds an address and submits n sample orders, each adding
 * an order message next to the promotion message written at registration, so n orders give n + 1
 * messages. open waits for the expected row count and then drains started intents. Row counts and
 * lookups come from MyCollectionTest's helpers.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages (MessageActivity, MessageDetail) against the server. */
@RunWith(ShopTestRunner.class)
public class MessageTest {

	/** A new member (whose seed 优惠信息 the server writes at registration) with n order messages. */
	private static void memberWithOrders(int n) throws Exception {
		Shop.newMemberLoggedIn();
		// Orders need an address, so one is added and its id read back from the list.
		Shop.asMember("addr", "type", "add", "name", "张三", "phone", "13800000001", "addr", "一号路");
		String addr = Shop.asMember("addr", "type", "list").getJSONArray("return_data").getJSONObject(0).getString("id");
		for (int i = 0; i < n; i++) {
			// Each sample order for product 1 with quantity 1 and no spec adds one order message.
			Shop.asMember("order", "type", "submit_sample", "addr_id", addr, "product", "1_1_", "post_type", "快递");
		}
	}

	/**
	 * Page 1 of the server's messages, used to compare content and type with what the screen
	 * shows.
	 */
	private static JSONArray onServer() throws Exception {
		return Shop.asMember("message", "type", "list", "dpage", "1").getJSONObject("return_data").getJSONArray("list");
	}

	private static MessageActivity open(int rows) throws Exception {
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_message);
		// Also waits for row 1 to be non-null, so callers can read the first two rows at once.
		Ui.until(() -> MyCollectionTest.rows(lv) == rows && MyCollectionTest.row(lv, 1) != null);
		// Drains intents started while opening, so later checks see only what a click starts.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
		return a;
	}

	private static int unreadMark(PullToRefreshListView lv, int i) {
		return MyCollectionTest.row(lv, i).findViewById(R.id.tv_message_isRead).getVisibility();
	}

	/** Holds a finger on the row past the long-press time, then lifts it. */
	private static void longPress(View row) {
		// A down at t, then 1500 ms of main-looper time to pass the long-press timeout, then an up
		// with the same down time so both events form one gesture; the final idle runs whatever
		// the long press posted.
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		long u = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, u, MotionEvent.ACTION_UP, 20, 20, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void messagesArePagedAndReadingOneClearsItsMark() throws Exception {
		// 11 orders plus the promotion make 12 messages: a first page of 10 and 2 on page 2.
		memberWithOrders(11);
		MessageActivity a = open(10);
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_message);
		assertEquals(View.VISIBLE, unreadMark(lv, 0));
		assertEquals(View.VISIBLE, unreadMark(lv, 1));

		MyCollectionTest.row(lv, 0).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageDetail.class.getName(), open.getComponent().getClassName());
		Ui.waitFor(100);
		// Only the opened row loses its unread mark.
		assertEquals(View.GONE, unreadMark(lv, 0));
		assertEquals(View.VISIBLE, unreadMark(lv, 1));
		MessageDetail detail = Robolectric.buildActivity(MessageDetail.class, open).setup().get();
		String content = onServer().getJSONObject(0).getString("content");
		// The detail's text must end with the server's content for the first message.
		assertTrue(((TextView) detail.findViewById(R.id.tv_messageDetail)).getText().toString().endsWith(content));

		a.onPullUpToRefresh(lv);
		Ui.until(() -> MyCollectionTest.rows(lv) == 12);
		a.onPullUpToRefresh(lv);
		Ui.until(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
		// The pull past the last page leaves all 12 rows.
		assertEquals(12, MyCollectionTest.rows(lv));
		MessageActivity again = open(10);
		// The read state is kept on the server, so a fresh list still shows row 0 as read.
		assertEquals(View.GONE, unreadMark((PullToRefreshListView) again.findViewById(R.id.lv_message), 0));
	}

	@Test
	public void pullingDownTellsTheListItsRowsAreGoneUntilTheReply() throws Exception {
		memberWithOrders(1);
		MessageActivity a = open(2);
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_message);
		a.onPullDownToRefresh(lv);
		// Straight after the pull-down, before the reply, the list reports no rows.
		assertEquals(0, MyCollectionTest.rows(lv));
		Ui.until(() -> MyCollectionTest.rows(lv) == 2 && MyCollectionTest.row(lv, 1) != null);
	}

	@Test
	public void longPressDeletesAMessageButNotAPromotion() throws Exception {
		memberWithOrders(1);
		MessageActivity a = open(2);
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_message);
		// The server lists the promotion second, with type "1".
		assertEquals("1", onServer().getJSONObject(1).getString("type"));

		longPress(MyCollectionTest.row(lv, 1));
		assertEquals("只能删除优惠信息外的消息", ShadowToast.getTextOfLatestToast());
		// Long-pressing the promotion gives a toast and opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		longPress(MyCollectionTest.row(lv, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.until(() -> "成功删除".equals(ShadowToast.getTextOfLatestToast()));

		// The long press must not also open the message detail.
		assertNull(shadowOf(a).getNextStartedActivity());
		// After the delete only the promotion is left on the server and on screen.
		assertEquals(1, onServer().length());
		assertEquals("1", onServer().getJSONObject(0).getString("type"));
		assertEquals(1, MyCollectionTest.rows(lv));
	}
}
