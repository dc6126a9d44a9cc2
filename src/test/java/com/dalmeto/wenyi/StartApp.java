package com.dalmeto.wenyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the stand-in server, then StartActivity as a phone launches it, on into
 * the tab host and through its five tabs, printing each screen reached and the texts it shows.
 * Its name keeps it out of the test run.
 */
public class StartApp extends AppTest {

	@Test
	public void run() throws Exception {
		WenyiService service = Robolectric.setupService(WenyiService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), WenyiService.class), service.onBind(null));
		StartActivity start = Robolectric.buildActivity(StartActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		print(start);
		Intent next = waitForStarted(start);
		MenusActivity menus = Robolectric.buildActivity(MenusActivity.class, next).setup().get();
		print(menus);
		int[] tabs = { R.id.menu_1, R.id.menu_2, R.id.menu_3, R.id.menu_4, R.id.menu_5 };
		for (int tab : tabs) {
			menus.findViewById(tab).performClick();
			for (int i = 0; i < 30; i++) {
				idle(100);
			}
			Activity current = menus.getLocalActivityManager().getCurrentActivity();
			if (current != null) {
				print(current);
			}
		}
	}

	private static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("== " + activity.getClass().getName() + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
