/*
 * Tests WenyiHomeworkList, the plaza tab that MenusActivity hosts as a child activity. The newest
 * grid pages from ten items to fifteen, and each cell is tagged with its own image URLs. Item,
 * banner and Join taps start the detail, recipe and activity pages, and Back asks before
 * finishing. Switching from popular to newest and back again shows popular's page one. The album
 * and camera paths lead to CookBookUpdateFileActivity, and a completed upload heads the newest
 * grid. The tab's activity results are delivered through the host by reflection.
 * PlazaRaceDetailTest reuses the guids and static helpers.
 */
package com.dalmeto.wenyi.homework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.MenusActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.MyHomeworkAdapter;
import com.dalmeto.wenyi.cookbook.CookBookDetailActivity;
import com.dalmeto.wenyi.cookbook.CookBookUpdateFileActivity;
import com.dalmeto.wenyi.model.CaiPuHomeWork;
import com.dalmeto.wenyi.model.WenyiUser;
import com.dalmeto.wenyi.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.Store;

/** The homework plaza, the fourth tab: the newest and popular walls, the activity banner, uploads. */
public class PlazaWallTest extends AppTest {

	/**
	 * Guid of the user that logIn saves; the uploads are expected under this user's nickname.
	 */
	static final String XIAOCHU = "a1000000-0000-4000-8000-000000000001";
	/**
	 * Guid of the activity's recipe, which the banner, Join and upload intents all carry.
	 */
	static final String HONGSHAOROU = "c1000000-0000-4000-8000-000000000004";
	/**
	 * Guid of the activity itself, passed as agid and used as the comments' TargetGuid.
	 */
	static final String ACTIVITY = "f1000000-0000-4000-8000-000000000001";

	@Test
	public void theTabShowsTheNewestPagesAndLeadsOn() throws Exception {
		MenusActivity menus = Robolectric.buildActivity(MenusActivity.class).setup().get();
		WenyiHomeworkList wall = openTab(menus);
		GridView time = (GridView) wall.findViewById(R.id.my_homework_list_time);
		// The first page holds ten photos, newest first, so the expected head is photo 15.
		waitFor(() -> time.getCount() == 10);
		assertEquals(photo(15), item(time, 0).getGuid());
		assertEquals(View.VISIBLE, wall.findViewById(R.id.my_homework_join_layout).getVisibility());
		assertEquals(View.GONE, wall.findViewById(R.id.homework_title_split).getVisibility());
		assertEquals("红烧肉大比拼", text(wall, R.id.my_homework_race_title));
		assertEquals("活动时间:2014.04.01-2014.05.31", text(wall, R.id.my_homework_race_time));
		// Measuring and laying the grid out at 480 by 800 makes it create its child cells, so
		// getChildAt returns a real cell.
		View first = layout(time).getChildAt(0);
		assertEquals("小厨", text(first, R.id.my_homework_owner_nickname));
		assertEquals("4", text(first, R.id.my_homework_good_count));

		// the next page when the grid stops at its last cell; recycled cells carry their own pictures
		scrollToEnd(time);
		waitFor(() -> time.getCount() == 15);
		// Position 14 is photo 1, so the order runs from photo 15 down to photo 1 across the two
		// pages.
		assertEquals(photo(1), item(time, 14).getGuid());
		// A second scroll to the end loads nothing more, but it moves the window, so the cells on
		// screen have been rebound to other items.
		scrollToEnd(time);
		for (int i = 0; i < time.getChildCount(); i++) {
			CaiPuHomeWork shown = item(time, time.getFirstVisiblePosition() + i);
			// Each cell's two image views must be tagged with the URLs of the item at the cell's
			// adapter position, so a rebound cell carries nothing from its previous item.
			assertEquals(shown.getImageUrl(), time.getChildAt(i).findViewById(R.id.homework_item_image).getTag());
			assertEquals(shown.getUserImageUrl(), time.getChildAt(i).findViewById(R.id.my_homework_owner_icon).getTag());
		}

		// The first cell, photo 15, must open WenyiHomeworkDetail with action get, its guid and
		// its recipe name.
		time.performItemClick(time.getChildAt(0), 0, 0);
		Intent detail = waitForStarted(menus);
		assertEquals(WenyiHomeworkDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("get", detail.getStringExtra("action"));
		assertEquals(photo(15), detail.getStringExtra("submitguid"));
		assertEquals("麻婆豆腐", detail.getStringExtra("recipeName"));

		wall.findViewById(R.id.my_homework_race_icon).performClick();
		Intent recipe = waitForStarted(menus);
		assertEquals(CookBookDetailActivity.class.getName(), recipe.getComponent().getClassName());
		assertEquals("detail", recipe.getStringExtra("action"));
		assertEquals(HONGSHAOROU, recipe.getStringExtra("recipeguid"));

		// Here Join opens the activity page; the upload tests set the activity's HasDetail to
		// false, and then the same tap shows the camera-or-album dialog.
		wall.findViewById(R.id.my_homework_to_join_layout).performClick();
		Intent race = waitForStarted(menus);
		assertEquals(HomeworkRaceDetail.class.getName(), race.getComponent().getClassName());
		assertEquals(ACTIVITY, race.getStringExtra("agid"));
		assertEquals(HONGSHAOROU, race.getStringExtra("recipeguid"));

		// Back asks first (on a device the tab's finish closes the host with it)
		wall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The latest dialog is the exit question, identified by its exit_message text.
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(wall.getString(R.string.exit_message),
				((TextView) exit.findViewById(android.R.id.message)).getText().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the positive button's click finish the tab.
		idle(100);
		assertTrue(wall.isFinishing());
	}

	@Test
	public void popularNewestPopularAgainShowsPageOneOfThePopular() throws Exception {
		MenusActivity menus = Robolectric.buildActivity(MenusActivity.class).setup().get();
		WenyiHomeworkList wall = openTab(menus);
		GridView time = (GridView) wall.findViewById(R.id.my_homework_list_time);
		GridView hot = (GridView) wall.findViewById(R.id.my_homework_list_hot);
		waitFor(() -> time.getCount() == 10);

		wall.findViewById(R.id.my_homework_sort_hot).performClick();
		// The popular grid gets its adapter only after the first switch, so the wait checks for
		// the adapter before counting items.
		waitFor(() -> hot.getAdapter() != null && items(hot) == 10);
		// most praised first, the newest of equals first
		assertEquals(photo(15), item(hot, 0).getGuid());
		// Photo 8 comes second under the ordering in the comment above.
		assertEquals(photo(8), item(hot, 1).getGuid());

		// Back on newest, a second page is loaded so the newest grid holds fifteen before popular
		// is shown again.
		wall.findViewById(R.id.my_homework_sort_time).performClick();
		waitFor(() -> items(time) == 10);
		scrollToEnd(time);
		waitFor(() -> time.getCount() == 15);

		wall.findViewById(R.id.my_homework_sort_hot).performClick();
		// Switching back must give popular's page one again: ten items headed by photo 15. Half a
		// second of idling before the recount catches a late load that would append to it.
		waitFor(() -> items(hot) == 10);
		idle(500);
		assertEquals(10, items(hot));
		assertEquals(photo(15), item(hot, 0).getGuid());
	}

	@Test
	public void aPhotoUploadedFromThePlazaHeadsTheNewestGrid() throws Exception {
		// With HasDetail false, the Join tap shows the camera-or-album dialog instead of opening
		// the activity page.
		Store.find("activities", "Guid", ACTIVITY).put("HasDetail", false);
		// The camera step asks the media store about its output file, so MediaScanner must be
		// registered before the flow starts.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		logIn();
		MenusActivity menus = Robolectric.buildActivity(MenusActivity.class).setup().get();
		WenyiHomeworkList wall = openTab(menus);
		GridView time = (GridView) wall.findViewById(R.id.my_homework_list_time);
		waitFor(() -> time.getCount() == 10);

		// the album: the picker writes the cropped picture where it was told
		wall.findViewById(R.id.my_homework_to_join_layout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button picks the album; idling lets the click start the picker.
		idle(100);
		IntentForResult pick = shadowOf((Activity) menus).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The result carries an Intent without data, so the picture is expected at the
		// EXTRA_OUTPUT path the picker was given, and that path must reach the upload screen.
		resultThroughHost(menus, pick, new Intent());
		Intent upload = waitForStarted(menus);
		assertEquals(CookBookUpdateFileActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(),
				upload.getStringExtra("screenshotPath"));

		// the camera, then the crop over the same file, then the upload screen
		wall.findViewById(R.id.my_homework_to_join_layout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		IntentForResult camera = shadowOf((Activity) menus).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The file the camera was told to write; the test writes a JPEG there in the camera's
		// place.
		File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// mkdirs returns true only when it created the directory, so made records whether the
		// cleanup below may delete it.
		boolean made = picture.getParentFile().mkdirs();
		try {
			Bitmap dish = Bitmap.createBitmap(290, 290, Bitmap.Config.ARGB_8888);
			dish.eraseColor(Color.RED);
			FileOutputStream out = new FileOutputStream(picture);
			dish.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// A null data Intent, as a camera that wrote to EXTRA_OUTPUT returns.
			resultThroughHost(menus, camera, null);
			IntentForResult crop = shadowOf((Activity) menus).getNextStartedActivityForResult();
			assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
			// The crop must work on the same file the camera wrote.
			assertEquals(picture.getPath(), crop.intent.getData().getPath());
			resultThroughHost(menus, crop, null);
			upload = waitForStarted(menus);
			assertEquals(CookBookUpdateFileActivity.class.getName(), upload.getComponent().getClassName());
			assertEquals(picture.getPath(), upload.getStringExtra("screenshotPath"));
			assertEquals(HONGSHAOROU, upload.getStringExtra("recipeguid"));

			// Built from the exact intent the tab started, so the upload uses the path and recipe
			// guid the flow produced.
			CookBookUpdateFileActivity uploading = Robolectric.buildActivity(CookBookUpdateFileActivity.class, upload)
					.setup().get();
			((EditText) uploading.findViewById(R.id.cookbook_upload_description)).setText("广场上传的红烧肉");
			uploading.findViewById(R.id.share_img).performClick();
			waitFor(() -> uploading.isFinishing());
			assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
		} finally {
			// Removes the picture, and the directory only when this test created it, so later
			// tests find the same file system.
			picture.delete();
			if (made) {
				picture.getParentFile().delete();
			}
		}

		// Tapping newest reloads page one, where the fresh upload must come first with a praise
		// count of 0.
		wall.findViewById(R.id.my_homework_sort_time).performClick();
		waitFor(() -> items(time) == 10);
		assertEquals("广场上传的红烧肉", item(time, 0).getDescription());
		View first = layout(time).getChildAt(0);
		assertEquals("小厨", text(first, R.id.my_homework_owner_nickname));
		assertEquals("0", text(first, R.id.my_homework_good_count));
	}

	@Test
	public void anAlbumThatIgnoresTheCropUploadsThePicturePicked() throws Exception {
		Store.find("activities", "Guid", ACTIVITY).put("HasDetail", false);
		logIn();
		MenusActivity menus = Robolectric.buildActivity(MenusActivity.class).setup().get();
		WenyiHomeworkList wall = openTab(menus);
		waitFor(() -> ((GridView) wall.findViewById(R.id.my_homework_list_time)).getCount() == 10);
		wall.findViewById(R.id.my_homework_to_join_layout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		IntentForResult pick = shadowOf((Activity) menus).getNextStartedActivityForResult();
		// A 400 by 300 JPEG in the cache directory stands as the picture the album returns.
		File picked = new File(wall.getCacheDir(), "dish.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The EXTRA_OUTPUT path the picker was told to crop into; nothing writes there before the
		// result arrives.
		File target = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		boolean made = target.getParentFile().mkdirs();
		try {
			// The result names the picked file as its data instead of writing to the output path,
			// as an album that ignores the crop request would.
			resultThroughHost(menus, pick, new Intent().setData(Uri.fromFile(picked)));
			Intent upload = waitForStarted(menus);
			assertEquals(target.getPath(), upload.getStringExtra("screenshotPath"));
			// A byte-for-byte match shows the tab copied the picked file to the output path
			// unchanged.
			assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(target.toPath()));
		} finally {
			target.delete();
			if (made) {
				target.getParentFile().delete();
			}
		}
	}

	/** The device's media scanner, which Android asks about the file a camera is told to write. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers the media store call with a file Uri for the given path under EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * Returning true marks the provider as loaded.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations answer nothing, returning null or zero.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The plaza tab as a tap on the menu opens it inside the tab host. */
	static WenyiHomeworkList openTab(MenusActivity menus) {
		// menu_4 is the plaza tab, and the host's LocalActivityManager then holds the tab's
		// activity as its current one.
		menus.findViewById(R.id.menu_4).performClick();
		return (WenyiHomeworkList) menus.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Hands the host a result as Android does: addressed to the tab that asked, which the host's
	 * ActivityGroup passes on. (Robolectric's record of a tab's request keeps no tab id.)
	 */
	static void resultThroughHost(MenusActivity menus, IntentForResult request, Intent data) throws Exception {
		// Calls Activity's hidden dispatchActivityResult with the current tab tag as the target,
		// so the host's ActivityGroup routes the result to the tab. The result code is always
		// RESULT_OK. Reflection finds the method by these exact parameter types, so the list must
		// match the framework's signature.
		ReflectionHelpers.callInstanceMethod(Activity.class, menus, "dispatchActivityResult",
				ClassParameter.from(String.class, menus.getTabHost().getCurrentTabTag()),
				ClassParameter.from(int.class, request.requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, data), ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, "result"));
		// Idling lets the tab handle the result and start its next screen.
		idle(100);
	}

	static void logIn() {
		// Saves a logged-in user the way the login screen does, with flag true and the user's
		// nickname and password.
		WenyiUser user = new WenyiUser();
		user.set_flag("true");
		user.set_userguid(XIAOCHU);
		user.set_nickname("小厨");
		user.set_password("123456");
		Util.saveUserData(RuntimeEnvironment.getApplication(), user);
	}

	/** The seed photo numbered n. */
	static String photo(int n) {
		// %012d pads n to twelve digits, so photo(15) ends in 000000000015.
		return String.format("d1000000-0000-4000-8000-%012d", n);
	}

	static CaiPuHomeWork item(GridView grid, int position) {
		// Reads the adapter's backing list, so any position works and not only those on screen.
		return ((MyHomeworkAdapter) grid.getAdapter()).getItemList().get(position);
	}

	static int items(GridView grid) {
		return ((MyHomeworkAdapter) grid.getAdapter()).getItemList().size();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static <T extends View> T layout(T view) {
		// Exact specs force a 480 by 800 size whatever the view asks for; returning the view
		// allows chaining.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		return view;
	}

	/** Scrolls the grid to its last cell and lets it come to rest there, as a finger does. */
	private static void scrollToEnd(GridView grid) throws InterruptedException {
		// Selecting the last cell and laying the grid out again brings that cell onto the screen.
		grid.setSelection(grid.getCount() - 1);
		layout(grid);
		// reportScrollStateChange notifies the listener only when the state differs from the last
		// one, so FLING goes first and the IDLE that follows reaches the tab's listener.
		ReflectionHelpers.callInstanceMethod(AbsListView.class, grid, "reportScrollStateChange",
				ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_FLING));
		ReflectionHelpers.callInstanceMethod(AbsListView.class, grid, "reportScrollStateChange",
				ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds of idle(100), about twenty seconds of looper time; the final assert
		// fails the test with a message if the condition never holds.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle(100);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
