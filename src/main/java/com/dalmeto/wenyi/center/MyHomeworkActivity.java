/*
 * Shows the signed-in user's submitted recipe homework in a paged ListView, with praise, comment,
 * reply and delete actions on each entry. Network calls run on plain background threads and report
 * to the main-thread handler through message codes: 100 shows the loading dialog, 101 appends a
 * page, 102 opens the comment dialog, 103 closes dialogs, 112 applies a praise result and 120
 * applies a delete result. Paging is driven by the timeLine field, which each fetch advances to
 * the last item's creation date. Adapter callbacks store the target row in commentPosition before
 * starting the request that reads it.
 */
package com.dalmeto.wenyi.center;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.MyCookbookHomeworkAdapter;
import com.dalmeto.wenyi.adapter.MyCookbookHomeworkAdapter.OnViewClickListener;
import com.dalmeto.wenyi.encapsulation.Parameter;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.homework.WenyiHomeworkDetail;
import com.dalmeto.wenyi.model.CaiPuHomeWork;
import com.dalmeto.wenyi.model.CaipuComments;
import com.dalmeto.wenyi.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHomeworkActivity extends BaseActivity implements OnItemClickListener, OnScrollListener, OnClickListener, OnViewClickListener{
	private static final String LOGTAG = "MyHomeworkActivity";
	private ListView mListView;
	private String mAction ="list";
	private String recipeguid;
	private int subSuibi;
	private String timeLine = "";
	private boolean isBusy=false;
	private int lastVisiableItme;
	private MyCookbookHomeworkAdapter adapter = null;
	/**
	 * Runs on the main looper, so every list, adapter and dialog change happens here even though
	 * the data is produced on worker threads.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 100:
				// 显示load dialog
				if (alertDialog == null) {
					// Created lazily and then reused, so later loads show the same dialog instead
					// of stacking new ones.
					alertDialog = Util.showLoadDataDialog(MyHomeworkActivity.this);
				}
				if (!alertDialog.isShowing()) {
					Log.d(LOGTAG, "SHOW_DIALOG");
					alertDialog.show();
				}
				break;
			case 101:
				// 隐藏load dialog
				adapter.getItemList().addAll((List<CaiPuHomeWork>) msg.obj);
				// An empty result leaves the tip view shown and isBusy still true, so the scroll
				// listener starts no further loads while the list is empty.
				if(adapter.getCount() == 0){
					myHomework.setVisibility(View.VISIBLE);
				}else{
					myHomework.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					isBusy=false;
				}
				if (alertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}

				break;
			case 120:
				// 删除作业的结果
				try {
					Log.d(LOGTAG,"HANDLER_DEL_BUTTON " + commentPosition);
					String response = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(response);
					String flag = jsonObject.getString("flag");
					if("t".equals(flag)){
						// commentPosition holds the row index that onDeleteClick stored before the
						// request started.
						adapter.getItemList().remove(commentPosition);
						if(adapter.getCount() == 0){
							myHomework.setVisibility(View.VISIBLE);
						}else{
							myHomework.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					}
					adapter.setUseable(false);
					// The server's "msg" text is shown whether or not the delete succeeded.
					Toast.makeText(MyHomeworkActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 102:
				if (commentsAlertDialog == null) {
					commentsAlertDialog = Util.showAddCommentDialog(MyHomeworkActivity.this);
				}
				if (!commentsAlertDialog.isShowing()) {
					commentsAlertDialog.show();
				}
				// The button listeners are attached again on every open, and the EditText
				// reference is kept so httpSendChartCommentsData can read the typed text.
				commentsAlertDialog.findViewById(R.id.add_comments_cancel).setOnClickListener(MyHomeworkActivity.this);
				commentsAlertDialog.findViewById(R.id.add_comments_ok).setOnClickListener(MyHomeworkActivity.this);
				comment = (EditText) commentsAlertDialog.findViewById(R.id.add_comments_content);
				break;
			case 103:
				// Depends on both dialogs having been created by earlier 100 and 102 messages.
				if (commentsAlertDialog.isShowing()) {
					commentsAlertDialog.cancel();
				}
				if (alertDialog.isShowing()) {
					alertDialog.cancel();
				}
				break;
			case 112:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					if ("t".equals(jsonObject.getString("flag")) && goodCountView != null) {
						// Parses the displayed count and adds one, so "5" becomes "6"; a
						// non-numeric label throws and is caught below.
						goodCountView.setText("" + (Integer.valueOf(goodCountView.getText().toString()) + 1));
					}
					Toast.makeText(MyHomeworkActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};
	AlertDialog alertDialog;
	private TextView myHomework;
	private int position;
	private TextView goodCountView;
	private String userguid;
	/**
	 * userguid is read once here and then used for every list and delete request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cook_book_homework_list);
		super.onCreate(savedInstanceState);
		userguid = Util.getUserData(this).get_userguid();
		initView();
	}
	private void initView() {
	    myHomework = (TextView)findViewById(R.id.my_homework_tip_view);
		TextView titleTextView =(TextView)findViewById(R.id.cook_book_title);
		Intent intent = getIntent();
		recipeguid = intent.getStringExtra("recipeguid");
		// Defaults to 1 when the caller sends no value; every branch of the switch below sets the
		// same title.
		subSuibi = intent.getIntExtra("subSuibi",1);
		// This is null when the caller sends no "timeLine" extra, and httpGetData treats null the
		// same as an empty string, requesting the first page.
		timeLine = intent.getStringExtra("timeLine");
		Log.d(LOGTAG, "para recipeguid " + recipeguid + ", subSuibi " + subSuibi + ",timeLine" + timeLine);

		switch(subSuibi){
		case 0:
		case 1:
		case 2:
			titleTextView.setText(R.string.my_homework_string);
			break;
		default:
			titleTextView.setText(R.string.my_homework_string);
			break;
		}
		mListView=(ListView)findViewById(R.id.cookbook_homework_list);
		if(mListView == null){
			Log.e(LOGTAG,"onCreate: initView Failed to get cookbook_homework_list ListView");
		}

		// The adapter owns the backing list; the handler and all callbacks change it through
		// getItemList().
		adapter= new MyCookbookHomeworkAdapter(this,mListView,new ArrayList<CaiPuHomeWork>());
		adapter.setOnViewClickListener(this);//设置监听
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);//事件监听
		mListView.setOnScrollListener(this);//必须监听滚动事件,实现滚动底部的时候读取更多的Item
		mListView.setCacheColorHint(0);//设置此对象，防止出现ListView滑动列表的时候的特效。
		// Loads the first page as soon as the view is set up.
		loadMoreData();
	}
	private void loadMoreData(){
		new Thread(){
			public void run() {
				super.run();
				// Set on the worker thread before the fetch, so a scroll that ends while the
				// request is running does not start a second load.
				isBusy=true;
				handler.sendEmptyMessage(100);
				// httpGetData runs here on the worker thread, and only its finished list is passed
				// to the handler.
				handler.obtainMessage(101, httpGetData(mAction,recipeguid, timeLine)).sendToTarget();
				handler.post(new Runnable() {
					public void run() {
					}
				});
			}
		}.start();
	}
	/**
	 * Returns whatever parsed before any failure, so a bad response yields an empty or partial
	 * page instead of an exception.
	 */
	private List<CaiPuHomeWork> httpGetData(String action, String recipeguid,String timeLine){
		List<CaiPuHomeWork> page = new ArrayList<CaiPuHomeWork>();
		Log.d(LOGTAG,"httpGetData ");
		String uriAPI="http://cookapp.example/services/app/submithandler.ashx";
		// The timeLine argument shadows the field, which is why the loop below writes
		// this.timeLine explicitly.
		String para="action="+ action +"&query=user&userguid="+userguid;
		// op=1 asks for the first page; op=0 with a timeline asks for entries after that cursor.
		if("".equals(timeLine)||(timeLine == null)){
			para=para+"&op=1";
		}else {
			para=para+"&op=0&timeline="+timeLine;
		}
		Log.d(LOGTAG,para+"");
		SyncHttp syncHttp = new SyncHttp();
		try {
			String retStr =syncHttp.httpGet(uriAPI, para);

			JSONObject jsonObjectLevel =new JSONObject(retStr);
			JSONArray datas=jsonObjectLevel.getJSONArray("datas");
			Log.d(LOGTAG,""+datas.toString());
			int t=datas.length();
			for(int i=0;i<t;i++){
				JSONObject item= (JSONObject) datas.opt(i);
				CaiPuHomeWork caiPuHomeWork =new CaiPuHomeWork();
				caiPuHomeWork.setID(item.getString("ID"));
				caiPuHomeWork.setGuid(item.getString("Guid"));
				caiPuHomeWork.setRecipeGuid(item.getString("RecipeGuid"));
				caiPuHomeWork.setUserGuid(item.getString("UserGuid"));
				caiPuHomeWork.setNickName(item.getString("NickName"));
				caiPuHomeWork.setUserImageUrl(item.getString("UserImageUrl"));
				caiPuHomeWork.setDescription(item.getString("Description"));
				caiPuHomeWork.setImageUrl(item.getString("ImageUrl"));
				caiPuHomeWork.setCollect(item.getString("Collect"));
				caiPuHomeWork.setGood(item.getString("Good"));
				caiPuHomeWork.setComment(item.getString("Comment"));
				// Overwritten for each item, so after the loop the field holds the last item's
				// date; for items dated A, B and C, the next request sends timeline=C.
				this.timeLine=item.getString("DateCreated");
				caiPuHomeWork.setDateCreated(this.timeLine);
				caiPuHomeWork.setOriginate(item.getString("Originate"));
				caiPuHomeWork.setRecipeName(item.getString("RecipeName"));

				JSONArray comments =item.getJSONArray("CommentList");
				if(comments != null){
					Log.d("devuser","has comments ");
					List<CaipuComments> recipeCommentList = new ArrayList<CaipuComments>();
					int k=comments.length();
					for(int j=0;j<k;j++){//逐项取出该页的所有字段内容
						JSONObject jsonObject = (JSONObject) comments.opt(j);
						Log.d("devuser","CommentContent " + jsonObject.getString("CommentContent"));
						CaipuComments recipeComments = new CaipuComments();
						recipeComments.setId(jsonObject.getString("ID"));
						recipeComments.setGuid(jsonObject.getString("Guid"));
						recipeComments.setUserGuid(jsonObject.getString("UserGuid"));
						recipeComments.setNickName(jsonObject.getString("NickName"));
						// UserImage and CommentContent are optional in the response, and only
						// present keys are copied, while the other fields are required and make
						// the parse fail if missing.
						if(jsonObject.has("UserImage"))
							recipeComments.setUserSmallImg(jsonObject.getString("UserImage"));
						if(jsonObject.has("CommentContent"))
							recipeComments.setCommentContent(jsonObject.getString("CommentContent"));
						recipeComments.setDateCreated(jsonObject.getString("DateCreated"));
						recipeCommentList.add(recipeComments);
					}
					caiPuHomeWork.setRecipeCommentList(recipeCommentList);
				}
				page.add(caiPuHomeWork);
			}
		} catch (Exception e) {
			Log.d(LOGTAG,""+e.getMessage());
			e.printStackTrace();
		}
		return page;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent= new Intent();//绑定并切换面板
		// The clicked position indexes the adapter's list directly.
		CaiPuHomeWork caiPuHomeWork = adapter.getItemList().get(position);
		intent.putExtra("action", "get");
		intent.putExtra("submitguid", caiPuHomeWork.getGuid());
		intent.putExtra("recipeName", caiPuHomeWork.getRecipeName());
		intent.setClass(this, WenyiHomeworkDetail.class);
		startActivity(intent);
		Log.d("devu","onItemSelected");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first=15, visible=5 and total=20 gives 20, which equals the total, so the
		// bottom row is on screen.
		lastVisiableItme=firstVisibleItem+visibleItemCount;//得到当前最后显示的Item
		// The nonzero check keeps an empty list, where 0 == 0, from counting as the last row.
		if(lastVisiableItme==totalItemCount&&totalItemCount!=0){//当最后的Item显示的时候再
			isLastRow=true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading waits until scrolling stops, and the flag is cleared so one bottom reach causes
		// only one load.
		if(isLastRow&&!isBusy&&scrollState==OnScrollListener.SCROLL_STATE_IDLE){
			loadMoreData();
			isLastRow=false;
		}
	}

	private boolean isLastRow=false;
	private Dialog commentsAlertDialog=null;
	EditText comment = null;
	RelativeLayout bottomcomment = null;

	@Override
	public void onGoodClick(int position,TextView goodCount) {
		Log.d("devuser","OnGoodClick position " + position);
		// Kept so that message 112 can update the count in this row's view.
		goodCountView = goodCount;
		praise(adapter.getItemList().get(position));
	}

	/**
	 * The homework row targeted by the next comment, reply or delete; it is -1 until the first
	 * such click.
	 */
	private int commentPosition = -1;
	private int commentChildPosition;
	/**
	 * 0 means a top-level comment and 1 means a reply to an existing comment; it is set by
	 * validLogin.
	 */
	private int replyTo = 0;
	@Override
	public void onCommentClick(int position,TextView commentCount) {
		this.commentPosition = position;
		validLogin(0);
	}

	@Override
	public void onReplyClick(int homeWorkPosition, int commentPosition,
			TextView goodCount, LinearLayout pComments) {
		// The commentPosition parameter shadows the field, so the field gets the homework index
		// and commentChildPosition gets the index within that homework's comment list.
		this.commentPosition = homeWorkPosition;
		commentChildPosition = commentPosition;
		validLogin(1);
	}

	@Override
	public void onDeleteClick(int position,String homeWorkGuid) {
		Log.d(LOGTAG,"onDeleteClick " + position);
		commentPosition = position;
		deleteHomework();

	}
	private void deleteHomework() {
		// A user who is not logged in is sent to login, and the delete is not retried afterwards.
		if(!isLogin()){
			Intent login = new Intent(this, CenterLoginActivity.class);
			startActivity(login);
		}else{
			new Thread(){
				public void run() {
						super.run();
					    List<Parameter> parameters = new ArrayList<Parameter>();
						Parameter parameterAction = new Parameter();
						parameterAction.setName("action");
						parameterAction.setValue("del");
						parameters.add(parameterAction);

						Parameter parameterSubmitGuid = new Parameter();
						parameterSubmitGuid.setName("submitguid");
						CaiPuHomeWork caiPuHomeWork = adapter.getItemList().get(commentPosition);
						parameterSubmitGuid.setValue(caiPuHomeWork.getGuid());
						parameters.add(parameterSubmitGuid);

						Parameter parameterUGuid = new Parameter();
						parameterUGuid.setName("userguid");
						parameterUGuid.setValue(userguid);
						parameters.add(parameterUGuid);

						Parameter parameterPwd = new Parameter();
						parameterPwd.setName("pwd");
						// pwd is sent along with userguid as the credentials for the delete.
						parameterPwd.setValue(pwd);
						parameters.add(parameterPwd);


						String uriAPI="http://cookapp.example/services/app/submithandler.ashx";

						SyncHttp syncHttp = new SyncHttp();
						try {
							Map<String, String> resultMap = syncHttp.httpPost2(uriAPI, parameters);
							Log.i(LOGTAG, resultMap.get("response"));
							Message message = new Message();
				            message.what = 120;
				            message.obj = resultMap.get("response");
				            // arg1 records whether the HTTP status was 200; case 120 decides from
				            // the "flag" in the response body.
				            if("200".equals(resultMap.get("statusCode"))){
				            	message.arg1 = 0;
				            }else{
				            	message.arg1 = 1;
				            }
				            handler.sendMessage(message);
						} catch (Exception e) {
							Log.d(LOGTAG,""+e.getMessage());
							e.printStackTrace();
						}
				}
			}.start();
		}
	}
	@Override
	public void onNotify(int position) {
	}
	/**
	 * The dialog opens only for a logged-in user; otherwise login starts with request code 110,
	 * and the pending action is not stored.
	 */
	private void validLogin(int action) {
		if (isLogin()) {
			this.replyTo = action;
			handler.sendEmptyMessage(102);
		} else {
			Intent login = new Intent(this, CenterLoginActivity.class);
			startActivityForResult(login, 110);
		}
	}
	private void praise(CaiPuHomeWork caiPuHomeWork){
		if(!isLogin()){
			Intent login = new Intent(this, CenterLoginActivity.class);
			startActivity(login);
		}else{
			new Thread(){
				public void run() {
						super.run();
					    List<Parameter> parameters = new ArrayList<Parameter>();
						Parameter parameterAction = new Parameter();
						parameterAction.setName("action");
						parameterAction.setValue("upd");
						parameters.add(parameterAction);

						Parameter parameterSubmitGuid = new Parameter();
						parameterSubmitGuid.setName("submitguid");
						// The homework object is captured when the thread is created, so later
						// list changes do not alter which entry gets praised.
						parameterSubmitGuid.setValue(caiPuHomeWork.getGuid());
						parameters.add(parameterSubmitGuid);

						Parameter parameterType = new Parameter();
						parameterType.setName("type");
						parameterType.setValue("good");
						parameters.add(parameterType);

						Parameter parameterUserguid = new Parameter();
						parameterUserguid.setName("userguid");
						parameterUserguid.setValue(user.get_userguid());
						parameters.add(parameterUserguid);

						String uriAPI="http://cookapp.example/services/app/submithandler.ashx";

						SyncHttp syncHttp = new SyncHttp();
						try {
							Map<String, String> resultMap = syncHttp.httpPost2(uriAPI, parameters);
							Log.i(LOGTAG, resultMap.get("response"));
							Message message = new Message();
				            message.what = 112;
				            message.obj = resultMap.get("response");
				            if("200".equals(resultMap.get("statusCode"))){
				            	message.arg1 = 0;
				            }else{
				            	message.arg1 = 1;
				            }
				            handler.sendMessage(message);
						} catch (Exception e) {
							Log.d(LOGTAG,""+e.getMessage());
							e.printStackTrace();
						}
				}
			}.start();
		}
	}
	private void sendCommentsLoadMoreData(){
		new Thread(){
			public void run() {
				super.run();
				// Shows the loading dialog, which is closed again by the 103 sent below.
				handler.sendEmptyMessage(100);
				int resultCode = httpSendChartCommentsData();
				if(resultCode == 0){
					Log.d(LOGTAG,"评论回复成功！");
					// The comment list is fetched again only after a successful post, so the row
					// shows the server's current list including the new comment.
					httpGetChartCommentsData(mAction, adapter.getItemList().get(commentPosition).getGuid());
				}else{
					Log.d(LOGTAG,"评论回复失败！");
				}
				// Sent whether or not the post succeeded, so both dialogs always close.
				handler.sendEmptyMessage(103);
				// Queued after the setCommentList runnable posted by httpGetChartCommentsData, so
				// the list is refreshed after the comments are replaced.
				handler.post(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}
	private int httpSendChartCommentsData(){
		List<Parameter> parameters = new ArrayList<Parameter>();
		Parameter parameterAction = new Parameter();
		parameterAction.setName("action");
		parameterAction.setValue("comment");
		parameters.add(parameterAction);

		Parameter parameterHwguid = new Parameter();
		parameterHwguid.setName("submitguid");
		parameterHwguid.setValue(adapter.getItemList().get(commentPosition).getGuid());
		parameters.add(parameterHwguid);

		Parameter parameterUserguid = new Parameter();
		parameterUserguid.setName("userguid");
		parameterUserguid.setValue(user.get_userguid());
		parameters.add(parameterUserguid);

		Parameter parameterNickname = new Parameter();
		parameterNickname.setName("nickname");
		parameterNickname.setValue(user.get_nickname());
		parameters.add(parameterNickname);

		// Reads the EditText saved by message 102, so the dialog must have been opened first.
		String comm = comment.getEditableText().toString();
		Parameter contentparameter = new Parameter();
		contentparameter.setName("comment");

		// For a reply, the target comment's author guid goes in "comto", and the text gets the
		// reply prefix and their nickname, giving the reply string, then the nickname, ": " and
		// the typed text.
		if (replyTo == 1){
			Parameter comtoparameter = new Parameter();
			comtoparameter.setName("comto");
			String comto = adapter.getItemList().get(commentPosition).getRecipeCommentList().get(commentChildPosition).getUserGuid();
			comtoparameter.setValue(comto);
			parameters.add(comtoparameter);

			String nickname = adapter.getItemList().get(commentPosition).getRecipeCommentList().get(commentChildPosition).getNickName();
			Log.d("devu", "222  position " + commentPosition + ",@ "+nickname);
			contentparameter.setValue(getString(R.string.reply_to) +  nickname + ": " + comm);
		}else{
			contentparameter.setValue(comm);
		}
		parameters.add(contentparameter);

		String uriAPI="http://cookapp.example/services/app/submitcommenthandler.ashx";

		SyncHttp syncHttp = new SyncHttp();
		// Stays 1 unless the POST returns status "200", so exceptions and other statuses both
		// count as failure.
		int state = 1;
		try {
			Map<String, String> resultMap = syncHttp.httpPost2(uriAPI, parameters);
			if("200".equals(resultMap.get("statusCode"))){
				state = 0;
			}
		} catch (Exception e) {
			Log.d(LOGTAG,""+e.getMessage());
			e.printStackTrace();
		}
		return state;
	}
	private void httpGetChartCommentsData(String action, String submitguid){
		String uriAPI="http://cookapp.example/services/app/submitcommenthandler.ashx";
		// Always requests the comment list with op=0 for the given homework.
		String para="action=list&submitguid="+submitguid+"&op=0";
		Log.d(LOGTAG,"para---> " + para +"");
		SyncHttp syncHttp = new SyncHttp();
		final List<CaipuComments> commentList = new ArrayList<CaipuComments>();
		try {
			String retStr =syncHttp.httpGet(uriAPI, para);
			Log.d(LOGTAG,"retStr " + retStr);
			JSONObject jsonObjectLevel =new JSONObject(retStr);
			JSONArray datas=jsonObjectLevel.getJSONArray("datas");
			for(int i=0;i<datas.length();i++){
				JSONObject item= (JSONObject) datas.opt(i);
				CaipuComments recipeComments = new CaipuComments();
				recipeComments.setId(item.getString("ID"));
				recipeComments.setGuid(item.getString("Guid"));
				recipeComments.setHomeWorkGuid(item.getString("HomeWorkGuid"));
				recipeComments.setCommentContent(item.getString("CommentContent"));
				recipeComments.setUserGuid(item.getString("UserGuid"));
				recipeComments.setNickName(item.getString("NickName"));
				recipeComments.setUserSmallImg(item.getString("UserImage"));
				recipeComments.setDateCreated(item.getString("DateCreated"));
				commentList.add(recipeComments);
			}
		} catch (Exception e) {
			Log.d(LOGTAG,""+e.getMessage());
			e.printStackTrace();
		}
		// The Thread object serves here only as a Runnable and runs on the main looper;
		// commentPosition is read when it runs, not when it was posted.
		handler.post(new Thread(){
			public void run() {
				super.run();
				Log.d("devuser","httpGetChartCommentsData  Thread");
				adapter.setCommentList(commentPosition, commentList,1);
			}

		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_comments_ok:
			// Starts the post and refresh; the dialog stays open until that thread sends 103.
			sendCommentsLoadMoreData();
			break;
		case R.id.add_comments_cancel:
			handler.sendEmptyMessage(103);
			break;

		default:
			break;
		}
	}
}
