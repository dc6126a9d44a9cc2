package com.dalmeto.wenyi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Runs each test against a fresh stand-in server, which the app reaches as its HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.startAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper run for ms of its clock, giving worker threads real time too. */
	protected static void idle(long ms) throws InterruptedException {
		Thread.sleep(30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The activity that the screen starts next, waiting up to twenty seconds of the looper's clock. */
	protected static Intent waitForStarted(Activity activity) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			idle(100);
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull("nothing started", next);
		return next;
	}
}
