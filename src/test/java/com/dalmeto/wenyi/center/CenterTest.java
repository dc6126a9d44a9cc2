/*
 * Drives the user-centre screens through Robolectric against the Store's data: email login, a
 * refused login and a refused registration, registration, QQ sign-in, where the centre's rows and
 * the settings list lead, the version list, logout, feedback and the avatar upload. Each test
 * builds an activity either directly or from the Intent that the previous screen started, which it
 * reads with next(). It then polls with waitFor until the background work shows up in views,
 * toasts or the Store. Within a test, the Store and the saved user data are shared by every
 * screen, and the QQ account property is cleared after each test.
 */
package com.dalmeto.wenyi.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.MenusActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.model.WenyiUser;
import com.dalmeto.wenyi.util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

public class CenterTest extends AppTest {

	private static final String COOK = "a1000000-0000-4000-8000-000000000001";

	/**
	 * System properties are global to the JVM, so the QQ account that one test sets would
	 * otherwise still be there for later tests.
	 */
	@After
	public void noAccount() {
		System.clearProperty("umeng.account.qq");
	}

	@Test
	public void theCentreTabShowsTheUserAfterAnEmailLogin() throws Exception {
		// One unread comment addressed to COOK is stored before the tab host is built, so once
		// logged in the centre's message badge must read 1.
		Store.list("topiccomments").put(new JSONObject().put("Guid", "c1").put("UserGuid", "someone")
				.put("ToUserGuid", COOK).put("TargetGuid", "t1").put("Text", "好问题").put("Time", Store.now())
				.put("Read", false));
		// The centre is reached as the fifth tab of MenusActivity, and the tab host's current
		// local activity is then the CenterActivity.
		ActivityController<MenusActivity> menus = Robolectric.buildActivity(MenusActivity.class).setup();
		menus.get().findViewById(R.id.menu_5).performClick();
		CenterActivity centre = (CenterActivity) menus.get().getLocalActivityManager().getCurrentActivity();
		// While logged out, the nickname view holds the login prompt, including its trailing
		// space, and the go-login button is visible.
		waitFor(() -> "点击登录 ".equals(text(centre, R.id.user_nickname)));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.user_go_login).getVisibility());

		centre.findViewById(R.id.user_go_login).performClick();
		// next() takes the Intent the centre started, and the chooser is built from it as the
		// launched screen.
		CenterLoginActivity chooser = start(CenterLoginActivity.class, next());
		chooser.findViewById(R.id.shecooklogin).performClick();
		CenterDalmetoActivity form = start(CenterDalmetoActivity.class, next());
		assertTrue(chooser.isFinishing());
		// submitLogin returns only once the form has finished, after which the success toast is
		// the latest one.
		submitLogin(form, "cook@wenyi.example", "123456");
		assertEquals(centre.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());

		// The test relies on a pause and resume of the tab host to bring the newly saved user into
		// the centre.
		menus.pause().resume();
		waitFor(() -> "小厨".equals(text(centre, R.id.user_nickname)));
		assertEquals("等级：3", text(centre, R.id.user_center_level));
		assertEquals("积分：35", text(centre, R.id.user_center_score));
		assertEquals("1", text(centre, R.id.user_message_count));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.user_message_count).getVisibility());
		// Once logged in, the go-login button becomes INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, centre.findViewById(R.id.user_go_login).getVisibility());
		centre.findViewById(R.id.my_collection_layout).performClick();
		assertEquals(MyCollectionActivity.class.getName(), next().getComponent().getClassName());
	}

	/**
	 * The same form object is reused at the end, so a failed attempt must leave it usable for a
	 * correct login.
	 */
	@Test
	public void aWrongPasswordAndATakenEmailAreRefused() throws Exception {
		CenterDalmetoActivity form = start(CenterDalmetoActivity.class, null);
		type(form, R.id.wenyi_user_email, "cook@wenyi.example");
		type(form, R.id.wenyi_user_password, "654321");
		form.findViewById(R.id.login).performClick();
		waitFor(() -> "邮箱或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse("the form stays for another try", form.isFinishing());
		// The saved user's flag reads "true" only after a login, so anything else here means
		// nothing was stored.
		assertFalse("true".equals(Util.getUserData(form).get_flag()));

		CenterRegisterActivity register = start(CenterRegisterActivity.class, null);
		type(register, R.id.wenyi_user_nickname, "另一个小厨");
		type(register, R.id.wenyi_user_email, "cook@wenyi.example");
		type(register, R.id.wenyi_user_password, "111111");
		register.findViewById(R.id.register).performClick();
		// The register screen finishes even when it refuses, so the test waits for that and then
		// reads the toast.
		waitFor(register::isFinishing);
		assertEquals("该邮箱已被注册", ShadowToast.getTextOfLatestToast());
		assertFalse("true".equals(Util.getUserData(register).get_flag()));
		assertNull(Util.wenyiUser);
		// Two users existed before; a count still at 2 means the refused registration added no
		// record.
		assertEquals(2, Store.list("users").length());
		submitLogin(form, "cook@wenyi.example", "123456");
		assertEquals(COOK, Util.getUserData(form).get_userguid());
	}

	@Test
	public void registeringLogsTheNewUserIn() throws Exception {
		CenterDalmetoActivity form = start(CenterDalmetoActivity.class, null);
		form.findViewById(R.id.register).performClick();
		CenterRegisterActivity register = start(CenterRegisterActivity.class, next());
		type(register, R.id.wenyi_user_nickname, "新厨子");
		type(register, R.id.wenyi_user_email, "new@wenyi.example");
		type(register, R.id.wenyi_user_password, "abcdef");
		register.findViewById(R.id.register).performClick();
		// waitForStarted hands back the Intent the register screen started, which must lead to the
		// centre.
		Intent centre = waitForStarted(register);
		assertEquals(CenterActivity.class.getName(), centre.getComponent().getClassName());
		// The stored record and the saved user share a Guid, which ties the new account to the
		// logged-in state.
		JSONObject stored = Store.find("users", "Email", "new@wenyi.example");
		assertEquals("新厨子", stored.getString("NickName"));
		WenyiUser user = Util.getUserData(register);
		assertEquals("true", user.get_flag());
		assertEquals(stored.getString("Guid"), user.get_userguid());
	}

	@Test
	public void aQqSignInLogsInThroughTheSocialPost() throws Exception {
		// Pipe-separated account fields: the first becomes the stored Social key with a "qq:"
		// prefix, and the second becomes the nickname.
		System.setProperty("umeng.account.qq", "qq-778|QQ厨友|http://img.example/face/qq778.png");
		CenterLoginActivity chooser = start(CenterLoginActivity.class, null);
		// The proxy port is saved, then pointed at port 1 so the first social post cannot connect.
		// That attempt must show the login-failed toast and leave the chooser open.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		chooser.findViewById(R.id.qqlogin).performClick();
		waitFor(() -> chooser.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse("the chooser stays for another try", chooser.isFinishing());
		System.setProperty("http.proxyPort", port);
		chooser.findViewById(R.id.qqlogin).performClick();
		// With the port restored, the second sign-in goes through, and the chooser finishes with
		// RESULT_OK.
		waitFor(chooser::isFinishing);
		JSONObject stored = Store.find("users", "Social", "qq:qq-778");
		assertEquals("QQ厨友", stored.getString("NickName"));
		WenyiUser user = Util.getUserData(chooser);
		assertEquals(stored.getString("Guid"), user.get_userguid());
		assertEquals("qq", user.get_login_type());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
	}

	@Test
	public void theRowsOpenTheirScreensOrTheLogin() throws Exception {
		CenterActivity centre = start(CenterActivity.class, null);
		// rows[i] pairs with screens[i] for the first six entries only; face and nickname are
		// checked only in the logged-out loop.
		int[] rows = { R.id.user_message_layout, R.id.my_collection_layout, R.id.my_homework_layout,
				R.id.my_question_layout, R.id.my_topic_layout, R.id.my_kichen_layout, R.id.face, R.id.user_nickname };
		// While logged out, every row, including face and nickname, starts the login chooser.
		for (int row : rows) {
			centre.findViewById(row).performClick();
			assertEquals(CenterLoginActivity.class.getName(), next().getComponent().getClassName());
		}
		Util.saveUserData(centre, seedUser());
		// isLogin is called directly so the centre takes in the just-saved user without a pause
		// and resume.
		centre.isLogin();
		Class<?>[] screens = { MyMessagesActivity.class, MyCollectionActivity.class, MyHomeworkActivity.class,
				MyQuestionActivity.class, MyTopicActivity.class, MyKitchenActivity.class };
		for (int i = 0; i < screens.length; i++) {
			centre.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
		centre.findViewById(R.id.setImg).performClick();
		assertEquals(CenterSetActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void theSettingsOpenTheirScreens() throws Exception {
		CenterSetActivity set = start(CenterSetActivity.class, null);
		ListView list = (ListView) set.findViewById(R.id.listView);
		// Six list items in this order; the last one switches between login and logout text.
		Class<?>[] screens = { CenterIdeaActivity.class, CenterAboutMeActivity.class, CenterAboutWenyiActivity.class,
				CenterVersionCheckActivity.class, CenterWenyiFoodActivity.class, CenterLoginActivity.class };
		assertEquals(screens.length, list.getAdapter().getCount());
		assertEquals(set.getString(R.string.user_login), list.getAdapter().getItem(5));
		for (int i = 0; i < screens.length; i++) {
			// The item click is given a null view, with position and id both i.
			list.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
		CenterAboutWenyiActivity about = start(CenterAboutWenyiActivity.class, null);
		// The about screen's link starts an ACTION_VIEW Intent carrying the partner's web address.
		about.findViewById(R.id.locknlock_link).performClick();
		Intent link = next();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("http://www.partner-one.example/"), link.getData());
	}

	@Test
	public void theVersionCheckShowsTheVersions() throws Exception {
		CenterVersionCheckActivity check = start(CenterVersionCheckActivity.class, null);
		ListView list = (ListView) check.findViewById(R.id.center_my_collection_list);
		// The single version row arrives in the background, so the adapter count is polled.
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Measuring and laying out the list gives it a size so it creates row views. Without that,
		// text(list, …) would find no row to read.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("闻意 1.0.0", text(list, R.id.collection_item_name));
		assertEquals("1.0.0", text(list, R.id.collection_item_tag));
	}

	@Test
	public void logoutClearsWhatLoginStored() throws Exception {
		// Logs in as the second user by email, who must then come back from getUserData.
		submitLogin(start(CenterDalmetoActivity.class, null), "mei@wenyi.example", "654321");
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("a1000000-0000-4000-8000-000000000002", Util.getUserData(app).get_userguid());
		// A controller is kept so the same centre can later be paused and resumed after the
		// logout.
		ActivityController<CenterActivity> controller = Robolectric.buildActivity(CenterActivity.class).setup();
		CenterActivity centre = controller.get();
		waitFor(() -> "美食家阿梅".equals(text(centre, R.id.user_nickname)));

		centre.findViewById(R.id.setImg).performClick();
		CenterSetActivity set = start(CenterSetActivity.class, next());
		ListView list = (ListView) set.findViewById(R.id.listView);
		assertEquals(set.getString(R.string.user_logout), list.getAdapter().getItem(5));
		// Tapping item 5 while logged in logs out. That shows the logout toast, switches the item
		// back to the login text and empties the wenyi_user preferences.
		list.performItemClick(null, 5, 5);
		assertEquals(set.getString(R.string.user_loginout), ShadowToast.getTextOfLatestToast());
		assertEquals(set.getString(R.string.user_login), list.getAdapter().getItem(5));
		assertTrue(app.getSharedPreferences("wenyi_user", Context.MODE_PRIVATE).getAll().isEmpty());
		// Both the in-memory user and the saved guid are gone, yet getUserData still returns an
		// object whose guid is null.
		assertNull(Util.wenyiUser);
		assertNull(Util.getUserData(app).get_userguid());

		controller.pause().resume();
		// After a resume, the centre is back to the logged-out prompt.
		waitFor(() -> "点击登录 ".equals(text(centre, R.id.user_nickname)));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.user_go_login).getVisibility());
	}

	@Test
	public void feedbackSentToTheLoginSeesItOnResume() throws Exception {
		ActivityController<CenterIdeaActivity> controller = Robolectric.buildActivity(CenterIdeaActivity.class).setup();
		CenterIdeaActivity idea = controller.get();
		type(idea, R.id.user_send_idea, "希望多一些川菜");
		// Submitting while logged out starts the login chooser instead of sending, and the typed
		// text stays in the field.
		idea.findViewById(R.id.submit_idea).performClick();
		assertEquals(CenterLoginActivity.class.getName(), next().getComponent().getClassName());

		// The idea screen stays paused while the login happens on another screen, then resumes and
		// is submitted again with its original text.
		controller.pause();
		submitLogin(start(CenterDalmetoActivity.class, null), "cook@wenyi.example", "123456");
		controller.resume();
		idea.findViewById(R.id.submit_idea).performClick();
		waitFor(idea::isFinishing);
		assertEquals(idea.getString(R.string.user_idea_success), ShadowToast.getTextOfLatestToast());
		assertEquals("希望多一些川菜", Store.list("feedbacks").getJSONObject(0).getString("Remark"));
	}

	@Test
	public void aPictureFromTheGalleryBecomesTheAvatar() throws Exception {
		// The user is saved before the centre is built, so the centre starts out logged in.
		Util.saveUserData(RuntimeEnvironment.getApplication(), seedUser());
		CenterActivity centre = start(CenterActivity.class, null);
		centre.findViewById(R.id.face).performClick();
		// Tapping the face shows an alert dialog. Its negative button starts a GET_CONTENT pick,
		// whose EXTRA_OUTPUT URI names the file the result is read from.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		Intent pick = next();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture file is first created empty, at the path the pick Intent names.
		File picture = new File(output.getPath());
		picture.getParentFile().mkdirs();
		picture.createNewFile();
		// A RESULT_OK without data makes the centre start the upload screen. An empty file is
		// refused with the failure toast, and the stored Image50 keeps its old value.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, null);
		CenterUploadUserfaceActivity empty = start(CenterUploadUserfaceActivity.class, next());
		waitFor(empty::isFinishing);
		assertEquals("an empty picture is refused", "更新失败！", ShadowToast.getTextOfLatestToast());
		assertEquals("http://img.example/face/xiaochu-50.png", Store.user(COOK).getString("Image50"));
		// Writes a 290 by 290 JPEG into the same file so the second delivery can be uploaded.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(290, 290,
				java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, null);
		Intent upload = next();
		// The upload Intent passes the picture path under "screenshotPath".
		assertEquals(picture.getPath(), upload.getStringExtra("screenshotPath"));

		CenterUploadUserfaceActivity uploader = start(CenterUploadUserfaceActivity.class, upload);
		waitFor(uploader::isFinishing);
		assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
		String face = Store.user(COOK).getString("Image50");
		// The new face lives under the Store's image host in /uploads/ and is also written into
		// the saved user.
		assertTrue(face.startsWith(Store.IMAGE_HOST + "/uploads/"));
		assertEquals(face, Util.getUserData(centre).get_uimage50());
	}

	/**
	 * A logged-in COOK as Util saves it: the flag is "true" and the guid, nickname and password
	 * are set, with no login type.
	 */
	private static WenyiUser seedUser() {
		WenyiUser user = new WenyiUser();
		user.set_flag("true");
		user.set_userguid(COOK);
		user.set_nickname("小厨");
		user.set_password("123456");
		return user;
	}

	/**
	 * setup() takes the activity through create, start and resume. A null Intent lets Robolectric
	 * build a default one.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Takes the next started Intent off the application's queue and fails the test if nothing was
	 * started.
	 */
	private static Intent next() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", next);
		return next;
	}

	/**
	 * A failed login never finishes the form, so this wait would then fail with "waited in vain".
	 */
	private static void submitLogin(CenterDalmetoActivity form, String email, String password) throws Exception {
		type(form, R.id.wenyi_user_email, email);
		type(form, R.id.wenyi_user_password, password);
		form.findViewById(R.id.login).performClick();
		waitFor(form::isFinishing);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Reads a TextView by id anywhere in the activity's views.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a TextView by id from a view's subtree, such as the first row that has been laid out
	 * in a list.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Up to 200 rounds of idle(100) until done holds, then one last check, so a condition that
	 * never turns true fails the test.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			idle(100);
		}
		assertTrue("waited in vain", done.getAsBoolean());
	}
}
