/*
 * Loads the first page of topics sorted by date when the screen opens, and lists them. init makes
 * topicList and calls asyncGetDetail. Its worker thread sends SHOW_DIALOG, fills topicList through
 * httpGetDetailData, then sends DISMISS_DIALOG. The handler's DISMISS_DIALOG case builds the
 * adapter and tap listener in initContents and hides the dialog, and a runnable posted after it
 * notifies the adapter.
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

public class TimeTopicList extends Activity {

	private static final String LOGTAG = "QuestionActivity";
	private ListView contentScroll;
	/**
	 * Static, so every instance shares it. It is only read here, as the sort parameter.
	 */
	private static String sort = "date";
	List<CookTopic> topicList;
	String action = "list";
	String pi = "1";
	String psize = "10";
	String ugid = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.cooktopic_list);
		init();

	}

	private void init() {
		contentScroll = (ListView) this
				.findViewById(R.id.cook_topic_content_scroll);
		topicList = new ArrayList<CookTopic>();

		asyncGetDetail();

	}

	/**
	 * Runs on the main thread, where the activity built it, and handles messages in the order they
	 * were sent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG:
				if (alertDialog == null)
					alertDialog = Util.showLoadDataDialog(TimeTopicList.this);

				if (!alertDialog.isShowing()) {
					Log.d(LOGTAG, "SHOW_DIALOG");
					alertDialog.show();
				}
				break;

			case DISMISS_DIALOG:
				// Builds the adapter over the already filled topicList; each DISMISS_DIALOG would
				// build a new one.
				initContents();
				if (alertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}
				break;

			}
		}
	};
	private AlertDialog alertDialog = null;
	private CookTopicAdaptre adapter = null;
	private static final int SHOW_DIALOG = 100;
	private static final int DISMISS_DIALOG = 101;

	private void asyncGetDetail() {
		new Thread() {
			public void run() {
				super.run();
				handler.sendEmptyMessage(SHOW_DIALOG);
				// Fills topicList on this worker thread before DISMISS_DIALOG is queued, so
				// initContents sees the finished list.
				httpGetDetailData(action, pi, sort);
				handler.sendEmptyMessage(DISMISS_DIALOG);
				// Queued after DISMISS_DIALOG, so initContents has set adapter before
				// notifyDataSetChanged runs.
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	private void httpGetDetailData(String action, String pi, String sort) {

		String url = "http://cookbook.example/services/mobileapp/topichandler.ashx";
		String para;

		// With the defaults this is "action=list&sort=date&pi=1".
		para = "action=" + action + "&sort=" + sort + "&pi=" + pi;
		Log.d(LOGTAG, "para: " + para);
		SyncHttp syncHttp = new SyncHttp();
		try {
			String retStr = syncHttp.httpGet(url, para);
			// A null, empty or non-JSON response, or one without a "datas" array, throws into the
			// catch. topicList then keeps only the topics added so far.
			JSONObject jsonobject = new JSONObject(retStr);
			JSONArray topicArray = jsonobject.getJSONArray("datas");
			for (int j = 0; j < topicArray.length(); j++) {
				JSONObject topicObject = topicArray.getJSONObject(j);
				CookTopic topic = new CookTopic();
				topic.setID(topicObject.getString("ID"));
				topic.setGuid(topicObject.getString("Guid"));
				topic.setMainContent(topicObject.getString("MainContent"));
				topic.setComment(topicObject.getString("Comment"));
				topic.setImageUrl(topicObject.getString("ImageUrl"));
				topic.setNickName(topicObject.getString("NickName"));
				topic.setTimeLine(topicObject.getString("TimeLine"));
				topicList.add(topic);
			}

		} catch (Exception e) {
			Log.d(LOGTAG, "" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void initContents() {
		adapter = new CookTopicAdaptre(this, topicList, contentScroll);
		// A tap opens the tapped topic with its answers, by its guid.
		contentScroll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("action", "topic");
				// position indexes topicList, the same list the adapter shows.
				intent.putExtra("tgid", topicList.get(position).getGuid());
				intent.setClass(TimeTopicList.this, QuestionCommentsInfoActivity.class);
				startActivity(intent);
			}
		});

		contentScroll.setAdapter(adapter);

	}

}
