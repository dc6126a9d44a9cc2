/*
 * Exercises the recipe search screen as a user would. Typing keywords and tapping the search
 * button loads ten results, and a scroll to the end adds five more; a further scroll adds none.
 * Every result must have the keyword in its name or in its Store ingredients, and rows newly
 * scrolled into view show the placeholder picture. Tapping a result of a two-word search starts
 * CookBookDetailActivity for that recipe. Waiting, scrolling and reading started intents go
 * through Screens.
 */
package com.dalmeto.wenyi.cookbook;

import static com.dalmeto.wenyi.cookbook.Screens.nextStarted;
import static com.dalmeto.wenyi.cookbook.Screens.scrollToEnd;
import static com.dalmeto.wenyi.cookbook.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.stream.IntStream;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

public class SearchActivityTest extends AppTest {

	@Test
	public void theSearchPagesAndOpensARecipe() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
		ListView list = (ListView) search.findViewById(R.id.search_cookbook_listview);
		find(search, "鸡蛋");
		until(() -> list.getAdapter().getCount() == 10);
		// rows scrolled into view show the placeholder until their own picture comes, not the one they showed
		until(() -> list.getChildCount() > 0 && IntStream.range(0, list.getChildCount()).noneMatch(i -> placeholder(list, i)));
		// Last row shown before scrolling by one list height; every row after it has just been
		// bound.
		int shown = list.getLastVisiblePosition();
		list.scrollListBy(list.getHeight());
		assertTrue(list.getLastVisiblePosition() > shown);
		for (int p = shown + 1; p <= list.getLastVisiblePosition(); p++) {
			// Adapter position p is child p minus the first visible position, because children
			// cover only the rows on screen; first visible 3 and p 9 give child 6.
			assertTrue("row " + p, placeholder(list, p - list.getFirstVisiblePosition()));
		}
		scrollToEnd(list);
		// Ten plus the five of the next page; Screens.scrollToEnd reports the last four rows on
		// screen and then an idle state.
		until(() -> list.getAdapter().getCount() == 15);
		for (int i = 0; i < 15; i++) {
			String title = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cookbook_search_title))
					.getText().toString();
			JSONObject recipe = Store.find("recipes", "RecipeName", title);
			assertTrue(title, (title + recipe.getString("Ingredients")).contains("鸡蛋"));
		}
		scrollToEnd(list);
		// Half a second more, then the count must still be fifteen, so a scroll past the last
		// result appends nothing.
		idle(500);
		assertEquals(15, list.getAdapter().getCount());

		find(search, "番茄 鸡蛋");
		until(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);
		Intent detail = nextStarted();
		assertEquals(CookBookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("detail", detail.getStringExtra("action"));
		assertEquals(Store.find("recipes", "RecipeName", "西红柿鸡蛋汤").getString("RecipeGuid"),
				detail.getStringExtra("recipeguid"));
	}

	/**
	 * Takes a child index, not an adapter position, and tells whether that row's icon drawable was
	 * created from welcome_homework.
	 */
	private static boolean placeholder(ListView list, int child) {
		ImageView icon = (ImageView) list.getChildAt(child).findViewById(R.id.cookbook_search_icon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.welcome_homework;
	}

	/**
	 * Each search replaces the earlier results, which is why the count can drop from fifteen to
	 * two.
	 */
	private static void find(SearchActivity search, String keywords) {
		((EditText) search.findViewById(R.id.search_edit)).setText(keywords);
		search.findViewById(R.id.cookbook_input_button).performClick();
	}
}
