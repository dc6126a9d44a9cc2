/*
 * Shows cook topics in swipeable rows, each a SlideView that wraps an inflated item layout with a
 * cached ViewHolder. getView binds the time, the nickname, the content and either a pinned marker
 * or the comment count. It loads the user face through ImageDownLoader, whose callback finds the
 * target ImageView in listView by its URL tag. The SlideView keeps the row's position and guid so
 * that a click on the holder view can close the inherited mLastSlideViewWithStatusOn and report
 * its position and guid to the inherited myClickListener's deleteItem.
 */
package com.dalmeto.wenyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.model.CookTopic;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;
import com.dalmeto.wenyi.view.SlideView;

import java.util.List;

/**
 * 问答界面聊天adaptre
 *
 */
public class MyCookTopicAdaptre extends MyBaseAdapter implements View.OnClickListener
{   
	private static final String TAG = "CookTopicAdaptre";
	private ListView listView;
	private Context mContext; 
	List<CookTopic> itemList; 
	private int defaultColor;
	private String setTop;
	private ImageDownLoader mImageLoader;
	//是否在快速滚动
	private boolean mBusy = false;
	/**
	 * This reads mContext rather than its argument, so the constructor must assign mContext before
	 * calling it; the argument is passed only to the loader.
	 */
	private void init(Context context) {
		defaultColor = mContext.getResources().getColor(R.color.transparent);
		setTop = mContext.getResources().getString(R.string.set_on_top);
        mImageLoader = new ImageDownLoader(context);
    }
	public void setFlagBusy(boolean flag) {
        this.mBusy = flag;
    }
	
	public ImageDownLoader getImageLoader() {
        return mImageLoader;
    }
	
	private int background;
	private class ViewHolder {  
		TextView mTimeTextView;
		TextView mNickNameTextView;
		TextView mContentTextView;
		TextView mCommentsTextView;
		ImageView mImageView;
		ImageView mCommentView;
		ViewGroup  deleteHolder;
	}

	
	public MyCookTopicAdaptre(Context context,List<CookTopic> itemList,ListView listView)
	{
		this.mContext = context;
		this.itemList = itemList;
		this.listView = listView;
		init(context);
		// The context is cast to Activity, so constructing the adapter with any other kind of
		// Context throws ClassCastException.
		mInflater = ((Activity)context).getLayoutInflater();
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

	public void addListItem(CookTopic item){
		itemList.add(item);
	}
	public List<CookTopic> getItemList(){
		return itemList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CookTopic item = itemList.get(position);
		
		String url = item.getImageUrl();

		ViewHolder holder;  
		// A null convertView gives a null slideView, which is replaced in the branch below; a
		// non-null one must be a SlideView made by this method.
		SlideView slideView = (SlideView) convertView;  
		
		if (convertView == null) {  
			
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.question_list_item_new, null);  
  
			holder = new ViewHolder();  
			slideView = new SlideView(mContext);  
			slideView.setContentView(itemView);  
			slideView.setOnSlideListener(this);  
			// The holder is stored on both the SlideView and the inner item view; recycled rows
			// read it back from the SlideView.
			slideView.setTag(holder);  
			holder.deleteHolder = (ViewGroup) slideView.findViewById(R.id.holder);  
			holder.deleteHolder.setOnClickListener(this);
			holder.mTimeTextView = (TextView) itemView.findViewById(R.id.cook_topic_create_time);  
			holder.mNickNameTextView = (TextView) itemView.findViewById(R.id.cook_topic_user_name);  
			holder.mContentTextView = (TextView) itemView.findViewById(R.id.cook_topic_content);
			holder.mCommentsTextView =(TextView) itemView.findViewById(R.id.cook_topic_comments);
			holder.mImageView =(ImageView) itemView.findViewById(R.id.cook_topic_user_face);
			holder.mCommentView = (ImageView)itemView.findViewById(R.id.question_comment_icon);
			itemView.setTag(holder);
  
		} else {  
			holder = (ViewHolder) convertView.getTag();  
		}
		// Reset on every bind, so the delete path reports the topic this row currently shows.
		slideView.position = position;
		slideView.id = item.getGuid();
		// The image view is tagged with its current URL so the load callback can find it; a
		// recycled row gets the new item's URL, so a late result for the old URL no longer matches
		// it.
		holder.mImageView.setTag(url);
		item.slideView = slideView;
		// A non-null return is drawn near the end of getView; results delivered through the
		// listener are drawn on whatever view in listView still carries that URL as its tag.
		Bitmap bitmap = mImageLoader.downloadImage(
				url, new ImageDownLoader.onImageLoaderListener() {
					@Override
					public void onImageLoader(
							Bitmap bitmap, String url) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(url);
						if (imageViewByTag != null
								&& bitmap != null) {
							imageViewByTag
									.setImageBitmap(bitmap);
							// Clearing the tag after drawing means that a later callback for the
							// same URL will not find this view again.
							imageViewByTag.setTag("");
						}
					}
				});
		holder.mTimeTextView.setText(Util.formatTimeString(item.getTimeLine()));
		holder.mNickNameTextView.setText(item.getNickName());
		holder.mContentTextView.setText(item.getMainContent());
		
		
		// Both branches set the text, the background and the icon visibility, so a recycled row
		// never keeps a pinned look left from another topic.
		if(item.isOnTop()){
			//已经置顶
			holder.mCommentsTextView.setText("   ");
			holder.mCommentView.setVisibility(View.INVISIBLE);
			holder.mCommentsTextView.setBackgroundResource(R.drawable.set_top);
		}else{
			holder.mCommentsTextView.setText(item.getComment());
			holder.mCommentsTextView.setBackgroundResource(R.drawable.transport);
			holder.mCommentView.setVisibility(View.VISIBLE);
		}
		// When downloadImage returns null, the ImageView keeps whatever picture it already held
		// until a callback draws one.
		if (bitmap != null) {
			holder.mImageView.setImageBitmap(bitmap);
		}

		return slideView;
	}  
	
	@Override  
	public void onClick(View v) {  
		// Deletion acts on mLastSlideViewWithStatusOn rather than on the row that owns the clicked
		// view; scrolling it back to 0 closes the slide before deleteItem receives its position
		// and guid.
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
