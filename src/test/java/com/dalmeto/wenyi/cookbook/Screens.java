package com.dalmeto.wenyi.cookbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;

import com.dalmeto.wenyi.model.WenyiUser;
import com.dalmeto.wenyi.util.Util;

import org.robolectric.RuntimeEnvironment;

import standin.Store;

/** What the recipes tab's tests do as a user: wait for the screen, scroll, log in. */
class Screens {

	static final String RECIPE = "c1000000-0000-4000-8000-000000000001";
	static final String COOK = "a1000000-0000-4000-8000-000000000001";

	/** Polls the main looper, with real time for the workers, until done, for up to twenty seconds. */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("waited in vain", done.getAsBoolean());
	}

	/** The next activity any screen started. */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The user scrolls the list to its end and lets go. */
	static void scrollToEnd(AbsListView list) {
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		int count = list.getAdapter().getCount();
		listener.onScroll(list, count - 4, 4, count);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Logs in as the login screen does: the user with this password stored. */
	static void login(String guid, String password) throws Exception {
		WenyiUser user = new WenyiUser();
		user.set_flag("true");
		user.set_userguid(guid);
		user.set_nickname(Store.user(guid).getString("NickName"));
		user.set_password(password);
		Util.saveUserData(RuntimeEnvironment.getApplication(), user);
	}
}
