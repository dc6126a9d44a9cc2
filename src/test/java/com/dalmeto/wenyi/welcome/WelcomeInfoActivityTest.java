/*
 * Drives the welcome info screen under Robolectric through one sequence: the title opens a
 * four-row popup menu whose second row shows a toast, the share icon opens a sheet that its cancel
 * button closes, and the return icon finishes the activity.
 */
package com.dalmeto.wenyi.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WelcomeInfoActivityTest extends AppTest {

	@Test
	public void itsMenuShareSheetAndReturn() throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist and
		// accept clicks.
		WelcomeInfoActivity info = Robolectric.buildActivity(WelcomeInfoActivity.class).setup().get();
		info.findViewById(R.id.titleFont).performClick();
		// The popup is looked up as the application's latest one, so it must be the menu the click
		// just opened.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView items = (ListView) menu.getContentView().findViewById(R.id.listView);
		assertEquals(4, items.getAdapter().getCount());
		// Position 1 is the second row, and the expected toast text carries that position.
		items.performItemClick(null, 1, 1);
		assertEquals("item clicked 1!", ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.share_img).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		sheet.findViewById(R.id.share_cancel).performClick();
		assertFalse(sheet.isShowing());

		info.findViewById(R.id.return_img).performClick();
		assertTrue(info.isFinishing());
	}
}
