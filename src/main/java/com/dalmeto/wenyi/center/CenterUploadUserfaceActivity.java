/*
 * Uploads a picture whose path comes in the starting intent as the user's new avatar, then stores
 * the returned image addresses in the saved user data. initView reads the path and posts
 * TO_UPLOAD_FILE to the handler, which runs toUploadFile. toUploadFile shows a progress dialog and
 * hands the file, the user guid and the submit action to the shared UploadFileUtil instance. That
 * uploader reports back through the three listener methods, and each of them only packs its
 * arguments into a Message for the handler. On UPLOAD_FILE_DONE the handler parses the reply,
 * updates and saves the user, shows a toast and closes the activity.
 */
package com.dalmeto.wenyi.center;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.model.WenyiUser;
import com.dalmeto.wenyi.util.OnUploadProcessListener;
import com.dalmeto.wenyi.util.UploadFileUtil;
import com.dalmeto.wenyi.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CenterUploadUserfaceActivity extends BaseActivity  implements OnUploadProcessListener{

	public static final int TO_SELECT_PHOTO = 3;//设置图片
	private String picPath = null;//选择图片路径
	
	private ProgressDialog progressDialog;
	private static String requestURL = "http://upload.example/httphandlers/uploader/mobilehandler.ashx";

	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;  //上传文件响应
	private static final int UPLOAD_INIT_PROCESS = 4;  //上传初始化
	private static final int UPLOAD_IN_PROCESS = 5;   //上传中
	private static final String LOGTAG = "CenterUploadUserfaceActivity";

	/**
	 * The handler is created with the activity, so work routed through it, such as toasts and
	 * finish, runs on the activity's thread and not on the caller's.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			case UPLOAD_FILE_DONE:
				Log.d(LOGTAG,"arg1 " + msg.arg1);
				// Success needs the upload code to match UPLOAD_SUCCESS_CODE and the JSON field
				// reval to be "t". A missing key or an unparsable body throws into the empty catch
				// and leaves updated false, so the user sees the failure toast.
				if(msg.arg1 == UploadFileUtil.UPLOAD_SUCCESS_CODE){
					String result = (String)msg.obj;
					Log.d(LOGTAG,"result " + result);
					boolean updated = false;
					try {
						JSONObject jsonObject=new JSONObject(result); 
						String _flag = jsonObject.getString("reval");
						if("t".equals(_flag))
						{//更新数据
							Log.d(LOGTAG,"update user info ");
							//修改用户信息
							WenyiUser user = Util.getUserData(CenterUploadUserfaceActivity.this);
							user.set_uimage30(jsonObject.getString("image30"));
							user.set_uimage50(jsonObject.getString("image50"));
							user.set_uimage180(jsonObject.getString("image180"));
		            		user.set_login_type("wenyi");
							Util.saveUserData(CenterUploadUserfaceActivity.this,user);
							updated = true;
						}
					} catch (Exception e) {
					}
					Toast.makeText(CenterUploadUserfaceActivity.this, updated ? "更新成功！" : "更新失败！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(CenterUploadUserfaceActivity.this, "更新失败！", Toast.LENGTH_SHORT).show();
				}
				Log.d("devuser", "CenterUploadUserfaceActivity result " + msg.obj);

				// Every finished upload, whether it succeeded or not, closes the screen.
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.update_file);
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
		picPath = getIntent().getStringExtra("screenshotPath");
		
		progressDialog = new ProgressDialog(this);
		if(picPath!=null)	
		{
			// Posted rather than called directly, so the upload starts after onCreate has
			// returned.
			handler.sendEmptyMessage(TO_UPLOAD_FILE);
		}
		else
		{
			Toast.makeText(this, "上传的头像路径出错", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 上传服务器具体操作接口
	 */
	private void toUploadFile()
	{
		progressDialog.setMessage("正在更新头像...");
		progressDialog.show();
		String fileKey = "pic";
		UploadFileUtil uploadUtil = UploadFileUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); 	//设置监听器监听上传状态

		Map<String, String> params = new HashMap<String, String>();

		WenyiUser user = null;
		// Prefers the in-memory user in Util.wenyiUser and falls back to the stored copy. If there
		// is neither, the login screen opens and no upload is sent.
		if(Util.wenyiUser == null){
			user = Util.getUserData(CenterUploadUserfaceActivity.this);
		}else{
			user = Util.wenyiUser;
		}

		if(user == null){
			Intent intent = new Intent();
			intent.setClass(CenterUploadUserfaceActivity.this, CenterLoginActivity.class);
			startActivity(intent);
			return;
		}
		params.put("action", "submit");
		params.put("userguid", user.get_userguid());
		Log.d(LOGTAG,"picPath " + picPath );
		uploadUtil.uploadFile(picPath, fileKey, requestURL, params);
	}
	
	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		// Forwarded through the handler so the result is handled on the handler's thread; arg1
		// carries the response code and obj carries the reply body.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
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
