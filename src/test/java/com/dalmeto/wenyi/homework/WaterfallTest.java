/*
 * Tests the recipe waterfall on WenyiCookbook. Cards come in pages of sixteen across two columns,
 * and scrolling to the bottom loads the next page. A pull from the top also loads the next page
 * and then closes its header. Cards far below are recycled and get their pictures back on the way
 * up, and a pull during the first load does not duplicate it. Expected titles come from Store's
 * recipes ordered by TimeLine, newest first. A card counts as shown once its FlowView holds a
 * 32-pixel-wide bitmap.
 */
package com.dalmeto.wenyi.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.cookbook.WenyiCookbook;
import com.dalmeto.wenyi.homework.waterfall.widget.FlowView;
import com.dalmeto.wenyi.homework.widget.TryPullToRefreshScrollView;
import com.dalmeto.wenyi.homework.widget.TryRefreshableView;

import standin.Store;

/** The two-column waterfall of recipe pictures. */
public class WaterfallTest extends AppTest {

	@Test
	public void picturesInTwoColumnsMoreAtTheBottomAndPullDown() throws Exception {
		WenyiCookbook screen = Robolectric.buildActivity(WenyiCookbook.class).setup().get();
		ViewGroup container = (ViewGroup) screen.findViewById(R.id.waterfall_container);
		List<String> names = recipeNamesNewestFirst();
		waitFor(() -> cells(container).size() == 16 && allShown(container));
		// Two columns, with the newest recipe heading column 0 and the second newest heading
		// column 1.
		assertEquals(2, container.getChildCount());
		assertEquals(names.get(0), title(((ViewGroup) container.getChildAt(0)).getChildAt(0)));
		assertEquals(names.get(1), title(((ViewGroup) container.getChildAt(1)).getChildAt(0)));

		// at the bottom the next 16 follow
		TryPullToRefreshScrollView scroll = (TryPullToRefreshScrollView) screen.findViewById(R.id.waterfall_scroll);
		// Scrolling by the container's full height reaches the bottom, which loads the next
		// sixteen.
		scroll.scrollTo(0, container.getHeight());
		// The cap follows the number of recipes in Store; with 40 recipes this gives 32 here, and
		// 40 for the third page below.
		int two = Math.min(32, names.size());
		waitFor(() -> cells(container).size() == two && allShown(container));
		// Compared as sets, because the order across the two columns is not checked.
		assertEquals(new HashSet<String>(names.subList(0, two)), titles(container));

		// a pull from the top brings the page after those, and the header closes again
		// (back at the top, the cards more than three screens below are recycled)
		scroll.scrollTo(0, 0);
		idle(100);
		// Cards already present before the pull; the wait below asks pictures only of cards added
		// after it, since cards far below the top may have been recycled.
		List<android.view.View> before = cells(container);
		TryRefreshableView refreshable = (TryRefreshableView) screen.findViewById(R.id.trymyRV);
		pull(refreshable);
		// Right after the release the view reports state 4, and it reports 0 once the header has
		// closed.
		assertEquals(4, refreshable.mRefreshState);
		int three = Math.min(48, names.size());
		waitFor(() -> refreshable.mRefreshState == 0 && cells(container).size() == three
				&& cells(container).stream().filter(cell -> !before.contains(cell)).allMatch(WaterfallTest::shown));
		assertEquals(new HashSet<String>(names.subList(0, three)), titles(container));

		// past the last recipe a pull brings nothing, and the header closes all the same
		assertEquals(names.size(), three);
		pull(refreshable);
		waitFor(() -> refreshable.mRefreshState == 0);
		// The count stays at the number of recipes, so the empty pull adds no card.
		assertEquals(names.size(), cells(container).size());
	}

	@Test
	public void theTopCardsShowTheirPicturesAgainAfterScrollingDownAndBackUp() throws Exception {
		WenyiCookbook screen = Robolectric.buildActivity(WenyiCookbook.class).setup().get();
		ViewGroup container = (ViewGroup) screen.findViewById(R.id.waterfall_container);
		TryPullToRefreshScrollView scroll = (TryPullToRefreshScrollView) screen.findViewById(R.id.waterfall_scroll);
		waitFor(() -> cells(container).size() == 16 && allShown(container));
		scroll.scrollTo(0, container.getHeight());
		waitFor(() -> cells(container).size() == 32 && allShown(container));

		// slowly down past three screens, where the top cards are recycled, then slowly back to the top
		int bottom = scroll.getHeight() * 4;
		// Steps of 20 pixels with the looper run between them, so the work each scroll position
		// triggers happens as it would in a slow scroll.
		for (int t = 0; t <= bottom; t += 20) {
			scroll.scrollTo(0, t);
			idle(0);
		}
		// Far down, both top cards have dropped their pictures.
		assertTrue(top(container, 0).bitmap == null && top(container, 1).bitmap == null);
		for (int t = bottom; t >= 0; t -= 20) {
			scroll.scrollTo(0, t);
			idle(0);
		}
		// Back at the top, both top cards must load their pictures again.
		waitFor(() -> top(container, 0).bitmap != null && top(container, 1).bitmap != null);
	}

	@Test
	public void aPullWhileTheFirstPageIsOnItsWayBringsNoSecondCopy() throws Exception {
		WenyiCookbook screen;
		TryRefreshableView refreshable;
		// the stand-in holds its answer until the pull is done
		synchronized (Store.class) {
			// Building the screen starts the first-page request, and the pull inside the same
			// block adds a refresh while that request is still waiting.
			screen = Robolectric.buildActivity(WenyiCookbook.class).setup().get();
			refreshable = (TryRefreshableView) screen.findViewById(R.id.trymyRV);
			pull(refreshable);
		}
		ViewGroup container = (ViewGroup) screen.findViewById(R.id.waterfall_container);
		// At least sixteen, so that a duplicated page would also end the wait; a second later the
		// count must be exactly sixteen.
		waitFor(() -> refreshable.mRefreshState == 0 && cells(container).size() >= 16);
		idle(1000);
		assertEquals(16, cells(container).size());
		waitFor(() -> allShown(container));
		assertEquals(new HashSet<String>(recipeNamesNewestFirst().subList(0, 16)), titles(container));
	}

	/** The picture of the first card of column c. */
	private static FlowView top(ViewGroup container, int c) {
		// The FlowView of the first card in column c.
		return (FlowView) ((ViewGroup) container.getChildAt(c)).getChildAt(0).findViewById(R.id.news_pic);
	}

	private static Set<String> titles(ViewGroup container) {
		Set<String> titles = new HashSet<String>();
		for (android.view.View cell : cells(container)) {
			titles.add(title(cell));
		}
		return titles;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle(100);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Sorts by TimeLine text in descending order; timestamps in year-first form sort by time as
	 * text, and a missing TimeLine becomes an empty string that sorts last.
	 */
	private static List<String> recipeNamesNewestFirst() throws Exception {
		List<JSONObject> recipes = new ArrayList<JSONObject>();
		JSONArray all = Store.list("recipes");
		for (int i = 0; i < all.length(); i++) {
			recipes.add(all.getJSONObject(i));
		}
		recipes.sort((a, b) -> b.optString("TimeLine").compareTo(a.optString("TimeLine")));
		List<String> names = new ArrayList<String>();
		for (JSONObject r : recipes) {
			names.add(r.getString("RecipeName"));
		}
		return names;
	}

	private static List<android.view.View> cells(ViewGroup container) {
		// Flattens the columns: every card of column 0, then every card of column 1.
		List<android.view.View> cells = new ArrayList<android.view.View>();
		for (int c = 0; c < container.getChildCount(); c++) {
			ViewGroup column = (ViewGroup) container.getChildAt(c);
			for (int i = 0; i < column.getChildCount(); i++) {
				cells.add(column.getChildAt(i));
			}
		}
		return cells;
	}

	/** Every cell shows a picture of its own (not the icon it starts with). */
	private static boolean allShown(ViewGroup container) {
		return cells(container).stream().allMatch(WaterfallTest::shown);
	}

	private static boolean shown(android.view.View cell) {
		FlowView pic = (FlowView) cell.findViewById(R.id.news_pic);
		// A null bitmap, or one of any other width, counts as not shown.
		return pic.bitmap != null && pic.bitmap.getWidth() == 32;
	}

	private static String title(android.view.View cell) {
		assertNotNull(cell);
		return ((TextView) cell.findViewById(R.id.news_title)).getText().toString();
	}

	/** A finger pulls the top of the waterfall down well past the header's height and lets go. */
	private static void pull(TryRefreshableView view) throws InterruptedException {
		// The finger goes down at y 10, moves ten times by 40 pixels 16 milliseconds apart, and
		// lifts at y 410, a drag of 400 pixels.
		long t = SystemClock.uptimeMillis();
		// The horizontal middle of the view, kept for the whole gesture.
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 410, 0));
	}
}
