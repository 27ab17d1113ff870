/*
 * Decodes local images at reduced size and shows them in ImageViews without blocking the main
 * thread, backed by one process-wide LruCache keyed by path and target size. display tags the view
 * with its key before starting, and a background result is applied only if the tag still matches,
 * which keeps recycled list cells from showing a stale picture.
 */
package com.ralvotro.multiphotopicker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;

/**
 * 本地图片的缩小解码与异步显示（带内存缓存），供选图、发布和预览界面共用。
 */
public class ImageDisplayer {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per row times the number of rows, so the budget above is measured in bytes.
			return value.getRowBytes() * value.getHeight();
		}
	};

	/** 按 2 的幂缩小解码 path，短边不小于 maxSize；失败返回 null */
	public static Bitmap decode(String path, int maxSize) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only pass: it fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while one more halving would still leave both sides at least maxSize:
		// a 4000x3000 image with maxSize 300 stops at sample 8 (500x375), because 16 would give
		// 250x187.
		while (options.outWidth / (sample * 2) >= maxSize && options.outHeight / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 在后台解码后显示到 imageView；有缩略图先用缩略图 */
	public static void display(final ImageView imageView, String thumbnailPath, String sourcePath,
			final int size) {
		// Falls back to the source path when there is no thumbnail path or its file is gone.
		final String path = !TextUtils.isEmpty(thumbnailPath) && new File(thumbnailPath).exists()
				? thumbnailPath : sourcePath;
		// The size is part of the key, so the same image decoded for different cell sizes is
		// cached separately.
		final String key = path + "#" + size;
		imageView.setTag(key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Clears the old picture so that a recycled view shows nothing, rather than another item's
		// image, while decoding runs.
		imageView.setImageBitmap(null);
		// Run on the thread pool rather than AsyncTask's default serial executor, so several cells
		// decode at the same time.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return decode(path, size);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				// Cached even when the view has moved on to another item, so scrolling back finds
				// it ready.
				cache.put(key, bitmap);
				if (key.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
