/*
 * Checks MyMessagesActivity with twelve unread replies from Mei to COOK, spread over four comment
 * stores and listed ten per page, newest first. The tests cover marking messages read on opening,
 * opening a message by tap, deleting by swipe, a deletion refused when the stored password has
 * changed, and the centre's unread badge clearing. Each test logs in and reaches the screen the
 * way the centre's row opens it.
 */
package com.dalmeto.wenyi.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.welcome.EveryDayChartDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

public class MyMessagesTest extends MyListsTest {

	/**
	 * Reply n goes into STORES[n % 4]: reply 4 goes to topiccomments, and replies 1 and 9 go to
	 * notecomments.
	 */
	static final String[] STORES = { "topiccomments", "notecomments", "recipecomments", "homeworkcomments" };

	/** Reply n to the cook, by Mei, in the stores in turn; reply 12 is the newest. */
	static JSONObject reply(int n) throws Exception {
		// Finds reply n again by its guid in the store its number maps to.
		return Store.find(STORES[n % 4], "Guid", String.format("f1000000-0000-4000-8000-%012d", n));
	}

	@Before
	public void replyToTheCook() throws Exception {
		for (int n = 1; n <= 12; n++) {
			// Time uses day n, so reply 12 is the newest and the first page runs from 12 down to
			// 3.
			Store.list(STORES[n % 4]).put(new JSONObject().put("Guid", String.format("f1000000-0000-4000-8000-%012d", n))
					.put("UserGuid", MEI).put("ToUserGuid", COOK).put("TargetGuid", "target-" + n)
					.put("Text", "回复小厨：第" + n + "条").put("Time", String.format("2014-06-%02dT08:00:00", n))
					.put("Read", false));
		}
	}

	private static String text(ListView list, int child) {
		return ((TextView) list.getChildAt(child).findViewById(R.id.message_item_comment_content)).getText().toString();
	}

	@Test
	public void myMessagesListReadOpenAndDelete() throws Exception {
		login(COOK, "123456");
		MyMessagesActivity screen = open(R.id.user_message_layout, MyMessagesActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.comment_list);
		waitFor("first page", () -> list.getCount() == 10);
		assertEquals("回复小厨：第12条", text(list, 0));
		// Replies 12 and 3 are the two ends of the first page, and both must be marked read.
		waitFor("read", () -> reply(12).getBoolean("Read") && reply(3).getBoolean("Read"));

		// Row 3 is reply 9, which sits in notecomments because 9 % 4 is 1, so it opens the note
		// detail for target-9.
		tap(list.getChildAt(3));
		Intent note = shadowOf(screen).getNextStartedActivity();
		assertEquals(EveryDayChartDetailActivity.class.getName(), note.getComponent().getClassName());
		assertEquals("note", note.getStringExtra("action"));
		assertEquals("target-9", note.getStringExtra("ngid"));

		swipeOpen(list.getChildAt(0));
		list.getChildAt(0).findViewById(R.id.holder).performClick();
		waitFor("deleted", () -> list.getCount() == 9);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// A delete flags the record with RecDeleted and leaves it in the store. Only reply 12 is
		// flagged.
		assertTrue(reply(12).optBoolean("RecDeleted"));
		assertFalse(reply(11).optBoolean("RecDeleted"));

		scrollUp(list);
		waitFor("older page", () -> list.getCount() > 9);
	}

	@Test
	public void aDeleteWithAWrongPasswordLeavesTheMessage() throws Exception {
		login(COOK, "123456");
		MyMessagesActivity screen = open(R.id.user_message_layout, MyMessagesActivity.class);
		// The stored password changes after the screen has opened, so the delete, sent with the
		// 123456 saved at login, is refused. The row stays and no flag is set.
		Store.user(COOK).put("Password", "changed-elsewhere");
		final ListView list = (ListView) screen.findViewById(R.id.comment_list);
		waitFor("first page", () -> list.getCount() == 10);
		swipeOpen(list.getChildAt(0));
		list.getChildAt(0).findViewById(R.id.holder).performClick();
		waitFor("refused", () -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, list.getCount());
		assertFalse(reply(12).optBoolean("RecDeleted"));
	}

	@Test
	public void theBadgeClearsAfterTheMessagesAreRead() throws Exception {
		login(COOK, "123456");
		ActivityController<CenterActivity> centre = Robolectric.buildActivity(CenterActivity.class).setup();
		final TextView badge = (TextView) centre.get().findViewById(R.id.user_message_count);
		// All twelve replies are unread, so the badge shows 12.
		waitFor("badge", () -> badge.getVisibility() == View.VISIBLE && "12".equals(badge.getText().toString()));

		centre.get().findViewById(R.id.user_message_layout).performClick();
		Intent row = shadowOf(centre.get()).getNextStartedActivity();
		MyMessagesActivity screen = Robolectric.buildActivity(MyMessagesActivity.class, row).setup().get();
		// Reply 1 is not on the first page, yet opening the screen must still mark it read.
		waitFor("read", () -> reply(12).getBoolean("Read") && reply(1).getBoolean("Read"));
		screen.finish();

		// After the messages screen finishes, a pause and resume of the centre must hide the badge
		// entirely (GONE).
		centre.pause().resume();
		waitFor("no badge", () -> badge.getVisibility() == View.GONE);
	}
}
