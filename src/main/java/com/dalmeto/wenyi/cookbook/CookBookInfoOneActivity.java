/*
 * Shows a recipe's comments in a list and lets a logged-in user add a comment or reply to one.
 * Network calls run on plain threads and report back by sending codes 100–107 to one Handler,
 * which does all dialog and adapter work. Paging uses two shared fields: op, and timeLine, which
 * holds the DateCreated of the last parsed comment and is sent as the cursor for the next page.
 * Reaching the last row while the list is idle and no load is running starts another page. After a
 * comment is posted, the newest comments are fetched again and given to the adapter.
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.CookbookRecipeComments;
import com.dalmeto.wenyi.center.CenterLoginActivity;
import com.dalmeto.wenyi.encapsulation.Parameter;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.CaipuComments;
import com.dalmeto.wenyi.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CookBookInfoOneActivity extends BaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String LOGTAG = "CookBookInfoOneActivity";

	/**
	 * Read from the launching Intent; timeLine may be null there, and each parsed comment
	 * overwrites it afterwards.
	 */
	private String mAction;
	private String recipeguid;
	private String timeLine = "";

	private ListView commentList;
	private Dialog commentsAlertDialog = null;
	EditText comment = null;
	RelativeLayout bottomcomment = null;

	/**
	 * Set on the loader thread before the request and cleared by message 101, so
	 * onScrollStateChanged never starts a second page load while one is running.
	 */
	private boolean isBusy = false;
	private CookbookRecipeComments adapter = null;

	/**
	 * Starts at 1 for the first request; onScroll sets it to 0 once the last row is reached and
	 * nothing sets it back, so every later page request sends op=0.
	 */
	int op = 1; // int 类型 op 0为刷新加载 1为初始加载

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread; worker
	 * threads only send it codes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: // show loading dialog
				// The loading dialog is built once and reused for every later load or send.
				if (alertDialog == null) {
					alertDialog = Util.showLoadDataDialog(CookBookInfoOneActivity.this);
				}
				if (!alertDialog.isShowing()) {
					Log.d(LOGTAG, "SHOW_DIALOG");
					alertDialog.show();
				}
				break;
			case 101: // data loaded, refresh list and dismiss loading dialog
				// msg.obj is the list returned by httpGetData, passed to the adapter with mode 0.
				adapter.setItemList((List<CaipuComments>) msg.obj, 0);
				adapter.notifyDataSetChanged();
				isBusy = false;
				// alertDialog is non-null here because loadMoreData always sends 100 before 101 to
				// this same handler, and messages are handled in order.
				if (alertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}
				break;
			case 102: // show comment input dialog
				if (commentsAlertDialog == null) {
					commentsAlertDialog = Util
							.showAddCommentDialog(CookBookInfoOneActivity.this);
				}
				if (!commentsAlertDialog.isShowing()) {
					Log.d(LOGTAG, "SHOW_DIALOG_COMMENTS");
					commentsAlertDialog.show();
				}

				// Both buttons and the input field are looked up each time the dialog opens; the
				// field is later read by httpSendChartCommentsData.
				ImageView cancel = (ImageView) commentsAlertDialog
						.findViewById(R.id.add_comments_cancel);
				cancel.setOnClickListener(CookBookInfoOneActivity.this);

				ImageView ok = (ImageView) commentsAlertDialog
						.findViewById(R.id.add_comments_ok);
				ok.setOnClickListener(CookBookInfoOneActivity.this);

				comment = (EditText) commentsAlertDialog
						.findViewById(R.id.add_comments_content);

				// The keyboard is requested in a separate message, so it runs after this message
				// has finished showing the dialog.
				handler.sendEmptyMessage(107);
				break;

			case 103: // dismiss comment and loading dialogs
				// Reached from the cancel button, after 102 created the comment dialog, or at the
				// end of a send; alertDialog already exists from the initial load.
				if (commentsAlertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG_COMMENTS");
					commentsAlertDialog.cancel();
				}

				if (alertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}
				break;
			case 107: // show soft keyboard
				InputMethodManager imm = (InputMethodManager) comment
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				commentsAlertDialog
										.setOnKeyListener(new DialogInterface.OnKeyListener() {
											@Override
											public boolean onKey(
													DialogInterface dialog,
													int keyCode, KeyEvent event) {

												// Back closes the dialog, and returning false still
												// lets the default key handling run.
												if (keyCode == KeyEvent.KEYCODE_BACK) {
													commentsAlertDialog.dismiss();
												}

												return false;
											}
										});
				break;
			default:
				break;
			}
		}

	};
	AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cookbook_info_one);
		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView() {
		Intent intent = this.getIntent();
		mAction = intent.getStringExtra("action");

		recipeguid = intent.getStringExtra("recipeguid");

		timeLine = intent.getStringExtra("timeLine");

		bottomcomment = (RelativeLayout) findViewById(R.id.cookbook_comment_layout);
		bottomcomment.setOnClickListener(this);

		commentList = (ListView) findViewById(R.id.cookbook_comment_list);

		if (commentList == null) {
			Log.e(LOGTAG, "onCreate: "
					+ "initView Failed to get everyday_chartslist ListView");
		}

		// The adapter starts empty and is filled by message 101.
		adapter = new CookbookRecipeComments(this, new ArrayList<CaipuComments>());
		// 绑定Adapter
		commentList.setAdapter(adapter);
		commentList.setOnItemClickListener(this);
		commentList.setOnScrollListener(this);

		commentList.setDivider(null);
		commentList.setCacheColorHint(0);

		// First page, requested with op=1.
		loadMoreData();
	}

	private void loadMoreData() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Marked busy before anything else, so a scroll-end event during this load does
				// not queue another one.
				isBusy = true;
				handler.sendEmptyMessage(100);
				// httpGetData blocks this thread; its result, possibly an empty list, goes to the
				// UI as message 101.
				handler.obtainMessage(101, httpGetData(mAction, recipeguid, timeLine)).sendToTarget();
				CookBookInfoOneActivity.this.handler.post(new Runnable() {
					public void run() {
					}
				});
			}
		}.start();
	}

	/**
	 * Builds a query such as "action=A&recipeguid=G&op=0&timeline=T" and parses the "datas" array
	 * into comments. Any exception stops parsing and returns the items parsed so far, so a failed
	 * request yields a short or empty page rather than an error.
	 */
	private List<CaipuComments> httpGetData(String action, String recipeguid, String timeLine) {

		String url = "http://recipes.example/services/app/recipecommenthandler.ashx";

		String para = "action=" + action + "&recipeguid=" + recipeguid + "&op="
				+ op;

		// A null or empty cursor leaves the timeline parameter out; "".equals(null) is false, so
		// null reaches the second test and is skipped.
		if (!"".equals(timeLine) && timeLine != null) {
			para += "&timeline=" + timeLine;
		}
		Log.d(LOGTAG, "httpGetData para: " + para);

		SyncHttp syncHttp = new SyncHttp();
		List<CaipuComments> itemList = new ArrayList<CaipuComments>();
		try {
			String retStr = syncHttp.httpGet(url, para);
			JSONObject jobj = new JSONObject(retStr);
			JSONArray dataArray = jobj.getJSONArray("datas");
			Log.d(LOGTAG, dataArray.toString());

			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject itemJson = (JSONObject) dataArray.opt(i);

				CaipuComments comment = new CaipuComments();
				comment.setId(itemJson.getString("ID"));
				comment.setGuid(itemJson.getString("Guid"));
				comment.setCommentContent(itemJson.getString("CommentContent"));
				comment.setRecipeGuid(itemJson.getString("RecipeGuid"));
				comment.setUserGuid(itemJson.getString("UserGuid"));
				comment.setNickName(itemJson.getString("NickName"));
				comment.setUserSmallImg(itemJson.getString("UserSmallImg"));
				// Each item moves the paging cursor forward; after the loop it holds the last
				// item's date.
				this.timeLine = itemJson.getString("DateCreated");
				comment.setDateCreated(this.timeLine);

				itemList.add(comment);

			}
		} catch (Exception e) {
			Log.d(LOGTAG, e.getMessage() + "");
			e.printStackTrace();
		}
		return itemList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The bottom bar starts a plain comment (replyTo 0), while a row click starts a reply
		// (replyTo 1).
		case R.id.cookbook_comment_layout:
			validLogin(0);
			break;

		case R.id.add_comments_ok:
			sendCommentsLoadMoreData();
			break;

		case R.id.add_comments_cancel:
			handler.sendEmptyMessage(103);
			break;
		}
	}

	/**
	 * replyTo is stored only when logged in; otherwise the login activity starts with request code
	 * 110 and no dialog opens.
	 */
	private void validLogin(int replyTo) {
		if (isLogin()) {
			this.replyTo = replyTo;
			handler.sendEmptyMessage(102);
		} else {
			// 未登陆
			Intent intent = new Intent(this, CenterLoginActivity.class);
			startActivityForResult(intent, 110);
		}
	}

	/**
	 * Shows the loading dialog and posts the comment. On success it refetches the newest comments
	 * and passes them to the adapter with mode 1 on the main thread. Message 103 is sent on both
	 * paths, so both dialogs close even after a failed post.
	 */
	private void sendCommentsLoadMoreData() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				handler.sendEmptyMessage(100);
				int flag = httpSendChartCommentsData();

				if (flag == 0) {
					final List<CaipuComments> itemList = httpGetChartCommentsData(mAction, recipeguid);
					handler.post(new Runnable() {
						public void run() {
							// 更新UI
							adapter.setItemList(itemList,1);
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					Log.d(LOGTAG, "评论回复失败！");
				}
				handler.sendEmptyMessage(103);
			}
		}.start();
	}

	/**
	 * Returns 0 only when the POST reports status code "200"; any other code or an exception
	 * leaves flag at 1.
	 */
	private int httpSendChartCommentsData() {

		List<Parameter> parameters = new ArrayList<Parameter>();

		Parameter actionPara = new Parameter();
		actionPara.setName("action");
		actionPara.setValue("comment");
		parameters.add(actionPara);

		Parameter recipeguidPara = new Parameter();
		recipeguidPara.setName("recipeguid");
		recipeguidPara.setValue(this.recipeguid);
		parameters.add(recipeguidPara);

		Parameter userguidPara = new Parameter();
		userguidPara.setName("userguid");
		userguidPara.setValue(user.get_userguid());
		parameters.add(userguidPara);

		String comm = comment.getEditableText().toString();
		Parameter contentPara = new Parameter();
		contentPara.setName("comment");
		// For a reply, comto is the tapped comment's UserGuid, and the text becomes the reply_to
		// string plus nickname, ": " and the typed text; nickname "chef" and text "nice" give
		// reply_to + "chef: nice".
		if (replyTo == 1) {
			Parameter comtoPara = new Parameter();
			comtoPara.setName("comto");
			// commentPosition indexes the adapter's current list; it was set by onItemClick.
			String comto = adapter.getItemList().get(commentPosition).getUserGuid();
			comtoPara.setValue(comto);
			parameters.add(comtoPara);

			String replyToName = adapter.getItemList().get(commentPosition).getNickName();
			Log.d("tester", "222  position " + commentPosition + ",@ " + replyToName);

			contentPara.setValue(getString(R.string.reply_to) + replyToName + ": "
					+ comm);
		} else {
			contentPara.setValue(comm);
		}

		parameters.add(contentPara);

		String url = "http://recipes.example/services/app/recipecommenthandler.ashx";

		SyncHttp syncHttp = new SyncHttp();
		int flag = 1;
		try {
			Map<String, String> map = syncHttp.httpPost2(url, parameters);

			String statusCode = map.get("statusCode");
			if ("200".equals(statusCode)) {
				flag = 0;
			} else {
				flag = 1;
			}

		} catch (Exception e) {
			Log.d(LOGTAG, e.getMessage() + "");
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Ignores its action argument and always asks for action=list with op=1. It also moves
	 * timeLine to the last returned comment, so the next scroll load continues after this fresh
	 * list.
	 */
	private List<CaipuComments> httpGetChartCommentsData(String action, String recipeguid) {

		String url = "http://recipes.example/services/app/recipecommenthandler.ashx";

		String para = "action=list&recipeguid=" + recipeguid + "&op=1"; // 获取最新评论数据

		Log.d(LOGTAG, "httpGetData para: " + para);

		SyncHttp syncHttp = new SyncHttp();
		List<CaipuComments> itemList = new ArrayList<CaipuComments>();
		try {
			String retStr = syncHttp.httpGet(url, para);
			JSONObject jobj = new JSONObject(retStr);
			JSONArray dataArray = jobj.getJSONArray("datas");
			Log.d(LOGTAG, dataArray.toString());

			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject itemJson = (JSONObject) dataArray.opt(i);

				CaipuComments comment = new CaipuComments();
				comment.setId(itemJson.getString("ID"));
				comment.setGuid(itemJson.getString("Guid"));
				comment.setCommentContent(itemJson.getString("CommentContent"));
				comment.setRecipeGuid(itemJson.getString("RecipeGuid"));
				comment.setUserGuid(itemJson.getString("UserGuid"));
				comment.setNickName(itemJson.getString("NickName"));
				comment.setUserSmallImg(itemJson.getString("UserSmallImg"));
				this.timeLine = itemJson.getString("DateCreated");
				comment.setDateCreated(this.timeLine);

				itemList.add(comment);

			}
		} catch (Exception e) {
			Log.d(LOGTAG, e.getMessage() + "");
			e.printStackTrace();
		}
		return itemList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Log.d("tester", "onItemSelected");
		// A position of -1 is treated as the first row.
		commentPosition = position;
		if (commentPosition == -1) {
			commentPosition = 0;
		}
		Log.d("tester", "position " + commentPosition);
		validLogin(1);
	}

	private int commentPosition;
	private int replyTo = 0;

	private int lastVisiableItme;
	private boolean isLastRow = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		Log.d(LOGTAG, "firstVisibleItem " + firstVisibleItem
				+ ",visibleItemCount " + visibleItemCount + ",totalItemCount "
				+ totalItemCount + ",isBusy " + isBusy);
		// With firstVisibleItem 5, visibleItemCount 5 and totalItemCount 10, this gives 10, which
		// equals the total, so the last row is marked as reached.
		lastVisiableItme = firstVisibleItem + visibleItemCount;

		if (lastVisiableItme == totalItemCount && totalItemCount != 0) {
			isLastRow = true;
			op = 0;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when all three hold; clearing isLastRow means another page needs the last row
		// to be reached again.
		if (isLastRow && isBusy == false
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			loadMoreData();
			isLastRow = false;
		}
	}
}
