/*
 * Shows a two-column waterfall of recipe cards that grows as the user pulls down or reaches the
 * bottom. onCreate sets up per-column bookkeeping and the FinalBitmap loader, and InitLayout wires
 * the refresh and scroll listeners, builds the column layouts and starts the first fetch.
 * AddItemToContainer starts a ContentTask that downloads and parses a JSON list; onPostExecute
 * turns each entry into a card placed in the shortest column and hands it to fb for image loading.
 * onLoadComplete counts finished images, closes the refresh header when the batch is done and so
 * unblocks the next fetch. The scroll listener uses per-column item offsets and a top/bottom index
 * window to recycle bitmaps far from the viewport and reload them when they come back.
 */
package com.dalmeto.wenyi.cookbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.homework.bitmapfinal.FinalBitmap;
import com.dalmeto.wenyi.homework.bitmapfinal.bitmap.core.BitmapDecoder;
import com.dalmeto.wenyi.homework.waterfall.Helper;
import com.dalmeto.wenyi.homework.waterfall.widget.FlowView;
import com.dalmeto.wenyi.homework.widget.TryPullToRefreshScrollView;
import com.dalmeto.wenyi.homework.widget.TryRefreshableView;
import com.dalmeto.wenyi.model.DuitangInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WenyiCookbook extends Activity implements
		FinalBitmap.ImageLoadCompleteListener {

	protected static final String TAG = "MainActivity";

	/**
	 * Number of onLoadComplete calls for the current batch; AddItemToContainer refuses a new fetch
	 * until it reaches totalDataCount.
	 */
	private int currentLoadCount = 0;
	/**
	 * Size of the last non-empty batch, or 0 after an empty or failed fetch so that the next fetch
	 * is not blocked.
	 */
	private int totalDataCount = 0;
	private Map<String, ViewHolder> views;
	private Bitmap defaultBitmap;
	private FinalBitmap fb;
	private LinearLayout waterfall_container;
	private TryPullToRefreshScrollView waterfall_scroll;
	private ArrayList<LinearLayout> waterfall_items;
	private Display display;
	private View firstView;
	private int item_width;
	private Context context;
	int scroll_height;
	private int column_count = 2; // 显示列数
	private int page_count = 30;
	private int current_page = 0; // 当前页数
	private int[] column_height; // 每列高度
	/**
	 * For appended items the stored value is the column height through that item, i.e. its bottom
	 * edge: heights 100 and 150 give 0→100 and 1→250.
	 */
	private HashMap<Integer, Integer>[] pin_mark = null; // 存放每列的图片项下标-图片位置(高度)映射
	private int[] lineIndex; // 每列最后一个图片项下标
	/**
	 * bottomIndex and topIndex bound, per column, the items whose bitmaps are kept; topIndex
	 * starts at 0 by array default, bottomIndex at -1 until a card is added.
	 */
	private int[] bottomIndex;
	private int[] topIndex;
	private static final int DOWNREFRESH = 1;
	private static final int UPREFRESH = 2;
	/**
	 * Starts as UPREFRESH so the first batch is appended to the columns.
	 */
	private int refreshType = UPREFRESH;
	int layoutHeight = 0;
	private List<LinkedList<View>> all_screen_view;
	private TryRefreshableView rv;
	private String timeline;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cookbook_main);
		all_screen_view = new ArrayList<>();
		display = getWindowManager().getDefaultDisplay();
		// Division binds first, so a 720-pixel display gives 720 / 2 + 2 = 362.
		item_width = (display.getWidth() / column_count + 2); // 每项宽度
		column_height = new int[column_count]; // 初始化每列初始高度
		context = this;
		pin_mark = new HashMap[column_count];
		fb = new FinalBitmap(this).init();

		fb.setCompleteListener(this);

		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];

		// -1 marks an empty column; the first card raises it to index 0.
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			pin_mark[i] = new HashMap<Integer, Integer>();
		}

		InitLayout();
	}

	private void InitLayout() {
		views = new HashMap<String, ViewHolder>();
		defaultBitmap = BitmapDecoder.decodeSampledBitmapFromResource(
				this.getResources(), R.drawable.icon, item_width, layoutHeight);

		waterfall_scroll = (TryPullToRefreshScrollView) findViewById(R.id.waterfall_scroll);
		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		rv.sv = waterfall_scroll;
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {

			@Override
			public void onDownRefresh() {
				if (rv.mRefreshState != 0)
					return;
				firstView = waterfall_items.get(0)
						.getChildAt(0);
				// DOWNREFRESH makes initCookbookView insert the new cards at the top of the
				// columns and shift the stored offsets.
				refreshType = DOWNREFRESH;
				AddItemToContainer(++current_page, page_count);
			}
		});

		rv.setOnBottomListener(new TryRefreshableView.OnBottomListener() {

			@Override
			public void onBottom() {
				Log.d("debuglog", "onBottom " + rv.mRefreshState);
				if (rv.mRefreshState == 4)
					return;
				refreshType = UPREFRESH;
				AddItemToContainer(++current_page, page_count);
			}
		});

		waterfall_scroll.setOnScrollListener(new TryPullToRefreshScrollView.OnScrollListener() {

			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
				Log.d(TAG, String.format("%d  %d  %d  %d", l, t, oldl, oldt));
				if (pin_mark.length > 0) {
					scroll_height = waterfall_scroll.getMeasuredHeight();
					Log.d(TAG, "scroll_height:" + scroll_height);
					if (t > oldt) {// 向下滑动
						// The cache is managed only once the scroll passes three viewport heights,
						// e.g. t > 2400 for an 800-pixel viewport.
						if (t > scroll_height * 3) {
							// 到达某个位置，原顶部图片项移出缓存
							for (int k = 0; k < column_count; k++) {
								LinearLayout column = waterfall_items
										.get(k);

								// The item just below the window, capped at the column's last
								// item, is reloaded when its bottom edge lies within three
								// viewports below t; with bottomIndex 5 and lineIndex 9 item 6 is
								// checked.
								if (pin_mark[k]
										.get(Math.min(bottomIndex[k] + 1,
												lineIndex[k])) <= t
										+ scroll_height * 3) {
									View item = column
											.getChildAt(Math.min(
													bottomIndex[k] + 1,
													lineIndex[k]));
									if (item != null) {
										FlowView imageView = (FlowView) item
												.findViewById(R.id.news_pic);
										if (imageView.bitmap == null
												&& !TextUtils
														.isEmpty(imageView
																.get_url())) {
											Log.d("debuglog1",
													"reload getUrl "
															+ imageView
																	.get_url()
															+ ",getFileName "
															+ imageView
																	.getFileName());
											fb.reload(imageView.get_url(),
													imageView);
										}
										// The window grows by at most one item per scroll event,
										// so a fast scroll brings items back one callback at a
										// time.
										bottomIndex[k] = Math.min(
												bottomIndex[k] + 1,
												lineIndex[k]);

									}
								}

								// A top item whose bottom edge is more than two viewports above t
								// loses its bitmap and the window's top moves down by one.
								if (pin_mark[k].get(topIndex[k]) < t
										- scroll_height * 2) {
									int headIndex = topIndex[k]++;
									FlowView imageView = (FlowView) column
											.getChildAt(headIndex)
											.findViewById(R.id.news_pic);
									imageView.recycle();
									Log.d(TAG, "recycle,k:" + k + " headindex:"
											+ topIndex[k]);
								}
							}
						}
					} else {// 向上滑动
							// 到达某个位置，原底部图片项移出缓存
							for (int k = 0; k < column_count; k++) {
								LinearLayout column = waterfall_items
										.get(k);

								// Mirror of the downward case: the bottom item beyond three
								// viewports below t is recycled and the window shrinks from the
								// bottom.
								if (pin_mark[k].get(bottomIndex[k]) > t
										+ scroll_height * 3) {
									FlowView imageView = (FlowView) column
											.getChildAt(bottomIndex[k])
											.findViewById(R.id.news_pic);
									imageView.recycle();
									Log.d(TAG, "recycle,k:" + k + " headindex:"
											+ topIndex[k]);
									bottomIndex[k]--;
								}
								// The item above the window, floored at index 0, is reloaded once
								// its bottom edge comes within two viewports above t; at index 0
								// topIndex stays 0.
								if (pin_mark[k].get(Math.max(topIndex[k] - 1, 0)) >= t
										- scroll_height * 2) {
									FlowView imageView = (FlowView) column
											.getChildAt(
													Math.max(topIndex[k] - 1, 0))
											.findViewById(R.id.news_pic);
									Log.d("debuglog1",
											"getUrl " + imageView.get_url()
													+ ",getFileName "
													+ imageView.getFileName());
									if (imageView.bitmap == null
											&& !TextUtils.isEmpty(imageView
													.get_url())) {
										fb.reload(imageView.get_url(),
												imageView);
									}
									topIndex[k] = Math.max(topIndex[k] - 1, 0);

								}
							}
					}
				}
			}
		});

		// 初始化waterfall_items布局
		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);
		waterfall_items = new ArrayList<LinearLayout>();

		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(2, 0, 2, 4);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}
		AddItemToContainer(current_page, page_count);
	}

	/**
	 * The request depends on timeline alone: once a batch has set it, the next request sends op=0
	 * with that timeline, otherwise op=1 without one.
	 */
	private void AddItemToContainer(int pageindex, int pagecount) {
		Log.d("debuglog",
				"AddItemToContainer start " + task.getStatus()
						+ ",currentLoadCount " + currentLoadCount
						+ ",totalDataCount " + totalDataCount);
		// Only one fetch runs at a time, and a new one waits until every image of the previous
		// batch has reported.
		if (task.getStatus() == AsyncTask.Status.RUNNING)
			return;
		if (currentLoadCount < totalDataCount)
			return;
		currentLoadCount = 0;
		String url;
		if (timeline != null && !"".equals(timeline)) {
			url = "http://mobile.cookbook.example/services/app/recipehandler.ashx?"
					+ "action=list&op=0&pagesize=16&catalog=0&timeline="
					+ timeline;
		} else {
			url = "http://mobile.cookbook.example/services/app/recipehandler.ashx?"
					+ "action=list&op=1&pagesize=16&catalog=0";
		}
		Log.d("debuglog", "current url:" + url);

		// An AsyncTask can run only once, so each fetch needs a new instance.
		task = new ContentTask(WenyiCookbook.this);
		task.execute(url);
	}

	/**
	 * Returns the index of the smallest value, the first one on ties: {300, 300} gives 0, {500,
	 * 200} gives 1.
	 */
	private int GetMinValue(int[] array) {
		int m = 0;
		int length = array.length;
		for (int i = 0; i < length; ++i) {
			if (array[i] < array[m]) {
				m = i;
			}
		}
		return m;
	}

	private class ContentTask extends
			AsyncTask<String, Integer, List<DuitangInfo>> {

		private Context mContext;

		public ContentTask(Context context) {
			mContext = context;
		}

		@Override
		protected List<DuitangInfo> doInBackground(String... params) {
			// An IOException leaves null, which onPostExecute handles like an empty list.
			List<DuitangInfo> infos = null;
			try {
				Log.d("debuglog", "doInBackground start ");
				infos = parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return infos;
		}

		@Override
		protected void onPostExecute(List<DuitangInfo> result) {
			// Resetting totalDataCount to 0 keeps the currentLoadCount guard from blocking the
			// next fetch.
			if (result == null || result.size() <= 0) {
				totalDataCount = 0;
				// no picture will report, so the pull-down header closes here
				rv.finishRefresh();
				return;
			}
			Log.d("debuglog", "onPostExecute start " + totalDataCount);
			totalDataCount = result.size();
			// Each card is created and registered in views before fb.display, so onLoadComplete
			// can find its holder.
			for (DuitangInfo info : result) {
				initCookbookView(info);
				fb.display(info); // 开始加载网络图片
			}

			Log.d("debuglog", "onPostExecute end " + totalDataCount);

		}

		@Override
		protected void onPreExecute() {

		}

		public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
			List<DuitangInfo> duitangs = new ArrayList<DuitangInfo>();
			String json = "";
			// Without a connection json stays empty, new JSONObject then throws JSONException, and
			// the caught exception leaves the list empty.
			if (Helper.checkConnection(mContext)) {
				try {
					json = Helper.getStringFromUrl(url);
				} catch (IOException e) {
					Log.e("IOException is : ", e.toString());
					e.printStackTrace();
					return duitangs;
				}
			}
			Log.d("debuglog", "json:" + json);
			if (json != null) {
				try {
					JSONObject newsObject = new JSONObject(json);
					JSONArray blogsJson = newsObject.getJSONArray("datas");

					for (int i = 0; i < blogsJson.length(); i++) {
						JSONObject newsInfoLeftObject = blogsJson
								.getJSONObject(i);
						DuitangInfo duitangInfo = new DuitangInfo();
						duitangInfo
								.setAlbid(newsInfoLeftObject
										.isNull("TimeLine") ? "" : newsInfoLeftObject
										.getString("TimeLine"));
						duitangInfo
								.setIsrc(newsInfoLeftObject
										.isNull("ThumbnailUrl") ? ""
										: newsInfoLeftObject
												.getString("ThumbnailUrl"));

						duitangInfo
								.setMsg(newsInfoLeftObject.isNull("RecipeName") ? ""
										: newsInfoLeftObject
												.getString("RecipeName"));

						// Overwritten for every entry, so after the loop timeline holds the last
						// entry's TimeLine, which the next request sends.
						timeline =  newsInfoLeftObject.isNull("TimeLine") ? ""
								: newsInfoLeftObject.getString("TimeLine");
						Log.d("WenyiCookbook", newsInfoLeftObject
								.isNull("ThumbnailUrl") ? ""
								: newsInfoLeftObject.getString("ThumbnailUrl"));
						duitangs.add(duitangInfo);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return duitangs;
		}
	} // end ContentTask

	/**
	 * Gives the first AddItemToContainer a task to query; its PENDING status passes the running
	 * check.
	 */
	ContentTask task = new ContentTask(this);

	private void initCookbookView(DuitangInfo _info) {
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.cookbook_infos_list, null);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(item_width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(layoutParams);
		TextView titleView = (TextView) convertView
				.findViewById(R.id.news_title);
		FlowView picv = (FlowView) convertView.findViewById(R.id.news_pic);
		LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(
				item_width, layoutHeight);
		picv.set_url(_info.getIsrc());
		picv.setLayoutParams(picParams);
		picv.setFileName(_info.getMsg());
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mTitleTextView = titleView;
		viewHolder.mImageView = picv;
		convertView.setTag(viewHolder);
		viewHolder.mImageView.setImageBitmap(defaultBitmap);
		viewHolder.mTitleTextView.setText(_info.getMsg());
		int wspec = View.MeasureSpec.makeMeasureSpec(item_width,
				View.MeasureSpec.EXACTLY);

		// An UNSPECIFIED height lets the view report its natural height at the fixed column
		// width.
		convertView.measure(wspec, View.MeasureSpec.UNSPECIFIED);
		Log.d(TAG, "titleView.getMeasuredHeight():"
				+ titleView.getMeasuredWidth());
		// The measured height is what the column height and the offsets in pin_mark grow by.
		int h = convertView.getMeasuredHeight();
		int w = convertView.getMeasuredWidth();
		Log.d(TAG, "w:" + w + ",h:" + h);
		int columnIndex = GetMinValue(column_height); // 获取当前高度最低的列下标

		picv.setColumnIndex(columnIndex);

		lineIndex[columnIndex] += 1;
		column_height[columnIndex] += h; // 最低的列 加上 当前图片项 高度赋给该列
		HashMap<Integer, Integer> hashMap = pin_mark[columnIndex];
		// Top insertion: each stored offset moves to the next index and grows by h, going downward
		// so each get(i) still reads the unshifted value; {0:100, 1:250} with h = 80 becomes
		// {0:80, 1:180, 2:330}.
		if (refreshType != UPREFRESH) {
			for (int i = lineIndex[columnIndex] - 1; i >= 0; i--) {
				hashMap.put(i + 1, hashMap.get(i) + h);
			}
			hashMap.put(0, h);

			waterfall_items.get(columnIndex).addView(convertView, 0);
		} else {
			// With column height 250 after adding a second item, this stores 1→250.
			hashMap.put(lineIndex[columnIndex], column_height[columnIndex]); // 标记图片项在该列中下标及当前列高度
			waterfall_items.get(columnIndex).addView(convertView); // 将图片项添加都当前列
		}

		// The newest index becomes the window's bottom on both paths.
		bottomIndex[columnIndex] = lineIndex[columnIndex];

		// Keyed by image URL, so a repeated URL replaces the earlier holder and later lookups
		// reach the newest card.
		views.put(_info.getIsrc(), viewHolder);
	}

	static class ViewHolder {
		TextView mTitleTextView;
		ImageView mImageView;
	}

	@Override
	public synchronized void onLoadComplete(Bitmap bitmap, DuitangInfo _info) {
		currentLoadCount += 1;
		if (currentLoadCount >= totalDataCount) {
			rv.finishRefresh();

		}
		ViewHolder holder = views.get(_info.getIsrc());

		FlowView picv = (FlowView) waterfall_container.findViewWithTag(holder)
				.findViewById(R.id.news_pic);
		picv.setImageBitmap(bitmap);
	}
}
