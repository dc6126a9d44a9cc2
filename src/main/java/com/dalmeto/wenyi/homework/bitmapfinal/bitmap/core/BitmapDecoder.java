package com.dalmeto.wenyi.homework.bitmapfinal.bitmap.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes pictures no larger than needed.
 */
public class BitmapDecoder {

	/**
	 * Decodes resId sampled down by powers of two while it stays at least reqWidth x reqHeight; a
	 * size of 0 leaves that side free.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int inSampleSize = 1;
		while ((reqWidth > 0 || reqHeight > 0)
				&& (reqWidth <= 0 || options.outWidth / (inSampleSize * 2) >= reqWidth)
				&& (reqHeight <= 0 || options.outHeight / (inSampleSize * 2) >= reqHeight)) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
