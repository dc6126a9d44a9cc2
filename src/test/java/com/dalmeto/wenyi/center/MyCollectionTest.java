/*
 * Checks the collection list opened from the centre. Fifteen recipes collected by COOK are shown
 * ten per page, newest collect first. Tapping a row opens the recipe detail, a swipe and a tap on
 * the holder uncollect it, and scrolling loads the older page. Setup fills the recipes and
 * collects stores and logs in through MyListsTest.
 */
package com.dalmeto.wenyi.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.cookbook.CookBookDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

public class MyCollectionTest extends MyListsTest {

	/** Recipe n's guid; the cook collected recipes 1 to 15, recipe 15 last. */
	static String recipe(int n) {
		// n is zero-padded into the last 12 digits, so recipe(15) ends in 000000000015.
		return String.format("c9000000-0000-4000-8000-%012d", n);
	}

	@Before
	public void collect() throws Exception {
		for (int n = 1; n <= 15; n++) {
			Store.list("recipes").put(new JSONObject().put("RecipeGuid", recipe(n)).put("RecipeName", "收藏菜" + n)
					.put("RecipeTag", "家常菜").put("RecipeContent", "好吃"));
			Store.list("collects").put(new JSONObject().put("UserGuid", COOK).put("RecipeGuid", recipe(n))
					.put("Time", String.format("2014-05-%02dT12:00:00", n)));
		}
		login(COOK, "123456");
	}

	private static String name(ListView list, int child) {
		return ((TextView) list.getChildAt(child).findViewById(R.id.collection_item_name)).getText().toString();
	}

	private static boolean collected(int n) throws Exception {
		// True while any collect still refers to recipe n.
		return Store.find("collects", "RecipeGuid", recipe(n)) != null;
	}

	@Test
	public void myCollectionListsOpensUncollectsAndPagesOn() throws Exception {
		MyCollectionActivity screen = open(R.id.my_collection_layout, MyCollectionActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.center_my_collection_list);
		waitFor("first page", () -> list.getCount() == 10);
		assertEquals("收藏菜15", name(list, 0));

		tap(list.getChildAt(1));
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(CookBookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("detail", detail.getStringExtra("action"));
		assertEquals(recipe(14), detail.getStringExtra("recipeguid"));

		swipeOpen(list.getChildAt(0));
		list.getChildAt(0).findViewById(R.id.holder).performClick();
		waitFor("uncollected", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The deleted row leaves the list straight away, going from 10 to 9 rows.
		assertEquals(9, list.getCount());

		scrollUp(list);
		// The older page brings the remaining 5 recipes, so 9 + 5 = 14 rows.
		waitFor("older page after the delete", () -> list.getCount() == 14);
	}

	@Test
	public void deletingTheSecondRowAfterScrollingUncollectsThatRowsRecipe() throws Exception {
		MyCollectionActivity screen = open(R.id.my_collection_layout, MyCollectionActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.center_my_collection_list);
		waitFor("first page", () -> list.getCount() == 10);
		scrollUp(list);
		waitFor("older page", () -> list.getCount() == 15);
		String shown = name(list, 1);
		// Names are "收藏菜" plus n, so substring(3) drops the three-character prefix, for example
		// 收藏菜7 gives 7.
		int n = Integer.parseInt(shown.substring(3));
		assertNotNull(shown, Store.find("collects", "RecipeGuid", recipe(n)));

		swipeOpen(list.getChildAt(1));
		list.getChildAt(1).findViewById(R.id.holder).performClick();
		waitFor("uncollected", () -> !collected(n));
		// Only the recipe from the swiped row loses its collect, leaving 14 of 15.
		assertEquals(14, Store.list("collects").length());
		waitFor("row gone", () -> list.getCount() == 14);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(false, shown.equals(name(list, i)));
		}
	}
}
