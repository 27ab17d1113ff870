/*
 * Checks the version dialog MainActivity shows at start by publishing a version through the
 * server's admin form, starting MainActivity and watching for its dialog. The newer-version test
 * restores 1.0 in finally, so every other test sees the same published version as the app.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.ShopServer;

/** The version check MainActivity makes at start against the server's published Android version. */
@RunWith(ShopTestRunner.class)
public class VersionCheckTest {

	private static final String PUBLISH = "http://www.shop.example/admin/version.php";

	@Test
	public void newerVersionOffersUpdateThatOpensTheDownload() throws Exception {
		// The download URL is read before publishing so it can be compared with the Intent's data
		// later.
		String url = Shop.api("gain_ver").getJSONObject("version").getString("android_url");
		Shop.post(PUBLISH, "android", "1.1");
		try {
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("https", ShopServer.scheme("/api/gain_ver.php", ""));
			assertEquals("发现新版本是否更新", shadowOf(dialog).getMessage().toString());
			// The negative button is the one that opens the download: it starts an ACTION_VIEW
			// Intent with that URL.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Ui.waitFor(50);
			Intent open = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(url, open.getDataString());
		} finally {
			Shop.post(PUBLISH, "android", "1.0");
		}
	}

	@Test
	public void sameVersionShowsNoDialog() throws Exception {
		assertEquals("1.0", Shop.api("gain_ver").getJSONObject("version").getString("android"));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView home = ((PullToRefreshListView) a.findViewById(R.id.lv_tabledetail_all)).getRefreshableView();
		// More than two items, counting the list's header and footer, shows that start-up replies
		// have come in; a further second gives any late dialog time to appear.
		Ui.until(() -> home.getAdapter() != null && home.getCount() > 2);
		Ui.waitFor(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
