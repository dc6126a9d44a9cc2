/*
 * Lists the current user's topics sorted by date, one page number at a time, and lets the user
 * open or delete them. init starts the first fetch on a background thread; the main-thread Handler
 * appends each page to topicList and calls initContents. initContents builds the adapter and its
 * click, delete and scroll listeners on the first non-empty page and only refreshes it afterwards.
 * When a scroll stops on the last row and no load or delete is running, the page number is raised
 * and the next page is fetched; a failed fetch rolls the number back. The delete callback sends a
 * del request and removes the row when the reply flag is "t".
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
import com.dalmeto.wenyi.adapter.MyCookTopicAdaptre;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.CookTopic;
import com.dalmeto.wenyi.question.QuestionCommentsInfoActivity;
import com.dalmeto.wenyi.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyQuestionActivity extends BaseActivity implements View.OnClickListener,MyBaseAdapter.MyClickListener,AdapterView.OnItemClickListener{
	private static final String LOGTAG = "MyQuestionActivity";

	/**
	 * Static, so it is shared by every instance; only "date" produces rows in httpGetDetailData.
	 */
	private static String sort = "date";
	private TextView myQuestion;
	/**
	 * Receives every fetched page and is handed to the adapter when initContents first builds it.
	 */
	List<CookTopic> topicList;
	String action = "list";
	/**
	 * Page number sent as pi, starting at 1; raised before each scroll load and lowered again when
	 * that fetch fails.
	 */
	int timePi = 1;
	String psize = "10";
	String ugid = "";
	 private AlertDialog alertDialog = null;
	 /**
	  * Created on the main thread, so list and view updates here are on that thread; codes are 100
	  * show dialog, 101 append page, 116 delete done, 119 delete failed.
	  */
	 private Handler handler = new Handler() {
		    @Override
	        public void handleMessage(Message msg) {
	            switch(msg.what) {
	                case 100: {
	                    if (alertDialog == null) {
	                    	alertDialog = Util.showLoadDataDialog(MyQuestionActivity.this);
	                    }
	                    if (!alertDialog.isShowing()) {
	                    	Log.d(LOGTAG, "SHOW_DIALOG");
	                    	alertDialog.show();
	                    }
	                    break;
	                }
	                case 101: {
	                	// The page is never null because httpGetDetailData returns an empty list
	                	// on failure.
	                	topicList.addAll((List<CookTopic>) msg.obj);
	                	initContents();
	                	if (alertDialog.isShowing()){
	                    	Log.d(LOGTAG, "DISMISS_DIALOG");
	                        alertDialog.cancel();
	                	}
	                    break;
	                }
	                case 116:
	                	isBusyTime = false;
	                	// delPosition was stored by deleteItem before the delete thread started.
	                	timeAdapter.getItemList().remove(delPosition);
	            		if (timeAdapter.getCount() == 0)
	            		    myQuestion.setVisibility(View.VISIBLE);
	            		else
	            			myQuestion.setVisibility(View.GONE);
	            		timeAdapter.notifyDataSetChanged();
	            		Toast.makeText(MyQuestionActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
	            		break;
	                case 119:
            		    isBusyTime = false;
            		    Toast.makeText(MyQuestionActivity.this, getString(R.string.delete_error), Toast.LENGTH_SHORT).show();
            	    	break;
	            }
	        }
	    };
	    
	    /**
	     * True only while the last visible row is the last row in the list, as computed in
	     * onScroll.
	     */
	    private boolean isTimeLast;
		/* 最后一项 */
		private int timeLastItem;
		private ListView timeTopicList;
		private MyCookTopicAdaptre timeAdapter = null;
		/**
		 * Blocks scroll loads while a page load or delete runs.
		 */
		private boolean isBusyTime = false;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.myquestion_new);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init(){
		this.myQuestion = (TextView) findViewById(R.id.my_question_tip_view);
	    // Reset on each start because the static value outlives earlier instances.
	    sort = "date";
		ugid = Util.getUserData(this).get_userguid();
		timeTopicList = (ListView)  findViewById(R.id.cook_topic_list_time);
		topicList = new ArrayList<CookTopic>();
		asyncGetDetail();
	}
	@Override
	public void onClick(View v) {
		
		
	}
//请求详情
	private void asyncGetDetail() {
		new Thread() {
			public void run() {
				super.run();
				handler.sendEmptyMessage(100);
				handler.obtainMessage(101, httpGetDetailData(action,timePi+"",sort)).sendToTarget();
				handler.post(new Runnable() {

					@Override
					public void run() {
					}
				});	
			}
		}.start();
	}
//加载更多详情
	private void asyncGetDetailMore() {
		new Thread() {
			public void run() {
				super.run();
				// The flag is cleared right after 101 is posted, before the main thread has
				// appended the rows.
				isBusyTime = true;
				handler.sendEmptyMessage(100);
				handler.obtainMessage(101, httpGetDetailData(action,timePi+"",sort)).sendToTarget();
				isBusyTime = false;
				handler.post(new Runnable() {

					@Override
					public void run() {
					}
				});	
			}
		}.start();
	}
	
	private List<CookTopic> httpGetDetailData(String action,String pi,String sort) {
		List<CookTopic> page = new ArrayList<CookTopic>();

		String url ="http://cooking.example/services/app/topichandler.ashx";
		// Example: action "list", pi "2" and ugid U give "action=list&sort=date&pi=2&ugid=U".
		String para ="action="+action+"&sort="+sort+"&pi="+pi+ "&ugid=" +ugid ;
		Log.d(LOGTAG, "para: "+para);
		SyncHttp syncHttp = new SyncHttp();
		String retStr = null;
		try {
			retStr = syncHttp.httpGet(url, para);
			// A null reply or missing "datas" throws here and is handled by the catch below.
			JSONObject jsonOb = new JSONObject(retStr);
			JSONArray topicArray = jsonOb.getJSONArray("datas");
			CookTopic cookTopic = null;
			for(int j = 0; j < topicArray.length(); j++){
				JSONObject topicObject = topicArray.getJSONObject(j);
				cookTopic = new CookTopic();
				cookTopic.setID(topicObject.getString("ID"));
				cookTopic.setGuid(topicObject.getString("Guid"));
				cookTopic.setMainContent(topicObject.getString("MainContent"));
				cookTopic.setComment(topicObject.getString("Comment"));
				cookTopic.setImageUrl(topicObject.getString("ImageUrl"));
				cookTopic.setNickName(topicObject.getString("NickName"));
				cookTopic.setTimeLine(topicObject.getString("TimeLine"));
				// Rows are kept only for the "date" sort; any other sort returns an empty page.
				if("date".equals(sort)){
					page.add(cookTopic);
				}else if("comment".equals(sort)){
				}
			}
		} catch (Exception e) {
			Log.d(LOGTAG, ""+e.getMessage());
			e.printStackTrace();
			// Rolls back the page that failed so the next scroll asks for it again; for example
			// timePi 3 becomes 2, and timePi 1 would drop to 0 and is reset to 1.
			if("date".equals(sort)){
				timePi--;
				if(timePi == 0){
					timePi = 1;
				}
			}
		}
		return page;
	}

	private void initContents() {
		// Once the adapter exists it only refreshes; an empty adapter shows the tip, and the tip
		// is not hidden here.
		if(timeAdapter != null){
	    	if(timeAdapter.getCount() == 0)
	    		myQuestion.setVisibility(View.VISIBLE);
	    	else
	    		timeAdapter.notifyDataSetChanged();
	    }else{
	    		// An empty first page shows the tip and leaves the adapter null, so the next code
	    		// 101 comes back to this branch.
	    		if(topicList != null && topicList.size() == 0){
	    			myQuestion.setVisibility(View.VISIBLE);
	    		}else{
	    			myQuestion.setVisibility(View.GONE);
	    			if("date".equals(sort)){
	    				timeAdapter = new MyCookTopicAdaptre(this,topicList,timeTopicList);
	    			
	    				timeTopicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    					@Override
	    					public void onItemClick(AdapterView<?> parent,
	    							View view, int position, long id) {
	    						Intent intent = new Intent();
	    						// Reads the row from the adapter's list at the tapped position.
	    						CookTopic cookTopic = timeAdapter.getItemList().get(position);
	    						intent.putExtra("action", "topic");
	    						intent.putExtra("nickName",  cookTopic.getNickName());
	    						intent.putExtra("timeLine",  cookTopic.getTimeLine());
	    						intent.putExtra("imageUrl",  cookTopic.getImageUrl());
	    						intent.putExtra("mainContent",  cookTopic.getMainContent());
	    						intent.putExtra("tgid",timeAdapter.getItemList().get(position).getGuid());
	    						intent.setClass(MyQuestionActivity.this, QuestionCommentsInfoActivity.class);
	    						startActivity(intent);
	    					}
	    				});
	    				
	    				// Routes the adapter's delete button to deleteItem.
	    				timeAdapter.setMyclickListener(this);
	    				timeTopicList.setAdapter(timeAdapter);
	    				// A cache color hint of 0 makes the scrolling background transparent.
	    				timeTopicList.setCacheColorHint(0);
	    				
	    				//滚动条监听器
	    				timeTopicList.setOnScrollListener(new AbsListView.OnScrollListener() {
	    					public void onScrollStateChanged(AbsListView view, int scrollState) {
	    						if ( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){  
	    							// Loads only when scrolling has stopped on the last row and no
	    							// load or delete is running.
	    							if(isTimeLast && !isBusyTime){
	    								 timePi++;
	    								 asyncGetDetailMore();
	    							}
	    						}
	    					}  

	    					public void onScroll(AbsListView view, int firstVisibleItem,
	    							int visibleItemCount, int totalItemCount) {
	    						// Example: first visible 3 and 7 visible gives index 9; with 10
	    						// rows total, 9 == 9, so isTimeLast is true.
	    						timeLastItem = firstVisibleItem + visibleItemCount - 1;
	    						if(timeLastItem !=totalItemCount-1){
	    							isTimeLast = false;
	    						} else {
	    							isTimeLast = true;
	    						}
	    					}
	    				});	
	    			}
	    		}
	    	}
	}

	private int delPosition = -1;
	@Override
	public void deleteItem(int position,String oguid) {
		// Stored before the request so code 116 removes the right row.
		delPosition = position;
		deleteRemoteItem(oguid);
	}
	
	private void deleteRemoteItem(final String guid) {
		new Thread() {
			public void run() {
				super.run();
				// Marks busy so a scroll cannot start a page load while the delete runs.
				isBusyTime = true;
				handler.sendEmptyMessage(115);
				String result = httpDelData("del", guid);
				if ("t".equals(result)) {
					handler.sendEmptyMessage(116);
				} else
					handler.sendEmptyMessage(119);
			}
		}.start();
	}
	
	
	private String httpDelData(String action, String guid) {
		String flag = "f";
		String url = "http://cooking.example/services/app/topichandler.ashx";
		// Sends userGuid and pwd rather than ugid; the pwd segment is removed before logging.
		String para = "action=" + action + "&tgid=" + guid + "&ugid=" + userGuid + "&pwd=" + pwd;
		Log.d(LOGTAG, "httpGetData para: " + para.replace("&pwd=" + pwd, ""));
		SyncHttp syncHttp = new SyncHttp();
		try {
			String retStr = syncHttp.httpGet(url, para);
			Log.d(LOGTAG, "httpGetData retStr: " + retStr);
			JSONObject jobject = new JSONObject(retStr);
			// Any network or JSON error leaves flag as "f", which deleteRemoteItem reports as 119.
			flag = jobject.getString("flag");
		} catch (Exception e) {
			Log.d(LOGTAG, "" + e.getMessage());
			e.printStackTrace();
			return flag;
		}
		return flag;
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Reads from topicList and passes the topic's display fields along with its Guid as tgid.
		CookTopic cookTopic = topicList.get(position);
		Intent intent = new Intent();
		intent.putExtra("action", "topic");
		intent.putExtra("nickName",  cookTopic.getNickName());
		intent.putExtra("timeLine",  cookTopic.getTimeLine());
		intent.putExtra("imageUrl",  cookTopic.getImageUrl());
		intent.putExtra("mainContent",  cookTopic.getMainContent());
		intent.putExtra("tgid",cookTopic.getGuid());
		intent.setClass(this, QuestionCommentsInfoActivity.class);
		if (null != intent) {
			startActivity(intent);
		}
		Log.d(LOGTAG, "onItemSelected");
	}

}
