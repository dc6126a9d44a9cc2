/*
 * Drives the photo detail screen under Robolectric. Each test opens it the way the plaza's grid
 * does, with the photo's guid in the Intent, then polls with waitFor until the background loads
 * reach the views. It checks both the screen and the records kept in Store. Comments go through
 * the latest dialog. Rows are read from the adapter that the list's header adapter wraps, and
 * praise and the login gate are checked through toasts. The login and fixture helpers come from
 * PlazaWallTest, so logIn must run before open whenever a test acts as the signed-in cook.
 */
package com.dalmeto.wenyi.homework;

import static com.dalmeto.wenyi.homework.PlazaWallTest.HONGSHAOROU;
import static com.dalmeto.wenyi.homework.PlazaWallTest.XIAOCHU;
import static com.dalmeto.wenyi.homework.PlazaWallTest.logIn;
import static com.dalmeto.wenyi.homework.PlazaWallTest.photo;
import static com.dalmeto.wenyi.homework.PlazaWallTest.text;
import static com.dalmeto.wenyi.homework.PlazaWallTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.stream.IntStream;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.ZuoyeReviewAdaptre;
import com.dalmeto.wenyi.cookbook.CookBookDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** One photo of the plaza: its picture and texts, praise, comments and replies. */
public class WenyiHomeworkDetailTest extends AppTest {

	@Test
	public void aPhotoWithItsCommentsTakesACommentAndAReply() throws Exception {
		logIn();
		WenyiHomeworkDetail detail = open(12, "红烧肉");
		ListView comments = (ListView) detail.findViewById(R.id.my_homework_comments_list);
		// The header is itself a row of the list, so getCount() goes above 1 only once at least
		// one comment has arrived.
		waitFor(() -> "美食家阿梅".equals(text(detail, R.id.my_homework_owner_nickname))
				&& comments.getAdapter() != null && comments.getCount() > 1);
		// Lets the rest of the queued UI work run, so the texts and counts asserted next are final
		// rather than half loaded.
		idle(500);
		assertEquals("2", text(detail, R.id.my_homework_good_count));
		assertEquals("再做一次，越来越熟练了", text(detail, R.id.decip));
		assertEquals("红烧肉 原菜谱  >", text(detail, R.id.recipeName));
		// the header and each comment once, the newest first
		assertEquals(3, comments.getCount());
		// comment() reads the wrapped adapter's own list, so row 0 here is the first comment, not
		// the header.
		assertEquals("回复美食家阿梅: 谢谢，下次试试加点八角", comment(comments, 0));
		assertEquals("看着就有食欲！", comment(comments, 1));

		// The tap opens the comment dialog that send() fills in and confirms.
		detail.findViewById(R.id.reviewText).performClick();
		send("火候掌握得真好");
		// Four rows means the header, the two earlier comments and the new one.
		waitFor(() -> comments.getCount() == 4);
		JSONObject posted = Store.find("homeworkcomments", "Text", "火候掌握得真好");
		assertEquals(XIAOCHU, posted.getString("UserGuid"));
		assertEquals(photo(12), posted.getString("TargetGuid"));
		// An empty ToUserGuid marks a comment on the photo itself rather than a reply to someone.
		assertEquals("", posted.getString("ToUserGuid"));

		// a reply to 美食家阿梅's row, after the post the list in the server's order
		assertEquals("看着就有食欲！", comment(comments, 0));
		// The header takes ListView position 1's place at 0, so position 1 is adapter row 0. The
		// posted reply gets the target's name prefixed to its text and carries that commenter's
		// guid as ToUserGuid.
		comments.performItemClick(null, 1, 1);
		send("八角少放一点");
		waitFor(() -> comments.getCount() == 5);
		JSONObject reply = Store.find("homeworkcomments", "Text", "回复美食家阿梅: 八角少放一点");
		assertEquals("a1000000-0000-4000-8000-000000000002", reply.getString("ToUserGuid"));
		// Each of the first four comments appears exactly once, so reloading the list after a post
		// does not add duplicate rows.
		for (int i = 0; i < 4; i++) {
			assertEquals(1, count(comments, comment(comments, i)));
		}

		detail.findViewById(R.id.recipeName).performClick();
		// The recipe row starts the recipe detail screen, passing the recipe guid that the photo
		// is tied to.
		Intent recipe = waitForStarted(detail);
		assertEquals(CookBookDetailActivity.class.getName(), recipe.getComponent().getClassName());
		assertEquals(HONGSHAOROU, recipe.getStringExtra("recipeguid"));
	}

	@Test
	public void aPraiseRaisesTheCountOnce() throws Exception {
		logIn();
		// No recipeName extra is passed here, yet the row still shows the name, so it comes from
		// the loaded photo data.
		WenyiHomeworkDetail detail = open(2, null);
		waitFor(() -> "2".equals(text(detail, R.id.my_homework_good_count)));
		assertEquals("红烧肉 原菜谱  >", text(detail, R.id.recipeName));
		detail.findViewById(R.id.my_homework_good_count).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3", text(detail, R.id.my_homework_good_count));

		// Clearing the last toast lets the next wait see only the toast raised by the second tap.
		ShadowToast.reset();
		detail.findViewById(R.id.my_homework_good_count).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
		assertEquals("3", text(detail, R.id.my_homework_good_count));
		// Good stays at 3 and Praised lists the cook only once, so the repeated praise changed
		// nothing on the server side either.
		assertEquals("3", Store.find("homework", "Guid", photo(2)).getString("Good"));
		assertEquals(new JSONArray().put(XIAOCHU).toString(),
				Store.find("homework", "Guid", photo(2)).getJSONArray("Praised").toString());
	}

	@Test
	public void loggedOutAPraiseIsRefusedAndACommentAsksForTheLogin() throws Exception {
		// No logIn here, so no user is saved and both actions meet the login gate.
		WenyiHomeworkDetail detail = open(2, null);
		waitFor(() -> "2".equals(text(detail, R.id.my_homework_good_count)));
		detail.findViewById(R.id.my_homework_good_count).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(detail, R.id.my_homework_good_count));

		detail.findViewById(R.id.reviewText).performClick();
		Intent login = waitForStarted(detail);
		assertEquals("com.dalmeto.wenyi.center.CenterLoginActivity", login.getComponent().getClassName());
		// No comment on this photo reached the store.
		assertNull(Store.find("homeworkcomments", "TargetGuid", photo(2)));
	}

	@Test
	public void aPhotoDeletedSinceTheWallShowedItClosesItsScreen() throws Exception {
		// The record is removed before the screen opens, so the load finds no photo and the screen
		// finishes itself.
		Store.remove("homework", "Guid", photo(2));
		WenyiHomeworkDetail detail = open(2, null);
		waitFor(() -> detail.isFinishing());
	}

	@Test
	public void aCommentScrolledIntoARecycledRowShowsTheDefaultFaceUntilItsOwn() throws Exception {
		// twelve cooks comment on photo 2, each with a face of their own
		for (int n = 1; n <= 12; n++) {
			// %012d pads n to twelve digits, so for n = 3 the guid ends in 000000000003.
			String user = String.format("a6000000-0000-4000-8000-%012d", n);
			Store.list("users").put(new JSONObject().put("Guid", user).put("NickName", "食客" + n)
					.put("Image30", "http://img.example/face/cook-" + n + ".png"));
			// Each comment's guid swaps the user guid's leading a6 for f6. Its day of June is n,
			// so the twelve comments have distinct times.
			Store.list("homeworkcomments").put(new JSONObject().put("ID", "96" + n).put("Guid", user.replace("a6", "f6"))
					.put("UserGuid", user).put("ToUserGuid", "").put("TargetGuid", photo(2)).put("Text", "第" + n + "条")
					.put("Time", String.format("2014-06-%02dT19:00:00", n)).put("Read", true));
		}
		WenyiHomeworkDetail detail = open(2, null);
		ListView comments = (ListView) detail.findViewById(R.id.my_homework_comments_list);
		// 13 is the header plus the twelve comments.
		waitFor(() -> comments.getCount() == 13);
		// Scrolls the header out, then waits until every visible row shows its own face rather
		// than the default, so the scroll below starts from loaded rows.
		comments.setSelection(1);
		waitFor(() -> comments.getFirstVisiblePosition() == 1
				&& IntStream.range(0, comments.getChildCount()).noneMatch(i -> defaultFace(comments, i)));
		// Rows that become visible after scrolling one list height reuse views whose faces were
		// already loaded. Each must show the default icon at once, not the face left by the
		// comment it replaced.
		int shown = comments.getLastVisiblePosition();
		comments.scrollListBy(comments.getHeight());
		assertTrue(comments.getLastVisiblePosition() > shown);
		for (int p = shown + 1; p <= comments.getLastVisiblePosition(); p++) {
			// defaultFace takes a child index, so the adapter position p is shifted by the first
			// visible position.
			assertTrue("row " + p, defaultFace(comments, p - comments.getFirstVisiblePosition()));
		}
		// The comments' own faces then arrive and replace the default in every visible row.
		waitFor(() -> IntStream.range(0, comments.getChildCount()).noneMatch(i -> defaultFace(comments, i)));
	}

	/**
	 * child is an index among the visible children, not an adapter position. The result is true
	 * when the face drawable was created from R.drawable.icon.
	 */
	private static boolean defaultFace(ListView list, int child) {
		ImageView face = (ImageView) list.getChildAt(child).findViewById(R.id.cook_topic_user_face_review);
		return shadowOf(face.getDrawable()).getCreatedFromResId() == R.drawable.icon;
	}

	/** The photo's screen as a tap on the plaza's newest grid opens it. */
	private static WenyiHomeworkDetail open(int n, String recipeName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WenyiHomeworkDetail.class);
		// The "get" action and the submitguid extra are what the screen reads to load one photo.
		intent.putExtra("action", "get");
		intent.putExtra("submitguid", photo(n));
		if (recipeName != null) {
			intent.putExtra("recipeName", recipeName);
		}
		// setup() runs create, start and resume, so the views exist and the first load has started
		// when this returns.
		return Robolectric.buildActivity(WenyiHomeworkDetail.class, intent).setup().get();
	}

	/** Types the text in the comment dialog and sends it. */
	private static void send(String text) throws InterruptedException {
		// Gives the dialog that the preceding tap opened time to show before getLatestDialog reads
		// it. Without that tap there is no dialog to fill.
		idle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_comments_content)).setText(text);
		dialog.findViewById(R.id.add_comments_ok).performClick();
	}

	private static String comment(ListView list, int row) {
		// Unwraps the HeaderViewListAdapter to the ZuoyeReviewAdaptre, so row indexes count
		// comments only and skip the header.
		return ((ZuoyeReviewAdaptre) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
				.getItemList().get(row).getCommentContent();
	}

	private static int count(ListView list, String text) {
		int n = 0;
		// getCount() includes the header row, so getCount() - 1 is the number of comments and i
		// covers each of them.
		for (int i = 0; i < list.getCount() - 1; i++) {
			n += text.equals(comment(list, i)) ? 1 : 0;
		}
		return n;
	}
}
