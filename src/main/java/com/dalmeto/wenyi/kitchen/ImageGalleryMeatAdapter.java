package com.dalmeto.wenyi.kitchen;

import android.content.Context;

import com.dalmeto.wenyi.R;

/** The kitchen gallery's meat pictures, shown as the vegetable gallery shows its own. */
public class ImageGalleryMeatAdapter extends ImageGalleryVetetableAdapter {

	public ImageGalleryMeatAdapter(Context c) {
		super(c);
		imgs = new int[] { R.drawable.me_1, R.drawable.me_2, R.drawable.me_3,
				R.drawable.me_4, R.drawable.me_5, R.drawable.me_6,
				R.drawable.me_7, R.drawable.me_8, R.drawable.me_9,
				R.drawable.me_10, R.drawable.me_11, R.drawable.me_12,
				R.drawable.me_13, R.drawable.me_14, R.drawable.me_15,
				R.drawable.me_16 };
	}
}
