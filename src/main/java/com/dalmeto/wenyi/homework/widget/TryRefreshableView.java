package com.dalmeto.wenyi.homework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeto.wenyi.R;

/**
 * Pull-down-to-refresh around the waterfall's scroll view sv: a header above it follows a pull
 * from the top, and a release past the header's full height calls onDownRefresh. mRefreshState is
 * 0 while idle and 4 from then until finishRefresh. Reaching the bottom of sv calls onBottom.
 */
public class TryRefreshableView extends LinearLayout {

	public TryPullToRefreshScrollView sv;
	public int mRefreshState = 0;
	private static final int STATE_REFRESHING = 4;
	private RefreshListener refreshListener;
	private OnBottomListener onBottomListener;
	private final TextView header;
	private final int refreshHeight;
	private final int touchSlop;
	private float downY;
	private boolean pulling;

	public TryRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(android.view.Gravity.CENTER);
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnBottomListener(OnBottomListener onBottomListener) {
		this.onBottomListener = onBottomListener;
	}

	/** Ends a refresh: the header closes and the state is idle again. */
	public void finishRefresh() {
		mRefreshState = 0;
		setHeaderHeight(0);
	}

	void onScrolledToBottom() {
		if (onBottomListener != null) {
			onBottomListener.onBottom();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mRefreshState == 0 && sv != null
				&& sv.getScrollY() == 0 && ev.getY() - downY > touchSlop) {
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return ev.getAction() == MotionEvent.ACTION_DOWN;
		}
		int height = (int) Math.max(0, (ev.getY() - downY) / 2);
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			header.setText(height >= refreshHeight ? R.string.refresh_release_text : R.string.refresh_down_text);
			setHeaderHeight(height);
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			pulling = false;
			if (height >= refreshHeight && ev.getAction() == MotionEvent.ACTION_UP) {
				header.setText(R.string.try_loading);
				setHeaderHeight(refreshHeight);
				// the listener acts only while the state is still idle
				if (refreshListener != null) {
					refreshListener.onDownRefresh();
				}
				mRefreshState = STATE_REFRESHING;
			} else {
				setHeaderHeight(0);
			}
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.height = height;
		header.setLayoutParams(params);
	}

	public interface RefreshListener {
		void onDownRefresh();
	}

	public interface OnBottomListener {
		void onBottom();
	}
}
