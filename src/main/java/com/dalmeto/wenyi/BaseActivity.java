package com.dalmeto.wenyi;

import java.util.HashMap;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dalmeto.wenyi.model.WenyiUser;
import com.dalmeto.wenyi.util.Util;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * The base of the app's screens: it keeps the stored user at hand and opens the share panel.
 * It sets no content view: most screens set theirs before calling super.onCreate.
 */
public class BaseActivity extends Activity {

	private static final String LOGTAG = "BaseActivity";
	/** The food catalogue changed on the server since it was last stored. */
	public static boolean isNeedUpdate = false;
	protected WenyiUser user;
	protected boolean isLogin;
	protected String userGuid;
	protected String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isLogin();
	}

	/** Reads the stored user again, so a screen that sent the user to log in sees the login. */
	public boolean isLogin() {
		user = Util.getUserData(this);
		isLogin = "true".equals(user.get_flag());
		userGuid = isLogin ? user.get_userguid() : null;
		pwd = isLogin ? user.get_password() : null;
		return isLogin;
	}

	public void openShare(String content, String imageUrl) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("content", content);
		paras.put("image", imageUrl);
		openShare(paras);
	}

	public void openShare(HashMap<String, String> paras) {
		Log.d(LOGTAG, "openShare " + paras);
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		String content = paras.get("content");
		if (paras.get("title") != null) {
			content = paras.get("title") + "\n" + (content == null ? "" : content);
		}
		if (paras.get("url") != null) {
			content = content + " " + paras.get("url");
		}
		controller.setShareContent(content);
		if (paras.get("image") != null) {
			controller.setShareMedia(new UMImage(this, paras.get("image")));
		}
		controller.openShare(this, false);
	}
}
