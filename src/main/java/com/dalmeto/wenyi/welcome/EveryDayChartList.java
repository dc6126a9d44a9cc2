/*
 * Shows one catalog's notes in a list, fetching pages from the notes service on a worker thread
 * and handing them to the adapter through a main-thread Handler. initView reads the launch extras
 * (action, catalog id, sub type, time line, op), sets the heading and starts the first load. The
 * load runs in a fixed order: message 100 shows the loading dialog, the HTTP fetch rebuilds
 * itemList, and message 101 passes that list to the adapter and clears isBusy. Scrolling to the
 * end stores the last row's time line and sets op to 0, and the next idle scroll state starts
 * another load.
 */
package com.dalmeto.wenyi.welcome;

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

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.SuibiAdaptre;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.EveryDayChart;
import com.dalmeto.wenyi.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EveryDayChartList extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private final static String LOGTAG = "EveryDayChartList";
	private String mAction; // page action
	private String cgid; // id
	/**
	 * Paging cursor: it comes from the launch extras, is replaced in onScroll by the last row's
	 * time line, and is sent as the timeline parameter.
	 */
	private String timeLine = ""; // time line for list
	private int subSuibi; // sub type
	private ListView mEveryDayChartList;
	private boolean isBusy = false; // is item data loading
	private int lastVisiableItme; // last visible item
	AlertDialog alertDialog;

	List<EveryDayChart> itemList;

	/**
	 * The Handler is created as a field, so it is bound to the main thread's looper, and messages
	 * from the load thread run here in the order they were sent. Each load thread sends 100 before
	 * 101, so alertDialog has been created by the time 101 dismisses it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 100:
					if (alertDialog == null) {
						alertDialog = Util.showLoadDataDialog(EveryDayChartList.this);
					}
					if (!alertDialog.isShowing()) {
						Log.d(LOGTAG, "SHOW_DIALOG");
						alertDialog.show();
					}
					break;
				case 101:
					adapter.setItemList(itemList, 0);
					adapter.notifyDataSetChanged();
					// isBusy is cleared only after the adapter has the new list; while it is true,
					// onScrollStateChanged ignores idle events and starts no second load.
					isBusy = false;

					if (alertDialog.isShowing()) {
						Log.d(LOGTAG, "DISMISS_DIALOG");
						alertDialog.cancel();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	String title = "";
	private SuibiAdaptre adapter = null;
	/**
	 * Sent as the op parameter; it starts at the extra's value (1 by default) and becomes 0 once
	 * the list has been scrolled to its end.
	 */
	private int op = 1;// load data operate code

	/**
	 * init view method
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		setContentView(R.layout.everyday_chartlist);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		TextView chartTitle = (TextView) findViewById(R.id.every_day_chart_title);
		Intent intent = getIntent();
		mAction = intent.getStringExtra("action");
		cgid = intent.getStringExtra("cgid");
		subSuibi = intent.getIntExtra("subSuibi", 1);
		timeLine = intent.getStringExtra("timeLine");
		op = intent.getIntExtra("op", 1);
		Log.d(LOGTAG, "para cgid " + cgid + ", subSuibi " + subSuibi
				+ ",timeLine" + timeLine);

		// A non-empty "vals" extra is used as the heading as it is; otherwise subSuibi picks a
		// string resource, with 0 and any unknown value both giving the chart title. Only that
		// branch sets the title field that onItemClick passes on, so when a "vals" name is given,
		// title stays empty.
		String catalogName = intent.getStringExtra("vals");
		if (catalogName != null && !"".equals(catalogName)) {// load
			chartTitle.setText(catalogName);
		} else {
			switch (subSuibi) {
			case 0:
				title = getString(R.string.every_day_chart_title);
				break;
			case 1:
				title = getString(R.string.every_day_baijia_title);
				break;
			case 2:
				title = getString(R.string.every_day_shenghuo_title);
				break;
			default:
				title = getString(R.string.every_day_chart_title);
				break;
			}
			chartTitle.setText(title);
		}

		mEveryDayChartList = (ListView) findViewById(R.id.everyday_chartslist);
		if (mEveryDayChartList == null) {
			Log.e(LOGTAG,
					"onCreate: initView Failed to get everyday_chartslist ListView");
		}
		// The adapter starts with an empty list; rows appear only after the first load's message
		// 101.
		adapter = new SuibiAdaptre(this, new ArrayList<EveryDayChart>());
		mEveryDayChartList.setAdapter(adapter);
		mEveryDayChartList.setOnItemClickListener(this);
		mEveryDayChartList.setOnScrollListener(this);
		mEveryDayChartList.setCacheColorHint(0);
		loadMoreData();
	}

	/**
	 * start thread to load new data on back frond
	 */
	private void loadMoreData() {
		new Thread() {
			public void run() {
				super.run();
				// isBusy is raised on the worker thread before the fetch, so idle scroll events
				// during the fetch skip loadMoreData.
				isBusy = true;
				handler.sendEmptyMessage(100);
				// The request runs synchronously on this worker thread; 101 is sent only after it
				// returns, whether it filled itemList, left it empty or cleared it.
				httpGetData(mAction, cgid, timeLine);
				handler.sendEmptyMessage(101);
				handler.post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}.start();
	};

	/**
	 * http request for json data
	 * 
	 * @param action
	 * @param cgid
	 * @param timeLine
	 */
	private void httpGetData(String action, String cgid, String timeLine) {
		Log.d(LOGTAG, "httpGetData ");
		String url = "http://api.example/services/app/noteshandler.ashx";
		// Example: action "list", cgid "abc", op 0 and time line "t" give
		// action=list&cgid=abc&op=0&timeline=t. The timeline pair is left out when the value is
		// null or empty.
		String para = "action=" + action + "&cgid=" + cgid + "&op=" + op;
		if (!"".equals(timeLine) && timeLine != null) {
			para += "&timeline=" + timeLine;
		}
		Log.d(LOGTAG, "" + para);
		SyncHttp syncHttp = new SyncHttp();
		try {
			// A new list is made before the request, so an empty or null response leaves itemList
			// empty instead of holding the previous page.
			itemList = new ArrayList<EveryDayChart>();
			String retStr = syncHttp.httpGet(url, para);
			if (retStr == null || "".equals(retStr)) {
				return;
			}
			JSONObject jsonObject = new JSONObject(retStr);
			JSONArray dataArray = jsonObject
					.getJSONArray("datas");
			Log.d(LOGTAG, "" + dataArray.toString());
			// Rows of "datas" are appended in server order; a missing field or a wrong type throws
			// and goes to the catch below.
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObject = (JSONObject) dataArray.opt(i);
				String noteType = dataObject
						.getString("NoteType");

				EveryDayChart chart = new EveryDayChart();

				chart.setId(dataObject.getString("ID"));
				chart.setGuid(dataObject.getString("Guid"));
				chart.setNoteType(noteType);
				chart.setNoteContent(dataObject
						.getString("NoteContent"));
				chart.setTimeLine(dataObject.getString("TimeLine"));
				chart.setComment(dataObject.getInt("Comment"));
				chart.setCatalogGuid(dataObject
						.getString("CatalogGuid"));
				chart.setPublish(dataObject
						.getBoolean("IsPublish"));
				chart.setIconUrl(dataObject.getString("IConUrl"));
				chart.setWidth(dataObject.getInt("Width"));
				chart.setHeight(dataObject.getInt("Height"));
				Log.d(LOGTAG, "" + chart.toString());
				itemList.add(chart);
			}
			if (jsonObject.has("toplist")) {
				String top = jsonObject.getString("toplist");
				// The service may send the literal string "null" for toplist; returning here keeps
				// the regular rows that were already parsed.
				if ("null".equals(top)) {
					return;
				}
				JSONArray toplist = jsonObject
						.getJSONArray("toplist");
				Log.d(LOGTAG, "" + toplist.toString());
				for (int i = 0; i < toplist.length(); i++) {
					JSONObject dataObject = (JSONObject) toplist.opt(i);
					String noteType = dataObject
							.getString("NoteType");
					EveryDayChart chart = new EveryDayChart();

					chart.setId(dataObject.getString("ID"));
					chart.setGuid(dataObject.getString("Guid"));
					chart.setNoteType(noteType);
					chart.setNoteContent(dataObject
							.getString("NoteContent"));
					chart.setTimeLine(dataObject
							.getString("TimeLine"));
					chart.setComment(dataObject
							.getInt("Comment"));
					chart.setCatalogGuid(dataObject
							.getString("CatalogGuid"));
					chart.setPublish(dataObject
							.getBoolean("IsPublish"));
					chart.setIconUrl(dataObject
							.getString("IConUrl"));
					chart.setWidth(dataObject.getInt("Width"));
					chart.setHeight(dataObject.getInt("Height"));
					chart.setOnTop(dataObject
							.getBoolean("OnTop"));
					Log.d(LOGTAG, "" + chart.toString());
					// Each pinned row is inserted at index 0, so pinned rows come before the
					// regular ones in reverse order: toplist [A, B] after datas [C] gives B, A, C.
					itemList.add(0, chart);
				}

			}
		} catch (Exception e) {
			// Any network or parse error discards the rows parsed so far, so message 101 hands the
			// adapter an empty list.
			itemList.clear();
			Log.d(LOGTAG, "" + e.getMessage());
			e.printStackTrace();
		}
	}

	
	/**
	 * click listener for list view ，start to EveryDayChartDetailActivity
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("jdoe", "onItemSelected");
		Intent intent = new Intent(EveryDayChartList.this,
				EveryDayChartDetailActivity.class);
		intent.putExtra("action", "note");
		// The row is read from the adapter's list, the one the ListView is showing, not from
		// itemList.
		intent.putExtra("ngid", adapter.getItemList().get(position).getGuid());
		intent.putExtra("iconUrl", adapter.getItemList().get(position)
				.getIconUrl());
		intent.putExtra("title", title);
		startActivity(intent);
	}

	/**
	 * scroll listener
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d(LOGTAG, "firstVisibleItem " + firstVisibleItem
				+ ",visibleItemCount " + visibleItemCount + ",totalItemCount "
				+ totalItemCount + ",isBusy " + isBusy);
		// This is the position just past the last visible row. Example: 20 rows, first visible 12
		// and 7 visible give 19, which meets 20 - 1 and arms a load.
		lastVisiableItme = firstVisibleItem + visibleItemCount;
		// at the last row or the one before it, which also holds when every row fits on screen
		if (totalItemCount > 0 && lastVisiableItme >= totalItemCount - 1) {
			// The last row's time line becomes the cursor and op switches to 0 for the next
			// request; isLastRow then waits for the scroll to settle.
			timeLine = adapter.getItemList().get(totalItemCount - 1).getTimeLine();
			op = 0;
			isLastRow = true;
		}
	}

	private boolean isLastRow = false;

	/**
	 * scroll state change listener
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when scrolling has stopped at the end and no load is running.
		// Clearing isLastRow means the next load needs another scroll to the end.
		if (isLastRow && !isBusy && scrollState == SCROLL_STATE_IDLE) {
			loadMoreData();
			isLastRow = false;
		}
	}
}
