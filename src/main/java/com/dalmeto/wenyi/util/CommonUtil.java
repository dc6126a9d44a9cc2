package com.dalmeto.wenyi.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Formats of the server's times (yyyy-MM-ddTHH:mm:ss) and list helpers. */
public class CommonUtil {

	/** The date with its year, yyyy-MM-dd. */
	public static String formatTime_Year(String time) {
		Date date = Util.parseTime(time);
		return date == null ? (time == null ? "" : time) : Util.format("yyyy-MM-dd", date);
	}

	/** A comment's time as MM-dd HH:mm. */
	public static String formatTime(String time) {
		return Util.formatTimeString2(time);
	}

	/** A copy of the list in reverse order; null stays null. */
	public static <T> List<T> upsideDownList(List<T> list) {
		if (list == null) {
			return null;
		}
		List<T> reversed = new ArrayList<T>(list);
		Collections.reverse(reversed);
		return reversed;
	}
}
