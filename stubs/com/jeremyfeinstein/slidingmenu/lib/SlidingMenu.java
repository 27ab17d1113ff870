/*
 * Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (the library
 * is not served). A ViewGroup holding the menu behind (child 0) and the content above (child 1). Open,
 * the content is shifted right so that behindOffset px of it stay visible and the menu shows in the
 * space left of it; closed, the menu is GONE. Left mode only; the content can be dragged open when the
 * touch mode is TOUCHMODE_FULLSCREEN, and a tap or a drag on the content closes an open menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View mMenu;
	private View mContent;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mBehindOffset;
	/** Left edge of the content: 0 closed, getMenuWidth() open. */
	private int mContentLeft;
	private boolean mMenuShowing;

	private final int mTouchSlop;
	private float mDownX, mDownY;
	private int mDownContentLeft;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMode(int mode) {
		if (mode != LEFT) {
			throw new IllegalArgumentException("only SlidingMenu.LEFT is supported");
		}
	}

	public void setTouchModeAbove(int mode) {
		if (mode != TOUCHMODE_FULLSCREEN && mode != TOUCHMODE_NONE) {
			throw new IllegalArgumentException("unknown touch mode " + mode);
		}
		mTouchModeAbove = mode;
	}

	public void setBehindOffset(int px) {
		mBehindOffset = px;
		if (mMenuShowing) {
			mContentLeft = getMenuWidth();
		}
		requestLayout();
	}

	/** Puts the content view (the activity's layout) above the menu. */
	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content);
	}

	/** Puts the menu view behind the content. */
	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		addView(menu, 0);
		menu.setVisibility(mContentLeft > 0 ? View.VISIBLE : View.GONE);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		setMenuShowing(!mMenuShowing);
	}

	private void setMenuShowing(boolean showing) {
		mMenuShowing = showing;
		moveContentTo(showing ? getMenuWidth() : 0);
	}

	private int getMenuWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - mBehindOffset);
	}

	private void moveContentTo(int left) {
		mContentLeft = Math.max(0, Math.min(left, getMenuWidth()));
		if (mMenu != null) {
			mMenu.setVisibility(mContentLeft > 0 ? View.VISIBLE : View.GONE);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuWidth = Math.max(0, width - mBehindOffset);
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMenuShowing) {
			mContentLeft = Math.max(0, w - mBehindOffset);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mMenu != null) {
			mMenu.layout(0, 0, Math.max(0, width - mBehindOffset), height);
		}
		if (mContent != null) {
			mContent.layout(mContentLeft, 0, mContentLeft + width, height);
		}
	}

	private boolean canDrag(float dx, float dy) {
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		if (mMenuShowing) {
			return dx < 0;
		}
		return dx > 0 && mTouchModeAbove == TOUCHMODE_FULLSCREEN;
	}

	private boolean isOnContent(float x) {
		return mContent != null && x >= mContentLeft;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownContentLeft = mContentLeft;
			mDragging = false;
			// an open menu takes every touch on the content: a tap closes it, a drag moves it
			return mMenuShowing && isOnContent(mDownX);
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && isOnContent(mDownX) && canDrag(ev.getX() - mDownX, ev.getY() - mDownY)) {
				mDragging = true;
			}
			return mDragging;
		default:
			return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownContentLeft = mContentLeft;
			mDragging = false;
			return isOnContent(mDownX) && (mMenuShowing || mTouchModeAbove == TOUCHMODE_FULLSCREEN);
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging && canDrag(dx, ev.getY() - mDownY)) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				moveContentTo(mDownContentLeft + (int) dx);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				setMenuShowing(mContentLeft > getMenuWidth() / 2);
			} else if (mMenuShowing) {
				setMenuShowing(false);
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				setMenuShowing(mContentLeft > getMenuWidth() / 2);
			}
			mDragging = false;
			return true;
		}
		return false;
	}
}
