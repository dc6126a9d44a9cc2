/*
 * A grid adapter for the user's homework posts: each cell shows a photo, the owner's icon,
 * nickname, level and counts of likes and comments. Both images come from
 * ImageDownLoader.downloadImage. A non-null return is drawn at once, and null leaves the default
 * drawable in place. Each ImageView is tagged with its URL, so when a download finishes later, the
 * callback looks the view up in mGridView by that URL and draws the bitmap only if a cell still
 * shows it.
 */
package com.dalmeto.wenyi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.model.CaiPuHomeWork;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

import java.util.List;

public class MyHomeworkAdapter extends BaseAdapter {

	private static final String TAG = "MyHomeworkAdapter";
	List<CaiPuHomeWork> itemList;
	private Context mContext;
	/**
	 * Set through setFlagBusy; while true, getView skips the text fields and only handles the two
	 * images.
	 */
	private boolean mBusy = false;
	/**
	 * Used by the download callbacks to find, through findViewWithTag, the cell that currently
	 * shows a given URL.
	 */
	private GridView mGridView;

	// 管理缓存图片
	private ImageDownLoader mImageLoader;
	private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * The grid is passed in as well as the list, since late image callbacks need it to locate
	 * their target view.
	 */
	public MyHomeworkAdapter(Context context, GridView grid,
			List<CaiPuHomeWork> itemList) {
		mContext = context;
		this.itemList = itemList;
		this.mGridView = grid;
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
		// A null or empty list both give zero cells.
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

	public void addListItem(CaiPuHomeWork homework) {
		itemList.add(homework);
	}

	public List<CaiPuHomeWork> getItemList() {
		return itemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("lixf", "getView position " + position);
		final CaiPuHomeWork homework = itemList.get(position);
		String url = homework.getImageUrl();
		final String userIcon = homework.getUserImageUrl();
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_homework_grid_item, null);
			viewHolder = new ViewHolder();

			viewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.homework_item_image);
			viewHolder.mNickNameTextView = (TextView) convertView
					.findViewById(R.id.my_homework_owner_nickname);

			viewHolder.mUserIcon = (ImageView) convertView
					.findViewById(R.id.my_homework_owner_icon);
			viewHolder.mGoodCountView = (TextView) convertView
					.findViewById(R.id.my_homework_good_count);
			viewHolder.mCommentCountView = (TextView) convertView
					.findViewById(R.id.my_homework_comment_count);
			convertView.setTag(viewHolder);
			// This lookup comes after setTag, but the tag holds the same holder object, so the
			// field is still filled in before the holder is used.
			viewHolder.mUserLevelView = (TextView) convertView
					.findViewById(R.id.my_homework_owner_level);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The callbacks below find the target view by these URL tags, so a recycled cell takes
		// its new item's URLs.
		viewHolder.mImageView.setTag(url);
		viewHolder.mUserIcon.setTag(userIcon);
		Bitmap bitmap = mImageLoader.downloadImage(url,
				new ImageDownLoader.onImageLoaderListener() {

					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						// Returns null when no cell carries this URL any more, for example when
						// the cell was rebound to another homework before the download ended; the
						// bitmap is then dropped.
						ImageView imgView = (ImageView) mGridView
								.findViewWithTag(url);
						if (imgView != null && bitmap != null) {
							Log.d("lixf", "bitmap Width " + bitmap.getWidth()
									+ ",height " + bitmap.getHeight());
							// The photo is passed through Util.reSizeBitmap with factor 2 on both
							// paths, callback and direct return, so it shows at the same size
							// either way.
							bitmap = Util.reSizeBitmap(mContext, bitmap, 2);
							imgView.setImageBitmap(bitmap);
						}
					}
				});

		Bitmap iconBitmap = mImageLoader.downloadImage(userIcon,
				new ImageDownLoader.onImageLoaderListener() {

					@Override
					public void onImageLoader(Bitmap iconBitmap, String iconUrl) {
						// The icon callback is matched by the icon URL tag on mUserIcon,
						// separately from the photo's tag.
						ImageView imgView = (ImageView) mGridView
								.findViewWithTag(iconUrl);
						if (imgView != null && iconBitmap != null) {
							imgView.setImageBitmap(iconBitmap);
						}
					}
				});

		if (!mBusy) {
			viewHolder.mNickNameTextView.setText(homework.getNickName());
			// Counts and level are appended to an empty string so that setText receives text
			// rather than a number.
			viewHolder.mGoodCountView.setText(homework.getGood() + "");
			viewHolder.mCommentCountView.setText(homework.getComment() + "");
			viewHolder.mUserLevelView.setText(homework.getUserLevel() + "");
			String homeworkDesc = homework.getDescription();
			// The check runs only for a description that is non-null and not empty.
			if (!"".equals(homeworkDesc) && homeworkDesc != null) {
				TextView desc = createTextView();
				desc.setGravity(Gravity.CENTER_HORIZONTAL);
				desc.setText(homeworkDesc);
				
			}
		}

		if (bitmap != null) {
			Log.d("lixf", "bitmap Width " + bitmap.getWidth() + ",height "
					+ bitmap.getHeight());
			bitmap = Util.reSizeBitmap(mContext, bitmap, 2);
			viewHolder.mImageView.setImageBitmap(bitmap);
		} else {
			// A null return means no bitmap yet; the welcome_homework drawable fills the cell
			// until the callback draws the real photo.
			viewHolder.mImageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.welcome_homework));
		}

		if (iconBitmap != null) {
			viewHolder.mUserIcon.setImageBitmap(iconBitmap);
		} else {
			// The user icon falls back to the app icon drawable in the same way.
			viewHolder.mUserIcon.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.icon));
		}
		return convertView;
	}
	
	private TextView createTextView(){
		return new TextView(mContext);
	}

	private final class ViewHolder {
		ImageView mImageView;
		TextView mNickNameTextView;
		TextView mGoodCountView;
		TextView mCommentCountView;
		TextView mUserLevelView;
		ImageView mUserIcon;
		LinearLayout layout;
	}

}
