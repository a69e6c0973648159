/*
 * Entry screen that either skips login or runs a third-party login followed by a server login.
 * With a saved user key it hides both buttons and plays the logo animation, whose listener takes
 * over. Otherwise a button tap records loginType and starts Umeng OAuth verification.
 * loginWithSavedId stores the open id and starts LoginTask. On a "success" reply it saves the
 * token and uid and opens MainActivity. On "nouser" it opens RegisterInfoActivity with both
 * values. Any other reply shows the server message.
 */
package com.quabenor.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quabenor.android.ApiException;
import com.quabenor.android.CommonApplication;
import com.quabenor.android.R;
import com.quabenor.android.activity.base.BaseActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.util.AppUtils;
import com.quabenor.android.util.NetworkUtils;
import com.quabenor.android.util.UserUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：已登录时播放动画后进入主页，否则用QQ或新浪微博登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set by the button tap and read later by LoginTask in the background, so it must be set
	 * before loginWithSavedId runs.
	 */
	String loginType;
	UMSocialService shareService;
	SocializeListeners.UMDataListener dataListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry);
		((CommonApplication) getApplication()).addActivity(this);
		shareService = UMServiceFactory.getUMSocialService("com.umeng.login");
		dataListener = new LoginUmengDataListener(this);

		View qqButton = findViewById(R.id.btnQQLogin);
		View sinaButton = findViewById(R.id.btnSinaLogin);
		// An empty or missing user key counts as logged out.
		if (!TextUtils.isEmpty(UserUtils.getUserKey(this))) {
			qqButton.setVisibility(View.GONE);
			sinaButton.setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.umeng_socialize_fade_in);
			animation.setAnimationListener(new LoginSplashAnimationListener(this));
			findViewById(R.id.viewLogo).startAnimation(animation);
		} else {
			qqButton.setOnClickListener(this);
			sinaButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnQQLogin:
			loginType = "qq";
			shareService.doOauthVerify(this, SHARE_MEDIA.QQ, new LoginUmengAuthListener(this));
			break;
		case R.id.btnSinaLogin:
			loginType = "sina";
			shareService.doOauthVerify(this, SHARE_MEDIA.SINA, new LoginUmengAuthListener(this));
			break;
		}
	}

	/** 保存第三方帐号id并登录服务器 */
	void loginWithSavedId(String uid) {
		// The id is saved before the network check, so it is stored even when offline.
		UserUtils.saveOpenId(this, uid);
		if (NetworkUtils.isNetworkAvailable(this)) {
			new LoginTask(uid).execute();
		} else {
			showToast(R.string.NoSignalException);
		}
	}

	private class LoginTask extends AsyncTask<Void, Void, JSONObject> {
		private final String openId;

		LoginTask(String openId) {
			this.openId = openId;
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.loading);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// loginType is read from the activity field when the task runs, while the open id
				// was fixed when the task was built.
				return new QuabenorApi().login(loginType, openId);
			} catch (ApiException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			hideLoading();
			if (result == null) {
				showToast(R.string.connect_server_exception);
				return;
			}
			try {
				String className = result.getString("className");
				if (className.equals("success")) {
					UserUtils.saveToken(LoginActivity.this, result.getString("token"));
					UserUtils.saveUid(LoginActivity.this, result.getInt("uid"));
					openActivity(MainActivity.class);
					// finish removes the entry screen, so Back from the main page does not return
					// here.
					finish();
				} else if (className.equals("nouser")) {
					// 新用户先完善资料
					Bundle bundle = new Bundle();
					bundle.putString("loginType", loginType);
					bundle.putString("openId", openId);
					// This screen stays open under the registration page, unlike on the success
					// path.
					openActivity(RegisterInfoActivity.class, bundle);
				} else {
					AppUtils.showMessage(result.getString("message"), LoginActivity.this);
				}
			} catch (JSONException e) {
				showToast(R.string.json_exception);
			}
		}
	}
}
