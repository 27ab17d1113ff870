/*
 * Both waits run the main looper in 20 ms steps so replies posted by background threads get
 * handled; until stops as soon as its condition holds, waitFor always runs its full time.
 * screenshot draws a laid-out view into a PNG file.
 */
package com.lanratia.xishou;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Test helpers: let the main looper run while the app's background requests come back. */
public final class Ui {

	private Ui() {
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Queued main-thread work runs first, then the condition is checked, so a condition
			// met by the last idle passes even after the ten seconds.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for the given time, letting replies arrive. */
	public static void waitFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	public static void screenshot(View root, File file) throws Exception {
		// The bitmap takes the view's laid-out size; a view with zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
