/*
 * Shows topic comments in a ListView, one TextView per row. Each row's text is built as HTML, with
 * the nickname in grey and the comment in black, and rendered through Html.fromHtml. Rows reuse a
 * ViewHolder kept on the view's tag. The backing list can be appended to, replaced by reference or
 * emptied in place. No method here calls notifyDataSetChanged, so callers refresh the list after
 * changing the data.
 */
package com.dalmeto.wenyi.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.loadimage.ImageLoader;
import com.dalmeto.wenyi.model.TopicComments;

import java.util.List;

public class CookTopicCommentsAdaptrer extends BaseAdapter {

	private static final String TAG = "CookTopicCommentsAdaptrer";
	List<TopicComments> itemList;
	private Context mContext;
	private boolean mBusy = false;
	private ImageLoader mImageLoader;

	public CookTopicCommentsAdaptrer(Context context, List<TopicComments> objects) {
		this.mContext = context;
		this.itemList = objects;
		mImageLoader = new ImageLoader(context);
	}

	public void setFlagBusy(boolean flagBusy) {
		this.mBusy = flagBusy;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public int getCount() {
		// A null or empty list yields zero rows.
		return itemList == null || itemList.size() <= 0 ? 0 : itemList.size();
	}

	public Object getItem(int position) {
		// Returns the position rather than the TopicComments object.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView mContentTextView; 
	}

	public void addListItem(TopicComments comment) {
		itemList.add(comment);
	}

	public List<TopicComments> getItemList() {
		return itemList;
	}
	
	/**
	 * Replaces the reference, so later addListItem calls change the caller's list object.
	 */
	public void setItemList(List<TopicComments> itemList) {
		this.itemList = itemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.quest_topic_comments_list, null);
			viewHolder = new ViewHolder();
			viewHolder.mContentTextView = (TextView) convertView.findViewById(R.id.cook_topic_comments_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TopicComments comments = itemList.get(position);
		String nickname = comments.getNickName();
		String content = comments.getComment();

		// The colours are fixed hex values in the markup, and a null nickname or comment becomes
		// the text "null" through string concatenation.
		String contentTxt = "<font color='#a8a8a8'>"+nickname + ":  "+"</font>"  +" <font color='#000000'>"+ content+"</font>";
		viewHolder.mContentTextView.setText(Html.fromHtml(contentTxt));

		return convertView;
	}

	public void removeAllList() {
		if (itemList != null) {
			// The size is read once before the loop because each removal shrinks the list; looping
			// on size() against a growing i would stop halfway, for example after 2 of 4 items.
			int len = itemList.size();
			for (int i = 0; i < len; i++) {
				// The list is cleared in place rather than replaced, so anyone holding the same
				// list object also sees it empty.
				itemList.remove(0);
			}
		}
	}

	/**
	 * The log line reads the size of both lists, so neither may be null. When flag is 0 the comments
	 * are appended; any other value replaces the list reference.
	 */
	public void setItemList(List<TopicComments> commentList, int flag) {
		Log.d("devtag", "itemList " + itemList.size() + ",list " + commentList.size() + ",flag " + flag);
		if (flag == 0) {
			// For example, 8 existing comments plus 4 appended gives 12.
			itemList.addAll(commentList);
		} else {
			itemList = commentList;
		}
	}
}
