/*
 * Checks that Util saves a user through the application context and reads it back, and that the
 * time helpers in Util and CommonUtil turn a "yyyy-MM-dd'T'HH:mm:ss" string into the forms the
 * screens show. The first test relies on Util.wenyiUser being a static cache: saving sets it,
 * clearing it makes getUserData read from what was saved, and reading sets it again. One case in
 * the second test formats the current clock, so its expected value changes with the moment the
 * test runs.
 */
package com.dalmeto.wenyi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import android.content.Context;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.model.WenyiUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UtilTest extends AppTest {

	@Test
	public void aSavedUserReadsBackWholeAndLoggedOutIsAnEmptyUser() {
		Context context = RuntimeEnvironment.getApplication();
		WenyiUser user = new WenyiUser();
		// Fourteen values in the same order as the setters below and the getters read back, so
		// comparing the two arrays as lists reports a field saved or read in the wrong place as a
		// mismatch at that index.
		String[] values = { "true", "登录成功", "a1000000-0000-4000-8000-000000000001", "小厨",
				"http://img.example/face/xiaochu-30.png", "http://img.example/face/xiaochu-50.png",
				"http://img.example/face/xiaochu-180.png", "123456", "120", "3", "2", "35", "email", "cook@wenyi.example" };
		user.set_flag(values[0]);
		user.set_message(values[1]);
		user.set_userguid(values[2]);
		user.set_nickname(values[3]);
		user.set_uimage30(values[4]);
		user.set_uimage50(values[5]);
		user.set_uimage180(values[6]);
		user.set_password(values[7]);
		user.set_score(values[8]);
		user.set_level(values[9]);
		user.set_msgcount(values[10]);
		user.set_level_core(values[11]);
		user.set_login_type(values[12]);
		user.set_email(values[13]);
		Util.saveUserData(context, user);
		assertSame(user, Util.wenyiUser);

		// Without dropping the cached instance the read could return the very object just saved,
		// and the comparison would not exercise the saved copy at all.
		Util.wenyiUser = null;
		WenyiUser back = Util.getUserData(context);
		String[] read = { back.get_flag(), back.get_message(), back.get_userguid(), back.get_nickname(),
				back.get_uimage30(), back.get_uimage50(), back.get_uimage180(), back.get_password(), back.get_score(),
				back.get_level(), back.get_msgcount(), back.get_level_core(), back.get_login_type(), back.get_email() };
		assertEquals(Arrays.asList(values), Arrays.asList(read));
		assertSame(back, Util.wenyiUser);

		// Saving null is the logged-out case: the next read must still give a non-null user, only
		// with no guid, and the cache must stay empty.
		Util.saveUserData(context, null);
		WenyiUser nobody = Util.getUserData(context);
		assertNotNull(nobody);
		assertNull(nobody.get_userguid());
		assertNull(Util.wenyiUser);
	}

	@Test
	public void theStandInsTimesAreFormattedForTheScreens() {
		String old = "2014-03-14T12:30:00";
		assertEquals("2014-03-14", Util.formatTimeString(old));
		// A timestamp for the current moment takes the same-day branch, where only hours and
		// minutes come back: characters 11 to 15, so "2014-03-14T12:30:00" would give "12:30".
		String today = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
		assertEquals(today.substring(11, 16), Util.formatTimeString(today));
		assertEquals("03-14 12:30", Util.formatTimeString2(old));
		assertEquals("2014-03-14 12:30", Util.formatTime2HHmm(old));
		assertEquals("", Util.formatTime2HHmm(null));
		assertEquals("2014-03-14", CommonUtil.formatTime_Year(old));
		assertEquals("03-14 12:30", CommonUtil.formatTime(old));
		// upsideDownList returns the items in reverse order.
		assertEquals(Arrays.asList("c", "b", "a"), CommonUtil.upsideDownList(Arrays.asList("a", "b", "c")));
	}
}
