/*
 * Lists the signed-in user's collected recipes page by page, opens a recipe's detail screen on
 * tap, and removes a collection entry when the adapter reports a delete. Loading runs on worker
 * threads that post messages to the handler: 100 shows the loading dialog, 101 appends a page, and
 * 116 and 119 report the result of a delete. isBusy, timeLine, op and delPosition are shared
 * between those threads and the UI callbacks. onScroll records the date of the last row when the
 * end of the list is near, and onScrollStateChanged starts the next page once scrolling stops and
 * no request is running.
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
import com.dalmeto.wenyi.adapter.MyCollectionAdapter;
import com.dalmeto.wenyi.cookbook.CookBookDetailActivity;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.MyCollection;
import com.dalmeto.wenyi.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectionActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, MyBaseAdapter.MyClickListener{
	private static final String LOGTAG = "MyCollectionActivity"; 

	private ListView mListView;
	private String mAction;
	private TextView myColleciton;
	
	private int lastVisiableItme;

	/**
	 * Date of the last loaded row, sent as the timeline parameter of the next list request; empty
	 * or null leaves the parameter out.
	 */
	private String timeLine="";
	/**
	 * Set true by each worker thread when it starts and cleared by the handler; while it is true,
	 * onScrollStateChanged starts no new page.
	 */
	private boolean isBusy=false;
	
	AlertDialog alertDialog;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: // 显示加载对话框
				if (null == alertDialog) {
					alertDialog = Util.showLoadDataDialog(MyCollectionActivity.this);
				}
				if(!alertDialog.isShowing())
				{
					Log.d(LOGTAG, "SHOW_DIALOG");
					alertDialog.show();
				}

				break;
			case 101: // 加载完成，关闭对话框
				adapter.getItemList().addAll((List<MyCollection>) msg.obj);
				// When the list stays empty, the tip view is shown and isBusy is left true, so
				// scrolling will not request another page.
				if(adapter.getCount() == 0)
				{
					myColleciton.setVisibility(View.VISIBLE);
				}
				else
				{
					myColleciton.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					isBusy=false;
				}
				if (alertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}
				break;
			case 116: // 删除成功
				isBusy = false;
				// delPosition was set by deleteItem before the delete thread started; the list
				// shrinks by that one row.
				adapter.getItemList().remove(delPosition);
				Log.d("devuser","size " + adapter.getItemList().size());
				if(adapter.getCount() == 0)
				{
					Log.d("devuser","VISIBLE ");
					myColleciton.setVisibility(View.VISIBLE);
				}
				else
				{
					myColleciton.setVisibility(View.GONE);
				}
				
				Toast.makeText(MyCollectionActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				
				break;
				
			case 119: // 删除失败
				isBusy = false;
				Toast.makeText(MyCollectionActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	private String userguid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.center_my_collection);
		super.onCreate(savedInstanceState);
		// Reads the stored user once; the guid is reused for every list request.
		userguid = Util.getUserData(MyCollectionActivity.this).get_userguid();
		initView();
	}

	private void initView() {
		myColleciton = (TextView)findViewById(R.id.my_collection_tip_view);
		// Optional starting timeline from the caller; a missing extra gives null, which
		// httpGetData treats the same as empty.
		timeLine = getIntent().getStringExtra("timeLine");
		
		mListView = (ListView)this.findViewById(R.id.center_my_collection_list);
		    
		if (mListView == null) {
			Log.e(LOGTAG, "onCreate: initView Failed to get everyday_collslist ListView");
		}
		
		adapter = new MyCollectionAdapter(MyCollectionActivity.this,new ArrayList<MyCollection>());
		adapter.setMyclickListener(MyCollectionActivity.this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setCacheColorHint(0);
		loadMoreData();
	}
	/**
	 * 加载更多的下一页
	 */
	private void loadMoreData()
	{
		new Thread() {
			public void run() {
				super.run();
				isBusy=true;
				handler.sendEmptyMessage(100);

				// The network calls block, so they run here on the worker thread, and the page is
				// appended on the main thread through message 101.
				List<MyCollection> page = httpGetData(mAction,userguid,timeLine);
				// After each page fetch, sends action=del with the user guid to the im handler;
				// the reply is not read.
				httpGetSendMessage();
				handler.obtainMessage(101, page).sendToTarget();

				handler.post(new Runnable(){
					@Override
					public void run()
					{
					
					}
				});
			}
		}.start();	
	}

	private void httpGetSendMessage() {
		String url = "http://service.example/services/wenyiapp/imhandler.ashx";
    	String para = "action=del&ugid="+userguid;
    	Log.d(LOGTAG, "httpGetData " + para);
		SyncHttp syncHttp = new SyncHttp();			
		try {
			syncHttp.httpGet(url, para);
		} catch (Exception e) {
			Log.d(LOGTAG, ""+e.getMessage());
			e.printStackTrace();
		}
	}

	private MyCollectionAdapter adapter = null;
	private int op = 0;

	/**
	 * 从服务器上获取数据; 返回这一页, 由消息101加入adapter
	 */
	private List<MyCollection> httpGetData(String action, String userguid, String timeLine) {	
		List<MyCollection> page = new ArrayList<MyCollection>();
		Log.d(LOGTAG, "httpGetData ");

		String url = "http://service.example/services/wenyiapp/collecthandler.ashx";
		String para = "action=list&userguid="+userguid + "&op="+op;
		// Example: with userguid u1 and op 0 the query is action=list&userguid=u1&op=0, and a
		// non-empty timeLine t adds &timeline=t.
		if(!"".equals(timeLine) &&  timeLine != null)
		{
			para += "&timeline=" + timeLine;
		}
		Log.d(LOGTAG, ""+para);
		
		SyncHttp syncHttp = new SyncHttp();			
		try {
			String retStr = syncHttp.httpGet(url, para);
			JSONObject jsonObject=new JSONObject(retStr); 
			JSONArray datas=jsonObject.getJSONArray("datas");
			Log.d(LOGTAG, ""+datas.toString());
			for(int i = 0;i<datas.length();i++)
			{
				JSONObject item=(JSONObject)datas.opt(i);
				MyCollection coll = new MyCollection();
				coll.setID(item.getString("ID"));
				coll.setGuid(item.getString("Guid"));
				coll.setRecipeGuid(item.getString("RecipeGuid"));
				coll.setUserGuid(item.getString("UserGuid"));
				coll.setDateCreated(item.getString("DateCreated"));
				coll.setRecipeEntity(item.getString("RecipeEntity"));
				coll.setRecipeName(item.getString("RecipeName"));
				coll.setRecipeTag(item.getString("RecipeTag"));
				Log.d(LOGTAG, ""+coll.toString());
				page.add(coll);
			}	

		} catch (Exception e) {
			Log.d(LOGTAG, ""+e.getMessage());
			e.printStackTrace();
		}

		return page;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("devu", "onItemSelected");
		Intent intent = new Intent(MyCollectionActivity.this,CookBookDetailActivity.class);
		intent.putExtra("action", "detail");
		intent.putExtra("recipeguid", adapter.getItemList().get(position).getRecipeGuid());
		startActivity(intent);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Log.d(LOGTAG,"firstVisibleItem " + firstVisibleItem + ",visibleItemCount " +visibleItemCount + ",totalItemCount " + totalItemCount + ",isBusy " + isBusy);
		// Example: first 5, 10 visible and 16 in total gives 15, which equals 16-1. The timeline
		// then becomes the DateCreated of row 15, the last row, and the next idle scroll loads
		// more.
		lastVisiableItme = firstVisibleItem+visibleItemCount ;
		if(lastVisiableItme == totalItemCount-1 ) 
		{
			timeLine = adapter.getItemList().get(totalItemCount-1).getDateCreated();
			op = 0;
			isLastRow = true;
		}
		
	}
	private boolean isLastRow=false;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only after onScroll has flagged the end, no request is in flight and the list has
		// come to rest. The flag is then cleared, so one stop triggers one load.
		if (isLastRow && !isBusy && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadMoreData();
			isLastRow = false;
		}		
	}

	@Override
	public void deleteItem(final int position, String oguid) {
		// Remembered for message 116, which removes this row once the server confirms the delete.
		delPosition = position;
		deleteRemoteItem(oguid);
		
	}
	
	private void deleteRemoteItem(final String guid) {
		new Thread() {
			public void run() {
				super.run();
				
				isBusy=true;
				handler.sendEmptyMessage(115);
				
				String result = httpDelData("cancel",guid);
				
				// Only a flag of "t" counts as success; any other value, including the "f" that
				// httpDelData returns on errors, gives message 119.
				if ("t".equals(result)) 
				{
					handler.sendEmptyMessage(116);
				}
				else
				{
					handler.sendEmptyMessage(119);
				}
			}
		}.start();	
		
	}
	/**
	 * Stays -1 until deleteItem records a row.
	 */
	private int delPosition = -1;
	/**
	 * 取消收藏的食方
	 * @param action 操作类型
	 * @param guid 食方guid
	 * @return 服务器返回的flag，出错时为"f"
	 */
	private String httpDelData(String action,String guid) {
		String url = "http://service.example/services/wenyiapp/collecthandler.ashx";
		String para = "action=" +action+ "&recipeguid="+guid+"&userguid="+userGuid+"&pwd="+pwd;
		Log.d(LOGTAG, "httpGetData action: " + action + ", recipeguid: " + guid);
		
		
		String retStr = null;
		SyncHttp syncHttp = new SyncHttp();	
		// Starts as "f", so a failed request or a reply without a flag is reported as a failed
		// delete.
		String result = "f";
		try {
	    	retStr = syncHttp.httpGet(url, para);
			Log.d(LOGTAG, "httpGetData retStr: " + retStr);
			JSONObject jsonObject = new JSONObject(retStr);
			result = jsonObject.getString("flag");
			
		} catch (Exception e) {
			Log.d(LOGTAG, ""+e.getMessage());
			e.printStackTrace();
    		result = "f";
		}
		return result;

	}
}
