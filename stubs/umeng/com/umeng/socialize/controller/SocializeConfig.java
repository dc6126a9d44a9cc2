/* Stand-in for the umeng social SDK (a sign-in and share service that is not rebuilt): only the members the app calls. */
package com.umeng.socialize.controller;

import android.app.Activity;

/** The platforms a service offers; QQ is offered once supportQQPlatform is called. */
public class SocializeConfig {

	boolean qqSupported;

	public void supportQQPlatform(Activity activity, String targetUrl) {
		qqSupported = true;
	}
}
