/*
 * Lazily builds and caches one HttpUtils, one BitmapUtils and one BitmapDisplayConfig for the app,
 * each on the first call to its getter. The getters are synchronized on the class, so concurrent
 * first calls still create a single instance. The bitmap objects are built from ApplicationHome's
 * context, which must be available before they are first requested.
 */
package com.lanratia.xishou.httptools;

import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.cache.MD5FileNameGenerator;

public class SingleInstanceUtils {

    private SingleInstanceUtils() {

    }

    private static HttpUtils httpUtils = null;

    private static BitmapUtils bitmapUtils = null;

    private static BitmapDisplayConfig bitmapDisplayConfig = null;

    public synchronized static HttpUtils getHttpUtilsInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
            httpUtils.configRequestThreadPoolSize(10);
            httpUtils.configResponseTextCharset("utf-8");
        }
        return httpUtils;
    }

    public synchronized static BitmapUtils getBitmapUtilsInstance() {
        if (bitmapUtils == null) {
            // The last argument is 80 * 1024 * 1024 = 83,886,080 bytes, the disk cache limit in
            // AddressCommand.IMAGE_DIR.
            bitmapUtils = new BitmapUtils(ApplicationHome.getContext(),
                    AddressCommand.IMAGE_DIR, 0, 80 * 1024 * 1024);
            bitmapUtils.configDefaultReadTimeout(4000);
            bitmapUtils.configDiskCacheEnabled(true);
            // The expiry is 1000 × 60 × 60 × 24 × 30 × 12 = 31,104,000,000 ms, or 360 days. The L
            // suffix keeps the product a long, because it exceeds int range.
            bitmapUtils.configDefaultCacheExpiry(1000L * 60 * 60 * 24 * 30
                    * 12);
            bitmapUtils
                    .configDiskCacheFileNameGenerator(new MD5FileNameGenerator());
        }
        return bitmapUtils;
    }

    public synchronized static BitmapDisplayConfig getBitmapDisplayConfigInstance() {
        if (bitmapDisplayConfig == null) {
            bitmapDisplayConfig = new BitmapDisplayConfig();
            // RGB_565 uses 2 bytes per pixel and has no alpha channel. Decoded bitmaps are capped
            // at the device screen size.
            bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
            bitmapDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
                    .getScreenSize(ApplicationHome.getContext()));
        }
        return bitmapDisplayConfig;
    }
}
