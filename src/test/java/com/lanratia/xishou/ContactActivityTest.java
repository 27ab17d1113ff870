/*
 * Checks the service-centre screen, reached from the main screen's left menu and from a pre-sale
 * detail, by rendering every adapter row as "address,phone" and comparing the rows with the
 * backend's centre list. One test adds a centre without a phone directly to the backend's
 * in-process store through reflection and removes it afterwards.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The service centres, from the left menu and from the detail screen. */
@RunWith(ShopTestRunner.class)
public class ContactActivityTest {

	/**
	 * Fails early if the intent targets another screen, then builds the contact screen from that
	 * intent and waits for its adapter.
	 */
	private static List<String> centres(Intent from) throws Exception {
		assertEquals(ContactActivity.class.getName(), from.getComponent().getClassName());
		Activity c = Robolectric.buildActivity(ContactActivity.class, from).setup().get();
		ListView lv = (ListView) c.findViewById(R.id.lv_lianxita);
		Ui.until(() -> lv.getAdapter() != null);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			android.view.View row = lv.getAdapter().getView(i, null, lv);
			l.add(((TextView) row.findViewById(R.id.tv_contact_address)).getText() + ","
					+ ((TextView) row.findViewById(R.id.tv_contact_phone)).getText());
		}
		return l;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aCentreWithoutAPhoneIsListedWithAnEmptyPhone() throws Exception {
		// Store.get is static, so it is invoked with a null receiver.
		java.lang.reflect.Method get = Class.forName("shopserver.Store").getDeclaredMethod("get");
		get.setAccessible(true);
		Object store = get.invoke(null);
		List<String> centres = (List<String>) OrderTest.get(store, "centers");
		// The shared list is edited only while holding the store's lock.
		synchronized (store) {
			centres.add("上海市浦东新区世纪大道100号");
		}
		try {
			List<String> l = centres(new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class));
			// The added centre has no phone, so its row is the address followed by a bare comma;
			// it is expected last because it was appended.
			assertEquals("上海市浦东新区世纪大道100号,", l.get(l.size() - 1));
		} finally {
			// The removal runs in finally, so the store is restored for other tests even when the
			// assertion fails.
			synchronized (store) {
				centres.remove(centres.size() - 1);
			}
		}
	}

	@Test
	public void leftMenuAndDetailListTheServiceCentres() throws Exception {
		// The raw service response; each rendered row must appear in it as a substring.
		String expected = Shop.post("http://api.service.example/api/gain_serve_center.php");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.rl_kefu).performClick();
		List<String> fromMenu = centres(shadowOf(m).getNextStartedActivity());
		assertEquals(3, fromMenu.size());
		assertEquals("北京市朝阳区建国路88号,010-65880001", fromMenu.get(0));
		for (String c : fromMenu)
			assertTrue(c, expected.contains(c));

		Activity d = HomeDetailActivityTest.open("3");
		// Drains the intents the detail started while loading, so the next one read is the contact
		// screen's.
		while (shadowOf(d).getNextStartedActivity() != null)
			;
		d.findViewById(R.id.ib_homedetail_lianxita).performClick();
		// Both routes must show the same centres in the same order.
		assertEquals(fromMenu, centres(shadowOf(d).getNextStartedActivity()));
	}
}
