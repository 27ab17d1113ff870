/*
 * Stand-in for the swipe-to-delete row swipeDelete.SwipeLayout (outside code, not served). A FrameLayout
 * with child 0 = the menu behind, kept at the right edge (e.g. a delete button), and child 1 = the row's
 * content on top. Dragging the content left reveals the menu (open), dragging it back closes it; a touch
 * that is not a horizontal drag still reaches the content's children.
 */
package swipeDelete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

	public interface OnSwipeChangeListener {
		void onOpen(SwipeLayout swipeLayout);

		void onDown(SwipeLayout swipeLayout);

		void onClose(SwipeLayout swipeLayout);
	}

	private OnSwipeChangeListener mListener;
	/** How far the content is moved left: 0 closed, the menu's width open. */
	private int mOffset;
	private boolean mOpen;

	private final int mTouchSlop;
	private float mDownX, mDownY;
	private int mDownOffset;
	private boolean mDragging;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSwipeChangeListener(OnSwipeChangeListener listener) {
		mListener = listener;
	}

	public void close() {
		setOpen(false);
	}

	private View getMenu() {
		return getChildAt(0);
	}

	private View getContent() {
		return getChildAt(1);
	}

	private int getMenuWidth() {
		View menu = getMenu();
		return menu == null ? 0 : menu.getMeasuredWidth();
	}

	private void setOpen(boolean open) {
		moveTo(open ? getMenuWidth() : 0);
		if (open != mOpen) {
			mOpen = open;
			if (mListener != null) {
				if (open) {
					mListener.onOpen(this);
				} else {
					mListener.onClose(this);
				}
			}
		}
	}

	private void moveTo(int offset) {
		mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View menu = getMenu();
		View content = getContent();
		if (menu == null || content == null) {
			super.onLayout(changed, left, top, right, bottom);
			return;
		}
		int width = right - left;
		int height = bottom - top;
		if (!mDragging) {
			mOffset = mOpen ? menu.getMeasuredWidth() : 0;
		}
		// closed, the menu neither shows through the content nor takes touches
		menu.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		menu.layout(width - menu.getMeasuredWidth(), 0, width, height);
		content.layout(-mOffset, 0, width - mOffset, height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mOffset;
			mDragging = false;
			if (mListener != null) {
				mListener.onDown(this);
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && isHorizontalDrag(ev)) {
				startDrag();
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
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && isHorizontalDrag(ev)) {
				startDrag();
			}
			if (mDragging) {
				moveTo(mDownOffset - (int) (ev.getX() - mDownX));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				setOpen(mOffset > getMenuWidth() / 2);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
	}

	private void startDrag() {
		mDragging = true;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}
}
