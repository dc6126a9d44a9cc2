/*
 * Tests HomeworkRaceDetail, the activity page opened from the plaza. The first test checks the
 * article in the list header, which has six children checked by index. It then follows the link
 * child to a view intent and sends Join to the login screen while logged out. Logged in, Join goes
 * through the camera choice, capture and crop to the upload screen with the picture path and
 * recipe guid. The second test checks that a seeded comment appears once under the article. Guids
 * and helpers are shared with PlazaWallTest.
 */
package com.dalmeto.wenyi.homework;

import static com.dalmeto.wenyi.homework.PlazaWallTest.ACTIVITY;
import static com.dalmeto.wenyi.homework.PlazaWallTest.HONGSHAOROU;
import static com.dalmeto.wenyi.homework.PlazaWallTest.XIAOCHU;
import static com.dalmeto.wenyi.homework.PlazaWallTest.logIn;
import static com.dalmeto.wenyi.homework.PlazaWallTest.text;
import static com.dalmeto.wenyi.homework.PlazaWallTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.SuibiEveryChartComments;
import com.dalmeto.wenyi.cookbook.CookBookUpdateFileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

/** The activity's page that the plaza's banner opens: its article and the Join button. */
public class PlazaRaceDetailTest extends AppTest {

	@Test
	public void theArticleThenJoinTakesAPictureForTheUpload() throws Exception {
		// Registers PlazaWallTest's MediaScanner under the media store authority, so the file the
		// camera is told to write can be resolved.
		Robolectric.buildContentProvider(PlazaWallTest.MediaScanner.class).create(MediaStore.AUTHORITY);
		HomeworkRaceDetail race = open();
		LinearLayout article = article(race);
		assertEquals(" 红烧肉大比拼\n", text(race, R.id.everyday_chart_title));
		assertEquals("    四月到五月，照着菜谱做一道红烧肉，拍下成品上传到作品广场。\n", line(article, 0));
		// Child 1 is the picture; its height must be half the display width, for example 240 on a
		// 480-pixel-wide screen.
		assertEquals(race.getResources().getDisplayMetrics().widthPixels / 2,
				article.getChildAt(1).getLayoutParams().height);
		assertEquals("    活动奖品\n", line(article, 2));
		assertEquals(race.getString(R.string.join_action), line(article, 5));

		// Child 4 is the link; it must start a view intent for the activity's web page.
		article.getChildAt(4).performClick();
		Intent link = waitForStarted(race);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.app.example/activity/hongshaorou", link.getDataString());

		// logged out, Join asks for the login
		article.getChildAt(5).performClick();
		assertEquals("com.dalmeto.wenyi.center.CenterLoginActivity",
				shadowOf(race).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// A fresh page is opened after logging in; on that page Join shows the camera-or-album
		// dialog instead of the login.
		logIn();
		race = open();
		article(race).getChildAt(5).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button picks the camera; idling lets the click's work start the capture
		// request.
		idle(100);
		IntentForResult camera = shadowOf(race).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		String picture = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The capture's output file is removed before the result comes back, and the upload extra
		// must still carry that same path.
		new File(picture).delete();
		// A RESULT_OK with no data for the capture request makes the page start the crop over the
		// picture.
		shadowOf(race).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(race).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop's RESULT_OK leads the page on to the upload screen.
		shadowOf(race).receiveResult(crop.intent, Activity.RESULT_OK, null);
		Intent upload = waitForStarted(race);
		assertEquals(CookBookUpdateFileActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(picture, upload.getStringExtra("screenshotPath"));
		assertEquals(HONGSHAOROU, upload.getStringExtra("recipeguid"));
	}

	@Test
	public void theActivitysCommentsFollowTheArticle() throws Exception {
		// A comment whose TargetGuid is the activity is added to Store before the page opens, so
		// the page's first load includes it.
		Store.list("notecomments").put(new JSONObject().put("ID", "90").put("Guid", "d3000000-0000-4000-8000-000000000090")
				.put("UserGuid", XIAOCHU).put("ToUserGuid", "").put("TargetGuid", ACTIVITY).put("Text", "我也报名了")
				.put("Time", "2014-04-20T10:00:00").put("Read", false));
		HomeworkRaceDetail race = open();
		article(race);
		ListView list = (ListView) race.findViewById(R.id.everyday_chartslist_item_comments);
		// The count includes the article header, so two means the header and the one comment.
		waitFor(() -> list.getCount() == 2);
		// A further second of idling, then the count must still be two, so a later load does not
		// add the comment again.
		idle(1000);
		// the header and the comment, once
		assertEquals(2, list.getCount());
		// The list's adapter wraps the app's own adapter because of the header view, and
		// getWrappedAdapter reaches the app's adapter.
		assertEquals("我也报名了", ((SuibiEveryChartComments) ((HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter()).getItemList().get(0).getComment());
	}

	/** The page as the plaza's join area opens it. */
	private static HomeworkRaceDetail open() {
		// The extras the plaza's join area passes: the action, the activity guid as agid and the
		// recipe guid.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeworkRaceDetail.class);
		intent.putExtra("action", "detail");
		intent.putExtra("agid", ACTIVITY);
		intent.putExtra("recipeguid", HONGSHAOROU);
		return Robolectric.buildActivity(HomeworkRaceDetail.class, intent).setup().get();
	}

	/** The article in the list's header, once the page has come. */
	private static LinearLayout article(HomeworkRaceDetail race) throws InterruptedException {
		LinearLayout article = (LinearLayout) race.findViewById(R.id.everyday_chartslist_item_comments)
				.findViewById(R.id.chart_temp_linearlayout);
		// The article is built only after the page's data arrives; six children means it is
		// complete.
		waitFor(() -> article.getChildCount() == 6);
		return article;
	}

	private static String line(LinearLayout article, int i) {
		// Reads child i as text, so child i must be a TextView.
		return ((TextView) article.getChildAt(i)).getText().toString();
	}
}
