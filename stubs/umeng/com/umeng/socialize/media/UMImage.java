/* Stand-in for the umeng social SDK (a sign-in and share service that is not rebuilt): only the members the app calls. */
package com.umeng.socialize.media;

import android.content.Context;

/** A picture to share, by its URL. */
public class UMImage {

	public final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
