/*
 * Feeds a list of saved recipes into swipeable rows. Each row is a SlideView that wraps an
 * inflated item layout, with a ViewHolder cached as its tag so recycled rows skip the view
 * lookups. getView binds the name, the tag and an image URL built from the recipe guid, and it
 * records the row's position and guid on the SlideView and the SlideView on the item. A click on
 * the view with id holder closes the inherited mLastSlideViewWithStatusOn and passes its position
 * and guid to the inherited myClickListener's deleteItem.
 */
package com.dalmeto.wenyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.loadimage.ImageLoader;
import com.dalmeto.wenyi.model.MyCollection;
import com.dalmeto.wenyi.view.SlideView;

import java.util.List;

public class MyCollectionAdapter extends MyBaseAdapter implements View.OnClickListener
{   
	private static final String TAG = "MyCollectionAdapter";
	
	private Context mContext; 
	List<MyCollection> itemList; 
	private ImageLoader mImageLoader;
	//是否在快速滚动
	private boolean mBusy = false;
	
	/**
	 * Holds the row's child views, found once when the row is inflated and then reused through the
	 * SlideView's tag.
	 */
	private class ViewHolder {  
		ImageView mImageView;
		TextView mNameTextView;
		TextView mTagTextView;
		ViewGroup deleteHolder;
	}

	
	public MyCollectionAdapter(Context context,List<MyCollection> itemList)
	{
		this.mContext = context;
		this.itemList = itemList;
		// The context is cast to Activity here, so building this adapter with any other kind of
		// Context throws ClassCastException.
		mInflater = ((Activity)context).getLayoutInflater();
		mImageLoader = new ImageLoader(context); 
	}
	public void setFlagBusy(boolean flag) {
        this.mBusy = flag;
    }
	
	public ImageLoader getImageLoader() {
        return mImageLoader;
    }
	
	@Override
	public int getCount() {
		if(itemList != null && itemList.size()>0){
			return itemList.size();
		}	
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// With no list this returns the boxed Integer 0 instead of an item; otherwise get throws
		// on an out-of-range position.
		if(itemList == null){
			return 0;
		}else{
			return itemList.get(position);
		}		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addListItem(MyCollection item){
		itemList.add(item);
	}
	public List<MyCollection> getItemList(){
		return itemList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MyCollection item = itemList.get(position);
		
		ViewHolder holder;  
		// Casting before the null check is harmless because a null convertView just gives a null
		// slideView, which the branch below replaces.
		SlideView slideView = (SlideView) convertView;  
		
		if (convertView == null) {  
			
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.collection_list_item_temp, null);  
  
			holder = new ViewHolder();  
			slideView = new SlideView(mContext);  
			slideView.setContentView(itemView);  
			slideView.setOnSlideListener(this);  
			// The holder is tagged on both the SlideView and the inner item view; the else branch
			// reads it back from convertView, which is the SlideView.
			slideView.setTag(holder);  
			holder.deleteHolder = (ViewGroup) slideView.findViewById(R.id.holder);  
			holder.deleteHolder.setOnClickListener(this);
			holder.mNameTextView = (TextView) itemView.findViewById(R.id.collection_item_name);  
			holder.mTagTextView = (TextView) itemView.findViewById(R.id.collection_item_tag);
			holder.mImageView =(ImageView) itemView.findViewById(R.id.collection_item_icon);
			itemView.setTag(holder);
  
		} else {  
			holder = (ViewHolder) convertView.getTag();  
		}
		// Rewritten on every bind, recycled or not, so a later delete reports the item this view
		// now shows rather than the one it was created for.
		slideView.position = position;
		slideView.id = item.getRecipeGuid();
		
		item.slideView = slideView;
		String url = item.getRecipeGuid();
		// The guid's dashes are stripped to form the file name under the fixed prefix; for
		// example, guid "ab-cd" gives "abcd.jpg".
		url = "http://static.cookbook.example/recipes/main/"+url.replaceAll("-", "")+".jpg";
		// Name and tag are set busy or not, so a recycled row shows its own recipe.
		holder.mNameTextView.setText(item.getRecipeName());
		holder.mTagTextView.setText(item.getRecipeTag());
		if (!mBusy) {
			//异步下载图片
			mImageLoader.DisplayImage(url,holder.mImageView,false);
        } else {
        	mImageLoader.DisplayImage(url,holder.mImageView,false);
        }

		return slideView;
	}  
	
	@Override  
	public void onClick(View v) {  
		// Deletion acts on mLastSlideViewWithStatusOn, not on the row that holds the clicked view,
		// and scrolling it back to 0 closes the slide before the delete is reported.
		int id =  v.getId();
		if(id == R.id.holder){
			Log.e(TAG, "onClick v="+v);  
			if (mLastSlideViewWithStatusOn != null) {  
				mLastSlideViewWithStatusOn.setScrollX(0);  
				myClickListener.deleteItem(mLastSlideViewWithStatusOn.position,mLastSlideViewWithStatusOn.id); 
			}
		}
	}

}
