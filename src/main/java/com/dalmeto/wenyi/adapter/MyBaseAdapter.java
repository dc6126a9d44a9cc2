package com.dalmeto.wenyi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.dalmeto.wenyi.view.SlideView;

/**
 * Base of the adapters whose rows are SlideViews: it keeps the one row slid open (sliding another
 * shrinks it) and the listener that hears which row's delete area was tapped.
 */
public abstract class MyBaseAdapter extends BaseAdapter implements SlideView.OnSlideListener {

	protected LayoutInflater mInflater;
	protected MyClickListener myClickListener;
	protected SlideView mLastSlideViewWithStatusOn;

	public interface MyClickListener {
		public void deleteItem(int position, String guid);
	}

	public void setMyclickListener(MyClickListener myClickListener) {
		this.myClickListener = myClickListener;
	}

	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}
		if (status == SlideView.SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}
}
