/*
 * Shows one question with its list of comments, and lets a logged-in user comment on the question
 * or reply to a comment. Network calls run on plain worker threads. Each thread reports back by
 * sending message codes to the handler, which runs on the main thread, shows or hides the loading
 * and comment dialogs, and pushes the shared itemList into the adapter. Opening the screen loads
 * the topic and its first comments. Scrolling near the end fetches a further page, keyed by the
 * timeline of the last comment. A successful post clears the list and reloads it from page 1. The
 * replyTo and commentPosition fields are set before the comment dialog opens and decide whether a
 * post is sent as a reply.
 */
package com.dalmeto.wenyi.question;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.CookTopicCommentsAdaptrer;
import com.dalmeto.wenyi.center.CenterLoginActivity;
import com.dalmeto.wenyi.encapsulation.Parameter;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.loadimage.ImageLoader;
import com.dalmeto.wenyi.model.CookTopic;
import com.dalmeto.wenyi.model.TopicComments;
import com.dalmeto.wenyi.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionCommentsInfoActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private static final String LOGTAG = "QuestionCommentsInfoActivity";

	private ImageView returnImg;
	private ImageView commentFaceImage;
	private TextView nickNameView;
	private TextView createTimeView;
	private TextView mainContentView;
	private ListView contentScroll;
	
	
	/**
	 * Message codes for the handler. LOGIN_SUCCESSFULL is used only as the request code for the
	 * login screen.
	 */
	private static final int NEW_IMAGE_VIEW_DEFAULT = 3;
	private static final int SHOW_DIALOG = 100;
	private static final int DISMISS_DIALOG = 101;
	private static final int SHOW_DIALOG_COMMENTS = 102;
	private static final int DISMISS_DIALOG_COMMENTS = 103;
	private static final int KEYBOARD_INPUT_METHOD = 107;
	private static final int LOGIN_SUCCESSFULL = 110;
	private static final int LOAD_MORE_COMPLETE = 120;

	CookTopicCommentsAdaptrer adapter;
	/**
	 * The worker threads clear and refill this list on every fetch, then the main thread hands it
	 * to the adapter.
	 */
	List<TopicComments> itemList;
	/**
	 * httpGetDetailData sets this to the last topic in the response, and the header is refreshed
	 * from it on DISMISS_DIALOG.
	 */
	CookTopic topic;
	String action = "topic";
	/**
	 * Page index sent with the detail request. It goes up by one for each load triggered by
	 * scrolling and is reset to 1 after a successful post.
	 */
	int pi = 1;
	String psize = "10";
	String tgid = "";
	private String timeLine = "";
	private String imageUrl ;
	private String nickName;
	private String createTime;
	private String mainContent;
	private int lastVisiableItme;

	private ImageLoader mImageLoader = null;
	
	private AlertDialog alertDialog = null;
	private Dialog commentsAlertDialog = null;
	
	EditText comment = null;
	EditText bottomcomment = null;
	
	/**
	 * Index into the adapter list of the comment being replied to: the clicked row minus the
	 * header row.
	 */
	private int commentPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.question_info);
		super.onCreate(savedInstanceState);

		initView();
		
	}
	private void initView() {
		
		contentScroll =(ListView)this.findViewById(R.id.content_scroll);
		View headView = getLayoutInflater().inflate(R.layout.question_info_list_header, null);
		// The header is not selectable, and it shifts every item-click position by one.
		contentScroll.addHeaderView(headView,null,false);
		
		contentScroll.setOnScrollListener(this);
		
		
		mImageLoader = new ImageLoader(this);
		
		returnImg = ((ImageView) findViewById(R.id.return_img));
		commentFaceImage = (ImageView)headView.findViewById(R.id.comment_face);
		nickNameView = (TextView)headView.findViewById(R.id.comment_name);
		createTimeView = (TextView)headView.findViewById(R.id.comment_time);
		mainContentView = (TextView)headView.findViewById(R.id.comment_content);
		
		bottomcomment = (EditText)findViewById(R.id.question_edit_text);
		bottomcomment.setOnClickListener(this);
		
		
		// The header text comes first from the intent extras, so the screen shows content before
		// the network load replaces it from topic.
		Intent intent = getIntent();
		action = intent.getStringExtra("action");
		tgid = intent.getStringExtra("tgid");
		imageUrl = intent.getStringExtra("imageUrl");
		nickName = intent.getStringExtra("nickName");
		createTime = intent.getStringExtra("timeLine");
		mainContent = intent.getStringExtra("mainContent");
		
		nickNameView.setText(nickName);
		createTimeView.setText(Util.formatTime2HHmm(createTime));
		mainContentView.setText(mainContent);
		
		// The avatar load goes through the handler so that it runs on the main thread with the
		// imageUrl just read.
		handler.sendEmptyMessage(NEW_IMAGE_VIEW_DEFAULT);
		

		returnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				QuestionCommentsInfoActivity.this.finish();
			}
		});
		
		// itemList must exist before asyncGetDetail starts, although httpGetDetailData also
		// recreates it if it is null.
		itemList = new ArrayList<TopicComments>();
		initContents();
		asyncGetDetail();
	}
	
	/**
	 * replyTo is 0 for a new comment and 1 for a reply to the comment at commentPosition, and
	 * httpSendQuestionCommentsData reads it later. Without a login the comment dialog is not
	 * opened; the login screen starts instead.
	 */
	private void validLogin(int replyTo) {
		if (isLogin) {
			this.replyTo = replyTo;
			handler.sendEmptyMessage(SHOW_DIALOG_COMMENTS);
		} else {
			// 显示登录界面
			Intent intent = new Intent(
					QuestionCommentsInfoActivity.this,
					CenterLoginActivity.class);
			startActivityForResult(intent, LOGIN_SUCCESSFULL);
		}
	}

	@Override
	public void onClick(View view) {
		// add_comments_ok and add_comments_cancel are views in the comment dialog.
		// SHOW_DIALOG_COMMENTS points their listeners at this activity each time it runs.
		int id = view.getId();
		switch (id) {
		case R.id.question_edit_text:// 填加评论或者点击评论的评论
			validLogin(0);
			break;
		case R.id.add_comments_ok:
			sendCommentsLoadMoreData();
			break;

		case R.id.add_comments_cancel:
			handler.sendEmptyMessage(DISMISS_DIALOG_COMMENTS);
			break;

		}
	}
	
	/**
	 * The comment is posted on a worker thread because httpSendQuestionCommentsData makes a
	 * blocking request.
	 */
	private void sendCommentsLoadMoreData() {
		new Thread(){
			@Override
			public void run() {
				super.run();
				handler.sendEmptyMessage(SHOW_DIALOG);

				// On success the adapter is emptied on the main thread and the list reloads from
				// page 1, so the new comment comes back from the server rather than being inserted
				// locally.
				if (httpSendQuestionCommentsData() == 0){
					

					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.removeAllList();
							adapter.notifyDataSetChanged();
						}
					});
					
					pi=1;
					asyncGetDetail();
				} else {
					Log.d(LOGTAG, "评论回复失败！");
				}
				
				// This is sent on success and on failure alike, and closes both the comment dialog
				// and the loading dialog.
				handler.sendEmptyMessage(DISMISS_DIALOG_COMMENTS);

				handler.post(new Runnable() {
					@Override
					public void run() {
						
					}
				});
			}
		}.start();
	}
	
	private int replyTo = 0;
	/**
	 * Handles each message on the main thread. Every case sits inside one try/catch that only
	 * prints the stack trace, so a failure partway through a case leaves the dialogs as they were.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			try{
			switch (msg.what) {
			case SHOW_DIALOG:
				// The loading dialog is created once and then reused.
				if (alertDialog == null)
					alertDialog = Util.showLoadDataDialog(QuestionCommentsInfoActivity.this);
				if (!alertDialog.isShowing()) {
					Log.d(LOGTAG, "SHOW_DIALOG");
					alertDialog.show();
				}
				break;

			case DISMISS_DIALOG:
				
				try{
					// Until a response has produced a topic, the header keeps the values from the
					// intent.
					if(topic!=null){
						tgid = topic.getGuid();
						imageUrl = topic.getImageUrl();
						nickName = topic.getNickName();
						createTime = topic.getTimeLine();
						mainContent = topic.getMainContent();
						nickNameView.setText(nickName);
						createTimeView.setText(Util.formatTime2HHmm(createTime));
						mainContentView.setText(mainContent);
						handler.sendEmptyMessage(NEW_IMAGE_VIEW_DEFAULT);	
					}
					
					adapter.setItemList(itemList, 0);
					adapter.notifyDataSetChanged();
					
				}catch(Exception e){
					e.printStackTrace();
				}
				if (alertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}
				break;

			case SHOW_DIALOG_COMMENTS:
				// 发表评论
				if (commentsAlertDialog == null) {
					commentsAlertDialog = Util.showAddCommentDialog(QuestionCommentsInfoActivity.this);
				}

				if (!commentsAlertDialog.isShowing()) {
					Log.d(LOGTAG, "SHOW_DIALOG_COMMENTS");
					commentsAlertDialog.show();
				}

				// The buttons and the text field are looked up again on every show. comment must
				// be set before KEYBOARD_INPUT_METHOD runs, because that case reads its context.
				ImageView cancel = (ImageView) commentsAlertDialog.findViewById(R.id.add_comments_cancel);
				cancel.setOnClickListener(QuestionCommentsInfoActivity.this);
				
				ImageView ok = (ImageView) commentsAlertDialog.findViewById(R.id.add_comments_ok);
								ok.setOnClickListener(QuestionCommentsInfoActivity.this);
				
				comment = (EditText) commentsAlertDialog.findViewById(R.id.add_comments_content);
				
				handler.sendEmptyMessage(KEYBOARD_INPUT_METHOD);
				break;

			case DISMISS_DIALOG_COMMENTS:
				adapter.notifyDataSetChanged();// 更新评论
				if (commentsAlertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG_COMMENTS");
					commentsAlertDialog.cancel();
				}
				
				if (alertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}
				break;
			// Posts the avatar load so it runs after the current message, using whatever imageUrl
			// holds at that time.
			case NEW_IMAGE_VIEW_DEFAULT:
				handler.post(new Runnable() {
					@Override
					public void run() {
					
						mImageLoader.DisplayImage(imageUrl, commentFaceImage, false);
					}
				});
			break;
			
			case LOAD_MORE_COMPLETE:// 加载更多评论完成
				// Clears the flag set in onScrollStateChanged before anything can fail, so the
				// next scroll to the end can load again.
				isBusy = false;
				try{	
					Log.d(LOGTAG, "DISMISS_DIALOG_LOAD_MORE "+itemList.size());
					adapter.setItemList(itemList, 0);
					
					adapter.notifyDataSetChanged();// 更新评论
			}catch(Exception e){
				e.printStackTrace();
			}
				
			if (alertDialog.isShowing()) {
				Log.d(LOGTAG, "DISMISS_DIALOG");
				alertDialog.cancel();
			}
			break;
			
			case KEYBOARD_INPUT_METHOD:
				InputMethodManager imm=(InputMethodManager)comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// This toggles the keyboard instead of forcing it open, so the result depends on
				// the keyboard being hidden when the dialog appears.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);		
				// Back dismisses the dialog. Returning false lets the dialog's own back handling
				// run as well.
				commentsAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							commentsAlertDialog.dismiss();
						}
						return false;
					}
				});
				break;
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		};

	};
	
	/**
	 * Returns 0 when the server answers with status code 200, and 1 otherwise, including when the
	 * request throws.
	 */
	private int httpSendQuestionCommentsData() {
		List<Parameter> params = new ArrayList<Parameter>();

		Parameter actionPara = new Parameter();
		actionPara.setName("action");
		actionPara.setValue("new");
		params.add(actionPara);

		Parameter tgidPara = new Parameter();
		tgidPara.setName("tgid");
		tgidPara.setValue(tgid);
		params.add(tgidPara);
		
		Parameter ugidPara = new Parameter();
		ugidPara.setName("ugid");
		ugidPara.setValue(userGuid);
		params.add(ugidPara);

		// Reads the text from the dialog field captured in SHOW_DIALOG_COMMENTS.
		String comm = comment.getEditableText().toString();
		Parameter contentPara = new Parameter();
		contentPara.setName("content");
		Log.d(LOGTAG, " userGuid "+userGuid);
		// A reply adds comto, set to the user guid of the target comment, and builds the content
		// as the reply_to string plus that comment's nickname plus ": " plus the typed text. For a
		// target nickname X and typed text hi, that is reply_to text followed by "X: hi".
		if(replyTo ==1){
			
			Parameter comtoPara = new Parameter();
			comtoPara.setName("comto");
			String comto = adapter.getItemList().get(commentPosition).getUserGuid();
			comtoPara.setValue(comto);
			params.add(comtoPara);
			
			String user = adapter.getItemList().get(commentPosition).getNickName();
			Log.d("lixf", "222  position "+commentPosition + ",@ "+ user);
			contentPara.setValue(getString(R.string.reply_to)+user +": " +comm);
			
		}else{
			contentPara.setValue(comm);
		}
		
		params.add(contentPara);


		String url = "http://cookbook.example/services/app/topiccommenthandler.ashx";// 评论数据
																				
		int ret = 1;
		SyncHttp syncHttp = new SyncHttp();
		try {

			Map<String, String> result = syncHttp.httpPost2(url, params);
			Log.d(LOGTAG, " result response: " + result.get("response"));
			if ("200".equals(result.get("statusCode"))) {
				ret = 0;
			}

		} catch (Exception e) {
			Log.d(LOGTAG, "" + e.getMessage());
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Shows the loading dialog, fetches the topic and its first comments, then sends
	 * DISMISS_DIALOG to update the header and the list.
	 */
	private void asyncGetDetail() {
		new Thread() {
			@Override
			public void run() {
				super.run();

				handler.sendEmptyMessage(SHOW_DIALOG);

				httpGetDetailData(action, pi, tgid);

				handler.sendEmptyMessage(DISMISS_DIALOG);
			}
		}.start();
	}

	/**
	 * Empties itemList before the request, so a failed or empty response leaves the list empty.
	 * Each element of data replaces topic, so the last element wins, and all of its CommentList
	 * entries are appended. An error inside one element skips the rest of that element and moves
	 * on to the next.
	 */
	private void httpGetDetailData(String action, int pi, String tgid) {
		String url = "http://cookbook.example/services/app/topichandler.ashx";
		String para = "action=" + action + "&tgid=" + tgid + "&pi=" + pi;
		Log.d(LOGTAG, "para: " + para);
		SyncHttp syncHttp = new SyncHttp();
		try {
			String retStr;
			
			if(itemList!=null){
				itemList.clear();
			}else{
				itemList = new ArrayList<TopicComments>();
			}
			retStr = syncHttp.httpGet(url, para);
			if (retStr != null && !"".equals(retStr)){
			JSONObject jsonObject = new JSONObject(retStr);
				JSONArray topicArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < topicArray.length(); i++) {
					try {
						JSONObject topicObject = topicArray
								.getJSONObject(i);
						
						topic = new CookTopic();
						
						topic.setID(topicObject.getString("ID"));
						topic.setGuid(topicObject.getString("Guid"));
						topic.setMainContent(topicObject.getString("MainContent"));
						topic.setComment(topicObject.getString("Comment"));
						topic.setImageUrl(topicObject.getString("ImageUrl"));
						topic.setNickName(topicObject.getString("NickName"));
						topic.setTimeLine(topicObject.getString("TimeLine"));
						topic.setSetScore(topicObject.getString("SetScore"));

						JSONArray commentArray = topicObject.getJSONArray("CommentList");
						
						for (int j = 0; j < commentArray.length(); j++) {
							JSONObject commentObject = commentArray.getJSONObject(j);
						
							TopicComments comment = new TopicComments();
							
							comment.setID(commentObject.getString("ID"));
							comment.setGuid(commentObject.getString("Guid"));
							comment.setTopicGuid(commentObject.getString("TopicGuid"));
							comment.setComment(commentObject.getString("Comment"));
							comment.setImageUrl(commentObject.getString("ImageUrl"));
							comment.setNickName(commentObject.getString("NickName"));
							// Also records the timeline of the last comment as the cursor for
							// httpGetComments.
							queryTimeLine = commentObject.getString("TimeLine");
							comment.setTimeLine(queryTimeLine);
							comment.setUserGuid(commentObject.getString("UserGuid")); 
							Log.d(LOGTAG, "comment "+comment);
							itemList.add(comment);
						}

					} catch (Exception e) {
						
					}
				}
			}

		} catch (Exception e) {
			Log.d(LOGTAG, "" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Timeline of the last comment parsed by either fetch. An empty value means there is no cursor
	 * yet.
	 */
	String queryTimeLine = "";
	/**
	 * Fetches up to 20 comments for tgid. With a cursor the query sends timeline and op=0,
	 * otherwise op=1. For example, after a page whose last comment had timeline T, the query ends
	 * in &timeline=T&op=0. itemList is cleared first, so afterwards it holds only the new page.
	 */
	private void httpGetComments(String action, int pi) {
		String url = "http://cookbook.example/services/app/topiccommenthandler.ashx";
		String para = "action=list"+ "&psize="+20+"&tgid=" + tgid ;
		
		if(queryTimeLine != null && !"".equals(queryTimeLine)){
			para += "&timeline="+queryTimeLine + "&op=0";
		}else{
			para += "&op=1";
		}
		Log.d(LOGTAG, "para: " + para);
		SyncHttp syncHttp = new SyncHttp();
		try {
			String retStr;
			if(itemList!=null){
				itemList.clear();
			}else{
				itemList = new ArrayList<TopicComments>();
			}
			retStr = syncHttp.httpGet(url, para);
			// An empty response returns with itemList already cleared, and the caller still sends
			// LOAD_MORE_COMPLETE.
			if("".equals(retStr)){
				
				return;
			}
				JSONObject jsonObject = new JSONObject(retStr);
				Log.d(LOGTAG, "retStr: " + retStr);
				JSONArray commentArray = jsonObject.getJSONArray("datas");
				// the first malformed comment ends the page
				try {
				for (int i = 0; i < commentArray.length(); i++) {
						JSONObject commentObject = commentArray
								.getJSONObject(i);
					
						TopicComments comment = new TopicComments();
						
						comment.setID(commentObject.getString("ID"));
						comment.setGuid(commentObject.getString("Guid"));
						comment.setTopicGuid(commentObject.getString("TopicGuid"));
						comment.setComment(commentObject.getString("Comment"));
						comment.setImageUrl(commentObject.getString("ImageUrl"));
						comment.setNickName(commentObject.getString("NickName"));
						queryTimeLine = commentObject.getString("TimeLine");
						comment.setTimeLine(queryTimeLine);
						comment.setUserGuid(commentObject.getString("UserGuid"));
						Log.d(LOGTAG, "comment "+comment.getComment());
						itemList.add(comment);
				}
				} catch (Exception e) {
					pi--;
				}

		} catch (Exception e) {
			Log.d(LOGTAG, "" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void initContents() {
		// The adapter starts on its own empty list; data arrives later through setItemList.
		adapter = new CookTopicCommentsAdaptrer(this,
				new ArrayList<TopicComments>());
		
		contentScroll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so a tap on row position 3 maps to comment index 2. A
				// result of -1 is clamped to 0.
				commentPosition = position-1;
				if(commentPosition == -1){
					commentPosition = 0;
				}
				Log.d("lixf", "position "+commentPosition);
				validLogin(1);//点击评论的评论
			}
		});
		
		contentScroll.setAdapter(adapter);
		contentScroll.setDivider(null);
		contentScroll.setCacheColorHint(0);
		
	}

	/**
	 * Set by onScroll, then read and reset in onScrollStateChanged.
	 */
	private boolean isLastRow = false;
	private boolean isBusy = false;
	private int op = 1;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d(LOGTAG, "firstVisibleItem "+firstVisibleItem+",visibleItemCount "+
				visibleItemCount+",totalItemCount "+totalItemCount +",isBusy "+isBusy);
		
		// Index just past the last visible row, counting the header. For example, first 8 and
		// visible 5 with total 15 gives 13, which is at least 15-2, so the end counts as reached
		// two rows early.
		lastVisiableItme = firstVisibleItem + visibleItemCount;
	
		if (lastVisiableItme >= totalItemCount-2) {
			isLastRow = true;
			op = 0;
		}else{
			isLastRow = false;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		Log.d(LOGTAG, "onScrollStateChanged "+isLastRow);
			// Loads only when the list comes to rest with the end in view and no load is already
			// running.
			if (isLastRow && !isBusy && (scrollState == SCROLL_STATE_IDLE)) {
				
				Log.d(LOGTAG, "onScrollStateChanged SCROLL_STATE_IDLE");
				pi++;
				// busy until LOAD_MORE_COMPLETE, so a second stop at the end loads no second page
				isBusy = true;
				asyncGetDetailMore();
				isLastRow = false;
			}
		
	}
	
	/**
	 * Same dialog sequence as asyncGetDetail, but it finishes with LOAD_MORE_COMPLETE, which also
	 * clears isBusy.
	 */
	private void asyncGetDetailMore() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				handler.sendEmptyMessage(SHOW_DIALOG);
				httpGetComments(action, pi);
				handler.sendEmptyMessage(LOAD_MORE_COMPLETE);
			}
		}.start();
		
	}

}
