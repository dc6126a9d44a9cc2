package com.dalmeto.wenyi.loadimage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Shows pictures by URL in ImageViews, through a memory cache and a disk cache; what neither holds
 * is downloaded on a worker thread. The view is tagged with the URL it was last asked for, and a
 * picture is set only while that tag still matches, so a recycled row never gets an old picture.
 */
public class ImageLoader {

	private static final String LOGTAG = "ImageLoader";
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "loadimage");
		cacheDir.mkdirs();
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
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = load(url);
				handler.post(new Runnable() {
					public void run() {
						if (loaded != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		File file = new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
		Bitmap bitmap = null;
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
		}
		if (bitmap == null) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					bytes.write(buf, 0, n);
				}
				in.close();
				conn.disconnect();
				byte[] data = bytes.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				}
			} catch (Exception e) {
				Log.e(LOGTAG, "load " + url + " failed", e);
			}
		}
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}
}
