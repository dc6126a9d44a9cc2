/*
 * Lists recipe comments with a time, nickname, comment text and a small user avatar. Rows reuse
 * their views through a ViewHolder on the row tag. Avatars go through ImageLoader.DisplayImage,
 * which receives the ImageView directly, so no callback is written here. The mBusy flag set by
 * setFlagBusy decides whether getView writes the text fields; the avatar request is made either
 * way. Comments can be appended, replaced by reference or cleared in place, and callers call
 * notifyDataSetChanged afterwards.
 */
package com.dalmeto.wenyi.adapter;

import android.content.Context;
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

import java.util.List;

public class CookbookDetailRecipeComments extends BaseAdapter {

	private static final String TAG = "LoaderAdapter";
	List<CaipuComments> itemList;
	private Context mContext;
	private boolean mBusy = false;
	private ImageLoader mImageLoader;

	public CookbookDetailRecipeComments(Context context, List<CaipuComments> objects) {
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
		// Only null is special-cased; an empty list already reports size 0.
		return itemList == null ? 0 : itemList.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the CaipuComments object.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView mTimeTextView;
		TextView mNickNameTextView;
		TextView mCommentview;
		ImageView mImageView;
	}

	public void addListItem(CaipuComments comment) {
		itemList.add(comment);
	}

	public List<CaipuComments> getItemList() {
		return itemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cookbook_detail_recipe_comments_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.chart_item_comments_time);

			viewHolder.mNickNameTextView = (TextView) convertView.findViewById(R.id.chart_item_comments_nickname);

			viewHolder.mCommentview = (TextView) convertView.findViewById(R.id.chart_item_comment_content);

			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.chart_item_comments_icon);

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		CaipuComments comments = itemList.get(position);
		String url = comments.getUserSmallImg();
		// The placeholder face is set before every request so a recycled row never shows the
		// previous commenter's avatar while loading.
		viewHolder.mImageView.setImageResource(R.drawable.image_face);
		// While busy the text fields are not written, so a recycled row keeps its earlier text
		// until getView runs again with the flag cleared.
		if (!mBusy) {
			mImageLoader.DisplayImage(url, viewHolder.mImageView, false);
			// 设置文字
			viewHolder.mTimeTextView.setText(Util.formatTimeString(comments.getDateCreated()));
			viewHolder.mNickNameTextView.setText(comments.getNickName());
			viewHolder.mCommentview.setText(comments.getCommentContent());
		} else {
			mImageLoader.DisplayImage(url, viewHolder.mImageView, false);
		}

		return convertView;

	}

	public void removeAllList() {
		if (itemList != null) {
			// The size is captured before the loop because each remove(0) shrinks the list; a list
			// of 3 takes exactly three removals to end empty.
			int len = itemList.size();
			for (int i = 0; i < len; i++) {
				// The list object is emptied in place, so a caller sharing it sees the same empty
				// list.
				itemList.remove(0);
			}
		}
	}

	/**
	 * When flag is 0 the comments are appended; any other value replaces the list reference.
	 */
	public void setItemList(List<CaipuComments> commentList, int flag) {
		if (flag == 0) {
			// For example, 20 existing comments plus 10 appended gives 30; any other flag leaves
			// exactly the 10 passed in.
			itemList.addAll(commentList);
		} else {
			itemList = commentList;
		}
	}
}
