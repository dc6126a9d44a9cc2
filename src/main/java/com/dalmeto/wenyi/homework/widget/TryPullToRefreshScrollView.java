package com.dalmeto.wenyi.homework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The waterfall's scroll view: it reports every scroll to its OnScrollListener, and reaching its
 * bottom to the TryRefreshableView that holds it.
 */
public class TryPullToRefreshScrollView extends ScrollView {

	private OnScrollListener onScrollListener;

	public TryPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onAutoScroll(l, t, oldl, oldt);
		}
		if (t != oldt && getChildCount() > 0 && t + getHeight() >= getChildAt(0).getMeasuredHeight()
				&& getParent() instanceof TryRefreshableView) {
			((TryRefreshableView) getParent()).onScrolledToBottom();
		}
	}

	public interface OnScrollListener {
		void onAutoScroll(int l, int t, int oldl, int oldt);
	}
}
