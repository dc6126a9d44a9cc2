/*
 * Binds a list of CookTopic records to the rows of a ListView. Each row is inflated once and its
 * child views are cached in a ViewHolder stored as the row's tag. Before asking the
 * ImageDownLoader for the avatar, getView tags the avatar ImageView with the topic's image URL. A
 * bitmap returned at once is set directly; one delivered later through the listener is matched
 * back to its row by searching the ListView for that URL tag. No method here calls
 * notifyDataSetChanged, so callers do that after addListItem or setItemList.
 */
package com.dalmeto.wenyi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.model.CookTopic;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

import java.util.List;

public class CookTopicAdaptre extends BaseAdapter {

	private static final String TAG = "CookTopicAdaptre";
	List<CookTopic> itemList;
	private Context mContext;
	private boolean mBusy = false;

	private ImageDownLoader mImageLoader;
	private ListView listView;
	private String setTop;
	
	private int defaultColor;

	public CookTopicAdaptre(Context context, List<CookTopic> objects, ListView listView) {
		this.mContext = context;
		this.itemList = objects;
		this.listView = listView;
		defaultColor = mContext.getResources().getColor(R.color.transparent);
		setTop = mContext.getResources().getString(R.string.set_on_top);
		
		mImageLoader = new ImageDownLoader(context);
	}

	public void setFlagBusy(boolean flagBusy) {
		this.mBusy = flagBusy;
	}

	public ImageDownLoader getImageLoader() {
		return mImageLoader;
	}

	public int getCount() {
		// A null list and an empty list both report zero rows, so the ListView shows nothing
		// instead of failing.
		return itemList == null || itemList.size() <= 0 ? 0 : itemList.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the CookTopic; use getItemList().get(position) to reach the
		// model.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView mTimeTextView;
		TextView mNickNameTextView;
		TextView mContentTextView;
		ImageView mCommentView;
		TextView mCommentsTextView;
		ImageView mImageView;
	}

	public void addListItem(CookTopic topic) {
		itemList.add(topic);
	}

	public List<CookTopic> getItemList() {
		return itemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The model is read before the views are bound because its URL is needed for the tag set
		// below.
		CookTopic topic = itemList.get(position);
		// 下载的图片的地址
		String url = topic.getImageUrl();

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.question_list_item_new, null);
			viewHolder = new ViewHolder();
			viewHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.cook_topic_create_time);
			viewHolder.mNickNameTextView = (TextView) convertView.findViewById(R.id.cook_topic_user_name);
			viewHolder.mContentTextView = (TextView) convertView.findViewById(R.id.cook_topic_content);
			viewHolder.mCommentsTextView = (TextView) convertView.findViewById(R.id.cook_topic_comments);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.cook_topic_user_face);
			viewHolder.mCommentView = (ImageView) convertView.findViewById(R.id.question_comment_icon);
			
			// The holder rides on the row's tag so a recycled row can skip the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 设置当前item中的ImageView的tag
		viewHolder.mImageView.setTag(url);

		// The URL tag is rewritten on every bind, so when a recycled row is reused for another
		// topic, a late callback for the old URL no longer finds this ImageView through
		// findViewWithTag.
		Bitmap bm = mImageLoader.downloadImage(url, new ImageDownLoader.onImageLoaderListener() {

			public void onImageLoader(Bitmap bitmap, String url) {
				// Searches the whole ListView for the URL tag; the result is null when the row has
				// scrolled away or been rebound, and then the bitmap is dropped.
				ImageView imageView = (ImageView) listView.findViewWithTag(url);
				if (imageView != null && bitmap != null) {
					imageView.setImageBitmap(bitmap);
					// Clearing the tag means later findViewWithTag calls for this URL no longer
					// match this view.
					imageView.setTag("");
				}
			}
		});

		viewHolder.mTimeTextView.setText(Util.formatTimeString(topic.getTimeLine()));
		viewHolder.mNickNameTextView.setText(topic.getNickName());
		viewHolder.mContentTextView.setText(topic.getMainContent());
		
		// INVISIBLE keeps the comment icon's space in the layout, so on-top rows line up with
		// normal ones.
		if(topic.isOnTop()){
			viewHolder.mCommentsTextView.setText("   ");
			viewHolder.mCommentView.setVisibility(View.INVISIBLE);
			viewHolder.mCommentsTextView.setBackgroundResource(R.drawable.set_top);
		}else{
			// Both the background and the icon visibility are set back here because a recycled row
			// may still carry the on-top look.
			viewHolder.mCommentsTextView.setText(topic.getComment());
			viewHolder.mCommentsTextView.setBackgroundResource(R.drawable.transport);
			viewHolder.mCommentView.setVisibility(View.VISIBLE);
		}
		// Only a bitmap returned synchronously is set here; otherwise the listener above delivers
		// it.
		if (bm != null) {
			viewHolder.mImageView.setImageBitmap(bm);
		}

		return convertView;
	}

	/**
	 * When flag is 0 the topics are appended to the current list. Any other value swaps in the
	 * caller's list by reference, so later addListItem calls change that list.
	 */
	public void setItemList(List<CookTopic> topicList, int flag) {
		if (flag == 0) {
			// For example, 10 current topics plus 5 appended gives 15 rows once the list is
			// refreshed.
			itemList.addAll(topicList);
		} else {
			itemList = topicList;
		}
	}
}
