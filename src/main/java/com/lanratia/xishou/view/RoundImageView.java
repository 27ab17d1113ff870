/*
 * ImageView that draws only a circle and never calls super.onDraw, so its scale type has no
 * effect. onDraw turns the drawable into a bitmap, scales it to cover the largest circle that fits
 * in the padded area, centres it, and paints the circle through a BitmapShader. A drawable that is
 * not a BitmapDrawable is rendered into a bitmap once and cached until a different drawable is
 * set.
 */
package com.lanratia.xishou.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片按中心裁剪后画在控件内最大的圆里。
 */
public class RoundImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	/**
	 * The last non-bitmap drawable rendered and its bitmap; the drawable is compared by identity,
	 * so a new drawable instance is rendered again.
	 */
	private Drawable mCachedDrawable;
	private Bitmap mCachedBitmap;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn before layout gives the content area a size, or when there is no image.
		if (drawable == null || w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, w, h);
		if (bitmap == null) {
			return;
		}
		float d = Math.min(w, h);
		// The larger of the two ratios makes the image cover the circle: a 200x100 bitmap in a 100
		// px circle scales by max(0.5, 1.0) = 1.0 and keeps 200x100, with the sides cut off.
		float scale = Math.max(d / bitmap.getWidth(), d / bitmap.getHeight());
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		mMatrix.setScale(scale, scale);
		// Moves the scaled bitmap so that its centre lands on the circle's centre (cx, cy).
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// Because the scaled bitmap covers the whole circle, CLAMP never stretches edge pixels
		// into it.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, d / 2f, mPaint);
	}

	private Bitmap getBitmap(Drawable drawable, int w, int h) {
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable's own bitmap is used directly and never cached; it can be null,
			// which onDraw checks.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable == mCachedDrawable && mCachedBitmap != null) {
			return mCachedBitmap;
		}
		// A drawable with no intrinsic size, such as a ColorDrawable, is rendered at the content
		// size instead.
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		drawable.setBounds(0, 0, bw, bh);
		drawable.draw(c);
		mCachedDrawable = drawable;
		mCachedBitmap = bitmap;
		return bitmap;
	}
}
