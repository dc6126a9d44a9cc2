/*
 * Signs a user in with email and password against the passport service. On success it stores the
 * returned profile and closes with RESULT_OK. A click on the login image reads both fields, builds
 * an action/email/password parameter list and hands it to post. post checks connectivity and runs
 * the HTTP POST on a new thread. That thread reports back through the handler: message 100 shows
 * the loading dialog before the request, and 101 carries the result map afterwards, so all UI work
 * stays on the main thread. The register image instead opens the registration screen and finishes
 * this one.
 */
package com.dalmeto.wenyi.center;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.encapsulation.Parameter;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.WenyiUser;
import com.dalmeto.wenyi.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CenterDalmetoActivity extends BaseActivity implements View.OnClickListener{
	private ImageView register;
	private ImageView login;
	private EditText password;
	private EditText email;
	/**
	 * Created on the first message 100 and reused for later requests; every message 101 dismisses
	 * it if it is showing.
	 */
	AlertDialog alertDialog;
	/**
	 * Saved from the last login click so the handler can put it into the stored user, because the
	 * handler reads no email from the response.
	 */
	String useremail = null;
	private static final String LOGTAG = "CenterDalmetoActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.center_login_dalmeto);
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
		register = (ImageView)findViewById(R.id.register);
		login = (ImageView)findViewById(R.id.login);
		password = (EditText)findViewById(R.id.wenyi_user_password);
		email = (EditText)findViewById(R.id.wenyi_user_email);
		register.setOnClickListener(this);
		login.setOnClickListener(this);
	}

	/**
	 * Built during activity construction, so this no-argument Handler is bound to the main
	 * thread's looper and handleMessage runs there even though post sends from a worker thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message a_message) {
			switch (a_message.what) {
			// show the loading dialog
			case 100:
				if (alertDialog == null) {
					alertDialog = Util.showLoadDataDialog(CenterDalmetoActivity.this);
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
				// A null map (the request threw) or any status other than "200", for example
				// "500", falls through to the generic login_failed toast.
				String statusCode = result != null ? result.get("statusCode") : null;
				if ("200".equals(statusCode)) {
					String response = result.get("response");
					try {
						JSONObject jsonObject = new JSONObject(response);
						// getBoolean and getString throw if a key is missing or the body is not
						// JSON. The catch only prints the stack trace, so the user sees no toast,
						// but the dialog below is still dismissed.
						boolean _flag = jsonObject.getBoolean("_flag");
						if(_flag){
							Toast.makeText(CenterDalmetoActivity.this, getText(R.string.login_success), Toast.LENGTH_SHORT).show();
							WenyiUser user = new WenyiUser();
							user.set_flag(String.valueOf(_flag));
							user.set_message(jsonObject.getString("_message"));
							user.set_email(useremail);
							user.set_userguid(jsonObject.getString("_userguid"));
							user.set_nickname(jsonObject.getString("_nickname"));
							user.set_uimage30(jsonObject.getString("_uimage30"));
							user.set_uimage50(jsonObject.getString("_uimage50"));
							user.set_uimage180(jsonObject.getString("_uimage180"));
							user.set_password(jsonObject.getString("_password"));
							user.set_score(jsonObject.getString("_score"));
							user.set_level(jsonObject.getString("_level"));
							user.set_msgcount(jsonObject.getString("_msgcount"));
							// The response's "_exp" value is stored as level_core.
							user.set_level_core(jsonObject.getString("_exp"));
							user.set_login_type("wenyi");
							isLogin = true;
							Util.saveUserData(CenterDalmetoActivity.this, user);
							// Only this branch sets a result and finishes; a rejected login shows
							// the server's "_message" and leaves the screen open for another try.
							setResult(RESULT_OK);
							finish();
						}else{
							Toast.makeText(CenterDalmetoActivity.this, jsonObject.getString("_message"), Toast.LENGTH_SHORT).show();	
						}
						
					} catch (Exception e) {
						e.printStackTrace();		
					}
				} else{
					Toast.makeText(CenterDalmetoActivity.this, getText(R.string.login_failed), Toast.LENGTH_SHORT).show();
				}
				// Reached for every outcome of message 101, including parse failures. The same
				// worker sends 100 before 101 and the looper handles them in order, so alertDialog
				// is already set here.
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
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.register:
			Intent intent = new Intent();
			intent.setClass(CenterDalmetoActivity.this, CenterRegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.login:
			// Values are sent exactly as typed, with no trimming or empty check, so blank fields
			// still produce a request.
			useremail = email.getEditableText().toString();
			String passwd = password.getEditableText().toString();
			List<Parameter> list = new ArrayList<Parameter>();
			Parameter parameterAction = new Parameter();
			parameterAction.setName("action");
			parameterAction.setValue("login");
			Parameter parameterEmail = new Parameter();
			parameterEmail.setName("email");
			parameterEmail.setValue(useremail);
			Parameter parameterPassword = new Parameter();
			parameterPassword.setName("password");
			parameterPassword.setValue(passwd);
			list.add(parameterAction);
			list.add(parameterEmail);
			list.add(parameterPassword);
			// Same endpoint as registration and social login; the "action" parameter selects the
			// login operation.
			String url = "http://api.example/services/mobileapp/passporthandler.ashx";
			post(url,list);
			break;
		}
	}
	
	private void post(final String url, final List<Parameter> list) {
		// When there is no connection only a toast appears; no thread starts and no dialog is
		// shown.
		boolean flag = Util.checkConnection(this);
		if(!flag){
			Toast.makeText(this, "网络不给力啊！", Toast.LENGTH_SHORT).show();
		}else{
		new Thread(){
			@Override
			public void run() {
				super.run();
				Map<String, String> result = null;
				// Sent before the blocking call so the dialog is visible while the request runs.
				handler.sendEmptyMessage(100);
				SyncHttp synchttp = new SyncHttp();
				Log.d(LOGTAG, "httpPost start ");
				try {
					// If httpPost2 throws, result stays null and message 101 still goes out with a
					// null obj, which the handler treats as a failed login.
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
}
