/*
 * Shows a screenshot from a path given by the launching Intent and uploads it with a description
 * and the user's guid and nickname to the recipe submission endpoint. The upload button sends
 * TO_UPLOAD_FILE to the Handler, which opens a progress dialog and passes the file and form fields
 * to the UploadFileUtil instance, with this activity registered as its listener. Listener
 * callbacks are turned into Handler messages. UPLOAD_FILE_DONE shows a success or failure toast by
 * comparing arg1 with UPLOAD_SUCCESS_CODE and then closes the activity.
 */
package com.dalmeto.wenyi.cookbook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.model.WenyiUser;
import com.dalmeto.wenyi.util.OnUploadProcessListener;
import com.dalmeto.wenyi.util.UploadFileUtil;
import com.dalmeto.wenyi.util.Util;

import java.util.HashMap;
import java.util.Map;

public class CookBookUpdateFileActivity extends BaseActivity implements
		View.OnClickListener, OnUploadProcessListener {
	public static final int TO_SELECT_PHOTO = 3;
	private static final String LOGTAG = "CookBookUpdateFileActivity";
	protected static final int TO_UPLOAD_FILE = 1;
	private static String requestURL = "http://recipes.example/services/app/submithandler.ashx";
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	protected static final int UPLOAD_FILE_DONE = 2;
	private ImageView screenshot;
	private ImageView uploadButton;
	private Button selectButton;
	private ProgressDialog progressDialog;
	private TextView uploadImageResult;
	private ImageView imageView;
	private ImageView returnImg;
	private ProgressBar progressBar;
	private String picPath = null;
	private EditText description;
	private String recipeguid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cookbook_update_file);
		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView() {

		Intent intent = this.getIntent();
		recipeguid = intent.getStringExtra("recipeguid");
		// A null path makes the upload button show an error toast instead of uploading.
		picPath = intent.getStringExtra("screenshotPath");

		description = (EditText) findViewById(R.id.cookbook_upload_description);

		uploadButton = (ImageView) this.findViewById(R.id.share_img);
		returnImg = (ImageView) this.findViewById(R.id.return_img);
		screenshot = (ImageView) this.findViewById(R.id.screenshot);
		// BitmapFactory.decodeFile returns null for an unreadable file, so the preview is then
		// left empty.
		Bitmap photo = BitmapFactory.decodeFile(picPath);
		screenshot.setImageBitmap(photo);

		uploadImageResult = (TextView) findViewById(R.id.upload_image_result);
		progressDialog = new ProgressDialog(this);

		returnImg.setOnClickListener(this);
		uploadButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.return_img:
			finish();
			break;

		case R.id.share_img:
			// Only null is checked here; a path to a missing file still goes to the uploader.
			if (picPath != null) {
				handler.sendEmptyMessage(TO_UPLOAD_FILE);
			} else {
				Toast.makeText(this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
			}
			break;
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// UPLOAD_INIT_PROCESS and UPLOAD_IN_PROCESS fall through to default, so size and
			// progress messages change nothing on screen.
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			case UPLOAD_FILE_DONE:
				if (msg.arg1 == UploadFileUtil.UPLOAD_SUCCESS_CODE) {
					Toast.makeText(CookBookUpdateFileActivity.this, "上传成功！",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CookBookUpdateFileActivity.this, "上传失败！",
							Toast.LENGTH_SHORT).show();
				}
				// The activity closes after either result, so a failed upload must be started
				// again from the screen that opened it.
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void toUploadFile() {
		progressDialog.setMessage("正在上传文件...");
		progressDialog.show();
		String fileKey = "pic";
		UploadFileUtil uploadUtil = UploadFileUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> params = new HashMap<String, String>();
		WenyiUser wenyiUser;
		// Uses the user cached in Util.wenyiUser if present, otherwise gets it from
		// Util.getUserData(this).
		if (Util.wenyiUser == null) {
			wenyiUser = Util.getUserData(this);
		} else {
			wenyiUser = Util.wenyiUser;
		}

		params.put("action", "submit");
		params.put("recipeguid", recipeguid);

		params.put("description", description.getText().toString());
		params.put("userguid", wenyiUser.get_userguid());
		params.put("nickname", wenyiUser.get_nickname());

		Log.d(LOGTAG, "picPath " + picPath);
		// The file goes under form key "pic" alongside action=submit and the other fields in
		// params.
		uploadUtil.uploadFile(picPath, fileKey, requestURL, params);
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// The dialog is dismissed here directly; the response code goes in arg1 and the message
		// text in obj for the handler.
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		// The byte count goes in arg1; this handler has no case for it.
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

}
