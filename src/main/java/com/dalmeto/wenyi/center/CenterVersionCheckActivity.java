/*
 * Fetches a list from the collect handler with action=ver and plat=android on a background thread
 * and shows the entries in a ListView through a MyCollectionAdapter. The thread in loadMoreData
 * posts message 100 to show a loading dialog, then runs httpGetData, then posts message 101 with
 * the resulting list. The handler appends that list to the adapter and closes the dialog.
 */
package com.dalmeto.wenyi.center;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.MyCollectionAdapter;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.MyCollection;
import com.dalmeto.wenyi.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CenterVersionCheckActivity extends BaseActivity{
	private static final String LOGTAG = "CenterVersionCheckActivity"; 
	AlertDialog alertDialog;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: // 显示加载对话框
				if (null == alertDialog) {
					alertDialog = Util.showLoadDataDialog(CenterVersionCheckActivity.this);
				}
				if(!alertDialog.isShowing())
				{
					Log.d(LOGTAG, "SHOW_DIALOG");
					alertDialog.show();
				}

				break;
			// Relies on message 100 being handled first. The worker thread ensures this by sending
			// 100 before 101 to the same handler; otherwise alertDialog would still be null here.
			case 101: // 关闭加载对话框
				adapter.getItemList().addAll((List<MyCollection>) msg.obj);
				adapter.notifyDataSetChanged();
				if (alertDialog.isShowing()) {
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
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.center_my_collection);
		super.onCreate(savedInstanceState);
	
		initView();
	}

	private void initView() {
		adapter = new MyCollectionAdapter(this, new ArrayList<MyCollection>());
		((ListView) findViewById(R.id.center_my_collection_list)).setAdapter(adapter);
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
				handler.sendEmptyMessage(100);
				// httpGetData blocks on the network, so it has to stay off the main thread; its
				// result becomes the obj of message 101.
				handler.obtainMessage(101, httpGetData()).sendToTarget();
			}
		}.start();	
	}
	
	/**
	 * Created in initView before loadMoreData starts, because message 101 adds into its item list.
	 */
	private MyCollectionAdapter adapter = null;
	/**
	 * 从服务器上获取数据
	 */
	private List<MyCollection> httpGetData(){	
		// Returned even when the request or the parsing fails, so the caller always gets a list;
		// an exception part-way through keeps the items already parsed.
		List<MyCollection> page = new ArrayList<MyCollection>();
		Log.d(LOGTAG, "httpGetData ");

		String url = "http://service.example/services/wenyiapp/collecthandler.ashx";

		String para="action=ver&plat=android";Log.d(LOGTAG, ""+para);
		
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
}
