/*
 * Checks the main screen without a login: tab switching and titles, the sliding left menu, account
 * entries that ask for login, the search and settings screens, and leaving with two back presses.
 * shown finds the current tab as the single page fragment that is not hidden. nextStarted pops one
 * started intent at a time, so each click's navigation is checked on its own and a click that
 * starts nothing gives null.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanratia.xishou.pager.BuyPager;
import com.lanratia.xishou.pager.HistoryPager;
import com.lanratia.xishou.pager.HomePager;
import com.lanratia.xishou.pager.NextPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The main screen: tabs, the left menu, its entries, search, settings and leaving the app. */
@RunWith(ShopTestRunner.class)
public class MainActivityTest {

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Goes through every page class and every fragment and fails if more than one page is visible;
	 * returns null when none is.
	 */
	private static Fragment shown(Activity a) {
		Fragment shown = null;
		for (Class<?> c : new Class<?>[] { HomePager.class, HistoryPager.class, NextPager.class, BuyPager.class }) {
			for (Fragment f : a.getFragmentManager().getFragments()) {
				if (c.isInstance(f) && !f.isHidden()) {
					assertNull("one page at a time", shown);
					shown = f;
				}
			}
		}
		return shown;
	}

	private static String nextStarted(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Null when nothing was started, so assertNull can check that a click opened no screen.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void startsOnHomeTabWithSearchField() {
		MainActivity a = start();
		assertTrue(shown(a) instanceof HomePager);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_et).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.et_serach).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_title).getVisibility());
	}

	@Test
	public void eachTabShowsItsPageAndTitle() throws Exception {
		MainActivity a = start();
		TextView title = (TextView) a.findViewById(R.id.tv_title);
		Object[][] tabs = { { R.id.history_layout, HistoryPager.class, "历史" },
				{ R.id.next_layout, NextPager.class, "产品预告" }, { R.id.buy_layout, BuyPager.class, "购物车" } };
		for (Object[] tab : tabs) {
			a.findViewById((Integer) tab[0]).performClick();
			// Gives the tab switch time to take effect before the visible fragment is checked.
			Ui.waitFor(100);
			assertTrue(((Class<?>) tab[1]).isInstance(shown(a)));
			assertEquals(View.VISIBLE, title.getVisibility());
			assertEquals(tab[2], title.getText().toString());
			// The search field is shown only on the home tab; the other tabs show a title instead.
			assertEquals(View.GONE, a.findViewById(R.id.ll_et).getVisibility());
		}
		a.findViewById(R.id.home_layout).performClick();
		Ui.waitFor(100);
		assertTrue(shown(a) instanceof HomePager);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_et).getVisibility());
		assertEquals(View.GONE, title.getVisibility());
	}

	@Test
	public void leftMenuOpensAndCloses() {
		MainActivity a = start();
		View menuEntry = a.findViewById(R.id.rl_setting);
		assertFalse(a.getSlidingMenu().isMenuShowing());
		a.findViewById(R.id.ib_leftmenu).performClick();
		assertTrue(a.getSlidingMenu().isMenuShowing());
		assertTrue(menuEntry.isShown());
		a.findViewById(R.id.ib_leftmenu).performClick();
		assertFalse(a.getSlidingMenu().isMenuShowing());
		// Once the menu closes the entry is no longer shown, even though it still exists in the
		// layout.
		assertFalse(menuEntry.isShown());
	}

	@Test
	public void loggedOutMenuAsksForLoginAndOffersAccountEntries() {
		MainActivity a = start();
		int[] needLogin = { R.id.rl_mybalance, R.id.rl_payment, R.id.rl_orders, R.id.rl_buyorders,
				R.id.rl_shoucang, R.id.rl_message, R.id.iv_personol_message };
		for (int id : needLogin) {
			// Resetting toasts stops the previous entry's toast from satisfying this entry's
			// check.
			ShadowToast.reset();
			a.findViewById(id).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			// A refused entry must also start no screen.
			assertNull(nextStarted(a));
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_denglu).getVisibility());
		a.findViewById(R.id.tv_denglu).performClick();
		assertEquals(SignActivity.class.getName(), nextStarted(a));
		a.findViewById(R.id.tv_login).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(a));
	}

	@Test
	public void searchAndSettingsOpenTheirScreens() {
		MainActivity a = start();
		a.findViewById(R.id.et_serach).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted(a));
		a.findViewById(R.id.rl_setting).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted(a));

		// The settings screen is built directly, as the intent above only shows that it would be
		// started.
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Object[][] entries = { { R.id.tv_setting_suggestion, SuggestionActivity.class },
				{ R.id.tv_setting_two, MyTwoActivity.class }, { R.id.tv_setting_paystyle, ChosePayStyleActivity.class },
				{ R.id.tv_setting_protocol, ProtocolActivity.class } };
		for (Object[] e : entries) {
			s.findViewById((Integer) e[0]).performClick();
			assertEquals(((Class<?>) e[1]).getName(), nextStarted(s));
		}
		// Reminders and the payment password ask for login like the menu entries.
		for (int id : new int[] { R.id.tv_setting_remind, R.id.tv_setting_paypassword }) {
			ShadowToast.reset();
			s.findViewById(id).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertNull(nextStarted(s));
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		MainActivity a = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the exit hint and leaves the screen open.
		a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The second press comes well within two seconds of the first, so the screen finishes.
		a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}
}
