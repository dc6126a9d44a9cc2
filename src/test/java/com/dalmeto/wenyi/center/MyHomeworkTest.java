/*
 * Checks MyHomeworkActivity over COOK's twelve photos of one recipe, shown ten per page with the
 * newest first. Each row shows the description and then its comments. The tests cover opening the
 * detail, deleting, praising, and commenting and replying through the comment dialog. Results are
 * read from the rows, the toasts and the Store.
 */
package com.dalmeto.wenyi.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.homework.WenyiHomeworkDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

public class MyHomeworkTest extends MyListsTest {

	static String photo(int n) {
		// Photo guid, with n zero-padded into the last 12 digits.
		return String.format("f4000000-0000-4000-8000-%012d", n);
	}

	/** The cook's photos 1 to 12 (12 the newest), Mei's comment on photo 12. */
	@Before
	public void submit() throws Exception {
		// DateCreated uses day n, so photo 12 is the first row and photos 12 down to 3 make the
		// first page.
		for (int n = 1; n <= 12; n++) {
			Store.list("homework").put(new JSONObject().put("ID", "90" + n).put("Guid", photo(n))
					.put("RecipeGuid", "c9000000-0000-4000-8000-000000000001").put("RecipeName", "番茄炒鸡蛋")
					.put("UserGuid", COOK).put("NickName", "小厨").put("Description", "第" + n + "次做")
					.put("ImageUrl", "http://img.example/homework/mine-" + n + ".jpg").put("Collect", "0").put("Good", "0")
					.put("DateCreated", String.format("2014-06-%02dT18:00:00", n)).put("Originate", "android")
					.put("Praised", new JSONArray()));
		}
		// Mei's comment targets photo 12, so it appears under the first row.
		Store.list("homeworkcomments").put(new JSONObject().put("ID", "901").put("Guid", "f5000000-0000-4000-8000-000000000001")
				.put("UserGuid", MEI).put("ToUserGuid", "").put("TargetGuid", photo(12)).put("Text", "颜色真好看")
				.put("Time", "2014-06-12T19:00:00").put("Read", true));
		login(COOK, "123456");
	}

	private static LinearLayout comments(ListView list) {
		// The comment block of the first visible row: child 0 is the description, and the comments
		// follow from child 1.
		return (LinearLayout) list.getChildAt(0).findViewById(R.id.cookbook_homework_comments);
	}

	private static void send(String text) throws Exception {
		// The latest dialog must be showing before its text is filled in and confirmed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.add_comments_content)).setText(text);
		dialog.findViewById(R.id.add_comments_ok).performClick();
	}

	@Test
	public void myHomeworkListsOpensPagesAndDeletes() throws Exception {
		MyHomeworkActivity screen = open(R.id.my_homework_layout, MyHomeworkActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.cookbook_homework_list);
		waitFor("first page", () -> list.getCount() == 10);
		assertEquals("第12次做", ((TextView) comments(list).getChildAt(0)).getText().toString());
		assertEquals("美食家阿梅: 颜色真好看", ((TextView) comments(list).getChildAt(1)).getText().toString().trim());

		// Clicking row 0 opens the detail for photo 12, carrying its guid and recipe name.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(WenyiHomeworkDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(photo(12), detail.getStringExtra("submitguid"));
		assertEquals("番茄炒鸡蛋", detail.getStringExtra("recipeName"));

		list.getChildAt(0).findViewById(R.id.cookbook_homework_delete).performClick();
		waitFor("deleted", () -> list.getCount() == 9);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The deleted photo is gone from the Store, not just from the list.
		assertNull(Store.find("homework", "Guid", photo(12)));

		// a row scrolled into view, in a recycled row, shows its own picture once loaded
		scrollUp(list);
		ImageView pic = (ImageView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.cookbook_homework_pic);
		// getCreatedFromResId reports which resource a drawable came from; while it is still
		// R.drawable.welcome, the row's own picture has not arrived.
		waitFor("its picture", () -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.welcome);
		// Scrolls again, at most ten times, until the count moves off 9, then waits for the older
		// rows.
		for (int i = 0; i < 10 && list.getCount() == 9; i++) {
			scrollUp(list);
		}
		waitFor("older page", () -> list.getCount() > 9);
	}

	@Test
	public void myHomeworkPraisesCommentsAndReplies() throws Exception {
		MyHomeworkActivity screen = open(R.id.my_homework_layout, MyHomeworkActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.cookbook_homework_list);
		waitFor("first page", () -> list.getCount() == 10);

		final TextView good = (TextView) list.getChildAt(0).findViewById(R.id.cookbook_homework_good_count);
		good.performClick();
		waitFor("praised", () -> "1".equals(good.getText().toString()));
		assertEquals("赞成功", ShadowToast.getTextOfLatestToast());
		// The praise count goes up both on screen and in the stored Good field, from "0" to "1".
		assertEquals("1", Store.find("homework", "Guid", photo(12)).getString("Good"));

		list.getChildAt(0).findViewById(R.id.cookbook_homework_comment_count).performClick();
		idle(100);
		send("谢谢夸奖");
		// Three children are now there: the description, Mei's comment and the new one.
		waitFor("commented", () -> comments(list).getChildCount() == 3);
		assertEquals("小厨: 谢谢夸奖", ((TextView) comments(list).getChildAt(2)).getText().toString().trim());

		// Tapping Mei's comment, child 1, opens a reply to her. The stored reply targets Mei and
		// prefixes the reply_to text and her nickname.
		comments(list).getChildAt(1).performClick();
		idle(100);
		send("下次教你");
		waitFor("replied", () -> comments(list).getChildCount() == 4);
		JSONArray stored = Store.list("homeworkcomments");
		// The newest entry in homeworkcomments is the reply just sent.
		JSONObject reply = stored.getJSONObject(stored.length() - 1);
		assertEquals(MEI, reply.getString("ToUserGuid"));
		assertEquals(photo(12), reply.getString("TargetGuid"));
		assertEquals(screen.getString(R.string.reply_to) + "美食家阿梅: 下次教你", reply.getString("Text"));
	}
}
