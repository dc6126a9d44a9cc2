/*
 * Shows the user-centre screen: the signed-in user's nickname, message badge, level, score and
 * avatar, plus menu rows that open per-user screens or the login screen. Each onResume starts a
 * worker thread that posts message 100 to show a loading dialog, fetches the profile over HTTP and
 * saves it with Util.saveUserData, then posts message 101 so the main-thread handler reads the
 * saved data back and fills the views. Tapping the avatar while signed in starts a camera or
 * gallery flow. Its results come back through onActivityResult and end in
 * CenterUploadUserfaceActivity with a local image path. The back key asks for confirmation before
 * finishing.
 */
package com.dalmeto.wenyi.center;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.loadimage.ImageLoader;
import com.dalmeto.wenyi.model.WenyiUser;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CenterActivity extends BaseActivity implements View.OnClickListener {
	private static String LOGTAG = CenterActivity.class.getSimpleName();
	private ImageLoader imageLoader;
	private ImageView setImg, goLogin, userFace;// 获取控件
	private TextView login_username, userMessage,userLevel,userScore;
	private RelativeLayout collection_layout;
	private RelativeLayout homewrok_layout;
	private RelativeLayout question_layout;
	private RelativeLayout topic_layout;
	private RelativeLayout kichen_layout;
	private RelativeLayout user_message_layout;
	
	AlertDialog alertDialog;// 加载对话框
	private ImageDownLoader mImageDownLoader;
	// 100: show loading dialog, 101: refresh user info and dismiss dialog
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 100:
					// The dialog is built once and reused on later refreshes; the isShowing check
					// keeps a second show from stacking on the first.
					if (null == alertDialog) {
						alertDialog = Util.showLoadDataDialog(CenterActivity.this);
					}
					if (!alertDialog.isShowing()) {
						Log.d(LOGTAG, "SHOW_DIALOG");
						alertDialog.show();
					}
					break;
				case 101:

					try {
						Log.d(LOGTAG, "message: islogin" + isLogin);
						if (isLogin) {
							// Reads back the profile that httpGetUserData just saved, or the
							// previously saved one if that request failed.
							user = Util.getUserData(CenterActivity.this);
							Log.d(LOGTAG,
									"isLogin : " + user.get_uimage50());
							login_username.setText(user.get_nickname());
							String count = user.get_msgcount();
							Log.d(LOGTAG, "message: count " + count);
							// A null or "0" count hides the badge; any other value, such as "3",
							// is shown as text.
							if (count == null || "0".equals(count)) {
								userMessage.setVisibility(View.GONE);
							} else {
								userMessage.setVisibility(View.VISIBLE);
								userMessage.setText(count);
							}
							// level and score
							userLevel.setText(getString(R.string.level_tip)
									+ user.get_level());
							userScore.setText(getString(R.string.score_tip)
									+ user.get_level_core());
							
							goLogin.setVisibility(View.INVISIBLE);
							// The listener sets the avatar when the download finishes. A non-null
							// return value is applied straight away as well, so whichever path
							// delivers the bitmap, the face becomes clickable.
							Bitmap bitmap = mImageDownLoader
									.downloadImageFromNet(
											user.get_uimage50(),
											new ImageDownLoader.onImageLoaderListener() {

												@Override
												public void onImageLoader(
														Bitmap bitmap, String url) {
													userFace.setImageBitmap(bitmap);
													userFace.setClickable(true);
												}
											}, false);
							if (bitmap != null) {
								userFace.setImageBitmap(bitmap);
								userFace.setClickable(true);
							}
						} else {
							// Signed-out state: restores placeholder texts and the default face,
							// and shows the login arrow.
							login_username.setText("点击登录 ");
							userMessage.setVisibility(View.GONE);
							goLogin.setVisibility(View.VISIBLE);
							userLevel.setText(R.string.user_level);
							userScore.setText(R.string.user_score);
							userFace.setImageBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.image_face));
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
					// Runs after either branch, including when an exception was caught above, so
					// the dialog is always dismissed once 101 arrives.
					if (alertDialog.isShowing()) {
						Log.d(LOGTAG, "DISMISS_DIALOG");
						alertDialog.cancel();
					}
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	/*get user setface*/

    private final String IMAGE_FILE_LOCATION = "file://" + Environment.getExternalStorageDirectory() + "/temp.jpg";//temp file
    /**
     * Directory prefix that getUri appends a timestamped file name to for camera shots.
     */
    private String imageString = "file://" + Environment.getExternalStorageDirectory() + "/";
    private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
    /**
     * Request codes that onActivityResult switches on: 17 for camera capture, 18 for gallery pick
     * and 19 for the crop that follows a capture.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 18;
    private static final int CAMERA_WITH_DATA = 17;
    private static final int CAMERA_PICK_PHOTO = 19;
    /*get user setface end*/
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center);
		initView();
	}

	/**
	 * Binds views and click handlers, then fills the header from the saved profile when the
	 * isLogin field is set. This gives a first paint before onResume's network refresh.
	 */
	private void initView() {
		imageLoader = new ImageLoader(this);
		mImageDownLoader = new ImageDownLoader(this);
		Log.d(LOGTAG, "initView start ");
		setImg = (ImageView) findViewById(R.id.setImg);
		goLogin = (ImageView) findViewById(R.id.user_go_login);
		userFace = (ImageView) findViewById(R.id.face);
		userFace.setOnClickListener(this);
		login_username = (TextView) findViewById(R.id.user_nickname);
		userMessage = (TextView) findViewById(R.id.user_message_count);
		userLevel = (TextView) findViewById(R.id.user_center_level);
		userScore = (TextView) findViewById(R.id.user_center_score);
		user_message_layout = (RelativeLayout) findViewById(R.id.user_message_layout);

		setImg.setOnClickListener(this);
		goLogin.setOnClickListener(this);
		user_message_layout.setOnClickListener(this);
		login_username.setOnClickListener(this);
		userLevel.setOnClickListener(this);
		userScore.setOnClickListener(this);

		collection_layout = (RelativeLayout) findViewById(R.id.my_collection_layout);
		homewrok_layout = (RelativeLayout) findViewById(R.id.my_homework_layout);
		question_layout = (RelativeLayout) findViewById(R.id.my_question_layout);
		topic_layout = (RelativeLayout) findViewById(R.id.my_topic_layout);
		kichen_layout = (RelativeLayout) findViewById(R.id.my_kichen_layout);

		collection_layout.setOnClickListener(this);
		homewrok_layout.setOnClickListener(this);
		question_layout.setOnClickListener(this);
		topic_layout.setOnClickListener(this);
		kichen_layout.setOnClickListener(this);
		Log.d(LOGTAG, "initView user " + user + ",isLogin " + isLogin);
		try {
			if (isLogin) {
				user = Util.getUserData(CenterActivity.this);
				// Recomputes the login state from the saved flag, so a saved profile whose flag is
				// not "true" leaves the screen in the signed-out state for later clicks.
				isLogin = "true".equals(user.get_flag()) ? true : false;
				login_username.setText(user.get_nickname());
				Log.d(LOGTAG, "message: " + user.get_msgcount());
				String count = user.get_msgcount();
				Log.d(LOGTAG, "initView message: count " + count);
				if (count == null || "0".equals(count)) {
					userMessage.setVisibility(View.GONE);
				} else {
					userMessage.setVisibility(View.VISIBLE);
					userMessage.setText(count);
				}
				// level and score
				userLevel.setText(getString(R.string.level_tip)
						+ user.get_level());
				userScore.setText(getString(R.string.score_tip)
						+ user.get_level_core());
				goLogin.setVisibility(View.INVISIBLE);
			} else {
				goLogin.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the inherited login state before the background load reads it, so returning
		// from the login screen shows the new user.
		this.isLogin();
		Log.d("testuser", "islogin " + isLogin);
		loadMoreData();
	}


	@Override
	public void onClick(View v) {

		// One intent object is reused. Rows that need an account open their own screen when signed
		// in and CenterLoginActivity otherwise.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.setImg:
			// 打开设置界面
			intent.setClass(this, CenterSetActivity.class);
			startActivity(intent);
			break;
		case R.id.login:
		case R.id.user_go_login:
		// These entries only open the login screen; when already signed in, tapping them does
		// nothing.
		case R.id.user_nickname:
			if(!isLogin){
				intent.setClass(this, CenterLoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.face:
			if(isLogin){
				showCameraDialog();
			}else {
				intent.setClass(this, CenterLoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.user_message_layout:
			if(isLogin){
				intent.setClass(this, MyMessagesActivity.class);
				startActivity(intent);
			}else {
				intent.setClass(this, CenterLoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_collection_layout:
			if(isLogin){
				intent.setClass(this, MyCollectionActivity.class);
				startActivity(intent);
			}else {
				intent.setClass(this, CenterLoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_homework_layout:
			if(isLogin){
				intent.setClass(this, MyHomeworkActivity.class);
				startActivity(intent);
			}else {
				intent.setClass(this, CenterLoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_question_layout:
			if(isLogin){
				intent.setClass(this, MyQuestionActivity.class);
				startActivity(intent);
			}else {
				intent.setClass(this, CenterLoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_topic_layout:
			if(isLogin){
				intent.setClass(this, MyTopicActivity.class);
				startActivity(intent);
			}else {
				intent.setClass(this, CenterLoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_kichen_layout:
			if(isLogin){
				intent.setClass(this, MyKitchenActivity.class);
				startActivity(intent);
			}else {
				intent.setClass(this, CenterLoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * load data
	 */
	private void loadMoreData() {
		// Network work is kept off the main thread. The 100 message, request and 101 message run
		// in this order, so the dialog exists before 101 dismisses it.
		new Thread() {
			@Override
			public void run() {


				super.run();
				handler.sendEmptyMessage(100);
				httpGetUserData();
				handler.sendEmptyMessage(101);
			}
		}.start();
	}
	
	/**
	 * Fetches the profile with a GET of action=my and the inherited userGuid, and saves it only
	 * when the JSON "_flag" is true. Any network or JSON error, such as a missing key, is caught
	 * and leaves the saved profile as it was.
	 */
	private boolean httpGetUserData(){
		if (isLogin()) {
			Log.d(LOGTAG, "httpGetUserData ");
			
			String url = "http://app-server.example/services/mobileapp/passporthandler.ashx";
			String data = "action=my&ugid="+userGuid;
			Log.d(LOGTAG, ""+data);
			SyncHttp httpUtils = new SyncHttp();
			try {
				String _result = httpUtils.httpGet(url, data);
				Log.d(LOGTAG, "httpGetUserData result received");
				JSONObject jsonObject = new JSONObject(_result);
				boolean flag = jsonObject.getBoolean("_flag");
				if (flag) {
					WenyiUser wu = new WenyiUser();
					wu.set_flag(flag+"");
					wu.set_message(jsonObject.getString("_message"));
					wu.set_userguid(jsonObject.getString("_userguid"));
					wu.set_nickname(jsonObject.getString("_nickname"));
					wu.set_uimage30(jsonObject.getString("_uimage30"));
					wu.set_uimage50(jsonObject.getString("_uimage50"));
					wu.set_uimage180(jsonObject.getString("_uimage180"));
					wu.set_password(jsonObject.getString("_password"));
					wu.set_score(jsonObject.getString("_score"));
					wu.set_level(jsonObject.getString("_level"));
					wu.set_msgcount(jsonObject.getString("_msgcount"));
					// The server's "_exp" value is stored as level_core, which the handler shows
					// as the score.
					wu.set_level_core(jsonObject.getString("_exp"));
					wu.set_login_type("wenyi");
					// Stored as the literal "wenyi" so the saved profile records this account
					// type.
					isLogin =true;			
					Util.saveUserData(this,wu);
					
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		return false;
	}
	
	/*   user setFace   */
    private void showCameraDialog() {
        // 用户头像上传界面
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("上传照片")
                .setMessage("我要上传照片")
                .setPositiveButton(
                        "拍照",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 打开拍照

                                cameraImageUri = getUri();
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // MediaStore.EXTRA_OUTPUT参数不设置时,
                                // 系统会自动生成一个裁剪好的图片返回给我们,
                                // 用intent.getExtra().get("data")获取
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        cameraImageUri);
                                startActivityForResult(
                                        intent,
                                        CAMERA_WITH_DATA);
                            }
                        })
                .setNegativeButton(
                        "相册",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int position) {
                                // 打开相册
                                getPhotoPickIntent();
                            }
                        }).create();
        dialog.show();
    }
    
    /**
     * Builds a file URI on external storage named with the current time as yyyyMMddHHmmss, giving
     * 14 digits plus ".jpg" at one-second resolution.
     */
    private Uri getUri() {

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        System.out.println(imageString + simpleDateFormat.format(date)
                + ".jpg");
        return Uri.parse(imageString
                + simpleDateFormat.format(date) + ".jpg");
    }

    private Uri cameraImageUri = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for all three request codes.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {

            case CAMERA_WITH_DATA:
                // A finished capture is cropped in place to 290x290. The crop's result comes back
                // as CAMERA_PICK_PHOTO, which sends the same file to the upload screen.
                cropImageUri(cameraImageUri, 290, 290, CAMERA_PICK_PHOTO);
                break;

            case PHOTO_PICKED_WITH_DATA:
                // 从相册返回的数据
                if (!Util.copyPickedPicture(CenterActivity.this, data, imageUri)) {
                    break;
                }
                if (imageUri != null) {

                    Intent intent = new Intent(CenterActivity.this,
                            CenterUploadUserfaceActivity.class);
                    intent.putExtra("screenshotPath", imageUri.getPath());
                    startActivity(intent);

                }
                break;

            case CAMERA_PICK_PHOTO:
                // 从剪切图片返回的数据
                if (cameraImageUri != null) {

                    Intent intent = new Intent(CenterActivity.this,
                            CenterUploadUserfaceActivity.class);
                    intent.putExtra("screenshotPath", cameraImageUri.getPath());
                    startActivity(intent);
                }

                break;
            }
        }
    }

    /**
     * 剪切图片
     * 
     * @param uri
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        // Uses the platform crop action. The input and output URI are the same file, so the
        // cropped image replaces the captured one.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        System.out.println("相机");
        startActivityForResult(intent, requestCode);
    }

    /**
     * 从相册获取
     */
    public void getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 290);
        intent.putExtra("outputY", 290);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

    }
    
    /*   user setFace end   */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed and replaced by an exit confirmation; all other keys keep their default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("testuser", "dialog");
			dialog();
			result = true;
		} else {
			Log.d("testuser", "dialog keyCode" + keyCode);
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	/**
	 * 提示对话框
	 */
	protected void dialog() {
		Log.d("testuser", "dialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.exit_message));
		builder.setTitle(getString(R.string.exit_title));
		builder.setPositiveButton(getString(R.string.exit_exit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    dialog.dismiss();
						// Confirming exit finishes this activity; cancel only closes the dialog.
						finish();
						
					}
				});
		builder.setNegativeButton(getString(R.string.exit_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
