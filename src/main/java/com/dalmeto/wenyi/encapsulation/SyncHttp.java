/*
 * Opens each request as an HttpURLConnection with the same timeouts and reads the whole body as
 * UTF-8 through read. httpGet escapes the query with safeQuery before sending; httpPost2 encodes
 * each Parameter itself. A response of 400 or more is not thrown: its error body is read and
 * returned like any other.
 */
package com.dalmeto.wenyi.encapsulation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.util.Log;

/** Plain HTTP calls to the Wenyi services: a GET with a query string, and a UTF-8 form post. */
public class SyncHttp {

	private static final String LOGTAG = "SyncHttp";
	/**
	 * 15 seconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;
	private static final String HEX = "0123456789ABCDEF";

	/** GETs url?params and gives the body. */
	public String httpGet(String url, String params) throws Exception {
		String address = url;
		if (params != null && params.length() > 0) {
			// The query is escaped but its & and = are kept, so its pairs still separate.
			address = url + "?" + safeQuery(params);
		}
		Log.d(LOGTAG, "httpGet " + address);
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			// Codes of 400 or more read the error stream, so the caller gets the server's error
			// body instead of an exception.
			return read(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream());
		} finally {
			conn.disconnect();
		}
	}

	/** POSTs the parameters as a UTF-8 form; the map holds "statusCode" and "response". */
	public Map<String, String> httpPost2(String url, List<Parameter> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Parameter p : params) {
			// An & goes between pairs, never before the first.
			if (body.length() > 0) {
				body.append('&');
			}
			// Name and value are encoded separately; a null value is sent as an empty one.
			body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		Log.d(LOGTAG, "httpPost2 " + url + " " + body);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			Map<String, String> result = new HashMap<String, String>();
			result.put("statusCode", String.valueOf(code));
			// The status travels as a string; the body is read from the error stream for codes of
			// 400 or more.
			result.put("response", read(code < 400 ? conn.getInputStream() : conn.getErrorStream()));
			return result;
		} finally {
			conn.disconnect();
		}
	}

	/** Escapes what a URL may not hold (spaces, Chinese, ...) and keeps a %-escape already made. */
	static String safeQuery(String query) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < query.length(); i++) {
			char c = query.charAt(i);
			// A % counts as already escaped only with two hex digits after it: "%2F" stays, while
			// "%" at the end or "%zz" becomes "%25".
			boolean escaped = c == '%' && i + 2 < query.length()
					&& Character.digit(query.charAt(i + 1), 16) >= 0 && Character.digit(query.charAt(i + 2), 16) >= 0;
			// Printable ASCII is kept, except space and "<>\^`{|}% which URLs may not hold bare; &
			// = ? / are kept.
			if (escaped || (c > 32 && c < 127 && "\"<>\\^`{|}% ".indexOf(c) < 0)) {
				sb.append(c);
			} else {
				// Each escaped character becomes its UTF-8 bytes, one %XX each: a space gives %20,
				// and a Chinese character three escapes.
				for (byte b : String.valueOf(c).getBytes("UTF-8")) {
					// The & 0xF drops the sign a byte carries: byte 0xE4 is -28, and (-28 >> 4) &
					// 0xF gives E, -28 & 0xF gives 4.
					sb.append('%').append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
				}
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws Exception {
		if (in == null) {
			// A connection may have no error stream; that counts as an empty body.
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
