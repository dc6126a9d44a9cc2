/*
 * Exercises the cook's comment list, which merges comments from four Store lists into one
 * newest-first list. The @Before method seeds twelve comments spread across those lists in turn
 * and logs in. One test checks that a tap opens a comment's target and that each delete removes
 * the comment from the list it came from. The other checks that paging recovers when a page load
 * fails because the proxy port has been set to an unusable value.
 */
package com.dalmeto.wenyi.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.cookbook.CookBookDetailActivity;
import com.dalmeto.wenyi.model.CaipuComments;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.Store;

public class MyTopicTest extends MyListsTest {

	/**
	 * Seeding indexes this array by n % 4: n=12 lands in topiccomments, 11 in homeworkcomments, 10
	 * in recipecomments and 9 in notecomments.
	 */
	static final String[] STORES = { "topiccomments", "notecomments", "recipecomments", "homeworkcomments" };

	static String guid(int n) {
		return String.format("f2000000-0000-4000-8000-%012d", n);
	}

	private static String text(ListView list, int child) {
		return ((TextView) list.getChildAt(child).findViewById(R.id.chart_item_comment_content)).getText().toString();
	}

	/** The cook's comments 1 to 12 (12 the newest), in the stores in turn. */
	@Before
	public void comment() throws Exception {
		for (int n = 1; n <= 12; n++) {
			Store.list(STORES[n % 4]).put(new JSONObject().put("Guid", guid(n)).put("UserGuid", COOK).put("ToUserGuid", "")
					.put("TargetGuid", "target-" + n).put("Text", "小厨的评论" + n)
					.put("Time", String.format("2014-06-%02dT09:00:00", n)).put("Read", true));
		}
		login(COOK, "123456");
	}

	@Test
	public void myCommentsListOpenTheirTargetAndDeleteThroughTheirHandlers() throws Exception {
		MyTopicActivity screen = open(R.id.my_topic_layout, MyTopicActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.comment_list);
		waitFor("first page", () -> list.getCount() == 10);
		assertEquals("小厨的评论12", text(list, 0));
		assertEquals("小厨", ((TextView) list.getChildAt(0).findViewById(R.id.chart_item_comments_nickname)).getText());

		// Child 2 is comment 10, which sits in recipecomments, so the tap must start the recipe
		// detail with that comment's TargetGuid, target-10.
		tap(list.getChildAt(2));
		Intent recipe = shadowOf(screen).getNextStartedActivity();
		assertEquals(CookBookDetailActivity.class.getName(), recipe.getComponent().getClassName());
		assertEquals("target-10", recipe.getStringExtra("recipeguid"));

		swipeOpen(list.getChildAt(0));
		list.getChildAt(0).findViewById(R.id.holder).performClick();
		waitFor("topic answer deleted", () -> list.getCount() == 9);
		// The first two rows were comments 12 and 11, so each one must vanish from its own list
		// while comment 10 stays, showing that each delete reached only its row's list.
		assertNull(Store.find("topiccomments", "Guid", guid(12)));
		swipeOpen(list.getChildAt(0));
		list.getChildAt(0).findViewById(R.id.holder).performClick();
		waitFor("photo comment deleted", () -> list.getCount() == 8);
		assertNull(Store.find("homeworkcomments", "Guid", guid(11)));
		assertNotNull(Store.find("recipecomments", "Guid", guid(10)));
	}

	@Test
	public void afterADeleteAndAPageLostToTheNetworkTheNextScrollLoadsThatPage() throws Exception {
		MyTopicActivity screen = open(R.id.my_topic_layout, MyTopicActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.comment_list);
		waitFor("first page", () -> list.getCount() == 10);
		swipeOpen(list.getChildAt(0));
		list.getChildAt(0).findViewById(R.id.holder).performClick();
		waitFor("deleted", () -> list.getCount() == 9);

		// While http.proxyPort is 1, the scroll's page request cannot get through, so that page is
		// lost. The saved port is put back before the retry.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		scrollUp(list);
		idle(500);
		System.setProperty("http.proxyPort", port);
		// A drag from near the top to near the bottom and then another scrollUp retry the lost
		// page.
		drag(list, 100, 10, 100, list.getHeight() - 10);
		scrollUp(list);
		waitFor("older page", () -> list.getCount() > 9);
		// Eleven comments remain in the Store, from 11 down to 1. Rows 0 to 8 hold comments 11 to
		// 3, so position 9 must be comment 2. A next page counted from the original ten rows would
		// skip it and show comment 1.
		assertEquals("小厨的评论2", ((CaipuComments) list.getItemAtPosition(9)).getCommentContent());
	}
}
