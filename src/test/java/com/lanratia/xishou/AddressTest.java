/*
 * Drives the delivery address screens against the server: MyAddressActivity's list,
 * NewAddressActivity's form and the region picker activity.MainActivity. Addresses are seeded and
 * read back with Shop.asMember("addr", ...). Each screen is built from the intent the previous one
 * started, through next(), so the extras flow from screen to screen as they would in the app.
 * Whether a tap on a row picks an address depends on those extras: a pick finishes the list and
 * stores recceve_address_id and recceve_address in SPUtils, while a list opened from the profile
 * or with no extras only marks the row.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratia.xishou.utils.SPUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses: MyAddressActivity, NewAddressActivity and the region picker, against the server. */
@RunWith(ShopTestRunner.class)
public class AddressTest {

	private static JSONArray onServer() throws Exception {
		// The member's addresses as the server returns them, in its return_data order.
		return Shop.asMember("addr", "type", "list").getJSONArray("return_data");
	}

	private static String addOnServer(String name, String street) throws Exception {
		// Every seeded address uses the same region, postcode and phone; only the name and street
		// vary.
		Shop.asMember("addr", "type", "add", "province", "广东", "city", "广州", "county", "天河", "addr", street,
				"postcode", "510000", "name", name, "phone", "13800000001");
		JSONArray l = onServer();
		// Takes the last entry as the one just added and returns its id.
		return l.getJSONObject(l.length() - 1).getString("id");
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static MyAddressActivity openList(Intent intent, int rows) throws Exception {
		// Waits until the adapter holds the expected number of rows and the list has laid out that
		// many children, so row() finds real views. With 0 it waits for an empty adapter.
		MyAddressActivity a = Robolectric.buildActivity(MyAddressActivity.class, intent).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_myAdress);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows && lv.getChildCount() == rows);
		return a;
	}

	private static View row(Activity a, int i) {
		// The child index equals the adapter position only while the list is not scrolled.
		return ((ListView) a.findViewById(R.id.lv_myAdress)).getChildAt(i);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Drags a row's content to the left, as a finger would, so that its menu shows. */
	static void swipeOpen(View row) throws Exception {
		long t = SystemClock.uptimeMillis();
		int y = row.getHeight() / 2, x = row.getWidth() - 10;
		// Each pair is {action, offset}. The offset is used both as milliseconds after t and as
		// pixels moved left from x, so on a 480-pixel-wide row the finger goes 470, 410, 320, 220
		// and lifts at 220.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 250 }, { MotionEvent.ACTION_UP, 250 } };
		for (int[] m : moves) {
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + m[1], m[0], x - m[1], y, 0));
		}
		// Gives the row time to settle after the release before its menu is checked.
		Ui.waitFor(50);
	}

	/** Picks province, city and county in the region picker the form starts, and hands its result back. */
	private static void pickRegion(NewAddressActivity form, int... positions) throws Exception {
		form.findViewById(R.id.rl_shengshiqu).performClick();
		// The form starts the picker for a result, and the picker is built from that same intent.
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		activity.MainActivity picker = Robolectric.buildActivity(activity.MainActivity.class, started.intent).setup().get();
		// The picker's list has no id, so it is reached by position: the second child of the root
		// LinearLayout inside the content view.
		ListView lv = (ListView) ((LinearLayout) ((android.view.ViewGroup) picker.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(1);
		for (int p : positions) {
			// One click per level: province, then city, then county. After the last level the
			// picker finishes with its result.
			lv.performItemClick(null, p, 0);
		}
		assertTrue(picker.isFinishing());
		// Delivers the picker's result code and intent to the form, as returning to it would.
		shadowOf(form).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void addsAnAddressWithTheRegionFromThePicker() throws Exception {
		Shop.newMemberLoggedIn();
		MyAddressActivity list = openList(new Intent(), 0);
		list.findViewById(R.id.btn_myAddress_add).performClick();
		NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class, next(list)).setup().get();
		pickRegion(form, 1, 0, 0);
		// The picker's three names are joined without suffixes into the region line.
		assertEquals("浙江杭州西湖", ((TextView) form.findViewById(R.id.tv_address_city)).getText().toString());
		type(form, R.id.et_newAddress_detail, "文三路1号");
		type(form, R.id.et_newAddress_postcode, "310000");
		type(form, R.id.et_newAddress_name, "张三");
		type(form, R.id.et_newAddress_phone, "13900001111");
		form.findViewById(R.id.tv_coustem_save).performClick();
		Ui.until(() -> "地址添加成功".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject a = onServer().getJSONObject(0);
		// All stored fields are joined with "|" so one assertion compares them in order.
		assertEquals("浙江|杭州|西湖|文三路1号|310000|张三|13900001111", a.getString("province") + "|" + a.getString("city") + "|"
				+ a.getString("county") + "|" + a.getString("addr") + "|" + a.getString("postcode") + "|"
				+ a.getString("name") + "|" + a.getString("phone"));
		assertTrue(form.isFinishing());
		MyAddressActivity again = openList(next(form), 1);
		// The list adds 省, 市 and 区 to the stored province, city and county.
		assertEquals("浙江省杭州市西湖区文三路1号", text(row(again, 0), R.id.tv_myAddress_address));
		assertEquals("张三", text(row(again, 0), R.id.tv_myAddress_name));
		// opened from the profile, the list it comes back to still does not pick
		row(again, 0).findViewById(R.id.ll_content).performClick();
		assertFalse(again.isFinishing());
		// An empty id means nothing was picked.
		assertEquals("", SPUtils.getString(again, "recceve_address_id"));
	}

	@Test
	public void editsAnAddress() throws Exception {
		Shop.newMemberLoggedIn();
		addOnServer("李四", "中山路2号");
		MyAddressActivity list = openList(new Intent(), 1);
		row(list, 0).findViewById(R.id.iv_myAddress_bianji).performClick();
		NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class, next(list)).setup().get();
		// Opened from a row's edit icon, the form shows its edit title and keeps the fields not
		// retyped: name, postcode and region.
		assertEquals("修改收货地址", ((TextView) form.findViewById(R.id.tv_coustem_title)).getText().toString());
		type(form, R.id.et_newAddress_detail, "中山路8号");
		type(form, R.id.et_newAddress_phone, "13700002222");
		form.findViewById(R.id.tv_coustem_save).performClick();
		Ui.until(() -> "地址修改成功".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject a = onServer().getJSONObject(0);
		assertEquals("广东|广州|天河|中山路8号|510000|李四|13700002222", a.getString("province") + "|" + a.getString("city")
				+ "|" + a.getString("county") + "|" + a.getString("addr") + "|" + a.getString("postcode") + "|"
				+ a.getString("name") + "|" + a.getString("phone"));
		MyAddressActivity again = openList(next(form), 1);
		assertEquals("广东省广州市天河区中山路8号", text(row(again, 0), R.id.tv_myAddress_address));
		assertEquals("13700002222", text(row(again, 0), R.id.tv_myAddress_phone));
	}

	@Test
	public void swipingARowDeletesIt() throws Exception {
		Shop.newMemberLoggedIn();
		addOnServer("王五", "一号路");
		String kept = addOnServer("赵六", "二号路");
		MyAddressActivity list = openList(new Intent(), 2);
		View menu = row(list, 0).findViewById(R.id.tv_item_menu);
		// The delete menu stays hidden until the row is swiped.
		assertEquals(View.INVISIBLE, menu.getVisibility());
		swipeOpen(row(list, 0));
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.performClick();
		Ui.until(() -> "地址已删除".equals(ShadowToast.getTextOfLatestToast()));

		// The first row was deleted, so only the second address, whose id was kept, remains on the
		// server.
		assertEquals(1, onServer().length());
		assertEquals(kept, onServer().getJSONObject(0).getString("id"));
		Ui.until(() -> ((ListView) list.findViewById(R.id.lv_myAdress)).getChildCount() == 1);
		assertEquals("赵六", text(row(list, 0), R.id.tv_myAddress_name));
	}

	@Test
	public void picksTheDeliveryAddressForAnOrder() throws Exception {
		Shop.newMemberLoggedIn();
		addOnServer("钱七", "三号路");
		String id = addOnServer("孙八", "四号路");
		Intent sample = new Intent(RuntimeEnvironment.getApplication(), SampleBuyActivity.class)
				.putExtra("icon_url", "").putExtra("product_price", "￥ 10").putExtra("product_name", "样品")
				.putExtra("standard", "1_1_");
		Intent deposit = new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class)
				.putExtra("current_price", "199").putExtra("icon_yugou_url", "").putExtra("caryouid", "1")
				.putExtra("earnest_money", "59.7").putExtra("standard_yuyue", "1_1_黑色").putExtra("noprice", "￥199")
				.putExtra("yugou_send_product_name", "手环").putExtra("count", "1");
		// Per order form: its intent, the view that opens the address list, and the TextView that
		// then shows the picked address.
		Object[][] forms = { { sample, R.id.tv_sample_buy_address, R.id.tv_sample_adress_has },
				{ deposit, R.id.ll_yugou_address, R.id.tv_yugou_adress_has } };
		for (int i = 0; i < forms.length; i++) {
			// Clears the previous iteration's pick, so the second form starts with nothing chosen.
			SPUtils.putString(RuntimeEnvironment.getApplication(), "recceve_address_id", "");
			@SuppressWarnings("unchecked")
			Class<? extends Activity> form = (Class<? extends Activity>) Class
					.forName(((Intent) forms[i][0]).getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(form, (Intent) forms[i][0]).setup();
			c.get().findViewById((Integer) forms[i][1]).performClick();
			MyAddressActivity list = openList(next(c.get()), 2);
			// Row 1 is the second address added, whose id is in id.
			row(list, 1).findViewById(R.id.ll_content).performClick();
			assertTrue(list.isFinishing());
			assertEquals(id, SPUtils.getString(list, "recceve_address_id"));

			// The form's text is checked only after a pause and resume, when the screen comes back
			// to the front.
			c.pause().resume();
			// The form shows "收货人：" with the name, two spaces and the phone, then on a new line
			// the region and street without suffixes.
			assertEquals("收货人：孙八  13800000001\n广东广州天河四号路",
					((TextView) c.get().findViewById((Integer) forms[i][2])).getText().toString());
		}
	}

	@Test
	public void anAddressEditedWhilePickingCanThenBePicked() throws Exception {
		Shop.newMemberLoggedIn();
		String id = addOnServer("郑一", "八号路");
		// The "sample" extra puts the list in picking mode; the list reopened from the form's
		// intent must still pick.
		MyAddressActivity list = openList(new Intent().putExtra("sample", "sample"), 1);
		row(list, 0).findViewById(R.id.iv_myAddress_bianji).performClick();
		NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class, next(list)).setup().get();
		type(form, R.id.et_newAddress_detail, "九号路");
		form.findViewById(R.id.tv_coustem_save).performClick();
		Ui.until(() -> "地址修改成功".equals(ShadowToast.getTextOfLatestToast()));

		MyAddressActivity again = openList(next(form), 1);
		row(again, 0).findViewById(R.id.ll_content).performClick();
		assertTrue(again.isFinishing());
		assertEquals(id, SPUtils.getString(again, "recceve_address_id"));
		// The stored address text carries the edited street, joined with the region and no
		// suffixes.
		assertEquals("广东广州天河九号路", SPUtils.getString(again, "recceve_address"));
	}

	@Test
	public void fromTheProfileTheListOpensWithoutPicking() throws Exception {
		Shop.newMemberLoggedIn();
		addOnServer("周九", "五号路");
		addOnServer("吴十", "六号路");
		PersonolActivity profile = Robolectric.buildActivity(PersonolActivity.class).setup().get();
		profile.findViewById(R.id.rl_myaddress).performClick();
		MyAddressActivity list = openList(next(profile), 2);
		row(list, 1).findViewById(R.id.ll_content).performClick();
		Ui.waitFor(50);

		assertFalse(list.isFinishing());
		assertEquals("", SPUtils.getString(list, "recceve_address_id"));
		ImageView mark = (ImageView) row(list, 1).findViewById(R.id.cb_myAddress_moren);
		// From the profile a tap only marks the row with the jnyg_1x55 drawable; it neither
		// finishes nor stores an id.
		assertEquals(R.drawable.jnyg_1x55, shadowOf(mark.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void reusedRowsDoNotShowTheDefaultMark() throws Exception {
		Shop.newMemberLoggedIn();
		// 15 addresses make the list longer than the screen, so scrolling reuses rows.
		for (int i = 1; i <= 15; i++) {
			addOnServer("收货人" + i, i + "号路");
		}
		MyAddressActivity a = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_myAdress);
		Ui.until(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
		// scrolled as a finger would, so rows that leave the top are reused at the bottom
		while (lv.getLastVisiblePosition() < 14) {
			lv.scrollListBy(40);
		}
		Ui.waitFor(50);
		// Proves rows really left the top, so some of the views checked below were reused.
		assertTrue(lv.getFirstVisiblePosition() > 0);
		for (int i = 0; i < lv.getChildCount(); i++) {
			ImageView mark = (ImageView) lv.getChildAt(i).findViewById(R.id.cb_myAddress_moren);
			// No row was tapped, so no visible row, reused or not, may carry the mark.
			assertNotEquals(R.drawable.jnyg_1x55, shadowOf(mark.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void anIncompleteAddressIsRefusedAndNothingStored() throws Exception {
		Shop.newMemberLoggedIn();
		// Opened directly as a new address with no name or region, only street and phone typed.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewAddressActivity.class)
				.putExtra("newORmodify", "new").putExtra("sample", "sample");
		NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class, i).setup().get();
		type(form, R.id.et_newAddress_detail, "七号路");
		type(form, R.id.et_newAddress_phone, "13900003333");
		form.findViewById(R.id.tv_coustem_save).performClick();
		Ui.until(() -> "请填写收货人、电话和详细地址".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(form.isFinishing());
		// A refused form stays open and the server still holds no address.
		assertEquals(0, onServer().length());
	}
}
