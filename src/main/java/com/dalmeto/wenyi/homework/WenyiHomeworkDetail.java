/*
 * Shows one submitted dish photo with its author, praise count, description and comment list, and
 * lets the user comment, reply to a comment or praise it. onCreate reads the intent extras and
 * builds the list header, then asyncGetDetail fetches the record on a worker thread into the
 * shared homewrok object. loadInfo hands image loading and view filling to the main-thread
 * handler. The handler's numeric message codes drive the loading dialog, the comment dialog, the
 * keyboard and praise. Comment and praise requests run on their own worker threads and report back
 * only through that handler.
 */
package com.dalmeto.wenyi.homework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.ZuoyeReviewAdaptre;
import com.dalmeto.wenyi.center.CenterLoginActivity;
import com.dalmeto.wenyi.cookbook.CookBookDetailActivity;
import com.dalmeto.wenyi.encapsulation.Parameter;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.CaiPuHomeWork;
import com.dalmeto.wenyi.model.CaipuComments;
import com.dalmeto.wenyi.util.CommonUtil;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WenyiHomeworkDetail extends BaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {

	private static final String LOGTAG = "WenyiHomeworkDetail";
	/**
	 * Key of the photo record, taken from the intent; the detail request is made with it.
	 */
	private String submitguid;
	private String action;
	private ListView reviewListView;
	private ZuoyeReviewAdaptre adapter;
	/**
	 * lastVisiableItme and timeLine are written only by onScroll.
	 */
	private int lastVisiableItme;
	private String timeLine = "";

	private ImageView zuoyeImage;
	private TextView recipeNameTextView;
	private TextView userName;
	private TextView dateCreated;
	private TextView userLevel;
	private TextView decipte;
	private EditText review;
	private TextView goodCount;
	private ImageView userImage;
	private ImageDownLoader mImageLoader = null;
	/**
	 * Comments copied from homewrok after the detail fetch; null when the record had none or the
	 * fetch failed.
	 */
	private List<CaipuComments> commentList = null;
	private ImageView shareImg;
	private String recipeGuid = "";
	private String userGuid;
	private String commentNgid = "";
	private String recipeName = "";
	private AlertDialog alertDialog = null;
	/**
	 * Created once in initView and filled in place by httpGetDetailData; its Guid keys every
	 * comment, list and praise request.
	 */
	private CaiPuHomeWork homewrok = null;

	/**
	 * Created lazily on message 102 and reused each later time the dialog is opened.
	 */
	private Dialog commentsAlertDialog = null;
	ImageView image = null;
	/**
	 * Text field inside the comment dialog, bound on message 102; httpSendChartCommentsData reads
	 * it, so the dialog must have been opened first.
	 */
	private EditText reallyReview;
	private static int width;
	private static int height;

	private static final int SEND_REVIEW = 204;
	private static final int NEW_COMMENT_ADD = 203;
	private static final int DOWNLOAD_ZUOYE_IMAGE = 201;
	private static final int DOWNLOAD_USER_IMAGE = 202;

	private ImageView send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_homework_item_detail);
		super.onCreate(savedInstanceState);
		mImageLoader = new ImageDownLoader(this);
		Intent intent = getIntent();
		action = intent.getStringExtra("action");
		submitguid = intent.getStringExtra("submitguid");
		recipeGuid = intent.getStringExtra("recipeGuid");
		recipeName = intent.getStringExtra("recipeName");
		// Falls back to the stored user data when the static Util.wenyiUser has not been set.
		userGuid = Util.wenyiUser == null ? Util.getUserData(this).get_userguid()
				: Util.wenyiUser.get_userguid();

		// initView must come first because the adapter below needs reviewListView.
		initView();

		// commentList is still null here and this adapter is not attached to the list; loadInfo
		// builds and attaches the one actually shown.
		adapter = new ZuoyeReviewAdaptre(this, commentList, reviewListView);
		asyncGetDetail();
	}

	private void initView() {
		homewrok = new CaiPuHomeWork();
		reviewListView = (ListView) findViewById(R.id.my_homework_comments_list);
		View headView = getLayoutInflater().inflate(
				R.layout.my_homework_item_detail_header, null);

		// The false flag makes the header unselectable. Comment i then sits at list position i +
		// 1.
		reviewListView.addHeaderView(headView,null,false);

		zuoyeImage = (ImageView) findViewById(R.id.homework_item_image);
		// A default picture is decoded and resized so the header has an image until the real photo
		// arrives.
		InputStream is = getResources().openRawResource(
				R.drawable.wjcj_xq_default);

		Bitmap mBitmap = BitmapFactory.decodeStream(is);

		zuoyeImage.setImageBitmap(Util.reSizeBitmap(this, mBitmap, 1));

		userName = (TextView) findViewById(R.id.my_homework_owner_nickname);
		goodCount = (TextView) findViewById(R.id.my_homework_good_count);
		dateCreated = (TextView) findViewById(R.id.my_homework_owner_create_time);
		userLevel = (TextView) findViewById(R.id.my_homework_owner_level);
		shareImg = (ImageView) findViewById(R.id.share_img);
		userImage = (ImageView) findViewById(R.id.my_homework_owner_icon);
		decipte = (TextView) findViewById(R.id.decip);
		review = (EditText) findViewById(R.id.reviewText);
		recipeNameTextView = (TextView) findViewById(R.id.recipeName);
		recipeNameTextView.setOnClickListener(this);

		review.setOnClickListener(this);
		shareImg.setOnClickListener(this);
		goodCount.setOnClickListener(this);

		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();

		// Tapping a comment opens the comment dialog in reply mode, aimed at that comment.
		reviewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the header view
				commentPosition = position-1;
				// Example: tapping list position 3 targets comment index 2. A result of -1 is
				// clamped to the first comment.
				if(commentPosition == -1) {
					commentPosition = 0;
				}
				sendReview(1);
			}
		});
	}


	/**
	 * Runs on a worker thread. Any non-zero result from the post, including -1 for empty text,
	 * skips the list reload and only logs. Both dialogs are then closed either way.
	 */
	private void sendReview() {
		new Thread() {
			public void run() {
				super.run();
				// show loading dialog
				handler.sendEmptyMessage(100);
				// 评论菜谱点评区域
				if (httpSendChartCommentsData() == 0) {
					// 刷新评论列表
					httpGetChartCommentsData(0);
				} else {
					Log.d(LOGTAG, "评论回复失败！");
				}

				// dismiss comment dialog, then loading dialog
				handler.sendEmptyMessage(103);
				// Message 103 already cancels the loading dialog; 101 only checks isShowing, so
				// sending it again has no further effect.
				handler.sendEmptyMessage(101);
			}

		}.start();
	}
	
	/**
	 * Index into the adapter's item list, set by the item click listener and read only when
	 * replyTo is 1.
	 */
	private int commentPosition;

	/**
	 * Returns 0 when the server answers flag "t", 1 for any other flag or any exception, and -1
	 * without sending anything when the input is empty. user is a field from the base class.
	 */
	private int httpSendChartCommentsData() {
		List<Parameter> parameters = new ArrayList<Parameter>();
		Parameter actionPara = new Parameter();
		actionPara.setName("action");
		actionPara.setValue("comment");
		parameters.add(actionPara);

		Parameter submitguid = new Parameter();
		submitguid.setName("submitguid");
		submitguid.setValue(homewrok.getGuid());
		Log.i("submitguid", homewrok.getGuid());
		parameters.add(submitguid);

		Parameter userguid = new Parameter();
		userguid.setName("userguid");
		userguid.setValue(user.get_userguid());
		Log.i("userguid", user.get_userguid());
		
		parameters.add(userguid);

		Parameter nickname = new Parameter();
		nickname.setName("nickname");
		nickname.setValue(user.get_nickname());
		Log.i("nickname", user.get_nickname());
		
		parameters.add(nickname);

		String comm = reallyReview.getEditableText().toString();

		int returnCode = 0;
		if (comm != null && !comm.equals("")) {
			Parameter comment = new Parameter();
			comment.setName("comment");
			// In reply mode a comto parameter carries the replied user's guid and the text is
			// prefixed. Example: replying "ok" to nickname A sends the reply_to string followed by
			// "A: ok".
			if (replyTo == 1) {
				Parameter comtoPara = new Parameter();
				comtoPara.setName("comto");
				String comto = adapter.getItemList().get(commentPosition).getUserGuid();
				comtoPara.setValue(comto);
				parameters.add(comtoPara);
				String repliedNickName = adapter.getItemList().get(commentPosition).getNickName();
				
				comment.setValue(getString(R.string.reply_to) + repliedNickName + ": " + comm);
			} else {
				comment.setValue(comm);
			}
			
			parameters.add(comment);

			String url = "http://cookapp.example/services/mobileapp/submitcommenthandler.ashx";

			SyncHttp syncHttp = new SyncHttp();
			try {
				Map<String, String> result = syncHttp
						.httpPost2(url, parameters);
				Log.i(LOGTAG, result.get("response"));
				// httpPost2 returns a map whose "response" entry is the raw JSON body.
				JSONObject jsonObject = new JSONObject(result.get("response"));
				String flag = jsonObject.getString("flag");
				if ("t".equals(flag)) {
					returnCode = 0;
				} else {
					returnCode = 1;
				}
			} catch (Exception e) {
				Log.d(LOGTAG, "" + e.getMessage());
				e.printStackTrace();
				returnCode = 1;
			}

		} else {
			returnCode = -1;
		}

		return returnCode;
	}

	// 获取评论列表
	private void httpGetChartCommentsData(final int flag) {
		// Runs on the calling worker thread and rebuilds the whole comment list from the server.
		String url = "http://cookapp.example/services/mobileapp/submitcommenthandler.ashx";

		String para = "action=list&submitguid=" + homewrok.getGuid() + "&op=0";
		Log.d(LOGTAG, "para---> " + para);

		SyncHttp syncHttp = new SyncHttp();

		// This local list shadows the field of the same name; the field is left unchanged.
		final List<CaipuComments> commentList = new ArrayList<CaipuComments>();
		try {
			String retStr = syncHttp.httpGet(url, para);
			Log.d(LOGTAG, "retStr " + retStr);

			JSONObject jsonObject = new JSONObject(retStr);

			Log.i(LOGTAG, jsonObject.toString());

			JSONArray dataArray = jsonObject.getJSONArray("datas");

			Log.i(LOGTAG, dataArray.toString());

			// A missing key in any entry throws and ends the loop. The entries parsed before it
			// are still handed to the adapter below.
			for (int index = 0; index < dataArray.length(); index++) {
				JSONObject commentObject = (JSONObject) dataArray.opt(index);
				CaipuComments comments = new CaipuComments();
				comments.setId(commentObject.getString("ID"));
				comments.setGuid(commentObject.getString("Guid"));
				comments.setHomeWorkGuid(commentObject.getString("HomeWorkGuid"));
				comments.setCommentContent(commentObject.getString("CommentContent"));
				comments.setUserGuid(commentObject.getString("UserGuid"));
				comments.setNickName(commentObject.getString("NickName"));
				comments.setUserSmallImg(commentObject.getString("UserImage"));
				comments.setDateCreated(commentObject.getString("DateCreated"));
				commentList.add(comments);
			}

		} catch (Exception e) {

			Log.d(LOGTAG, "" + e.getMessage());
			e.printStackTrace();
		}
		// 重新加载adapter
		handler.post(new Thread() {
			public void run() {
				super.run();
				Log.d("devtrace", "httpGetChartCommentsData  Thread");
				adapter.setList(commentList,flag);
			}
		});
	}

	private void asyncGetDetail() {
		Thread detailThread = new Thread() {
			public void run() {
				super.run();
				handler.sendEmptyMessage(100);
				boolean got = httpGetDetailData(action, submitguid);
				// Read even after a failed fetch, when it is null.
				commentList = homewrok.getRecipeCommentList();

				// The loading dialog is dismissed before the branch so it closes on both outcomes.
				handler.sendEmptyMessage(101);
				// Without the photo's record there is nothing to show, and no Guid to praise or
				// comment on, so the screen closes instead of filling from an empty record.
				if (!got) {
					// finish() is posted so it runs on the main thread.
					handler.post(new Runnable() {
						public void run() {
							finish();
						}
					});
					return;
				}
				// Called on the worker thread, but it only queues work on the handler.
				loadInfo();
			}
		};

		detailThread.start();
	}

	/**
	 * The two image messages are queued before the posted runnable, so the image downloads start
	 * before the text is filled.
	 */
	private void loadInfo() {
		Message message = new Message();
		message.what = DOWNLOAD_ZUOYE_IMAGE;
		handler.sendMessage(message);
		Message message2 = new Message();
		message2.what = DOWNLOAD_USER_IMAGE;
		handler.sendMessage(message2);
		handler.post(new Thread() {
			@Override
			public void run() {
				super.run();
				goodCount.setText(homewrok.getGood());
				userName.setText(homewrok.getNickName());
				// The creation date is formatted by CommonUtil.formatTime_Year and a fixed suffix
				// is appended.
				dateCreated.setText(CommonUtil.formatTime_Year(homewrok
						.getDateCreated())
						+ "发布");
				userLevel.setText("等级:" + homewrok.getUserLevel());

				decipte.setText(homewrok.getDescription());
				// The recipe name from the intent wins; the server's is used only when that is
				// null or empty.
				if (recipeName == null || "".equals(recipeName)) {
					recipeName = homewrok.getRecipeName();
				}
				recipeNameTextView.setText(recipeName + " 原菜谱  >");

				// Both branches attach a new adapter. Only a non-empty list is passed through
				// CommonUtil.upsideDownList first; otherwise the list, possibly null, is used as
				// it is.
				if (commentList != null && commentList.size() != 0) {

					commentList = CommonUtil.upsideDownList(commentList);

					adapter = new ZuoyeReviewAdaptre(WenyiHomeworkDetail.this,
							commentList, reviewListView);
					reviewListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					adapter = new ZuoyeReviewAdaptre(WenyiHomeworkDetail.this,
							commentList, reviewListView);
					reviewListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}

			}
		});

	}

	/** Fills homewrok from the reply; false when the request fails or no record parses. */
	private boolean httpGetDetailData(String action, String submitguid) {
		Log.d(LOGTAG, "httpGetData ");
		String url = "http://cookapp.example/services/mobileapp/submithandler.ashx";

		// The request sends submitguid as the only key.
		String para = "action=get&submitguid=" + submitguid;

		SyncHttp syncHttp = new SyncHttp();
		try {
			String retStr = syncHttp.httpGet(url, para);
			JSONObject jsonObject = new JSONObject(retStr);
			JSONArray dataArray = jsonObject.getJSONArray("data");

			Log.d(LOGTAG, dataArray.toString());

			// Every entry writes into the same homewrok, so with two entries the second one's
			// fields remain.
			for (int dataIndex = 0; dataIndex < dataArray.length(); dataIndex++) {
				JSONObject homeworkObject = (JSONObject) dataArray.opt(dataIndex);
				homewrok.setID(homeworkObject.getString("ID"));
				homewrok.setGuid(homeworkObject.getString("Guid"));
				homewrok.setRecipeGuid(homeworkObject.getString("RecipeGuid"));
				homewrok.setUserGuid(homeworkObject.getString("UserGuid"));
				homewrok.setNickName(homeworkObject.getString("NickName"));
				homewrok.setUserImageUrl(homeworkObject.getString("UserImageUrl"));
				homewrok.setDescription(homeworkObject.getString("Description"));
				homewrok.setImageUrl(homeworkObject.getString("ImageUrl"));
				homewrok.setGood(homeworkObject.getString("Good"));
				homewrok.setDateCreated(homeworkObject.getString("DateCreated"));
				homewrok.setOriginate(homeworkObject.getString("Originate"));
				homewrok.setRecipeName(homeworkObject.getString("RecipeName"));

				// The author's level comes from the nested UserEntity object, not the top-level
				// entry.
				JSONObject userEntry = homeworkObject.getJSONObject("UserEntity");
				homewrok.setUserLevel(userEntry.getString("UserLevel"));
				
				// getJSONArray throws when CommentList is absent. The catch below then returns
				// false with homewrok partly filled.
				JSONArray commentsArray = homeworkObject.getJSONArray("CommentList");
				
				// An empty array stores null rather than an empty list, which is what later null
				// checks expect.
				if (commentsArray != null && commentsArray.length() > 0) {
					List<CaipuComments> recipeCommentList = new ArrayList<CaipuComments>();

					int commentCount = commentsArray.length();
					for (int commentIndex = 0; commentIndex < commentCount; commentIndex++) {
						JSONObject commentObject = commentsArray
								.getJSONObject(commentIndex);
						CaipuComments caipuComments = new CaipuComments();
						caipuComments.setId(commentObject.getString("ID"));
						caipuComments.setGuid(commentObject.getString("Guid"));
						caipuComments.setRecipeGuid(commentObject
								.getString("HomeWorkGuid"));
						caipuComments.setUserGuid(commentObject
								.getString("UserGuid"));
						caipuComments.setNickName(commentObject
								.getString("NickName"));
						caipuComments.setUserSmallImg(commentObject
								.getString("UserImage"));
						caipuComments.setCommentContent(commentObject
								.getString("CommentContent"));
						caipuComments.setDateCreated(commentObject
								.getString("DateCreated"));
						recipeCommentList.add(caipuComments);
					}

					homewrok.setRecipeCommentList(recipeCommentList);
				}else{
					homewrok.setRecipeCommentList(null);
				}
				
			}
			// True only when the data array had at least one element and every field parsed.
			return dataArray.length() > 0;
		} catch (Exception e) {
			Log.d(LOGTAG, "" + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there.
	 * Besides the named codes: 100/101 show/dismiss loading, 102 open comment dialog, 103 close
	 * both dialogs, 107 keyboard, 111 start praise, 112 praise result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEW_COMMENT_ADD:
				adapter.notifyDataSetChanged();
				break;
			case DOWNLOAD_USER_IMAGE:
				Log.d("devtrace", "DOWNLOAD_USER_IMAGE");
				if (homewrok != null && homewrok.getUserImageUrl() != null) {
					// A non-null return is shown at once. Otherwise the listener sets the image
					// when the loader calls back.
					Bitmap bitmap = mImageLoader.downloadImage(
							homewrok.getUserImageUrl(),
							new ImageDownLoader.onImageLoaderListener() {

								@Override
								public void onImageLoader(Bitmap bitmap,
										String url) {
									userImage.setImageBitmap(bitmap);
								}
							});
					if (bitmap != null) {
						userImage.setImageBitmap(bitmap);
					}
				}
				break;
			case DOWNLOAD_ZUOYE_IMAGE:
				Log.d("devtrace", "DOWNLOAD_ZUOYE_IMAGE");
				if (homewrok != null && homewrok.getImageUrl() != null) {
					Bitmap bitmap2 = mImageLoader.downloadImage(
							homewrok.getImageUrl(),
							new ImageDownLoader.onImageLoaderListener() {

								@Override
								public void onImageLoader(Bitmap bitmap,
										String url) {
									zuoyeImage.setImageBitmap(bitmap);
								}
							});
					// Only the directly returned photo is resized, matching the default image; the
					// listener's bitmap is set as given.
					if (bitmap2 != null) {
						zuoyeImage.setImageBitmap(Util.reSizeBitmap(
								WenyiHomeworkDetail.this, bitmap2, 1));
					}
				}
				break;
			case 100: // show loading dialog
				// Built once and then reused; show is skipped while it is already visible.
				if (alertDialog == null) {
					alertDialog = Util.showLoadDataDialog(WenyiHomeworkDetail.this);
				}
				if (!alertDialog.isShowing()) {
					Log.d(LOGTAG, "SHOW_DIALOG");
					alertDialog.show();
				}
				break;
			case 101: // dismiss loading dialog
				if (alertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}
				break;

			case 102: // show comment input dialog
				if (commentsAlertDialog == null) {
					commentsAlertDialog = Util.showAddCommentDialog(WenyiHomeworkDetail.this);
				}
				if (!commentsAlertDialog.isShowing()) {
					Log.d(LOGTAG, "SHOW_DIALOG_COMMENTS");
					commentsAlertDialog.show();
				}

				// The buttons and input field are rebound on every opening, then 107 is queued so
				// the keyboard appears after the dialog is shown.
				ImageView cancel = (ImageView) commentsAlertDialog
						.findViewById(R.id.add_comments_cancel);
				cancel.setOnClickListener(WenyiHomeworkDetail.this);

				ImageView ok = (ImageView) commentsAlertDialog
						.findViewById(R.id.add_comments_ok);
				ok.setOnClickListener(WenyiHomeworkDetail.this);
				reallyReview = (EditText) commentsAlertDialog
						.findViewById(R.id.add_comments_content);
				handler.sendEmptyMessage(107);

				break;

			case 103: // dismiss comment input dialog and loading dialog
				if (commentsAlertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG_COMMENTS");
					commentsAlertDialog.cancel();
				}
				if (alertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}
				break;

			case 107: // bring up the soft keyboard for the comment input
				InputMethodManager imm = (InputMethodManager) (reallyReview
						.getContext())
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput with SHOW_FORCED raises the keyboard even though no view has
				// requested it.
				imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				commentsAlertDialog
						.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								// Back closes the comment dialog. Returning false still lets
								// default key handling run.
								if (keyCode == KeyEvent.KEYCODE_BACK) {

									commentsAlertDialog.dismiss();
								}
								return false;
							}
						});

				break;
			case 111: // send praise
				// praise only starts a worker; its outcome arrives as message 112.
				praise();
				break;
			case 112: // praise result
				String msgString = (String) msg.obj;
				// arg1 0 means success. The shown count text is parsed and incremented, e.g. "5"
				// becomes "6"; the server message is toasted either way.
				if(msg.arg1 == 0) {
					goodCount.setText(String.valueOf(Integer.valueOf(goodCount.getText().toString()) + 1));
				}
				Toast.makeText(WenyiHomeworkDetail.this, msgString, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	};
	/**
	 * 0 means a new comment, 1 a reply to the comment at commentPosition; set by sendReview(int).
	 */
	private int replyTo = 0;

	private LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d(LOGTAG, "firstVisibleItem " + firstVisibleItem
				+ ",visibleItemCount " + visibleItemCount + ",totalItemCount "
				+ totalItemCount);
		// Example: with first visible 3, 4 visible and 8 total, 7 equals 8 - 1, so timeLine takes
		// the date of adapter item 7.
		lastVisiableItme = firstVisibleItem + visibleItemCount;
		if (lastVisiableItme == (totalItemCount - 1)) {
			timeLine = adapter.getItemList().get(totalItemCount - 1)
					.getDateCreated();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_comments_cancel:
			handler.sendEmptyMessage(103);
			break;
		// Sends the dialog's text using the replyTo mode chosen when the dialog was opened.
		case R.id.add_comments_ok:
			sendReview();
			break;
		case R.id.my_homework_good_count:
			handler.sendEmptyMessage(111);
			break;
		// Tapping the review field opens the dialog in new-comment mode.
		case R.id.reviewText:
			sendReview(0);
			break;
		case R.id.recipeName:
			Intent intent = new Intent();
			intent.setClass(this, CookBookDetailActivity.class);
			intent.putExtra("action", "detail");
			Log.i(LOGTAG, String.valueOf(homewrok.getRecipeGuid()));
			// The recipe guid comes from the fetched record, not the recipeGuid intent extra.
			intent.putExtra("recipeguid", homewrok.getRecipeGuid());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts a "good" update for this record on a worker thread. Flag "f" maps to arg1 1 and
	 * anything else to 0. Exceptions are only logged, so no result message is sent in that case.
	 */
	private void praise() {
		new Thread() {

			@Override
			public void run() {
				super.run();
				List<Parameter> parameters = new ArrayList<Parameter>();
				Parameter actionPara = new Parameter();
				actionPara.setName("action");
				actionPara.setValue("upd");
				parameters.add(actionPara);

				Parameter submitguid = new Parameter();
				submitguid.setName("submitguid");
				submitguid.setValue(homewrok.getGuid());
				parameters.add(submitguid);

				Parameter type = new Parameter();
				type.setName("type");
				type.setValue("good");
				parameters.add(type);

				Parameter userguid = new Parameter();
				userguid.setName("userguid");
				userguid.setValue(user.get_userguid());
				parameters.add(userguid);

				String url = "http://cookapp.example/services/mobileapp/submithandler.ashx";

				SyncHttp syncHttp = new SyncHttp();
				try {
					Map<String, String> result = syncHttp
							.httpPost2(url, parameters);
					Log.i(LOGTAG, result.get("response"));
					JSONObject jsonObject = new JSONObject(result.get("response"));
					String flag = jsonObject.getString("flag");
					Message message = new Message();
					if ("f".equals(flag)) {
						message.arg1 = 1;
					} else {
						message.arg1 = 0;
					}
					message.what = 112;
					message.obj = jsonObject.getString("msg");
					handler.sendMessage(message);
				} catch (Exception e) {
					Log.d(LOGTAG, "" + e.getMessage());
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void sendReview(int replyTo) {
		this.replyTo = replyTo;
		// isLogin comes from the base class. Users who are not logged in are sent to the login
		// screen with request code 110 instead of the comment dialog.
		if (isLogin) {
			handler.sendEmptyMessage(102);
		} else {
			Intent intent = new Intent(this, CenterLoginActivity.class);
			startActivityForResult(intent, 110);
		}
	}
	

}
