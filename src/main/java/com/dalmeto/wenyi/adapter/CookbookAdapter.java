/*
 * Fills a GridView with Cookbook entries, each cell showing a title and a picture loaded from the
 * entry's image URL. Cells are inflated once and their views are kept in a ViewHolder on the
 * cell's tag. The ImageDownLoader may return a bitmap right away, which is resized through
 * Util.reSizeBitmapForHeight before display. It may instead call back later, and the bitmap is
 * then placed into whichever ImageView in the grid carries that URL as its tag. When no bitmap is
 * ready, the cell shows a default drawable.
 */
package com.dalmeto.wenyi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.model.Cookbook;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

import java.util.List;

public class CookbookAdapter extends BaseAdapter {

	private static final String TAG = "CookbookAdapter";
	List<Cookbook> itemList;
	private Context mContext;
	private boolean mBusy = false;

	private ImageDownLoader mImageLoader;
	private GridView mGridView;

	public CookbookAdapter(Context context,GridView gridView, List<Cookbook> objects) {
		this.mContext = context;
		this.itemList = objects;
		this.mGridView = gridView;
		mImageLoader = new ImageDownLoader(context);
	}

	public void setFlagBusy(boolean flagBusy) {
		this.mBusy = flagBusy;
	}

	public ImageDownLoader getImageLoader() {
		return mImageLoader;
	}

	public int getCount() {
		// A null or empty list yields zero cells.
		return itemList == null || itemList.size() <= 0 ? 0 : itemList.size();
	}

	public Object getItem(int position) {
		// Returns the position rather than the Cookbook object.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	private final class ViewHolder {
		private ImageView mImageView;
		private TextView mTimeTextView;
		private TextView mTitleTextView;
	}

	public void addListItem(Cookbook cookbook) {
		itemList.add(cookbook);
	}

	public List<Cookbook> getItemList() {
		return itemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The entry is read first because its URL is needed to tag the new cell's ImageView.
		Cookbook book = itemList.get(position);
		// 下载的图片的地址
		String url = book.getImgsrc();

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_grid, null);
			viewHolder = new ViewHolder();
			final ImageView cookImage = (ImageView) convertView.findViewById(R.id.grid_img);
			viewHolder.mImageView = cookImage;
			viewHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.RecipeName);
			
			// This tagging only covers a freshly inflated cell; the unconditional setTag after the
			// branch is what updates recycled cells to the current URL.
			cookImage.setTag(url);
			viewHolder.mImageView.setTag(url);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		Log.d("devtag123", "url:"+url +", title:"+book.getTitle()+",position "+position );
		// 设置当前item中的ImageView的tag
		viewHolder.mImageView.setTag(url);
		Bitmap bm = mImageLoader.downloadImage(url, new ImageDownLoader.onImageLoaderListener() {

			public void onImageLoader(Bitmap bitmap, String url) {
				// Searches the whole grid for the URL tag; a null result means no visible cell
				// still wants this image.
				ImageView imageView = (ImageView) mGridView.findViewWithTag(url);
				if (imageView != null && bitmap != null) {
					// Unlike the immediate path below, this bitmap is set as delivered, without
					// reSizeBitmapForHeight.
					imageView.setImageBitmap(bitmap);
					// Clearing the tag stops later lookups for this URL from matching this cell.
					imageView.setTag("");
				}
			}
		});
		// 设置文字
		viewHolder.mTitleTextView.setText(book.getTitle());
		if (bm != null) {
			bm = Util.reSizeBitmapForHeight(mContext, bm, 2);
			viewHolder.mImageView.setImageBitmap(bm);
		}else{
			// Setting the default here stops a recycled cell from showing the previous entry's
			// picture while the new one loads.
			viewHolder.mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.welcome_homework));
		}

		return convertView;
	}
}
