/*
 * Moves on from the login splash once its animation ends. It opens MainActivity and finishes the
 * login screen, so back does not return to it. Start and repeat events are ignored.
 */
package com.quabenor.android.activity;

import android.content.Intent;
import android.view.animation.Animation;

class LoginSplashAnimationListener implements Animation.AnimationListener {

    final LoginActivity activity;

    LoginSplashAnimationListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onAnimationEnd(Animation animation) {
		this.activity.startActivity(new Intent(this.activity, MainActivity.class));
		this.activity.finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
