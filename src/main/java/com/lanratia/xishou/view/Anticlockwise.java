/*
 * Countdown view built on Chronometer that drives its own timer. initTime sets and shows the
 * remaining seconds; reStart fixes an end moment on the elapsed-realtime clock; mTick recomputes
 * the remaining whole seconds from that end on each tick, so late callbacks do not pile up drift.
 * Ticks run on the main looper and stop when the count reaches 0, when the shown text was changed
 * from outside, or while the view is off the window.
 */
package com.lanratia.xishou.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 倒计时控件：initTime(秒) 设定剩余时间，reStart() 开始每秒减一，到 0 停止。
 * 显示格式默认 "mm:ss"，可用 setTimeFormat 改（如 "ss"）。
 * 外部用 setText 改写了显示内容（如 "活动已结束"）时，正在进行的倒计时随即停止。
 */
public class Anticlockwise extends Chronometer {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SimpleDateFormat mFormat;
	private long mTime;// 剩余秒数
	private long mEnd;// 倒计时结束的时刻（elapsedRealtime 毫秒）
	private boolean mRunning;
	/**
	 * The last text this view set itself; mTick compares the current text with it to notice a
	 * setText from outside.
	 */
	private String mShown;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			if (!getText().toString().equals(mShown)) {
				mRunning = false;
				return;
			}
			long rest = mEnd - SystemClock.elapsedRealtime();
			// Rounds up so that any part of a second still shows as a full second: 2500 ms left
			// gives (2500 + 999) / 1000 = 3.
			mTime = rest <= 0 ? 0 : (rest + 999) / 1000;
			show();
			if (mTime > 0) {
				// Waits until the count should next drop: with 2500 ms left and mTime 3 it waits
				// 2500 - 2000 = 500 ms, when 2000 ms remain and the display turns to 2.
				mHandler.postDelayed(this, rest - (mTime - 1) * 1000);
			} else {
				mRunning = false;
			}
		}
	};

	public Anticlockwise(Context context) {
		this(context, null);
	}

	public Anticlockwise(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Anticlockwise(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// mFormat must exist before the first show, which formats through it.
		setTimeFormat("mm:ss");
	}

	public void setTimeFormat(String pattern) {
		mFormat = new SimpleDateFormat(pattern, Locale.CHINA);
		// GMT makes the formatter treat the seconds as a plain duration with no local zone offset,
		// so 90 seconds in "mm:ss" shows 01:30; with this pattern the display wraps after 59:59.
		mFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/** 设定剩余秒数并显示，停止正在进行的倒计时 */
	public void initTime(long seconds) {
		mHandler.removeCallbacks(mTick);
		mRunning = false;
		mTime = seconds < 0 ? 0 : seconds;
		show();
	}

	/** 从当前剩余时间开始倒计时 */
	public void reStart() {
		mHandler.removeCallbacks(mTick);
		// A count of 0 starts nothing.
		mRunning = mTime > 0;
		if (mRunning) {
			mEnd = SystemClock.elapsedRealtime() + mTime * 1000;
			// The first tick comes one full second in, when the shown count should have dropped by
			// one.
			mHandler.postDelayed(mTick, 1000);
		}
	}

	private void show() {
		mShown = mFormat.format(new Date(mTime * 1000));
		setText(mShown);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes a running countdown as soon as the view is reattached, because
		// onDetachedFromWindow dropped the pending tick; mEnd kept its place in time, so the
		// display catches up to the real remaining time.
		if (mRunning) {
			mHandler.removeCallbacks(mTick);
			mHandler.post(mTick);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the pending tick is removed; mRunning stays set so that reattaching picks the
		// countdown up again.
		mHandler.removeCallbacks(mTick);
	}
}
