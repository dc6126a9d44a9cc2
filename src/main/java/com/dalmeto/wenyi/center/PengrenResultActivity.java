/*
 * Searches for recipes that match the ingredient names passed in the launching intent, shows them
 * one at a time, and lets a logged-in user toggle a favourite or upload a photo of their own dish
 * for the recipe on screen. onCreate binds the views and then starts a background thread. That
 * thread posts message 100 to show a loading dialog, fills caipuList from the search reply, and
 * posts 101, which draws the first recipe. The fields position, isCollection and caipuList are
 * shared by the worker threads, the main-thread handler and the click handlers. The upload path
 * runs camera then crop, or the gallery picker, and onActivityResult passes the saved image path
 * and the recipe guid to CookBookUpdateFileActivity.
 */
package com.dalmeto.wenyi.center;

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
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.CookbookZuoFaList;
import com.dalmeto.wenyi.cookbook.CookBookUpdateFileActivity;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.loadimage.ImageLoader;
import com.dalmeto.wenyi.model.CaiPuDetail;
import com.dalmeto.wenyi.model.CaipuZuofaPicture;
import com.dalmeto.wenyi.util.Util;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick dispatches by view id for the favourite
 * icon, the previous and next buttons and the upload link.
 */
public class PengrenResultActivity extends BaseActivity implements View.OnClickListener{
	private String LOGTAG = "PengrenResultActivity";
	private AlertDialog alertDialog;
	private ImageLoader mImageLoader;
	private CookbookZuoFaList zuofaAdapter = null; 
	TextView recipeName;
	TextView recipeContent;
	TextView recipeNotes;
	TextView recipeTag;
	TextView ingredients;
	TextView seasoning;
	TextView page_count;
	TextView joinHomework;
	private ImageView imgLarger;
	private ImageButton last;
	private ImageButton next;
	private ImageView collectionImg;
	/**
	 * Step pictures of the recipe on screen; null until initContents copies them from the selected
	 * CaiPuDetail and pushes them into zuofaAdapter.
	 */
	List<CaipuZuofaPicture> graphsList = null;
	/**
	 * Index into caipuList of the shown recipe; message 101 resets it to 0 and last/next move it,
	 * and the favourite and upload paths read it to pick the recipe guid.
	 */
	private int position; 
	/**
	 * Favourite state of the shown recipe; it decides whether an icon click sends "cancel" or
	 * "collect", and which toast messages 0 and 1 show.
	 */
	private boolean isCollection;
	private String collectionAction;
	/**
	 * Handler code sent when the search reply flags that no recipe matches all keywords.
	 */
	private static final int NO_CAIPU = 999;
	
	/**
	 * IMAGE_FILE_LOCATION 与 imageUri 应该一致
	 */

	private static final int CAMERA_WITH_DATA = 17;
	/**
	 * Request code for the gallery pick; CAMERA_WITH_DATA is for the camera shot and
	 * CAMERA_PICK_PHOTO for the crop that follows it.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 18;
	private static final int CAMERA_PICK_PHOTO = 19;
	
	/**
	 * Fixed target for gallery picks; imageUri is parsed from it, so both name the same file.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg"; //temp file
	
	/**
	 * Folder prefix that getUri joins with a timestamp to name each camera photo.
	 */
	private static String imageString = "file:///sdcard/";
	private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	/**
	 * Set by getUri when the camera option is chosen, then reused by the crop step and the upload
	 * hand-off.
	 */
	private Uri cameraImageUri = null;
	private ListView zuofaList;
	private List<CaiPuDetail> caipuList;
	/**
	 * Ingredient names from the "pengrenshicai" extra; a null or empty list skips the search
	 * request entirely.
	 */
	private ArrayList<String> pengrenList;
	/**
	 * Runs on the main thread, so the worker threads send codes here for every toast, dialog and
	 * view change: 0 and 1 for favourite success and failure, 100 to show the loading dialog, 101
	 * when the data is loaded, NO_CAIPU when there is no exact match.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
								
				switch (msg.what) {
					case 0:
						// isCollection still holds the state from before the request, so true here
						// means a cancel just succeeded; the icon, the stored recipe and the flag
						// are all flipped to match.
						if (isCollection) {
							Toast.makeText(PengrenResultActivity.this,
									getString(R.string.cancle_colleciton_success),
									Toast.LENGTH_SHORT).show();  
						      collectionImg.setBackgroundResource(R.drawable.f71);
						      caipuList.get(position).setCollect(false);
						      isCollection = false;						   						    													
						}else {
							Toast.makeText(PengrenResultActivity.this,
									getString(R.string.my_colleciton_success),      		        		
									Toast.LENGTH_SHORT).show();  
						   collectionImg.setBackgroundResource(R.drawable.btn_collected);
						   caipuList.get(position).setCollect(true);
						   isCollection = true;
						}
		        		
			      		// sendCollectionInfo always sends message 100 before its request, so
			      		// alertDialog has been created by the time this reply arrives.
			      		if (alertDialog.isShowing()) {
							Log.d(LOGTAG, "DISMISS_DIALOG");
							alertDialog.cancel();
						}
						break;
					case 1:
						// Nothing changes on failure; isCollection still tells which action
						// failed, which picks the matching toast.
						if (isCollection) {
							Toast.makeText(PengrenResultActivity.this,
									getString(R.string.cancle_colleciton_failed),      		        		
									Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(PengrenResultActivity.this,
									getString(R.string.my_colleciton_failed),      		        		
									Toast.LENGTH_SHORT).show();
						}
					
						if (alertDialog.isShowing()) {
							Log.d(LOGTAG, "DISMISS_DIALOG");
							alertDialog.cancel();
						}
						break;
					case 100:
						// The loading dialog is built on first use and reused for every later
						// load.
						if (alertDialog == null) {
							alertDialog = Util.showLoadDataDialog(PengrenResultActivity.this);
						}
						if (!alertDialog.isShowing()) {
							Log.d(LOGTAG, "SHOW_DIALOG");
							alertDialog.show();
						}
						break;	
					case 101:
						 // Sent even when the search failed and caipuList stayed empty;
						 // initContents then draws nothing.
						 position = 0 ;
						 initContents(position);
						if (alertDialog.isShowing()) {
							Log.d(LOGTAG, "DISMISS_DIALOG");
							alertDialog.cancel();
						}
						break;	
					case NO_CAIPU:
						// Only informs the user; the reply's "datas" array is still parsed and
						// shown.
						Toast.makeText(PengrenResultActivity.this,
								"没有符合的菜谱，显示仅含选中食材的菜谱",      		        		
								Toast.LENGTH_SHORT).show();  
						break;
				}
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.pengren_result);		
		super.onCreate(savedInstanceState);
		// The extra and the list must exist before asyncGetDetail starts, because the worker reads
		// pengrenList and appends to caipuList.
		pengrenList = getIntent().getStringArrayListExtra("pengrenshicai");
		caipuList = new ArrayList<CaiPuDetail>();	
		mImageLoader = new ImageLoader(this);
	
		// Must run before the fetch: message 101 calls initContents, which uses these views and
		// zuofaAdapter.
		initViews();
		asyncGetDetail();
		
	}





	private void initViews() {
		collectionImg = (ImageView) findViewById(R.id.cookbook_collection_icon);
		collectionImg.setOnClickListener(this);
		zuofaList = (ListView) findViewById(R.id.cook_book_zuofa_img);
		recipeName = (TextView) findViewById(R.id.contentTitleFont);
		recipeContent = (TextView) findViewById(R.id.cook_book_recipecontent);
		recipeNotes = (TextView) findViewById(R.id.cook_book_recipenotes);
		ingredients = (TextView) findViewById(R.id.cook_book_ingredients);
		seasoning = (TextView) findViewById(R.id.cook_book_seasoning);
		imgLarger = (ImageView) findViewById(R.id.img_larger);
		page_count = (TextView) findViewById(R.id.page_count);

		joinHomework = (TextView) findViewById(R.id.cook_book_result_join);
		joinHomework.setOnClickListener(this);

		last = (ImageButton) findViewById(R.id.last);
		next = (ImageButton) findViewById(R.id.next);
		last.setOnClickListener(this);
		next.setOnClickListener(this);
		
		// The adapter starts with graphsList still null; initContents later swaps in the real step
		// list. The list is disabled and unfocusable, so it only displays the steps.
		zuofaAdapter = new CookbookZuoFaList(this,graphsList,zuofaList);
		zuofaList.setAdapter(zuofaAdapter);
		zuofaList.setEnabled(false);
		zuofaList.setFocusable(false);
		zuofaList.setDivider(null);
	}

	private void asyncGetDetail() {
		new Thread(){
			public void run() {
				super.run();					
					
					// Messages 100 and 101 are queued around the blocking request, so the dialog
					// opens before the network call and the first recipe is drawn only after
					// caipuList is filled.
					handler.sendEmptyMessage(100);
					httpGetDetailData();
					handler.sendEmptyMessage(101);
					handler.post(new Runnable(){

						public void run() {
							
						}
					});
				}
			}.start();
	}

	/**
	 * Builds the search query, makes a blocking GET and parses each item of "datas" into a
	 * CaiPuDetail appended to caipuList; any exception is logged and leaves the list filled only
	 * as far as parsing got.
	 */
	private void httpGetDetailData() {
		Log.d(LOGTAG, "httpGetData ");
		String url = "http://app.example/services/mobileapp/recipehandler.ashx";
		String para = "";
		if (pengrenList!=null && pengrenList.size()>0){
			
			para = "action=search&keywords=";
			// Keywords are joined with "|" before encoding; for example ["egg","tomato"] gives
			// encode("egg|") followed by encode("tomato"), so the bar is sent percent-encoded.
			for(int i=0;i<pengrenList.size();i++){
				if(i<pengrenList.size()-1){
					para+=URLEncoder.encode(pengrenList.get(i)+"|");
				}else{
					para+=URLEncoder.encode(pengrenList.get(i));
				}
			}
		
			// The user guid goes into the query only when logged in; isLogin and user are
			// inherited from the base activity.
			if(isLogin){
				para += "&userguid="+user.get_userguid();
			}
			Log.i(LOGTAG, para);
			SyncHttp syncHttp = new SyncHttp();
			try {
				String retStr = syncHttp.httpGet(url, para);
				Log.i(LOGTAG, retStr);
				JSONObject reply = new JSONObject(retStr) ;
				String flag = reply.getString("pre");
				// "False" in "pre" queues the no-match toast, but reading continues with the
				// "datas" array below.
				if ("False".equals(flag)) {
					handler.sendEmptyMessage(NO_CAIPU);
				}
				JSONArray jsonArray = reply.getJSONArray("datas");
				
				// A missing key in any item throws and ends the loop, so only the recipes added
				// before that item are kept.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					CaiPuDetail caipu = new CaiPuDetail();
					String thumbnailUrl = jsonObject.getString("ThumbnailUrl");		
				    caipu.setId(jsonObject.getString("ID"));
					caipu.setRecipeGuid(jsonObject.getString("RecipeGuid"));
					caipu.setRecipeName(jsonObject.getString("RecipeName"));
					caipu.setRecipeContent(jsonObject.getString("RecipeContent"));
					caipu.setRecipeNotes(jsonObject.getString("RecipeNotes"));
					caipu.setThumbnailUrl(thumbnailUrl);
					caipu.setMainImageUrl(jsonObject.getString("MainImageUrl"));
					caipu.setRecipeTag(jsonObject.getString("RecipeTag"));
					caipu.setIngredients(jsonObject.getString("Ingredients"));
					caipu.setSeasoning(jsonObject.getString("Seasoning"));
					caipu.setTimeLine(jsonObject.getString("TimeLine"));
					
					caipu.setCollect(jsonObject.getString("Collect"));
					caipu.setComment(jsonObject.getString("Comment"));
					caipu.setGood(jsonObject.getString("Good"));
					caipu.setSubmit(jsonObject.getString("Submit"));
					caipu.setPublish(jsonObject.getBoolean("IsPublish"));
					
					// This local list shadows the graphsList field, giving each recipe its own
					// list of step pictures.
					List<CaipuZuofaPicture> graphsList = new ArrayList<CaipuZuofaPicture>();
					JSONArray graphArray = jsonObject.getJSONArray("GraphsList");
					for (int j = 0; j < graphArray.length(); j++) {
						JSONObject graphObject = graphArray.getJSONObject(j);
						CaipuZuofaPicture caipuZuofaPicture = new CaipuZuofaPicture();
						caipuZuofaPicture.setId(graphObject.getString("ID"));
						caipuZuofaPicture.setGuid(graphObject.getString("Guid"));
						caipuZuofaPicture.setRecipeGuid(graphObject.getString("RecipeGuid"));
						caipuZuofaPicture.setStepGraph(graphObject.getString("StepGraph"));
						caipuZuofaPicture.setImageWidth(graphObject.getString("ImageWidth"));
						caipuZuofaPicture.setImageHeight(graphObject.getString("ImageHeight"));
						graphsList.add(caipuZuofaPicture);
					}
					caipu.setGraphsList(graphsList);
					
					caipu.setCollect(jsonObject.getString("IsCollect"));
					// Only the exact text "true" counts as a favourite. This writes isCollection
					// on the worker thread, but initContents reloads it from the chosen recipe.
					isCollection = "true".equals(jsonObject.getString("IsCollect"))?true:false;
					caipu.setCollect(isCollection);
					caipu.setLogin(jsonObject.getBoolean("IsLogin"));
					caipuList.add(caipu);
				}	
				
				
			}catch (Exception e) {
				Log.d(LOGTAG, "" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Draws the recipe at the given position and reloads isCollection and the icon from it; an
	 * index past the end, such as 0 on an empty list, leaves the screen unchanged.
	 */
	private void initContents(int position) {
		if (caipuList != null && position <= caipuList.size()-1) {
			isCollection = caipuList.get(position).isCollect();
			if (isCollection) {
				collectionImg.setBackgroundResource(R.drawable.btn_collected);
			}else {
				collectionImg.setBackgroundResource(R.drawable.f71);
			}
			// The last and next handlers overwrite this counter with position+1 right after
			// calling here.
			page_count.setText("1");
			CaiPuDetail caipu = caipuList.get(position);
			mImageLoader.DisplayImage(caipu.getMainImageUrl(), imgLarger, false);
			recipeName.setText(caipu.getRecipeName());
			recipeContent.setText(caipu.getRecipeContent());
			recipeNotes.setText(caipu.getRecipeNotes());
			ingredients.setText(caipu.getIngredients());
			seasoning.setText(caipu.getSeasoning());
			graphsList = caipu.getGraphsList();
			zuofaAdapter.setItemList(graphsList);
			zuofaAdapter.notifyDataSetChanged();
			imgLarger.requestFocus();
		}
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.cookbook_collection_icon:			
			// A user who is not logged in is sent to the login screen; with no loaded recipes the
			// click does nothing.
			if (!isLogin()) {
				Intent intent = new Intent(PengrenResultActivity.this,CenterLoginActivity.class);
				startActivity(intent);
			}else if (caipuList.size() > 0) {
				if (isCollection) {
					collectionAction = "cancel";
				}else {
					collectionAction = "collect";
				}
				sendCollectionInfo();
			}
			break;
		case R.id.last:
			// Moves back only if a previous recipe exists; the toast shows whenever the result is
			// the first recipe, including right after moving there.
			if (position-1 >=0) {
				position--;
				isCollection = false;
				initContents(position);
			}
			if (position == 0) {
					Toast.makeText(PengrenResultActivity.this,
							"已经是第一个了",      		        		
							Toast.LENGTH_SHORT).show();
			}
			// The counter is 1-based: position 2 shows "3".
			page_count.setText(position+1+"");
			break;
		case R.id.next:
			// Moves forward only while position+1 is a valid index; with 3 recipes it goes from
			// position 1 to 2 but no further.
			if (caipuList != null&&caipuList.size()>0&&position+1<=caipuList.size()-1) {
				position++;
				isCollection = false;
				initContents(position);
			}
			
			// With an empty list size()-1 is -1, which position never equals, so no toast appears.
			if (position == caipuList.size()-1) {
				Toast.makeText(PengrenResultActivity.this,
						"已经是最后一个",      		        		
						Toast.LENGTH_SHORT).show();
			}
			page_count.setText(position+1+"");
			break;
		case R.id.cook_book_result_join:
			if (isLogin) {
				if (caipuList.size() > 0) {
					openHomeworkDialog();
				}
			}else {
				Intent intent = new Intent();
				intent.setClass(this, CenterLoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The thread reads collectionAction and position when it runs; message 100 opens the loading
	 * dialog, and handler case 0 or 1 closes it.
	 */
	private void sendCollectionInfo() {
		new Thread(){
			public void run() {
				super.run();
					handler.sendEmptyMessage(100);
					httpCollection(collectionAction,user.get_userguid(),caipuList.get(position).getRecipeGuid());
				}
			}.start();
	}

	
	private void httpCollection(String action,String userguid,String recipeguid) {
		// Reply field "flag" equal to "t" means success (message 0); any other value, or any
		// exception, gives message 1. pwd comes from the base activity.
		String para = "action="+action+"&userguid="+userguid+"&pwd="+pwd+"&recipeguid="+recipeguid;
		Log.d(LOGTAG, "httpCollection "+ para);
		String url = "http://app.example/services/mobileapp/collecthandler.ashx";
		SyncHttp http = new SyncHttp();
		try {
			String retStr = http.httpGet(url, para);
			Log.d(LOGTAG, "httpCollection result "+ retStr);
			String flag = new JSONObject(retStr).getString("flag");
			if ("t".equals(flag)) {
				handler.sendEmptyMessage(0);
			}else {
				handler.sendEmptyMessage(1);
			}
		}catch (Exception e) {
			Log.d(LOGTAG, ""+ e.getMessage());
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}	
	}

	private void openHomeworkDialog() {
		// Two-button dialog: the positive button starts the camera writing to a fresh timestamped
		// file, and the negative one opens the gallery picker.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("上传作品")
				.setMessage("我要上传作品")
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								cameraImageUri  = getUri();
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
								startActivityForResult(intent, CAMERA_WITH_DATA);
							}
						})
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						getPhotoPickIntent();
					}
				}).create();
		dialog.show();
	}


	private Uri getUri() {
		Date date = new Date(System.currentTimeMillis());
		// The pattern gives a 14-digit name, precise to the second, so two shots in the same
		// second get the same file name.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		
		System.out.println(imageString+format.format(date)+".jpg");
		
		return Uri.parse(imageString+format.format(date)+".jpg");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		                      
		Log.d("PhotoDebug","onActivityResult resultCode"+ resultCode);
	    // Cancelled or failed results are ignored entirely.
	    if (resultCode == RESULT_OK) {
	        switch (requestCode) {
	        case CAMERA_WITH_DATA:
	            Log.d("PhotoDebug","CAMERA_WITH_DATA " + cameraImageUri);	            
	            // The shot is cropped to 290 by 290 and written back over the same file; the crop
	            // result returns as CAMERA_PICK_PHOTO.
	            cropImageUri(cameraImageUri,290,290, CAMERA_PICK_PHOTO);

	            break;
	        case PHOTO_PICKED_WITH_DATA:
	            Log.d("PhotoDebug","PHOTO_PICKED_WITH_DATA imageUri " + imageUri);
	            // If Util.copyPickedPicture returns false, this case ends without opening the
	            // upload screen.
	            if (!Util.copyPickedPicture(this, data, imageUri)) {
	            	break;
	            }
	            if (imageUri != null)
	                {
	            	Log.d("PhotoDebug","PHOTO_PICKED_WITH_DATA imageUri " + imageUri);
	            	Intent intent = new Intent(this,CookBookUpdateFileActivity.class);
	            	intent.putExtra("screenshotPath", imageUri.getPath());
	            	// The guid of the recipe shown when the result returns travels with the image
	            	// path, tying the upload to that recipe.
	            	intent.putExtra("recipeguid", caipuList.get(position).getRecipeGuid());
	                startActivity(intent);
	            }
	            break;
	        case CAMERA_PICK_PHOTO:
	            Log.d("PhotoDebug","CAMERA_PICK_PHOTO cameraImageUri " + cameraImageUri);
	            if (cameraImageUri != null)
	                {
	            	Log.d("PhotoDebug","CAMERA_PICK_PHOTO cameraImageUri " + cameraImageUri);
	            	Intent intent = new Intent(this,CookBookUpdateFileActivity.class);
	            	intent.putExtra("recipeguid", caipuList.get(position).getRecipeGuid());
	            	intent.putExtra("screenshotPath", cameraImageUri.getPath());	            	
	                startActivity(intent);
	                }
	            break;
	        default:
	        	break;
	        }
	    }
	}
	

	/**
	 * 调用系统自带的剪裁api，对相机拍的照片进行剪裁。
	 * @param uri
	 * @param outputX 宽
	 * @param outputY	高
	 * @param requestCode
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		// The crop reads from and writes to the same uri, so the cropped image replaces the photo
		// in place; "return-data" false asks for the image in the file rather than in the result
		// intent.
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
	 * 从相册获取图片
	 */
	public void getPhotoPickIntent() {
		// Uses the same 290 by 290 crop extras with imageUri as output; onActivityResult then
		// copies the picked picture to imageUri before handing on its path.
		Log.d("PhotoDebug", "getPhotoPickIntent imageUri " + imageUri);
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
