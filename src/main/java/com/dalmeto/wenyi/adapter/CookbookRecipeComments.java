/*
 * Binds a list of recipe comments to rows that show an avatar, the creation time, the nickname and
 * the text. getView keeps each row's views in a ViewHolder, resets the avatar to a default face
 * and hands the avatar url and target view to ImageLoader.DisplayImage. setItemList either appends
 * to the backing list or replaces it, and removeAllList empties it. Neither refreshes the list, so
 * callers call notifyDataSetChanged afterwards.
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

public class CookbookRecipeComments extends BaseAdapter {
	private static final String TAG = "LoaderAdapter";
	private boolean mBusy = false;
	private Context mContext;
	private ImageLoader mImageLoader;
	List<CaipuComments> itemList;

	public void setFlagBusy(boolean mBusy) {
		this.mBusy = mBusy;
	}

	public ImageLoader getImageLoader() {
		return this.mImageLoader;
	}

	public CookbookRecipeComments(Context context, List<CaipuComments> itemList) {
		mContext = context;
		this.itemList = itemList;
		mImageLoader = new ImageLoader(context);
	}

	public int getCount() {
		// A null list gives 0 rows.
		return itemList == null ? 0 : itemList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void addListItem(CaipuComments comment) {
		itemList.add(comment);
	}

	public List<CaipuComments> getItemList() {
		return itemList;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.cookbook_recipe_comments_item, null);
			holder = new ViewHolder();
			holder.mTimeTextView = (TextView) convertView
					.findViewById(R.id.chart_item_comments_time);
			holder.mNickNameTextView = (TextView) convertView
					.findViewById(R.id.chart_item_comments_nickname);
			holder.mCommentview = (TextView) convertView
					.findViewById(R.id.chart_item_comment_content);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.chart_item_comments_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CaipuComments comment = itemList.get(position);
		String userSmallImg = comment.getUserSmallImg();
		// Reset first, so a recycled row does not keep the previous commenter's avatar until
		// DisplayImage sets the new one.
		holder.mImageView.setImageResource(R.drawable.image_face);
		// The texts are set busy or not, so a recycled row shows its own comment.
		holder.mTimeTextView.setText(Util
				.formatTimeString(comment.getDateCreated()));
		holder.mNickNameTextView.setText(comment.getNickName());
		holder.mCommentview.setText(comment.getCommentContent());
		
			if (!mBusy) {
				mImageLoader.DisplayImage(userSmallImg, holder.mImageView, false);
			} else {
				mImageLoader.DisplayImage(userSmallImg, holder.mImageView, false);
			}
		
		return convertView;
	}

	/**
	 * Clears the list in place, so the list passed to the constructor is emptied too while it is
	 * still the backing list.
	 */
	public void removeAllList() {
		if (null != itemList) {
			itemList.clear();
		}
	}

	/**
	 * Flag 0 appends the given items to the current list; any other flag makes the given list the
	 * backing list. E.g. 10 shown plus 10 new gives 20 with flag 0 and 10 with flag 1.
	 */
	public void setItemList(List<CaipuComments> itemList, int flag) {
		if (flag == 0) {
			this.itemList.addAll(itemList);
		} else {
			this.itemList = itemList;
		}
		
	}

	private class ViewHolder {
		ImageView mImageView;
		TextView mTimeTextView;
		TextView mNickNameTextView;
		TextView mCommentview;
	}
}
