package com.dalmeto.wenyi.homework.waterfall;

import android.content.Context;

import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.util.Util;

import java.io.IOException;

/**
 * The waterfall's network helpers, handing on to the app's own.
 */
public class Helper {

	/** True when a network is connected. */
	public static boolean checkConnection(Context context) {
		return Util.checkConnection(context);
	}

	/** The body of a GET of url; a failed request is an IOException. */
	public static String getStringFromUrl(String url) throws IOException {
		try {
			return new SyncHttp().httpGet(url, null);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
