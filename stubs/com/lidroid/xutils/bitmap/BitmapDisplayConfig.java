/*
 * Stand-in for xUtils 2's com.lidroid.xutils.bitmap.BitmapDisplayConfig (xUtils 2 is not served):
 * how BitmapUtils decodes an image: the pixel format and, when set, the size it is scaled down to
 * fit (by a power-of-two sample size).
 */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {

	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	private BitmapSize bitmapMaxSize;

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	/** null: no limit. */
	public BitmapSize getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}
}
