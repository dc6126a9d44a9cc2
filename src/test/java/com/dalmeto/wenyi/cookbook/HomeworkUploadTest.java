/*
 * Drives an upload end to end for a logged-in user. A small JPEG is written where the camera and
 * crop would leave it, and CookBookUpdateFileActivity is started with the recipe guid and that
 * path. A description is typed and the share button is tapped. The test then checks the success
 * toast, the homework record Store keeps for the upload, and that the recipe's homework list,
 * opened through HomeworkListTest's helpers, shows the new entry at row 0.
 */
package com.dalmeto.wenyi.cookbook;

import static com.dalmeto.wenyi.cookbook.HomeworkListTest.XIAOCHU;
import static com.dalmeto.wenyi.cookbook.HomeworkListTest.logIn;
import static com.dalmeto.wenyi.cookbook.HomeworkListTest.open;
import static com.dalmeto.wenyi.cookbook.HomeworkListTest.text;
import static com.dalmeto.wenyi.cookbook.HomeworkListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.R;

import standin.Store;

/** Uploading a dish for a recipe. */
public class HomeworkUploadTest extends AppTest {

	/**
	 * Recipe guid sent as the upload's target and reused to open that recipe's list afterwards, so
	 * the new entry is looked for where it was sent.
	 */
	private static final String FANQIE = "c1000000-0000-4000-8000-000000000001";

	@Test
	public void anUploadThenListsInTheRecipesHomework() throws Exception {
		logIn(XIAOCHU, "小厨", "123456");
		// the picture the camera and the crop left behind
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "20140501120000.jpg");
		Bitmap dish = Bitmap.createBitmap(290, 290, Bitmap.Config.ARGB_8888);
		// A solid red 290 by 290 square compressed at quality 90, which gives the upload a
		// decodable JPEG at the path it is handed.
		dish.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		dish.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CookBookUpdateFileActivity.class);
		intent.putExtra("recipeguid", FANQIE);
		intent.putExtra("screenshotPath", picture.getPath());
		CookBookUpdateFileActivity upload = Robolectric.buildActivity(CookBookUpdateFileActivity.class, intent)
				.setup().get();

		((EditText) upload.findViewById(R.id.cookbook_upload_description)).setText("第一次做，鸡蛋炒得很嫩");
		upload.findViewById(R.id.share_img).performClick();
		// The screen is expected to finish itself once the upload is done; the toast and store
		// checks below rely on waiting for that.
		waitFor(() -> upload.isFinishing());
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
		JSONObject stored = Store.find("homework", "Description", "第一次做，鸡蛋炒得很嫩");
		assertEquals(FANQIE, stored.getString("RecipeGuid"));
		assertEquals(XIAOCHU, stored.getString("UserGuid"));
		assertTrue(stored.getString("ImageUrl").startsWith("http://img.example/uploads/"));

		ListView list = (ListView) open(FANQIE).findViewById(R.id.cookbook_homework_list);
		// The list fills in the background, so row 0 is read only once the adapter holds three
		// entries.
		waitFor(() -> list.getAdapter().getCount() == 3);
		View first = list.getChildAt(0);
		assertEquals("小厨", text(first, R.id.cookbook_homework_nickname));
		assertEquals("第一次做，鸡蛋炒得很嫩",
				((TextView) ((LinearLayout) first.findViewById(R.id.cookbook_homework_comments)).getChildAt(0))
						.getText().toString());
	}
}
