/*
 * A measured header is hidden above the first row by a negative top padding equal to its height,
 * and the padding is widened as the finger moves. onTouchEvent drives four states through
 * changeState, which sets the header's label, arrow and spinner for each state, and its padding
 * for DONE and REFRESHING. While REFRESHING, pulls and releases are ignored until
 * onRefreshComplete returns the list to DONE.
 */
package com.dalmeto.wenyi.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmeto.wenyi.R;

/**
 * A ListView with exactly one header, the pull-down refresh header: pulling the list down past the
 * header's height while its first row shows and letting go calls onRefresh; onRefreshComplete hides
 * the header again. The screen owns the scroll listener and tells the list its first visible row
 * through setFirstItemIndex.
 */
public class PullToRefreshDownListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();

		public void onDownRefresh();

		public void onScrollChange();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves a third of the finger's way. */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	/**
	 * Measured once in init; it is both the hidden offset and the pull distance that arms a
	 * refresh.
	 */
	private int headContentHeight;
	private int firstItemIndex;
	/**
	 * True from the moment a gesture is seen at row 0 until the finger lifts.
	 */
	private boolean isRecored;
	private int startY;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public PullToRefreshDownListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) headView.findViewById(R.id.pull_to_refresh_progress);
		tipsTextview = (TextView) headView.findViewById(R.id.pull_to_refresh_text);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.pull_to_refresh_updated_at);
		// Measuring with UNSPECIFIED gives the header's natural height before any layout pass.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// The header is position 0 and cannot be selected, so a first visible row of 0 means the
		// header is in view.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** The first visible row, from the screen's scroll listener; a pull starts only at 0. */
	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}

	/** Ends the refresh: hides the header and shows when the list was last refreshed. */
	public void onRefreshComplete() {
		lastUpdatedTextView.setText(getContext().getString(R.string.last_refresh)
				+ new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		// DONE hides the header again with the negative padding.
		changeState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that starts lower in the list is recorded later, on a move once the list has
			// reached row 0.
			if (firstItemIndex == 0) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = y;
			}
			if (isRecored && state != REFRESHING) {
				// Example with a 150 px header: a 300 px drag gives 100, PULL_TO_REFRESH and
				// padding -50; a 450 px drag gives 150, RELEASE_TO_REFRESH and padding 0.
				int pulled = (y - startY) / RATIO;
				// Moving back above the start point cancels the pull, and the move reaches the
				// list as a normal scroll.
				if (pulled <= 0) {
					if (state != DONE) {
						changeState(DONE);
					}
					break;
				}
				// Fires once per pull, on the step out of DONE.
				if (state == DONE && refreshListener != null) {
					refreshListener.onDownRefresh();
				}
				changeState(pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				headView.setPadding(0, pulled - headContentHeight, 0, 0);
				if (refreshListener != null) {
					refreshListener.onScrollChange();
				}
				// Keeps the header pinned at the top while the padding grows; returning true keeps
				// the list from scrolling with the finger.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The header stays fully open (padding 0) until the screen calls onRefreshComplete.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				changeState(DONE);
			}
			// Cleared so the next gesture must begin again at row 0.
			isRecored = false;
			break;
		}
		// Taps, releases and moves that are not part of a pull still reach ListView.
		return super.onTouchEvent(event);
	}

	private void changeState(int newState) {
		state = newState;
		switch (state) {
		case RELEASE_TO_REFRESH:
			tipsTextview.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}
}
