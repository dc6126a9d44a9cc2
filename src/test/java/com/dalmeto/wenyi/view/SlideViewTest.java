/*
 * Checks SlideView rows inside a plain ListView: a tiny touch on a row still reaches the list's
 * item click, while dragging a row left opens it and a tap on its holder reports that row's
 * position and id to the adapter's delete listener. RowsAdapter builds three rows and sets each
 * row's position and id every time it is bound. The open row is read from
 * mLastSlideViewWithStatusOn, inherited from MyBaseAdapter, which the adapter is registered to
 * update through setOnSlideListener(this); the test expects it to be the most recently opened row.
 */
package com.dalmeto.wenyi.view;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.MyBaseAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SlideViewTest extends AppTest {

	/** Rows as the app's adapters build them: a SlideView per item, its holder reporting the open row. */
	static class RowsAdapter extends MyBaseAdapter implements View.OnClickListener {
		/**
		 * Context for every SlideView and TextView the adapter creates.
		 */
		final Activity activity;

		RowsAdapter(Activity activity) {
			this.activity = activity;
		}

		public int getCount() {
			return 3;
		}

		public Object getItem(int position) {
			return "guid-" + position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Views are built only when the list has nothing to recycle, but position and id are set
		 * on each call, because a reused SlideView would otherwise keep the values of the row it
		 * showed before.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			SlideView slideView = (SlideView) convertView;
			if (slideView == null) {
				slideView = new SlideView(activity);
				TextView text = new TextView(activity);
				// A fixed 60-pixel height keeps every row the same size, so the drags at y=20 land
				// inside the row they target.
				text.setHeight(60);
				slideView.setContentView(text);
				slideView.setOnSlideListener(this);
				slideView.findViewById(R.id.holder).setOnClickListener(this);
			}
			slideView.position = position;
			slideView.id = "guid-" + position;
			return slideView;
		}

		public void onClick(View v) {
			// Taps on other views, or while no row is open, do nothing; otherwise the open row is
			// slid shut with setScrollX(0) before its position and id go to the delete listener.
			if (v.getId() == R.id.holder && mLastSlideViewWithStatusOn != null) {
				mLastSlideViewWithStatusOn.setScrollX(0);
				myClickListener.deleteItem(mLastSlideViewWithStatusOn.position, mLastSlideViewWithStatusOn.id);
			}
		}
	}

	/**
	 * Sends one gesture straight to the row at y=20: a down at fromX, a move halfway, a move to
	 * toX and an up there, 10 ms apart.
	 */
	private static void drag(View row, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 20, 0));
	}

	@Test
	public void aSlidOpenRowReportsItsPositionAndIdAndATapStillClicksTheItem() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		RowsAdapter adapter = new RowsAdapter(activity);
		final List<String> deleted = new ArrayList<String>();
		final List<Integer> clicked = new ArrayList<Integer>();
		adapter.setMyclickListener(new MyBaseAdapter.MyClickListener() {
			public void deleteItem(int position, String guid) {
				deleted.add(position + " " + guid);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked.add(position);
			}
		});
		list.setAdapter(adapter);
		activity.setContentView(list);
		idle(100);

		// A one-pixel move from x=10 to 11 is too small to slide the row, so the touch counts as a
		// tap and the list reports item 2.
		drag(list.getChildAt(2), 10, 11);
		assertEquals("[2]", clicked.toString());

		// Each drag from x=300 to 100 pulls a row 200 pixels left to open it; row 1 is opened
		// last, so its position and guid are what the holder tap reports.
		drag(list.getChildAt(0), 300, 100);
		drag(list.getChildAt(1), 300, 100);
		list.getChildAt(1).findViewById(R.id.holder).performClick();
		assertEquals("[1 guid-1]", deleted.toString());
	}
}
