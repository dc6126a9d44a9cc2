/*
 * Shows a recipe's step pictures, one image per row, in the given ListView. getView tags each
 * image view with its step url, asks ImageDownLoader for the bitmap, and shows that bitmap or a
 * placeholder. When the bitmap arrives later, the listener finds the view in zuofaList by the url
 * tag, sets the image and clears the tag. setItemList replaces the backing list without refreshing
 * the list.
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

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.model.CaipuZuofaPicture;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

import java.util.List;

public class CookbookZuoFaList extends BaseAdapter {
	private static final String TAG = "CookbookZuoFaList";
	private boolean mBusy = false;
	private Context mContext;
	private ImageDownLoader mImageLoader;
	ListView zuofaList;
	List<CaipuZuofaPicture> itemList;

	public void setFlagBusy(boolean mBusy) {
		this.mBusy = mBusy;
	}

	public ImageDownLoader getImageLoader() {
		return this.mImageLoader;
	}

	public CookbookZuoFaList(Context context, List<CaipuZuofaPicture> itemList,
			ListView zuofaList) {
		mContext = context;
		this.itemList = itemList;
		this.zuofaList = zuofaList;
		mImageLoader = new ImageDownLoader(context);
	}

	public int getCount() {
		int count = 0;
		if (null != itemList && itemList.size() > 0) {
			count = itemList.size();
		}
		return count;
	}

	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Does nothing when the adapter was given no list.
	 */
	public void addListItem(CaipuZuofaPicture picture) {
		if (itemList != null) {
			itemList.add(picture);
		}
	}

	public List<CaipuZuofaPicture> getItemList() {
		return itemList;
	}

	public void setItemList(List<CaipuZuofaPicture> itemList) {
		this.itemList = itemList;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.cookbook_zuofa_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.cook_book_detail_zuofa_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CaipuZuofaPicture picture = itemList.get(position);

		final String imageUrl = picture.getStepGraph();
		// The tag is set before the request so the callback can find this view. A recycled row
		// takes the new url and no longer matches its old one.
		viewHolder.mImageView.setTag(imageUrl);

		viewHolder.mImageView.setImageResource(R.drawable.ic_launcher);
		Bitmap bitmap = mImageLoader.downloadImage(imageUrl,
				new ImageDownLoader.onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						// Searches all of zuofaList, so a row already rebound to another step is
						// not matched.
						ImageView imageViewByTag = (ImageView) zuofaList
								.findViewWithTag(url);
						if (imageViewByTag != null && bitmap != null) {
							imageViewByTag.setImageBitmap(bitmap);
							imageViewByTag.setTag("");
						}
					}
				});

		// With no bitmap ready yet, the placeholder stays until the callback replaces it.
		if (bitmap != null) {
			viewHolder.mImageView.setImageBitmap(bitmap);
		} else {
			viewHolder.mImageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.welcome_homework));
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView mImageView;
	}
}
