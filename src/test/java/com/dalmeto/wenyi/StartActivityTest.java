/*
 * Each test builds StartActivity against the server that AppTest starts, runs the looper and
 * worker threads through idle and waitForStarted, then checks what the screen leaves behind: the
 * next activity, an update dialog, stored preferences or cached advert files. The expected
 * timestamp, advert URLs and time are not set up in this file, so they depend on what that server
 * answers.
 */
package com.dalmeto.wenyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dalmeto.wenyi.util.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

public class StartActivityTest extends AppTest {

	@Test
	public void startEndsInTheTabHost() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Polls up to 200 rounds of 100 ms on the looper's clock.
		Intent next = waitForStarted(start);
		assertEquals(MenusActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		// Builds the tab host from the very intent that was started, so its extras carry over.
		MenusActivity menus = Robolectric.buildActivity(MenusActivity.class, next).setup().get();
		menus.findViewById(R.id.menu_3).performClick();
		// The third menu button must switch to the tab whose tag is the tiwen string.
		assertEquals(menus.getString(R.string.tiwen), menus.getTabHost().getCurrentTabTag());
	}

	@Test
	public void aNewerVersionAsksAndNextTimeGoesOn() throws Exception {
		// an older release of more digits first, passed over
		Store.list("versions").put(new JSONObject().put("ID", "3").put("Guid", "g3").put("Version", "0.9.10")
				.put("Description", "旧版").put("LinkUrl", "http://www.app.example/wenyi-0.9.10.apk")
				.put("PlatCode", "android").put("SubmitDate", "2013-12-01T10:00:00"));
		// The 0.9.10 record comes first and has the longer version string. The dialog must still
		// show 1.2.0's description, so the screen neither takes the first record nor compares by
		// length.
		Store.list("versions").put(new JSONObject().put("ID", "2").put("Guid", "g2").put("Version", "1.2.0")
				.put("Description", "更快的菜谱").put("LinkUrl", "http://www.app.example/wenyi.apk")
				.put("PlatCode", "android").put("SubmitDate", "2014-06-01T10:00:00"));
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		AlertDialog dialog = null;
		// Waits up to 100 rounds, ten seconds of the looper's clock, for the dialog to appear.
		for (int i = 0; i < 100 && dialog == null; i++) {
			idle(100);
			dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		}
		assertNotNull(dialog);
		assertEquals("更快的菜谱", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Declining the update must still lead on to MenusActivity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MenusActivity.class.getName(), waitForStarted(start).getComponent().getClassName());
	}

	@Test
	public void theConfigIsStored() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitForStarted(start);
		assertTrue(BaseActivity.isNeedUpdate);
		assertEquals("20140501", PreferencesUtils.getString(start, "foodtimestamp"));
		assertEquals("http://img.example/adv/spring-800x480.png", PreferencesUtils.getString(start, "showAdvUrl0"));
		assertEquals(1500, PreferencesUtils.getInt(start, "showAdvTime0"));
		assertEquals("http://img.example/adv/autumn-800x480.png", PreferencesUtils.getString(start, "showAdvUrl1"));
		// Only two adverts are stored, so index 2 has no key.
		assertNull(PreferencesUtils.getString(start, "showAdvUrl2"));
	}

	@Test
	public void theServiceCachesTheAdverts() throws Exception {
		WenyiService service = Robolectric.setupService(WenyiService.class);
		// Binding goes to this service instance, so the screen's bindService reaches a service
		// that really runs.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), WenyiService.class), service.onBind(null));
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitForStarted(start);
		java.io.File cache = new java.io.File(start.getCacheDir(), "images");
		// "images" is the disk cache folder that ImageDownLoader uses; polling waits until the
		// pool threads have written the files.
		for (int i = 0; i < 200 && (cache.list() == null || cache.list().length < 2); i++) {
			idle(100);
		}
		// Two files, one for each advert URL stored in the config.
		assertEquals(2, cache.list().length);
	}
}
