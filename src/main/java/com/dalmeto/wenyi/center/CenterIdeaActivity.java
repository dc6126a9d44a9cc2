/*
 * Lets a signed-in user send a feedback text to the server. Tapping submit while signed out opens
 * the login screen instead. Otherwise the text is posted as action=feed with a remark parameter on
 * a worker thread, which posts message 100 to show a loading dialog and then message 101 carrying
 * the response map. The main-thread handler toasts the outcome, sets RESULT_OK only on a server
 * "t" flag, dismisses the dialog and finishes whatever the result.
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
import com.dalmeto.wenyi.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CenterIdeaActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Log tag
	 */
	private static final String LOGTAG = CenterIdeaActivity.class
			.getSimpleName();
	private ImageView submitImg;
	private EditText userIdea;
	String idea = null;
	AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.center_set_idea);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		submitImg = (ImageView) findViewById(R.id.submit_idea);
		userIdea = (EditText) findViewById(R.id.user_send_idea);
		submitImg.setOnClickListener(this);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (null == alertDialog) {
					alertDialog = Util.showLoadDataDialog(CenterIdeaActivity.this);
				}
				if (!alertDialog.isShowing()) {
					Log.d(LOGTAG, "SHOW_DIALOG");
					alertDialog.show();

				}
				break;
			case 101:
			
				// message
				@SuppressWarnings("unchecked")
				Map<String, String> result = (Map<String, String>) msg.obj;
				String statusCode = result != null ? result.get("statusCode") : null;
				if ("200".equals(statusCode)) {
					String response = result.get("response");
					JSONObject job = null;
					// Defaults to failure, so a response that fails JSON parsing shows no toast
					// but still closes the screen below.
					String flag = "f";
					try {
						job = new JSONObject(response);
						flag = job.getString("flag");
						if("t".equals(flag)){
							Toast.makeText(CenterIdeaActivity.this, getText(R.string.user_idea_success), Toast.LENGTH_SHORT).show();
							 setResult(RESULT_OK);
							 
						}else{
							Toast.makeText(CenterIdeaActivity.this, job.getString("msg"), Toast.LENGTH_SHORT).show();
						}
						
				
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(CenterIdeaActivity.this, getText(R.string.user_idea_failed), Toast.LENGTH_SHORT).show();
				}
				if (alertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}
				// The screen closes after every reply, whether it succeeded or not.
				finish();
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_idea:
			if(!isLogin()){
				Intent in = new Intent();
				in.setClass(this, CenterLoginActivity.class);
				this.startActivity(in);
				return;
			}
			// The text is sent as typed; an empty box is not rejected here.
			idea = userIdea.getEditableText().toString();
			List<Parameter> param = new ArrayList<Parameter>();
		    
			Parameter parameterAction = new Parameter();
			parameterAction.setName("action");
			parameterAction.setValue("feed");
			Parameter parameterRemark = new Parameter();
			parameterRemark.setName("remark");
			parameterRemark.setValue(idea);
			
			param.add(parameterAction);
			param.add(parameterRemark);
			sendIdea(param);
			break;
		default:
			break;
		}
	}

	private void sendIdea(final List<Parameter> param) {

		new Thread() {
			@Override
			public void run() {

				super.run();
				handler.sendEmptyMessage(100);
				SyncHttp request = new SyncHttp();
				Map<String, String> _result = null;
				Log.d(LOGTAG, "httpPost start ");
				try {
					// Any exception leaves _result null, and the 101 message is still sent so the
					// dialog is dismissed.
					_result = request.httpPost2("http://app-server.example/services/mobileapp/confighandler.ashx",
							param);
					Log.d(LOGTAG, "httpPost end result "
							+ _result.get("statusCode") + ",response "
							+ _result.get("response"));

				} catch (Exception e) {
					e.printStackTrace();
				}

				Message msg = new Message();
				msg.what = 101;
				msg.obj = _result;
				handler.sendMessage(msg);
			}

		}.start();

	}

}
