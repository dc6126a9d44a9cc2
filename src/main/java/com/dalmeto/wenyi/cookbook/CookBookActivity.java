/*
 * Shows a grid of recipes fetched page by page, 16 rows per request, from a remote recipe handler,
 * with a catalog picker in the title bar. onCreate starts a plain thread that loads the catalog
 * menu and an AsyncTask that loads the first page. Both report to the main-thread handler by
 * message code: 100 shows the loading dialog, 101 appends a page and refreshes the grid, and 106
 * builds the popup menu. Scrolling to the last row loads the next page, and picking a catalog
 * clears the grid and reloads. Tapping a recipe opens its detail, the search icon opens search,
 * and back asks before exiting.
 */
package com.dalmeto.wenyi.cookbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.CookbookAdapter;
import com.dalmeto.wenyi.encapsulation.PopMenu;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.Cookbook;
import com.dalmeto.wenyi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CookBookActivity extends BaseActivity implements View.OnClickListener,
		PopMenu.OnItemClickListener {

	private static final String LOGTAG = "CookBookActivity";
	private GridView mainGrid;
	private ImageView search;
	private RelativeLayout titleBar;
	/**
	 * Only set and logged by the scroll listener; nothing else reads it.
	 */
	private int lastItem;
	/**
	 * Timeline of the last item in itemList, taken when the grid reaches its end and sent by
	 * loadMoreData to fetch the following page.
	 */
	private String timeLine;
	/**
	 * The list the adapter shows. It is changed only on the main thread, by message 101 and by
	 * removeAllItem, so the adapter never sees a change made from a worker thread.
	 */
	private List<Cookbook> itemList = new ArrayList<Cookbook>();
	private CookbookAdapter adapter;
	/**
	 * Index of the popup item last chosen, and also its index into menuList for the title text.
	 */
	private int catalog = -1;
	private TextView titleFont;
	private PopMenu popMenu;
	/**
	 * Filled on the menu thread by httpGetDetailData before message 106 is sent, and read only
	 * after that on the main thread.
	 */
	private List<Map<String, String>> menuList = new ArrayList<Map<String, String>>();
	/**
	 * Created lazily by message 100 and reused by later loads.
	 */
	private AlertDialog alertDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cookbook);

		asyncGetDetail();

		search = (ImageView) findViewById(R.id.search);

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(CookBookActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});

		mainGrid = (GridView) findViewById(R.id.main_grid);

		mainGrid.setOnScrollListener(new OnScrollListenerImpl());

		titleBar = (RelativeLayout) findViewById(R.id.title);

		// The first page uses catalog 0, the same value loadMoreData sends while catalog is still
		// -1.
		new MyAsyncToask(1, "", 0).execute();

	}

	private class OnScrollListenerImpl implements AbsListView.OnScrollListener {

		/**
		 * Set when the end is reached during a scroll and cleared once the load starts, so
		 * stopping at the end loads once.
		 */
		boolean isLastRow = false;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// True when the last visible row is the last row. For example, with 16 items, 12 first
			// visible and 4 visible, 12 + 4 = 16, so the timeline of item 15 is kept.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				lastItem = mainGrid.getLastVisiblePosition();
				timeLine = itemList.get(totalItemCount - 1).getTimeLine();
				System.out.println("lastItem: " + lastItem);
				isLastRow = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				loadMoreData();
				isLastRow = false;
			}
		}

	}

	private void loadMoreData() {

		// op 0 with the last item's timeline asks for the page after it, in the chosen catalog
		// (-1 until one is chosen, which is catalog 0).
		new MyAsyncToask(0, timeLine, Math.max(catalog, 0)).execute();
	}

	private class OnItemClickListenerImp implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(CookBookActivity.this, CookBookDetailActivity.class);
			intent.putExtra("action", "detail");
			intent.putExtra("recipeguid", itemList.get(position).getGuid());
			startActivity(intent);
		}

	}

	/**
	 * onPreExecute sends 100 to show the loading dialog. doInBackground collects rows in page.
	 * onPostExecute hands page to 101, which appends it to itemList, refreshes the grid and hides
	 * the dialog.
	 */
	private class MyAsyncToask extends AsyncTask<String, Integer, String> {

		private int op;
		private int catalog;
		private String timeline;
		/**
		 * Rows from this task only. The whole list goes to message 101, so each task appends just
		 * its own rows.
		 */
		private List<Cookbook> page = new ArrayList<Cookbook>();

		public MyAsyncToask(int op, String timeline, int catalog) {
			this.op = op;
			this.catalog = catalog;
			this.timeline = timeline;
		}

		@Override
		protected String doInBackground(String... params) {
			String url = "http://mobile.recipes.example/services/app/recipehandler.ashx";
			String para = null;
			// A null timeline sends op=1 with no timeline. Otherwise op and timeline are sent as
			// given, so first loads, which pass "", send op=1 with an empty timeline.
			if (timeline == null) {
				para = "action=list&op=1&catalog=" + catalog
						+ "&pagesize=16&EcodeStr=YOUR_ECODE_STR";
			} else {
				para = "action=list&op=" + op + "&timeline=" + timeline
						+ "&catalog=" + catalog
						+ "&pagesize=16&EcodeStr=YOUR_ECODE_STR";
			}
			System.out.println(url);

			SyncHttp syncHttp = new SyncHttp();
			try {
				String retStr = syncHttp.httpGet(url, para);
				// An empty reply adds nothing, but onPostExecute still sends 101. If parsing fails
				// partway, rows parsed before the failure stay in the page.
				if (retStr == null || "".equals(retStr)) {
					return "";
				} else {
					JSONObject jsonobject = new JSONObject(retStr);

					JSONArray jsonArray = jsonobject.getJSONArray("datas");

					Log.d("debug", "retStr" + retStr);

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject itemOne = (JSONObject) jsonArray.opt(i);
						Cookbook cookbook = new Cookbook();
						cookbook.setTitle(itemOne.getString("RecipeName"));
						cookbook.setImgsrc(itemOne.getString("ThumbnailUrl"));
						cookbook.setGuid(itemOne.getString("RecipeGuid"));
						cookbook.setTimeLine(itemOne.getString("TimeLine"));
						page.add(cookbook);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// onPostExecute does not read this result.
			return "加载完毕！";
		}

		@Override
		protected void onPostExecute(String result) {

			// The adapter is made once over itemList. Later loads only change the list, in 101, and
			// call notifyDataSetChanged.
			if (adapter == null) {
				adapter = new CookbookAdapter(CookBookActivity.this,
						mainGrid, itemList);
				mainGrid.setAdapter(adapter);
				mainGrid.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
				mainGrid.setOnItemClickListener(new OnItemClickListenerImp());
			}

			handler.obtainMessage(101, page).sendToTarget();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Sent before the request starts, so the dialog is up while it runs. Message 101 takes
			// it down.
			handler.sendEmptyMessage(100);
		}
	}

	/**
	 * Built during construction on the main thread, so every message is handled there. The try
	 * block keeps a failing message from throwing out of the loop.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 106:

					titleFont = (TextView) findViewById(R.id.titleFont);

					// The title gets its click listener only here, so onClick can only reach
					// popMenu after it has been built.
					titleFont.setOnClickListener(CookBookActivity.this);

					popMenu = new PopMenu(CookBookActivity.this);
					popMenu.setOnItemClickListener(CookBookActivity.this);
					Log.d(LOGTAG, "ADD_MENU_INFO");
					if (menuList != null) {
						int j = menuList.size();
						for (int i = 0; i < j; i++) {
							String configkey = menuList.get(i).get("ConfigKey");

							popMenu.addItem(menuList.get(i).get("ConfigKey"));
							Log.d(LOGTAG, "ADD_MENU_INFO configkey " + configkey);
						}
					}

					break;
				case 101:
					// msg.obj is the page list of the task that sent it.
					itemList.addAll((List<Cookbook>) msg.obj);
					adapter.notifyDataSetChanged();
					if (alertDialog.isShowing()) {
						Log.d(LOGTAG, "DISMISS_DIALOG");
						alertDialog.cancel();
					}
					break;
				case 100:
					if (alertDialog == null) {
						alertDialog = Util.showLoadDataDialog(
								CookBookActivity.this);
					}
					if (!alertDialog.isShowing()) {
						Log.d(LOGTAG, "SHOW_DIALOG");
						alertDialog.show();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titleFont) {
			// The menu opens under the title bar.
			popMenu.showAsDropDown(titleBar);
		}
	}

	@Override
	public void onItemClick(int index) {
		catalog = index;
		try {
			// An index with no menu entry falls to the catch and gets a fixed fallback title.
			titleFont.setText(menuList.get(catalog).get("ConfigKey"));
		} catch (Exception e) {
			e.printStackTrace();
			titleFont.setText("每日更新");
		}
		// Clearing the list and notifying before the new load keeps stale rows from the old
		// catalog off the grid.
		removeAllItem();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		new MyAsyncToask(1, "", catalog).execute();

	}

	/**
	 * 
	 * @Description 异步获取菜单信息
	 */
	private void asyncGetDetail() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				httpGetDetailData("catalog", "");
				handler.sendEmptyMessage(106);
			}

		}.start();
	}

	/**
	 * Expects a top-level JSON array, and maps each entry's ConfigKey, ConfigValue and
	 * ConfigParam. A missing key throws and ends parsing, but entries added before it stay in
	 * menuList.
	 */
	private void httpGetDetailData(String action, String recipeguid) {
		Log.d(LOGTAG, "httpGetDetailData ");
		String url = "http://recipes.example/services/app/recipehandler.ashx";
		String para = "action=" + action;
		// Only a non-empty guid is appended. The menu call passes "", so it sends just the action.
		if (!"".equals(recipeguid)) {
			para += "&recipeguid=" + recipeguid;
		}
		SyncHttp syncHttp = new SyncHttp();

		try {
			String retStr = syncHttp.httpGet(url, para);
			JSONArray array = new JSONArray(retStr);
			Log.d(LOGTAG, "httpGetDetailData array " + array);
			int j = array.length();
			for (int i = 0; i < j; i++) {
				JSONObject menu = array.getJSONObject(i);
				Log.d(LOGTAG, "httpGetDetailData ConfigKey "
						+ menu.getString("ConfigKey") + ", ConfigValue"
						+ menu.getString("ConfigValue") + ",i" + i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("ConfigKey", menu.getString("ConfigKey"));
				map.put("ConfigValue", menu.getString("ConfigValue"));
				map.put("ConfigParam", menu.getString("ConfigParam"));
				menuList.add(map);
			}

		} catch (Exception e) {
			Log.d(LOGTAG, e.getMessage() + "");
			e.printStackTrace();
		}
	}

	/**
	 * j is read once, and index 0 is removed j times, so the list ends empty however it shrinks.
	 * The adapter still holds the same list object.
	 */
	private void removeAllItem() {
		if (itemList != null) {
			int j = itemList.size();
			for (int i = 0; i < j; i++) {
				Log.d("debug", "i = " + i + ",j = " + j);
				itemList.remove(0);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back opens an exit prompt, and returning true stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("keydebug", "dialog");
			dialog();
			handled = true;
		} else {
			Log.d("keydebug", "dialog keyCode" + keyCode);
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * The positive button finishes the activity, and the negative button only closes the prompt.
	 */
	protected void dialog() {
		Log.d("keydebug", "dialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.exit_message));
		builder.setTitle(getString(R.string.exit_title));
		builder.setPositiveButton(getString(R.string.exit_exit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CookBookActivity.this.finish();
					}
				});
		builder.setNegativeButton(getString(R.string.exit_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
