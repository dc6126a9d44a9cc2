/*
 * Runs a splash screen that fetches a configuration from a server, caches advert image URLs,
 * checks for a newer app version and then moves on to MenusActivity. onCreate binds to the advert
 * service and starts run on a worker thread. run fills showList, storeList and showNowList and
 * hands control back to the UI thread through handler messages. Message 100 either shows an advert
 * (SHOW_ADV) or schedules 101, which opens the menu and finishes. Message 118 shows an update
 * dialog whose buttons either open the download link or resume the flow with 100.
 */
package com.dalmeto.wenyi;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.util.PreferencesUtils;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartActivity extends BaseActivity implements Runnable{

	/**
	 * Message codes for the handler; the flow also uses bare codes 100 (choose advert or menu),
	 * 101 (open the menu) and 118 (update found).
	 */
	public static final int SHOW_ADV = 1;
	public static final int STORE_ADV = 2;
	public static final int SHOW_ADV_NOW = 3;
	private ImageView advImage;
	private ImageDownLoader mImageLoader;
	/**
	 * Written by the worker thread in run and read by handler messages on the UI thread; all three
	 * stay null until initAdvList runs.
	 */
	List<String> showList = null; 
	List<String> storeList = null; 
	List<HashMap<String, String>> showNowList = null; 
	/**
	 * Delay in milliseconds before message 101; run overwrites it with each advert's TimeSet, so
	 * the last advert parsed wins, e.g. TimeSet 3000 then 5000 leaves 5000.
	 */
	private int showTime = 0;
	/**
	 * Created while the activity is constructed on the UI thread, so every message it handles runs
	 * there and may touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SHOW_ADV:
				if (showList.size()>0) {
					String url = showList.get(0);
					Log.d("devuser", "SHOW_ADV show url "+url);
					// A non-null returned bitmap is shown at once below; the listener shows a
					// bitmap that arrives later.
					Bitmap bitmap = mImageLoader.downloadImage(url, new ImageDownLoader.onImageLoaderListener() {
						public void onImageLoader(Bitmap bitmap, String url) {
							Util.reSizeBitmap(StartActivity.this, bitmap);
							advImage.setImageBitmap(bitmap);
						}
					});
					if(bitmap!=null){
						Util.reSizeBitmap(StartActivity.this, bitmap);
						advImage.setImageBitmap(bitmap);
					}
				}
				// Hands storeList, which also holds adverts with IsShow false, to the service
				// through STORE_ADV.
				if(storeList.size()>0){
					handler.sendEmptyMessageDelayed(STORE_ADV, 0);
				}
				// Drops any pending 101 so the menu opens showTime milliseconds after this advert
				// is requested.
				if (handler.hasMessages(101)) {
					handler.removeMessages(101);
				}
				handler.sendEmptyMessageDelayed(101, showTime);
				break;
			case STORE_ADV:
				Log.d("devuser", "handle message STORE_ADV show url ");
				try {
					if(iWenyiService!=null){
						iWenyiService.downloadAdv(storeList,0);
					}else{
						binderToService();
						// a second later, without blocking: the connection arrives on this thread
						handler.postDelayed(new Runnable() {
							public void run() {
								try {
									iWenyiService.downloadAdv(storeList,0);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
				break;
			case SHOW_ADV_NOW:
				if (showNowList.size()>0) {
					Log.d("devuser_long", "SHOW_ADV_NOW stored url ");
					// Only the first cached entry is used; its keys carry index 0 because
					// initAdvList adds index 0 first.
					Bitmap showbitmap = mImageLoader.downloadImage(showNowList.get(0).get("showAdvUrl0"), new ImageDownLoader.onImageLoaderListener() {
						public void onImageLoader(Bitmap bitmap, String url) {
							Log.d("devuser_long", "SHOW_ADV_NOW onImageLoader url "+url);
							Util.reSizeBitmap(StartActivity.this, bitmap);
							advImage.setImageBitmap(bitmap);
						}
					});
					if(showbitmap!=null){
						Log.d("devuser_long", "SHOW_ADV_NOW stored showbitmap not null");
						Util.reSizeBitmap(StartActivity.this, showbitmap);
						advImage.setImageBitmap(showbitmap);
					}else{
						Log.d("devuser_long", "SHOW_ADV_NOW stored url null");
					}
					// parseInt reads back the display time that initAdvList stored as text.
					handler.sendEmptyMessageDelayed(100,
							Integer.parseInt(showNowList.get(0).get("showAdvTime0")));
				}
				break;
			case 100:
				Log.d("devuser", "SHOW_DIALOG");
				// When no advert is marked IsShow, the menu opens after a fixed 2000 ms.
				if (showList==null||showList.size()==0) {
					Log.d("devuser_long", "SHOW_DIALOG showList null");
					handler.sendEmptyMessageDelayed(101, 2000);
				} else {
					Log.d("devuser_long", "SHOW_DIALOG to show adv");
					handler.sendEmptyMessageDelayed(SHOW_ADV, 0);
				}
				break;
			case 101:
				startActivity(new Intent(StartActivity.this,MenusActivity.class));
				StartActivity.this.finish();
				break;
			case 118:{
				// a newer version was reported by the server
				if (showVersion) {
					dialog(getString(R.string.app_name), 
							PreferencesUtils.getString(StartActivity.this, "versionDescription"));
				}
				break;
			}
			}
			
		}
	};
	private ServiceConnection conn = new WenyiServiceConnection();
	IWenyiService iWenyiService = null;
	private boolean showVersion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.start_activity);
			mImageLoader = new ImageDownLoader(this);
			advImage = (ImageView) findViewById(R.id.show_adv_image);
			// Binding starts before the worker thread, so the connection can arrive while the
			// config request runs; STORE_ADV rebinds when iWenyiService is still null.
			binderToService();
			Util.getWidth(StartActivity.this);
			
			// run does network I/O, so it executes off the UI thread and reports back only through
			// handler.
			new Thread(this).start();
	}
	
	private void initAdvList(){
		Log.d("devuser_long", "initAdvList");
		showList = new ArrayList<String>();
		storeList = new ArrayList<String>();
		showNowList = new ArrayList<HashMap<String,String>>();
		// Reads at most five cached adverts, keys showAdvUrl0 to showAdvUrl4, and stops at the
		// first null URL, so the list stays contiguous from index 0.
		for(int i=0;i<5;i++){
			HashMap<String, String>map = new HashMap<String, String>();
			String url = PreferencesUtils.getString(StartActivity.this,"showAdvUrl"+i);
			int time = PreferencesUtils.getInt(StartActivity.this,"showAdvTime"+i);
			map.put("showAdvUrl"+i, url);
			// The time is stored as text because the map holds only strings.
			map.put("showAdvTime"+i, time+"");
			Log.d("devuser_long", "initAdvList stored url "+url);
			if (url != null) {
				
				showNowList.add(map);
			}else{
				break;
			}
		}
	}
	
	public void run() {
		
		initAdvList();
		
		try{
			String url = "http://config.example/services/app/confighandler.ashx";
			String para = "action=ver&plat=android";
			SyncHttp syncHttp = new SyncHttp();
			String retStr = syncHttp.httpGet(url, para);
			Log.i("devuser", "return version result "+retStr);
			JSONObject jsonObject = new JSONObject(retStr);
			String foodTimeStamp = jsonObject.getString("foodtimestamp");
			String nowTime = PreferencesUtils.getString(StartActivity.this, "foodtimestamp", "20140314");
			// Dashes are stripped so a YYYY-MM-DD stamp compares as an eight-digit integer against
			// the stored or default one; a larger server value sets isNeedUpdate and saves the new
			// stamp.
			foodTimeStamp = foodTimeStamp.replace("-", "");
			nowTime = nowTime.replace("-", "");
			if (Integer.parseInt(foodTimeStamp.trim())>Integer.parseInt(nowTime.trim())) {
				isNeedUpdate = true;
				PreferencesUtils.putString(StartActivity.this,"foodtimestamp", foodTimeStamp);
			}
			if(jsonObject.has("adv")){
				// Computed once and used as the preferred key for every advert.
				String picSize = switchPic();
			JSONArray advArray = jsonObject.getJSONArray("adv");
			for (int i=0;i<advArray.length();i++) {
				JSONObject advObject = advArray.getJSONObject(i);
				if(advObject.has("hasadv")&&advObject.getBoolean("hasadv")){
					JSONArray advsArray = advObject.getJSONArray("advs");
					for(int j=0;j<advsArray.length();j++){
						JSONObject advsObject = advsArray.getJSONObject(j);
						
						// prefer the image matching this screen, then fall back to the default sizes
						String advUrl;
						if(advsObject.has(picSize)){
							advUrl = advsObject.getString(picSize);
							Log.i("devuser", "Android480x800 "+picSize);
						}else if(advsObject.has("Android800x480")){
							advUrl = advsObject.getString("Android800x480");
							Log.i("devuser", "Android480x800 "+"Android800x480");
						}else{
							advUrl = advsObject.getString("Android480x800");
							Log.i("devuser", "Android480x800 "+advUrl);
						}
						// Every advert goes to storeList and the preference cache; only IsShow
						// ones go to showList for display now.
						boolean isShow = advsObject.getBoolean("IsShow");
						showTime = advsObject.getInt("TimeSet");
						if (isShow) {
							Log.d("devuser", "showList advUrl "+advUrl);
							showList.add(advUrl);
						}
						Log.d("devuser", "storeList advUrl "+advUrl);
						storeList.add(advUrl);
						// keyed by the advert's place in storeList, across all groups
						PreferencesUtils.putString(StartActivity.this,"showAdvUrl"+(storeList.size()-1), advUrl);
						PreferencesUtils.putInt(StartActivity.this,"showAdvTime"+(storeList.size()-1), showTime);
					}
				}
			}
			}
			
			// getJSONArray throws when "datas" is missing, which lands in the catch and still
			// sends 100.
			JSONArray dataArray = jsonObject.getJSONArray("datas");
			for(int i=0;i<dataArray.length();i++){
				JSONObject dataObject = dataArray.getJSONObject(i);
				String newVersion = dataObject.getString("Version");
				String oldVersion = getVersion();
				// part by part as numbers: 1.10 is newer than 1.9, and 0.9.10 older than 1.0.0
				String[] newParts = newVersion.split("\\.");
				String[] oldParts = oldVersion.split("\\.");
				int compare = 0;
				// Stops at the first differing part; a missing part counts as 0, so "2.0" and "2"
				// compare equal, and a non-numeric part makes parseInt throw into the catch.
				for(int k=0;compare==0&&k<Math.max(newParts.length, oldParts.length);k++){
					compare = (k<newParts.length?Integer.parseInt(newParts[k]):0)
							- (k<oldParts.length?Integer.parseInt(oldParts[k]):0);
				}
				// Only the first entry newer than the installed version is saved and reported; the
				// return skips message 100 and leaves the dialog to continue the flow.
				if(compare>0){
					showVersion = true;
					PreferencesUtils.putString(StartActivity.this, "versionId",dataObject.getString("ID"));
					PreferencesUtils.putString(StartActivity.this, "versionGuid",dataObject.getString("Guid"));
					PreferencesUtils.putString(StartActivity.this, "version",dataObject.getString("Version"));
					PreferencesUtils.putString(StartActivity.this, "versionDescription",dataObject.getString("Description"));
					PreferencesUtils.putString(StartActivity.this, "versionLinkUrl",dataObject.getString("LinkUrl"));
					PreferencesUtils.putString(StartActivity.this, "versionPlatCode",dataObject.getString("PlatCode"));
					PreferencesUtils.putString(StartActivity.this, "versionSubmitDate",dataObject.getString("SubmitDate"));
					handler.sendEmptyMessage(118);
					return;
					
				}
			}
			handler.sendEmptyMessage(100);
		}catch(Exception e){
			// Any network or JSON failure still sends 100, so the splash moves on.
			handler.sendEmptyMessage(100);
			e.printStackTrace();
		}
	}
	
	private String switchPic(){
		int width = Util.getWidth(StartActivity.this);
		int height = Util.getHeight();
		// The key is height before width: height 800 and width 480 give "Android800x480".
		return "Android"+height+"x"+width;
	}
	
	private void binderToService(){
		Intent service = new Intent("com.dalmeto.wenyi.wenyiservice");
		// setPackage limits the action-based intent to this app's own service.
		service.setPackage(getPackageName());
		bindService(service, conn, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		unbindService(conn);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed, so the splash cannot be left before its messages run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class WenyiServiceConnection implements ServiceConnection{
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Set on connect and cleared on disconnect, so STORE_ADV treats null as not yet bound
			// and rebinds.
			iWenyiService = IWenyiService.Stub.asInterface(service);
		}
		public void onServiceDisconnected(ComponentName name) {
			iWenyiService = null;
		}
	}
	
	
	/**
	 * Modal update prompt: the positive button opens versionLinkUrl and finishes this activity
	 * without reaching the menu, and the negative button sends 100 to resume the advert and menu
	 * flow.
	 */
	protected void dialog(String title,String message) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.dialog_icon);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(getString(R.string.download_new_version_tip), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri
				.parse(PreferencesUtils.getString(StartActivity.this, "versionLinkUrl"));
				Intent intent = new Intent(Intent.ACTION_VIEW,
						uri);
				startActivity(intent);
				dialog.dismiss();
				StartActivity.this.finish();
			}
		});
		builder.setNegativeButton(getString(R.string.next_time_tip), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(100);
				dialog.dismiss();
			}
		});
		
		// the dialog swallows every key press
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		// Together with the key listener and setCanceledOnTouchOutside, this leaves the two
		// buttons as the only way to close the dialog.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
    /**
     * Returns the installed versionName, or "" when the package lookup throws.
     */
    public String getVersion() {  
        try {  
            PackageManager manager = this.getPackageManager();  
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);  
            return info.versionName;  
            
        } catch (Exception e) {  
            e.printStackTrace();  
           return "";  
        }  
    }  
	
}
