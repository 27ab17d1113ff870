/*
 * Reaches the payment-style screen the way a user does, from the settings screen's payment-style
 * entry, and checks that each choice closes the screen and is stored under the "paystyle" key. The
 * screen is opened a second time so the later choice must overwrite the earlier one.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanratia.xishou.control.Futil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The payment style chosen from the settings is saved. */
@RunWith(ShopTestRunner.class)
public class ChosePayStyleActivityTest {

	/**
	 * Builds the chooser from the exact intent the settings screen started, so any extras that
	 * screen adds are present.
	 */
	private static ChosePayStyleActivity open() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.tv_setting_paystyle).performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		return Robolectric.buildActivity(ChosePayStyleActivity.class, i).setup().get();
	}

	@Test
	public void choiceIsSaved() {
		ChosePayStyleActivity a = open();
		a.findViewById(R.id.tv_paystyle_dao).performClick();
		assertTrue(a.isFinishing());
		assertEquals("货到付款", Futil.getValue(a, "paystyle", 2));
		a = open();
		a.findViewById(R.id.tv_paystyle_online).performClick();
		assertEquals("在线支付", Futil.getValue(a, "paystyle", 2));
	}
}
