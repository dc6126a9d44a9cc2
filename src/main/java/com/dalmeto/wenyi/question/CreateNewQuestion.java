/*
 * Lets the user type a question, optionally prefilled from the launching intent's "content" extra,
 * and posts it to the topic handler. Tapping the submit image checks the text, builds the form
 * parameters and hands them to a background thread. That thread sends message 100 to the UI
 * handler before the request, which shows a progress dialog. It sends message 101 with the
 * response map afterwards, and the handler then toasts the outcome, dismisses the dialog and
 * finishes the activity.
 */
package com.dalmeto.wenyi.question;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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

public class CreateNewQuestion extends BaseActivity implements
		View.OnClickListener{

	private static final String LOGTAG = "CreateNewQuestion";
	private ImageView createImage;
	private EditText questionEdit;
	/**
	 * Stays empty unless the launching intent carries a "content" extra.
	 */
	String content = "";
	/**
	 * Created lazily when message 100 arrives and reused afterwards; the message 101 branch relies
	 * on it already existing.
	 */
	AlertDialog alertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.question_created);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		Intent intent = this.getIntent();
		if (intent != null) {
			// getStringExtra returns null when the extra is absent, so content can become null
			// here, which the check below allows for.
			content = intent.getStringExtra("content");
		}
		createImage = (ImageView)findViewById(R.id.submit_img);
		questionEdit = (EditText)findViewById(R.id.question_created);
		if (content!=null && !"".equals(content)) {
			questionEdit.setText(content);
		}
		createImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.submit_img:
			publishQuestion();
			break;
		}
	}

	
	
	/**
	 * Empty input shows a prompt toast and sends nothing. Otherwise three parameters are posted
	 * asynchronously, in the order action=new, ugid=the stored user's guid, content=the typed
	 * text.
	 */
	private void publishQuestion() {
		WenyiUser user = Util.getUserData(this);
		String questionContent = questionEdit.getEditableText().toString();
		if (questionContent!=null
				&& !"".equals(questionContent)) {
			List<Parameter> list = new ArrayList<Parameter>();
			Parameter actionPara = new Parameter();
			actionPara.setName("action");
			actionPara.setValue("new");
			
			Parameter ugidPara = new Parameter();
			ugidPara.setName("ugid");
			ugidPara.setValue(user.get_userguid());
			
			Parameter contentPara = new Parameter();
			contentPara.setName("content");
			contentPara.setValue(questionContent);
			
			list.add(actionPara);
			list.add(ugidPara);
			list.add(contentPara);
			post("http://service.example/services/app/topichandler.ashx", list);
		}else{
			Toast.makeText(CreateNewQuestion.this, getString(R.string.need_to_input_question), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Bound to the thread that created the activity, so the dialog and toasts are handled on the
	 * UI thread while the worker only sends messages.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				// request started: show the submitting dialog
				case 100:
					if (alertDialog == null) {
						alertDialog = Util.showLoadDataDialog(CreateNewQuestion.this,R.string.question_create_submiting);
					}
					if (!alertDialog.isShowing()) {
						Log.d(LOGTAG, "SHOW_DIALOG");
						alertDialog.show();
					} 
					break;
				// request finished: report the result and close
				case 101:
					Intent intent = new Intent(CreateNewQuestion.this,QuestionActivity.class);
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>)msg.obj;
					// A null map, which happens when the request threw, or any status other than
					// "200" counts as failure. With "200", the body must be JSON whose "flag" is
					// "t" for success. A parse error is only printed, so no toast appears, but the
					// dialog still closes and the activity still finishes.
					if (map != null && "200".equals(map.get("statusCode"))) {
							String response = map.get("response");
							JSONObject object;
							try {
								object = new JSONObject(response);
								String flag = object.getString("flag");
								if ("t".equals(flag)) {
									Toast.makeText(CreateNewQuestion.this, CreateNewQuestion.this.getText(R.string.question_created_success), Toast.LENGTH_SHORT).show();
									intent.putExtra("status", "new");
								}else{
									Toast.makeText(CreateNewQuestion.this, CreateNewQuestion.this.getText(R.string.question_create_failed), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
					}else{
						Toast.makeText(CreateNewQuestion.this, CreateNewQuestion.this.getText(R.string.question_create_failed), Toast.LENGTH_SHORT).show();
					}
					// The worker always queues 100 before 101 on this same handler, so the dialog
					// has been created by the time this runs.
					if (alertDialog.isShowing()) {
						Log.d(LOGTAG, "DISMISS_DIALOG");
						alertDialog.cancel();
					}
					finish();
					break;
			}
		}
		
	};
	
	private void post(final String url , final List<Parameter> params){
		new Thread(){
			public void run() {
				super.run();
				handler.sendEmptyMessage(100);
				SyncHttp syncHttp = new SyncHttp();
				Map<String, String> result = null;
				Log.d(LOGTAG, "httpPost start ");
				try {
					// If this throws, result stays null and is still delivered below, and the
					// handler treats it as a failure.
					result = 
						syncHttp.httpPost2(url,params);
					Log.d(LOGTAG, "httpPost end result "+result.get("statusCode") +",response "+result.get("response"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent whether or not the request succeeded, so the dialog is always closed and
				// the screen always finishes.
				Message message = new Message();
				message.what = 101;
				message.obj = result;
				handler.sendMessage(message);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is passed through to the base activity unchanged.
		switch (keyCode) {
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
