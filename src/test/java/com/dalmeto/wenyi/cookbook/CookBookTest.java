/*
 * Tests the recipe tab inside MenusActivity. openTab clicks the second menu entry, takes the
 * hosted CookBookActivity from the local activity manager, and waits for a sixteen-recipe first
 * page in its grid. The tests check paging to 32, opening a recipe's detail, the search link and
 * the exit dialog on back. They also check that a catalogue picked from the title's drop-down
 * still governs the next page, and still shows after the grid is dragged while it loads. pick
 * finds a drop-down entry by the text of its item and clicks it.
 */
package com.dalmeto.wenyi.cookbook;

import static com.dalmeto.wenyi.cookbook.Screens.nextStarted;
import static com.dalmeto.wenyi.cookbook.Screens.scrollToEnd;
import static com.dalmeto.wenyi.cookbook.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.MenusActivity;
import com.dalmeto.wenyi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

public class CookBookTest extends AppTest {

	static CookBookActivity openTab() throws Exception {
		MenusActivity menus = Robolectric.buildActivity(MenusActivity.class).setup().get();
		menus.findViewById(R.id.menu_2).performClick();
		// The tab hosts its screen as a child activity, so the activity is fetched from the
		// LocalActivityManager instead of being built.
		CookBookActivity cookbook = (CookBookActivity) menus.getLocalActivityManager().getCurrentActivity();
		GridView grid = (GridView) cookbook.findViewById(R.id.main_grid);
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 16);
		return cookbook;
	}

	/**
	 * The view is built through the adapter, so this also works for positions that are off screen.
	 */
	static String name(AbsListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.RecipeName)).getText()
				.toString();
	}

	@Test
	public void theTabShowsTheNewestRecipesAndOpensOne() throws Exception {
		CookBookActivity cookbook = openTab();
		GridView grid = (GridView) cookbook.findViewById(R.id.main_grid);
		assertEquals("番茄炒鸡蛋", name(grid, 0));
		scrollToEnd(grid);
		// With pages of 16, one scroll to the end adds a second full page, 32 in all.
		until(() -> grid.getAdapter().getCount() == 32);

		// A null view still reaches the item listener. Position 1 is the second-newest recipe, and
		// the detail must receive its RecipeGuid.
		grid.performItemClick(null, 1, 1);
		Intent detail = nextStarted();
		assertEquals(CookBookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("detail", detail.getStringExtra("action"));
		assertEquals(Store.find("recipes", "RecipeName", "西红柿鸡蛋汤").getString("RecipeGuid"),
				detail.getStringExtra("recipeguid"));

		cookbook.findViewById(R.id.search).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Back is sent straight to onKeyDown, where the tab asks for confirmation with a dialog
		// before finishing.
		cookbook.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(cookbook.isFinishing());
	}

	@Test
	public void aPickedCatalogueStaysPickedWhenTheNextPageLoads() throws Exception {
		CookBookActivity cookbook = openTab();
		GridView grid = (GridView) cookbook.findViewById(R.id.main_grid);
		TextView title = (TextView) cookbook.findViewById(R.id.titleFont);
		title.performClick();
		pick(cookbook, "家常菜");
		assertEquals("家常菜", title.getText().toString());
		// The catalogue's first page also holds 16 recipes but differs from the unfiltered grid at
		// position 1.
		until(() -> grid.getAdapter().getCount() == 16 && "鱼香肉丝".equals(name(grid, 1)));
		scrollToEnd(grid);
		// The catalogue holds 20 recipes, so its second page adds only 4.
		until(() -> grid.getAdapter().getCount() == 20);
		assertEquals("虎皮青椒", name(grid, 19));
		// After the idle the count must still be 20, so no further page, filtered or unfiltered,
		// was appended.
		idle(500);
		assertEquals(20, grid.getAdapter().getCount());
	}

	@Test
	public void theGridScrolledWhileAPickedCatalogueLoadsShowsItAfterwards() throws Exception {
		CookBookActivity cookbook = openTab();
		GridView grid = (GridView) cookbook.findViewById(R.id.main_grid);
		// the stand-in holds its answer while the user closes the loading dialog and drags the grid
		synchronized (Store.class) {
			cookbook.findViewById(R.id.titleFont).performClick();
			pick(cookbook, "家常菜");
			idle(100);
			// Backing out of the loading dialog while the answer is held frees the grid to take
			// the drag.
			ShadowDialog.getLatestDialog().onBackPressed();
			idle(100);
			long t = SystemClock.uptimeMillis();
			// Five moves of 40 px carry the finger from y 300 up to y 100 within 100 ms, all
			// sharing the down time t.
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
			for (int i = 1; i <= 5; i++) {
				grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 300 - i * 40, 0));
			}
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
			idle(100);
		}
		// After the lock is released the held answer arrives, and the grid must show the
		// catalogue's first page.
		until(() -> grid.getAdapter().getCount() == 16 && "鱼香肉丝".equals(name(grid, 1)));
	}

	/** Taps the catalogue drop-down's entry named so. */
	static void pick(CookBookActivity cookbook, String name) throws Exception {
		// The drop-down is a PopupWindow, so it is reached as the latest popup the application's
		// shadow has seen.
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listView);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (name.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		// The assertion fails naming the missing entry, so a changed drop-down shows up as such
		// rather than as a later wrong count.
		throw new AssertionError(name + " not in the drop-down");
	}
}
