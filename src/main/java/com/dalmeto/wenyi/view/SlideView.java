package com.dalmeto.wenyi.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dalmeto.wenyi.R;

/**
 * A list row that slides left to show its delete area (the holder). It handles its own drags; a
 * plain tap on a closed row reaches the list's item click, a tap on an open row closes it.
 */
public class SlideView extends LinearLayout {

	/** Status reported to the listener: closed, being dragged, open. */
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	public interface OnSlideListener {
		public void onSlide(View view, int status);
	}

	/** The row's position in the list and the guid of its item, read back when it is deleted. */
	public int position;
	public String id;

	private LinearLayout mViewContent;
	private ViewGroup mHolder;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging;

	public SlideView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View.inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
		mHolder = (ViewGroup) findViewById(R.id.holder);
	}

	/** Puts the row's own layout into the content area, as wide as the row. */
	public void setContentView(View view) {
		mViewContent.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/** Slides the row back closed. */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// takes a horizontal drag from a clickable child (the delete area itself)
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			onTouchEvent(ev);
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
			startDragIfNeeded(ev);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = mLastX = x;
			mDownY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDragIfNeeded(ev);
			}
			if (mDragging) {
				int scrollX = (int) (getScrollX() + mLastX - x);
				scrollTo(Math.max(0, Math.min(scrollX, mHolder.getWidth())), 0);
				mLastX = x;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				settle();
			} else if (getScrollX() != 0) {
				shrink();
				report(SLIDE_STATUS_OFF);
			} else {
				clickInList();
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				settle();
			}
			mDragging = false;
			return true;
		}
		return true;
	}

	private void startDragIfNeeded(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mDragging = true;
			mLastX = ev.getX();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			report(SLIDE_STATUS_START_SCROLL);
		}
	}

	/** Opens the row when dragged past half the delete area, closes it otherwise. */
	private void settle() {
		int holderWidth = mHolder.getWidth();
		if (holderWidth > 0 && getScrollX() > holderWidth / 2) {
			smoothScrollTo(holderWidth);
			report(SLIDE_STATUS_ON);
		} else {
			smoothScrollTo(0);
			report(SLIDE_STATUS_OFF);
		}
	}

	private void clickInList() {
		ViewParent parent = getParent();
		if (parent instanceof AbsListView) {
			AbsListView list = (AbsListView) parent;
			int p = list.getPositionForView(this);
			if (p != AbsListView.INVALID_POSITION) {
				list.performItemClick(this, p, list.getItemIdAtPosition(p));
			}
		} else {
			performClick();
		}
	}

	private void report(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		mScroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
