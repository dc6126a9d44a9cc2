/*
 * Exercises the personal kitchen. It covers picking up to three ingredients into pan slots and
 * sending them to PengrenResultActivity. It also covers paging the matching recipes there,
 * collecting a recipe, starting a photo upload from the gallery or camera, and syncing the
 * ingredient catalogue. Before each test logIn saves a signed-in user, switches off BaseActivity's
 * update flag and deletes the catalogue file on external storage. Background work is awaited by
 * polling: waitForWorkers watches for live threads whose class name begins with
 * MyKitchenActivity's, and the other helpers poll toasts, titles or pictures. A failing network is
 * produced by pointing http.proxyPort at port 1, and each test that does so restores the old value
 * afterwards.
 */
package com.dalmeto.wenyi.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.center.CenterActivity;
import com.dalmeto.wenyi.center.CenterLoginActivity;
import com.dalmeto.wenyi.center.MyKitchenActivity;
import com.dalmeto.wenyi.center.PengrenResultActivity;
import com.dalmeto.wenyi.cookbook.CookBookUpdateFileActivity;
import com.dalmeto.wenyi.homework.PlazaWallTest;
import com.dalmeto.wenyi.model.WenyiUser;
import com.dalmeto.wenyi.util.FileHelper;
import com.dalmeto.wenyi.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

public class MyKitchenTest extends AppTest {

	/**
	 * The guid saved as the logged-in user, and the user that collect() matches records against.
	 */
	private static final String COOK = "a1000000-0000-4000-8000-000000000001";
	private MyKitchenActivity kitchen;

	@Before
	public void logIn() {
		WenyiUser user = new WenyiUser();
		user.set_flag("true");
		user.set_userguid(COOK);
		user.set_password("123456");
		user.set_nickname("小厨");
		Util.saveUserData(RuntimeEnvironment.getApplication(), user);
		// The catalogue test switches this flag on later to check that the cached catalogue is
		// still what the kitchen shows.
		BaseActivity.isNeedUpdate = false;
		// Each test starts with no catalogue file left over from an earlier test.
		new File(Environment.getExternalStorageDirectory(), "leiBieList.data").delete();
	}

	@Test
	public void ingredientsInThePanFindTheirRecipes() throws Exception {
		openKitchen();
		openCategory(1);
		assertEquals("蔬菜", text(kitchen, R.id.leibieTitle));
		GridView foods = (GridView) kitchen.findViewById(R.id.shicai_gride);
		// Category 1 holds six foods.
		assertEquals(6, foods.getCount());
		// Polls up to 50 times 100 ms for the last food's picture to replace the default one.
		for (int i = 0; i < 50 && isDefaultPicture(foods, 5); i++) {
			idle(100);
		}
		assertFalse("the ingredient's picture shows", isDefaultPicture(foods, 5));
		pick(0);
		// chose_img marks a picked food, and the food's bitmap is now shown in the first pan slot.
		assertEquals(View.VISIBLE, foods.getChildAt(0).findViewById(R.id.chose_img).getVisibility());
		assertNotNull(slot(0));
		kitchen.findViewById(R.id.shicai_sure).performClick();
		// Confirming closes the food panel relative_2.
		assertEquals(View.GONE, kitchen.findViewById(R.id.relative_2).getVisibility());
		openCategory(6);
		pick(0);
		kitchen.findViewById(R.id.shicai_sure).performClick();
		kitchen.findViewById(R.id.sure_shicai).performClick();
		Intent next = shadowOf(kitchen).getNextStartedActivity();
		// The cook button sends the picked names in slot order.
		assertEquals(Arrays.asList("番茄", "鸡蛋"), next.getStringArrayListExtra("pengrenshicai"));

		PengrenResultActivity result = Robolectric.buildActivity(PengrenResultActivity.class, next).setup().get();
		waitForRecipe(result);
		// No toast means the full set matched a recipe, unlike the fallback toast seen when
		// nothing holds every ingredient.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("番茄炒鸡蛋", text(result, R.id.contentTitleFont));
		assertEquals("番茄2个、鸡蛋3个、葱1根", text(result, R.id.cook_book_ingredients));
		ListView steps = (ListView) result.findViewById(R.id.cook_book_zuofa_img);
		assertEquals(3, steps.getAdapter().getCount());
		ImageView step = (ImageView) steps.getChildAt(2).findViewById(R.id.cook_book_detail_zuofa_item);
		// Polls for the third step's picture to replace the welcome_homework placeholder.
		for (int i = 0; i < 50 && shadowOf(step.getDrawable()).getCreatedFromResId() == R.drawable.welcome_homework; i++) {
			idle(100);
		}
		assertNotEquals("the step's picture shows", R.drawable.welcome_homework, shadowOf(step.getDrawable()).getCreatedFromResId());
		// Two recipes match. Next moves to the second, which is already the last, so its toast
		// warns of the end. Last goes back to the first and warns of the start.
		result.findViewById(R.id.next).performClick();
		assertEquals("西红柿鸡蛋汤", text(result, R.id.contentTitleFont));
		assertEquals("2", text(result, R.id.page_count));
		assertEquals("已经是最后一个", ShadowToast.getTextOfLatestToast());
		result.findViewById(R.id.last).performClick();
		assertEquals("番茄炒鸡蛋", text(result, R.id.contentTitleFont));
		assertEquals("已经是第一个了", ShadowToast.getTextOfLatestToast());

		// Coming back cancelled from the result screen empties every pan slot.
		shadowOf(kitchen).receiveResult(next, Activity.RESULT_CANCELED, null);
		assertNull(slot(0));
		assertNull(slot(1));
	}

	@Test
	public void theCatalogueComesFromTheCacheAndAFailedSyncKeepsIt() throws Exception {
		openKitchen();
		// Finishing the first kitchen and then renaming category 1 in the store lets the reopened
		// kitchen show whether it reads the cache or the server. It still shows the old name.
		kitchen.finish();
		Store.list("foods").getJSONObject(1).put("CatalogName", "时令蔬菜");
		BaseActivity.isNeedUpdate = true;
		openKitchen();
		openCategory(1);
		assertEquals("蔬菜", text(kitchen, R.id.leibieTitle));
		kitchen.findViewById(R.id.shicai_cancle).performClick();

		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the sync's connection fail.
		System.setProperty("http.proxyPort", "1");
		// Position 7 of the category grid is the sync button.
		TextView sync = categoryButton(7);
		assertTrue(sync.isEnabled());
		sync.performClick();
		waitForWorkers();
		assertNull(ShadowToast.getTextOfLatestToast());
		// A failed sync shows no toast, leaves the button enabled and keeps the cached name.
		assertTrue(sync.isEnabled());
		assertEquals("蔬菜", FileHelper.getLeiBieList().get(1).getCatalogName());
		openCategory(1);
		assertEquals("蔬菜", text(kitchen, R.id.leibieTitle));
		kitchen.findViewById(R.id.shicai_cancle).performClick();

		System.setProperty("http.proxyPort", port);
		// Keeps the real foods data so it can be put back for the successful sync.
		Object foods = Store.db.get("foods");
		Store.db.put("foods", "broken"); // the server fails on it: HTTP 500, no body
		sync.performClick();
		waitForWorkers();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(sync.isEnabled());
		// A server error is handled like a refused connection: cache and button stay as they were.
		assertEquals("蔬菜", FileHelper.getLeiBieList().get(1).getCatalogName());

		Store.db.put("foods", foods);
		sync.performClick();
		waitForWorkers();
		// Only a successful sync shows the toast, disables the button and rewrites the cache with
		// the new name.
		assertEquals("食材同步成功", ShadowToast.getTextOfLatestToast());
		assertFalse(sync.isEnabled());
		assertEquals("时令蔬菜", FileHelper.getLeiBieList().get(1).getCatalogName());
	}

	@Test
	public void aFourthIngredientIsRefusedAndTakingOneOutFreesItsSlot() throws Exception {
		openKitchen();
		kitchen.findViewById(R.id.sure_shicai).performClick();
		// An empty pan is refused with a toast.
		assertEquals("巧妇难为无米之炊哦", ShadowToast.getTextOfLatestToast());
		openCategory(0);
		pick(0);
		pick(1);
		pick(2);
		pick(3);
		// The pan has three slots, so the fourth pick is refused and that food stays unmarked.
		assertEquals("食材太多，锅里放不下了哦", ShadowToast.getTextOfLatestToast());
		GridView foods = (GridView) kitchen.findViewById(R.id.shicai_gride);
		assertEquals(View.GONE, foods.getChildAt(3).findViewById(R.id.chose_img).getVisibility());
		// Picking a chosen food again takes it out and empties its slot, here the second one.
		pick(1);
		assertEquals(View.GONE, foods.getChildAt(1).findViewById(R.id.chose_img).getVisibility());
		assertNull(slot(1));
		pick(3);
		// The freed second slot is reused rather than a new one being added. Foods 0, 3 and 2 end
		// up in the slots, so the names below run 猪肉, 羊肉, 鸡肉. The slot holds the same bitmap that
		// the food's image keeps as its tag.
		assertSame(foods.getChildAt(3).findViewById(R.id.shicai_img).getTag(), slot(1));
		kitchen.findViewById(R.id.shicai_sure).performClick();
		kitchen.findViewById(R.id.sure_shicai).performClick();
		assertEquals(Arrays.asList("猪肉", "羊肉", "鸡肉"),
				shadowOf(kitchen).getNextStartedActivity().getStringArrayListExtra("pengrenshicai"));

		// Clearing empties every slot, and the empty pan is refused again.
		kitchen.findViewById(R.id.clear_shicai).performClick();
		assertNull(slot(0));
		assertNull(slot(2));
		kitchen.findViewById(R.id.sure_shicai).performClick();
		assertEquals("巧妇难为无米之炊哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ingredientsNoRecipeHoldsTogetherShowThoseHoldingSome() throws Exception {
		PengrenResultActivity result = Robolectric.buildActivity(PengrenResultActivity.class, resultIntent("羊肉", "香蕉")).setup().get();
		waitForRecipe(result);
		// No recipe holds both foods, so the screen falls back to recipes holding only selected
		// ones. A single one matches, which is why next stays on it.
		assertEquals("没有符合的菜谱，显示仅含选中食材的菜谱", ShadowToast.getTextOfLatestToast());
		assertEquals("葱爆羊肉", text(result, R.id.contentTitleFont));
		result.findViewById(R.id.next).performClick();
		assertEquals("葱爆羊肉", text(result, R.id.contentTitleFont));
		assertEquals("已经是最后一个", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectAndUploadMyDishFromTheResult() throws Exception {
		// Saving null logs the user out, so the first collect tap opens the login screen.
		Util.saveUserData(RuntimeEnvironment.getApplication(), null);
		PengrenResultActivity result = Robolectric.buildActivity(PengrenResultActivity.class, resultIntent("番茄", "鸡蛋")).setup().get();
		waitForRecipe(result);
		result.findViewById(R.id.cookbook_collection_icon).performClick();
		assertEquals(CenterLoginActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		// The @Before login is reused here to sign in mid-test.
		logIn();
		String guid = Store.find("recipes", "RecipeName", "番茄炒鸡蛋").getString("RecipeGuid");
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		result.findViewById(R.id.cookbook_collection_icon).performClick();
		// A failed collect raises the failure toast and dismisses its loading dialog.
		waitForToast(result.getString(R.string.my_colleciton_failed));
		assertFalse("the loading dialog goes", ShadowDialog.getLatestDialog().isShowing());
		System.setProperty("http.proxyPort", port);
		result.findViewById(R.id.cookbook_collection_icon).performClick();
		// Collect toggles: this tap adds the record for the cook and recipe, and the next tap
		// removes it.
		waitForToast(result.getString(R.string.my_colleciton_success));
		assertNotNull(collect(guid));
		result.findViewById(R.id.cookbook_collection_icon).performClick();
		waitForToast(result.getString(R.string.cancle_colleciton_success));
		assertNull(collect(guid));

		result.findViewById(R.id.cook_book_result_join).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(10);
		Intent gallery = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A gallery result with an empty Intent still leads to the upload screen, with
		// /sdcard/temp.jpg as the path and the shown recipe's guid.
		shadowOf(result).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		Intent upload = shadowOf(result).getNextStartedActivity();
		assertEquals(CookBookUpdateFileActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals("/sdcard/temp.jpg", upload.getStringExtra("screenshotPath"));
		assertEquals(guid, upload.getStringExtra("recipeguid"));

		// Registers PlazaWallTest.MediaScanner under the MediaStore authority, so resolver calls
		// to MediaStore on the camera path reach it.
		Robolectric.buildContentProvider(PlazaWallTest.MediaScanner.class).create(MediaStore.AUTHORITY);
		result.findViewById(R.id.cook_book_result_join).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		Intent camera = shadowOf(result).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Deletes the file the camera was to write, then reports success. The crop step follows,
		// and the crop's data path becomes the upload path.
		new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		shadowOf(result).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(result).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(result).receiveResult(crop, Activity.RESULT_OK, null);
		upload = shadowOf(result).getNextStartedActivity();
		assertEquals(CookBookUpdateFileActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(crop.getData().getPath(), upload.getStringExtra("screenshotPath"));
		assertEquals(guid, upload.getStringExtra("recipeguid"));
	}

	@Test
	public void aPanNoRecipeHoldsOffersNothingToCollectOrUpload() throws Exception {
		PengrenResultActivity result = Robolectric.buildActivity(PengrenResultActivity.class, resultIntent("香蕉")).setup().get();
		// A lone ingredient no recipe holds gets the fallback toast, but no recipe loads and the
		// title stays empty.
		waitForToast("没有符合的菜谱，显示仅含选中食材的菜谱");
		idle(300);
		// The latest dialog is the loading dialog, which must be hidden once the empty load ends.
		AlertDialog loading = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(loading.isShowing());
		assertEquals("", text(result, R.id.contentTitleFont));
		result.findViewById(R.id.cookbook_collection_icon).performClick();
		idle(300);
		// With no recipe shown, the collect tap starts nothing, and join opens no new dialog, so
		// the latest dialog is still the loading one.
		assertFalse("no collect starts", loading.isShowing());
		result.findViewById(R.id.cook_book_result_join).performClick();
		assertSame("no upload is offered", loading, ShadowDialog.getLatestDialog());
	}

	/** Opens the kitchen from the centre's kitchen row, and waits for its catalogue. */
	private void openKitchen() throws Exception {
		CenterActivity centre = Robolectric.buildActivity(CenterActivity.class).setup().get();
		centre.findViewById(R.id.my_kichen_layout).performClick();
		// The kitchen is built from the exact Intent the centre starts, so any extras the centre
		// adds are included.
		Intent intent = shadowOf(centre).getNextStartedActivity();
		kitchen = Robolectric.buildActivity(MyKitchenActivity.class, intent).setup().get();
		// Waits for the catalogue load thread so the category grid is filled before a test taps
		// it.
		waitForWorkers();
	}

	/** The Intent the kitchen's cook button builds for these ingredients. */
	private static Intent resultIntent(String... foods) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PengrenResultActivity.class);
		intent.putStringArrayListExtra("pengrenshicai", new ArrayList<String>(Arrays.asList(foods)));
		return intent;
	}

	private static JSONObject collect(String recipeGuid) throws Exception {
		// Scans every collect record for one matching both the recipe guid and COOK. The result is
		// null if none does.
		JSONArray collects = Store.list("collects");
		for (int i = 0; i < collects.length(); i++) {
			if (collects.getJSONObject(i).getString("RecipeGuid").equals(recipeGuid)
					&& collects.getJSONObject(i).getString("UserGuid").equals(COOK)) {
				return collects.getJSONObject(i);
			}
		}
		return null;
	}

	private static void waitForToast(String text) throws Exception {
		// Polls up to 100 times 100 ms, then asserts, so a timeout fails showing the expected
		// text.
		for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle(100);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private TextView categoryButton(int position) {
		GridView categories = (GridView) kitchen.findViewById(R.id.food_category);
		// position is an index among the grid's visible children, and the button is the TextView
		// inside that child.
		return (TextView) categories.getChildAt(position).findViewById(R.id.leibieImage);
	}

	private void openCategory(int position) throws Exception {
		categoryButton(position).performClick();
		idle(100);
		assertEquals(View.VISIBLE, kitchen.findViewById(R.id.relative_2).getVisibility());
	}

	private void pick(int position) throws Exception {
		GridView foods = (GridView) kitchen.findViewById(R.id.shicai_gride);
		// The child view, position and id are all passed the same index, as a real tap on that
		// cell would.
		foods.performItemClick(foods.getChildAt(position), position, position);
		idle(10);
	}

	private boolean isDefaultPicture(GridView foods, int position) {
		// The food image's tag holds its bitmap. The top-left pixel is compared with the colour
		// the test treats as the default picture.
		Bitmap b = (Bitmap) foods.getChildAt(position).findViewById(R.id.shicai_img).getTag();
		return b.getPixel(0, 0) == 0xffd0d0d0;
	}

	private Bitmap slot(int i) {
		// The pan has three slot views, so i ranges from 0 to 2.
		int[] slots = { R.id.shicai1, R.id.shicai2, R.id.shicai3 };
		return bitmap((ImageView) kitchen.findViewById(slots[i]));
	}

	private static Bitmap bitmap(ImageView view) {
		// An empty slot has no drawable and yields null. Otherwise the drawable is read as a
		// BitmapDrawable.
		return view.getDrawable() == null ? null : ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitForRecipe(PengrenResultActivity result) throws Exception {
		// An empty title means the recipe has not loaded yet. Polls up to 100 times 100 ms.
		for (int i = 0; i < 100 && text(result, R.id.contentTitleFont).isEmpty(); i++) {
			idle(100);
		}
		assertNotEquals("", text(result, R.id.contentTitleFont));
	}

	/** Waits until the kitchen's worker threads (catalogue load and sync) have ended. */
	private static void waitForWorkers() throws Exception {
		// Waits up to about ten seconds, then idles once more so the updates a finished thread
		// posted to the UI run.
		for (int i = 0; i < 100 && workerAlive(); i++) {
			idle(100);
		}
		idle(100);
	}

	private static boolean workerAlive() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Nested and anonymous classes are named after their outer class, such as
			// MyKitchenActivity$1, so the prefix catches the kitchen's own threads.
			if (t.isAlive() && t.getClass().getName().startsWith(MyKitchenActivity.class.getName())) {
				return true;
			}
		}
		return false;
	}
}
