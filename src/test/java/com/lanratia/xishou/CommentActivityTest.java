/*
 * Posts comments through the member API against the running shop backend, then reads them back
 * from the home detail screen and from CommentActivity through their adapters. The filter test
 * tags its comments with a unique prefix and posts grades 5, 3, 1, 4 in that order, so its own
 * rows can be picked out from comments earlier runs left. The paging tests post comments so that
 * one item has a second page and another is expected to have only one page, then pull up on the
 * list.
 */
package com.lanratia.xishou;

import static com.lanratia.xishou.HomeDetailActivityTest.as;
import static com.lanratia.xishou.HomeDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratia.xishou.bean.CommentBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Buyer records and first comments on the detail, and the full comment list with its grade filters. */
@RunWith(ShopTestRunner.class)
public class CommentActivityTest {

	/**
	 * Asks the adapter for a fresh row view, so the text can be read whether or not the list has
	 * laid out its children.
	 */
	private static String row(ListView lv, int position, int id) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/** The grade and content of each comment shown, as "grade:content". */
	private static List<String> shown(CommentActivity c) {
		PullToRefreshListView lv = (PullToRefreshListView) c.findViewById(R.id.lv_comment);
		List<String> l = new ArrayList<>();
		// An invisible list counts as empty, so callers waiting on a non-empty result keep polling
		// until the list is shown.
		if (lv.getVisibility() != View.VISIBLE)
			return l;
		ListAdapter a = lv.getRefreshableView().getAdapter();
		if (a == null)
			return l;
		// Items that are not CommentBean instances are skipped, and each kept row becomes
		// "grade:content", so the first character is the grade digit.
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof CommentBean)
				l.add(((CommentBean) a.getItem(i)).getGrade() + ":" + ((CommentBean) a.getItem(i)).getContent());
		return l;
	}

	@Test
	public void detailShowsBuyersAndFirstCommentsAndTheListFiltersByGrade() throws Exception {
		String buyer = HomeDetailActivityTest.buyAsOther("7", 2, "灰色");
		String[] m = HomeDetailActivityTest.member();
		// The nanoTime prefix is unique to this run, so the tab loop below counts only these four
		// comments.
		String tag = "t" + System.nanoTime() + " ";
		for (String g : new String[] { "5", "3", "1", "4" })
			assertEquals("1", as(m, "advance", "type", "comment_only", "advance_id", "7", "grade", g, "content",
					tag + "评分" + g + "，围巾很暖和").getString("state"));
		// grade_num is read after posting, so it already includes the four new comments.
		int all = Integer.parseInt(Shop.api("advance", "type", "advance_info", "advance_id", "7").getJSONObject("return_data")
				.getString("grade_num"));

		HomeDetailActivity d = HomeDetailActivityTest.open("7");
		ListView buyers = (ListView) d.findViewById(R.id.lv_home_buyer);
		Ui.until(() -> buyers.getAdapter() != null);
		// The phone is expected masked: the first three characters, "***", then everything from
		// index 7 on; for 13812345678 that gives 138***5678.
		assertEquals(buyer.substring(0, 3) + "***" + buyer.substring(7), row(buyers, 0, R.id.tv_buyer_phone));
		assertEquals("2", row(buyers, 0, R.id.tv_buyer_count));
		assertEquals("产品评价" + all, text(d, R.id.tv_homedetail_pingjia));
		ListView first = (ListView) d.findViewById(R.id.lv_homedetail_pingjia);
		// The detail lists three comments, newest first: posting 5, 3, 1, 4 puts 4 at position 0
		// and 3 at position 2.
		assertEquals(3, first.getAdapter().getCount());
		assertEquals(tag + "评分4，围巾很暖和", row(first, 0, R.id.homedetail_comment_neirong));
		assertEquals(tag + "评分3，围巾很暖和", row(first, 2, R.id.homedetail_comment_neirong));

		d.findViewById(R.id.rl_homedetail_pingjia).performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, next).setup().get();
		Ui.until(() -> !shown(c).isEmpty());
		assertEquals(tag + "评分4，围巾很暖和", shown(c).get(0).substring(2));
		// The first page holds at most ten comments, so fewer than ten graded comments means all
		// of them are shown.
		assertEquals(Math.min(all, 10), shown(c).size());
		// each tab: the grades it may show, and the test's own comments it shows, newest first
		Object[][] tabs = { { R.id.ll_title_good, "[45]", "45" }, { R.id.ll_title_ok, "3", "3" },
				{ R.id.ll_title_bad, "[12]", "1" }, { R.id.ll_title_all, "[0-5]", "4135" } };
		// Every shown row must match the tab's grade pattern, and this run's rows must give the
		// expected digits in display order; for example, the good tab keeps grades 5 and 4 and
		// shows 4 first, giving "45".
		for (Object[] t : tabs) {
			c.findViewById((Integer) t[0]).performClick();
			Ui.until(() -> !shown(c).isEmpty());
			String mine = "";
			for (String s : shown(c)) {
				assertTrue(t[1] + " " + s, s.matches(t[1] + ":.*"));
				// charAt(0) is the grade, because shown() writes the grade before the colon.
				mine += s.contains(tag) ? s.charAt(0) : "";
			}
			assertEquals(t[2], mine);
		}
	}

	@Test
	public void pullingUpShowsTheNextPage() throws Exception {
		String[] m = HomeDetailActivityTest.member();
		// Eleven more comments make sure item 4 has a second page.
		for (int k = 0; k < 11; k++)
			as(m, "advance", "type", "comment_only", "advance_id", "4", "grade", "5", "content", "净化很快，噪音也小，第" + k + "条");
		// The expected row is the first entry of page 2 under comment_type "0", written in
		// shown()'s format with grade 5.
		String next = "5:" + Shop.api("advance", "type", "comment_list", "advance_id", "4", "dpage", "2", "comment_type", "0")
				.getJSONObject("return_data").getJSONArray("list").getJSONObject(0).getString("content");
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("order_product_id", "4"))
				.setup().get();
		Ui.until(() -> !shown(c).isEmpty());
		List<String> first = shown(c);
		// The pull-up handler is called directly with a null view, which works only while the
		// handler does not use that argument.
		c.onPullUpToRefresh(null);
		// Any toast also ends the wait, so a failed load reaches the assertion below and fails
		// there.
		Ui.until(() -> !shown(c).equals(first) || ShadowToast.getTextOfLatestToast() != null);
		assertTrue(shown(c).toString(), shown(c).contains(next));
	}

	@Test
	public void pullingPastTheOnlyPageKeepsTheList() throws Exception {
		String[] m = HomeDetailActivityTest.member();
		// The test relies on item 3's comments fitting on one page, so pulling up must give the
		// last-page toast.
		as(m, "advance", "type", "comment_only", "advance_id", "3", "grade", "5", "content", "充电很快，做工扎实，推荐购买");
		Intent i = new Intent().putExtra("order_product_id", "3");
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		Ui.until(() -> !shown(c).isEmpty());
		List<String> before = shown(c);
		c.onPullUpToRefresh(null);
		Ui.until(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
		// After the last-page toast the list must be unchanged.
		assertEquals(before, shown(c));
	}
}
