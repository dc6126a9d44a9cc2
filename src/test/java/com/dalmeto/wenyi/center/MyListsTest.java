package com.dalmeto.wenyi.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.model.WenyiUser;
import com.dalmeto.wenyi.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** What the centre's list tests share: logging in, opening a screen as the centre's row does, touches. */
public abstract class MyListsTest extends AppTest {

	static final String COOK = "a1000000-0000-4000-8000-000000000001";
	static final String MEI = "a1000000-0000-4000-8000-000000000002";

	/** Stores the user as the login screen does. */
	static void login(String guid, String password) {
		WenyiUser user = new WenyiUser();
		user.set_flag("true");
		user.set_userguid(guid);
		user.set_password(password);
		user.set_login_type("wenyi");
		Util.saveUserData(RuntimeEnvironment.getApplication(), user);
	}

	/** The screen as the centre's row opens it, once the centre shows the user: the row tapped, the Intent it starts. */
	static <T extends Activity> T open(int row, Class<T> screen) throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		final CenterActivity centre = Robolectric.buildActivity(CenterActivity.class).setup().get();
		final TextView nickname = (TextView) centre.findViewById(R.id.user_nickname);
		waitFor("the centre's user", () -> nickname.getText().length() > 0 && !"点击登录 ".equals(nickname.getText().toString()));
		centre.findViewById(row).performClick();
		Intent intent = shadowOf(centre).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			idle(100);
		}
		assertTrue(what, done.call());
	}

	/** A finger down at (x1, y1), moved in steps to (x2, y2), and lifted. */
	static void drag(View view, float x1, float y1, float x2, float y2) throws Exception {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, x2, y2, 0));
		idle(500);
	}

	/** A tap on a list row. */
	static void tap(View row) throws Exception {
		drag(row, 10, 20, 11, 20);
	}

	/** A swipe left over a row, which slides it open to its delete area. */
	static void swipeOpen(View row) throws Exception {
		drag(row, 300, 20, 20, 20);
	}

	/** The list dragged up by a screen's height, as a finger scrolls it to its end. */
	static void scrollUp(View list) throws Exception {
		drag(list, 100, list.getHeight() - 10, 100, 10);
	}
}
