/*
 * Tests the favourites screen against the server. Favourites are added through the member API, and
 * the screen's paged rows are compared with page 1 as the server returns it. Swipe delete,
 * delete-all and an ended session are also driven. The static row helpers work on the ListView
 * inside a PullToRefreshListView and are reused by MyRemindTest.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Favourites (MyCollectionActivity) against the server. */
@RunWith(ShopTestRunner.class)
public class MyCollectionTest {

	/** Favours the advances in this order, through the server; the list shows the latest first. */
	private static void favor(int from, int to) throws Exception {
		// One call per id; for 1 to 11, id 11 is favoured last and so heads the list.
		for (int id = from; id <= to; id++) {
			Shop.asMember("favor", "type", "favor", "product_id", String.valueOf(id));
		}
	}

	private static JSONArray onServer() throws Exception {
		// Page 1 read straight from the server, for comparing with the screen.
		return Shop.asMember("favor", "type", "myfavor", "dpage", "1").getJSONObject("return_data").getJSONArray("list");
	}

	static ListView listOf(PullToRefreshListView ptr) {
		return ptr.getRefreshableView();
	}

	static int rows(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// Returns -1 while no adapter is set, so a wait for 0 rows cannot pass before the first
		// reply. Header and footer views are subtracted: a count of 12 with one of each gives 10
		// rows.
		return lv.getAdapter() == null ? -1 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View row(PullToRefreshListView ptr, int i) {
		ListView lv = ptr.getRefreshableView();
		// Children exist only for visible rows, so the data position is shifted by the headers and
		// the first visible position; the result is null when that row is not laid out.
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	private static MyCollectionActivity open(int rows) throws Exception {
		MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_mycollection);
		// Waits for a laid-out first row as well as the count, because row() needs real child
		// views.
		Ui.until(() -> rows(lv) == rows && row(lv, 0) != null);
		// Drains intents started while opening, so later getNextStartedActivity checks see only
		// those from clicks.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
		return a;
	}

	@Test
	public void favouritesArePagedAndOpenTheirProductUnlessEnded() throws Exception {
		Shop.newMemberLoggedIn();
		favor(1, 11);
		// Eleven favourites with a ten-row first page show the page size.
		MyCollectionActivity a = open(10);
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_mycollection);
		assertEquals(onServer().getJSONObject(0).getString("product_name"),
				((TextView) row(lv, 0).findViewById(R.id.tv_item_mycollection_all)).getText().toString());

		row(lv, 0).findViewById(R.id.rl_mycollection).performClick();
		// Row 0 is refused with this toast and starts nothing, while row 1 opens the detail of
		// advance 10.
		assertEquals("商品已下架！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		row(lv, 1).findViewById(R.id.rl_mycollection).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10", detail.getStringExtra("PUD_ID"));

		a.onPullUpToRefresh(lv);
		Ui.until(() -> rows(lv) == 11);
		// Pulling up past the last page only toasts and keeps the 11 rows.
		a.onPullUpToRefresh(lv);
		Ui.until(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows(lv));
		// pulling down tells the list at once that its rows are gone until the reply comes
		a.onPullDownToRefresh(lv);
		assertEquals(0, rows(lv));
		Ui.until(() -> rows(lv) == 10);
	}

	@Test
	public void swipeDeletesOneAndDeleteAllEmptiesTheListFromPageOne() throws Exception {
		Shop.newMemberLoggedIn();
		favor(1, 11);
		MyCollectionActivity a = open(10);
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_mycollection);
		// Both pages are loaded first, so the list holds all 11 rows before the delete.
		a.onPullUpToRefresh(lv);
		Ui.until(() -> rows(lv) == 11);
		a.onPullUpToRefresh(lv);
		Ui.until(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
		AddressTest.swipeOpen(row(lv, 0));
		row(lv, 0).findViewById(R.id.tv_item_menu).performClick();
		Ui.until(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		// Deleting the top favourite, 11, leaves ten on the server with 10 first, and the list
		// drops the row too.
		assertEquals(10, onServer().length());
		assertEquals("10", onServer().getJSONObject(0).getString("product_id"));
		assertEquals(10, rows(lv));

		// paged past the end, then 清空
		a.findViewById(R.id.tv_myCollection_deleteAll).performClick();
		Ui.until(() -> "已清空收藏".equals(ShadowToast.getTextOfLatestToast()));
		// Waits 1.5 s more and rechecks, so a later reply that toasted again or refilled the list
		// would fail the test.
		Ui.waitFor(1500);
		assertEquals("已清空收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(0, onServer().length());
		assertEquals(0, rows(lv));
	}

	@Test
	public void deleteAllWorksWhenNoPageHasLoaded() throws Exception {
		String phone = Shop.newMemberLoggedIn();
		favor(1, 2);
		// the password is reset on another device, which ends the app's session: page 1 is refused
		Shop.api("gain_code", "type", "reset", "account", phone);
		Shop.api("password", "type", "reset", "phone", phone, "code", Shop.code(phone, "reset"), "new_password1", "654321",
				"new_password2", "654321");
		MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		Ui.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// The new password gives a fresh session, but the screen still has no loaded page when
		// delete-all is pressed.
		Shop.logIn(phone, "654321");
		Ui.until(() -> "登陆成功".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.tv_myCollection_deleteAll).performClick();
		Ui.until(() -> "已清空收藏".equals(ShadowToast.getTextOfLatestToast()));
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_mycollection);
		// rows() stays -1 until an adapter exists, so this waits for the list to be set up empty.
		Ui.until(() -> rows(lv) == 0);
		assertEquals(0, onServer().length());
	}
}
