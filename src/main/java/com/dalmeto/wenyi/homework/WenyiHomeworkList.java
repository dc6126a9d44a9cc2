/*
 * Shows a two-tab grid of submitted works, one sorted by date and one by likes. Each grid loads
 * page by page from a web service, and an optional banner for a running activity lets the user
 * join it by taking or picking a photo. Loads run on plain background threads that call
 * httpGetDetailData and then message the main-thread handler: 100 raises a loading dialog, 101
 * builds or refreshes content through initContents, and 108 only refreshes the adapter of the
 * current sort. Shared state is the static sort string, which picks the request, the list and the
 * adapter, the page counters timePi and hotPi, and act, which a response may replace. Camera shots
 * pass through a crop step, and both camera and picker results lead to the upload screen with a
 * file path and recipeguid.
 */
package com.dalmeto.wenyi.homework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.MyHomeworkAdapter;
import com.dalmeto.wenyi.cookbook.CookBookDetailActivity;
import com.dalmeto.wenyi.cookbook.CookBookUpdateFileActivity;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.CaiPuHomeWork;
import com.dalmeto.wenyi.model.WenyiAction;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作品列表页
 */
public class WenyiHomeworkList extends BaseActivity implements
		View.OnClickListener {

	private static final String LOGTAG = "WenyiHomeworkList";
	private TextView timeSort;
	private TextView hotSort;
	private GridView timeGridList;
	private GridView hotGridList;
	TabHost tabHost;
	/**
	 * Backing list of the date grid; the adapter is built over this same list object, so pages are
	 * appended to it in place.
	 */
	List<CaiPuHomeWork> timeList;
	List<CaiPuHomeWork> hotList;
	String action = "kitt";
	/**
	 * Static, so it is shared by every instance of this screen. It holds "date" or "good" and is
	 * read by the background loaders, the handler and httpGetDetailData to choose the list and
	 * adapter a result goes to.
	 */
	private static String sort = "date";
	/**
	 * Next page number to request for each sort, starting at 1; the scroll listeners raise it
	 * before a load and a failed load lowers it again.
	 */
	int hotPi = 1;
	int timePi = 1;
	String psize = "10";
	String ugid = "";
	private WenyiAction act;
	private LinearLayout activeJion;
	private RelativeLayout myHomeworkJoinLayout;
	private ImageView activeImage;
	private TextView activeName;
	private TextView activeTime;
	private boolean hotAdapterBuilt = false;
	/**
	 * Set by each loader to the kind of load that ran last: 0 first date page, 1 further date
	 * page, 2 first hot page, 3 further hot page. initContents only logs it.
	 */
	private int event = 0;
	/**
	 * Request codes of the startActivityForResult calls, told apart in onActivityResult.
	 */
	private static final int CAMERA_WITH_DATA = 0x11;// 照相取得图片
	private static final int CAMERA_PICK_PHOTO = 0x13;// 裁剪拍照得到的图片
	private static final int PHOTO_PICKED_WITH_DATA = 0x12;// 从相册中取得图片
	private ImageDownLoader mImageLoader;
	// 拍照后得到的图片
	private Uri cameraImageUri = null;
	// 从相册中取得后的图片
	private Uri imageUri = Uri.parse("file:///sdcard/temp.jpg");
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	private static String imageString = "file:///sdcard/";
	private AlertDialog alertDialog = null;
	/**
	 * Recipe an upload is tied to; taken from act in firstCalled and overwritten whenever a
	 * response carries an activity.
	 */
	private String recipeguid;
	private ImageView titleSplit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_homework_gird_list);

		mImageLoader = new ImageDownLoader(WenyiHomeworkList.this);
		// Reset here because sort is static and an earlier instance may have left it at "good".
		sort = "date";
		firstCalled();

	}

	public static boolean isFirst = true;

	/**
	 * Util.getObject may already hold a date list. When it has items they serve as page 1, so
	 * timePi moves to 2 and message 101 builds the grid without a request; otherwise page 1 is
	 * fetched. If the cast or a later step throws, only the views are set up and nothing is
	 * loaded.
	 */
	private void firstCalled() {
		try {
			timeList = (List<CaiPuHomeWork>) Util.getObject();
			act = Util.getAct();
			if (act != null) {
				recipeguid = act.getRecipeGuid();
			}
			// init must run before message 101 or the fetch, since initContents and the adapters
			// use the views and lists it sets up.
			init();
			if (timeList != null && timeList.size() > 0) {
				timePi += 1;
				handler.sendEmptyMessage(101);
			} else {
				asyncGetDetail();
			}
		} catch (Exception e) {
			init();
		}
	}

	/**
	 * Highlights the date sort label and dims the hot one; selectHot does the reverse.
	 */
	private void selectTime() {
		timeSort.setBackgroundColor(getResources().getColor(
				R.color.sort_black));
		timeSort.setTextColor(getResources().getColor(R.color.white));
		hotSort.setBackgroundColor(getResources().getColor(R.color.sort_normal));
		hotSort.setTextColor(getResources().getColor(R.color.sort_black));
	}

	private void selectHot() {
		timeSort.setBackgroundColor(getResources()
				.getColor(R.color.sort_normal));
		timeSort.setTextColor(getResources().getColor(R.color.sort_black));
		hotSort.setBackgroundColor(getResources().getColor(R.color.sort_black));
		hotSort.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Finds the views, shows the activity banner only when an activity is known, wires the click
	 * listeners and sets up two tabs whose contents are the two grids.
	 */
	private void init() {
		titleSplit = (ImageView) findViewById(R.id.homework_title_split);
		myHomeworkJoinLayout = (RelativeLayout) findViewById(R.id.my_homework_join_layout);
		if (act != null) {
			titleSplit.setVisibility(View.GONE);
			myHomeworkJoinLayout.setVisibility(View.VISIBLE);
		} else {
			titleSplit.setVisibility(View.VISIBLE);
			myHomeworkJoinLayout.setVisibility(View.GONE);
		}

		activeImage = (ImageView) findViewById(R.id.my_homework_race_icon);
		activeName = (TextView) findViewById(R.id.my_homework_race_title);
		activeTime = (TextView) findViewById(R.id.my_homework_race_time);
		activeImage.setOnClickListener(this);

		activeJion = (LinearLayout) findViewById(R.id.my_homework_to_join_layout);
		activeJion.setOnClickListener(this);
		timeSort = (TextView) findViewById(R.id.my_homework_sort_time);
		hotSort = (TextView) findViewById(R.id.my_homework_sort_hot);
		// The date sort is the starting selection, matching the sort value set in onCreate.
		selectTime();
		timeSort.setOnClickListener(this);
		hotSort.setOnClickListener(this);
		tabHost = (TabHost) findViewById(R.id.my_homework_tab_host);
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("list")
				.setContent(R.id.my_homework_list_time));

		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("photo list")
				.setContent(R.id.my_homework_list_hot));

		// Tab 0 holds the date grid and tab 1 the hot grid; the two sort labels switch between
		// them in onClick.
		tabHost.setCurrentTab(0);
		timeGridList = (GridView) findViewById(R.id.my_homework_list_time);
		hotGridList = (GridView) findViewById(R.id.my_homework_list_hot);

		// A list already filled by firstCalled is kept; the hot list always starts empty.
		if (timeList == null) {
			timeList = new ArrayList<CaiPuHomeWork>();
		}
		hotList = new ArrayList<CaiPuHomeWork>();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_homework_sort_time:
			// Switching to the date sort starts over from page 1 with an emptied list, so the size
			// check below always leads to a new fetch.
			timePi=1;
			timeList.clear();
			sort = "date";
			selectTime();
			if (timeList != null && timeList.size() == 0) {
				asyncGetDetail();
			}
			tabHost.setCurrentTab(0);
			break;
		case R.id.my_homework_sort_hot:
			hotPi=1;
			hotList.clear();
			sort = "good";
			selectHot();
			// hotAdapterBuilt stays false until initContents has built the hot adapter; either way
			// the first page comes through asyncGetHotDetail with hotPi.
			if (!hotAdapterBuilt) {
				event = 2;
				asyncGetHotDetail();
			} else {
				if (hotList != null && hotList.size() == 0) {
					asyncGetHotDetail();
				}
			}
			tabHost.setCurrentTab(1);
			break;
		case R.id.my_homework_race_icon:

			// The icon opens the activity's recipe only once the activity is published; otherwise
			// the tap does nothing.
			if (act != null) {
				if (act.isPublish()) {
					Intent intent = new Intent();
					intent.setClass(WenyiHomeworkList.this,
							CookBookDetailActivity.class);
					intent.putExtra("action", "detail");
					intent.putExtra("recipeguid", act.getRecipeGuid());
					startActivity(intent);
				}
			}

			break;

		case R.id.my_homework_to_join_layout:
			// A published activity with its own detail page opens that page with the activity guid
			// and recipe. One without a detail page lets the user upload a work at once.
			if (act != null) {
				if (act.isPublish()) {
					if (act.isHasDetail()) {
						Intent intent = new Intent(WenyiHomeworkList.this,
								HomeworkRaceDetail.class);
						intent.putExtra("action", "detail");
						intent.putExtra("agid", "" + act.getGuid());
						intent.putExtra("recipeguid", act.getRecipeGuid());
						startActivity(intent);
					} else {
						showUploadHomeworkDialog();
					}
				}
			}
			break;
		default:
			break;

		}

	}

	/**
	 * Offers two sources for the upload photo: the camera, which writes to a new file named from
	 * the current time, or the system picker.
	 */
	private void showUploadHomeworkDialog() {
		Dialog dialog = new AlertDialog.Builder(WenyiHomeworkList.this)
				.setTitle("上传作品").setMessage("我要上传作品")
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Kept in a field because the camera result carries no path; the crop step
						// and onActivityResult read it back.
						cameraImageUri = getUri();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
						startActivityForResult(intent, CAMERA_WITH_DATA);
					}
				})
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						getPhotoPickIntent();
					}
				}).create();
		dialog.show();
	}

	/**
	 * 通过时间格式化一个路径名
	 */
	private Uri getUri() {
		// Formats the current time as yyyyMMddHHmmss, which gives a 14-digit name that is joined
		// to imageString with a .jpg suffix. Two shots within the same second therefore get the
		// same file name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
		System.out.println(imageString + sd.format(date) + ".jpg");
		return Uri.parse(imageString + sd.format(date) + ".jpg");
	}

	// 获取剪切后的intent
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed camera, crop and picker results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:
				// A camera shot is cropped to 290 by 290 into the same file, and the crop's own
				// result comes back as CAMERA_PICK_PHOTO.
				cropImageUri(cameraImageUri, 290, 290, CAMERA_PICK_PHOTO);
				break;
			case PHOTO_PICKED_WITH_DATA:
				// imageUri is the fixed target handed to the picker as EXTRA_OUTPUT. A picker that
				// ignores the crop extras returns the picture it picked instead, which is copied
				// there, so that the upload gets this pick and not an earlier file or none.
				if (!Util.copyPickedPicture(WenyiHomeworkList.this, data, imageUri)) {
					break;
				}
				if (null != imageUri) {
					Intent intent = new Intent(WenyiHomeworkList.this,
							CookBookUpdateFileActivity.class);
					intent.putExtra("screenshotPath", imageUri.getPath());
					intent.putExtra("recipeguid", recipeguid);
					startActivity(intent);
				}
				break;
			// The cropped camera file is handed to the upload screen by path, together with the
			// recipe.
			case CAMERA_PICK_PHOTO:
				if (null != cameraImageUri) {

					Intent intent = new Intent(WenyiHomeworkList.this,
							CookBookUpdateFileActivity.class);
					intent.putExtra("recipeguid", recipeguid);
					intent.putExtra("screenshotPath", cameraImageUri.getPath());

					startActivity(intent);

				}
				break;

			default:
				break;
			}

		}
	}

	// 剪切图片
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		// Asks a crop activity to cut the image at uri to a square (equal aspect values), scaled
		// to outputX by outputY. The JPEG is written back over the source file instead of being
		// returned as a bitmap, and the result is reported under requestCode.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		System.out.println("相机");
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 从系统中取得图片
	 */
	public void getPhotoPickIntent() {
		// Opens the picker for any image type, with crop extras asking for a 290 by 290 square
		// written as JPEG to imageUri; onActivityResult then sends that file to the upload screen.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		// 下面这个crop属性我们直接把它写为true就好了，它的含义就是可以进行剪切操作
		intent.putExtra("crop", "true"); // aspectX aspectY 是宽高的比例

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1); // outputX outputY 是裁剪图片宽高

		intent.putExtra("outputX", 290);
		intent.putExtra("outputY", 290);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// 取得相册中的图片
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

	}

	private Handler handler = new Handler() {
		// Runs on the main thread the activity was created on, so all view and adapter work of the
		// background loaders happens here.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 100:
				// 显示加载框
				if (alertDialog == null) {
					// The loading dialog is created once and reused for every later load.
					alertDialog = Util.showLoadDataDialog(WenyiHomeworkList.this);
				}

				if (!alertDialog.isShowing()) {
					Log.d(LOGTAG, "SHOW_DIALOG");
					alertDialog.show();
				}

				break;

			case 101:
				// 刷新内容并关闭加载框
				initContents();
				if (alertDialog != null && alertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}

				break;
			case 108:
				// 只刷新当前排序的适配器并关闭加载框
				if ("date".equals(sort)) {
					timeAdapter.notifyDataSetChanged();
				} else if ("good".equals(sort)) {
					hotAdapter.notifyDataSetChanged();
				}
				if (alertDialog != null && alertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}

				break;
			default:
				break;
			}
		}
	};

	private void preAsyncGetDetail() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				handler.sendEmptyMessage(100);
				httpGetDetailData(action,
						"" + timePi, sort);
				event = 0;
				handler.sendEmptyMessage(101);

				handler.post(new Runnable() {
					@Override
					public void run() {

					}
				});
			}
		}.start();
	}

	/**
	 * Loads page timePi for the current sort on a new thread: it shows the loading dialog,
	 * fetches, then has the handler run initContents, which builds the grid on first use and
	 * refreshes it later.
	 */
	private void asyncGetDetail() {

		new Thread() {
			@Override
			public void run() {
				super.run();
				handler.sendEmptyMessage(100);
				httpGetDetailData(action,
						"" + timePi, sort);
				event = 0;
				handler.sendEmptyMessage(101);

				handler.post(new Runnable() {
					@Override
					public void run() {

					}
				});
			}
		}.start();
	}

	/**
	 * Set while a hot or date load is running, so the scroll listeners do not start a second load
	 * of the same list.
	 */
	private boolean isBusyHot = false;
	private boolean isBusyTime = false;

	/**
	 * Loads the next date page after a scroll has raised timePi; message 101 lets initContents
	 * notify the existing date adapter.
	 */
	private void asyncGetMoreDetail() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				isBusyTime = true;
				handler.sendEmptyMessage(100);

				httpGetDetailData(action,
						"" + timePi, sort);
				event = 1;
				handler.sendEmptyMessage(101);
				isBusyTime = false;
				handler.post(new Runnable() {

					@Override
					public void run() {

					}
				});

			}
		}.start();
	}

	/**
	 * Loads page hotPi for the hot sort; message 101 lets initContents build the hot adapter on
	 * first use.
	 */
	private void asyncGetHotDetail() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				isBusyHot = true;
				handler.sendEmptyMessage(100);

				httpGetDetailData(action,
						"" + hotPi, sort);

				event = 2;
				handler.sendEmptyMessage(101);
				isBusyHot = false;
				handler.post(new Runnable() {
					@Override
					public void run() {

					}
				});

			}
		}.start();
	}

	/**
	 * Loads the next hot page after a scroll; message 108 only notifies the adapter of the current
	 * sort, since the hot adapter already exists by then.
	 */
	private void asyncGetMoreHotDetail() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				isBusyHot = true;
				handler.sendEmptyMessage(100);

				httpGetDetailData(action,
						"" + hotPi, sort);
				event = 3;
				handler.sendEmptyMessage(108);
				isBusyHot = false;
				handler.post(new Runnable() {
					@Override
					public void run() {

					}
				});

			}
		}.start();
	}

	/**
	 * Fetches one page for the given sort and appends it to timeList for "date" or hotList for
	 * "good"; any other sort value parses the page but adds nothing. getString and getJSONObject
	 * throw when a key is missing, so one bad entry ends the page, and entries parsed before it
	 * are still added. The page is added on the UI thread, ahead of the caller's 101 or 108 that
	 * notifies the grid, since the list is the grid adapter's.
	 */
	private void httpGetDetailData(String action, String pi, String sort) {
		// Items are collected here on the worker thread and are only handed to the shared list on
		// the UI thread at the end.
		final List<CaiPuHomeWork> page = new ArrayList<CaiPuHomeWork>();
		String url = "http://cookapp.example/services/app/submithandler.ashx";

		// For example, action "kitt", sort "date" and pi "2" give action=kitt&sort=date&pi=2.
		String para = "action=" + action + "&sort=" + sort + "&pi=" + pi;
		Log.d(LOGTAG, "para: " + para);
		SyncHttp syncHttp = new SyncHttp();
		try {
			String retStr = syncHttp.httpGet(url, para);
			Log.d(LOGTAG, "retStr: " + retStr);
			JSONObject jsonObject = new JSONObject(retStr);
			JSONArray homeworkArray = jsonObject.getJSONArray("datas");
			for (int j = 0; j < homeworkArray.length(); j++) {
				JSONObject homeworkObject = homeworkArray.getJSONObject(j);
				CaiPuHomeWork work = new CaiPuHomeWork();
				work.setID(homeworkObject.getString("ID"));
				work.setGuid(homeworkObject.getString("Guid"));
				work.setUserGuid(homeworkObject.getString("UserGuid"));
				work.setNickName(homeworkObject.getString("NickName"));
				work.setUserImageUrl(homeworkObject.getString("UserImageUrl"));
				work.setDescription(homeworkObject.getString("Description"));
				work.setComment(homeworkObject.getString("Comment"));
				work.setImageUrl(homeworkObject.getString("ImageUrl"));
				work.setGood(homeworkObject.getString("Good"));
				work.setDateCreated(homeworkObject.getString("DateCreated"));
				work.setOriginate(homeworkObject.getString("Originate"));
				work.setRecipeName(homeworkObject.getString("RecipeName"));
				JSONObject userInfo = homeworkObject
						.getJSONObject("UserEntity");
				if (userInfo != null) {
					work.setUserLevel(userInfo.getString("UserLevel"));
				}

				if ("date".equals(sort)) {
					Log.d(LOGTAG, "add work for date: " + work);
					page.add(work);
				} else if ("good".equals(sort)) {
					Log.d(LOGTAG, "add work for good: " + work);
					page.add(work);
				}
			}
			// The response may also describe activities. act is cleared first, and the first entry
			// with an ID becomes the new act; later entries are skipped because waction is then no
			// longer null. A parse failure here leaves act null but keeps the works already
			// parsed.
			if (jsonObject.has("act")) {
				try {
					act = null;
					JSONArray actArray = jsonObject.getJSONArray("act");
					int l = actArray.length();
					WenyiAction waction = act;
					for (int k = 0; k < l; k++) {
						JSONObject activeObject = actArray.getJSONObject(k);
						if (waction == null && activeObject != null
								&& activeObject.has("ID")) {
							waction = new WenyiAction();
							waction.setID(activeObject.getString("ID"));
							waction.setGuid(activeObject.getString("Guid"));
							waction.setActiveName(activeObject
									.getString("ActiveName"));
							recipeguid = activeObject.getString("RecipeGuid");
							waction.setRecipeGuid(recipeguid);
							waction.setBeginDate(activeObject
									.getString("BeginDate"));
							waction.setEndDate(activeObject
									.getString("EndDate"));
							waction.setRecipeImage(activeObject
									.getString("RecipeImage"));
							waction.setDescription(activeObject
									.getString("Description"));
							waction.setPublish(activeObject
									.getBoolean("IsPublish"));
							waction.setHasDetail(activeObject
									.getBoolean("HasDetail"));
							act = waction;
						}
					}

				} catch (Exception e) {
					act = null;
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			// Any failure in the request or the parse undoes the page step of the current sort, so
			// the next scroll asks for the same page again. For example, a failed page 3 sets the
			// counter back to 2, and a failed page 1 drops to 0 and is put back to 1.
			Log.d(LOGTAG, "" + e.getMessage());
			e.printStackTrace();
			if ("date".equals(sort)) {
				timePi--;
				if (timePi == 0) {
					timePi = 1;
				}
			} else if ("good".equals(sort)) {
				hotPi--;
				if (hotPi == 0) {
					hotPi = 1;
				}
			}
		}
		// Any sort other than "date" targets hotList; in that case the page holds nothing for
		// other sort values.
		final List<CaiPuHomeWork> list = "date".equals(sort) ? timeList : hotList;
		handler.post(new Runnable() {
			@Override
			public void run() {
				list.addAll(page);
			}
		});
	}

	/**
	 * Each adapter is built once by initContents, over timeList or hotList, and reused afterwards.
	 */
	private MyHomeworkAdapter timeAdapter = null;
	private MyHomeworkAdapter hotAdapter = null;

	/**
	 * Called from message 101 on the main thread. It updates the activity banner from act, then
	 * either builds the adapter, click listener and scroll listener for the grid of the current
	 * sort on first use, or just notifies the existing adapter.
	 */
	private void initContents() {
		Log.d("tester123", "initContents event " + event + ",timeAdapter "
				+ timeAdapter + ",timeGridList " + timeGridList);
		if (act != null) {
			if (act.isPublish()) {
				myHomeworkJoinLayout.setVisibility(View.VISIBLE);
				titleSplit.setVisibility(View.GONE);
				activeName.setText(act.getActiveName());
				// Each date keeps the part before "T", with dashes turned into dots. indexOf on
				// the original string still fits because replacing one character with one
				// character keeps the length the same.
				activeTime.setText("活动时间:"
						+ act.getBeginDate().replace("-", ".")
								.subSequence(0, act.getBeginDate().indexOf("T"))
						+ "-"
						+ act.getEndDate().replace("-", ".")
								.subSequence(0, act.getEndDate().indexOf("T")));
				// A bitmap returned at once is shown right away; otherwise the listener sets the
				// image when the download calls back.
				Bitmap bitmap = mImageLoader.downloadImage(act.getRecipeImage(),
						new ImageDownLoader.onImageLoaderListener() {

							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								if (bitmap != null) {
									activeImage.setImageBitmap(bitmap);
								}
							}
						});
				if (bitmap != null) {
					activeImage.setImageBitmap(bitmap);
				}
			} else {
				titleSplit.setVisibility(View.VISIBLE);
				myHomeworkJoinLayout.setVisibility(View.GONE);
			}
		} else {
			titleSplit.setVisibility(View.VISIBLE);
			myHomeworkJoinLayout.setVisibility(View.GONE);
		}

		if ("date".equals(sort)) {
			if (timeAdapter != null) {
				timeAdapter.notifyDataSetChanged();
			} else {
				Log.d("tester123", "init date data");
				if (timeList != null)
					Log.d("tester123", "init date data" + timeList.size());
				timeAdapter = new MyHomeworkAdapter(WenyiHomeworkList.this,
						timeGridList, timeList);
				timeGridList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent();
								// The clicked item is read from the adapter's list, and its guid
								// and recipe name go to the detail screen.
								CaiPuHomeWork w = timeAdapter.getItemList()
										.get(position);
								intent.putExtra("action", "get");
								intent.putExtra("submitguid", w.getGuid());
								intent.putExtra("recipeName", w.getRecipeName());
								intent.setClass(WenyiHomeworkList.this,
										WenyiHomeworkDetail.class);
								startActivity(intent);
							}
						});
				timeGridList.setAdapter(timeAdapter);
				timeGridList.setCacheColorHint(0);
				timeGridList
						.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(
									AbsListView view, int scrollState) {
								// A new page is requested only when scrolling comes to rest at the
								// end of the list and no date load is running.
								if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
										&& isTimeLast && !isBusyTime) {
									// 滚动到底部
									timePi++;
									asyncGetMoreDetail();
								}
							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
								// For example, first visible 6 and 4 visible give last index 9;
								// with 10 items that is the final one, so isTimeLast becomes true.
								timeLastItem = firstVisibleItem
										+ visibleItemCount - 1;
								if (timeLastItem == totalItemCount - 1) {
									isTimeLast = true;
								} else {
									isTimeLast = false;
								}
							}

						});
			}

		} else if ("good".equals(sort)) {
			if (hotAdapter != null) {
				hotAdapter.notifyDataSetChanged();
			} else {
				Log.d("tester", "init good data");
				hotAdapter = new MyHomeworkAdapter(WenyiHomeworkList.this,
						hotGridList, hotList);
				hotGridList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent();
								// Works like the date grid, but only the guid is passed to the
								// detail screen.
								CaiPuHomeWork w = hotAdapter.getItemList().get(
										position);
								intent.putExtra("action", "get");
								intent.putExtra("submitguid", w.getGuid());
								intent.setClass(WenyiHomeworkList.this,
										WenyiHomeworkDetail.class);
								startActivity(intent);
							}
						});
				hotGridList.setAdapter(hotAdapter);
				hotAdapter.notifyDataSetChanged();
				// Marks the hot grid as built; onClick checks this flag when the hot sort is
				// chosen.
				hotAdapterBuilt = true;
				hotGridList
						.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(
									AbsListView view, int scrollState) {
								// Same end-of-list rule as the date grid, guarded by isBusyHot
								// instead.
								if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
										&& isHotLast && !isBusyHot) {
									// 滚动到底部
									hotPi++;
									asyncGetMoreHotDetail();
								}
							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
								hotLastItem = firstVisibleItem
										+ visibleItemCount - 1;
								if (hotLastItem == totalItemCount - 1) {
									isHotLast = true;
								} else {
									isHotLast = false;
								}
							}

						});
			}

		}

	}

	/**
	 * End-of-list flags and last visible index of each grid, written by onScroll and read when
	 * scrolling stops.
	 */
	private boolean isHotLast;

	private int hotLastItem;

	private int timeLastItem;

	private boolean isTimeLast;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and asks whether to leave instead; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("testuser", "dialog");
			this.dialog();
			return true;
		} else {
			Log.d("testuser", "dialog keyCode" + keyCode);
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Builds the exit confirmation: the positive button closes the dialog and finishes the
	 * activity, and the negative one only closes the dialog.
	 */
	protected void dialog() {
		Log.d("testuser", "dialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.exit_message));

		builder.setTitle(this.getString(R.string.exit_title));

		builder.setPositiveButton(this.getString(R.string.exit_exit),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						WenyiHomeworkList.this.finish();

					}

				});

		builder.setNegativeButton(this.getString(R.string.exit_cancle),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}

				});

		builder.create().show();
	}

}
