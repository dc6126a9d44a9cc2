/*
 * Runs a kitchen screen in which a background thread loads an ingredient catalogue and the user
 * picks up to three ingredients for a pan. The catalogue comes from a cached SD-card file when one
 * exists, or else from an HTTP endpoint parsed with org.json, and a Handler shows and dismisses a
 * loading dialog around that work. A category tap reaches showRelative2, which opens a panel
 * listing that category's ingredients. Tapping an ingredient toggles its name in pengrenList and
 * puts its bitmap in the lowest free pan slot, keeping slotTaken and the bean's chose and flag
 * fields in step. The confirm button passes the names to PengrenResultActivity, and returning from
 * it empties the pan again.
 */
package com.dalmeto.wenyi.center;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.FoodCategoryAdapter;
import com.dalmeto.wenyi.adapter.ShiCaiAdaptre;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.util.FileHelper;
import com.dalmeto.wenyi.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user drop up to three ingredients into a pan with three image slots, then sends their
 * names to PengrenResultActivity. Slot i is taken while slotTaken[i] is true, and its picture
 * shows in shiCaiImgList.get(i).
 */
public class MyKitchenActivity extends BaseActivity implements View.OnClickListener, FoodCategoryAdapter.OnLieBieClickListener{
	private GridView categoryGridView;
	private ShiCaiAdaptre shicaiAdapter;
	private GridView shicaiGrideView;
	private RelativeLayout relative_2,shicai_sure;
	private ImageButton shicai_cancle;
	private TextView leibieName;
	/**
	 * Null until a loader thread assigns it; written by the threads in initData and updateShiCai.
	 */
	private List<LeibieBean> leiBieList;
	/**
	 * Names currently in the pan, never more than three; this list is the extra sent to the result
	 * screen.
	 */
	private ArrayList<String> pengrenList;
	/**
	 * Names added since the panel was last opened; cancleShiCai removes exactly these from
	 * pengrenList.
	 */
	private ArrayList<String> pengrenRemoveList;
	private TextView clearn,sure;
	/**
	 * Index of the open category, used to find the ShiCaiBean behind a tapped ingredient cell.
	 */
	private int position;
	private ImageView pan_img,shicai1,shicai2,shicai3;
	private List<ImageView> shiCaiImgList;
	private AlertDialog alertDialog = null;
	private String LOGTAG = MyKitchenActivity.class.getSimpleName();
	private boolean [] slotTaken = new boolean[3];
	/**
	 * Slot indexes, stored as strings, filled since the panel opened; cancleFlagPosition holds the
	 * matching grid positions.
	 */
	private List<String> cancleFlag = new ArrayList<String>();
	private List<String> cancleFlagPosition = new ArrayList<String>();
	/**
	 * Category button that opened the panel; it is deselected when the panel closes.
	 */
	private TextView button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mykitchen);
		super.onCreate(savedInstanceState);
		// initView must come first because it creates pengrenList and the slot list that
		// resetDatas clears; leiBieList is usually still null here, so resetDatas skips its bean
		// loop.
		initView();
		initData();
		resetDatas();
		
	}
	
	private void initView(){
		categoryGridView =(GridView) findViewById(R.id.food_category);
		categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyKitchenActivity.this.position = position;
				Log.i(LOGTAG, position+"item");
			}
		});
		relative_2 = (RelativeLayout) findViewById(R.id.relative_2);
		// The adapter gets this activity as its listener, so category taps arrive at
		// showRelative2, and it also gets the panel view.
		categoryGridView.setAdapter(new FoodCategoryAdapter(this,this, relative_2));
		
		shicai_sure = (RelativeLayout) findViewById(R.id.shicai_sure);
		shicai_sure.setOnClickListener(this);
		shicai_cancle = (ImageButton) findViewById(R.id.shicai_cancle);
		shicai_cancle.setOnClickListener(this);
		
		shicaiGrideView = (GridView) findViewById(R.id.shicai_gride);
		
		shicaiGrideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int foodPosition,
					long id) {
				ImageView shicaiImg = (ImageView) view.findViewById(R.id.shicai_img);
				ImageView choseImg = (ImageView) view.findViewById(R.id.chose_img);
				TextView shicaiName = (TextView) view.findViewById(R.id.shicai_name);
				// A second tap on a chosen ingredient takes it back out of the pan.
				if(leiBieList.get(position).getFoodList().get(foodPosition).isChose()){//第二次点击取消sel选中标记
					int flag = leiBieList.get(position).getFoodList().get(foodPosition).getFlag();
					choseImg.setVisibility(View.GONE);
					// getFlag holds the slot index given when the ingredient was chosen; blanking
					// that picture and clearing slotTaken frees the slot for the next pick.
					shiCaiImgList.get(leiBieList.get(position).getFoodList().get(foodPosition).getFlag()).setImageBitmap(null);
					slotTaken[leiBieList.get(position).getFoodList().get(foodPosition).getFlag()] = false;
					leiBieList.get(position).getFoodList().get(foodPosition).setFlag(0);
					pengrenList.remove((String) shicaiName.getText());
					pengrenRemoveList.remove((String) shicaiName.getText());
					leiBieList.get(position).getFoodList().get(foodPosition).setChose(false);
					// Removal is by value, so flag+"" matches the string added when the slot was
					// filled.
					cancleFlag.remove(flag+"");
					for (int i = 0; i < cancleFlag.size(); i++) {
						Log.i(LOGTAG, "cancleFlag ==== "+cancleFlag.get(i));
					}
					cancleFlagPosition.remove(foodPosition+"");
					for (int i = 0; i < cancleFlagPosition.size(); i++) {
						Log.i(LOGTAG, "cancleFlagPosition ==== "+cancleFlagPosition.get(i));
					}
				}else{
					// The pan holds three ingredients; a fourth tap only shows a toast.
					if(pengrenList.size()<3){
						choseImg.setVisibility(View.VISIBLE);
						leiBieList.get(position).getFoodList().get(foodPosition).setChose(true);
						// The picture comes from the image view's tag, so it is whatever bitmap
						// the adapter stored there.
						Bitmap bitmap = (Bitmap) shicaiImg.getTag();
						pengrenList.add((String) shicaiName.getText());
						pengrenRemoveList.add((String) shicaiName.getText());
						// Takes the lowest free slot: slotTaken {true,false,true} gives 1 and
						// {false,true,true} gives 0; if no branch matches, flag stays 0.
						int flag = 0;
						if(!slotTaken[0]){
							flag =  0;
						}else if(slotTaken[0]&&!slotTaken[1]){
							flag=1;
						}else if(slotTaken[0]&&slotTaken[1]&&!slotTaken[2]){
							flag=2;
						}
						leiBieList.get(position).getFoodList().get(foodPosition).setFlag(flag);
						if(shiCaiImgList!=null){
							shiCaiImgList.get(flag).setImageBitmap(bitmap);
							slotTaken[flag] = true;
							// Slot and grid position are recorded so a cancel can undo this pick.
							cancleFlag.add(flag+"");
							Log.i(LOGTAG, "flag="+flag);
							cancleFlagPosition.add(foodPosition+"");
							Log.i(LOGTAG, "foodPosition="+foodPosition);
						}
					}else{
						Toast.makeText(MyKitchenActivity.this, "食材太多，锅里放不下了哦", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		leibieName = (TextView) findViewById(R.id.leibieTitle);
		pengrenList = new ArrayList<String>();
		pengrenRemoveList = new ArrayList<String>();
		
		clearn = (TextView) findViewById(R.id.clear_shicai);
		sure = (TextView) findViewById(R.id.sure_shicai);
		clearn.setOnClickListener(this);
		sure.setOnClickListener(this);
		pan_img = (ImageView) findViewById(R.id.pan_img);
		// The pan background is decoded from the raw resource stream into a bitmap.
		InputStream is = getResources().openRawResource(R.drawable.bg_pan); 
		 pan_img.setImageBitmap(BitmapFactory.decodeStream(is));
		 
		 shicai1 = (ImageView) findViewById(R.id.shicai1);
		 shicai2 = (ImageView) findViewById(R.id.shicai2);
		 shicai3 = (ImageView) findViewById(R.id.shicai3);
		 // List order fixes slot numbers: shicai1 is slot 0, shicai2 slot 1, shicai3 slot 2.
		 shiCaiImgList = new ArrayList<ImageView>();
		 shiCaiImgList.add(shicai1);
		 shiCaiImgList.add(shicai2);
		 shiCaiImgList.add(shicai3);
		
	}
	
	/**
	 * Returns the screen to an empty pan by clearing names, undo lists, every bean's chose and
	 * flag, the pictures and all three slots.
	 */
	private void resetDatas(){
		if(pengrenList!=null){
			pengrenList.clear();
			clearShiCai();
		}
		if(pengrenRemoveList!=null)
			pengrenRemoveList.clear();
		if(cancleFlag!=null)
			cancleFlag.clear();
		if(cancleFlagPosition!=null)
			cancleFlagPosition.clear();
		if(leiBieList!=null){
			for (int i = 0; i < leiBieList.size(); i++) {
				List<ShiCaiBean> shiCaiList = leiBieList.get(i).getFoodList();
				for (int j = 0; j < shiCaiList.size(); j++) {
					shiCaiList.get(j).setChose(false);
					shiCaiList.get(j).setFlag(0);
				}
			}
		}
		
		
		for (int i = 0; i < slotTaken.length; i++) {
			slotTaken[i] = false;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void initData(){
		// File and network work runs off the main thread, and the dialog is driven through the
		// handler because views may only be touched on the main thread.
		new Thread(){
			@Override
			public void run() {
				super.run();
				handler.sendEmptyMessage(SHOW_DIALOG);
				// A cache file that exists but yields no categories falls back to the network and
				// is then rewritten.
				if(isHasDataOnSD()){
					Log.i(LOGTAG, "从SD卡取得数据");
					leiBieList = FileHelper.getLeiBieList();
					if(leiBieList==null||leiBieList.size()<=0){
						String json = getLeiBieFromNet();
						if(json!=null){
							leiBieList = parseData(json);
							FileHelper.saveToSDCard(leiBieList);
						}
					}
				}else{
					Log.i(LOGTAG, "从网络获取的数据");
					String json = getLeiBieFromNet();
					if(json!=null){
						leiBieList = parseData(json);
						FileHelper.saveToSDCard(leiBieList);
					}
				}
				// Dismiss is sent even when both sources fail; leiBieList is then null or empty
				// and showRelative2 opens no panel.
				handler.sendEmptyMessage(DISMISS_DIALOG);
			}
		}.start();
	}
	
	/**
	 * 从网络取得数据
	 */
	private String getLeiBieFromNet(){
		// A failed request, or a reply that holds no catalogue (an HTTP error gives its body or an
		// empty string), leaves this null, which the callers test for.
		String result = null;
		String api = "http://kitchen-api.example/services/kitchenapp/recipehandler.ashx";
		SyncHttp syncHttp = new SyncHttp();
		String params = "action=food";
		try {
			String json = syncHttp.httpGet(api, params);
			// The parse result is discarded; it only throws when datas.Datas is missing, which
			// keeps result null.
			new JSONObject(json).getJSONObject("datas").getJSONArray("Datas");
			result = json;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 判断SD卡是否有持久化好的数据
	 */
	private boolean isHasDataOnSD(){
		// Only checks that the cache file exists; its content is checked after loading.
		return FileHelper.fileIsExist(Environment.getExternalStorageDirectory().getPath()+"/leiBieList.data");
	}
	
	/**
	 * Builds one LeibieBean per element of datas.Datas, each holding its FoodList as ShiCaiBeans.
	 * A JSONException ends parsing and returns the categories finished so far, without the one in
	 * progress.
	 */
	private List<LeibieBean> parseData(String json){
		List<LeibieBean> leiBieList = new ArrayList<LeibieBean>();
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject datas = obj.getJSONObject("datas");
			JSONArray catalogArray = datas.getJSONArray("Datas");
			for (int i = 0; i < catalogArray.length(); i++) {
				JSONObject catalogObject = (JSONObject) catalogArray.opt(i);
				LeibieBean leibie = new LeibieBean();
				leibie.setCatalogName(catalogObject.getString("CatalogName"));
				leibie.setFolderName(catalogObject.getString("FolderName"));
				JSONArray foodArray = catalogObject.getJSONArray("FoodList");
				List<ShiCaiBean> shicaiList = new ArrayList<ShiCaiBean>();
				for (int j = 0; j < foodArray.length(); j++) {
					JSONObject foodObject = (JSONObject) foodArray.opt(j);
					ShiCaiBean shicai = new ShiCaiBean();
					shicai.setFoodName(foodObject.getString("FoodName"));
					shicai.setImageName(foodObject.getString("ImageName"));
					shicai.setImageUrl(foodObject.getString("ImageUrl"));
					shicaiList.add(shicai);
				}
				leibie.setFoodList(shicaiList);
				leiBieList.add(leibie);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return leiBieList;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears names, pictures, chose marks and slot state, so the next pick starts again at
		// slot 0.
		case R.id.clear_shicai://清空食材
			pengrenList.clear();
			clearShiCai();
			for (int i = 0; i < leiBieList.size(); i++) {
				List<ShiCaiBean> shiCaiList = leiBieList.get(i).getFoodList();
				for (int j = 0; j < shiCaiList.size(); j++) {
					shiCaiList.get(j).setChose(false);
				}
			}
			for (int i = 0; i < slotTaken.length; i++) {
				slotTaken[i] = false;
			}
			break;
		case R.id.sure_shicai://确定食材
			if(pengrenList!=null&&pengrenList.size()>0){
				Intent intent = new Intent(this, PengrenResultActivity.class);
				Log.i(LOGTAG, pengrenList.size()+"");
				intent.putStringArrayListExtra("pengrenshicai", pengrenList);
				// Request code 100; onActivityResult resets the screen whatever result comes back.
				startActivityForResult(intent, 100);
			}else{
				Toast.makeText(MyKitchenActivity.this, "巧妇难为无米之炊哦", Toast.LENGTH_SHORT).show();
			}
			break;
		// Cancel closes the panel and undoes picks made since it opened, while shicai_sure closes
		// it and keeps them.
		case R.id.shicai_cancle:
			relative_2.setVisibility(View.GONE);
			if(button!=null){
				button.setSelected(false);
			}
			cancleShiCai();
			break;
		case R.id.shicai_sure:
			relative_2.setVisibility(View.GONE);
			if(button!=null){
				button.setSelected(false);
			}
			break;

		default:
			break;
		}
	}

	
	/**
	 * Undoes the selections made since the ingredient panel was opened.
	 */
	private void cancleShiCai(){
		// Does nothing unless picks were recorded since the panel opened and the pan holds names.
		if(cancleFlag!=null&&cancleFlag.size()>0&&pengrenList!=null&&pengrenList.size()>0&&shiCaiImgList!=null&&shiCaiImgList.size()==3){
			for (int i = 0; i < cancleFlag.size(); i++) {
				Log.i(LOGTAG, cancleFlag.get(i));
				// Removes every name added during this panel session; repeating it per slot gives
				// the same list as doing it once.
				pengrenList.removeAll(pengrenRemoveList);
				// Each recorded slot string is parsed back to an int to blank its picture and free
				// the slot.
				shiCaiImgList.get(Integer.valueOf(cancleFlag.get(i))).setImageBitmap(null);
				slotTaken[Integer.valueOf(cancleFlag.get(i))] = false;
			}
			for (int i = 0; i < cancleFlagPosition.size(); i++) {
				// Recorded positions belong to the open category, since the undo lists are cleared
				// each time a panel opens.
				leiBieList.get(position).getFoodList().get(Integer.valueOf(cancleFlagPosition.get(i))).setChose(false);
			}
		}else{
			return;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		resetDatas();
	}
	private final int SHOW_DIALOG = 100,DISMISS_DIALOG = 101,UPDATE_SHICAI=117;
	/**
	 * Built while the activity is constructed on the main thread, so messages from the loader
	 * threads are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case SHOW_DIALOG:
					// The dialog is created once and reused for later loads.
					if(alertDialog==null){
						alertDialog = Util.showLoadDataDialog(MyKitchenActivity.this);
					}
					if(!alertDialog.isShowing()){
						Log.d(LOGTAG, "SHOW_DIALOG");
						alertDialog.show();
					}
					break;
				case DISMISS_DIALOG:
					// alertDialog was set by the SHOW_DIALOG message the same thread sent earlier,
					// which the handler processes first.
					if (alertDialog.isShowing()) {
						Log.d(LOGTAG, "DISMISS_DIALOG");
						alertDialog.cancel();
					}
					
					break;
				case UPDATE_SHICAI:
					Toast.makeText(MyKitchenActivity.this, "食材同步成功", Toast.LENGTH_SHORT).show();
					// After a successful sync the button that asked for it is shown selected and
					// disabled.
					if(button!=null){
						button.setSelected(true);
						button.setEnabled(false);
					}
					break;

				default:
					break;
				}
			}
		};
	};

	@Override
	public void showRelative2(TextView button,int position) {
		this.button = button;
			this.position = position;
			if (relative_2.getVisibility() != View.VISIBLE) {
				// Index 7 opens no panel and instead starts updateShiCai.
				if(leiBieList!=null&&leiBieList.size()>0&&position!=7){
					relative_2.setVisibility(View.VISIBLE);
					LeibieBean leibieBean = leiBieList.get(position);
					leibieName.setText(leibieBean.getCatalogName());
					
					shicaiAdapter = new ShiCaiAdaptre(MyKitchenActivity.this, leibieBean.getFoodList(),shicaiGrideView);
					shicaiGrideView.setAdapter(shicaiAdapter);
				}
				if(position==7){
					updateShiCai();
				}
				// A new panel session clears the undo lists, so a cancel only reverts picks from
				// this session.
				cancleFlag.clear();
				cancleFlagPosition.clear();
				pengrenRemoveList.clear();
			}
	}
	
	/**
	 * Reloads the ingredient catalog from the network and caches it on the SD card.
	 */
	private void updateShiCai(){
		// Same network path as initData, but UPDATE_SHICAI is sent only when a catalogue was
		// fetched, and the dialog is dismissed either way.
		new Thread(){
			@Override
			public void run() {
				super.run();
				handler.sendEmptyMessage(SHOW_DIALOG);
				String json = getLeiBieFromNet();
				if(json!=null){
					leiBieList = parseData(json);
					FileHelper.saveToSDCard(leiBieList);
					handler.sendEmptyMessage(UPDATE_SHICAI);
				}
				handler.sendEmptyMessage(DISMISS_DIALOG);
			}
		}.start();
	}
	
	/**
	 * Blanks all three slot pictures; slotTaken is left for callers to reset.
	 */
	private void clearShiCai(){
		if(shiCaiImgList!=null&&shiCaiImgList.size()>0){
			for (int i = 0; i < shiCaiImgList.size(); i++) {
				shiCaiImgList.get(i).setImageBitmap(null);
			}
		}else{
			return;
		}
	}
}
