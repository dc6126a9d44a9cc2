/*
 * Drives PullToRefreshDownListView through a layout pass and a simulated downward drag, checking
 * that it adds exactly one header, that a long enough pull calls onRefresh once, and that
 * onRefreshComplete restores the pull label and hides the header again without adding a second
 * one.
 */
package com.dalmeto.wenyi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PullToRefreshDownListViewTest extends AppTest {

	@Test
	public void itKeepsOneHeaderAndAPullDownRefreshes() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshDownListView list = new PullToRefreshDownListView(activity, null);
		final List<String> calls = new ArrayList<String>();
		// Only onRefresh is recorded; the other two callbacks stay empty, so calls to them cannot
		// change the expected list.
		list.setonRefreshListener(new PullToRefreshDownListView.OnRefreshListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onDownRefresh() {
			}

			public void onScrollChange() {
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "第一条", "第二条" }));
		activity.setContentView(list);
		// Advances the looper so the list lays out its header and rows before headers and
		// positions are checked.
		idle(100);
		// the screens take position - 1 as the row
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("第一条", list.getItemAtPosition(1));

		long t = SystemClock.uptimeMillis();
		// The pull starts near the top at y=10 and moves in twelve steps of 50 down to y=610, a
		// 600-pixel drag that the test expects to be past the refresh point, so the ACTION_UP
		// fires onRefresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 610; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 610, 0));
		assertEquals("[refresh]", calls.toString());

		// Completing the refresh must bring back the pull label and push the header above the list
		// with a negative top padding, still as the only header.
		list.onRefreshComplete();
		TextView tips = (TextView) list.findViewById(R.id.pull_to_refresh_text);
		assertEquals(activity.getString(R.string.pull_to_refresh_pull_label), tips.getText().toString());
		assertTrue(list.findViewById(R.id.pull_to_refresh_header).getPaddingTop() < 0);
		assertEquals(1, list.getHeaderViewsCount());
	}
}
