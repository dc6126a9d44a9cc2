/*
 * Shows one daily-picture note as a scrolling page. A worker thread fetches the note's blocks and
 * its first page of comments over HTTP. It then sends one Handler message per block, so the main
 * thread builds title, text, link and image views inside the ListView header, while comments fill
 * the adapter below. Scrolling near the end requests more comment pages using the timeline of the
 * last loaded item, with isBusy and isLastRow keeping loads one at a time. Tapping the bottom
 * field or a comment opens a comment dialog once login is confirmed, and a successful post reloads
 * the comments from the first page.
 */
package com.dalmeto.wenyi.welcome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.SuibiEveryChartComments;
import com.dalmeto.wenyi.center.CenterLoginActivity;
import com.dalmeto.wenyi.encapsulation.Parameter;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.loadimage.ImageLoader;
import com.dalmeto.wenyi.model.EveryDayChart;
import com.dalmeto.wenyi.model.SuibiComments;
import com.dalmeto.wenyi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EveryDayChartDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener{
	
   
	/**
	 * Sent as the action parameter of the detail request, while the comment requests use their own
	 * fixed action values.
	 */
	private String action;
	
    /**
     * Paging cursor for the comment list. It starts as the Intent's timeLine extra and is replaced
     * in onScroll by the timeline of the item near the end of the list. It is reset to empty after
     * a successful post, so the next fetch starts over.
     */
    private String timeLine = "";
    
    private int subSuibi; //判断“闻意随笔”或“每日一图”评论业务请求（1/2）
    
    private int lastVisiableItme;
    
    //ImageView
    private ImageLoader mImageLoader = null; // 图片加载器
    
    private List<EveryDayChart> chartList = null;
    private List<SuibiComments> commentsList = null;
    /**
     * Holds the Guid of the last record in the detail response and keys only the first comment
     * page fetched in asyncGetDetail; later pages and new comments use ngid.
     */
    private String commentNgid = "";
    
    //每日一图评论
    private ListView mEveryDayChartCommentsList;
    private SuibiEveryChartComments adapter = null;
    
    private ImageView shareImg;
    
    /**
     * Note id from the Intent, used for the detail request, later comment pages, new comments and
     * the share link.
     */
    private String ngid; //只含一张图“每日一图”ngid
    
    private AlertDialog alertDialog = null; //请求等待框
    
  //添加评论弹出框
    private Dialog commentsAlertDialog = null;
	
    EditText comment = null;
    
    EditText bottomcomment = null;
    
    //获取屏幕参数
    DisplayMetrics metric = null;

	ImageView image = null;
	
	private static final int NEW_TEXT_VIEW	= 1;
	
	private static final int NEW_IMAGE_VIEW	= 2;
	
	private static final int NEW_IMAGE_VIEW_DEFAULT	= 3;
	
	private static final int NEW_COMMENT_ADD	= 4;
	
	private static final int NEW_TEXT_TITLE_VIEW	= 5;
	
	private static final int SHOW_DIALOG	= 100;
	
	private static final int DISMISS_DIALOG	= 101;
	
	private static final int SHOW_DIALOG_COMMENTS	= 102;
	
	private static final int DISMISS_DIALOG_COMMENTS	= 103;
	
	private static final int SHOW_KEY_BOARD	= 107;
	
	/**
	 * Created as a field of the activity, so it runs on the main thread and every case below runs
	 * there. Worker threads only send messages or post runnables, and the queue keeps their order.
	 * That order is how alertDialog exists by the time a dismiss case reads it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case NEW_TEXT_VIEW:
				TextView textView = createTextView();
				textView.setTextColor(getResources().getColor(R.color.gray));
				String str = "    ";
				// arg1 picks the style: 1 is a centered 24sp heading with no indent, 2 a 20sp
				// paragraph, 3 a 16sp subhead and 4 a link. Every style other than 1 gets four
				// spaces of indent, and all of them end in a newline.
				switch(msg.arg1){
				case 1:  //main标题
					textView.setTextSize(24);
					textView.setGravity(Gravity.CENTER_HORIZONTAL);
					str = "";
					textView.setText(str + msg.getData().getString("data") + "\n");
					break;
				case 2:  //段落
					textView.setTextSize(20);
					textView.setText(str+msg.getData().getString("data") + "\n");
					break;
				case 3:  //副标题
					textView.setTextSize(16);
					textView.setText(str+msg.getData().getString("data")+ "\n");
					break;
				case 4:  //阅读详情
					// For links the data is the target address. The view shows a fixed label, and
					// a click hands the address to whatever app handles ACTION_VIEW.
					final String url = msg.getData().getString("data");
					textView.setText(str+"阅读详情>>"+"\n");
					Log.d("debug", "content "+url);
					textView.setTextSize(16);
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Uri uri = Uri.parse(url);
							  Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
							  EveryDayChartDetailActivity.this.startActivity(intent);
						}
					});
					break;
				}
				textView.setLineSpacing(3.4f, 1f);
				// Blocks are appended to the linear layout inside the ListView header, so their
				// order on screen is the order in which messages arrive.
				LinearLayout textParent = (LinearLayout)mEveryDayChartCommentsList.findViewById(R.id.chart_temp_linearlayout);
				textParent.addView(textView, layoutParams);
				break;
				
			case NEW_IMAGE_VIEW:
			case NEW_IMAGE_VIEW_DEFAULT:
				LayoutInflater inflater = LayoutInflater.from(EveryDayChartDetailActivity.this);
				View imgView = inflater.inflate(R.layout.every_chart_imageview, null);
				ImageView imageView = (ImageView)imgView.findViewById(R.id.img_larger);
				final String imageurl = msg.getData().getString("data");
				// asyncGetDetail puts the image height in arg1 and the width in arg2.
				int width = msg.arg2;
				int height = msg.arg1;
				//确定显示图片的缩放比例并设置间距。
				imageView.setPadding(0,0,0,0);
				//metric.widthPixels宽的px数量就表示图片应该缩放的坐标
				int screenWidth = EveryDayChartDetailActivity.this.metric.widthPixels;
				// Scales the block to the full screen width while keeping its aspect ratio, using
				// integer math, so width must be nonzero. For example, a 1080-pixel-wide screen
				// and a 600 by 400 image give 1080 * 400 / 600 = 720 pixels.
				int resultHeight = screenWidth * height / width;
				Log.d("debug", "resultHeight "+resultHeight+",width " + width +",height " + height + ",metric width2 "+EveryDayChartDetailActivity.this.metric.widthPixels);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, resultHeight);
				// Posting the load queues it behind the current message, so the image view is
				// already added to the header when the loader starts.
				handler.post(new Runnable() {   
				    @Override  
				    public void run() {   
						EveryDayChartDetailActivity.this.mImageLoader.DisplayImage(imageurl, imageView, false);
				    }
				});
				LinearLayout imageParent = (LinearLayout)mEveryDayChartCommentsList.findViewById(R.id.chart_temp_linearlayout);
				imageParent.addView(imgView, param);
				break;
			case NEW_COMMENT_ADD:
				adapter.notifyDataSetChanged();
				break;
			case NEW_TEXT_TITLE_VIEW:
				// Kept for the share payload built in onClick.
				titleContent = msg.getData().getString("data");
				TextView tv = (TextView)EveryDayChartDetailActivity.this.findViewById(R.id.everyday_chart_title);
				tv.setText(" "+titleContent + "\n");
				tv.setLineSpacing(3.4f, 1f);
				break;
			case SHOW_DIALOG:
				// The loading dialog is built once and reused by every later request.
				if(alertDialog == null) {
					alertDialog = Util.showLoadDataDialog(EveryDayChartDetailActivity.this);
				}
				if(!alertDialog.isShowing()) {
					Log.d(LOGTAG, "SHOW_DIALOG");
					alertDialog.show();
				}
				break;
			case DISMISS_DIALOG:
				// Clearing isBusy here, on the main thread, is what lets onScrollStateChanged
				// start the next page load.
				isBusy = false;
				if(alertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}
				break;
			case SHOW_DIALOG_COMMENTS:
				if(commentsAlertDialog == null){
					commentsAlertDialog = Util.showAddCommentDialog(EveryDayChartDetailActivity.this);
				}
				if(!commentsAlertDialog.isShowing()){
					Log.d(LOGTAG, "SHOW_DIALOG_COMMENTS");
					commentsAlertDialog.show();
				}
				// The buttons and the input field are looked up and rewired each time the dialog
				// opens, and onClick dispatches them by id. httpSendChartCommentsData reads the
				// comment field, so the OK button can only submit after this case has run.
				ImageView cancelButton = (ImageView) commentsAlertDialog.findViewById(R.id.add_comments_cancel);
				cancelButton.setOnClickListener(EveryDayChartDetailActivity.this);
				ImageView okButton = (ImageView) commentsAlertDialog.findViewById(R.id.add_comments_ok);
				okButton.setOnClickListener(EveryDayChartDetailActivity.this);
				comment = (EditText) commentsAlertDialog.findViewById(R.id.add_comments_content);
				// Queued, so it runs only after this case has returned and the dialog has been
				// shown.
				handler.sendEmptyMessage(SHOW_KEY_BOARD);
				break;
			case DISMISS_DIALOG_COMMENTS:
				// Closes both the comment dialog and the loading dialog, because a comment post
				// opens the loading dialog and ends with this single message.
				if(commentsAlertDialog.isShowing()) {
					Log.d(LOGTAG, "DISMISS_DIALOG_COMMENTS");
					commentsAlertDialog.cancel();
				}
				if(alertDialog.isShowing()){
					Log.d(LOGTAG, "DISMISS_DIALOG");
					alertDialog.cancel();
				}
				break;
			case SHOW_KEY_BOARD:
				InputMethodManager inputMethodManager = (InputMethodManager) comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
                //得到InputMethodManager的实例  
                //自动弹出软键盘的代码  
                inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                // Back dismisses the comment dialog, and returning false lets the key go on to the
                // dialog's own handling.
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
		};  
	};
	
	//是否第一次图片加载
	private boolean hasFirst = false;
	
	/**
	 * Shared by all text blocks: full width, with height fitted to the text.
	 */
	private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
	//请求参数
	private int op = 1; 
	/**
	 * Set by onScroll when the list nears its end and cleared once a load starts; together with
	 * isBusy it gates loadMoreData.
	 */
	private boolean isLastRow = false;
	/**
	 * True from the start of a page load until DISMISS_DIALOG is handled.
	 */
	private boolean isBusy = false;
	
	public String titleContent = "";
	public String ownerIconUrl = "";
	
	/**
	 * URL of the first image block; when it is set, sharing uses it instead of ownerIconUrl.
	 */
	public String contentIconUrl = null;
	/**
	 * Text of the first paragraph block, sent as the share content.
	 */
	public String content = null;
	
	public String layer = null;
	/**
	 * 1 when the open comment dialog replies to the comment at commentPosition and 0 for a new
	 * comment; set by validLogin.
	 */
	private int replyTo = 0;
	
	private static final String LOGTAG = "EveryDayChartDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.every_chart_detail);
		super.onCreate(savedInstanceState);
		mImageLoader = new ImageLoader(this);
		Intent intent = getIntent();
		action = intent.getStringExtra("action");
		ngid = intent.getStringExtra("ngid");
		layer = intent.getStringExtra("title");
		// Prefers the user cached in Util.wenyiUser and falls back to the stored user data.
		userGuid = Util.wenyiUser == null ? Util.getUserData(this).get_userguid(): Util.wenyiUser.get_userguid();
		subSuibi = intent.getIntExtra("subSuibi", 1);
		timeLine = intent.getStringExtra("timeLine");
		ownerIconUrl = intent.getStringExtra("iconUrl");
		initView();
		// Screen metrics are filled before the detail thread starts, so image messages can read
		// metric.widthPixels.
		metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		asyncGetDetail();
	}
	
	/**
	 * Wires the share icon and the bottom comment field to onClick, and sets up the comment
	 * ListView with an empty adapter.
	 */
	private void initView() {
		shareImg = (ImageView)findViewById(R.id.share_img);
		shareImg.setOnClickListener(this);
		bottomcomment = (EditText)findViewById(R.id.comment_text_id);
		bottomcomment.setOnClickListener(this);
		//随笔评论
		chartList = new ArrayList<EveryDayChart>();
		mEveryDayChartCommentsList = (ListView) this.findViewById(R.id.everyday_chartslist_item_comments);
		if(mEveryDayChartCommentsList == null) {
			Log.e(LOGTAG, "onCreate: initView Failed to get everyday_chartslist ListView");
		}
		adapter = new SuibiEveryChartComments(this, new ArrayList<SuibiComments>()); // 创建数据源和ListView的Adapter
		View headView = getLayoutInflater().inflate(R.layout.temp, null);
		// The header holds the layout the Handler fills with the note's blocks. Adding it as a
		// non-selectable row shifts every comment's list position up by one, which onItemClick
		// undoes.
		mEveryDayChartCommentsList.addHeaderView(headView, null, false);
		mEveryDayChartCommentsList.setOnScrollListener(this);
		mEveryDayChartCommentsList.setAdapter(adapter);
		mEveryDayChartCommentsList.setCacheColorHint(0); // 设置背景色为透明（必须设置，否则加载时产生黑色背景）
		mEveryDayChartCommentsList.setOnItemClickListener(this);
	}

	/*
	 * 请求网络数据
	 */
	//下载每日一图详情及评论
	private void asyncGetDetail(){
		// Runs the whole load off the main thread. The detail request fills chartList, each block
		// becomes one message, and then the first comment page is fetched and appended after the
		// dialog is dismissed.
		new Thread() {
			@Override
			public void run() {
				super.run();
				handler.sendEmptyMessage(SHOW_DIALOG);
				httpGetDetailData(action, ngid);
				int index = -1;
				for(EveryDayChart chart : chartList) {
					index++;
					Message message = new Message();
					Bundle data = new Bundle();
					String type = chart.getNoteType();
					data.putString("data", chart.getNoteContent());
					data.putInt("index", index);
					// Only the first image goes out as NEW_IMAGE_VIEW_DEFAULT and supplies
					// contentIconUrl. Later images use NEW_IMAGE_VIEW, which the Handler draws the
					// same way.
					if("image".equals(type)) {
						message.arg1 = chart.getHeight();
						message.arg2 = chart.getWidth();
						if(hasFirst){
							message.what = NEW_IMAGE_VIEW;
						}else{
							if(contentIconUrl == null){
								contentIconUrl = chart.getNoteContent();
							}
							message.what = NEW_IMAGE_VIEW_DEFAULT;
							hasFirst = true;
						}
					}else if("title".equals(type)) {
						// Title blocks set the page heading instead of adding a view to the
						// header.
						message.what = NEW_TEXT_TITLE_VIEW;
						message.arg1 = 1;
					}else if("paragraph".equals(type)) {
						if(content == null){
							content = chart.getNoteContent();
						}
						message.what = NEW_TEXT_VIEW;
						message.arg1 = 2;
					}else if("subhead".equals(type)) {
						message.what = NEW_TEXT_VIEW;
						message.arg1 = 3;
					}else if("link".equals(type)) {
						message.what = NEW_TEXT_VIEW;
						message.arg1 = 4;
					}
					// A block of any other type leaves what at 0, which matches no Handler case,
					// so it is dropped.
					message.setData(data);
					handler.sendMessage(message);
				}
				final List<SuibiComments> page = httpGetChartCommentsData(action, commentNgid);
				handler.sendEmptyMessage(DISMISS_DIALOG);
				// Posted after DISMISS_DIALOG, so the adapter changes on the main thread once the
				// dialog is gone.
				handler.post(new Runnable() {   
				    @Override  
				    public void run() {   
				        adapter.getItemList().addAll(page);
				        adapter.notifyDataSetChanged(); // 通知ListView，数据已发生改变
				    } 
				});
			}
		}
		.start();
	}
	
	/**
	 * Appends one EveryDayChart per record to chartList, in response order. An empty reply adds
	 * nothing. If a record fails to parse, the exception is logged and the records read before it
	 * stay in the list.
	 */
	private void httpGetDetailData(String action, String ngid){
		Log.d(LOGTAG, "httpGetData ");
		String url = "http://notes-service.example/services/wenyiapp/noteshandler.ashx";
		String para = "action=" + action + "&ngid=" + ngid;
		SyncHttp syncHttp = new SyncHttp();
		try {
			// 发起GET请求并获得返回数据
			String retStr = syncHttp.httpGet(url, para);
			if (retStr == null || "".equals(retStr)) {
				return;
			}
			JSONObject topJdata = new JSONObject(retStr);
			JSONArray dataArray = topJdata.getJSONArray("datas");
			Log.d(LOGTAG, "" + dataArray.toString());
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObject = (JSONObject) dataArray.opt(i);
				String notetype = dataObject.getString("NoteType");
				String iconUrl = dataObject.getString("IConUrl");
				EveryDayChart chart = new EveryDayChart(); // 随笔的详细内容
				chart.setId(dataObject.getString("ID"));
				// Overwritten by every record, so commentNgid ends as the Guid of the last one.
				commentNgid = dataObject.getString("Guid");
				chart.setGuid(commentNgid);
				chart.setNoteType(notetype);
				chart.setNoteContent(dataObject.getString("NoteContent"));
				chart.setTimeLine(dataObject.getString("TimeLine"));
				chart.setComment(dataObject.getInt("Comment"));
				chart.setCatalogGuid(dataObject.getString("CatalogGuid"));
				chart.setPublish(dataObject.getBoolean("IsPublish"));
				chart.setIconUrl(iconUrl);
				chart.setWidth(dataObject.getInt("Width"));
				chart.setHeight(dataObject.getInt("Height"));
				chart.setIcon(url);
				chartList.add(chart);
			}
		} catch (Exception e) {
			Log.d(LOGTAG, ""+e.getMessage());
			e.printStackTrace();
		}
	}
	
	private TextView createTextView() {
		return new TextView(this);
	}
	
	//下载随笔评论
	private List<SuibiComments> httpGetChartCommentsData(String action, String ngid){
		// Requests ten comments per page for the given ngid, with op and, when set, timeLine as
		// paging values. On an empty reply the list is empty; on a parse failure it holds the
		// items read before the failure.
		List<SuibiComments> page = new ArrayList<SuibiComments>();
		String url = "http://notes-service.example/services/wenyiapp/notecommenthandler.ashx";
		String para = "action=list&ngid=" + ngid + "&psize=10&op="+op;
		// The timeline is appended only when it is non-null and non-empty; the literal-first
		// equals lets a null timeLine reach the null check without throwing.
		if(!"".equals(timeLine) && timeLine != null){
			para += "&timeline=" + timeLine;
		}
		Log.d(LOGTAG, "para---> " + para);
		SyncHttp syncHttp = new SyncHttp();
		try {
			// 发起GET请求并获得返回数据
			String retStr = syncHttp.httpGet(url, para);
			if (retStr == null || "".equals(retStr)) {
				return page;
			}
			Log.d(LOGTAG, "retStr " + retStr);
			JSONObject topJdata = new JSONObject(retStr);
			JSONArray dataArray = topJdata.getJSONArray("datas");
			Log.d(LOGTAG, "" + dataArray.toString());
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObject = (JSONObject) dataArray.opt(i);
				SuibiComments item = new SuibiComments();
				item.setId(dataObject.getString("ID"));
				item.setGuid(dataObject.getString("Guid"));
				item.setNoteGuid(dataObject.getString("NoteGuid"));
				item.setComment(dataObject.getString("Comment"));
				item.setTimeLine(dataObject.getString("TimeLine"));	
				item.setUserGuid(dataObject.getString("UserGuid"));
				item.setNickName(dataObject.getString("NickName"));
				item.setImageUrl(dataObject.getString("ImageUrl"));
				page.add(item);
			}
		} catch (Exception e) {
			Log.d(LOGTAG, ""+e.getMessage());
			e.printStackTrace();
		}
		return page;
	}
	
	/*
	 * 加载下一页
	 */
	private void loadMoreData() {
		// Fetches the next comment page for ngid on a worker thread and appends it to the adapter;
		// the Handler's DISMISS_DIALOG clears isBusy again.
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Marks the load as running so onScrollStateChanged does not start another one.
				isBusy = true;
				handler.sendEmptyMessage(SHOW_DIALOG);
				final List<SuibiComments> page = httpGetChartCommentsData(action, ngid);
				handler.sendEmptyMessage(DISMISS_DIALOG);
				handler.post(new Runnable() {   
				    @Override  
				    public void run() {   
				        adapter.getItemList().addAll(page);
				        adapter.notifyDataSetChanged(); // 通知ListView，数据已发生改变
				    } 
				});
			}
		}
		.start();
	}
	
	/*
	 * ListView中的一条评论被点击时触发，回复该评论
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("debug", "onItemSelected");
		Intent intent = new Intent(EveryDayChartDetailActivity.this, EveryDayChartDetailActivity.class);
		intent.putExtra("action", "note");
		intent.putExtra("ngid", adapter.getItemList().get(position-1).getGuid());
		// Turns the list position into an adapter index by removing the header row; the clamp
		// keeps the index at 0 if the header position is passed in.
		commentPosition = position - 1;
		if(this.commentPosition == -1){
			commentPosition = 0;
		}
		Log.d("debug", "position "+commentPosition);
		// Opens the reply dialog, or the login screen when no user is logged in.
		validLogin(1);
	}

	private int commentPosition;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d(LOGTAG, "firstVisibleItem " + firstVisibleItem
				+ ",visibleItemCount " + visibleItemCount + ",totalItemCount "
				+ totalItemCount + ",isBusy " + isBusy);
		// 判断所有条目是否已经可见
		lastVisiableItme = firstVisibleItem + visibleItemCount;
		// Fires when firstVisibleItem + visibleItemCount equals totalItemCount - 2. For example,
		// with the header and 10 comments the total is 11, so at 9 the cursor becomes the timeline
		// of adapter item 9, the tenth comment, and op switches to 0 for the next request.
		if (lastVisiableItme == totalItemCount - 2) {
			timeLine = adapter.getItemList().get(totalItemCount-2).getTimeLine();
			isLastRow = true;
			op = 0;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only once scrolling has stopped, only when onScroll flagged the end and no load is
		// running. isLastRow is then cleared, so one fling starts one load.
		if (isLastRow && !isBusy) {
			// 当ListView不是处于忙状态，且满足加载更多的条件，才加载更多的数据
			if (scrollState == SCROLL_STATE_IDLE) {
				loadMoreData(); // 加载下一页的数据
				isLastRow = false;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.add_comments_cancel:
			handler.sendEmptyMessage(DISMISS_DIALOG_COMMENTS);//弹出框消失
			break;
		case R.id.add_comments_ok:
			//将用户输入内容上传至后台服务接口，链接进度框提示等待。
			sendCommentsLoadMoreData();
			break;
		case R.id.comment_text_id:
			validLogin(0);
			break;
		case R.id.share_img:
			Log.d("debug", "share img");
			// The share image is the note's first image when one was found, otherwise the icon
			// passed in the Intent.
			if(contentIconUrl != null){
				ownerIconUrl = contentIconUrl;
			}
			HashMap<String, String> paraList = new HashMap<String, String>();
			paraList.put("title", titleContent);
			paraList.put("content", content);
			paraList.put("layer", layer);
			paraList.put("image", ownerIconUrl);
			// The share link uses ngid with every hyphen removed, so 1a-2b becomes 1a2b.
			paraList.put("url", "http://notes-service.example/note/"+ngid.replaceAll("-", ""));
			paraList.put("from", "chart");
			openShare(paraList);
			break;
		default:
			break;
		}
	}
	/**
	 * 判断isLogin变量,已登录则弹出评论框，否则进入登录界面登录
	 * @param replyto 1为回复选中的评论，0为新评论
	 */
	private void validLogin(int replyto) {
		// isLogin comes from BaseActivity. Without a login, request code 110 starts the login
		// screen and no dialog is shown.
		if (isLogin) {
			this.replyTo = replyto;
			handler.sendEmptyMessage(SHOW_DIALOG_COMMENTS);
		} else {
			Intent intent = new Intent(this,
					CenterLoginActivity.class);
			startActivityForResult(intent, 110);
		}
	}
	
	/*
	 * 提交评论
	 */
	private void sendCommentsLoadMoreData() {
		// Posts the comment on a worker thread. On success it sets op to 1 and clears timeLine, so
		// the refetch returns the first page, which replaces the adapter contents. On failure the
		// list is left as it was and only refreshed.
		new Thread() {
			@Override
			public void run() {
				super.run();
				handler.sendEmptyMessage(SHOW_DIALOG);
				final List<SuibiComments> page;
				if(httpSendChartCommentsData()==0){
					op = 1;
					timeLine = "";
					page = httpGetChartCommentsData(action, ngid);
				}else{
					page = null;
					Log.d(LOGTAG,"评论回复失败！");
				}
				// Closes both dialogs in one message, since this path has the loading dialog and
				// the comment dialog open.
				handler.sendEmptyMessage(DISMISS_DIALOG_COMMENTS);
				handler.post(new Runnable() {   
				    @Override  
				    public void run() {   
				        if(page != null){
				            adapter.removeAllList();
				            adapter.getItemList().addAll(page);
				        }
				        adapter.notifyDataSetChanged(); // 通知ListView，数据已发生改变
				    } 
				});
			}
		}
		.start();
	}
	
	/**
	 * Builds the POST form for a new comment: action, ngid and ugid, then for replies a comto
	 * field with the target's user guid, then content. Returns 0 only when the reply's statusCode
	 * is 200, and 1 for any other code or an exception.
	 */
	private int httpSendChartCommentsData(){
		List<Parameter> parameters = new ArrayList<Parameter>();
		Parameter parameter = new Parameter();
		parameter.setName("action");
		parameter.setValue("new");
		parameters.add(parameter);
		
		parameter = new Parameter();
		parameter.setName("ngid");
		parameter.setValue(ngid);
		parameters.add(parameter);
		
		parameter = new Parameter();
		parameter.setName("ugid");
		parameter.setValue(userGuid);
		parameters.add(parameter);
		
		// Reads the dialog field bound in SHOW_DIALOG_COMMENTS, which has run before the OK button
		// can reach here.
		String comm = this.comment.getEditableText().toString();
		Parameter contentParameter = new Parameter();
		contentParameter.setName("content");
		if (replyTo == 1) {
			Parameter comtoParameter = new Parameter();
			comtoParameter.setName("comto");
			String comto = adapter.getItemList().get(commentPosition).getUserGuid();
			comtoParameter.setValue(comto);
			parameters.add(comtoParameter);
			String toname = adapter.getItemList().get(commentPosition).getNickName();
			Log.d("debug", "222  position "+commentPosition+",@ "+toname);
			// A reply is sent as the reply_to string, then the target's nickname, a colon and the
			// typed text.
			contentParameter.setValue(getString(R.string.reply_to) + toname + ": " + comm);
		} else {
			contentParameter.setValue(comm);
		}
		parameters.add(contentParameter);
		
		String url = "http://notes-service.example/services/wenyiapp/notecommenthandler.ashx";
		SyncHttp syncHttp = new SyncHttp();
		int result = 1;
		try {
			Map<String, String> retMap = syncHttp.httpPost2(url, parameters);
			String statuscode = retMap.get("statusCode");
			if ("200".equals(statuscode)) {
				result = 0;
			} else {
				result = 1;
			}
		} catch (Exception e) {
			Log.d(LOGTAG, "" + e.getMessage());
			e.printStackTrace();
			result = 1;
		}
		return result;
	}
}
