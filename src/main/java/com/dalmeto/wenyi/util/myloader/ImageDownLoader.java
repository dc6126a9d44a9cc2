/*
 * Every lookup goes through the memory cache first, then a file in the app's cache directory, and
 * only then the network. The memory cache belongs to each instance, while the download pool is
 * static and shared by every instance. A downloaded picture is written to the disk cache and then
 * to the memory cache before the listener is told, so a later call for the same URL returns at
 * once. A null return is never the final answer: the caller has to wait for onImageLoader, which
 * itself gets null when the download or the decode fails.
 */
package com.dalmeto.wenyi.util.myloader;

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

/**
 * Loads pictures by URL through a memory cache and a disk cache; what neither holds is downloaded
 * on a worker thread, and the listener hears of it on the UI thread.
 */
public class ImageDownLoader {

	private static final String LOGTAG = "ImageDownLoader";
	/**
	 * The limit is an eighth of the heap in bytes, and sizeOf counts each entry in bytes to match:
	 * with a 64 MB heap the cap is 8,388,608, and a 480x800 ARGB_8888 picture takes 1920 × 800 =
	 * 1,536,000 bytes, so five fit before the least recent is evicted.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * Static, so at most three downloads run at a time across all loaders and the rest queue.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * Posting to the main looper puts every listener call on the UI thread, whichever pool thread
	 * fetched the picture.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url);
	}

	public ImageDownLoader(Context context) {
		// Disk cache files live in the "images" subfolder.
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	/** The cached picture at once, or null after starting its download, which calls the listener. */
	public Bitmap downloadImage(final String url, final onImageLoaderListener listener) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = getCached(url);
		if (bitmap != null) {
			return bitmap;
		}
		// The caches were checked just above, so useCache is false here.
		return downloadImageFromNet(url, listener, false);
	}

	/** Downloads the picture again whatever the caches hold; with useCache a cached one is given at once. */
	public Bitmap downloadImageFromNet(final String url, final onImageLoaderListener listener, boolean useCache) {
		if (url == null) {
			return null;
		}
		if (useCache) {
			Bitmap bitmap = getCached(url);
			if (bitmap != null) {
				return bitmap;
			}
		}
		// The download runs even with a null listener, so a call without a listener still fills
		// both caches.
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url);
				handler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onImageLoader(bitmap, url);
						}
					}
				});
			}
		});
		return null;
	}

	/**
	 * Runs on the calling thread. A disk hit is decoded and put into the memory cache, so the next
	 * lookup skips the decode.
	 */
	private Bitmap getCached(String url) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null) {
			File file = getFile(url);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	private Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			// The whole body is kept as bytes, so the same bytes can be decoded and also written
			// to disk unchanged.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			byte[] data = bytes.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only a body that decodes to a picture is stored, so a response that is not an image
			// never reaches either cache.
			if (bitmap != null) {
				FileOutputStream out = new FileOutputStream(getFile(url));
				out.write(data);
				out.close();
				memoryCache.put(url, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			// A bad URL, a 15 s timeout or an error status all end here; the listener then gets
			// null.
			Log.e(LOGTAG, "download " + url + " failed", e);
			return null;
		}
	}

	private File getFile(String url) {
		// The name joins the URL's hash in hex with its length: a hash of 255 and a length of 30
		// give "ff_30".
		return new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}
}
