/*
 * ImageView that loads its picture from a URL through the shared BitmapUtils and display config.
 * Its caching and decoding settings are therefore the same as those of every other caller.
 */
package com.lanratia.xishou.httptools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * @ClassName: LoadNetImageView
 * @Description: 自定义imageView
 */
public class LoadNetImageView extends ImageView {

    public LoadNetImageView(Context context) {
        super(context);

    }

    public LoadNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadNetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loading and caching are delegated to the shared instance, which applies the RGB_565 format
     * and the screen-size cap from SingleInstanceUtils.
     */
    public void setImageUrl(Context context, String url) {
        SingleInstanceUtils.getBitmapUtilsInstance().display(this, url,
                SingleInstanceUtils.getBitmapDisplayConfigInstance());
    }
}
