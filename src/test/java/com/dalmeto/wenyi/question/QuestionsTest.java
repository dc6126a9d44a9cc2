/*
 * Covers the question section: the tab's newest and hot topic lists with paging and
 * pull-to-refresh, the topic screen with its answers and replies, search, and asking a new
 * question. Tests reach the tab through MenusActivity's third menu and wait on row counts with
 * waitForRows. They drive paging by calling the list's scroll listener directly, and drive refresh
 * by dispatching touch events. Row counts leave out header and footer views, and rows are read by
 * rendering them with getView, so rows off screen can be checked too. Slow or failing networks
 * come from changing http.proxyPort, which the test puts back afterwards.
 */
package com.dalmeto.wenyi.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.MenusActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.center.CenterLoginActivity;
import com.dalmeto.wenyi.model.WenyiUser;
import com.dalmeto.wenyi.util.Util;

import standin.Store;

public class QuestionsTest extends AppTest {

	/**
	 * The guid logIn saves as the signed-in user, checked against stored topics.
	 */
	private static final String COOK = "a1000000-0000-4000-8000-000000000001";
	/**
	 * The answerer whose answer the reply test targets, and the author of the answers added for
	 * paging.
	 */
	private static final String MEI = "a1000000-0000-4000-8000-000000000002";
	/** 炖排骨要不要先焯水？ by 小厨, five answers, the most answered topic. */
	private static final String RIBS = "b3000000-0000-4000-8000-000000000014";
	/** 红烧肉怎样才能做到肥而不腻？ by 美食家阿梅, four answers. */
	private static final String PORK = "b3000000-0000-4000-8000-000000000003";

	@Test
	public void theTabListsPinnedAndNewestAndATapOpensTheTopicWithItsAnswers() throws Exception {
		QuestionActivity tab = openTab();
		ListView time = (ListView) tab.findViewById(R.id.cook_topic_list_time);
		// The first page shows 11 topics, headed by the pinned one.
		assertEquals(11, rows(time));
		assertTrue(text(time, 0, R.id.cook_topic_content).startsWith("【置顶】"));
		// The pinned topic hides its comment icon.
		assertEquals(View.INVISIBLE, row(time, 0).findViewById(R.id.question_comment_icon).getVisibility());
		assertEquals("新手买第一把菜刀选什么样的好？", text(time, 1, R.id.cook_topic_content));
		assertEquals("5", text(time, 3, R.id.cook_topic_comments));

		// performItemClick takes a list position, so the header count is added to reach data row
		// 3.
		shadowOf(time).performItemClick(3 + time.getHeaderViewsCount());
		Intent intent = waitForStarted(tab);
		assertEquals(QuestionCommentsInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(RIBS, intent.getStringExtra("tgid"));
		QuestionCommentsInfoActivity topic = Robolectric.buildActivity(QuestionCommentsInfoActivity.class, intent)
				.setup().get();
		ListView answers = (ListView) topic.findViewById(R.id.content_scroll);
		waitForRows(answers, 5);
		assertEquals("小厨", ((TextView) topic.findViewById(R.id.comment_name)).getText().toString());
		assertEquals("炖排骨要不要先焯水？冷水下锅还是热水下锅？",
				((TextView) topic.findViewById(R.id.comment_content)).getText().toString());
		assertEquals("美食家阿梅: 不客气～", text(answers, 0, R.id.cook_topic_comments_content));

		// The back key asks for confirmation, and the positive button finishes the tab.
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(tab.getString(R.string.exit_message),
				((TextView) exit.findViewById(android.R.id.message)).getText().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(tab.isFinishing());
	}

	@Test
	public void searchShowsMatchesAndAsksOnlyWhenLoggedIn() throws Exception {
		QuestionActivity tab = openTab();
		tab.findViewById(R.id.question_want_search).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(QuestionSearchActivity.class.getName(), intent.getComponent().getClassName());
		QuestionSearchActivity search = Robolectric.buildActivity(QuestionSearchActivity.class, intent).setup().get();
		((EditText) search.findViewById(R.id.question_input)).setText("蛋糕");
		ListView results = (ListView) search.findViewById(R.id.question_list_search_result);
		waitForRows(results, 2);
		assertTrue(text(results, 0, R.id.question_search_content).contains("蛋糕"));
		assertTrue(text(results, 1, R.id.question_search_content).contains("蛋糕"));

		shadowOf(results).performItemClick(1);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(QuestionCommentsInfoActivity.class.getName(), open.getComponent().getClassName());
		// The topic screen is opened with the row's text as mainContent and the "topic" action.
		assertEquals(text(results, 1, R.id.question_search_content), open.getStringExtra("mainContent"));
		assertEquals("topic", open.getStringExtra("action"));

		// Asking while logged out opens the login screen. Logged in, it opens CreateNewQuestion
		// with the keyword and closes the search screen.
		search.findViewById(R.id.question_input_button).performClick();
		assertEquals(CenterLoginActivity.class.getName(),
				shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		logIn();
		search.findViewById(R.id.question_input_button).performClick();
		Intent ask = shadowOf(search).getNextStartedActivity();
		assertEquals(CreateNewQuestion.class.getName(), ask.getComponent().getClassName());
		assertEquals("蛋糕", ask.getStringExtra("content"));
		assertTrue(search.isFinishing());
	}

	@Test
	public void anEarlierKeywordsLateAnswerLeavesTheLaterKeywordsResults() throws Exception {
		QuestionSearchActivity search = Robolectric.buildActivity(QuestionSearchActivity.class).setup().get();
		EditText input = (EditText) search.findViewById(R.id.question_input);
		ListView results = (ListView) search.findViewById(R.id.question_list_search_result);
		// the search for 蛋 goes through a proxy that holds it until 蛋清's answer is shown
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		AtomicBoolean answered = new AtomicBoolean();
		// A one-connection server on a free loopback port acts as the proxy for the first search.
		ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread proxy = new Thread(() -> {
			try (ServerSocket s = slow; Socket client = s.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				// A proxied request line carries the full URL, so its second field is the address
				// to fetch. The loop then skips headers up to the blank line.
				String url = in.readLine().split(" ")[1];
				while (!in.readLine().isEmpty()) {
				}
				asked.countDown();
				// release is counted down only after http.proxyPort is put back, so this fetch
				// goes straight to the server instead of looping back to this proxy.
				release.await();
				byte[] body = new URL(url).openStream().readAllBytes();
				OutputStream out = client.getOutputStream();
				// The fetched body is relayed under a minimal header with its exact length, and
				// Connection: close ends the exchange.
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8));
				out.write(body);
				out.flush();
				answered.set(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		proxy.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
		input.setText("蛋");
		// Once the first keyword's request is held, the port is restored so the second keyword's
		// search goes straight through.
		assertTrue(asked.await(20, TimeUnit.SECONDS));
		System.setProperty("http.proxyPort", port);
		input.setText("蛋清");
		// The second keyword's single result shows while the first answer is still held back.
		waitForRows(results, 1);
		release.countDown();
		proxy.join(20000);
		assertTrue(answered.get());
		// Gives the late answer about a second to be handled. The list must still show only the
		// second keyword's row.
		for (int i = 0; i < 10; i++) {
			idle(100);
		}
		assertEquals(1, rows(results));
		assertEquals("腌肉的时候淀粉和蛋清哪个先放？", text(results, 0, R.id.question_search_content));
	}

	@Test
	public void aNewQuestionHeadsTheNewestListAfterARefresh() throws Exception {
		logIn();
		QuestionActivity tab = openTab();
		tab.findViewById(R.id.question_created).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(CreateNewQuestion.class.getName(), intent.getComponent().getClassName());
		CreateNewQuestion ask = Robolectric.buildActivity(CreateNewQuestion.class, intent).setup().get();
		ask.findViewById(R.id.submit_img).performClick();
		// An empty question is refused with a toast and the screen stays open.
		assertEquals(ask.getString(R.string.need_to_input_question), ShadowToast.getTextOfLatestToast());
		assertFalse(ask.isFinishing());

		((EditText) ask.findViewById(R.id.question_created)).setText("蒸馒头怎么才能又白又暄？");
		ask.findViewById(R.id.submit_img).performClick();
		waitForFinishing(ask);
		assertEquals(ask.getString(R.string.question_created_success), ShadowToast.getTextOfLatestToast());
		// The stored topic carries the logged-in cook's guid.
		JSONObject stored = Store.find("topics", "MainContent", "蒸馒头怎么才能又白又暄？");
		assertEquals(COOK, stored.getString("UserGuid"));

		ListView time = (ListView) tab.findViewById(R.id.cook_topic_list_time);
		// Row 1 is checked because row 0 is the pinned topic. Polls up to 200 times 100 ms. The
		// count stays 11, so a refresh replaces the first page rather than adding to it.
		pull(time);
		for (int i = 0; i < 200 && !"蒸馒头怎么才能又白又暄？".equals(text(time, 1, R.id.cook_topic_content)); i++) {
			idle(100);
		}
		assertEquals("蒸馒头怎么才能又白又暄？", text(time, 1, R.id.cook_topic_content));
		assertEquals(11, rows(time));
	}

	@Test
	public void aQuestionOfNobodyIsRefused() throws Exception {
		// Nobody is logged in. The submission fails but the screen still finishes, and nothing is
		// stored.
		CreateNewQuestion ask = Robolectric.buildActivity(CreateNewQuestion.class).setup().get();
		((EditText) ask.findViewById(R.id.question_created)).setText("没登录也能问吗？");
		ask.findViewById(R.id.submit_img).performClick();
		waitForFinishing(ask);
		assertEquals(ask.getString(R.string.question_create_failed), ShadowToast.getTextOfLatestToast());
		assertNull(Store.find("topics", "MainContent", "没登录也能问吗？"));
	}

	@Test
	public void anAnswerAndAReplyAppearUnderTheirTopic() throws Exception {
		// as my messages and my comments open a topic: the action and the topic's guid only
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionCommentsInfoActivity.class);
		intent.putExtra("action", "topic");
		intent.putExtra("tgid", PORK);
		ActivityController<QuestionCommentsInfoActivity> controller = Robolectric
				.buildActivity(QuestionCommentsInfoActivity.class, intent).setup();
		QuestionCommentsInfoActivity topic = controller.get();
		ListView answers = (ListView) topic.findViewById(R.id.content_scroll);
		waitForRows(answers, 4);
		assertEquals("红烧肉怎样才能做到肥而不腻？", ((TextView) topic.findViewById(R.id.comment_content)).getText().toString());

		topic.findViewById(R.id.question_edit_text).performClick();
		assertEquals(CenterLoginActivity.class.getName(),
				shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
		logIn();
		// The pause and resume let the open screen pick up the login saved after it started.
		controller.pause().resume();

		topic.findViewById(R.id.question_edit_text).performClick();
		answer(topic, "多放点冰糖就好");
		waitForRows(answers, 5);
		// A new answer heads the list, prefixed with its author's nickname.
		assertEquals("小厨: 多放点冰糖就好", text(answers, 0, R.id.cook_topic_comments_content));
		assertEquals(PORK, Store.find("topiccomments", "Text", "多放点冰糖就好").getString("TargetGuid"));

		// a reply to 美食家阿梅's answer, the third row now
		assertTrue(text(answers, 2, R.id.cook_topic_comments_content).startsWith("美食家阿梅"));
		// The header count is added to turn data row 2 into a list position. The reply is prefixed
		// with the target's name and stored with that answerer's guid.
		shadowOf(answers).performItemClick(2 + answers.getHeaderViewsCount());
		answer(topic, "白糖也行");
		waitForRows(answers, 6);
		JSONObject reply = Store.find("topiccomments", "Text", "回复美食家阿梅: 白糖也行");
		assertEquals(MEI, reply.getString("ToUserGuid"));
		assertEquals("小厨: 回复美食家阿梅: 白糖也行", text(answers, 0, R.id.cook_topic_comments_content));
	}

	@Test
	public void olderAnswersComeOnceWhenTheListStopsTwiceAtItsEnd() throws Exception {
		// Adds eight answers to the pork topic, on days 10 to 17, giving twelve with its four
		// existing ones.
		for (int i = 10; i < 18; i++) {
			Store.list("topiccomments").put(new JSONObject().put("ID", "9" + i).put("Guid", Store.guid())
					.put("UserGuid", MEI).put("ToUserGuid", "").put("TargetGuid", PORK).put("Text", "回答" + i)
					.put("Time", "2014-06-" + i + "T10:00:00").put("Read", true));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionCommentsInfoActivity.class);
		intent.putExtra("action", "topic");
		intent.putExtra("tgid", PORK);
		QuestionCommentsInfoActivity topic = Robolectric.buildActivity(QuestionCommentsInfoActivity.class, intent)
				.setup().get();
		ListView answers = (ListView) topic.findViewById(R.id.content_scroll);
		// The first page shows ten answers.
		waitForRows(answers, 10);
		scrollToEnd(answers);
		scrollToEnd(answers);
		// Two stops at the end bring the remaining two exactly once. Twelve rows means no answer
		// was loaded twice.
		waitForRows(answers, 12);
		assertTrue(text(answers, 11, R.id.cook_topic_comments_content).endsWith("先焯水，再用冰糖炒糖色，小火慢炖一个半小时。"));
	}

	@Test
	public void switchingTabsBackAndForthRepeatsNoTopic() throws Exception {
		QuestionActivity tab = openTab();
		ListView time = (ListView) tab.findViewById(R.id.cook_topic_list_time);
		ListView hot = (ListView) tab.findViewById(R.id.cook_topic_list_hot);
		tab.findViewById(R.id.cook_topic_sort_hot).performClick();
		// Switching tabs twice, with a second's pause each time, must not reload or append a page.
		// Both lists keep 11 distinct topics, and newest still pages to 16.
		waitForRows(hot, 11);
		for (int i = 0; i < 2; i++) {
			tab.findViewById(R.id.cook_topic_sort_time).performClick();
			idle(1000);
			tab.findViewById(R.id.cook_topic_sort_hot).performClick();
			idle(1000);
		}
		assertEquals(11, distinctRows(time));
		assertEquals(11, distinctRows(hot));
		assertEquals("炖排骨要不要先焯水？冷水下锅还是热水下锅？", text(hot, 1, R.id.cook_topic_content));
		tab.findViewById(R.id.cook_topic_sort_time).performClick();
		scrollToEnd(time);
		waitForRows(time, 16);
	}

	@Test
	public void hotAndBackToNewestWhileTheFirstPageLoadsShowEachListOnce() throws Exception {
		MenusActivity menus = Robolectric.buildActivity(MenusActivity.class).setup().get();
		menus.findViewById(R.id.menu_3).performClick();
		QuestionActivity tab = (QuestionActivity) menus.getCurrentActivity();
		ListView time = (ListView) tab.findViewById(R.id.cook_topic_list_time);
		ListView hot = (ListView) tab.findViewById(R.id.cook_topic_list_hot);
		// Both tabs are switched twice before the first page arrives. Each list still ends up with
		// its first page shown once.
		for (int i = 0; i < 2; i++) {
			tab.findViewById(R.id.cook_topic_sort_hot).performClick();
			tab.findViewById(R.id.cook_topic_sort_time).performClick();
		}
		waitForRows(time, 11);
		assertEquals("新手买第一把菜刀选什么样的好？", text(time, 1, R.id.cook_topic_content));
		tab.findViewById(R.id.cook_topic_sort_hot).performClick();
		waitForRows(hot, 11);
		assertEquals("炖排骨要不要先焯水？冷水下锅还是热水下锅？", text(hot, 1, R.id.cook_topic_content));
		tab.findViewById(R.id.cook_topic_sort_time).performClick();
		scrollToEnd(time);
		waitForRows(time, 16);
	}

	@Test
	public void aRefreshWithoutNetworkKeepsTheTopicsShown() throws Exception {
		QuestionActivity tab = openTab();
		ListView time = (ListView) tab.findViewById(R.id.cook_topic_list_time);
		// A failed refresh keeps the 11 topics shown, and paging still works after it.
		pullWithoutNetwork(time);
		assertEquals(11, rows(time));
		scrollToEnd(time);
		waitForRows(time, 16);

		pullWithoutNetwork(time);
		scrollToEnd(time); // page 3, which holds no topic
		for (int i = 0; i < 10; i++) {
			idle(100);
		}
		// The empty third page leaves the 16 rows unchanged.
		assertEquals(16, rows(time));
	}

	@Test
	public void refreshThenScrollShowsPageTwo() throws Exception {
		QuestionActivity tab = openTab();
		ListView time = (ListView) tab.findViewById(R.id.cook_topic_list_time);
		scrollToEnd(time);
		waitForRows(time, 16);
		pull(time);
		// A scroll made during the refresh must not add page two on top of the refreshed first
		// page. The list resets to 11 rows, and the next scroll gives 16 distinct topics.
		scrollToEnd(time); // while the refresh runs
		waitForRows(time, 11);
		scrollToEnd(time);
		waitForRows(time, 16);
		assertEquals(16, distinctRows(time));
		assertEquals("发面的时候加多少酵母合适？500克面粉放5克够吗？", text(time, 15, R.id.cook_topic_content));
	}

	@Test
	public void theListsNothingStartsShowTheirRows() throws Exception {
		// HotTopicList and TimeTopicList are opened on their own, outside the tab. Each shows ten
		// rows with no pinned topic first.
		HotTopicList hot = Robolectric.buildActivity(HotTopicList.class).setup().get();
		ListView hotRows = (ListView) hot.findViewById(R.id.cook_topic_content_scroll);
		waitForRows(hotRows, 10);
		assertEquals("炖排骨要不要先焯水？冷水下锅还是热水下锅？", text(hotRows, 0, R.id.cook_topic_content));
		shadowOf(hotRows).performItemClick(0);
		Intent topic = shadowOf(hot).getNextStartedActivity();
		assertEquals(QuestionCommentsInfoActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(RIBS, topic.getStringExtra("tgid"));
		TimeTopicList time = Robolectric.buildActivity(TimeTopicList.class).setup().get();
		ListView timeRows = (ListView) time.findViewById(R.id.cook_topic_content_scroll);
		waitForRows(timeRows, 10);
		assertEquals("新手买第一把菜刀选什么样的好？", text(timeRows, 0, R.id.cook_topic_content));
		shadowOf(timeRows).performItemClick(0);
		Intent knife = shadowOf(time).getNextStartedActivity();
		assertEquals(QuestionCommentsInfoActivity.class.getName(), knife.getComponent().getClassName());
		assertEquals("b3000000-0000-4000-8000-000000000016", knife.getStringExtra("tgid"));
		QuestionInfoActivity infoScreen = Robolectric.buildActivity(QuestionInfoActivity.class).setup().get();
		// QuestionInfoActivity's adapter holds 18 items as soon as setup returns.
		assertEquals(18, ((ListView) infoScreen.findViewById(R.id.content_scroll)).getAdapter().getCount());
	}

	/** The 提问 tab of the tab host, its newest list loaded. */
	private QuestionActivity openTab() throws Exception {
		MenusActivity menus = Robolectric.buildActivity(MenusActivity.class).setup().get();
		// The third menu makes the question tab the tab host's current activity.
		menus.findViewById(R.id.menu_3).performClick();
		QuestionActivity tab = (QuestionActivity) menus.getCurrentActivity();
		waitForRows((ListView) tab.findViewById(R.id.cook_topic_list_time), 11);
		return tab;
	}

	/** What the login screen stores for 小厨. */
	private static void logIn() {
		WenyiUser user = new WenyiUser();
		user.set_flag("true");
		user.set_userguid(COOK);
		user.set_nickname("小厨");
		user.set_password("123456");
		Util.saveUserData(RuntimeEnvironment.getApplication(), user);
	}

	/** Types into the comment dialog that the tap opened and taps OK. */
	private static void answer(QuestionCommentsInfoActivity topic, String text) throws Exception {
		// Lets the dialog that the preceding tap opened show before it is read and asserted
		// visible.
		idle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.add_comments_content)).setText(text);
		dialog.findViewById(R.id.add_comments_ok).performClick();
	}

	/** Drags the list down from its top and lets go. */
	private static void pull(ListView list) throws Exception {
		// Selects the top row first, because only a list at its top reacts to being pulled down.
		list.setSelection(0);
		idle(100);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Moves from y 60 to 610 in 50-pixel steps, twelve moves in all, then lifts 700 ms after
		// the touch down.
		for (int y = 60; y <= 610; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 610, 0));
	}

	/** Pulls the list to refresh while the network is down, and lets that refresh fail. */
	private static void pullWithoutNetwork(ListView list) throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the refresh fail. About a second of idling lets the failure be handled
		// before the port is restored.
		System.setProperty("http.proxyPort", "1");
		pull(list);
		for (int i = 0; i < 10; i++) {
			idle(100);
		}
		System.setProperty("http.proxyPort", port);
	}

	/** Shows the list's last row and stops scrolling there, handling no message meanwhile. */
	private static void scrollToEnd(ListView list) throws Exception {
		// Measuring and laying out at once updates the first visible position and child count
		// without running the message loop.
		list.setSelection(list.getAdapter().getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		// Calling the listener directly, with the end in view and then an idle state, is the
		// signal the list's paging reacts to.
		listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getAdapter().getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void waitForFinishing(android.app.Activity activity) throws Exception {
		// Polls up to 200 times 100 ms before asserting.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			idle(100);
		}
		assertTrue(activity.isFinishing());
	}

	private static void waitForRows(ListView list, int n) throws Exception {
		// Polls up to 200 times 100 ms. The extra 300 ms lets any further rows arrive, so the
		// exact-count assert catches duplicates.
		for (int i = 0; i < 200 && rows(list) != n; i++) {
			idle(100);
		}
		idle(300);
		assertEquals(n, rows(list));
	}

	private static int rows(ListView list) {
		// A list with no adapter yet counts as empty. Header and footer views are not topics.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The number of different questions in the list. */
	private static int distinctRows(ListView list) {
		// Texts go into a set, so duplicate rows count once and a count below rows() reveals
		// repeats.
		Set<String> texts = new HashSet<String>();
		for (int i = 0; i < rows(list); i++) {
			texts.add(text(list, i, R.id.cook_topic_content));
		}
		return texts.size();
	}

	private static View row(ListView list, int index) {
		// Builds a fresh row with no recycled view, so off-screen rows can be read too. index is a
		// data row, offset by the headers.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	private static String text(ListView list, int index, int id) {
		return ((TextView) row(list, index).findViewById(id)).getText().toString();
	}
}
