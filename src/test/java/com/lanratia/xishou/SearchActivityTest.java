/*
 * Drives SearchActivity against the server: an empty query is refused with a toast, a partial name
 * returns only the matching product still in progress, tapping that row opens HomeDetailActivity
 * with its id, and a query with no match empties the list and shows the empty-result text. Each
 * search replies in the background, so Ui.until runs the looper until the result count changes.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Search by name among the pre-sales in progress. */
@RunWith(ShopTestRunner.class)
public class SearchActivityTest {

	@Test
	public void nameFindsInProgressMatchesOnlyAndRowOpensDetail() throws Exception {
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText name = (EditText) s.findViewById(R.id.et_search_name);
		ListView results = (ListView) s.findViewById(R.id.lv_search);

		s.findViewById(R.id.btn_search_go).performClick();
		assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());

		// 羊毛围巾 is in progress; 羊皮手套 has ended and is not offered.
		name.setText("羊");
		s.findViewById(R.id.btn_search_go).performClick();
		Ui.until(() -> results.getCount() > 0);
		// An extra 200 ms lets any late rows arrive before the count is asserted as exactly 1, so
		// an ended product in the results would fail.
		Ui.waitFor(200);
		assertEquals(1, results.getCount());
		View row = results.getAdapter().getView(0, null, results);
		assertEquals("羊毛围巾", ((TextView) row.findViewById(R.id.tv_search_item_name)).getText().toString());
		results.performItemClick(row, 0, 0);
		Intent detail = shadowOf(s).getNextStartedActivity();
		assertEquals(HomeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("7", detail.getStringExtra("PUD_ID"));

		name.setText("没有这种商品");
		s.findViewById(R.id.btn_search_go).performClick();
		// The wait needs the count to drop from 1 to 0, so the previous search's row must not
		// remain.
		Ui.until(() -> results.getCount() == 0);
		TextView empty = (TextView) s.findViewById(R.id.tv_search_empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("没有找到相关商品", empty.getText().toString());
	}
}
