/*
 * Each request goes through load, which answers at once from the memory cache or else downloads on
 * one of three pool threads, decodes the bytes and posts the outcome to the main thread. display
 * hands that outcome to the listener; reload draws it into a recycled cell through the displayer.
 * init must run before either, since it creates the cache, pool, downloader and displayer that
 * load uses.
 */
package com.dalmeto.wenyi.homework.bitmapfinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.dalmeto.wenyi.homework.bitmapfinal.bitmap.core.BitmapDisplayConfig;
import com.dalmeto.wenyi.homework.bitmapfinal.bitmap.display.Displayer;
import com.dalmeto.wenyi.homework.bitmapfinal.bitmap.download.Downloader;
import com.dalmeto.wenyi.homework.waterfall.widget.FlowView;
import com.dalmeto.wenyi.model.DuitangInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the waterfall's pictures on a small pool of threads, keeps them in a memory cache, and
 * hands each one back on the main thread: display reports every picture to the
 * ImageLoadCompleteListener exactly once, with a null bitmap when it could not be had.
 */
public class FinalBitmap {
	private static final String LOGTAG = "FinalBitmap";

	private ImageLoadCompleteListener completeListener;
	private LruCache<String, Bitmap> memoryCache;
	private ExecutorService pool;
	private Downloader downloader;
	private Displayer displayer;
	private BitmapDisplayConfig displayConfig;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Keeps nothing from the context; all setup waits for init.
	 */
	public FinalBitmap(Context context) {
	}

	/** Sets up the cache, the threads, the downloader and the displayer. */
	public FinalBitmap init() {
		// The cache holds an eighth of the heap limit, in bytes: a 64 MB heap gives about 8 MB of
		// pictures before the least recently used are dropped.
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts bytes so the size agrees with the byte limit above.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		// At most three downloads run at once; further requests queue.
		pool = Executors.newFixedThreadPool(3);
		downloader = new HttpDownloader();
		displayer = new SimpleDisplayer();
		displayConfig = new BitmapDisplayConfig();
		return this;
	}

	public void setCompleteListener(ImageLoadCompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	/** Loads info's picture and reports it, or null on failure, to the listener. */
	public void display(final DuitangInfo info) {
		load(info.getIsrc(), new Callback() {
			public void done(Bitmap bitmap) {
				if (completeListener != null) {
					completeListener.onLoadComplete(bitmap, info);
				}
			}
		});
	}

	/** Loads url again into a cell whose picture was recycled. */
	public void reload(String url, final FlowView view) {
		load(url, new Callback() {
			public void done(Bitmap bitmap) {
				if (bitmap != null) {
					displayer.loadCompletedisplay(view, bitmap, displayConfig);
				} else {
					displayer.loadFailDisplay(view, null);
				}
			}
		});
	}

	private void load(final String url, final Callback callback) {
		// A null URL skips the cache, since LruCache rejects null keys.
		Bitmap cached = url == null ? null : memoryCache.get(url);
		if (cached != null) {
			// A cache hit answers at once, on the caller's thread, before load returns.
			callback.done(cached);
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// A null or empty URL, or a failed download, leaves bitmap null without touching
				// the network or the decoder.
				if (url != null && url.length() > 0 && downloader.downloadToLocalStreamByUrl(url, out)) {
					byte[] bytes = out.toByteArray();
					// decodeByteArray returns null for bytes that are not a picture, so that too
					// ends as a failure.
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				}
				if (bitmap != null) {
					// Only real pictures are cached, so a failed URL is tried again on its next
					// request.
					memoryCache.put(url, bitmap);
				} else {
					Log.d(LOGTAG, "no picture from " + url);
				}
				final Bitmap result = bitmap;
				// The outcome is posted to the main thread so callbacks can touch views.
				mainHandler.post(new Runnable() {
					public void run() {
						callback.done(result);
					}
				});
			}
		});
	}

	private interface Callback {
		void done(Bitmap bitmap);
	}

	private static class HttpDownloader implements Downloader {
		public boolean downloadToLocalStreamByUrl(String urlString, OutputStream outputStream) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(urlString).openConnection();
				// 10 seconds each for connecting and reading.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				InputStream in = conn.getInputStream();
				byte[] buf = new byte[8192];
				int n;
				// Copies until read returns -1 at the end of the stream.
				while ((n = in.read(buf)) > 0) {
					outputStream.write(buf, 0, n);
				}
				in.close();
				return true;
			} catch (Exception e) {
				Log.d(LOGTAG, "" + e.getMessage());
				// On failure any bytes already written are dropped, because load decodes only
				// after a true result.
				return false;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	private static class SimpleDisplayer implements Displayer {
		public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
			imageView.setImageBitmap(bitmap);
		}

		public void loadFailDisplay(ImageView imageView, Bitmap bitmap) {
			// Called with null by reload, which clears the cell's picture.
			imageView.setImageBitmap(bitmap);
		}
	}

	public interface ImageLoadCompleteListener {
		void onLoadComplete(Bitmap bitmap, DuitangInfo info);
	}
}
