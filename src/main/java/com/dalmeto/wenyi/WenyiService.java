/*
 * Exposes a bound service whose one call fetches each advert picture URL through ImageDownLoader
 * without a listener, so the pictures are only fetched into the loader's store.
 */
package com.dalmeto.wenyi;

import java.util.List;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

/** Downloads the advert pictures in the background into the cache that the splash reads. */
public class WenyiService extends Service {

	private static final String LOGTAG = "WenyiService";

	private final IWenyiService.Stub binder = new IWenyiService.Stub() {
		public void downloadAdv(List imageUrlList, int showTimes) {
			ImageDownLoader loader = new ImageDownLoader(WenyiService.this);
			// Elements arrive untyped; each one is cast to String, so an element of another type
			// throws ClassCastException.
			for (Object url : imageUrlList) {
				Log.d(LOGTAG, "downloadAdv " + url);
				loader.downloadImage((String) url, null);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
