/*
 * Drives each of the three detail screens to its picture-and-text screen by scrolling the detail's
 * ScrollView to its end and lifting the finger, then checks what that screen shows against the
 * server. The helpers always read the page on top of a FrameLayout, which is its last child. A tab
 * switch is therefore checked by which page is topmost and by the frame still holding a single
 * child. The recommended grid is compared with the ids the server's recommend API returns for
 * pages 1 and 2. Replies arrive asynchronously, so checks poll with Ui.until.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lanratia.xishou.bean.RecommendBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The picture-and-text details reached by dragging past the bottom of the three detail screens. */
@RunWith(ShopTestRunner.class)
public class GraphicDetailsActivityTest {

	/** Drags the detail's page past its bottom and returns what that starts. */
	static Intent dragToBottom(Activity a, int scrollId) {
		// Drains intents started earlier, so the one returned can only come from this drag;
		// otherwise an intent queued while the detail opened would be returned instead.
		while (shadowOf(a).getNextStartedActivity() != null)
			;
		ScrollView sc = (ScrollView) a.findViewById(scrollId);
		// Scrolling by the height of the single child asks for at least the maximum offset, and
		// ScrollView clamps it, so the view lands exactly at its bottom.
		sc.scrollTo(0, sc.getChildAt(0).getHeight());
		// A move and then a lift make the release gesture, sent while the view already sits at its
		// bottom; the coordinates are arbitrary.
		sc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		sc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// Null when the release started nothing, which HomeDetailActivityTest relies on when the
		// detail has not loaded yet.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The view of the page on top of the frame. */
	private static View top(Activity a, int frameId, int id) {
		FrameLayout f = (FrameLayout) a.findViewById(frameId);
		// Pages are stacked in the frame and the last child is drawn on top, so the id is looked
		// up only inside it; an older page under it may hold a view with the same id.
		return f.getChildAt(f.getChildCount() - 1).findViewById(id);
	}

	/** The page on top of the frame, as the server serves its WebView's URL. */
	private static String page(Activity a, int frameId) throws Exception {
		// Asks the server again for the URL the WebView last loaded, so assertions run on the
		// served HTML.
		return Shop.post(shadowOf((WebView) top(a, frameId, R.id.wb_graphic)).getLastLoadedUrl());
	}

	/**
	 * Ids of the top page's grid items in adapter order, or an empty list while no adapter is set
	 * yet, so Ui.until can poll from before the first reply.
	 */
	private static List<String> grid(Activity a, int frameId) {
		List<String> l = new ArrayList<>();
		ListAdapter ad = ((PullToRefreshGridView) top(a, frameId, R.id.gv_graphic_recommend)).getRefreshableView().getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			l.add(((RecommendBean) ad.getItem(i)).getId());
		return l;
	}

	/**
	 * Ids of one page of the server's recommendations for an advance, in server order; pages start
	 * at 1.
	 */
	private static List<String> recommended(String id, int page) throws Exception {
		JSONArray a = Shop.api("advance", "type", "recommend", "advance_id", id, "dpage", "" + page).getJSONObject("return_data")
				.getJSONArray("list");
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i).getString("id"));
		return l;
	}

	/**
	 * Fires a pull without a touch gesture by calling the two-way refresh listener that
	 * PullToRefreshBase keeps in its private field mOnRefreshListener2, read by reflection; up
	 * selects pull-up and false selects pull-down.
	 */
	private static void pull(Activity a, int frameId, boolean up) throws Exception {
		PullToRefreshGridView g = (PullToRefreshGridView) top(a, frameId, R.id.gv_graphic_recommend);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<GridView> l = (PullToRefreshBase.OnRefreshListener2<GridView>) f.get(g);
		if (up)
			l.onPullUpToRefresh(g);
		else
			l.onPullDownToRefresh(g);
	}

	/** Info page, spec page, the recommended grid paged to its end, and a recommended item opened. */
	private static void checkPages(Activity a, String id, String name, int frame, int specTab, int recommendTab)
			throws Exception {
		assertTrue(page(a, frame).contains("<h3>" + name + "</h3>"));
		a.findViewById(specTab).performClick();
		assertTrue(page(a, frame).contains("规格参数"));
		// The frame still has exactly one child after the switch, so the spec page replaced the
		// info page instead of being stacked on it.
		assertEquals(1, ((FrameLayout) a.findViewById(frame)).getChildCount());
		a.findViewById(recommendTab).performClick();
		assertEquals(1, ((FrameLayout) a.findViewById(frame)).getChildCount());
		// first is page 1 and both is page 1 followed by page 2, the grid expected after one
		// pull-up; if page 1 returns a and b and page 2 returns c, both is a, b, c.
		List<String> first = recommended(id, 1), both = new ArrayList<>(first);
		both.addAll(recommended(id, 2));
		Ui.until(() -> grid(a, frame).equals(first));
		pull(a, frame, true);
		Ui.until(() -> grid(a, frame).equals(both));
		// Clears earlier toasts so the awaited end-of-list text can only come from this pull.
		ShadowToast.reset();
		pull(a, frame, true);
		Ui.until(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
		// The pull past the last page must leave both pages in the grid unchanged.
		assertEquals(both, grid(a, frame));
		// a pull-down, and a scroll before its reply is in
		pull(a, frame, false);
		((PullToRefreshGridView) top(a, frame, R.id.gv_graphic_recommend)).getRefreshableView().scrollListBy(600);
		// Scrolling while the pull-down reply is outstanding must still end with only page 1 in
		// the grid.
		Ui.until(() -> grid(a, frame).equals(first));
		// back on the tab later: the first page again
		pull(a, frame, true);
		Ui.until(() -> grid(a, frame).equals(both));
		a.findViewById(specTab).performClick();
		a.findViewById(recommendTab).performClick();
		// Switching away and back resets the grid to page 1 even though two pages had been loaded.
		Ui.until(() -> grid(a, frame).equals(first));
		PullToRefreshGridView g = (PullToRefreshGridView) top(a, frame, R.id.gv_graphic_recommend);
		// Position 1 is the second item, so the started detail must carry the second id of page 1,
		// and the screen must finish itself.
		g.getRefreshableView().performItemClick(null, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(first.get(1), next.getStringExtra("PUD_ID"));
		assertTrue(a.isFinishing());
	}

	/** The want-to-buy dialog: minus and plus on a cleared quantity field count from 0. */
	private static void clearedCount(Activity a, int button) {
		a.findViewById(button).performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.EditText et = (android.widget.EditText) d.findViewById(R.id.et_shuliang_count);
		et.setText("");
		d.findViewById(R.id.tv_shuliang_reduce).performClick();
		assertEquals("0", et.getText().toString());
		et.setText("");
		d.findViewById(R.id.tv_shuliang_add).performClick();
		assertEquals("1", et.getText().toString());
		d.dismiss();
	}

	@Test
	public void eachDetailLeadsToItsInfoSpecAndRecommendedPages() throws Exception {
		// Runs as a newly registered, logged-in member; open waits for the detail's name, since a
		// drag before the data arrives starts nothing.
		Shop.newMemberLoggedIn();
		Activity home = HomeDetailActivityTest.open("1");
		Intent i = dragToBottom(home, R.id.sc_homedetail);
		checkPages(Robolectric.buildActivity(GraphicDetailsActivity.class, i).setup().get(), "1", "智能手环 心率版",
				R.id.fl_graphic_pager, R.id.ll_title_canshu, R.id.ll_title_tuijian);

		// An ended sale's detail is started directly with its id and final price, and the test
		// waits for its name before dragging for the same reason.
		Intent d = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("PUD_ID", "11")
				.putExtra("final_price", "339.00");
		Activity ended = Robolectric.buildActivity(DetailActivity.class, d).setup().get();
		Ui.until(() -> ((android.widget.TextView) ended.findViewById(R.id.tv_history_name)).length() > 0);
		i = dragToBottom(ended, R.id.sc_history);
		Activity history = Robolectric.buildActivity(HistoryGraphicDetailsActivity.class, i).setup().get();
		// The quantity dialog is checked before checkPages, which ends by finishing the activity.
		clearedCount(history, R.id.tv_home1_buy);
		checkPages(history, "11", "机械键盘", R.id.fl_graphic_pager_1, R.id.ll_title_canshu_1, R.id.ll_title_tuijian_1);

		// An upcoming sale's detail, started with its id and a refresh time.
		Intent n = new Intent(RuntimeEnvironment.getApplication(), NextDetailActivity.class).putExtra("PUD_ID", "8")
				.putExtra("refresh_time", "15");
		Activity upcoming = Robolectric.buildActivity(NextDetailActivity.class, n).setup().get();
		Ui.until(() -> ((android.widget.TextView) upcoming.findViewById(R.id.tv_nextDetail_name)).length() > 0);
		i = dragToBottom(upcoming, R.id.sc_next);
		Activity pic = Robolectric.buildActivity(NextPicDetailActivity.class, i).setup().get();
		clearedCount(pic, R.id.tv_next_buymore21);
		checkPages(pic, "8", "扫地机器人", R.id.fl_graphic_pager_1, R.id.ll_title_canshu_1, R.id.ll_title_tuijian_1);
	}
}
