package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The cart: adding by spec from the detail screens, the three cart pages and their checkouts. */
@RunWith(ShopTestRunner.class)
public class CartTest {

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The cart rows of one kind (1 full payment, 2 deposit) as the server holds them. */
	private static JSONArray cart(int kind) throws Exception {
		JSONObject r = Shop.asMember("shopping_cart", "type", "cart_list", "money_type", String.valueOf(kind));
		return "1".equals(r.getString("state")) ? r.getJSONArray("return_data") : new JSONArray();
	}

	private static View row(ListView list, int position) {
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " shown", v);
		return v;
	}

	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	private static HomeDetailActivity detail(String id) throws Exception {
		Intent i = new Intent(Intent.ACTION_VIEW).putExtra("PUD_ID", id);
		i.setClassName("com.lanratia.xishou", HomeDetailActivity.class.getName());
		HomeDetailActivity d = Robolectric.buildActivity(HomeDetailActivity.class, i).setup().get();
		Ui.until(() -> field(d, "pagers") != null);
		Ui.waitFor(800);
		return d;
	}

	/** Opens the spec popup with the given button and returns its spec list, laid out. */
	private static ListView popup(Activity a, int button) throws Exception {
		a.findViewById(button).performClick();
		Ui.waitFor(100);
		PopupWindow pw = (PopupWindow) field(a, "pw");
		assertTrue(pw.isShowing());
		layout(pw.getContentView());
		return (ListView) pw.getContentView().findViewById(R.id.gv_style_color);
	}

	private static void plus(ListView specs, int position, int times) {
		for (int i = 0; i < times; i++) {
			row(specs, position).findViewById(R.id.tv_shuliang_add).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void addFromDetailLandsInFullCartAndAddingAgainUpdatesTheRow() throws Exception {
		Shop.newMemberLoggedIn();
		HomeDetailActivity d = detail("6");
		ListView specs = popup(d, R.id.tv_home_buy);
		plus(specs, 0, 2);
		plus(specs, 1, 1);
		((PopupWindow) field(d, "pw")).getContentView().findViewById(R.id.btn_set_ok).performClick();
		Ui.until(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		Ui.until(() -> "3".equals(((TextView) d.findViewById(R.id.tv_home_count)).getText().toString()));
		JSONArray full = cart(1);
		assertEquals(1, full.length());
		assertEquals(0, cart(2).length());
		assertEquals("[\"标准款\",\"高低款\"]", full.getJSONObject(0).getJSONArray("product_standard").toString());
		assertEquals("[\"2\",\"1\"]", full.getJSONObject(0).getJSONArray("product_num").toString());

		specs = popup(d, R.id.tv_home_buy);
		plus(specs, 1, 2);
		((PopupWindow) field(d, "pw")).getContentView().findViewById(R.id.btn_set_ok).performClick();
		Ui.until(() -> "购物车已更新".equals(ShadowToast.getTextOfLatestToast()));
		full = cart(1);
		assertEquals(1, full.length());
		assertEquals("[\"2\",\"3\"]", full.getJSONObject(0).getJSONArray("product_num").toString());
	}

	/** Scrolls the detail to its end and lifts the finger: the detail opens the graphic page. */
	private static GraphicDetailsActivity graphic(HomeDetailActivity d) throws Exception {
		ScrollView sc = (ScrollView) d.findViewById(R.id.sc_homedetail);
		sc.scrollTo(0, sc.getChildAt(0).getMeasuredHeight());
		sc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		sc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(GraphicDetailsActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(GraphicDetailsActivity.class, next).setup().get();
	}

	@Test
	public void addFromGraphicPageLandsInDepositCart() throws Exception {
		Shop.newMemberLoggedIn();
		GraphicDetailsActivity g = graphic(detail("4"));
		ListView specs = popup(g, R.id.tv_home_buy);
		plus(specs, 1, 2);
		((PopupWindow) field(g, "pw")).getContentView().findViewById(R.id.btn_set_ok).performClick();
		Ui.until(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, cart(1).length());
		JSONObject row = cart(2).getJSONObject(0);
		assertEquals("4", row.getString("advance_id"));
		assertEquals("[\"除醛款\"]", row.getJSONArray("product_standard").toString());
		assertEquals("[\"2\"]", row.getJSONArray("product_num").toString());
	}

	@Test
	public void tooFewOrNoSpecsSendNothing() throws Exception {
		Shop.newMemberLoggedIn();
		HomeDetailActivity d = detail("3");
		popup(d, R.id.tv_home_buy);
		((PopupWindow) field(d, "pw")).getContentView().findViewById(R.id.btn_set_ok).performClick();
		assertEquals("最少购买2个产品", ShadowToast.getTextOfLatestToast());
		ListView specs = popup(d, R.id.tv_home_buy);
		plus(specs, 0, 1);
		((PopupWindow) field(d, "pw")).getContentView().findViewById(R.id.btn_set_ok).performClick();
		assertEquals("最少购买2个产品", ShadowToast.getTextOfLatestToast());
		Ui.waitFor(300);
		assertEquals(0, cart(1).length() + cart(2).length());
	}
}
