/*
 * Searches topics as the user types and lets a logged-in user turn the typed text into a new
 * question. Each text change stores the text in keywords and calls asyncGetDetail. Its worker
 * thread fetches matches with httpGetDetailData and hands them to the main thread through handler,
 * where topicList is refilled only if that keyword is still current. The adapter built in
 * initContents wraps that same topicList, so notifying it shows the new page. SHOW_DIALOG and
 * DISMISS_DIALOG messages to handler manage a loading dialog that is created on first use and
 * reused.
 */
package com.dalmeto.wenyi.question;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.QuestionSearchAdapter;
import com.dalmeto.wenyi.center.CenterLoginActivity;
import com.dalmeto.wenyi.encapsulation.Parameter;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.CookTopic;
import com.dalmeto.wenyi.model.WenyiUser;
import com.dalmeto.wenyi.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionSearchActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String LOGTAG = "QuestionActivity";
	private ImageView searchButton;
	private EditText searchEdit;
	private ListView searchQuestionList;
	List<CookTopic> topicList ;
	String action = "search";
	String keywords = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.question_search);
		super.onCreate(savedInstanceState);
		// Runs after the layout is set, so its findViewById calls find the views.
		init();
		
	}
	private void  init(){
		
		searchButton = (ImageView) findViewById(R.id.question_input_button);
		searchButton.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.question_input);
		searchQuestionList = (ListView) findViewById(R.id.question_list_search_result);
		// Created before initContents, which gives this instance to the adapter. After that it is
		// only cleared and refilled, never replaced.
		topicList = new ArrayList<CookTopic>();
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Each keystroke overwrites this field. The search started below keeps the value
				// it had when the key was typed.
				keywords = s + "";
								
				Log.d("search" ,"onTextChanged " +  keywords);
				
				// each change of the input starts a new search
				asyncGetDetail();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
				Log.d("search" , "beforeTextChanged " +  keywords);

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.d("search" , "afterTextChanged " +   s.toString());
			}
		});
		
		initContents();
		

	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so its messages
	 * and posted runnables run on the main thread in the order they were sent.
	 */
	private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
        	switch (msg.what)
        	{
        		case SHOW_DIALOG:
        			// The dialog is made once and kept in alertDialog for later messages.
        			if (alertDialog == null)
        				alertDialog = Util.showLoadDataDialog(QuestionSearchActivity.this);
		
        			if (!alertDialog.isShowing())
        			{
        				Log.d(LOGTAG, "SHOW_DIALOG");
					}
        			break;
        		
        		case DISMISS_DIALOG:
        			// searchAdapter is null until initContents has run. Notifying it makes the list
        			// pick up the topics put into topicList.
        			if (searchAdapter != null)
            		{
    					searchAdapter.notifyDataSetChanged();
    				}
        			// alertDialog is set by now because every sender queues SHOW_DIALOG before
        			// DISMISS_DIALOG on this handler, and they arrive in that order.
        			if (alertDialog.isShowing())
        			{
        				Log.d(LOGTAG, "DISMISS_DIALOG");
        				alertDialog.cancel();
					}
        			break;
        			
        	}
        }
    };

	
	
	@Override
	public void onClick(View v) {
		
		// Only the search button is given this listener, in init.
		switch(v.getId()){
		case R.id.question_input_button:
			// Without a logged-in user the login screen opens instead, and the typed text stays in
			// the box.
			if (isLogin()) 
			{
				publishQuestion();
			}else{
				Intent intent = new Intent();
				intent.setClass(QuestionSearchActivity.this, CenterLoginActivity.class);
				startActivity(intent);
			}
		break;
		}
		
	}
	private void publishQuestion() {
		WenyiUser user = Util.getUserData(this);
		String questionContent = searchEdit.getEditableText().toString();
		// Empty text shows a toast and keeps the screen. Non-empty text goes to CreateNewQuestion
		// as the "content" extra.
		if(questionContent!=null && !"".equals(questionContent)){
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
			
			Intent intent = new Intent(QuestionSearchActivity.this,CreateNewQuestion.class);
			intent.putExtra("content", questionContent);
			startActivity(intent);
			// Finishing removes this search screen, so leaving CreateNewQuestion does not return
			// here.
			finish();
		}else{
			Toast.makeText(QuestionSearchActivity.this, this.getString(R.string.need_to_input_question), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void post(final String url,final List<Parameter> parameters){
		new Thread(){
			public void run() {
				super.run(); 
				try {
					// Queued before the request so the dialog exists by the time DISMISS_DIALOG
					// arrives. If httpPost2 throws, the catch runs and no DISMISS_DIALOG is sent.
					handler.sendEmptyMessage(SHOW_DIALOG);  
					
					SyncHttp syncHttp = new SyncHttp();
					Log.d(LOGTAG,"httpPost start ");
					Map<String,String> result = syncHttp.httpPost2(url, parameters);
					Log.d(LOGTAG,"httpPost end "+"result " + result.get("statusCode") + ",response " + result.get("response") );
					
					Message msg = new Message();
					msg.what = DISMISS_DIALOG;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	
	private AlertDialog alertDialog = null;
	private QuestionSearchAdapter searchAdapter = null;
	/**
	 * Message codes, compared only in the handler's switch; they just need to differ.
	 */
	private static final int SHOW_DIALOG = 100;
	private static final int DISMISS_DIALOG = 101;

	
	/**
	 * Every call starts its own thread, so fast typing can run several searches at once. Each
	 * keeps the keyword it searched for, and its page fills topicList only while that keyword is
	 * still keywords; a page for an older keyword is dropped.
	 */
	private void asyncGetDetail()
	{
		// Read on the main thread before the worker starts. Typing "a" then "ab" starts two
		// threads searching "a" and "ab". If the "a" page lands after keywords became "ab", the
		// check below drops it.
		final String searched = keywords;
		new Thread()
		{
			public void run()
			{
				super.run();
				handler.sendEmptyMessage(SHOW_DIALOG);  
				final List<CookTopic> page = httpGetDetailData(action,searched);
				// The list and adapter are changed only inside this runnable, on the main thread,
				// never from the worker.
				handler.post(new Runnable() {
					public void run() {
						if (!searched.equals(keywords)) {
							return;
						}
						topicList.clear();
						topicList.addAll(page);
						// searchAdapter was set by initContents during onCreate, before any typing
						// can start a search.
						searchAdapter.notifyDataSetChanged();
					}
				});
				// Queued after the refill runnable, so the DISMISS_DIALOG case runs once the list
				// is already updated.
				handler.sendEmptyMessage(DISMISS_DIALOG);  
			}
		}.start();
	}
	
	
	
	/**
	 * Returns the topics of the "datas" array, which asyncGetDetail puts in topicList on the main
	 * thread. A null or empty response gives none. A missing key makes getString throw, which ends
	 * the loop with the earlier topics kept.
	 */
	private List<CookTopic> httpGetDetailData(String action,String keywork){
		
		
		// A fresh list per call, so concurrent searches never write to the same page.
		List<CookTopic> page = new ArrayList<CookTopic>();
		
		String url = "http://cookbook.example/services/mobileapp/topichandler.ashx";
		String para;

		// encoded, so a space, & or = stays part of the keyword
		String utf8keyword = Uri.encode(keywork);
		
		// For the keyword "a b&c" this gives "action=search&keyword=a%20b%26c".
		para = "action=search&keyword="+utf8keyword;
		Log.d(LOGTAG, "para: " + para);
		SyncHttp syncHttp = new SyncHttp();
		try {
			String retStr = syncHttp.httpGet(url, para);
			
			if(retStr!=null && !"".equals(retStr)){
				JSONObject jsonobject = new JSONObject(retStr);
				JSONArray topicArray = jsonobject.getJSONArray("datas");
				
				for (int j = 0; j < topicArray.length(); j++) {
					JSONObject topicObject = topicArray.getJSONObject(j);
					CookTopic topic = new CookTopic();
					topic.setID(topicObject.getString("ID"));
					topic.setGuid(topicObject.getString("Guid"));
					topic.setMainContent(topicObject.getString("MainContent"));
					topic.setComment(topicObject.getString("Comment"));
					topic.setTimeLine(topicObject.getString("TimeLine"));
					topic.setUserGuid(topicObject.getString("UserGuid"));
					topic.setNickName(topicObject.getString("NickName"));
					topic.setImageUrl(topicObject.getString("ImageUrl"));
					topic.setSetScore(topicObject.getString("SetScore"));
			
					page.add(topic);
				}
			}

		} catch (Exception e) {
			// Prefixing "" turns a null message into the text "null".
			Log.d(LOGTAG, "" + e.getMessage());
			e.printStackTrace();
		}
		return page;
	}

	/**
	 * Empties the list by removing its first element once per original element; with three topics
	 * it removes index 0 three times. A null or empty list returns at once.
	 */
	private void removeAllData(List<CookTopic> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		int j = list.size();
		for (int i = 0; i < j; i++) {
			list.remove(0);
		}
	}
	
	private void initContents()
	{
		
		// The adapter wraps this same topicList instance. Refilling the list in asyncGetDetail
		// changes what is shown after notifyDataSetChanged.
		searchAdapter = new QuestionSearchAdapter(this, topicList, searchQuestionList);
		// A tap reads the topic at that position from the adapter's item list. It then opens
		// QuestionCommentsInfoActivity with that topic's details and its guid as "tgid".
		searchQuestionList.setOnItemClickListener(new AdapterView.OnItemClickListener()  
		{   
			@Override  
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{   

				Intent intent = new Intent();
				CookTopic cookTopic = searchAdapter.getItemList().get(position);
				intent.putExtra("action", "topic");
				intent.putExtra("nickName", cookTopic.getNickName());
				intent.putExtra("timeLine", cookTopic.getTimeLine());
				intent.putExtra("imageUrl", cookTopic.getImageUrl());
				intent.putExtra("mainContent", cookTopic.getMainContent());
				intent.putExtra("tgid", searchAdapter.getItemList().get(position).getGuid());
				intent.setClass(QuestionSearchActivity.this, QuestionCommentsInfoActivity.class);
				startActivity(intent);
				}  
		});
		searchQuestionList.setAdapter(searchAdapter);
		// A cache color hint of 0 is transparent, so the list's background shows while it scrolls.
		searchQuestionList.setCacheColorHint(0);  
	}
	
	
	
}
