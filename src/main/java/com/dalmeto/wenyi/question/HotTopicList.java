/*
 * Shows topics sorted by comment count, fetched from the topic handler on a background thread. The
 * worker sends 100 to show a loading dialog, then runs a blocking GET that turns each element of
 * the response's "datas" array into a CookTopic added to the shared topicList. It then sends 101
 * to build the adapter and hide the dialog, and finally posts a runnable that refreshes the
 * adapter. Tapping a row opens that topic's comments by its guid.
 */
package com.dalmeto.wenyi.question;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.CookTopicAdaptre;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.CookTopic;
import com.dalmeto.wenyi.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotTopicList extends Activity {
	private static final String LOGTAG = "HotTopicList";
	private ListView contentScroll;
	/**
	 * Written by the worker thread, then read by the adapter and the click listener.
	 */
	List<CookTopic> topicList;
	String action = "list";
	String pi = "1";
	String psize = "10";
	String ugid = "";
	/**
	 * Sent as the sort value on every request; it is static, so all instances share it.
	 */
	private static String sort = "comment";
    private AlertDialog alertDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cooktopic_list);
		init();
	}
	
	private void init() {
		contentScroll = (ListView)findViewById(R.id.cook_topic_content_scroll);
		topicList = new ArrayList<CookTopic>();
		asyncGetDetail();
	}
	
	private void asyncGetDetail() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				handler.sendEmptyMessage(100);
				httpGetDetailData(action, pi, sort);
				handler.sendEmptyMessage(101);
				
				// Queued after message 101 on the same handler, so initContents has already
				// created the adapter when this runs.
				handler.post(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	/**
	 * Builds a query such as action=list&sort=comment&pi=1. Any failure, whether network, a
	 * missing key or non-JSON text, is logged and stops parsing. Topics added before the failure
	 * stay in the list, and the dialog still closes because 101 is sent regardless.
	 */
	private void httpGetDetailData(String action,String pi,String sort) {
		String url = "http://service.example/services/app/topichandler.ashx";
		String para = "action="+action+"&sort="+sort+"&pi="+pi;
		
		Log.d(LOGTAG, "para: "+para);
		SyncHttp syncHttp = new SyncHttp();
		try {
			String retStr=syncHttp.httpGet(url, para);
			JSONObject jsonObject = new JSONObject(retStr);
			JSONArray topicArray = jsonObject.getJSONArray("datas");
			// Each entry needs all seven string keys, because getString throws on a missing one
			// and ends the loop at that item.
			for (int i = 0; i < topicArray.length(); i++) {
				JSONObject topicObject = topicArray.getJSONObject(i);
				CookTopic cookTopic = new CookTopic();
				cookTopic.setID(topicObject.getString("ID"));
				cookTopic.setGuid(topicObject.getString("Guid"));
				cookTopic.setMainContent(topicObject.getString("MainContent"));
				cookTopic.setComment(topicObject.getString("Comment"));
				cookTopic.setImageUrl(topicObject.getString("ImageUrl"));
				cookTopic.setNickName(topicObject.getString("NickName"));
				cookTopic.setTimeLine(topicObject.getString("TimeLine"));
				topicList.add(cookTopic);
			}
		} catch (Exception e) {
			// getMessage can be null; appending "" keeps the logged text from being null.
			Log.d(LOGTAG, e.getMessage()+"");
			e.printStackTrace();
		}
	}
	
	 private  Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					// loading started: show the loading dialog
					case 100:
						if (alertDialog == null) {
							alertDialog = Util.showLoadDataDialog(HotTopicList.this);
						}
						if (!alertDialog.isShowing()) {
							Log.d(LOGTAG, "SHOW_DIALOG");
							alertDialog.show();
						} 
						break;
					// loading finished: fill the list and hide the dialog
					case 101:
						initContents();
						// Message 100 ran first and created the dialog, so it is not null here.
						if (alertDialog.isShowing()) {
							Log.d(LOGTAG, "DISMISS_DIALOG");
							alertDialog.cancel();
						}
						break;
				}
			}

		};
	
	private CookTopicAdaptre adapter = null;
	private void initContents() {
		// Wraps the same topicList that the worker filled, so rows and click positions index the
		// same list.
		adapter = new CookTopicAdaptre(this, topicList,contentScroll);
		contentScroll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			
				// Opens the tapped topic with its answers, by its guid.
				Intent intent = new Intent();
				intent.putExtra("action", "topic");
				// The position is used directly as an index into topicList.
				intent.putExtra("tgid", topicList.get(position).getGuid());
				intent.setClass(HotTopicList.this, QuestionCommentsInfoActivity.class);
				startActivity(intent);
			}
			
		            } );

		contentScroll.setAdapter(adapter);
		
	}

}
