package com.dalmeto.wenyi.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

/**
 * Shows pictures by URL in ImageViews, through ImageDownLoader's memory and disk caches. The view is
 * tagged with the URL it was last asked for, and a picture is set only while that tag still matches,
 * so a recycled row never gets an old picture.
 */
public class ImageLoader {

	private final ImageDownLoader downLoader;

	public ImageLoader(Context context) {
		downLoader = new ImageDownLoader(context);
	}

	/**
	 * Shows the picture at url in imageView: at once when cached, else when downloaded. A null or
	 * empty url leaves what the view shows (the caller's placeholder). The flag is false at every
	 * caller and changes nothing.
	 */
	public void DisplayImage(final String url, final ImageView imageView, boolean b) {
		imageView.setTag(url);
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap bitmap = downLoader.downloadImage(url, new ImageDownLoader.onImageLoaderListener() {
			public void onImageLoader(Bitmap loaded, String loadedUrl) {
				if (loaded != null && loadedUrl.equals(imageView.getTag())) {
					imageView.setImageBitmap(loaded);
				}
			}
		});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
