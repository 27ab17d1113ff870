/*
 * Stand-in for com.zhy.view.HorizontalProgressBarWithNumber (the library is not served): a horizontal
 * ProgressBar drawn as a reached bar, the percentage text, then the unreached bar. Its attributes are
 * read through the committed com.zhy.library.view.R.styleable.HorizontalProgressBarWithNumber.
 */
package com.zhy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.zhy.library.view.R;

public class HorizontalProgressBarWithNumber extends ProgressBar {

	private static final int VISIBLE = 0;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mReachedColor = 0xFFFF0000;
	private int mUnreachedColor = 0xFFD3D3D3;
	private int mTextColor = 0xFFFF0000;
	private int mReachedHeight = dp(2);
	private int mUnreachedHeight = dp(2);
	private int mTextSize = sp(10);
	private int mTextOffset = dp(10);
	private boolean mTextVisible = true;

	public HorizontalProgressBarWithNumber(Context context) {
		this(context, null);
	}

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarWithNumber);
		mTextColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_text_color, mTextColor);
		mTextSize = a.getDimensionPixelSize(R.styleable.HorizontalProgressBarWithNumber_progress_text_size, mTextSize);
		mReachedColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_reached_color, mReachedColor);
		mUnreachedColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_color, mUnreachedColor);
		mReachedHeight = a.getDimensionPixelSize(R.styleable.HorizontalProgressBarWithNumber_progress_reached_bar_height, mReachedHeight);
		mUnreachedHeight = a.getDimensionPixelSize(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_bar_height, mUnreachedHeight);
		mTextOffset = a.getDimensionPixelSize(R.styleable.HorizontalProgressBarWithNumber_progress_text_offset, mTextOffset);
		mTextVisible = a.getInt(R.styleable.HorizontalProgressBarWithNumber_progress_text_visibility, VISIBLE) == VISIBLE;
		a.recycle();
		mPaint.setTextSize(mTextSize);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			int textHeight = mTextVisible ? (int) (mPaint.descent() - mPaint.ascent()) : 0;
			int wanted = getPaddingTop() + getPaddingBottom()
					+ Math.max(Math.max(mReachedHeight, mUnreachedHeight), textHeight);
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int realWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		if (realWidth <= 0) {
			return;
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getHeight() / 2f);

		float ratio = getMax() > 0 ? Math.min(1f, Math.max(0f, getProgress() * 1f / getMax())) : 0f;
		// The label is the progress as a whole percent of max, rounded down, whereas the library
		// class prints getProgress() followed by % as it stands; with max 200 and progress 50 this
		// shows 25% where the library would show 50%.
		String text = (int) (ratio * 100) + "%";
		float textWidth = mTextVisible ? mPaint.measureText(text) : 0;
		float gap = mTextVisible ? mTextOffset / 2f : 0;

		float reachedEnd = realWidth * ratio;
		boolean unreachedLeft = true;
		if (reachedEnd + textWidth + 2 * gap > realWidth) {
			reachedEnd = realWidth - textWidth - 2 * gap;
			unreachedLeft = false;
		}
		if (reachedEnd > 0) {
			mPaint.setColor(mReachedColor);
			mPaint.setStrokeWidth(mReachedHeight);
			canvas.drawLine(0, 0, reachedEnd, 0, mPaint);
		}
		float textStart = Math.max(0, reachedEnd) + gap;
		if (mTextVisible) {
			mPaint.setColor(mTextColor);
			canvas.drawText(text, textStart, -(mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
		float unreachedStart = textStart + textWidth + gap;
		if (unreachedLeft && unreachedStart < realWidth) {
			mPaint.setColor(mUnreachedColor);
			mPaint.setStrokeWidth(mUnreachedHeight);
			canvas.drawLine(unreachedStart, 0, realWidth, 0, mPaint);
		}
		canvas.restore();
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private int sp(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}
}
