/*
 * Searches recipes by keyword against a remote service and shows the results in a list, fetching
 * further pages when the user stops scrolling at the last row. The search button clears the list,
 * resets pageindex to 1 and starts a background fetch; the scroll listener increments pageindex
 * and fetches again. Each worker thread posts message 100 to show a loading dialog, then 101
 * carrying the parsed page, which the handler appends to cappuList and pushes to the adapter.
 * isBusyTime and pageindex are shared between the UI thread and worker threads, and tapping a row
 * opens the detail screen.
 */
package com.dalmeto.wenyi.cookbook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.CookbookSearchAdapter;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.CaiPuDetail;
import com.dalmeto.wenyi.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * user could get some cookbooks from a searching box
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private static final String LOGTAG = "SearchActivity";
	
	private EditText searchEdit;
	private TextView searchButton;
	private ListView titleList;
	private ListView searchCookbookListView;

    /**
     * Backing list handed directly to the adapter; it is changed only on the UI thread, by the
     * handler's 101 case and by removeAllData in onClick.
     */
    List<CaiPuDetail> cappuList;
    
	/**
	 * Set by onScroll when the last visible row is the list's last row; read when scrolling goes
	 * idle.
	 */
	private boolean isTimeLast;
	
    String action = "search";
    String keywords = "";
    private AlertDialog alertDialog = null;
	
    /**
     * Created during activity construction with no explicit looper, so messages are handled on the
     * UI thread and widgets can be touched here.
     */
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    			case 100: { // show loading dialog
    				// The dialog is built once and reused for every later fetch.
    				if (alertDialog == null) {
    					alertDialog = Util.showLoadDataDialog(SearchActivity.this);
    				}
    				if (!alertDialog.isShowing()) {
    					Log.d(LOGTAG, "SHOW_DIALOG");
    					alertDialog.show();
    				}
    				break;
    			}
    			
    			case 101: { // refresh list and dismiss loading dialog
    				// msg.obj is never null because httpGetDetailData always returns a list; after
    				// a failed request it may be empty, yet the dialog is still dismissed.
    				cappuList.addAll((List<CaiPuDetail>) msg.obj);
    				searchAdapter.notifyDataSetChanged();
    				// alertDialog is non-null here because each worker sends 100 before 101 to the
    				// same handler, and those messages are handled in order.
    				if (alertDialog.isShowing()) {
    					Log.d(LOGTAG, "DISMISS_DIALOG");
    					alertDialog.cancel();
    				}
    				break;
    			}
    		}
    	}
    };
	private CookbookSearchAdapter searchAdapter = null;
	int pageindex = 1;
	
	private int timeLastItem;
	
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.search);
        super.onCreate(savedInstanceState);
        
        init();
    }
    
    private void init() {
    	searchButton = (TextView) findViewById(R.id.cookbook_input_button); //search button
    	titleList = (ListView) findViewById(R.id.search_cookbook_listview);
    	
    	searchButton.setOnClickListener(this);
	    
	    searchEdit = (EditText) findViewById(R.id.search_edit);
    	searchCookbookListView = (ListView) findViewById(R.id.search_cookbook_listview);

        cappuList = new ArrayList<CaiPuDetail>();
        initContents();
    }

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cookbook_input_button: { //search button
				// A tap while a fetch runs is ignored, so its page is not added to the new search.
				if (isBusyTime) {
					break;
				}
				keywords = searchEdit.getEditableText().toString();
				// Old results are removed and the adapter notified before the new fetch, so page 1
				// of the new keywords is not appended to stale rows.
				removeAllData(cappuList);
				searchAdapter.notifyDataSetChanged();
				pageindex = 1;
		    	asyncGetDetail();
				break;
			}
		}
	}
	
	/**
	 * Message 100 shows the dialog before the request and 101 refreshes the list and hides it
	 * after. isBusyTime covers the whole fetch, from before the thread starts.
	 */
	private void asyncGetDetail() {
		// Set before the thread starts so a tap or scroll in the gap before run() cannot start a
		// second fetch.
		isBusyTime = true;
		new Thread() {
			public void run() {
				super.run();
				isBusyTime = true;
				handler.sendEmptyMessage(100);
				handler.obtainMessage(101, httpGetDetailData(action, keywords)).sendToTarget();
				// Cleared right after posting 101, possibly before the UI thread has appended that
				// page.
				isBusyTime = false;
			}
		}.start();
    }

	private List<CaiPuDetail> httpGetDetailData(String action, String keyword) {
        List<CaiPuDetail> page = new ArrayList<CaiPuDetail>();
        String url = "http://cookbook.example/services/app/recipehandler.ashx";  
        // "%7C" is the URL-encoded "|", so "tofu soup" is sent as "tofu%7Csoup".
        String encodedKeyword = keyword.replaceAll(" ", "%7C");
        String para = "action=query&keywords=" + encodedKeyword; 
        para += "&pageindex="+pageindex;
        Log.d(LOGTAG, "para: " + para);
    	SyncHttp syncHttp = new SyncHttp();
    	
    	try {
    		String retStr = syncHttp.httpGet(url, para);
    		JSONObject fulljsonobject = new JSONObject(retStr);
    		JSONArray bookArray = fulljsonobject.getJSONArray("datas");

            for (int j=0; j<bookArray.length(); j++) {
            	JSONObject bookObject = bookArray.getJSONObject(j);
            	CaiPuDetail book = new CaiPuDetail();
            	book.setId(bookObject.getString("ID"));
            	book.setRecipeGuid(bookObject.getString("RecipeGuid"));
    			book.setRecipeName(bookObject.getString("RecipeName"));
    			book.setRecipeContent(bookObject.getString("RecipeContent"));
    			book.setComment(bookObject.getString("Comment"));
    			book.setTimeLine(bookObject.getString("TimeLine"));
    			book.setThumbnailUrl(bookObject.getString("ThumbnailUrl"));
    			book.setMainImageUrl(bookObject.getString("MainImageUrl"));
        		page.add(book);
            }

    	} catch (Exception e) {
    		Log.d(LOGTAG, e.getMessage() + "");
    		e.printStackTrace();
    		// Any network, JSON or missing-field error rolls pageindex back so the next scroll
    		// asks for the same page again; for example, page 3 failing leaves 2, and page 1
    		// failing goes to 0 and is clamped to 1. Items parsed before the error stay in page
    		// and are still returned.
    		pageindex--;
    		if(pageindex==0){
    			pageindex=1;
    		}
    	}
        return page;
     }
	
	//load books
	private void initContents() {
		searchAdapter = new CookbookSearchAdapter(SearchActivity.this, searchCookbookListView, cappuList);
		
		searchCookbookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, CookBookDetailActivity.class);
				intent.putExtra("action", "detail");
				// position indexes cappuList, the same list the adapter displays.
				intent.putExtra("recipeguid", cappuList.get(position).getRecipeGuid());
				startActivity(intent);
			}
		});
		
		searchCookbookListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滚动到底部了
	            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	            	// A new page is requested only when scrolling has stopped at the last row and
	            	// no fetch is running.
	            	if (isTimeLast && !isBusyTime) {
	            		pageindex++;
	            		asyncGetDetail_();
	                }
	            }
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With firstVisibleItem 10 and visibleItemCount 5, the last visible row is 14; if
				// totalItemCount is 15, isTimeLast becomes true.
				timeLastItem = firstVisibleItem + visibleItemCount -1;
            	if (timeLastItem == totalItemCount-1) {
            		isTimeLast = true;
            	} else {
            		isTimeLast = false;
            	}
			}
		});
		
		searchCookbookListView.setAdapter(searchAdapter);
	}
	
	private boolean isBusyTime = false;

	/**
	 * Same steps as asyncGetDetail; this copy is the one the scroll path calls after incrementing
	 * pageindex.
	 */
	private void asyncGetDetail_() {
		isBusyTime = true;
		new Thread() {
			public void run() {
				super.run();
				isBusyTime = true;
				handler.sendEmptyMessage(100);
				handler.obtainMessage(101, httpGetDetailData(action,keywords)).sendToTarget();
				isBusyTime = false;
			}
		}.start();
    }
	
	/**
	 * Removing index 0 once per original element empties the list; a null or empty list is left as
	 * it is.
	 */
	private void removeAllData(List list) {
		if (list == null || list.size() == 0) {
			return;
		}
	
		int j = list.size();
		for (int i=0; i<j; i++) {
			list.remove(0);
		}
	}
	
	private class onKeyListenerImple implements View.OnKeyListener {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter also hides the soft keyboard, but every key event reaching this listener
			// starts a fetch with the current keywords and pageindex without clearing the list,
			// and the event is always consumed.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        	// close soft keyboard
	        	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	 
			}
			asyncGetDetail();
			return true;
		}
	};
}
