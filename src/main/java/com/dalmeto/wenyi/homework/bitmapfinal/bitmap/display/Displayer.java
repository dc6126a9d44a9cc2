/*
 * Declares the two ways a loaded image reaches the screen: drawing a finished bitmap with a
 * display config, or handling a failed load.
 */
package com.dalmeto.wenyi.homework.bitmapfinal.bitmap.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalmeto.wenyi.homework.bitmapfinal.bitmap.core.BitmapDisplayConfig;

/*
 * 图片的显示只有两种情况：
 * 1.下载好了，直接显示出来
 * 2.下载失败。
 */
public interface Displayer {
	public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config);
	public void loadFailDisplay(ImageView imageView, Bitmap bitmap);


}
