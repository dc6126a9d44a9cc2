/*
 * Shows one race activity's detail page. A worker thread fetches the activity's content blocks as
 * JSON and posts one handler message per block, and the main-thread handler turns each message
 * into a text or image view inside the list header, ending with a join button. Below the header,
 * the list pages in comments by a timeline cursor as the user scrolls; each page is fetched on
 * another thread and appended on the main thread. Joining needs a login and then offers a camera
 * shot or a gallery pick, cropped square to 290 by 290 and handed to an upload screen with the
 * recipe guid. Worker threads change views only through the handler or handler.post.
 */
package com.dalmeto.wenyi.homework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.SuibiEveryChartComments;
import com.dalmeto.wenyi.center.CenterLoginActivity;
import com.dalmeto.wenyi.cookbook.CookBookUpdateFileActivity;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.loadimage.ImageLoader;
import com.dalmeto.wenyi.model.HomewrokRaceActive;
import com.dalmeto.wenyi.model.RaceActiveDetail;
import com.dalmeto.wenyi.model.SuibiComments;
import com.dalmeto.wenyi.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to its own list's scrolling to page comments, and to clicks from the share image and the
 * comment dialog buttons.
 */
public class HomeworkRaceDetail extends BaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {
	private static final String LOGTAG = "HomeworkRaceDetail";
	/**
	 * Message codes for the handler. NEW_TEXT_VIEW carries a style in arg1, the image codes carry
	 * height in arg1 and width in arg2, and the text or image URL travels as the "data" bundle
	 * string.
	 */
	private static final int NEW_TEXT_VIEW = 1;
	private static final int NEW_IMAGE_VIEW = 2;
	private static final int NEW_IMAGE_VIEW_DEFAULT = 3;
	private static final int NEW_COMMENT_ADD = 4;
	/**
	 * Request codes for onActivityResult: a camera capture, a gallery pick with crop, and the crop
	 * run after a camera capture.
	 */
	private static final int CAMERA_WITH_DATA = 17;
	private static final int PHOTO_PICKED_WITH_DATA = 18;
	private static final int CAMERA_PICK_PHOTO = 19;

	/**
	 * Used both as a message code that fills the fixed title view and as the arg1 style under
	 * NEW_TEXT_VIEW that builds the join button.
	 */
	private static final int NEW_TEXT_TITLE_VIEW = 5;
	private String action = "detail";
	private String recipeguid;
	private String agid;
	/**
	 * Timeline of the oldest loaded comment, sent as the paging cursor. It starts from the intent
	 * extra, so it may be null or empty, and either of those asks for the newest page.
	 */
	private String timeLine = "";
	private int lastVisiableItme;
	/**
	 * totalItemCount at the last page request, so repeated scroll callbacks at the same row count
	 * do not fetch the same page twice.
	 */
	private int askedItemCount;
	private ImageLoader mImageLoader = null;
	/**
	 * Filled by httpGetDetailData on the worker thread, then read by that same thread in
	 * asyncGetDetail.
	 */
	private List<RaceActiveDetail> activeList = null;

	private ListView mEveryDayChartCommentsList;
	/**
	 * Holds the loaded comments; its item list is only appended to inside handler.post runnables.
	 */
	private SuibiEveryChartComments adapter = null;

	private AlertDialog alertDialog = null;
	private Dialog commentsAlertDialog = null;

	EditText comment = null;
	EditText bottomcomment = null;
	DisplayMetrics metric = null;
	ImageView image = null;
	/**
	 * Created as an activity field, so it is bound to the main looper and every case below runs on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEW_TEXT_TITLE_VIEW:
				titleContent = msg.getData().getString("data");
				TextView titleView = (TextView) findViewById(R.id.everyday_chart_title);
				titleView.setText(" " + titleContent + "\n");
				titleView.setLineSpacing(3.4f, 1.0f);
				break;
			case NEW_TEXT_VIEW:
				TextView textView = createTextView();
				textView.setTextColor(HomeworkRaceDetail.this.getResources()
						.getColor(R.color.gray));
				// arg1 picks the style: 1 is centred 24sp with no indent, 2 is a 20sp paragraph, 3
				// is a 16sp subhead, 4 is a clickable link, and 5 is the join button. The others
				// get a four-space indent.
				int index = msg.arg1;
				String s = "    ";
				switch (index) {

				case 1:
					textView.setTextSize(24.0f);
					textView.setGravity(Gravity.CENTER_HORIZONTAL);
					s = "";
					textView.setText(s + msg.getData().getString("data") + "\n");
					break;
				case 2:
					textView.setTextSize(20.0f);
					textView.setText(s + msg.getData().getString("data") + "\n");
					break;
				case 3:
					textView.setTextSize(16.0f);
					textView.setText(s + msg.getData().getString("data") + "\n");
					break;
				case 4:
					final String url = msg.getData().getString("data");
					// The link shows a fixed label rather than the URL; the URL is kept in the
					// listener's closure.
					textView.setText(s + "阅读详情>>" + "\n");
					Log.d("lixf", "content " + url);
					textView.setTextSize(16.0f);

					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (url == null) {
								return;
							}
							// Only http and https links open a browser. A null URL or any other
							// scheme makes the click do nothing beyond an optional log line.
							Uri uri = Uri.parse(url);
							String scheme = uri.getScheme();
							if (!"http".equalsIgnoreCase(scheme)
									&& !"https".equalsIgnoreCase(scheme)) {
								Log.d(LOGTAG, "unsupported link " + url);
								return;
							}
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							it.addCategory(Intent.CATEGORY_BROWSABLE);
							startActivity(it);
						}
					});
					break;
				case NEW_TEXT_TITLE_VIEW:
					textView.setTextSize(20.0f);
					textView.setTextColor(HomeworkRaceDetail.this
							.getResources().getColor(R.color.white));
					textView.setBackgroundResource(R.drawable.btn_join);
					textView.setText(getString(R.string.join_action));
					textView.setGravity(Gravity.CENTER);
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							joinRace();
						}
					});
					textView.setLineSpacing(3.4f, 1.0f);
					((LinearLayout) mEveryDayChartCommentsList
							.findViewById(R.id.chart_temp_linearlayout))
							.addView(textView, warplayoutParams);
					// Returns early so the join button is added once with wrap-content params,
					// instead of falling through to the full-width add below.
					return;
				}

				textView.setLineSpacing(3.4f, 1.0f);
				((LinearLayout) mEveryDayChartCommentsList
						.findViewById(R.id.chart_temp_linearlayout)).addView(
						textView, layoutParams);
				break;

			case NEW_IMAGE_VIEW:
			case NEW_IMAGE_VIEW_DEFAULT:
				LayoutInflater infalter = LayoutInflater
						.from(HomeworkRaceDetail.this);
				View imageViewContainer = infalter.inflate(
						R.layout.every_chart_imageview, null);
				final ImageView imageView = (ImageView) imageViewContainer
						.findViewById(R.id.img_larger);

				final String imageurl = msg.getData().getString("data");
				final int width = msg.arg2;
				final int height = msg.arg1;

				imageView.setPadding(0, 0, 0, 0);
				int pading = 0;
				int screenWidth = metric.widthPixels + 2 * pading;
				// scale the image height to the screen width
				int resultHeight = height * screenWidth / width;

				Log.d("lixufeng", "resultHeight " + resultHeight + ",width "
						+ width + ",height " + height + ",metric width2 "
						+ screenWidth);
				// The container gets full width and the scaled height before the bitmap arrives,
				// so its space is reserved. For example, width 600 and height 400 on a 1080-pixel
				// screen give 400 * 1080 / 600 = 720 pixels. The width must be non-zero for this
				// division.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, resultHeight);
				// Posted rather than called directly, so the load runs after this message finishes
				// and the container has already been added.
				handler.post(new Runnable() {
					public void run() {
						mImageLoader.DisplayImage(imageurl, imageView, false);
					}
				});
				((LinearLayout) mEveryDayChartCommentsList
						.findViewById(R.id.chart_temp_linearlayout)).addView(
						imageViewContainer, params);
				// falls through to refresh the list
			case NEW_COMMENT_ADD:
				adapter.notifyDataSetChanged();
				break;
			case 100:
				// The loading dialog is created on first use and reused; code 101 hides it.
				if (alertDialog == null) {
					alertDialog = Util.showLoadDataDialog(HomeworkRaceDetail.this);
				}
				if (!alertDialog.isShowing()) {
					Log.d(LOGTAG, "SHOW_DIALOG");
					alertDialog.show();
				}
				break;
			case 101:
				if (alertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}
				break;
			case 102:
				// The comment dialog is built once and reused. Its buttons are rewired on each
				// show and both route to onClick, and code 107 is queued after the show so the
				// keyboard handling runs once the dialog is up.
				if (commentsAlertDialog == null) {
					commentsAlertDialog = Util
							.showAddCommentDialog(HomeworkRaceDetail.this);
				}
				if (!commentsAlertDialog.isShowing()) {
					Log.d(LOGTAG, "SHOW_DIALOG_COMMENTS");
					commentsAlertDialog.show();
				}
				ImageView cancel = (ImageView) commentsAlertDialog
						.findViewById(R.id.add_comments_cancel);
				cancel.setOnClickListener(HomeworkRaceDetail.this);
				ImageView ok = (ImageView) commentsAlertDialog
						.findViewById(R.id.add_comments_ok);
				ok.setOnClickListener(HomeworkRaceDetail.this);
				comment = (EditText) commentsAlertDialog
						.findViewById(R.id.add_comments_content);
				HomeworkRaceDetail.this.handler
						.sendEmptyMessage(107);
				break;
			case 103:
				if (commentsAlertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG_COMMENTS");
					commentsAlertDialog.cancel();
				}
				if (alertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}
				break;

			case 107:
				final InputMethodManager imm = (InputMethodManager) comment
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard for the comment field. The key listener dismisses the
				// dialog on back and returns false, so the key still goes on to default handling.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				commentsAlertDialog
						.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									commentsAlertDialog.dismiss();
								}
								return false;
							}
						});
				break;

			}

		}

	};
	private boolean hasFirst = false;
	private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams warplayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	/**
	 * Directory prefix for camera capture files named by getUri.
	 */
	private static String imageString = "file:///sdcard/";
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// temp
																				// file
	private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	/**
	 * Set on each camera press and read when the capture and crop results arrive, so it holds the
	 * path of the latest capture.
	 */
	private Uri cameraImageUri = null;
	public String titleContent = "";
	public String ownerIconUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the layout already exists when
		// BaseActivity's onCreate runs.
		setContentView(R.layout.homework_race_detail);
		super.onCreate(savedInstanceState);

		mImageLoader = new ImageLoader(this);
		// Extras are read before initView, because registering the scroll listener there can start
		// the first comment load, which uses agid and timeLine.
		Intent intent = getIntent();
		action = intent.getStringExtra("action");
		agid = intent.getStringExtra("agid");
		recipeguid = intent.getStringExtra("recipeguid");
		// userGuid comes from the logged-in user in Util.wenyiUser, or from stored user data when
		// that is null.
		userGuid = Util.wenyiUser == null ? Util.getUserData(this)
				.get_userguid() : Util.wenyiUser.get_userguid();
		timeLine = intent.getStringExtra("timeLine");
		ownerIconUrl = intent.getStringExtra("iconUrl");
		this.initView();
		// metric must be filled before asyncGetDetail, since the image messages scale by its
		// width.
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		this.asyncGetDetail();

	}

	/**
	 * Sets up the list with a non-selectable header layout that receives every detail view
	 * (chart_temp_linearlayout is looked up through the list), and an adapter over an empty
	 * comment list. The header is added before setAdapter, which older platform levels require.
	 */
	private void initView() {
		activeList = new ArrayList<RaceActiveDetail>();
		mEveryDayChartCommentsList = (ListView) this
				.findViewById(R.id.everyday_chartslist_item_comments);
		if (mEveryDayChartCommentsList == null) {
			Log.e(LOGTAG,
					"onCreate: initView Failed to get everyday_chartslist ListView");
		}
		adapter = new SuibiEveryChartComments(HomeworkRaceDetail.this,
				new ArrayList<SuibiComments>());
		View temp = getLayoutInflater().inflate(R.layout.temp, null);
		mEveryDayChartCommentsList.addHeaderView(temp, null, false);
		mEveryDayChartCommentsList.setAdapter(adapter);
		// Registered after setAdapter: the listener is called at once with the header as the only
		// row, which meets the load condition in onScroll and loads the first page of comments.
		mEveryDayChartCommentsList.setOnScrollListener(this);

	}

	/**
	 * Runs the detail load on a worker thread. Messages are queued in order, so the handler shows
	 * the loading dialog, adds each block in server order, adds the join button, hides the dialog
	 * and refreshes the list, in that sequence.
	 */
	private void asyncGetDetail() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				handler.sendEmptyMessage(100);
				httpGetDetailData(action, agid);
				// i counts blocks and is stored as "index" in the bundle; the handler takes the
				// style from arg1 instead.
				int i = -1;
				for (RaceActiveDetail raceActiveDetail : activeList) {
					Message message = new Message();
					i++;
					Bundle data = new Bundle();
					String textType = raceActiveDetail.getTextType();
					data.putString("data", raceActiveDetail.getTextDetail());
					data.putInt("index", i);
					if ("image".equals(textType)) {
						message.arg1 = Integer.parseInt(raceActiveDetail
								.getHeight());
						message.arg2 = Integer.parseInt(raceActiveDetail
								.getWidth());
						// Only the first image gets NEW_IMAGE_VIEW_DEFAULT; the handler treats
						// both image codes in the same branch.
						if (hasFirst) {
							message.what = NEW_IMAGE_VIEW;
						} else {
							message.what = NEW_IMAGE_VIEW_DEFAULT;
							hasFirst = true;
						}
					} else if ("title".equals(textType)) {
						message.what = NEW_TEXT_TITLE_VIEW;
						message.arg1 = 1;
					} else if ("paragraph".equals(textType)) {
						message.what = NEW_TEXT_VIEW;
						message.arg1 = 2;
					} else if ("subhead".equals(textType)) {
						message.what = NEW_TEXT_VIEW;
						message.arg1 = 3;
					} else if ("link".equals(textType)) {
						message.what = NEW_TEXT_VIEW;
						message.arg1 = 4;
					}
					// A block of any other type keeps what at its default 0, which no handler case
					// matches, so that block is dropped.
					message.setData(data);
					handler.sendMessage(message);
				}
				// arg1 5 is the join-button style; this message carries no data bundle.
				Message message = new Message();
				message.what = NEW_TEXT_VIEW;
				message.arg1 = 5;
				handler.sendMessage(message);
				handler.sendEmptyMessage(101);
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	private void joinRace() {
		validLogin();
	}

	/**
	 * Fetches the activity by action and agid and appends each DetailList entry to activeList in
	 * server order. A network, JSON or missing-field failure is caught and logged and keeps the
	 * entries already added. The page may then show a partial or empty body, still followed by the
	 * join button.
	 */
	private void httpGetDetailData(String action, String agid) {
		Log.d(LOGTAG, "httpGetData ");
		String targetUrl = "http://api.example/services/app/submithandler.ashx";
		String paraString = "action=" + action + "&agid=" + agid;
		SyncHttp syncHttp = new SyncHttp();
		try {
			String retStr = syncHttp.httpGet(targetUrl, paraString);
			Log.d(LOGTAG, "retStr " + retStr);
			JSONObject jsonRet = new JSONObject(retStr);
			JSONObject raceData = jsonRet.getJSONObject("data");
			HomewrokRaceActive active = new HomewrokRaceActive();
			active.setID(raceData.getString("ID"));
			active.setGuid(raceData.getString("Guid"));
			active.setActiveName(raceData.getString("ActiveName"));
			active.setRecipeName(raceData.getString("RecipeName"));
			active.setRecipeGuid(raceData.getString("RecipeGuid"));
			active.setBeginDate(raceData.getString("BeginDate"));
			active.setEndDate(raceData.getString("EndDate"));
			active.setRecipeImage(raceData.getString("RecipeImage"));
			active.setDescription(raceData.getString("Description"));
			active.setIsPublish(raceData.getBoolean("IsPublish"));
			active.setHasDetail(raceData.getBoolean("HasDetail"));
			JSONArray dataArray = raceData.getJSONArray("DetailList");
			for (int j = 0; j < dataArray.length(); j++) {
				JSONObject object = (JSONObject) dataArray.opt(j);
				RaceActiveDetail detail = new RaceActiveDetail();
				detail.setID(object.getString("ID"));
				detail.setGuid(object.getString("Guid"));
				detail.setTextType(object.getString("TextType"));
				detail.setTextDetail(object.getString("TextDetail"));
				detail.setWidth(object.getString("Width"));
				detail.setHeight(object.getString("Height"));
				detail.setActGuid(object.getString("ActGuid"));
				activeList.add(detail);
			}
			active.setRaceActiveDetailList(activeList);
		} catch (Exception e) {
			Log.d(LOGTAG, e.getMessage() + "");
			e.printStackTrace();
		}
	}

	private TextView createTextView() {
		return new TextView(this);
	}

	/**
	 * Returns a fresh list, so the worker thread never changes the adapter's data. On failure it
	 * returns whatever was parsed before the error, which may be empty. The caller passes agid as
	 * ngid.
	 */
	private List<SuibiComments> httpGetChartCommentsData(String action, String ngid) {
		List<SuibiComments> page = new ArrayList<SuibiComments>();
		String targetUrl = "http://api.example/services/app/notecommenthandler.ashx";
		// Pages of 10 comments: the newest (op=1), or with a timeline those older than it (op=0).
		// timeline is sent only when timeLine is non-empty; "".equals is checked first and is
		// null-safe.
		String paraString = "action=list&ngid=" + ngid + "&op="
				+ ("".equals(timeLine) || timeLine == null ? 1 : 0) + "&psize=10";
		if (!"".equals(timeLine) && timeLine != null) {
			paraString = paraString + "&timeline=" + timeLine;
		}
		Log.d(LOGTAG, "para---> " + paraString);
		SyncHttp syncHttp = new SyncHttp();
		try {
			String retStr = syncHttp.httpGet(targetUrl, paraString);
			Log.d(LOGTAG, "retStr " + retStr);
			JSONObject jsonRet = new JSONObject(retStr);
			JSONArray jsonArray = jsonRet.getJSONArray("datas");
			Log.d(LOGTAG, jsonArray.toString() + "");
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject object = (JSONObject) jsonArray.opt(j);
				SuibiComments comments = new SuibiComments();
				comments.setId(object.getString("ID"));
				comments.setGuid(object.getString("Guid"));
				comments.setNoteGuid(object.getString("NoteGuid"));
				comments.setComment(object.getString("Comment"));
				comments.setTimeLine(object.getString("TimeLine"));
				comments.setUserGuid(object.getString("UserGuid"));
				comments.setNickName(object.getString("NickName"));
				comments.setImageUrl(object.getString("ImageUrl"));
				page.add(comments);
			}
		} catch (Exception e) {
			Log.d(LOGTAG, e.getMessage() + "");
			e.printStackTrace();
		}
		return page;
	}

	/**
	 * The page is fetched off the main thread. The append and the notify are posted together, so
	 * the adapter's list and the list view change in one step on the UI thread, between the
	 * loading dialog's show and hide.
	 */
	private void loadMoreData() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				handler.sendEmptyMessage(100);
				final List<SuibiComments> page = httpGetChartCommentsData(action, agid);
				handler.sendEmptyMessage(101);
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.getItemList().addAll(page);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d(LOGTAG, "firstVisibleItem " + firstVisibleItem
				+ ",visibleItemCount " + visibleItemCount + ",totalItemCount "
				+ totalItemCount);
		lastVisiableItme = (firstVisibleItem + visibleItemCount);
		// When the last visible position reaches totalItemCount - 1, the timeline of the comment at
		// that position becomes the cursor for the next page. The positions count the header, so
		// the comment's index is one less; with no comment yet the position is the header's.
		// Each layout calls here again, so a page is asked for once per count of rows: an empty
		// page leaves the count, and no more is asked.
		if (lastVisiableItme == (totalItemCount - 1) && totalItemCount != askedItemCount) {
			askedItemCount = totalItemCount;
			// Example: a header and 10 comments give totalItemCount 11. With rows 0 through 9 on
			// screen, first plus visible is 10, equal to 11 - 1, so askedItemCount becomes 11 and
			// last = 11 - 1 - 1 = 9, the tenth comment, whose timeline becomes the cursor.
			int last = totalItemCount - 1
					- mEveryDayChartCommentsList.getHeaderViewsCount();
			if (last >= 0) {
				timeLine = adapter.getItemList().get(last)
						.getTimeLine();
			}
			this.loadMoreData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {
		// Handles share, and comment cancel by sending 103, which closes both the comment dialog
		// and the loading dialog.
		int id = v.getId();
		switch (id) {
		case R.id.share_img:
			openShare(titleContent, ownerIconUrl);
			break;
		case R.id.add_comments_cancel:
			this.handler.sendEmptyMessage(103);
			break;
		}
	}

	/**
	 * Uses isLogin from the base class. A logged-out user is sent to the login screen with request
	 * code 110 instead of seeing the camera dialog.
	 */
	private void validLogin() {
		if (isLogin) {
			this.showCameraDialog();
		} else {
			Intent nextIntent = new Intent(HomeworkRaceDetail.this,
					CenterLoginActivity.class);
			startActivityForResult(nextIntent, 110);
		}
	}

	/**
	 * The camera button captures to a new timestamped file. The gallery button starts a picker
	 * that crops into the fixed temp file.
	 */
	private void showCameraDialog() {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
				"上传作品").setMessage("我要上传作品").setPositiveButton("拍照",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 动态生成路径
						cameraImageUri = getUri();
						Intent intent1 = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent1.putExtra(MediaStore.EXTRA_OUTPUT,
								cameraImageUri);
						startActivityForResult(intent1, CAMERA_WITH_DATA);
					}
				});
		builder.setNegativeButton("相册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 调用相册
				getPhotoPickIntent();
			}
		});
		dialog = builder.create();
		dialog.show();

	}

	/**
	 * Names the file by the current time to the second under imageString, so two captures in the
	 * same second get the same path.
	 */
	private Uri getUri() {
		// 设置系统时间
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		System.out.println(imageString + sdf.format(date) + ".jpg");
		return Uri.parse(imageString + sdf.format(date) + ".jpg");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The captured file is cropped in place, because cropImageUri writes to the URI it
			// reads. Its result comes back as CAMERA_PICK_PHOTO, which starts the upload screen
			// with that path.
			case CAMERA_WITH_DATA:
				cropImageUri(cameraImageUri, 290, 290, CAMERA_PICK_PHOTO);
				break;
			case PHOTO_PICKED_WITH_DATA:
				// The gallery crop always writes to the fixed temp.jpg location given as
				// EXTRA_OUTPUT, and each pick overwrites it. A picker that ignores the crop extras
				// returns the picture it picked instead, which is copied there.
				if (!Util.copyPickedPicture(HomeworkRaceDetail.this, data, imageUri)) {
					break;
				}
				if (imageUri != null) {
					Intent intent = new Intent(HomeworkRaceDetail.this,
							CookBookUpdateFileActivity.class);
					intent.putExtra("screenshotPath",
							imageUri.getPath());
					intent.putExtra("recipeguid", recipeguid);
					startActivity(intent);
				}
				break;
			case CAMERA_PICK_PHOTO:
				if (cameraImageUri != null) {
					Intent intent = new Intent(HomeworkRaceDetail.this,
							CookBookUpdateFileActivity.class);
					intent.putExtra("recipeguid", recipeguid);
					intent.putExtra("screenshotPath", cameraImageUri.getPath());
					startActivity(intent);
				}
				break;
			}
		}
	}

	/**
	 * Asks the camera crop activity for a square crop (2:2, the same as 1:1) scaled to outputX by
	 * outputY and saved as JPEG back to the source URI, with no bitmap returned in the result.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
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
		intent.putExtra("noFaceDetection", true); // no face detection
		System.out.println("相机");
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Uses the same square 290 by 290 crop as the camera path, but the output goes to the shared
	 * imageUri. onActivityResult then fills that location and hands it on.
	 */
	public void getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 290);
		intent.putExtra("outputY", 290);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}
}
