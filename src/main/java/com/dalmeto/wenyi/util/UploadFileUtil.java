/*
 * Sends one file plus optional text fields as a multipart/form-data POST, on a new thread for each
 * call. uploadFile checks the file and hands off to toUploadFile, which builds the part headers,
 * declares the exact body length, streams the file in 4096-byte chunks and reads the reply. Each
 * outcome ends in one onUploadDone through done. The single shared instance holds the listener,
 * which each call captures when it starts.
 */
package com.dalmeto.wenyi.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import android.util.Log;

/**
 * Uploads one file with text fields as a multipart/form-data POST, on its own worker thread,
 * reporting to the listener on that thread.
 */
public class UploadFileUtil {

	private static final String LOGTAG = "UploadFileUtil";
	public static final int UPLOAD_SUCCESS_CODE = 1;
	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;
	private static final String LINE_END = "\r\n";
	/**
	 * Created once by getInstance and shared by every caller, so the listener set on it is shared
	 * too.
	 */
	private static UploadFileUtil uploadUtil;
	private OnUploadProcessListener onUploadProcessListener;

	private UploadFileUtil() {
	}

	public static synchronized UploadFileUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadFileUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/** Starts the upload of the file at filePath as the part fileKey, with params as text parts. */
	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> params) {
		// Read once here so an upload already running keeps its listener even if
		// setOnUploadProcessListener is called again.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			public void run() {
				File file = filePath == null ? null : new File(filePath);
				// A null path, a missing path or a directory is reported as code 2, and no
				// connection is opened.
				if (file == null || !file.isFile()) {
					done(listener, UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
					return;
				}
				toUploadFile(file, fileKey, requestURL, params, listener);
			}
		}).start();
	}

	private void toUploadFile(File file, String fileKey, String requestURL, Map<String, String> params,
			OnUploadProcessListener listener) {
		// A fresh random boundary for each request, used in the Content-Type header and around
		// every part.
		String boundary = UUID.randomUUID().toString();
		try {
			StringBuilder head = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					head.append("--").append(boundary).append(LINE_END);
					head.append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"")
							.append(LINE_END).append(LINE_END);
					head.append(param.getValue() == null ? "" : param.getValue()).append(LINE_END);
				}
			}
			head.append("--").append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			head.append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
			// Encoded before counting, so the declared length counts the UTF-8 bytes of non-ASCII
			// names and values, not their characters.
			byte[] headBytes = head.toString().getBytes("UTF-8");
			byte[] tailBytes = (LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8");
			int fileSize = (int) file.length();
			if (listener != null) {
				listener.initUpload(fileSize);
			}

			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The length must match exactly what is written: with a 36-character UUID boundary the
			// tail is 2+2+36+2+2 = 44 bytes, so a 200-byte head and a 1000-byte file declare 1244;
			// the file must not change size before it is sent.
			conn.setFixedLengthStreamingMode(headBytes.length + fileSize + tailBytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(headBytes);
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int sent = 0;
			int n;
			// sent is the running total; a 10000-byte file usually reports 4096, 8192 and 10000.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				sent += n;
				if (listener != null) {
					listener.onUploadProcess(sent);
				}
			}
			in.close();
			out.write(tailBytes);
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			Log.d(LOGTAG, "response code " + code);
			// Any status other than 200 is reported as code 3 with the status in the message, and
			// the body is not read.
			if (code != 200) {
				conn.disconnect();
				done(listener, UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + code);
				return;
			}
			InputStream input = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while ((n = input.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			input.close();
			conn.disconnect();
			// The whole reply is held in memory and decoded as UTF-8 before it is handed over with
			// code 1.
			done(listener, UPLOAD_SUCCESS_CODE, body.toString("UTF-8"));
		} catch (Exception e) {
			Log.e(LOGTAG, "upload failed", e);
			done(listener, UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage());
		}
	}

	private void done(OnUploadProcessListener listener, int responseCode, String message) {
		if (listener != null) {
			listener.onUploadDone(responseCode, message);
		}
	}
}
