/*
 * Tests the recipe detail screen, whose comment ListView carries the recipe itself as the header
 * at adapter position 0, followed by the comments. open builds the activity with the extras the
 * recipe list uses and waits until the recipe name is filled in. text and header build that header
 * afresh through the adapter on each call instead of reading an on-screen child. The tests cover
 * the recipe fields and onward links, collecting after a wrong and then a right password,
 * cancelling a collect, and a QQ sign-in reached from the collect button. collectIcon reads the
 * button's state from the resource its background was created from.
 */
package com.dalmeto.wenyi.cookbook;

import static com.dalmeto.wenyi.cookbook.Screens.nextStarted;
import static com.dalmeto.wenyi.cookbook.Screens.COOK;
import static com.dalmeto.wenyi.cookbook.Screens.RECIPE;
import static com.dalmeto.wenyi.cookbook.Screens.login;
import static com.dalmeto.wenyi.cookbook.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.center.CenterLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

public class CookBookDetailActivityTest extends AppTest {

	/** The detail as CookBookActivity opens it, once the recipe shows. */
	static CookBookDetailActivity open(String recipeguid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CookBookDetailActivity.class)
				.putExtra("action", "detail").putExtra("recipeguid", recipeguid);
		CookBookDetailActivity detail = Robolectric.buildActivity(CookBookDetailActivity.class, intent).setup().get();
		// The header is filled only after the recipe loads asynchronously, so returning earlier
		// would let callers read empty views.
		until(() -> text(detail, R.id.recipeName).length() > 0);
		return detail;
	}

	static String text(CookBookDetailActivity detail, int id) {
		ListView list = (ListView) detail.findViewById(R.id.cook_book_comment_list);
		// A null convertView makes the adapter build a fresh header, so each read reflects the
		// adapter's current data.
		View header = list.getAdapter().getView(0, null, list);
		return ((TextView) header.findViewById(id)).getText().toString();
	}

	static View header(CookBookDetailActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.cook_book_comment_list);
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void theDetailShowsTheRecipeAndLeadsOn() throws Exception {
		Store.list("homework").put(new JSONObject().put("Guid", "h1").put("RecipeGuid", RECIPE)
				.put("ImageUrl", "http://img.example/homework/h1.png").put("NickName", "新来的厨友")
				.put("DateCreated", "2015-01-01T00:00:00"));
		// submitted counts every homework for RECIPE in the Store, including the one just added,
		// so the expected label and row count follow whatever the seed holds.
		int submitted = 0;
		for (int i = 0; i < Store.list("homework").length(); i++) {
			submitted += RECIPE.equals(Store.list("homework").getJSONObject(i).getString("RecipeGuid")) ? 1 : 0;
		}
		CookBookDetailActivity detail = open(RECIPE);
		View header = header(detail);
		assertEquals("番茄炒鸡蛋", text(detail, R.id.recipeName));
		assertEquals("番茄2个、鸡蛋3个、葱1根", text(detail, R.id.cook_book_ingredients));
		assertEquals("盐3克、白糖5克、食用油20毫升", text(detail, R.id.cook_book_seasoning));
		assertEquals("酸甜开胃的国民家常菜，十分钟上桌。", text(detail, R.id.cook_book_recipecontent));
		assertEquals("番茄先用开水烫一下更容易去皮。", text(detail, R.id.cook_book_recipenotes));
		assertEquals(3, ((LinearLayout) header.findViewById(R.id.cook_book_zuofa_img)).getChildCount());
		ListView list = (ListView) detail.findViewById(R.id.cook_book_comment_list);
		// Position 0 is the recipe header, so six entries mean five comment rows.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("用空气炸锅可以吗？", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.chart_item_comment_content)).getText().toString());

		header.findViewById(R.id.bigImg).performClick();
		Dialog zoom = ShadowDialog.getLatestDialog();
		assertTrue(zoom.isShowing());
		zoom.findViewById(R.id.cookbook_zoom_img).performClick();
		assertFalse(zoom.isShowing());

		LinearLayout homeworks = (LinearLayout) header.findViewById(R.id.viewGroup);
		// The strip is expected to show at most five homework entries: for example, 7 submitted
		// show 5 and 3 submitted show 3.
		assertEquals(Math.min(5, submitted), homeworks.getChildCount());
		// The homework added above is expected in the first slot.
		assertEquals("新来的厨友", ((TextView) homeworks.getChildAt(0).findViewById(R.id.cookbook_homework_item_title))
				.getText().toString());
		assertEquals("大家的作业(" + submitted + ")", text(detail, R.id.learnedBtn));
		header.findViewById(R.id.learnedBtn).performClick();
		Intent homework = nextStarted();
		assertEquals(CookBookDetailActivity.class.getPackage().getName() + ".CookBookHomeWorkList",
				homework.getComponent().getClassName());
		assertEquals(RECIPE, homework.getStringExtra("recipeguid"));

		detail.findViewById(R.id.cookbook_addcomment_button).performClick();
		Intent comments = nextStarted();
		assertEquals("com.dalmeto.wenyi.cookbook.CookBookInfoOneActivity", comments.getComponent().getClassName());
		assertEquals("list", comments.getStringExtra("action"));
		assertEquals(RECIPE, comments.getStringExtra("recipeguid"));

		header.findViewById(R.id.collectBtn).performClick();
		// No user is logged in here, so collecting leads to the login screen instead of writing to
		// collects.
		assertTrue(nextStarted().getComponent().getClassName().endsWith("CenterLoginActivity"));
	}

	@Test
	public void collectingShowsInTheDetailAndAWrongPasswordIsRefused() throws Exception {
		// With the wrong password, the collect is refused with the server's message, nothing
		// reaches collects, and the icon stays f71.
		login(COOK, "000000");
		CookBookDetailActivity detail = open(RECIPE);
		header(detail).findViewById(R.id.collectBtn).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Store.list("collects").length());
		assertEquals(R.drawable.f71, collectIcon(detail));

		login(COOK, "123456");
		detail = open(RECIPE);
		// The lambdas need effectively final references, and detail is reassigned below, so each
		// wait gets its own copy.
		CookBookDetailActivity collecting = detail;
		header(detail).findViewById(R.id.collectBtn).performClick();
		until(() -> collectIcon(collecting) == R.drawable.btn_collected);
		assertEquals("1", text(detail, R.id.cookbook_collection_icon));
		assertNotNull(Store.find("collects", "UserGuid", COOK));
		assertEquals(RECIPE, Store.find("collects", "UserGuid", COOK).getString("RecipeGuid"));

		// A freshly opened detail must read the collected state back from the Store, which shows
		// the state is persisted and not just held by the earlier screen.
		detail = open(RECIPE);
		assertEquals(R.drawable.btn_collected, collectIcon(detail));
		CookBookDetailActivity cancelling = detail;
		header(detail).findViewById(R.id.collectBtn).performClick();
		until(() -> collectIcon(cancelling) == R.drawable.f71);
		assertNull(Store.find("collects", "UserGuid", COOK));
	}

	@Test
	public void aQqSignInFromTheCollectButtonThenCollects() throws Exception {
		// The property holds the QQ account as id, nickname and avatar separated by '|'. It is
		// cleared in finally so later tests do not sign in as this user.
		System.setProperty("umeng.account.qq", "qq-778|QQ厨友|http://img.example/face/qq778.png");
		try {
			CookBookDetailActivity detail = open(RECIPE);
			header(detail).findViewById(R.id.collectBtn).performClick();
			CenterLoginActivity chooser = Robolectric.buildActivity(CenterLoginActivity.class, nextStarted()).setup().get();
			chooser.findViewById(R.id.qqlogin).performClick();
			until(chooser::isFinishing);
			// The sign-in creates a user whose Social value is qq:qq-778, and that user's Guid is
			// the one the collect must be stored under.
			String guid = Store.find("users", "Social", "qq:qq-778").getString("Guid");
			// The same detail screen, which was left open behind the login, now collects without
			// being reopened.
			header(detail).findViewById(R.id.collectBtn).performClick();
			until(() -> collectIcon(detail) == R.drawable.btn_collected);
			assertEquals(RECIPE, Store.find("collects", "UserGuid", guid).getString("RecipeGuid"));
		} finally {
			System.clearProperty("umeng.account.qq");
		}
	}

	static int collectIcon(CookBookDetailActivity detail) {
		return shadowOf(header(detail).findViewById(R.id.collectBtn).getBackground()).getCreatedFromResId();
	}
}
