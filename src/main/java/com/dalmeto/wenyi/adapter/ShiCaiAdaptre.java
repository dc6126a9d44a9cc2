/*
 * A grid adapter for picking ingredients: each cell shows the ingredient's image and name, plus a
 * marker when the ingredient is chosen. Every bind first draws a scaled default image and then
 * asks ImageDownLoader for the real one. A bitmap returned at once replaces the default right
 * away. A bitmap that arrives later makes the callback call notifyDataSetChanged, and the next
 * bind finds it. The image view's tag always ends up holding the Bitmap currently drawn.
 */
package com.dalmeto.wenyi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.center.ShiCaiBean;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

import java.io.InputStream;
import java.util.List;

/**
 * The constructor takes the grid as well, though getView works only from the list and the loader.
 */
public class ShiCaiAdaptre extends BaseAdapter{
	
	private Context mContext;
	private static final String TAG = "ShiCaiAdaptre";
	
	private ImageDownLoader mImageLoader;
	private List<ShiCaiBean> itemList;
	private GridView gridView;
	
	public ShiCaiAdaptre(Context context,List<ShiCaiBean> list,GridView grid){
		mContext = context;
		itemList = list;
		gridView = grid;
		mImageLoader = new ImageDownLoader(context);
	}
	
	public ImageDownLoader getImageLoader() {
		return mImageLoader;
	}
	
	/**
	 * Returns the list the adapter reads, so choice flags changed on its beans show after the next
	 * notifyDataSetChanged.
	 */
	public List<ShiCaiBean> getShiCaiBean(){
		return itemList;
	}

	@Override
	public int getCount() {
		// Unlike the other counts, there is no null check, so the list passed in must not be null.
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		
		if (convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shicai_grid_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.shicaiName = ((TextView)convertView.findViewById(R.id.shicai_name));
			viewHolder.shicaiImg = ((ImageView)convertView.findViewById(R.id.shicai_img));
			viewHolder.choeseImg = (ImageView)convertView.findViewById(R.id.chose_img);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		ShiCaiBean shicai = itemList.get(position);
		String url = shicai.getImageUrl();
		viewHolder.shicaiImg.setTag(url);
		// The default image is decoded from the raw resource and scaled with factor 4 on each
		// bind, the same factor used for downloaded images below, so both show at one size.
		InputStream is = mContext.getResources().openRawResource(R.drawable.shicai_default);
		Bitmap defaultBitmap = BitmapFactory.decodeStream(is);
		Bitmap scaledDefault = Util.reSizeBitmap(mContext, defaultBitmap, 4);
		viewHolder.shicaiImg.setImageBitmap(scaledDefault);
		viewHolder.shicaiImg.setTag(scaledDefault);
		// The tag keeps the Bitmap, which the pan reads. A bitmap that arrives later is cached, so
		// the grid is bound again to show it.
		Bitmap bitmap =  mImageLoader.downloadImage(url, new ImageDownLoader.onImageLoaderListener() {
			
			@Override
			public void onImageLoader(Bitmap bitmap, String url) {
				// A null bitmap from the callback leaves the grid as it is.
				if (bitmap != null) {
					notifyDataSetChanged();
				}
			}
		});
		
		
		viewHolder.shicaiName.setText(shicai.getFoodName());
		// The marker is set to VISIBLE or GONE on every bind, so a recycled cell never keeps
		// another ingredient's choice mark.
		if(shicai.isChose()){
			
			viewHolder.choeseImg.setVisibility(View.VISIBLE);
		}
		else{
			viewHolder.choeseImg.setVisibility(View.GONE);
		}
		
		// When the download returns a bitmap right away, it replaces the default and also replaces
		// the tag, so the tag matches what is drawn.
		if (bitmap!= null){
			Bitmap scaled = Util.reSizeBitmap(mContext,bitmap,4);
			viewHolder.shicaiImg.setImageBitmap(scaled);
			viewHolder.shicaiImg.setTag(scaled);
		}
		
		return convertView;
	}

	private class ViewHolder{
		
		ImageView shicaiImg;
		
		TextView shicaiName;
		ImageView choeseImg;
		
	}
}
