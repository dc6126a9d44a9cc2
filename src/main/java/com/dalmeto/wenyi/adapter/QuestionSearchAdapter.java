/*
 * A list adapter that shows question search results, each row holding a topic's main content and
 * its comment. getView inflates a row only when no view is recycled, caches its two TextViews in a
 * ViewHolder, and then binds the topic at that position. The list is read by position and can be
 * grown through addListItem or read back through getItemList.
 */
package com.dalmeto.wenyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.model.CookTopic;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

import java.util.List;

/**
 * 问答搜索的adapter
 * 
 */
public class QuestionSearchAdapter extends BaseAdapter {

	private static final String TAG = "CookTopicAdaptre";
	List<CookTopic> itemList;
	private Context mContext;
	private boolean mBusy = false;

	private ListView listView;
	// 管理缓存图片
	private ImageDownLoader mImageLoader;

	/**
	 * The ListView and an ImageDownLoader are kept with the list; getView itself reads only the
	 * list.
	 */
	public QuestionSearchAdapter(Context context, List<CookTopic> itemList,
			ListView listView) {
		mContext = context;
		this.itemList = itemList;
		this.listView = listView;
		mImageLoader = new ImageDownLoader(context);
	}

	/**
	 * 设置状态
	 * 
	 * @param flagBusy
	 */
	public void setFlagBusy(boolean flagBusy) {
		this.mBusy = flagBusy;
	}

	public ImageDownLoader getImageLoader() {
		return mImageLoader;
	}

	@Override
	public int getCount() {
		// A null or empty list both give zero rows.
		return itemList != null && itemList.size() > 0 ? itemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addListItem(CookTopic topic) {
		itemList.add(topic);
	}

	public List<CookTopic> getItemList() {
		return itemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.question_search_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mContentTextView = ((TextView) convertView
					.findViewById(R.id.question_search_content));
			viewHolder.mCommentTextView = ((TextView) convertView
					.findViewById(R.id.question_search_comments));
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The topic is bound after the holder branch, so fresh and recycled rows get both texts
		// set every time.
		CookTopic topic = itemList.get(position);
		viewHolder.mContentTextView.setText(topic.getMainContent());
		viewHolder.mCommentTextView.setText(topic.getComment());

		return convertView;
	}

	private class ViewHolder {
		TextView mContentTextView;
		TextView mCommentTextView;
	}

}
