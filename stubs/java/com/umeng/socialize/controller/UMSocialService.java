// Stand-in for the Umeng social SDK's sign-in service: a plain one that signs in a local user of the
// chosen platform. The user's open id is "<platform>-<n>", n from System property
// "umeng.user.<PLATFORM>" (1001 for QQ, 2001 for SINA when unset).
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {

	UMSocialService() {
	}

	private static String openId(SHARE_MEDIA platform) {
		String n = System.getProperty("umeng.user." + platform.name(), platform == SHARE_MEDIA.QQ ? "1001" : "2001");
		return platform.name().toLowerCase(Locale.US) + "-" + n;
	}

	/**
	 * Calls onStart and onComplete synchronously before returning and never calls onError or
	 * onCancel, while Umeng's service calls back after the user signs in on the platform.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Bundle value = new Bundle();
		value.putString("uid", openId(platform));
		listener.onComplete(value, platform);
	}

	/** Answers the signed-in user's info; profile_image_url is an address on the app's server. */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("profile_image_url", System.getProperty("quabenor.server", "http://localhost:8080/") + "img/"
				+ openId(platform) + ".png");
		listener.onComplete(200, info);
	}
}
