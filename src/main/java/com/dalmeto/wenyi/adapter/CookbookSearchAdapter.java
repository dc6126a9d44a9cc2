/*
 * Shows recipe search results as rows with a title, content text and a picture. getView keeps each
 * row's views in a ViewHolder, tags the picture view with the image url and asks ImageDownLoader
 * for the bitmap. A ready bitmap is shown at once. Otherwise a placeholder stays until the
 * listener finds the view in the ListView by its url tag.
 */
package com.dalmeto.wenyi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.model.CaiPuDetail;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

import java.util.List;

public class CookbookSearchAdapter extends BaseAdapter {
	private static final String TAG = "CookbookAdapter";
	private boolean mBusy = false;
	private Context mContext;
	private ImageDownLoader mImageLoader;
	List<CaiPuDetail> itemList;
	private ListView listView;

	public void setFlagBusy(boolean mBusy) {
		this.mBusy = mBusy;
	}

	public ImageDownLoader getImageLoader() {
		return this.mImageLoader;
	}

	public CookbookSearchAdapter(Context context, ListView listView,
			List<CaiPuDetail> itemList) {
		mContext = context;
		this.itemList = itemList;
		this.listView = listView;
		mImageLoader = new ImageDownLoader(context);
	}

	/**
	 * A null or empty list gives 0 rows.
	 */
	public int getCount() {
		int count = 0;
		if (null != itemList && itemList.size() > 0) {
			count = itemList.size();
		}
		return count;
	}

	/**
	 * Returns the position, not the recipe.
	 */
	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	public void addListItem(CaiPuDetail recipe) {
		itemList.add(recipe);
	}

	public List<CaiPuDetail> getItemList() {
		return itemList;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.cookbook_search_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mTitleTextView = (TextView) convertView
					.findViewById(R.id.cookbook_search_title);
			viewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.cookbook_search_icon);
			viewHolder.mContentTextView = (TextView) convertView
					.findViewById(R.id.cookbook_search_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CaiPuDetail recipe = itemList.get(position);
		String imageUrl = recipe.getMainImageUrl();

		// The tag ties this view to the url the callback searches for. It is reset on every bind,
		// so a recycled row answers only for its current recipe.
		viewHolder.mImageView.setTag(imageUrl);
		Bitmap bitmap = mImageLoader.downloadImage(imageUrl,
				new ImageDownLoader.onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String urlByTag) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(urlByTag);
						if (imageViewByTag != null && bitmap != null) {
							imageViewByTag.setImageBitmap(bitmap);
							// Clearing the tag after the bitmap is set means later callbacks for
							// the same url no longer find this view.
							imageViewByTag.setTag("");
						}
					}
				});

		Log.d("adlog", "recipeName: " + recipe.getRecipeName());
		viewHolder.mTitleTextView.setText(recipe.getRecipeName());
		viewHolder.mContentTextView.setText(recipe.getRecipeContent());
		// Until the callback brings the picture, a recycled row shows the placeholder rather than
		// the previous result's picture.
		if (bitmap != null) {
			viewHolder.mImageView.setImageBitmap(bitmap);
		} else {
			viewHolder.mImageView.setImageResource(R.drawable.welcome_homework);
		}
		return convertView;
	}

	private final class ViewHolder {
		private TextView mTitleTextView;
		private TextView mContentTextView;
		private ImageView mImageView;
	}
}
