package com.dalmeto.wenyi.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.MenusActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.SuibiAdaptre;
import com.dalmeto.wenyi.adapter.SuibiEveryChartComments;
import com.dalmeto.wenyi.center.CenterLoginActivity;
import com.dalmeto.wenyi.model.SuibiComments;
import com.dalmeto.wenyi.model.WenyiUser;
import com.dalmeto.wenyi.util.Util;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

public class NotesTabTest extends AppTest {

	private static final String COOK = "a1000000-0000-4000-8000-000000000001";
	private static final String MEI = "a1000000-0000-4000-8000-000000000002";
	private static final String MEIRI = "c1000000-0000-4000-8000-000000000001";
	private static final String SPRING_NOTE = "b2000000-0000-4000-8000-000000000100";

	@Test
	public void fromTheTabToANoteAndACommentOnIt() throws Exception {
		logIn(COOK, "123456");
		MenusActivity menus = Robolectric.buildActivity(MenusActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MenusActivity.class)).setup().get();
		WelcomeActivity welcome = (WelcomeActivity) menus.getLocalActivityManager().getCurrentActivity();
		final ViewFlipper flipper = (ViewFlipper) welcome.findViewById(R.id.ViewFlipper1);
		until(() -> flipper.getChildCount() == 4);
		assertEquals("每日一图", title(flipper.getChildAt(0), R.id.welcome_item_title));
		assertEquals(4, ((LinearLayout) welcome.findViewById(R.id.dot_linearlayout)).getChildCount());

		tap(welcome);
		Intent intent = waitForStarted(welcome);
		assertEquals(MEIRI, intent.getStringExtra("cgid"));
		EveryDayChartList list = Robolectric.buildActivity(EveryDayChartList.class, intent).setup().get();
		assertEquals("每日一图", title(list.getWindow().getDecorView(), R.id.every_day_chart_title));
		final ListView notes = (ListView) list.findViewById(R.id.everyday_chartslist);
		until(() -> notes.getAdapter().getCount() == 11);
		assertEquals(View.VISIBLE, notes.getChildAt(0).findViewById(R.id.set_on_top).getVisibility());
		assertEquals(View.INVISIBLE, notes.getChildAt(1).findViewById(R.id.set_on_top).getVisibility());
		assertEquals("春笋的三种吃法", title(notes.getChildAt(0), R.id.chart_item_title));

		notes.performItemClick(notes.getChildAt(0), 0, 0);
		EveryDayChartDetailActivity detail = Robolectric.buildActivity(EveryDayChartDetailActivity.class,
				waitForStarted(list)).setup().get();
		final ListView comments = (ListView) detail.findViewById(R.id.everyday_chartslist_item_comments);
		until(() -> comments.getAdapter().getCount() == 1 + 10);
		assertEquals(" 春笋的三种吃法\n", title(comments, R.id.everyday_chart_title));
		// image, paragraph, subhead, paragraph, image, link
		LinearLayout body = (LinearLayout) comments.findViewById(R.id.chart_temp_linearlayout);
		assertEquals(6, body.getChildCount());
		int width = detail.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width * 427 / 640, body.getChildAt(0).getLayoutParams().height);
		body.getChildAt(5).performClick();
		assertEquals("http://www.wenyi.example/notes/spring-bamboo", waitForStarted(detail).getDataString());

		comments.smoothScrollToPosition(10);
		until(() -> comments.getAdapter().getCount() == 1 + 12);

		detail.findViewById(R.id.comment_text_id).performClick();
		idle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_comments_content)).setText("今晚就做油焖笋");
		dialog.findViewById(R.id.add_comments_ok).performClick();
		until(() -> comments.getAdapter().getCount() == 1 + 10
				&& comment(comments, 0).getComment().equals("今晚就做油焖笋"));
		JSONObject stored = last(Store.list("notecomments"));
		assertEquals(COOK, stored.getString("UserGuid"));
		assertEquals(SPRING_NOTE, stored.getString("TargetGuid"));
		assertEquals("", stored.getString("ToUserGuid"));

		UMSocialService.shared.clear();
		detail.findViewById(R.id.share_img).performClick();
		assertEquals("春笋的三种吃法\n春天的笋最鲜，剥壳切块，焯水去涩，是每一道笋菜的第一步。"
				+ " http://notes-service.example/note/b2000000000040008000000000000100"
				+ "|http://img.example/notes/n100-1.png", UMSocialService.shared.get(0));
	}

	@Test
	public void theCarouselSwipesOpensAnAdvertAndAsksBeforeLeaving() throws Exception {
		MenusActivity menus = Robolectric.buildActivity(MenusActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MenusActivity.class)).setup().get();
		WelcomeActivity welcome = (WelcomeActivity) menus.getLocalActivityManager().getCurrentActivity();
		final ViewFlipper flipper = (ViewFlipper) welcome.findViewById(R.id.ViewFlipper1);
		until(() -> flipper.getChildCount() == 4);
		LinearLayout dots = (LinearLayout) welcome.findViewById(R.id.dot_linearlayout);

		swipe(welcome, 100, 400); // to the previous page, wrapping round to the last: the festival advert
		assertEquals(3, flipper.getDisplayedChild());
		assertTrue(dots.getChildAt(3).isEnabled());
		assertFalse(dots.getChildAt(0).isEnabled());
		tap(welcome);
		Intent browser = waitForStarted(welcome);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.wenyi.example/spring-festival", browser.getDataString());

		swipe(welcome, 400, 100); // on to the first page again
		assertEquals(0, flipper.getDisplayedChild());
		tap(welcome);
		assertEquals(EveryDayChartList.class.getName(), waitForStarted(welcome).getComponent().getClassName());

		welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void pagingAppendsTheNotesOlderThanTheLastShown() throws Exception {
		EveryDayChartList list = Robolectric.buildActivity(EveryDayChartList.class, listIntent()).setup().get();
		final ListView notes = (ListView) list.findViewById(R.id.everyday_chartslist);
		until(() -> notes.getAdapter().getCount() == 11);
		String lastShown = timeLine(list, 10);
		notes.smoothScrollToPosition(10);
		until(() -> notes.getAdapter().getCount() == 15);
		assertEquals(lastShown, timeLine(list, 10));
		for (int i = 11; i < 15; i++) {
			assertTrue(timeLine(list, i).compareTo(timeLine(list, i - 1)) < 0);
		}
		int pinned = 0;
		for (int i = 0; i < 15; i++) {
			pinned += ((SuibiAdaptre) notes.getAdapter()).getItemList().get(i).isOnTop() ? 1 : 0;
		}
		assertEquals(1, pinned);
	}

	@Test
	public void aReplyCarriesComtoAndThePrefixedText() throws Exception {
		logIn(MEI, "654321");
		EveryDayChartDetailActivity detail = Robolectric.buildActivity(EveryDayChartDetailActivity.class,
				detailIntent()).setup().get();
		final ListView comments = (ListView) detail.findViewById(R.id.everyday_chartslist_item_comments);
		until(() -> comments.getAdapter().getCount() == 1 + 10);
		// the newest comment, 小厨's question
		comments.setSelection(1);
		idle(100);
		comments.performItemClick(comments.getChildAt(0), 1, 1);
		idle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_comments_content)).setText("在下一篇里");
		dialog.findViewById(R.id.add_comments_ok).performClick();
		until(() -> Store.list("notecomments").length() == 14);
		JSONObject reply = last(Store.list("notecomments"));
		assertEquals(MEI, reply.getString("UserGuid"));
		assertEquals(COOK, reply.getString("ToUserGuid"));
		assertEquals("回复小厨: 在下一篇里", reply.getString("Text"));
	}

	@Test
	public void aLoggedOutCommentTapOpensTheLoginScreen() throws Exception {
		EveryDayChartDetailActivity detail = Robolectric.buildActivity(EveryDayChartDetailActivity.class,
				detailIntent()).setup().get();
		final ListView comments = (ListView) detail.findViewById(R.id.everyday_chartslist_item_comments);
		until(() -> comments.getAdapter().getCount() == 1 + 10);
		detail.findViewById(R.id.comment_text_id).performClick();
		assertLogin(detail);
		comments.setSelection(1);
		idle(100);
		comments.performItemClick(comments.getChildAt(0), 1, 1);
		assertLogin(detail);
	}

	private static void assertLogin(Activity activity) {
		org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CenterLoginActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(110, next.requestCode);
	}

	/** The Intent that WelcomeActivity builds for the first catalogue. */
	private static Intent listIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), EveryDayChartList.class).putExtra("subSuibi", 0)
				.putExtra("action", "list").putExtra("cgid", MEIRI).putExtra("vals", "每日一图");
	}

	/** The Intent that EveryDayChartList builds for the pinned note. */
	private static Intent detailIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), EveryDayChartDetailActivity.class)
				.putExtra("action", "note").putExtra("ngid", SPRING_NOTE)
				.putExtra("iconUrl", "http://img.example/notes/n100.png").putExtra("title", "");
	}

	/** Stores a user of the stand-in's data as the login screen does. */
	private static void logIn(String guid, String password) throws Exception {
		JSONObject u = Store.user(guid);
		WenyiUser user = new WenyiUser();
		user.set_flag("true");
		user.set_userguid(guid);
		user.set_password(password);
		user.set_nickname(u.getString("NickName"));
		Util.saveUserData(RuntimeEnvironment.getApplication(), user);
	}

	private static SuibiComments comment(ListView comments, int i) {
		return ((SuibiEveryChartComments) ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter())
				.getItemList().get(i);
	}

	private static String timeLine(EveryDayChartList list, int i) {
		ListView notes = (ListView) list.findViewById(R.id.everyday_chartslist);
		return ((SuibiAdaptre) notes.getAdapter()).getItemList().get(i).getTimeLine();
	}

	private static String title(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static JSONObject last(JSONArray array) throws Exception {
		return array.getJSONObject(array.length() - 1);
	}

	private static void tap(Activity activity) throws Exception {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 200, 0));
		idle(10);
	}

	private static void swipe(Activity activity, float fromX, float toX) throws Exception {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
		idle(500);
	}

	/** Polls until the condition holds, up to twenty seconds of the looper's clock. */
	private static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			idle(100);
		}
		assertTrue(condition.call());
	}
}
