/*
 * Shows the signed-in user's own comments as a paged list, loaded on a background thread and
 * handed to the UI through a Handler. onResume reads the credentials and calls loadMoreData, whose
 * worker posts message 100 to show the loading dialog, then 101 with the page parsed by
 * httpGetData, which the handler appends to the adapter. Scroll callbacks ask for the next page,
 * keyed by the last item's Timeline, once scrolling stops near the end and no load is running.
 * Tapping a row opens a detail screen chosen by the comment's OType, and the adapter's delete
 * callback sends a request whose reply flag selects message 116 (remove the row) or 119 (error
 * toast). isBusy, timeLine, optPosition, url and para are shared between the worker threads and
 * the handler.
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
import com.dalmeto.wenyi.adapter.MyCookbookRecipeComments;
import com.dalmeto.wenyi.cookbook.CookBookDetailActivity;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.homework.WenyiHomeworkDetail;
import com.dalmeto.wenyi.model.CaipuComments;
import com.dalmeto.wenyi.question.QuestionCommentsInfoActivity;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.welcome.EveryDayChartDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTopicActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,MyCookbookRecipeComments.MyClickListener {
    AlertDialog alertDialog;
    private static final String LOGTAG = "MyTopicActivity";
    private ListView commentList; //讨论列表
    /**
     * One past the index of the last visible row, recomputed on every onScroll call.
     */
    private int lastVisiableItme;
    private TextView myTopic;
    private String recipeguid;
    /**
     * Sent as the action parameter of each list request.
     */
    private String mAction = "senlist";//话题是某人话题，此处得到senlist
    /**
     * Paging cursor: it starts from the "timeLine" intent extra, and httpGetData then overwrites
     * it with each parsed item's Timeline, so after a page it holds the last item's value.
     */
    private  String timeLine="";
    /**
     * Set by the worker threads and cleared in the handler; onScrollStateChanged starts no load
     * while it is true.
     */
    private boolean isBusy = false; //正忙

    private MyCookbookRecipeComments adapter = null;
    /**
     * Cursor of the last request sent; httpGetData skips the network call while timeLine still
     * equals it, so a load with no new cursor returns an empty page rather than the same items
     * again.
     */
    String preTimeLine = null;
    int op = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.my_topic_list);
        super.onCreate(savedInstanceState);
        initView();
        commentList.setDivider(null);//设置item器中间间隔为0
    }
    @Override
	protected void onResume() {
		super.onResume();
    	
    	// Uses the in-memory Util.wenyiUser when present and the stored user data otherwise; doing
    	// this in onResume sets the credentials before every load.
    	userGuid = Util.wenyiUser == null ? Util.getUserData(this).get_userguid() : Util.wenyiUser.get_userguid();
        pwd = Util.wenyiUser == null ? Util.getUserData(this).get_password() : Util.wenyiUser.get_password();
        
        // Runs on every resume, so coming back to this screen asks for another page; the
        // preTimeLine check keeps it from fetching the same cursor twice.
        loadMoreData();
	}
    private void initView() {
        myTopic=(TextView)findViewById(R.id.my_topic_tip_view);
        Intent intent = this.getIntent();
        recipeguid=intent.getStringExtra("recipeguid");
        timeLine=intent.getStringExtra("timeLine");
        //获取list
        commentList = (ListView) this.findViewById(R.id.comment_list);
        if (commentList == null) {
            Log.e(LOGTAG, "onCreate: initView Failed to get everyday_chartslist ListView");
        }
        // Starts empty; rows are added only by the handler on the main thread.
        adapter = new MyCookbookRecipeComments(this, new ArrayList<CaipuComments>());
        adapter.setMyclickListener(this);
        commentList.setAdapter(adapter);
        commentList.setOnItemClickListener(this);
        commentList.setOnScrollListener(this);
    }

    private void loadMoreData() {
        new Thread() {
            public void run() {
                super.run();
                isBusy = true;
                // Queued before 101, so the handler has created alertDialog by the time it is
                // asked to dismiss it.
                handler.sendEmptyMessage(100);
                // The HTTP call runs here on the worker thread; only the finished list crosses to
                // the UI thread, in msg.obj.
                handler.obtainMessage(101, httpGetData(mAction,recipeguid,timeLine)).sendToTarget();
            }
        }.start();
    }
    /**
     * 处理获取到的数据; 返回这一页, 由消息101加入adapter
     */
    private List<CaipuComments> httpGetData(String action, String recipeguid,String timeLine) {
    	List<CaipuComments> page = new ArrayList<CaipuComments>();
    	//1.加载需要的参数
    	String url="http://recipes.example/services/wenyiapp/commenthandler.ashx";
    	String para="action="+action+"&pagesize=10&ugid="+userGuid;
        // Example: the first call with timeLine "" and preTimeLine null sends op=1 with no
        // timeline. The next call carries the last item's Timeline and sends op=0 with it. A
        // further call before any new item arrives finds preTimeLine equal and returns an empty
        // list.
        if(preTimeLine == null || !preTimeLine.equals(timeLine)){
        	preTimeLine = timeLine;
        	// A null or empty cursor means the first page (op=1); any other cursor asks for the
        	// items after it (op=0).
        	if(!"".equals(timeLine) && timeLine != null){
        		para +="&op="+0+"&timeline="+timeLine;
        	}else {
        		para+="&op="+1;
			}
        	Log.d(LOGTAG, "httpGetData para: "+para);
        	//2.根据数据返回的值，进行添加
        	SyncHttp syncHttp = new SyncHttp();
        	String retStr;
        	try {
        		retStr = syncHttp.httpGet(url, para);
        		JSONObject jsonObj = new JSONObject(retStr);
        		JSONArray datas=jsonObj.getJSONArray("datas");
        		CaipuComments comment=null;
        		Log.d(LOGTAG, ""+datas.toString());
        		for (int i = 0; i < datas.length(); i++) {
        			JSONObject item=(JSONObject)datas.opt(i);
        			comment =new CaipuComments();
        			comment.setId(item.getString("ID"));
        			comment.setGuid(item.getString("Guid"));
        			comment.setCommentContent(item.getString("OContent"));
        			comment.setUserGuid(item.getString("UserGuid"));
        			comment.setNickName(item.getString("NickName"));
        			comment.setUserSmallImg(item.getString("ImageUrl"));
        			// Assigns the field rather than the parameter, so the cursor moves forward to
        			// the last item of this page.
        			this.timeLine=item.getString("Timeline");
        			comment.setDateCreated(this.timeLine);
        			
        			comment.setOGuid(item.getString("OGuid"));
        			comment.setOType(item.getString("OType"));
        			comment.setTopGuid(item.getString("TopGuid"));
        			comment.setTopContent(item.getString("TopContent"));
        			comment.setTopImage(item.getString("TopImage"));
        			page.add(comment);
				}
        	} catch (Exception e) {
        		Log.d(LOGTAG, ""+e.getMessage());
        		e.printStackTrace();
        		// Clearing this lets the same cursor be requested again on the next load; items
        		// parsed before the exception are still returned in page.
        		preTimeLine = null; // 这一页没取到, 下次再请求
			}
        }
        return page;
	}
    /**
     * 实现点击item事件，打开话题详细页面
     */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

        // Reads the row's OType and TopGuid to pick the target screen and its extras; any other
        // OType leaves intent null and opens nothing.
        CaipuComments comment=adapter.getItemList().get(position);
        String oType=comment.getOType();
        String topGuid=comment.getTopGuid();
        Intent intent=null;
        if("topic".equals(oType)){
        	intent=new Intent();
        	intent.putExtra("action","topic");
        	intent.putExtra("tgid",topGuid);
        	intent.setClass(this, QuestionCommentsInfoActivity.class);
        }else if("homework".equals(oType)){
        	intent=new Intent();
        	intent.putExtra("action", "get");
        	intent.putExtra("submitguid", topGuid);
        	intent.setClass(this, WenyiHomeworkDetail.class);
        }else if("note".equals(oType)){
        	intent = new Intent(this,EveryDayChartDetailActivity.class);
        	intent.putExtra("action", "note");
    		intent.putExtra("ngid", topGuid);
        }else if("recipe".equals(oType)){
        	intent=new Intent();
        	intent.setClass(this, CookBookDetailActivity.class);
        	intent.putExtra("action","detail");
    		intent.putExtra("recipeguid", topGuid);
        }
        if(intent != null){
            this.startActivity(intent);
        }
        Log.d(LOGTAG,"onItemSelected");
		
	}
	/**
	 * 实现跌入分页查询
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
        Log.d(LOGTAG, "firstVisibleItem "+firstVisibleItem+"," +
        		"visibleItemCount "+visibleItemCount+"," +
        		"totalItemCount "+totalItemCount+"," +
        		"isBusy "+isBusy);
        // Example: first 1, 8 visible, 10 total gives 9, which equals 10 - 1, so isLastRow becomes
        // true; first 2 gives 10 and does not set it. Nothing here clears the flag.
        this.lastVisiableItme = firstVisibleItem + visibleItemCount;
        if (this.lastVisiableItme == totalItemCount - 1) {
            isLastRow = true;
        }
		
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading waits for SCROLL_STATE_IDLE, so one page is asked for when scrolling stops, and
        // the flag is reset after the request starts.
        if (this.isLastRow  && !isBusy) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                loadMoreData();
                isLastRow = false;
            }
        }
		
	}
    
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // Appends the page even when it is empty; the tip view shows only when the
                    // whole list is empty.
                    adapter.getItemList().addAll((List<CaipuComments>) msg.obj);
                    if (adapter.getCount() == 0) {
                        myTopic.setVisibility(View.VISIBLE);
                    } else {
                        myTopic.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        isBusy = false;
                    }
                    // alertDialog was created by message 100, which the same worker queued
                    // earlier.
                    if (alertDialog.isShowing()) {
                        Log.d(LOGTAG, "DISMISS_DIALOG");
                        alertDialog.cancel();
                    }
                    break;
                     
                case 100:
                	if(alertDialog == null){
        				alertDialog = Util.showLoadDataDialog(MyTopicActivity.this);
        			}
                    if (!alertDialog.isShowing()) {
                        Log.d(LOGTAG, "SHOW_DIALOG");
                        alertDialog.show();
                    }
                    break;
                case 116: // delete
                	isBusy = false;
                	
                	// Removes the row the delete was issued for, using the optPosition saved by
                	// deleteRemoteItem.
                	adapter.getItemList().remove(optPosition);
                	if (adapter.getCount() == 0) {
                        myTopic.setVisibility(View.VISIBLE);
                    } else {
                        myTopic.setVisibility(View.GONE);
                    }
                	Toast.makeText(MyTopicActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                	adapter.notifyDataSetChanged();
                    break;
                case 119: // delete failed
                	isBusy = false;
                	Toast.makeText(MyTopicActivity.this, getString(R.string.delete_error), Toast.LENGTH_SHORT).show();
                	adapter.notifyDataSetChanged();
                	
                    break;
            }
        }
    };
    
    private boolean isLastRow = false;
    
    /**
     * Called by the adapter's delete control with the row position and the comment's guid.
     */
    public void deleteItem(int position, String oguid) {
    	deleteRemoteItem(position,oguid);
	}
    
    int optPosition = -1;
    String url = null;
    String para = "";
    private void deleteRemoteItem(int position, String oguid) {
    	// Builds the request into the fields url and para, which the worker thread reads. The user
    	// parameter's name depends on the type: ugid for topic and note, userguid for homework and
    	// recipe.
    	para = "action=del&pwd="+pwd;
    	optPosition = position;
    	CaipuComments comment=adapter.getItemList().get(position);
        String oType=comment.getOType();
        
        Log.d(LOGTAG, "deleteRemoteItem oType: "+oType);
        if("topic".equals(oType)){
        	url = "http://recipes.example/services/wenyiapp/topiccommenthandler.ashx";
        	para += "&ugid="+userGuid+"&cgid="+oguid;
        	
        }else if("homework".equals(oType)){
        	url = "http://recipes.example/services/wenyiapp/submitcommenthandler.ashx";
        	para += "&userguid="+userGuid+"&cgid="+oguid;
        }else if("note".equals(oType)){
        	url = "http://recipes.example/services/wenyiapp/notecommenthandler.ashx";
        	para += "&ugid="+userGuid+"&cgid="+oguid;
        }else if("recipe".equals(oType)){
        	url = "http://recipes.example/services/wenyiapp/recipecommenthandler.ashx";
        	para += "&userguid="+userGuid+"&cgid="+oguid;
        }
        
    	Log.d(LOGTAG, "deleteRemoteItem url: "+url);
        new Thread(){
    		public void run() {
    			super.run();
    			
    			isBusy = true;
    			handler.sendEmptyMessage(115);
    			String result = httpDelData(url, para);
    			
    			// Only a reply flag of "t" counts as deleted; any other value, including the
    			// default from a failed request, posts 119.
    			if("t".equals(result)){
    				handler.sendEmptyMessage(116);
    			}else{
    				handler.sendEmptyMessage(119);
    			}
    		};
    	}.start();
	}
    private String httpDelData(String url, String para) {
    	// the parameters carry the password, so only the url is logged
    	Log.d(LOGTAG, "httpDelData url: "+url);
    	SyncHttp syncHttp = new SyncHttp();
    	String retStr;
    	// Returned when the request or JSON parsing throws, so any failure reads as not deleted.
    	String flag="f";
    	try {
    		retStr = syncHttp.httpGet(url, para);
    		Log.d(LOGTAG, "httpGetData retStr: "+retStr);
    		JSONObject jsonObj = new JSONObject(retStr);
    		flag=jsonObj.getString("flag");
    	} catch (Exception e) {
    		Log.d(LOGTAG, ""+e.getMessage());
    		e.printStackTrace();
		}
    	return flag;
	}
}
