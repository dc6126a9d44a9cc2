/*
 * Splash screen that loads the catalog list from the notes service and shows one swipeable page
 * per catalog in a ViewFlipper, with a row of dots marking the current page. onResume starts
 * MyAsyncTask, whose pre and post steps send messages 100 and 101 to the Handler to show the
 * loading dialog and then rebuild the pages with initView. Horizontal flings move the flipper and
 * the dot together, wrapping at both ends. A tap opens either the catalog's advertisement link or
 * EveryDayChartList for that catalog. The fromCache flag, set from the response, decides whether
 * later resumes fetch again, and Back asks before finishing.
 */
package com.dalmeto.wenyi.welcome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * splash welcome activity
 */
public class WelcomeActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, AdapterView.OnItemClickListener {

	private final static String LOGTAG = "WelcomeActivity";
	AlertDialog alertDialog;
	private ImageDownLoader mImageLoader;

	// from data cache
	private boolean fromCache = true;

	// gesture
	private GestureDetector detector;

	// linear layout of dots
	private LinearLayout dotLayout;
	// all dots
	private ImageView[] dots;
	// the current dot
	private int currentDot;
	// all item count
	private int dotCount = 0;

	private ViewFlipper flipper;
	/**
	 * Catalog rows, one map per page, with keys ID, Guid, CatalogName, Count, LastDate, ImageUrl
	 * and, when the catalog has an advertisement, adv. The list is filled on the task's background
	 * thread and read on the main thread after message 101.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (alertDialog == null) {
					alertDialog = Util.showLoadDataDialog(WelcomeActivity.this);
				}
				if (!alertDialog.isShowing()) {
					Log.d(LOGTAG, "SHOW_DIALOG");
					alertDialog.show();
				}
				break;
			case 101:
				// initView runs only here, after the task has finished filling list. onPreExecute
				// sends 100 first, so alertDialog is set when this case dismisses it.
				initView();
				if (alertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}
				break;
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// init ImageDownLoader
		mImageLoader = new ImageDownLoader(this);
		// init linear layout of dots
		dotLayout = (LinearLayout) findViewById(R.id.dot_linearlayout);
		// init ViewFlipper
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper1);
	}

	protected void onResume() {
		super.onResume();
		// fromCache starts true, so the first resume with a connection fetches. After that, a
		// resume fetches again only if the last response had "ref" true or failed before that flag
		// was read. A fresh list is made so that rows are not doubled.
		if (Util.checkConnection(this) && fromCache) {
			list = new ArrayList<HashMap<String, Object>>();
			MyAsyncTask asyncTask = new MyAsyncTask();
			asyncTask.execute();
		}
	}

	/**
	 * rebuild the flipper pages and dots from the loaded catalog list
	 */
	private void initView() {
		if (flipper != null) {
			// Both containers are emptied first because initView runs after every fetch; otherwise
			// pages and dots would pile up.
			flipper.removeAllViews();
		}
		if (dotLayout != null) {
			dotLayout.removeAllViews();
		}
		currentDot = 0;
		Log.d("jdoe", "initView ");
		detector = new GestureDetector(this);
		dotCount = list.size();
		Log.d("jdoe", "dotCount " + dotCount);
		// add some items to ViewFlipper
		for (int i = 0; i < dotCount; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.welcome_item,
					null);
			ImageView iv = (ImageView) view.findViewById(R.id.welcome_item_img); 
			TextView title = (TextView) view.findViewById(R.id.welcome_item_title); 
			title.setText(list.get(i).get("CatalogName") + "");
			String url = ((String) list.get(i).get("ImageUrl"));
			
			// The URL is stored as the view's tag so the download callback can find this ImageView
			// in the flipper by URL; a bitmap returned at once is set directly.
			iv.setTag(url);
			Bitmap bitmap = mImageLoader.downloadImageFromNet(url,
					new ImageDownLoader.onImageLoaderListener() {

						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							ImageView imageView = (ImageView) flipper
									.findViewWithTag(url);
							if (imageView != null && bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}, false);
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
			}
			flipper.addView(view);
		}
		// add default image for ViewFlipper when no image
		if (dotCount == 0) {
			View view = LayoutInflater.from(this).inflate(R.layout.welcome_item,
					null);
			// A placeholder page keeps the flipper non-empty when there are no catalogs.
			flipper.addView(view);
		}
		// init dots
		addDot();

		intDot(currentDot);
	}

	/**
	 * add dot to linearlayout
	 */
	private void addDot() {
		// add default dot
		if (dotCount == 0) {
			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.dot_btn_select);
			dotLayout.addView(dot);
		}
		// add dot to linearlayout
		for (int i = 0; i < dotCount; i++) {
			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.dot_btn_select);
			dotLayout.addView(dot);
		}
	}

	/**
	 * set onfocus dot by id
	 * 
	 * @param id
	 */
	private void intDot(int id) {
		// Disables every dot, then enables the one at id, which must lie between 0 and dotCount -
		// 1. With no catalogs, the single default dot from addDot is enabled instead.
		if (dotCount != 0) {
			dots = new ImageView[dotCount];
			for (int i = 0; i < dotCount; i++) {
				dots[i] = (ImageView) dotLayout.getChildAt(i);
				dots[i].setEnabled(false);
			}
			dots[id].setEnabled(true);
		} else {
			dotLayout.getChildAt(0).setEnabled(true);
		}

	}

	private View addImageView(int id) {
		ImageView iv = new ImageView(this);
		iv.setImageResource(id);
		return iv;
	}

	// ================= gesture=================

	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		try {
			// detector is null until initView has run, so touches before the first load throw, and
			// the catch reports them as not handled.
			handled = detector.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
			handled = false;
		}
		return handled;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean flung = false;
		if (dotCount != 0) {
			// A leftward swipe of more than 80 pixels moves to the next page. At the last index,
			// currentDot is set to -1 so that the pre-increment wraps to 0. Example: dotCount 3
			// and currentDot 2 give -1, then 0.
			if ((e1.getX() - e2.getX()) > 80.0F) {// >80 next
				if (currentDot == dotCount - 1) {
					currentDot = -1;
				}
				intDot(++currentDot);
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_out));
				flipper.showNext();
				flung = true;
			} else if ((e1.getX() - e2.getX()) < -80.0F) {// <-80 pre
				// This is the mirror case: from index 0, currentDot becomes dotCount, so the
				// pre-decrement gives the last index and the dot stays in step with showPrevious.
				if (currentDot == 0) {
					currentDot = dotCount;
				}
				intDot(--currentDot);
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_out));
				flipper.showPrevious();
				flung = true;
			}
		}
		return flung;
	}

	public boolean onDown(MotionEvent e) {
		// Returning true makes onTouchEvent report the down event as handled.
		return true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		boolean result = false;
		// open the advertisement or the catalog list of the current item
		if (dotCount == 0) {
			return false;
		}
		// currentDot indexes list directly, so the page and its catalog stay aligned as long as
		// flings keep it in range.
		HashMap<String, Object> map = list.get(currentDot);
		String catalogName = (String) map.get("CatalogName");
		// An "adv" entry holding a map opens its Url through ACTION_VIEW; a missing key and a null
		// value both go to the catalog branch.
		if(map.get("adv")!=null){
			String url = ((HashMap<String, String>)map.get("adv")).get("Url");
			Uri uri = Uri.parse(url);
			Intent mainIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(mainIntent);
			result = true;
		}else{
		Intent intent = new Intent();
		// currentDot is passed as subSuibi and the catalog name as vals, which EveryDayChartList
		// shows as its heading when it is non-empty.
		intent.putExtra("subSuibi", currentDot);
		intent.putExtra("action", "list");
		intent.putExtra("cgid", list.get(currentDot).get("Guid") + "");
		intent.putExtra("vals", catalogName);
		intent.setClass(this, EveryDayChartList.class);
		startActivity(intent);
		result = true;
		}
		return result;

	}

	// ===================implements other methods============

	public void onLongPress(MotionEvent e) {

	}

	public void onShowPress(MotionEvent e) {

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * back pressed control
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back never leaves directly; it opens the exit dialog and reports the key as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("janedoe", "dialog");
			dialog();
			result = true;
		} else {
			Log.d("janedoe", "dialog keyCode" + keyCode);
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * dialog for exit
	 */
	protected void dialog() {
		Log.d("janedoe", "dialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.exit_message));
		builder.setTitle(getString(R.string.exit_title));
		builder.setPositiveButton(getString(R.string.exit_exit),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// Only the positive button finishes the activity; the negative one just
						// closes the dialog.
						WelcomeActivity.this.finish();
					}
				});
		builder.setNegativeButton(getString(R.string.exit_cancle),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * async to get data
	 * 
	 */
	private class MyAsyncTask extends AsyncTask<Object, Integer, String> {
		@Override
		protected String doInBackground(Object... params) {

			String url = "http://api.example/services/app/noteshandler.ashx";
			String para = "action=catalog";
			SyncHttp syncHttp = new SyncHttp();
			try {
				String retStr = syncHttp.httpGet(url, para);
				// A null or non-JSON response throws here, leaving list empty and fromCache
				// unchanged. onPostExecute still sends 101, and initView shows the placeholder
				// page.
				JSONObject jsonObject = new JSONObject(retStr);

				JSONArray jsonArray = jsonObject
						.getJSONArray("datas");

				// A "ref" value of true keeps fromCache set so the next onResume fetches again; an
				// absent or false value stops later refreshes.
				if (jsonObject.has("ref")
						&& jsonObject.getBoolean("ref")) {
					fromCache = true;
				} else {
					fromCache = false;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject dataObject = (JSONObject) jsonArray.opt(i);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("ID",
							dataObject.getInt("ID"));
					hashMap.put("Guid",
							dataObject.getString("Guid"));
					hashMap.put("CatalogName",
							dataObject.getString("CatalogName"));
					hashMap.put("Count",
							dataObject.getInt("Count"));
					hashMap.put("LastDate",
							dataObject.getString("LastDate"));
					// a catalog with no image keeps its place, with no picture
					JSONObject image = dataObject.getJSONArray("ImageList").optJSONObject(0);
					String uri = image == null ? null : image.getString("ImageUrl");
					Log.d("jdoe", "async uri " + uri);
					hashMap.put("ImageUrl", uri);
					
					// The adv key is added only when AdvEntity is present and not JSON null;
					// onSingleTapUp treats a missing key like a null map.
					if(!dataObject.isNull("AdvEntity")){
					JSONObject jsonAdv = dataObject.getJSONObject("AdvEntity");
					
					HashMap<String, String> adv = null;
					if(!(jsonAdv == null || "null".equals(jsonAdv))){
						adv = new HashMap<String, String>();
						adv.put("ID",jsonAdv.getString("ID"));
						adv.put("Guid",jsonAdv.getString("Guid"));
						adv.put("Url",jsonAdv.getString("Url"));
						adv.put("CatalogGuid",jsonAdv.getString("CatalogGuid"));
					}
					hashMap.put("adv", adv);
					}
					// A row is added only after all its fields parse, so an error in a later row
					// keeps the earlier rows in list.
					list.add(hashMap);
				}
				return "\u6267\u884c\u5b8c\u6bd5";
			} catch (Exception e) {
				Log.d("jdoe", "async uri end" + e.getMessage());
				e.printStackTrace();
			}

			return "\u6267\u884c\u5b8c\u6bd5";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after doInBackground, whatever it returned; the result
			// string is not read.
			handler.sendEmptyMessage(101);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Sent from the main thread before the background work starts, so this dialog message
			// is handled ahead of 101.
			handler.sendEmptyMessage(100);
		}
	}
}
