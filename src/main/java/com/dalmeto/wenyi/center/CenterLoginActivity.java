/*
 * Offers social login through the Umeng SDK for SHARE_MEDIA.SINA and SHARE_MEDIA.QQ, plus a link
 * to the email login screen. A platform login that reports status 200 triggers a getUserInfo
 * fetch. That callback copies the account's usid, user name and icon URL, along with a platform
 * tag, into fields and calls post. post rebuilds the shared parameter list with action "social"
 * and sends it on a worker thread, which signals the handler with 100 before the request and 101
 * with the result map after. When "_flag" is true, the handler saves a WenyiUser tagged with the
 * platform and finishes with RESULT_OK.
 */
package com.dalmeto.wenyi.center;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.encapsulation.Parameter;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.WenyiUser;
import com.dalmeto.wenyi.util.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CenterLoginActivity extends BaseActivity implements View.OnClickListener{
	private ImageView sinaLogin;
	private ImageView qqLogin;
	private ImageView dalmetoLogin;
	AlertDialog alertDialog;
	private static final String LOGTAG = "CenterLoginActivity";
	/**
	 * One UMSocialService for the descriptor "com.umeng.login", used for both the platform login
	 * and the follow-up user-info call.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
	/**
	 * uid, nickname, plat and image start empty and are filled by the FetchUserListener callbacks
	 * just before post reads them; the handler reads plat again as the stored login type.
	 */
	private String uid = "";
	private String nickname = "";
	private String plat = "";
	private String image = "";
	String url = "http://api.example/services/mobileapp/passporthandler.ashx";
	/**
	 * Shared across requests: post clears and refills it on the main thread, and the worker thread
	 * it starts reads it.
	 */
	List<Parameter> list = new ArrayList<Parameter>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.center_login);
		super.onCreate(savedInstanceState);
		sinaLogin = (ImageView)findViewById(R.id.sinalogin);
		qqLogin = (ImageView)findViewById(R.id.qqlogin);
		dalmetoLogin = (ImageView)findViewById(R.id.shecooklogin);
		sinaLogin.setOnClickListener(this);
		qqLogin.setOnClickListener(this);
		dalmetoLogin.setOnClickListener(this);
	}

	@Override

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sinalogin:
			sinaLogin();
			System.out.println("sinaLogin");
			break;
		case R.id.qqlogin:
			qqLogin();
			System.out.println("qqLogin");
		break;
		case R.id.shecooklogin:
			Intent intent = new Intent();
			intent.setClass(CenterLoginActivity.this, CenterDalmetoActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	private void qqLogin() {
		// QQ support is registered with the controller on every QQ click, before the login call;
		// sinaLogin makes no such call.
		mController.getConfig().supportQQPlatform(this,"http://api.example/services/mobileapp/passporthandler.ashx");
		mController.login(CenterLoginActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.SocializeClientListener(){

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int stCode, SocializeEntity socializeEntity) {
				Log.d("onComplete", "" + stCode);
				// Only status 200 goes on to fetch user info; any other code ends the flow with
				// just a log line and no message to the user.
				if (stCode == 200) {
					mController.getUserInfo(CenterLoginActivity.this,
							new SocializeListeners.FetchUserListener() {

								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(int status, SocializeUser user) {
									// The status argument is not checked here; user and its
									// mLoginAccount are used as delivered.
									uid = user.mLoginAccount.getUsid();
									nickname = user.mLoginAccount.getUserName();
									image = user.mLoginAccount.getAccountIconUrl();
									// This tag becomes both the "plat" request parameter and the
									// saved login type.
									plat = "qq";
									post();
								}
							});

				}
			}
			
		});
	}

	private void sinaLogin() {
		mController.login(CenterLoginActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.SocializeClientListener(){

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int stCode, SocializeEntity socializeEntity) {
				Log.d("onComplete", "" + stCode);
				if (stCode == 200) {
					mController.getUserInfo(CenterLoginActivity.this,
							new SocializeListeners.FetchUserListener() {

								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(int status, SocializeUser user) {
									// Icon URL, user name and birthday are logged, but only the
									// first two, plus usid, are sent to the server.
									Log.d(LOGTAG,
											"IconUrl "
													+ user.mLoginAccount.getAccountIconUrl());
									Log.d(LOGTAG,
											"UserName "
													+ user.mLoginAccount.getUserName());
									Log.d(LOGTAG,
											"Birthday "
													+ user.mLoginAccount.getBirthday());
									uid = user.mLoginAccount.getUsid();
									nickname = user.mLoginAccount.getUserName();
									image = user.mLoginAccount.getAccountIconUrl();
									plat = "sina";
									post();
								}
							});
				}
			}
			
		});
	}


	/**
	 * Created during activity construction, so it runs on the main looper; the worker thread in
	 * post talks to the UI only through this handler.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message a_message) {
			switch (a_message.what) {
			// show the loading dialog
			case 100:
				if (alertDialog == null) {
					alertDialog = Util.showLoadDataDialog(CenterLoginActivity.this);
				}
				if(!alertDialog.isShowing()){
					Log.d(LOGTAG, "SHOW_DIALOG");
					alertDialog.show();
				}
				break;
			// request finished: handle the result and dismiss the dialog
			case 101:
				@SuppressWarnings("unchecked")
				Map<String, String> result = (Map<String, String>)a_message.obj;
				// A null map (the request threw) or any status other than "200" leads to the
				// generic login_failed toast.
				String statusCode = result != null ? result.get("statusCode") : null;
				if ("200".equals(statusCode)) {
					String response = result.get("response");
					try {
						// If the body is not JSON or a key is missing, the catch below only prints
						// the trace, so nothing is saved and no toast appears, but the dialog is
						// still dismissed.
						JSONObject jsonObject = new JSONObject(response);
						boolean _flag = jsonObject.getBoolean("_flag");
						if(_flag){
							Toast.makeText(CenterLoginActivity.this, getText(R.string.login_success), Toast.LENGTH_SHORT).show();
							WenyiUser user = new WenyiUser();
							user.set_flag(String.valueOf(_flag));
							user.set_message(jsonObject.getString("_message"));
							user.set_userguid(jsonObject.getString("_userguid"));
							user.set_nickname(jsonObject.getString("_nickname"));
							user.set_uimage30(jsonObject.getString("_uimage30"));
							user.set_uimage50(jsonObject.getString("_uimage50"));
							user.set_uimage180(jsonObject.getString("_uimage180"));
							user.set_password(jsonObject.getString("_password"));
							user.set_score(jsonObject.getString("_score"));
							user.set_level(jsonObject.getString("_level"));
							user.set_msgcount(jsonObject.getString("_msgcount"));
							user.set_level_core(jsonObject.getString("_exp"));
							// The email is set to the fixed text "platform", and the next line
							// overwrites the "_password" value set above with the fixed text
							// "password".
							user.set_email("platform");
							user.set_password("password");
							// Holds "qq" or "sina", whichever FetchUserListener callback ran last.
							user.set_login_type(plat);
							Util.saveUserData(CenterLoginActivity.this, user);
							isLogin = true;
							Log.d(LOGTAG, "response received,isLogin " + isLogin);
							setResult(RESULT_OK);
							finish();
						}else{
							// isLogin is cleared only on an explicit server rejection; parse
							// failures and non-200 statuses leave it unchanged.
							isLogin = false;
							Log.d(LOGTAG, "else response received,isLogin " + isLogin);
							Toast.makeText(CenterLoginActivity.this, jsonObject.getString("_message"), Toast.LENGTH_SHORT).show();
							
						}
						
					} catch (Exception e) {
						e.printStackTrace();		
					}
				} else{
					Toast.makeText(CenterLoginActivity.this, getText(R.string.login_failed), Toast.LENGTH_SHORT).show();
				}
				// Runs for every 101 outcome. Message 100 from the same worker is always handled
				// first, so alertDialog is non-null here.
				if(alertDialog.isShowing()){
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();	
				}
				break;
			default:
				break;
			}
		}
	};
	private void post() {
		// Cleared first so that a second login attempt does not append its five parameters to
		// those of an earlier request.
		list.clear();
		Parameter parameterAction = new Parameter();
		parameterAction.setName("action");
		parameterAction.setValue("social");
		Parameter parameterUid = new Parameter();
		parameterUid.setName("uid");
		parameterUid.setValue(uid);
		Parameter parameterNickname = new Parameter();
		parameterNickname.setName("nickname");
		parameterNickname.setValue(nickname);
		Parameter parameterPlat = new Parameter();
		parameterPlat.setName("plat");
		parameterPlat.setValue(plat);
		Parameter parameterImage = new Parameter();
		parameterImage.setName("image");
		parameterImage.setValue(image);
		list.add(parameterAction);
		list.add(parameterUid);
		list.add(parameterNickname);
		list.add(parameterPlat);
		list.add(parameterImage);
		// Unlike the email login screen's post, this sends without a connectivity check.
		new Thread(){
			@Override
			public void run() {
				super.run();
				Map<String, String> result = null;
				// Sent before the blocking call so the loading dialog shows during the request.
				handler.sendEmptyMessage(100);
				SyncHttp synchttp = new SyncHttp();
				Log.d(LOGTAG, "httpPost start ");
				try {
					// If this throws, result stays null and message 101 carries null, which the
					// handler reports as login_failed.
					result = synchttp.httpPost2(url, list);
					Log.d(LOGTAG, "httpPost end result " + result.get("statusCode"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message a_message = new Message();
				a_message.what = 101;
				a_message.obj = result;
				handler.sendMessage(a_message);
			}
		}.start();
	}
}
