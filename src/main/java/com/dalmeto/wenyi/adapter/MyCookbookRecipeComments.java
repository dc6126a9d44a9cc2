/*
 * A list adapter that shows the comments on one of the user's recipes, where each row can slide
 * open to show a delete area. getView wraps each inflated row in a SlideView and stores the row's
 * position and comment guid on it. The SlideView reports its slide state to onSlide, which keeps
 * at most one row open at a time and remembers it. A click on that row's delete area reaches
 * onClick, which closes the row and passes the remembered position and guid to the MyClickListener
 * set through setMyclickListener.
 */
package com.dalmeto.wenyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.loadimage.ImageLoader;
import com.dalmeto.wenyi.model.CaipuComments;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.view.SlideView;

import java.util.List;

/**
 * 我的菜谱的评论
 * 
 *
 */
public class MyCookbookRecipeComments extends BaseAdapter implements SlideView.OnSlideListener,View.OnClickListener{

	private static final String TAG = "MyCookbookRecipeComments";
    List<CaipuComments> itemList;
    private Context mContext;
    
    /**
     * The row that most recently reported SLIDE_STATUS_ON; onSlide closes it when another row
     * slides, and onClick reads its position and id for the delete.
     */
    private SlideView mLastSlideViewWithStatusOn;
    

    /**
     * Set through setFlagBusy; while true, getView loads the face but leaves the time, nickname
     * and content texts unwritten.
     */
    private boolean mBusy = false;

    // 管理缓存图片
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;// 为了inflate文件

    /**
     * The context is cast to Activity to get its inflater, so passing any other Context throws
     * ClassCastException here.
     */
    public MyCookbookRecipeComments(Context context,List<CaipuComments> itemList) {
        mInflater = ((Activity)context).getLayoutInflater();
        mContext = context;
        this.itemList = itemList;
        mImageLoader = new ImageLoader(context);
    }

    /**
     * 设置状态
     * 
     * @param flagBusy
     */
    public void setFlagBusy(boolean flagBusy) {
        this.mBusy = flagBusy;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
    
    /**
     * A null list counts as empty, so the list simply shows no rows.
     */
    public int getCount() {
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList == null ? 0 : itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void addListItem(CaipuComments chart) {
        itemList.add(chart);
    }
    
    /**
     * Returns the same list the adapter reads, so changes made to it show on the next rebind.
     */
    public List<CaipuComments> getItemList(){
    	return itemList;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	CaipuComments comments = itemList.get(position);
        // Recycled views are always SlideViews, because getView only ever returns the SlideView it
        // created or received.
        SlideView slideView = (SlideView) convertView;
        ViewHolder holder;
        
        if(convertView == null){
        	View itemView = LayoutInflater.from(mContext).inflate(R.layout.my_topiclist_comments_item, null);
        	holder = new ViewHolder();
        	
        	slideView = new SlideView(mContext);
        	slideView.position = position;
        	slideView.id = comments.getOGuid();
        	slideView.setContentView(itemView);
        	slideView.setOnSlideListener(this);
        	// The holder is tagged on the SlideView because that is the view the list passes back
        	// as convertView, and the else branch reads the holder from it.
        	slideView.setTag(holder);
        	
        	holder.mTimeTextView = ((TextView) itemView.findViewById(R.id.chart_item_comments_time));
        	holder.mNickNameTextView = ((TextView) itemView.findViewById(R.id.chart_item_comments_nickname));
        	holder.mCommentview = ((TextView) itemView.findViewById(R.id.chart_item_comment_content));
        	holder.mImageView = ((ImageView) itemView.findViewById(R.id.chart_item_comments_icon));
        	// The delete area is looked up through the SlideView; the adapter handles its click in
        	// onClick, so every row's delete area shares one listener.
        	holder.deleteHolder = (ViewGroup)slideView.findViewById(R.id.holder);
        	holder.deleteHolder.setOnClickListener(this);
        	
        	itemView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        	// a recycled row now shows another comment
        	slideView.position = position;
        	slideView.id = comments.getOGuid();
        }
        
    	// Each comment keeps a reference to the SlideView currently showing it.
    	comments.slideView = slideView;
    	
    	String url = comments.getUserSmallImg();
    	// The face is reset to the default drawable before DisplayImage, so a recycled row starts
    	// from the placeholder rather than the previous commenter's face.
    	holder.mImageView.setImageResource(R.drawable.image_face);
    	if(mBusy){
			  mImageLoader.DisplayImage(url, holder.mImageView, false);
    	}else{
    		mImageLoader.DisplayImage(url, holder.mImageView, false);
    		holder.mTimeTextView.setText(Util.formatTimeString(comments.getDateCreated()));
    		holder.mNickNameTextView.setText(comments.getNickName());
    		holder.mCommentview.setText(comments.getCommentContent());
    	}
    	
    	return slideView;
    }
    
    
    /**
     * Called by each SlideView as it slides. If row A is open and row B starts sliding, A is
     * shrunk first; B is remembered only once it reports SLIDE_STATUS_ON.
     */
    @Override
    public void onSlide(View view, int status) {
    	if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
    		mLastSlideViewWithStatusOn.shrink();
    	}
    	
    	if (status == SlideView.SLIDE_STATUS_ON) {
    		mLastSlideViewWithStatusOn = (SlideView) view;
    	}
    }
    
    private class ViewHolder {
        TextView mTimeTextView;
        TextView mNickNameTextView;
        TextView mCommentview;
        ImageView mImageView;
        public ViewGroup deleteHolder;
    } 

	/**
	 * Only the delete area (R.id.holder) is handled. The open row is snapped back with
	 * setScrollX(0) before the listener runs, and nothing happens if no row has opened yet.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.holder){
			Log.e(TAG, "onClick v=" + v);
			if(mLastSlideViewWithStatusOn != null){
				mLastSlideViewWithStatusOn.setScrollX(0);
				// setMyclickListener must have been called before a delete click, because the
				// listener is called here without a null check.
				myClickListener.deleteItem(mLastSlideViewWithStatusOn.position,mLastSlideViewWithStatusOn.id);
			}
		}
		
	}
	
	/**
	 * Implemented by the screen that owns the list; it receives the row position and the comment
	 * guid so it can remove the comment.
	 */
	public interface MyClickListener{
		
		public void deleteItem(int position,String guid);
		
	}
	
	private MyClickListener  myClickListener;
	
	public void setMyclickListener(MyClickListener l){
		myClickListener = l;
	}
    
}
