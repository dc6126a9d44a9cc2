/*
 * Shows a paged list of homework entries for one recipe, fetched from a web service, and lets the
 * user praise an entry or comment on it and reply to its comments. Blocking HTTP calls run on
 * short-lived worker threads and report back through `handler`, whose message codes show or close
 * dialogs, append pages and apply praise results on the UI thread. Paging is driven by the scroll
 * callbacks: `onScroll` marks arrival at the end and records the last item's date in `timeLine`,
 * and `onScrollStateChanged` starts the next load once scrolling is idle. Comment actions first
 * store the target row indexes and the reply mode in fields, then open the comment dialog; its OK
 * button posts the text and refetches that entry's comments. These fields are written on the UI
 * thread and read later by the worker threads.
 */
package com.dalmeto.wenyi.cookbook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.CookbookHomeworkAdapter;
import com.dalmeto.wenyi.center.CenterLoginActivity;
import com.dalmeto.wenyi.encapsulation.Parameter;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.CaiPuHomeWork;
import com.dalmeto.wenyi.model.CaipuComments;
import com.dalmeto.wenyi.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CookBookHomeWorkList extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		CookbookHomeworkAdapter.OnGoodClickListener, View.OnClickListener {
	private static final String LOGTAG = "MyHomeworkActivity";

	/**
	 * Passed to `httpGetData` as the request's action value for every page load.
	 */
	private String mAction = "list";
	private ListView homeworkListView;
	/**
	 * Null or empty means the first page (op=1). Otherwise it holds the DateCreated of the last
	 * loaded item and is sent as the timeline with op=0. It is set from the intent and then by
	 * `onScroll`.
	 */
	private String timeLine = "";
	/**
	 * Set by the worker thread when a load starts. While it is true, `onScrollStateChanged` will
	 * not start another load.
	 */
	private boolean isBusy = false;
	private CookbookHomeworkAdapter adapter = null;
	AlertDialog alertDialog;
	/**
	 * Created while the activity is built on the main thread, so `handleMessage` runs on the UI
	 * thread. Worker threads send numeric codes here instead of touching views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// The loading dialog is created once and reused by later loads and comment sends.
				case 100:
					if (alertDialog == null) {
						alertDialog = Util.showLoadDataDialog(CookBookHomeWorkList.this);
					}
					if (!alertDialog.isShowing()) {
						Log.d(LOGTAG, "SHOW_DIALOG");
						alertDialog.show();
					}
					break;
				// `msg.obj` is the page returned by `httpGetData`. It is appended so earlier pages
				// stay. The tip view appears only when the whole list is still empty.
				case 101:
					adapter.getItemList().addAll((List<CaiPuHomeWork>) msg.obj);
					if (adapter.getCount() == 0) {
						myHomework.setVisibility(View.VISIBLE);
					} else {
						myHomework.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						isBusy = false;
					}
					// `loadMoreData` sends 100 before 101 to this handler from the same thread, so
					// the dialog already exists here.
					if (alertDialog.isShowing()) {
						Log.d(LOGTAG, "DISMISS_DIALOG");
						alertDialog.cancel();
					}
					break;
				// Closes both the comment dialog and the loading dialog after a comment send or a
				// cancel tap.
				case 103:
					if (commentsAlertDialog.isShowing()) {
						Log.d(LOGTAG, "DISMISS_DIALOG_COMMENTS");
						commentsAlertDialog.cancel();
					}
					if(alertDialog.isShowing()) {
						Log.d(LOGTAG, "DISMISS_DIALOG");
						alertDialog.cancel();
					}
					break;
				case 102:
					// The comment dialog is reused, and its buttons are rebound each time.
					// `comment` keeps the input field, which `httpSendChartCommentsData` later
					// reads.
					if (commentsAlertDialog == null) {
						commentsAlertDialog = Util
								.showAddCommentDialog(CookBookHomeWorkList.this);
					}
					if (!commentsAlertDialog.isShowing()) {
						Log.d(LOGTAG, "SHOW_DIALOG_COMMENTS");
						commentsAlertDialog.show();
					}

					ImageView cancel = (ImageView) commentsAlertDialog
							.findViewById(R.id.add_comments_cancel);
					cancel.setOnClickListener(CookBookHomeWorkList.this);

					ImageView ok = (ImageView) commentsAlertDialog
							.findViewById(R.id.add_comments_ok);
					ok.setOnClickListener(CookBookHomeWorkList.this);

					comment = (EditText) commentsAlertDialog
							.findViewById(R.id.add_comments_content);
					// Queued behind this message, so the keyboard is requested after the dialog is
					// shown.
					handler.sendEmptyMessage(107);
					break;
				case 107:
					// bring up the soft keyboard for the comment input
					InputMethodManager imm = (InputMethodManager) (comment
							.getContext())
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// `toggleSoftInput` flips the keyboard state, so a hidden keyboard is shown.
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					commentsAlertDialog
							.setOnKeyListener(new DialogInterface.OnKeyListener() {
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									// Back closes the dialog. Returning false still lets the
									// default key handling run.
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										commentsAlertDialog.dismiss();
									}
									return false;
								}
							});
					break;
				// Handles the praise response. When flag is "t", the tapped row's count text is
				// incremented, for example "4" becomes "5". Text that is not an integer throws,
				// and then no toast appears.
				case 112:
					try {
						String response = (String) (msg.obj);
						JSONObject jsonObject = new JSONObject(response);

						String flag = jsonObject.getString("flag");
						if ("t".equals(flag) && textView != null) {
							textView.setText(""
									+ (Integer.valueOf((String) textView.getText()) + 1));
						}
						Toast.makeText(CookBookHomeWorkList.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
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
	/**
	 * Tip text shown instead of list content when no entries were loaded.
	 */
	private TextView myHomework;
	/**
	 * Set by `onScroll` when the last row is visible. It is cleared once a load is started.
	 */
	private boolean isLastRow = false;
	private int lastVisiableItme;
	private String recipeguid;
	private int subSuibi;

	private Dialog commentsAlertDialog = null;
	EditText comment = null;
	RelativeLayout bottomcomment = null;
	private String userguid;
	private TextView textView;
	/**
	 * `commentPosition` is the index of the entry in the adapter list. `commentChildPosition` is
	 * the index of the tapped comment in that entry's comment list, used only for replies.
	 */
	private int commentPosition,commentChildPosition;
	/**
	 * 0 means a plain comment on the entry, 1 means a reply to one of its comments. It is set by
	 * `validLogin`.
	 */
	private int replyTo = 0;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cook_book_homework_list);
		super.onCreate(savedInstanceState);
		
		// The current user's guid is read once, before the list is built.
		userguid = Util.getUserData(this).get_userguid();
		initView();
	}
 
	private void initView() {
		myHomework = (TextView) this.findViewById(R.id.my_homework_tip_view);
		TextView chartTitle = (TextView) this.findViewById(R.id.cook_book_title);

		Intent intent = this.getIntent();
		recipeguid = intent.getStringExtra("recipeguid");
		// A missing extra defaults to 1. Every branch of the switch below sets the same title.
		subSuibi = intent.getIntExtra("subSuibi", 1);
		timeLine = intent.getStringExtra("timeLine");
		Log.d(LOGTAG, "para recipeguid " + recipeguid + ", subSuibi "
				+ subSuibi + ",timeLine" + timeLine);

		switch (subSuibi) {
		case 0:
		case 1:
		case 2:
			chartTitle.setText(R.string.cook_book_title);
			break;
		default:
			chartTitle.setText(R.string.cook_book_title);
			break;
		}

		homeworkListView = (ListView) this.findViewById(R.id.cookbook_homework_list);
		// A missing ListView is only logged, so the next use of it throws.
		if (homeworkListView == null) {
			Log.e(LOGTAG,
					"onCreate: initView Failed to get cookbook_homework_list ListView");
		}
		// The adapter starts with an empty list, and each loaded page is appended to it.
		adapter = new CookbookHomeworkAdapter(CookBookHomeWorkList.this,
				homeworkListView, new ArrayList<CaiPuHomeWork>());
		adapter.setOnGoodClickListener(this);
		homeworkListView.setAdapter(adapter);
		homeworkListView.setOnItemClickListener(this);
		homeworkListView.setOnScrollListener(this);

		// First load. The intent's timeLine decides whether the first page is requested with op=1
		// or op=0.
		loadMoreData();
	}

	/**
	 * Logged-out users are sent to the login screen and no request is made. Otherwise a background
	 * POST (action=upd, type=good) sends the entry guid and user guid, and the response text goes
	 * to message 112.
	 */
	private void praise(final CaiPuHomeWork caiPuHomeWork) {
		if (!isLogin()) {
			Intent intent = new Intent(this, CenterLoginActivity.class);
			startActivity(intent);
		} else {

			new Thread() {
				public void run() {
					super.run();
					String url = "http://api.example/services/wenyiapp/submithandler.ashx";
					List<Parameter> parameters = new ArrayList<Parameter>();

					Parameter actionPara = new Parameter();
					actionPara.setName("action");
					actionPara.setValue("upd");
					parameters.add(actionPara);

					// guid
					Parameter submitguidPara = new Parameter();
					submitguidPara.setName("submitguid");
					submitguidPara.setValue(caiPuHomeWork.getGuid());
					parameters.add(submitguidPara);

					Parameter typePara = new Parameter();
					typePara.setName("type");
					typePara.setValue("good");
					parameters.add(typePara);

					// userguid
					Parameter userguidPara = new Parameter();
					userguidPara.setName("userguid");
					userguidPara.setValue(user.get_userguid());
					parameters.add(userguidPara);

					SyncHttp syncHttp = new SyncHttp();
					try {
						Map<String, String> result = syncHttp.httpPost2(url,
								parameters);
						Log.i(LOGTAG, result.get("response"));
						Message message = new Message();
						message.what = 112;
						message.obj = result.get("response");
						if (result.get("statusCode") == "200") {
							message.arg1 = 0;
						} else {
							message.arg1 = 1;
						}
						handler.sendMessage(message);

					} catch (Exception e) {
						Log.d(LOGTAG, "" + e.getMessage());
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Runs the page fetch on a worker thread. It marks the list busy, shows the loading dialog
	 * (100), then hands the parsed page to message 101 for appending.
	 */
	private void loadMoreData() {
		new Thread() {
			public void run() {
				super.run();
				isBusy = true;
				handler.sendEmptyMessage(100);

				handler.obtainMessage(101, httpGetData(mAction, recipeguid, timeLine)).sendToTarget();

				handler.post(new Runnable() {
					public void run() {
					}
				});
			}
		}.start();
	}

	/**
	 * Blocking network call; callers run it on a worker thread. It returns the parsed items, which
	 * message 101 appends to the adapter.
	 */
	private List<CaiPuHomeWork> httpGetData(String action, String recipeguid, String timeLine) {
		// Stays empty when the request fails. A parse error stops the loop but keeps the items
		// already added, so a partial page can be returned.
		List<CaiPuHomeWork> page = new ArrayList<CaiPuHomeWork>();
		Log.d(LOGTAG, "httpGetData ");
		String url = "http://api.example/services/wenyiapp/submithandler.ashx";
		// Each request asks for 10 items for this recipe.
		String para = "action=" + action + "&query=recipe" + "&pagesize=10"
				+ "&recipeguid=" + recipeguid;

		// is first loading page?
		if ("".equals(timeLine) || timeLine == null) {
			para += "&op=1";
		} else {
			para += "&op=0&timeline=" + timeLine;
		}

		Log.d(LOGTAG, para + "");

		SyncHttp syncHttp = new SyncHttp();

		try {
			String retStr = syncHttp.httpGet(url, para);
			JSONObject jsonObject = new JSONObject(retStr);

			JSONArray dataArray = jsonObject.getJSONArray("datas");
			Log.d(LOGTAG, "" + dataArray.toString());

			CaiPuHomeWork homework;
			for (int i = 0, t = dataArray.length(); i < t; i++) {
				JSONObject itemJson = (JSONObject) dataArray.opt(i);

				homework = new CaiPuHomeWork();
				homework.setID(itemJson.getString("ID"));
				homework.setGuid(itemJson.getString("Guid"));
				homework.setRecipeGuid(itemJson.getString("RecipeGuid"));
				homework.setUserGuid(itemJson.getString("UserGuid"));
				homework.setNickName(itemJson.getString("NickName"));
				homework.setUserImageUrl(itemJson.getString("UserImageUrl"));
				homework.setDescription(itemJson.getString("Description"));
				homework.setImageUrl(itemJson.getString("ImageUrl"));
				homework.setCollect(itemJson.getString("Collect"));
				homework.setGood(itemJson.getString("Good"));
				homework.setComment(itemJson.getString("Comment"));
				homework.setDateCreated(itemJson.getString("DateCreated"));
				homework.setOriginate(itemJson.getString("Originate"));
				homework.setRecipeName(itemJson.getString("RecipeName"));

				// `getJSONArray` throws when CommentList is absent, which ends parsing of this
				// page with only the earlier items kept.
				JSONArray homeworkComments = itemJson
						.getJSONArray("CommentList");
				if (homeworkComments != null) {
					Log.d("lixufeng", "has comments ");
					List<CaipuComments> recipeCommentList = new ArrayList<CaipuComments>();
					for (int j = 0, k = homeworkComments.length(); j < k; j++) {
						JSONObject commentsJson = (JSONObject) homeworkComments
								.opt(j);

						Log.d("lixufeng",
								"CommentContent "
										+ commentsJson
												.optString("CommentContent"));

						CaipuComments comment = new CaipuComments();
						comment.setId(commentsJson.getString("ID"));
						comment.setGuid(commentsJson.getString("Guid"));
						comment.setUserGuid(commentsJson.getString("UserGuid"));
						comment.setNickName(commentsJson.getString("NickName"));
						// UserImage and CommentContent are optional per comment. The other fields
						// are required, and a missing one ends parsing.
						if (commentsJson.has("UserImage")) {
							comment.setUserSmallImg(commentsJson
									.getString("UserImage"));
						}
						if (commentsJson.has("CommentContent")) {
							comment.setCommentContent(commentsJson
									.getString("CommentContent"));
						}
						comment.setDateCreated(commentsJson
								.getString("DateCreated"));
						recipeCommentList.add(comment);
					}
					homework.setRecipeCommentList(recipeCommentList);
				}

				page.add(homework);
			}

		} catch (Exception e) {
			Log.d(LOGTAG, "" + e.getMessage());
			e.printStackTrace();
		}
		return page;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("lixf", "onItemSelected");
	}

	private int position;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d(LOGTAG, "firstVisibleItem " + firstVisibleItem
				+ ",visibleItemCount " + visibleItemCount + ",totalItemCount "
				+ totalItemCount + ",isBusy " + isBusy);
		this.position = firstVisibleItem;
		// One past the index of the last visible row. For example, first 5, visible 5 and total 10
		// gives 10, which equals the total, so timeLine takes item 9's date.
		lastVisiableItme = firstVisibleItem + visibleItemCount;
		// at the end of the list: page on from the last item's date
		if (lastVisiableItme == totalItemCount && totalItemCount != 0) {
			timeLine = adapter.getItemList().get(
					totalItemCount - 1).getDateCreated();
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only after scrolling settles. Clearing the flag limits this to one
		// request per arrival at the end.
		if (isLastRow && !isBusy && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadMoreData();
			isLastRow = false;
		}
	}

	@Override
	public void OnGoodClick(int position, TextView goodCount) {
		Log.d("lixufeng", "OnGoodClick position " + position);
		// Kept so that message 112 can update this row's count after the server replies.
		textView = goodCount;
		this.praise(adapter.getItemList().get(
				position));

	}

	@Override
	public void onCommentClick(int position, TextView commentCountView) {
		// A plain comment on the entry at this row. `validLogin(0)` sets reply mode 0.
		commentPosition = position;
		validLogin(0);
	}

	@Override
	public void onReplyClick(int position, int commentPosition,
			TextView commentView, LinearLayout layout) {
		// the row's homework, and the tapped comment in its comment list
		this.commentPosition = position;
		commentChildPosition = commentPosition;
		validLogin(1);
	}
	
	/**
	 * When logged in, it records the mode and opens the comment dialog through message 102.
	 * Otherwise it starts the login screen with request code 110 and opens no dialog.
	 */
	private void validLogin(int replyTo) {
		if (isLogin()) {
			this.replyTo = replyTo;
			handler.sendEmptyMessage(102);
		} else {
			Intent intent = new Intent(this, CenterLoginActivity.class);
			startActivityForResult(intent, 110);
		}
	}
	
	/**
	 * On a worker thread it shows the loading dialog, posts the comment, and on success refetches
	 * that entry's comments. The refetch queues the list update on the handler before 103 closes
	 * the dialogs and before the final refresh, so the adapter already holds the new comments when
	 * `notifyDataSetChanged` runs.
	 */
	private void sendCommentsLoadMoreData() {
		new Thread() {
			public void run() {
				super.run();
				handler.sendEmptyMessage(100);

				int flag = httpSendChartCommentsData();

				if (flag == 0) {
					Log.d(LOGTAG, "评论回复成功！");
					// 加载评论数据列表
					httpGetChartCommentsData(
							mAction,adapter.getItemList().get(
									commentPosition).getGuid());
				} else {
					Log.d(LOGTAG, "评论回复失败！");
				}

				handler.sendEmptyMessage(103);

				handler.post(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	/**
	 * Builds the POST with action=comment and the entry guid, user guid, nickname and text. It
	 * returns 0 only for a "200" status code, and 1 for any other code or an exception.
	 */
	private int httpSendChartCommentsData() {
		List<Parameter> parameters = new ArrayList<Parameter>();

		Parameter actionPara = new Parameter();
		actionPara.setName("action");
		actionPara.setValue("comment");
		parameters.add(actionPara);

		// guid
		Parameter submitguidPara = new Parameter();
		submitguidPara.setName("submitguid");
		submitguidPara.setValue(adapter.getItemList().get(
				commentPosition).getGuid());
		parameters.add(submitguidPara);

		// userguid
		Parameter userguidPara = new Parameter();
		userguidPara.setName("userguid");
		userguidPara.setValue(user.get_userguid());
		parameters.add(userguidPara);

		// username
		Parameter nickName = new Parameter();
		nickName.setName("nickname");
		nickName.setValue(user.get_nickname());
		parameters.add(nickName);

		// comments
		String comm = comment.getEditableText().toString();
		Parameter contentPara = new Parameter();
		contentPara.setName("comment");
		
		// A reply adds the replied user's guid as comto and prefixes the text with the reply_to
		// string and that user's nickname.
		if(replyTo == 1) {
			Parameter comtoPara = new Parameter();
			comtoPara.setName("comto");
			String comto = adapter.getItemList().get(
					commentPosition).getRecipeCommentList().get(commentChildPosition).getUserGuid();
			comtoPara.setValue(comto);
			parameters.add(comtoPara);

			String replyToName = adapter.getItemList().get(
					commentPosition).getRecipeCommentList().get(commentChildPosition).getNickName();
			Log.d("lixf", "222  position " + commentPosition + ",@ " + replyToName);
			contentPara.setValue(getString(R.string.reply_to) + replyToName + ": " + comm);
		} else {
			contentPara.setValue(comm);
		}
		parameters.add(contentPara);
		

		String url = "http://api.example/services/wenyiapp/submitcommenthandler.ashx";

		SyncHttp syncHttp = new SyncHttp();
		int flag = 1;
		try {
			Map<String, String> result = syncHttp.httpPost2(url,
					parameters);
			if ("200".equals(result.get("statusCode"))) {
				flag = 0;
			} else {
				flag = 1;
			}
		} catch (Exception e) {
			Log.d(LOGTAG, "" + e.getMessage());
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Fetches the entry's full comment list with op=0. The list, which is empty or partial if the
	 * request or parsing fails, is handed to the adapter on the UI thread.
	 */
	private void httpGetChartCommentsData(String action, String submitguid) {
		String url = "http://api.example/services/wenyiapp/submitcommenthandler.ashx";
		String para = "action=list&submitguid=" + submitguid + "&op=0";

		Log.d(LOGTAG, "para---> " + para);

		SyncHttp syncHttp = new SyncHttp();
		final List<CaipuComments> commentList = new ArrayList<CaipuComments>();
		try {
			String retStr = syncHttp.httpGet(url, para);
			Log.d(LOGTAG, "retStr " + retStr);
			JSONObject jsonObject = new JSONObject(retStr);

			JSONArray dataArray = jsonObject.getJSONArray("datas");

			for (int i = 0, t = dataArray.length(); i < t; i++) {
				JSONObject itemJson = (JSONObject) dataArray.opt(i);

				CaipuComments comments = new CaipuComments();
				comments.setId(itemJson.getString("ID"));
				comments.setGuid(itemJson.getString("Guid"));
				comments.setHomeWorkGuid(itemJson.getString("HomeWorkGuid"));
				comments.setCommentContent(itemJson
						.getString("CommentContent"));
				comments.setUserGuid(itemJson.getString("UserGuid"));
				comments.setNickName(itemJson.getString("NickName"));
				comments.setUserSmallImg(itemJson.getString("UserImage"));
				comments.setDateCreated(itemJson.getString("DateCreated"));

				commentList.add(comments);
			}

		} catch (Exception e) {
			Log.d(LOGTAG, "" + e.getMessage());
			e.printStackTrace();
		}
		// Only the Thread's `run` is executed here, on the handler's thread, and no new thread is
		// started. `commentPosition` is read when it runs.
		handler.post(new Thread() {
			public void run() {
				super.run();

				Log.d("lixufeng", "httpGetChartCommentsData  Thread");
				adapter.setCommentList(commentPosition, commentList,1);
			};
		});
	}
	
	/**
	 * Cancel closes the dialogs through 103. OK starts the send, and the dialog stays open until
	 * that send sends 103.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_comments_cancel:
			handler.sendEmptyMessage(103);
			break;
		case R.id.add_comments_ok:
			sendCommentsLoadMoreData();
			break;
		}
	}
}
