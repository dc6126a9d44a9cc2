/*
 * Feeds a gallery from a fixed array of 37 drawable resource ids and builds one wrap-content image
 * view per position. The array index is the position, so the count, the item and the id all come
 * straight from the array.
 */
package com.dalmeto.wenyi.kitchen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dalmeto.wenyi.R;

public class ImageGalleryVetetableAdapter extends BaseAdapter{
	private Context context;
	/**
	 * The order here sets the gallery order, and getItem and getItemId hand back these ids rather
	 * than positions.
	 */
	public int[] imgs = { R.drawable.va_1, R.drawable.va_2, R.drawable.va_3,
			R.drawable.va_4, R.drawable.va_5, R.drawable.va_6, R.drawable.va_7,
			R.drawable.va_8, R.drawable.va_9, R.drawable.va_10,
			R.drawable.va_11, R.drawable.va_12, R.drawable.va_13,
			R.drawable.va_14, R.drawable.va_15, R.drawable.va_16,
			R.drawable.va_17, R.drawable.va_18, R.drawable.va_19,
			R.drawable.va_20, R.drawable.va_21, R.drawable.va_22,
			R.drawable.va_23, R.drawable.va_24, R.drawable.va_25,
			R.drawable.va_26, R.drawable.va_27, R.drawable.va_28,
			R.drawable.va_29, R.drawable.va_30, R.drawable.va_31,
			R.drawable.va_32, R.drawable.va_33, R.drawable.va_34,
			R.drawable.va_35, R.drawable.va_36, R.drawable.va_37 };
	
	public ImageGalleryVetetableAdapter(Context c){
		context=c;
	}
	@Override
	public int getCount() {
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		return imgs[position];
	}

	@Override
	public long getItemId(int position) {
		// The resource id doubles as the row id, so ids stay unique as long as the array holds no
		// repeated drawable.
		return imgs[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is made on every call and convertView is not used.
		ImageView iv = new ImageView(context);
		iv.setImageResource(imgs[position]);
		// The params type matches the Gallery that hosts these views, and both sizes follow the
		// drawable's own size.
		iv.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return iv;
	}

}
