/*
 * Shows the current user's messages as a paged list and lets the user open or delete them. Each
 * page is fetched on a background thread and sent to a main-thread Handler by message code, which
 * appends the rows and shows or hides the empty tip. The Timeline of the last row fetched becomes
 * the cursor for the next page, which is requested when a scroll stops near the end and no load or
 * delete is running. After each page fetch, a second thread sends a del request to the message
 * handler for the user id. Tapping a row opens a detail screen chosen by the row's type, and the
 * adapter's delete callback removes the row once the server replies "t".
 */
package com.dalmeto.wenyi.center;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.MyBaseAdapter;
import com.dalmeto.wenyi.adapter.MyMessagesCenterAdapter;
import com.dalmeto.wenyi.cookbook.CookBookDetailActivity;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.homework.WenyiHomeworkDetail;
import com.dalmeto.wenyi.model.MyMessages;
import com.dalmeto.wenyi.question.QuestionCommentsInfoActivity;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.welcome.EveryDayChartDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMessagesActivity extends BaseActivity  implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener,MyBaseAdapter.MyClickListener{
	private static final String LOGTAG = "MyMessagesActivity";
	private ListView commentList;
	AlertDialog alertDialog;
	/**
	 * Index just past the last visible row, computed in onScroll as first visible index plus
	 * visible count.
	 */
	private int lastVisiableItme;
	private TextView myMessage;
	private String mAction = "reclist";
	/**
	 * Paging cursor: empty means the first request (op=1); otherwise it is sent as timeline with
	 * op=0. httpGetData overwrites it from each row parsed.
	 */
	private String timeLine = "";
	/**
	 * Set true by the loader and delete threads; cleared on the main thread by code 101 only when
	 * the list is non-empty, and by codes 116 and 119.
	 */
	private boolean isBusy = false;
	private MyMessagesCenterAdapter adapter = null;
	String ugid = "";
	String preTimeLine = null;
	int op = 0;
	
	/**
	 * Created on the main thread, so every case below runs there and may touch views; codes are
	 * 100 show dialog, 101 append page, 116 delete done, 119 delete failed.
	 */
	private Handler handler = new Handler() {
		 public void handleMessage(Message msg) {
	         switch (msg.what) {
	         case 100:
	        	 // The dialog is created once and reused for every later load.
	        	 if (alertDialog == null) {
 					alertDialog = Util.showLoadDataDialog(MyMessagesActivity.this);
 				 }
 				 if (!alertDialog.isShowing()) {
 					Log.d(LOGTAG, "SHOW_DIALOG");
 					alertDialog.show();
 				  }
	        	 break;
	         case 101:
	        	 // msg.obj is the list returned by httpGetData, which is empty rather than null
	        	 // when the request or parsing fails.
	        	 adapter.getItemList().addAll((List<MyMessages>) msg.obj);
	        	 if (adapter.getCount() == 0)
	        		 myMessage.setVisibility(View.VISIBLE);
	        	 else {
	        		 myMessage.setVisibility(View.GONE);
	        		 adapter.notifyDataSetChanged();
	        		 isBusy = false;
	        	 }
	        	 // alertDialog is already set here because the loader thread sends 100 before 101
	        	 // and the Handler processes them in order.
	        	 if (alertDialog.isShowing()) {
  					Log.d(LOGTAG, "DISMISS_DIALOG");
  					alertDialog.cancel();
  				  }
	        	 break;
	         case 116:
	     		isBusy = false;
	     		// optPosition was stored by deleteItem before the delete thread started; this
	     		// removes by index.
	     		adapter.getItemList().remove(optPosition);
	     		if (adapter.getCount() == 0)
	     		    myMessage.setVisibility(View.VISIBLE);
	     		else
	     			myMessage.setVisibility(View.GONE);
	     		Toast.makeText(MyMessagesActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
	     		adapter.notifyDataSetChanged();
	     	 break;
	         case 119:
	     	    isBusy = false;
	     	    Toast.makeText(MyMessagesActivity.this, getString(R.string.delete_error), Toast.LENGTH_SHORT).show();
	     	    adapter.notifyDataSetChanged();
	     	 break;
	         } 
		 }  
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_message_list);
		super.onCreate(savedInstanceState);
		initView();
		// ugid must be set before loadMoreData because httpGetData reads it on the worker thread.
		ugid = Util.getUserData(this).get_userguid();
		loadMoreData();
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so later requests use the current user id.
		ugid = Util.getUserData(this).get_userguid();
	}
	
	private void initView() {
		commentList = (ListView)findViewById(R.id.comment_list);
		if (commentList == null)
			Log.e(LOGTAG, "onCreate: initView Failed to get everyday_chartslist ListView");
		
		// Starts empty; each fetched page is appended to this adapter's item list.
		adapter = new MyMessagesCenterAdapter(this, new ArrayList<MyMessages>());
		adapter.setMyclickListener(this);
		commentList.setAdapter(adapter);
		commentList.setOnItemClickListener(this);
		commentList.setOnScrollListener(this);
		myMessage = (TextView)findViewById(R.id.my_message_tip_view);
	}
	
	 private void loadMoreData() {
		  // Runs the network work off the main thread: mark busy, show the dialog, fetch and post
		  // the page, then send the del request.
		  new Thread() {
			public void run() {
				super.run();
				isBusy = true;
				handler.sendEmptyMessage(100);
				handler.obtainMessage(101, httpGetData(mAction, timeLine)).sendToTarget();
				// Called only after httpGetData has returned, so the del request always follows
				// the page fetch.
				setMessageState();
			}
		  }.start();
	 }
	 
	 
	 /**
	  * Example: with an empty timeLine and ugid U the query is "action=reclist&ugid=U&op=1"; after
	  * a page whose last row had Timeline T it becomes "action=reclist&ugid=U&op=0&timeline=T".
	  */
	 private List<MyMessages> httpGetData(String action, String timeLine) {
			List<MyMessages> page = new ArrayList<MyMessages>();
			String url = "http://cooking.example/services/app/commenthandler.ashx";
			String para = "action=" + action + "&ugid=" + ugid;
			if ("".equals(timeLine) || null == timeLine) {
				para += "&op=1";
			}
			else
				para += "&op=0&timeline=" + timeLine;  
			Log.d(LOGTAG, "httpGetData para: " + para);
			SyncHttp syncHttp = new SyncHttp();
			try {
				String retStr = syncHttp.httpGet(url, para);
				MyMessages message;
				JSONObject jsonObject;
				// A null or empty reply yields an empty page without touching timeLine.
				if(retStr != null && !"".equals(retStr)){
					JSONObject jobject = new JSONObject(retStr);
					// A missing "datas" key or any bad row throws; the catch then returns only the
					// rows added before the error.
					JSONArray datas = jobject .getJSONArray("datas");
					Log.d(LOGTAG, datas.toString()+ "");
					for (int i = 0; i < datas.length(); i++) {
						jsonObject = (JSONObject) datas.opt(i);
						message = new MyMessages();
						message.setID(jsonObject.getString("ID"));
						message.setGuid(jsonObject.getString("Guid"));
						message.setOContent(jsonObject.getString("OContent"));
						message.setUserGuid(jsonObject.getString("UserGuid"));
						message.setNickName(jsonObject.getString("NickName"));
						// Written for each row, so after the loop the field holds the Timeline of
						// the last row in the page.
						this.timeLine = jsonObject.getString("Timeline");
						message.setTimeline(this.timeLine);
						message.setOGuid(jsonObject.getString("OGuid"));
						message.setOType(jsonObject.getString("OType"));
						message.setTopGuid(jsonObject.getString("TopGuid"));
						message.setTopContent(jsonObject.getString("TopContent"));
						message.setTopImage(jsonObject.getString("TopImage"));
						page.add(message);
					}
				}
			} catch (Exception e) {
				Log.d(LOGTAG, "" + e.getMessage());
				e.printStackTrace();
				return page;
			}
			return page;
		}
	 
	    private void setMessageState() {
		  new Thread() {
			public void run() {
				super.run();
				httpSetMessageState();
			}
		  }.start();
	 }
	 private void httpSetMessageState() {
			String url = "http://cooking.example/services/app/imhandler.ashx";
			// Sends only the user id; the reply is logged and not checked.
			String para = "action=del&ugid=" + ugid;
			Log.d(LOGTAG, "httpGetData para: " + para);
			SyncHttp syncHttp = new SyncHttp();
			try {
				String retStr = syncHttp.httpGet(url, para);
				Log.d(LOGTAG, "httpSetMessageState retStr: " + retStr);
			} catch (Exception e) {
				Log.d(LOGTAG, "httpSetMessageState " + e.getMessage());
				e.printStackTrace();
				return;
			}
	    }
	   
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// OType picks the target screen and TopGuid is passed under that screen's key; for example
		// "note" opens EveryDayChartDetailActivity with action=note and ngid=TopGuid. Any other
		// type starts nothing.
		final MyMessages msg = adapter.getItemList().get(position);
		String oType = msg.getOType();
		String topGuid = msg.getTopGuid();
		Intent intent = null;
		if ("topic".equals(oType)) {
			intent = new Intent();
			intent.putExtra("action", "topic");
			intent.putExtra("tgid", topGuid);
			intent.setClass(this, QuestionCommentsInfoActivity.class);
		} else if ("homework".equals(oType)) {
			intent = new Intent();
			intent.putExtra("action", "get");
			intent.putExtra("submitguid", topGuid);
			intent.setClass(this, WenyiHomeworkDetail.class);
		} else if ("note".equals(oType)) {
			intent = new Intent(MyMessagesActivity.this, EveryDayChartDetailActivity.class);
			intent.putExtra("action", "note");
			intent.putExtra("ngid", topGuid);
		} else if ("recipe".equals(oType)) {
			intent = new Intent();
			intent.setClass(this, CookBookDetailActivity.class);
			intent.putExtra("action", "detail");
			intent.putExtra("recipeguid", topGuid);
		}
		if (null != intent) {
			startActivity(intent);
		}
		Log.d("devtag", "onItemSelected");
	}
	  
	private boolean isLastRow = false;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		Log.d(LOGTAG, "firstVisibleItem " + firstVisibleItem + ",visibleItemCount " + visibleItemCount 
				+ ",totalItemCount " + totalItemCount + ",isBusy " + isBusy);
		
		// Example: first visible 5 and 6 visible gives 11; with 12 rows total, 11 >= 11, so the
		// end is reached. isLastRow is only reset after a load starts.
		lastVisiableItme = firstVisibleItem + visibleItemCount;
		if (lastVisiableItme >= totalItemCount - 1) {
			isLastRow = true;
		}
	}
 
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading waits until scrolling stops, so one fling triggers at most one request.
		if(isLastRow && !isBusy &&  scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){  
			loadMoreData();
			isLastRow = false;
        }  
	}
	
	int optPosition = -1;
	//删除留言
	@Override
	public void deleteItem(int position, String oguid) {
		// Stored before the request so the handler's code 116 knows which row to remove.
		optPosition = position;
		deleteRemoteItem(oguid);
	}
	
	private void deleteRemoteItem(final String guid) {
		new Thread() {
			public void run() {
				super.run();
				isBusy = true;
				handler.sendEmptyMessage(115);
				String result = httpDelData("del", guid);
				// Only "t" counts as success; the default "f" or any other reply sends 119.
				if ("t".equals(result)) {
					handler.sendEmptyMessage(116);
				} else
					handler.sendEmptyMessage(119);
			}
		}.start();
	}
   
	private String httpDelData(String action, String guid) {
		String flag = "f";
		String url = "http://cooking.example/services/app/commenthandler.ashx";
		String para = "action=" + action + "&recgid=" + guid + "&ugid=" + userGuid + "&pwd=" + pwd;
		// The pwd segment is stripped from the logged query.
		Log.d(LOGTAG, "httpGetData para: " + para.replace("&pwd=" + pwd, ""));
		SyncHttp syncHttp = new SyncHttp();
		try {
			String retStr = syncHttp.httpGet(url, para);
			Log.d(LOGTAG, "httpGetData retStr: " + retStr);
			// Any network or JSON error, including a null reply, leaves flag as "f".
			JSONObject jobject = new JSONObject(retStr);
			flag = jobject.getString("flag");
		} catch (Exception e) {
			Log.d(LOGTAG, "" + e.getMessage());
			e.printStackTrace();
			return flag;
		}
		return flag;
	}
}
