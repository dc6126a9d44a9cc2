/*
 * Drives the logged-in cook's question list from start to finish. Twelve topics seeded into the
 * Store show newest first, and a tap on a row opens that topic's comments screen with its guid and
 * text. The button revealed by a swipe deletes a row. The second delete comes after a first delete
 * and a further page load, and it checks that the row that was swiped is the one whose topic
 * leaves the Store.
 */
package com.dalmeto.wenyi.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.question.QuestionCommentsInfoActivity;

import org.json.JSONObject;
import org.junit.Test;

import standin.Store;

public class MyQuestionTest extends MyListsTest {

	/**
	 * Reads the question text of the on-screen child at index child, which is a child view index
	 * and not an adapter position.
	 */
	private static String content(ListView list, int child) {
		return ((TextView) list.getChildAt(child).findViewById(R.id.cook_topic_content)).getText().toString();
	}

	private static boolean stored(String content) throws Exception {
		return Store.find("topics", "MainContent", content) != null;
	}

	@Test
	public void myQuestionsOpenDeletePageAndTheSecondRowAfterScrollingDeletesItsTopic() throws Exception {
		// Dates run from day 01 to day 12, so n=12 is the newest: with a page of ten, row 0 shows
		// 小厨的问题12 and row 1 shows 小厨的问题11, as the asserts below expect.
		for (int n = 1; n <= 12; n++) {
			Store.list("topics").put(new JSONObject().put("ID", "90" + n).put("Guid", String.format("f3000000-0000-4000-8000-%012d", n))
					.put("UserGuid", COOK).put("MainContent", "小厨的问题" + n)
					.put("TimeLine", String.format("2014-06-%02dT10:00:00", n)).put("IsOnTop", false).put("SetScore", "0"));
		}
		login(COOK, "123456");
		MyQuestionActivity screen = open(R.id.my_question_layout, MyQuestionActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.cook_topic_list_time);
		waitFor("first page", () -> list.getCount() == 10);
		assertEquals("小厨的问题12", content(list, 0));

		tap(list.getChildAt(1));
		Intent topic = shadowOf(screen).getNextStartedActivity();
		assertEquals(QuestionCommentsInfoActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(String.format("f3000000-0000-4000-8000-%012d", 11), topic.getStringExtra("tgid"));
		assertEquals("小厨的问题11", topic.getStringExtra("mainContent"));

		swipeOpen(list.getChildAt(0));
		list.getChildAt(0).findViewById(R.id.holder).performClick();
		waitFor("first deleted", () -> list.getCount() == 9);
		scrollUp(list);
		waitFor("next page after the delete", () -> list.getCount() > 9);
		// count is taken after the next page has landed, so the last wait can demand exactly one
		// row fewer rather than any change at all.
		final int count = list.getCount();
		final String shown = content(list, 1);
		// Confirming that this text is in the Store first makes the later !stored wait prove that
		// this row's own topic was deleted.
		assertTrue(stored(shown));
		swipeOpen(list.getChildAt(1));
		list.getChildAt(1).findViewById(R.id.holder).performClick();
		waitFor("deleted", () -> !stored(shown));
		waitFor("row gone", () -> list.getCount() == count - 1);
		assertNotEquals(shown, content(list, 1));
	}
}
