/*
 * Fetches one recipe over HTTP on a worker thread each time the screen resumes, parses the JSON
 * into a CaiPuDetail and stores it in caipu. The worker talks to the UI only through handler:
 * message 100 shows the loading dialog and 101 hides it and renders caipu into the header view.
 * The header, which holds picture, texts, steps and homework photos, is attached to the comment
 * ListView, whose adapter gets the latest comments. Collect taps run their request on another
 * worker, which leaves its text in collectMsg and then posts 102 (done) or 103 (refused).
 */
package com.dalmeto.wenyi.cookbook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.CookbookDetailRecipeComments;
import com.dalmeto.wenyi.center.CenterLoginActivity;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.CaiPuDetail;
import com.dalmeto.wenyi.model.CaiPuHomeWork;
import com.dalmeto.wenyi.model.CaipuComments;
import com.dalmeto.wenyi.model.CaipuZuofaPicture;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 菜谱详情: the recipe for the "recipeguid" extra ("action" is the request's action, "detail"), with
 * its main picture, introduction, ingredients, seasoning, steps, notes and latest comments, and
 * collect, the homework list and all comments from here.
 */
public class CookBookDetailActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String LOGTAG = "CookBookDetailActivity";
	/**
	 * The request's action parameter, sent as is in httpGetDetailData.
	 */
	private String mAction;
	private String recipeguid;
	/**
	 * Written on the worker only after a full parse and read on the UI thread after 101; a failed
	 * reload leaves the previous recipe in place.
	 */
	private CaiPuDetail caipu;
	private View header;
	private ListView commentList;
	private CookbookDetailRecipeComments adapter;
	private ImageDownLoader mImageLoader;
	/**
	 * Created on the first message 100 and reused on every later load.
	 */
	private AlertDialog alertDialog;
	private Dialog zoomDialog;
	/**
	 * Set by the worker before it posts 102 or 103, so the toast shows the server's message or the
	 * local failure text.
	 */
	private String collectMsg;

	/**
	 * Made on the main thread with the activity, so handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: // show loading dialog
				if (alertDialog == null) {
					alertDialog = Util.showLoadDataDialog(CookBookDetailActivity.this);
				}
				if (!alertDialog.isShowing()) {
					alertDialog.show();
				}
				break;
			case 101: // recipe loaded
				// Message 101 is sent even when the load failed; on a first load caipu is then
				// still null and only the dialog closes.
				if (caipu != null) {
					initContents();
				}
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.cancel();
				}
				break;
			case 102: // collected or un-collected
				// Flips the state first, then moves the count by the new state: with a count of
				// "12" and not collected, it becomes collected and shows 13; cancelling from 13
				// shows 12.
				caipu.setCollect(!caipu.isCollect());
				// Integer.valueOf throws NumberFormatException if the server's count is not a
				// number.
				int count = Integer.valueOf(caipu.getCollect()) + (caipu.isCollect() ? 1 : -1);
				caipu.setCollect("" + count);
				showCollect();
				Toast.makeText(CookBookDetailActivity.this, collectMsg, Toast.LENGTH_SHORT).show();
				break;
			case 103: // refused
				// A refusal keeps the collect state and count unchanged.
				Toast.makeText(CookBookDetailActivity.this, collectMsg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view goes in before super.onCreate, as in BaseActivity's other screens.
		setContentView(R.layout.cookbook_info);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mAction = intent.getStringExtra("action");
		recipeguid = intent.getStringExtra("recipeguid");

		mImageLoader = new ImageDownLoader(this);
		header = LayoutInflater.from(this).inflate(R.layout.cookbook_detail_zhutu, null);
		header.findViewById(R.id.bigImg).setOnClickListener(this);
		header.findViewById(R.id.collectLine).setOnClickListener(this);
		header.findViewById(R.id.collectBtn).setOnClickListener(this);
		header.findViewById(R.id.learnedLine).setOnClickListener(this);
		header.findViewById(R.id.learnedBtn).setOnClickListener(this);
		header.findViewById(R.id.want_comments).setOnClickListener(this);
		findViewById(R.id.cookbook_addcomment_button).setOnClickListener(this);

		commentList = (ListView) findViewById(R.id.cook_book_comment_list);
		// The header is added before setAdapter and marked unselectable, so its taps go to its own
		// views, not to onItemClick.
		commentList.addHeaderView(header, null, false);
		adapter = new CookbookDetailRecipeComments(this, new ArrayList<CaipuComments>());
		commentList.setAdapter(adapter);
		// Any comment row opens the full comment list.
		commentList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loaded again on each return, so a login, a collect or a new comment shows.
		asyncGetDetail();
	}

	private void asyncGetDetail() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// 100 goes before the request and 101 after it, whatever its result, so the dialog
				// opened here is always closed.
				handler.sendEmptyMessage(100);
				httpGetDetailData(mAction, recipeguid);
				handler.sendEmptyMessage(101);
			}
		}.start();
	}

	private void httpGetDetailData(String action, String recipeguid) {
		String url = "http://recipes.example/services/app/recipehandler.ashx";
		String para = "action=" + action + "&recipeguid=" + recipeguid;
		// userguid is added only when logged in, so the server can report IsCollect for this user.
		if (isLogin) {
			para += "&userguid=" + userGuid;
		}
		Log.d(LOGTAG, "httpGetDetailData para: " + para);
		SyncHttp syncHttp = new SyncHttp();
		try {
			String retStr = syncHttp.httpGet(url, para);
			// Only the first entry of "datas" is used; a missing key, an empty array or a
			// malformed body throws, is caught, and leaves caipu unchanged.
			JSONObject jsonObject = new JSONObject(retStr).getJSONArray("datas").getJSONObject(0);
			CaiPuDetail book = new CaiPuDetail();
			book.setId(jsonObject.getString("ID"));
			book.setRecipeGuid(jsonObject.getString("RecipeGuid"));
			book.setRecipeName(jsonObject.getString("RecipeName"));
			book.setRecipeContent(jsonObject.getString("RecipeContent"));
			book.setRecipeNotes(jsonObject.getString("RecipeNotes"));
			book.setThumbnailUrl(jsonObject.getString("ThumbnailUrl"));
			book.setMainImageUrl(jsonObject.getString("MainImageUrl"));
			book.setIngredients(jsonObject.getString("Ingredients"));
			book.setSeasoning(jsonObject.getString("Seasoning"));
			book.setCollect(jsonObject.getString("Collect"));
			book.setComment(jsonObject.getString("Comment"));
			book.setSubmit(jsonObject.getString("Submit"));
			// setCollect has two overloads: the String one above takes the count, this boolean one
			// takes whether this user collected it, true only for the string "true".
			book.setCollect("true".equals(jsonObject.getString("IsCollect")));
			book.setLogin(jsonObject.getBoolean("IsLogin"));

			List<CaipuZuofaPicture> graphsList = new ArrayList<CaipuZuofaPicture>();
			// Every key read below is required; one missing key abandons the whole parse.
			JSONArray graphArray = jsonObject.getJSONArray("GraphsList");
			for (int j = 0; j < graphArray.length(); j++) {
				CaipuZuofaPicture picture = new CaipuZuofaPicture();
				picture.setStepGraph(graphArray.getJSONObject(j).getString("StepGraph"));
				graphsList.add(picture);
			}
			book.setGraphsList(graphsList);

			List<CaipuComments> comments = new ArrayList<CaipuComments>();
			JSONArray commentArray = jsonObject.getJSONArray("CommentList");
			for (int j = 0; j < commentArray.length(); j++) {
				JSONObject c = commentArray.getJSONObject(j);
				CaipuComments comment = new CaipuComments();
				comment.setGuid(c.getString("Guid"));
				comment.setCommentContent(c.getString("CommentContent"));
				comment.setUserGuid(c.getString("UserGuid"));
				comment.setNickName(c.getString("NickName"));
				comment.setUserSmallImg(c.getString("UserSmallImg"));
				comment.setDateCreated(c.getString("DateCreated"));
				comments.add(comment);
			}
			book.setRecipeCommentList(comments);

			List<CaiPuHomeWork> homeWorkList = new ArrayList<CaiPuHomeWork>();
			JSONArray homeWorkArray = jsonObject.getJSONArray("HomeWorkList");
			for (int j = 0; j < homeWorkArray.length(); j++) {
				JSONObject h = homeWorkArray.getJSONObject(j);
				CaiPuHomeWork homework = new CaiPuHomeWork();
				homework.setGuid(h.getString("Guid"));
				homework.setImageUrl(h.getString("ImageUrl"));
				homework.setNickName(h.getString("NickName"));
				homeWorkList.add(homework);
			}
			book.setHomeWorkList(homeWorkList);
			// Published only after everything parsed, so the UI never sees a half-filled recipe.
			caipu = book;
		} catch (Exception e) {
			Log.d(LOGTAG, e.getMessage() + "");
			e.printStackTrace();
		}
	}

	/** Fills the screen from caipu, on the UI thread. */
	private void initContents() {
		((TextView) header.findViewById(R.id.recipeName)).setText(caipu.getRecipeName());
		((TextView) header.findViewById(R.id.cook_book_recipecontent)).setText(caipu.getRecipeContent());
		((TextView) header.findViewById(R.id.cook_book_ingredients)).setText(caipu.getIngredients());
		((TextView) header.findViewById(R.id.cook_book_seasoning)).setText(caipu.getSeasoning());
		((TextView) header.findViewById(R.id.cook_book_recipenotes)).setText(caipu.getRecipeNotes());
		((TextView) header.findViewById(R.id.want_comments)).setText(getString(R.string.want_comments)
				+ "(" + caipu.getComment() + ")");
		// Count and button state are also redrawn by message 102 through the same method.
		showCollect();
		showImage((ImageView) header.findViewById(R.id.bigImg), caipu.getMainImageUrl());

		LinearLayout steps = (LinearLayout) header.findViewById(R.id.cook_book_zuofa_img);
		// Cleared first because this runs on every resume; without it the steps would repeat.
		steps.removeAllViews();
		for (CaipuZuofaPicture picture : caipu.getGraphsList()) {
			// Inflated with the parent for layout parameters but not attached, then added
			// explicitly.
			View item = LayoutInflater.from(this).inflate(R.layout.cookbook_zuofa_item, steps, false);
			steps.addView(item);
			showImage((ImageView) item.findViewById(R.id.cook_book_detail_zuofa_item), picture.getStepGraph());
		}

		// The latest homework photos; a tap opens the recipe's homework list.
		((TextView) header.findViewById(R.id.learnedBtn)).setText("大家的作业(" + caipu.getSubmit() + ")");
		LinearLayout homeworks = (LinearLayout) header.findViewById(R.id.viewGroup);
		// Cleared for the same reason as the steps.
		homeworks.removeAllViews();
		for (CaiPuHomeWork homework : caipu.getHomeWorkList()) {
			View item = LayoutInflater.from(this).inflate(R.layout.cookbook_homework_view_item, homeworks, false);
			((TextView) item.findViewById(R.id.cookbook_homework_item_title)).setText(homework.getNickName());
			// Every photo opens the same list for the whole recipe, not one homework.
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openHomework();
				}
			});
			homeworks.addView(item);
			showImage((ImageView) item.findViewById(R.id.cookbook_homework_item_img), homework.getImageUrl());
		}

		// Replaces rather than appends the comments, since each resume reloads them.
		adapter.removeAllList();
		adapter.setItemList(caipu.getRecipeCommentList(), 0);
		adapter.notifyDataSetChanged();
	}

	private void showCollect() {
		// Collected shows btn_collected, otherwise f71; the text beside it is the count string.
		header.findViewById(R.id.collectBtn).setBackgroundResource(
				caipu.isCollect() ? R.drawable.btn_collected : R.drawable.f71);
		((TextView) header.findViewById(R.id.cookbook_collection_icon)).setText(caipu.getCollect());
	}

	/** The picture at url into view, now when cached, else when downloaded. */
	private void showImage(ImageView view, String url) {
		// The URL is the tag the load callback searches for; findViewWithTag returns the first
		// match, so if two views in the header share one URL only the first gets the late picture.
		view.setTag(url);
		Bitmap bitmap = mImageLoader.downloadImage(url, new ImageDownLoader.onImageLoaderListener() {
			@Override
			public void onImageLoader(Bitmap bitmap, String url) {
				View v = header.findViewWithTag(url);
				// A failed download gives a null bitmap and leaves the view unchanged.
				if (v instanceof ImageView && bitmap != null) {
					((ImageView) v).setImageBitmap(bitmap);
				}
			}
		});
		// A non-null return means the picture was already at hand and is shown now.
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bigImg:
			zoom();
			break;
		case R.id.collectLine:
		case R.id.collectBtn:
			// Re-reads the stored user, so a login made on another screen counts without waiting
			// for onResume.
			if (!isLogin()) {
				Intent intent = new Intent(this, CenterLoginActivity.class);
				startActivity(intent);
			} else if (caipu != null) {
				// The action follows the current state: collected sends "cancel", otherwise
				// "collect".
				sendCollectionInfo(caipu.isCollect() ? "cancel" : "collect");
			}
			break;
		case R.id.learnedLine:
		case R.id.learnedBtn:
			openHomework();
			break;
		case R.id.want_comments:
		case R.id.cookbook_addcomment_button:
			openComments();
			break;
		// These two ids exist only in the zoom dialog, which zoom() wires to this listener, so
		// zoomDialog is set by the time they are tapped.
		case R.id.cookbook_zoom_layout:
		case R.id.cookbook_zoom_img:
			zoomDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openComments();
	}

	private void openHomework() {
		Intent intent = new Intent(this, CookBookHomeWorkList.class);
		intent.putExtra("recipeguid", recipeguid);
		startActivity(intent);
	}

	private void openComments() {
		Intent intent = new Intent(this, CookBookInfoOneActivity.class);
		intent.putExtra("action", "list");
		intent.putExtra("recipeguid", recipeguid);
		startActivity(intent);
	}

	/** The main picture over the whole screen; a tap closes it. */
	private void zoom() {
		// No recipe yet means no picture to zoom.
		if (caipu == null) {
			return;
		}
		// Built on the first zoom and reused after.
		if (zoomDialog == null) {
			zoomDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			zoomDialog.setContentView(R.layout.zoom_cookbook);
			zoomDialog.findViewById(R.id.cookbook_zoom_layout).setOnClickListener(this);
			zoomDialog.findViewById(R.id.cookbook_zoom_img).setOnClickListener(this);
		}
		ImageView img = (ImageView) zoomDialog.findViewById(R.id.cookbook_zoom_img);
		// No listener: if the picture is not at hand, the header's current drawable is shown
		// instead.
		Bitmap bitmap = mImageLoader.downloadImage(caipu.getMainImageUrl(), null);
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
		} else {
			img.setImageDrawable(((ImageView) header.findViewById(R.id.bigImg)).getDrawable());
		}
		zoomDialog.show();
	}

	private void sendCollectionInfo(final String action) {
		// The request runs off the main thread; its outcome returns through handler.
		new Thread() {
			@Override
			public void run() {
				super.run();
				httpCollection(action);
			}
		}.start();
	}

	private void httpCollection(String action) {
		String url = "http://recipes.example/services/app/collecthandler.ashx";
		// Reached only when logged in, so userGuid and pwd come from BaseActivity's stored user.
		String para = "action=" + action + "&userguid=" + userGuid + "&recipeguid=" + recipeguid + "&pwd=" + pwd;
		Log.d(LOGTAG, "httpCollection " + action + " " + recipeguid);
		SyncHttp http = new SyncHttp();
		try {
			JSONObject result = new JSONObject(http.httpGet(url, para));
			collectMsg = result.getString("msg");
			// A "flag" of "t" means the server did it; any other value is a refusal with the
			// server's msg.
			handler.sendEmptyMessage("t".equals(result.getString("flag")) ? 102 : 103);
		} catch (Exception e) {
			Log.d(LOGTAG, e.getMessage() + "");
			e.printStackTrace();
			// The state is not flipped yet, so collected here means a cancel failed and not
			// collected means a collect failed.
			collectMsg = getString(caipu.isCollect() ? R.string.cancle_colleciton_failed : R.string.my_colleciton_failed);
			handler.sendEmptyMessage(103);
		}
	}
}
