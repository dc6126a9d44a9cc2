package com.dalmeto.wenyi.kitchen;

import android.content.Context;

import com.dalmeto.wenyi.R;

/** The kitchen gallery's other ingredients pictures, shown as the vegetable gallery shows its own. */
public class ImageGalleryOtherAdapter extends ImageGalleryVetetableAdapter {

	public ImageGalleryOtherAdapter(Context c) {
		super(c);
		imgs = new int[] { R.drawable.ot_1, R.drawable.ot_2, R.drawable.ot_3,
				R.drawable.ot_4, R.drawable.ot_5, R.drawable.ot_6,
				R.drawable.ot_7, R.drawable.ot_8, R.drawable.ot_9,
				R.drawable.ot_10, R.drawable.ot_11, R.drawable.ot_12,
				R.drawable.ot_13 };
	}
}
