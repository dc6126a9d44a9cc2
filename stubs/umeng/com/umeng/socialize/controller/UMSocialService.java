/* Stand-in for the umeng social SDK (a sign-in and share service that is not rebuilt): only the members the app calls. */
package com.umeng.socialize.controller;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * Sign-in completes for the platform account that the system property "umeng.account.qq" or
 * "umeng.account.sina" gives as usid|name|iconUrl, and fails (status 40000) otherwise. A QQ sign-in
 * also needs supportQQPlatform. Sharing records what it was asked to share in {@link #shared}.
 */
public class UMSocialService {

	/** What openShare was asked to share, one "content|image url" entry a call. */
	public static final List<String> shared = new ArrayList<String>();
	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private SnsAccount account;
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void login(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		account = null;
		String value = System.getProperty("umeng.account." + platform.name().toLowerCase());
		if (value != null && (platform != SHARE_MEDIA.QQ || config.qqSupported)) {
			String[] parts = value.split("\\|", -1);
			account = new SnsAccount(parts[0], parts.length > 1 ? parts[1] : parts[0], parts.length > 2 ? parts[2] : null);
		}
		listener.onComplete(account != null ? 200 : 40000, entity);
	}

	public void getUserInfo(Context context, SocializeListeners.FetchUserListener listener) {
		listener.onStart();
		SocializeUser user = new SocializeUser();
		user.mLoginAccount = account;
		listener.onComplete(account != null ? 200 : 40000, user);
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public void openShare(Activity activity, boolean forceStatic) {
		shared.add(shareContent + "|" + (shareMedia == null ? "" : shareMedia.url));
	}
}
