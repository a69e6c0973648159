/*
 * Receives the platform profile requested after a third-party login. It saves the
 * profile_image_url value as the user's avatar through UserUtils.saveAvatar.
 */
package com.quabenor.android.activity;

import com.quabenor.android.util.UserUtils;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

class LoginUmengDataListener implements SocializeListeners.UMDataListener {

    final LoginActivity activity;

    LoginUmengDataListener(LoginActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onStart() {

	}

	@Override
	public void onComplete(int status, Map<String, Object> info) {
		UserUtils.saveAvatar(this.activity, (String) info.get("profile_image_url"));
	}
}
