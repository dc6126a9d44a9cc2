package com.dalmeto.wenyi.util;

/** Hears how an UploadFileUtil upload goes; called on the upload's worker thread. */
public interface OnUploadProcessListener {

	/** The end: responseCode UploadFileUtil.UPLOAD_SUCCESS_CODE with the server's reply, or another code with the reason. */
	void onUploadDone(int responseCode, String message);

	/** Bytes sent so far. */
	void onUploadProcess(int uploadSize);

	/** Bytes to send in all. */
	void initUpload(int fileSize);
}
