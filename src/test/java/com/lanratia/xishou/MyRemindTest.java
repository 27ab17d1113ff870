/*
 * Tests the reminder screen against the server. Reminders are created through the member API, and
 * the screen's toggles and long-press delete are driven. onServer() renders the server state as
 * pairs such as "8:N 9:Y" for comparison. MyCollectionTest's row helpers index into the
 * PullToRefreshListView. Each action waits for its toast before the next one starts.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shelf reminders (MyRemindActivity) against the server. */
@RunWith(ShopTestRunner.class)
public class MyRemindTest {

	/** "advance_id:is_on" of the member's reminders on the server. */
	private static String onServer() throws Exception {
		JSONArray l = Shop.asMember("advance", "type", "notice_list").getJSONArray("return_data");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.length(); i++) {
			// Entries are joined by single spaces with none before the first; an empty list gives
			// an empty string.
			b.append(i == 0 ? "" : " ").append(l.getJSONObject(i).getString("product_id")).append(':')
					.append(l.getJSONObject(i).getString("is_on"));
		}
		return b.toString();
	}

	private static PullToRefreshListView open(int rows) throws Exception {
		MyRemindActivity a = Robolectric.buildActivity(MyRemindActivity.class).setup().get();
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_myRemind);
		// Waits until the last expected row is laid out, since toggle() and row() need child
		// views.
		Ui.until(() -> MyCollectionTest.rows(lv) == rows && MyCollectionTest.row(lv, rows - 1) != null);
		return lv;
	}

	private static ToggleButton toggle(PullToRefreshListView lv, int i) {
		return (ToggleButton) MyCollectionTest.row(lv, i).findViewById(R.id.tgb_item_myRemind);
	}

	private static void toggleAndWait(PullToRefreshListView lv, int i, String toast) throws Exception {
		toggle(lv, i).performClick();
		Ui.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so the next wait cannot pass on this action's toast.
		ShadowToast.reset();
	}

	private static void longPressDelete(PullToRefreshListView lv, int i) throws Exception {
		MyCollectionTest.row(lv, i).findViewById(R.id.ll_myRemind).performLongClick();
		// The dialog's positive button sends the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.until(() -> "提醒已删除".equals(ShadowToast.getTextOfLatestToast()));
		// A short pause after the toast before callers inspect the list.
		Ui.waitFor(100);
	}

	@Test
	public void switchOffAndOnAndDeleteByLongPress() throws Exception {
		Shop.newMemberLoggedIn();
		Shop.asMember("advance", "type", "on_notice", "advance_id", "8");
		Shop.asMember("advance", "type", "on_notice", "advance_id", "9");
		PullToRefreshListView lv = open(2);
		assertTrue(toggle(lv, 0).isChecked() && toggle(lv, 1).isChecked());

		toggleAndWait(lv, 0, "提醒已关闭");
		// Row 0 is advance 8; switching it off changes only its own flag to N.
		assertEquals("8:N 9:Y", onServer());
		toggleAndWait(lv, 0, "提醒已开启");
		assertEquals("8:Y 9:Y", onServer());
		longPressDelete(lv, 1);
		assertEquals("8:Y", onServer());
		// The deleted reminder also leaves the screen's list.
		assertEquals(1, MyCollectionTest.rows(lv));
	}

	@Test
	public void aSwitchedOffReminderStaysOffWhenTheListIsRedrawn() throws Exception {
		Shop.newMemberLoggedIn();
		Shop.asMember("advance", "type", "on_notice", "advance_id", "8");
		Shop.asMember("advance", "type", "on_notice", "advance_id", "9");
		PullToRefreshListView lv = open(2);
		toggleAndWait(lv, 0, "提醒已关闭");
		longPressDelete(lv, 1);
		// After the delete has redrawn the list, row 0 must still show the off state the server
		// holds.
		Ui.waitFor(500);
		assertEquals("8:N", onServer());
		assertFalse(toggle(lv, 0).isChecked());
	}

	@Test
	public void aFailedDeleteLeavesTheListWhenAReminderIsThenSwitchedOn() throws Exception {
		Shop.newMemberLoggedIn();
		Shop.asMember("advance", "type", "on_notice", "advance_id", "8");
		Shop.asMember("advance", "type", "on_notice", "advance_id", "9");
		JSONArray l = Shop.asMember("advance", "type", "notice_list").getJSONArray("return_data");
		// Advance 8's reminder is switched off before the screen opens, so row 0 starts off.
		Shop.asMember("advance", "type", "notice_cancel", "notice_id", l.getJSONObject(0).getString("id"), "is_on", "N");
		PullToRefreshListView lv = open(2);
		// another device deletes the second reminder first, so the app's delete of it fails
		Shop.asMember("advance", "type", "notice_cancel", "notice_id", l.getJSONObject(1).getString("id"), "is_del", "Y");
		MyCollectionTest.row(lv, 1).findViewById(R.id.ll_myRemind).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.until(() -> "提醒不存在".equals(ShadowToast.getTextOfLatestToast()));
		toggleAndWait(lv, 0, "提醒已开启");
		assertEquals("8:Y", onServer());
		// The failed delete keeps both rows, and switching row 0 on still reaches the server.
		assertEquals(2, MyCollectionTest.rows(lv));
	}

	@Test
	public void anErrorReplyStopsThePullSpinner() throws Exception {
		MyRemindActivity a = Robolectric.buildActivity(MyRemindActivity.class).setup().get();
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_myRemind);
		Ui.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// what the view does when a pull is let go: spinner on, then the listener
		lv.setRefreshing(false);
		a.onPullDownToRefresh(lv);
		Ui.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		Ui.waitFor(300);
		// The error reply must still end the refreshing state that setRefreshing turned on.
		assertFalse(lv.isRefreshing());
	}
}
