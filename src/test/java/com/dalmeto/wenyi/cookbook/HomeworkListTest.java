/*
 * Tests a recipe's homework list, using photos seeded for HONGSHAOROU: each row shows a photo, its
 * description and comments inline, a praise count and a comment button. logIn saves a logged-in
 * user through Util.saveUserData, and open starts the screen with the recipeguid extra. The tests
 * page to the two older photos, praise and comment on a reused row, reply to a tapped comment,
 * refuse a second praise, and send logged-out users to the login screen. waitFor polls with idles,
 * inline forces a layout to read a row, and waitForComment scans homeworkcomments while holding
 * the Store.class lock.
 */
package com.dalmeto.wenyi.cookbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.center.CenterLoginActivity;
import com.dalmeto.wenyi.model.WenyiUser;
import com.dalmeto.wenyi.util.Util;

import standin.Store;

/** A recipe's homework: the photos with praise, comments and replies. */
public class HomeworkListTest extends AppTest {

	static final String HONGSHAOROU = "c1000000-0000-4000-8000-000000000004";
	static final String XIAOCHU = "a1000000-0000-4000-8000-000000000001";
	static final String AMEI = "a1000000-0000-4000-8000-000000000002";

	@Test
	public void aRecipesPhotosPagePraiseAndComment() throws Exception {
		logIn(XIAOCHU, "小厨", "123456");
		CookBookHomeWorkList screen = open(HONGSHAOROU);
		ListView list = (ListView) screen.findViewById(R.id.cookbook_homework_list);
		// Ten rows is the first page. Twelve photos are seeded, so one more page brings two.
		waitFor(() -> list.getAdapter().getCount() == 10);
		View first = list.getChildAt(0);
		assertEquals("美食家阿梅", text(first, R.id.cookbook_homework_nickname));
		LinearLayout comments = (LinearLayout) first.findViewById(R.id.cookbook_homework_comments);
		// Child 0 of the comments block is the photo's description, and the comments follow it.
		assertEquals("再做一次，越来越熟练了", ((TextView) comments.getChildAt(0)).getText().toString());
		assertTrue(((TextView) comments.getChildAt(1)).getText().toString().contains("看着就有食欲！"));

		// scrolled to the end, the two older photos follow
		list.setSelection(9);
		idle(100);
		drag(list);
		waitFor(() -> list.getAdapter().getCount() == 12);
		list.setSelection(11);
		idle(100);

		// the oldest photo, in a row that showed another before, takes the praise and the comment
		View last = list.getChildAt(11 - list.getFirstVisiblePosition());
		ImageView pic = (ImageView) last.findViewById(R.id.cookbook_homework_pic);
		// Waits until the image is no longer the welcome drawable, so the reused row has bound its
		// own photo before it is checked.
		waitFor(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.welcome);
		assertEquals("第一次做红烧肉，颜色还不够红亮",
				((TextView) ((LinearLayout) last.findViewById(R.id.cookbook_homework_comments)).getChildAt(0))
						.getText().toString());
		TextView good = (TextView) last.findViewById(R.id.cookbook_homework_good_count);
		assertEquals("0", good.getText().toString());
		good.performClick();
		waitFor(() -> "1".equals(good.getText().toString()));
		assertEquals("赞成功", ShadowToast.getTextOfLatestToast());
		// Photo 1 is the oldest, so the stored praise proves the click reached this record even
		// from a reused row.
		assertEquals("1", Store.find("homework", "Guid", guid(1)).getString("Good"));

		last.findViewById(R.id.cookbook_homework_comment_count).performClick();
		send("颜色再深一点更好看");
		JSONObject stored = waitForComment("颜色再深一点更好看");
		assertEquals(guid(1), stored.getString("TargetGuid"));
		// An empty ToUserGuid marks a comment on the photo itself; the reply test below expects
		// the tapped commenter's guid here.
		assertEquals("", stored.getString("ToUserGuid"));
		// inline selects and re-lays the row, so the check reads the row as it is redrawn after
		// the comment.
		waitFor(() -> list.getAdapter().getCount() == 12 && inline(list, 11).contains("颜色再深一点更好看"));
	}

	@Test
	public void aReplyReachesThePhotoAndTheCommentTapped() throws Exception {
		logIn(AMEI, "美食家阿梅", "654321");
		CookBookHomeWorkList screen = open(HONGSHAOROU);
		ListView list = (ListView) screen.findViewById(R.id.cookbook_homework_list);
		waitFor(() -> list.getAdapter().getCount() == 10);
		// the second row's photo has one comment, by 小厨, after its description
		list.setSelection(1);
		idle(100);
		// Rows run newest first from photo 12, so position 1 is photo 11, whose second inline line
		// is the comment being replied to.
		LinearLayout comments = (LinearLayout) list.getChildAt(1 - list.getFirstVisiblePosition())
				.findViewById(R.id.cookbook_homework_comments);
		assertTrue(((TextView) comments.getChildAt(1)).getText().toString().contains("收汁要大火"));
		comments.getChildAt(1).performClick();
		send("谢谢指点");
		// The stored text gains a reply prefix with the replied user's nickname.
		JSONObject stored = waitForComment("回复小厨: 谢谢指点");
		assertEquals(guid(11), stored.getString("TargetGuid"));
		assertEquals(XIAOCHU, stored.getString("ToUserGuid"));
		assertEquals(AMEI, stored.getString("UserGuid"));
		waitFor(() -> inline(list, 1).contains("回复小厨: 谢谢指点"));
	}

	@Test
	public void aSecondPraiseBySameUserIsRefusedWithItsMsg() throws Exception {
		logIn(XIAOCHU, "小厨", "123456");
		CookBookHomeWorkList screen = open(HONGSHAOROU);
		ListView list = (ListView) screen.findViewById(R.id.cookbook_homework_list);
		waitFor(() -> list.getAdapter().getCount() == 10);
		TextView good = (TextView) list.getChildAt(0).findViewById(R.id.cookbook_homework_good_count);
		// The stored count is read first, so the check of one increase holds whatever the seed's
		// count is.
		String before = Store.find("homework", "Guid", guid(12)).getString("Good");
		int shown = Integer.parseInt(good.getText().toString());
		good.performClick();
		waitFor(() -> "赞成功".equals(ShadowToast.getTextOfLatestToast()));
		good.performClick();
		waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		// The idle lets any late count update land before the checks that both the screen and the
		// Store rose by exactly one.
		idle(200);
		assertEquals(String.valueOf(shown + 1), good.getText().toString());
		assertEquals(String.valueOf(Integer.parseInt(before) + 1),
				Store.find("homework", "Guid", guid(12)).getString("Good"));
	}

	@Test
	public void loggedOutPraiseAndCommentOpenTheLogin() throws Exception {
		CookBookHomeWorkList screen = open(HONGSHAOROU);
		ListView list = (ListView) screen.findViewById(R.id.cookbook_homework_list);
		waitFor(() -> list.getAdapter().getCount() == 10);
		list.getChildAt(0).findViewById(R.id.cookbook_homework_good_count).performClick();
		// With no user saved, both the praise and the comment button must start the login screen.
		assertEquals(CenterLoginActivity.class.getName(), waitForStarted(screen).getComponent().getClassName());
		list.getChildAt(0).findViewById(R.id.cookbook_homework_comment_count).performClick();
		assertEquals(CenterLoginActivity.class.getName(), waitForStarted(screen).getComponent().getClassName());
	}

	/** Logs in as the login screen does: the user it stores. */
	static void logIn(String guid, String nickname, String password) {
		WenyiUser user = new WenyiUser();
		user.set_flag("true");
		user.set_userguid(guid);
		user.set_nickname(nickname);
		user.set_password(password);
		Util.saveUserData(RuntimeEnvironment.getApplication(), user);
	}

	/** The homework list as the recipe's learnedBtn starts it. */
	static CookBookHomeWorkList open(String recipeguid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CookBookHomeWorkList.class);
		intent.putExtra("recipeguid", recipeguid);
		return Robolectric.buildActivity(CookBookHomeWorkList.class, intent).setup().get();
	}

	/** The seed photo numbered n. */
	static String guid(int n) {
		// Guid of seeded photo n; the list shows photo 12 first and photo 1 last.
		return String.format("d1000000-0000-4000-8000-%012d", n);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 tries 100 ms apart, roughly 20 seconds of idle, and then a final check fails
		// with "timed out".
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle(100);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The description and comments shown in row position, when it is on screen. */
	private static String inline(ListView list, int position) {
		// setSelection followed by a forced measure and layout make the row for position exist as
		// a child before it is read.
		list.setSelection(position);
		shadowLayout(list);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		StringBuilder all = new StringBuilder();
		LinearLayout comments = (LinearLayout) row.findViewById(R.id.cookbook_homework_comments);
		for (int i = 0; i < comments.getChildCount(); i++) {
			all.append(((TextView) comments.getChildAt(i)).getText()).append('\n');
		}
		return all.toString();
	}

	private static void shadowLayout(ListView list) {
		// Measuring with EXACTLY specs at the list's current size and laying it out in place
		// rebuild the children without resizing the list.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** A finger drags the list up a little and lets go, so its scrolling comes to rest. */
	private static void drag(AbsListView list) throws InterruptedException {
		// All events share down time t. Five 20 px moves lift the finger 100 px from the centre,
		// it lets go at 200 ms, and the 1000 ms idle lets any fling come to rest.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 100, 0));
		idle(1000);
	}

	/** Types text into the comment dialog and sends it. */
	private static void send(String text) throws InterruptedException {
		// The dialog opens asynchronously, so the wait makes sure it is showing before any text is
		// typed.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_comments_content)).setText(text);
		dialog.findViewById(R.id.add_comments_ok).performClick();
	}

	private static JSONObject waitForComment(String text) throws Exception {
		// A one-element array lets the lambda hand what it found back to this method.
		JSONObject[] found = new JSONObject[1];
		waitFor(() -> {
			try {
				// Taking the Store.class lock keeps the scan from running mid-write for any writer
				// that holds the same lock.
				synchronized (Store.class) {
					JSONArray all = Store.list("homeworkcomments");
					for (int i = 0; i < all.length(); i++) {
						// If the text occurs more than once, the last match is kept.
						if (text.equals(all.getJSONObject(i).getString("Text"))) {
							found[0] = all.getJSONObject(i);
						}
					}
				}
			} catch (Exception e) {
				// BooleanSupplier cannot throw checked exceptions, so JSON errors are rethrown
				// unchecked.
				throw new RuntimeException(e);
			}
			return found[0] != null;
		});
		assertNotNull(found[0]);
		return found[0];
	}
}
