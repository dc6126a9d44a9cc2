/*
 * Tests the recipe's full comment list screen. open starts the screen with action list for RECIPE
 * and waits for the first ten comments, and texts builds each adapter position to read its text.
 * The first test posts a comment and checks that it lands at the top and in recipecomments, then
 * loads the next page and checks the new comment is not repeated. The second test checks that a
 * logged-out tap goes to login, and that a reply carries the replied user's name as a prefix and
 * stores that user's guid.
 */
package com.dalmeto.wenyi.cookbook;

import static com.dalmeto.wenyi.cookbook.Screens.COOK;
import static com.dalmeto.wenyi.cookbook.Screens.RECIPE;
import static com.dalmeto.wenyi.cookbook.Screens.login;
import static com.dalmeto.wenyi.cookbook.Screens.nextStarted;
import static com.dalmeto.wenyi.cookbook.Screens.scrollToEnd;
import static com.dalmeto.wenyi.cookbook.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

public class CookBookInfoOneActivityTest extends AppTest {

	/** The comments screen as the detail opens it, once its first page shows. */
	static CookBookInfoOneActivity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CookBookInfoOneActivity.class)
				.putExtra("action", "list").putExtra("recipeguid", RECIPE);
		CookBookInfoOneActivity comments = Robolectric.buildActivity(CookBookInfoOneActivity.class, intent).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.cookbook_comment_list);
		// Ten is the first page; after one comment is posted and the next page loads, the total is
		// expected to reach 13.
		until(() -> list.getAdapter().getCount() == 10);
		return comments;
	}

	static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.chart_item_comment_content))
					.getText().toString());
		}
		return texts;
	}

	@Test
	public void aPostedCommentAppearsOnceInTheList() throws Exception {
		login(COOK, "123456");
		CookBookInfoOneActivity comments = open();
		ListView list = (ListView) comments.findViewById(R.id.cookbook_comment_list);
		// The comment bar opens the add-comment dialog for a logged-in user, and the idle lets the
		// dialog show before getLatestDialog reads it.
		comments.findViewById(R.id.cookbook_comment_layout).performClick();
		idle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_comments_content)).setText("照着做了，酸甜正好！");
		dialog.findViewById(R.id.add_comments_ok).performClick();
		// Waiting for both the comment at the top and the dialog closed ensures the post has
		// finished before the Store is checked.
		until(() -> "照着做了，酸甜正好！".equals(texts(list).get(0)) && !dialog.isShowing());
		JSONObject stored = Store.find("recipecomments", "Text", "照着做了，酸甜正好！");
		assertEquals(COOK, stored.getString("UserGuid"));
		assertEquals(RECIPE, stored.getString("TargetGuid"));

		scrollToEnd(list);
		// Eleven rows before the scroll (ten plus the posted comment) and 13 after, so the next
		// page brings the two remaining older comments.
		until(() -> list.getAdapter().getCount() == 13);
		List<String> texts = texts(list);
		// One copy of the posted comment among 13 distinct texts means the page after it was
		// fetched without shifting any row into a repeat.
		assertEquals(1, Collections.frequency(texts, "照着做了，酸甜正好！"));
		assertEquals(13, new java.util.HashSet<String>(texts).size());
		assertEquals("看着就好吃，周末试试！", texts.get(12));
	}

	@Test
	public void aReplyNamesTheRepliedAndLoggedOutGoesToLogin() throws Exception {
		CookBookInfoOneActivity comments = open();
		ListView list = (ListView) comments.findViewById(R.id.cookbook_comment_list);
		comments.findViewById(R.id.cookbook_comment_layout).performClick();
		assertTrue(nextStarted().getComponent().getClassName().endsWith("CenterLoginActivity"));

		login(COOK, "123456");
		// Item 1 is a comment by another user; a click on it opens the dialog as a reply to that
		// user.
		list.performItemClick(null, 1, 1);
		idle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_comments_content)).setText("不放糖也可以的");
		dialog.findViewById(R.id.add_comments_ok).performClick();
		until(() -> texts(list).get(0).endsWith("不放糖也可以的"));
		// The Store is searched by the exact text on screen, so a match means the list shows the
		// stored text, prefix included.
		JSONObject replied = Store.find("recipecomments", "Text", texts(list).get(0));
		assertEquals("回复美食家阿梅: 不放糖也可以的", replied.getString("Text"));
		assertEquals("a1000000-0000-4000-8000-000000000002", replied.getString("ToUserGuid"));
	}
}
