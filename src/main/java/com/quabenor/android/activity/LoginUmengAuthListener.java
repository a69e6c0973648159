/*
 * Handles the result of third-party login authorization. An error shows the exception message as a
 * toast, and a completed authorization without a uid shows a failure toast. Otherwise the uid is
 * used to log in, and the platform profile is requested for delivery to the activity's
 * dataListener.
 */
package com.quabenor.android.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class LoginUmengAuthListener implements SocializeListeners.UMAuthListener {

    final LoginActivity activity;

    LoginUmengAuthListener(LoginActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onStart(SHARE_MEDIA platform) {
	}

	@Override
	public void onError(SocializeException e, SHARE_MEDIA platform) {
		this.activity.showToast(e.getMessage());
	}

	@Override
	public void onComplete(Bundle value, SHARE_MEDIA platform) {
		String uid = value.getString("uid");
		if (uid == null || TextUtils.isEmpty(uid)) {
			this.activity.showToast("授权失败");
			return;
		}

		this.activity.loginWithSavedId(uid);
		// Any login type other than "qq" requests the profile from SINA.
		if (this.activity.loginType.equals("qq")) {
			this.activity.shareService.getPlatformInfo(this.activity, SHARE_MEDIA.QQ,
					this.activity.dataListener);
		} else {
			this.activity.shareService.getPlatformInfo(this.activity, SHARE_MEDIA.SINA,
					this.activity.dataListener);
		}
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
	}
}
