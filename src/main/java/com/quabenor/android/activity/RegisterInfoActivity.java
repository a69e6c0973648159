/*
 * Completes a third-party login by collecting a user name, an email and an optional introduction,
 * then registering them with the login type and open id passed in the intent extras. The stored
 * avatar is shown when the screen opens. Save validates the input and runs RegisterTask, whose
 * result either stores the open id, token and uid and moves to MainActivity, or shows the server's
 * message.
 */
package com.quabenor.android.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabenor.android.ApiException;
import com.quabenor.android.ImageLoader;
import com.quabenor.android.R;
import com.quabenor.android.activity.base.BaseActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.util.NetworkUtils;
import com.quabenor.android.util.UserUtils;
import com.quabenor.android.util.ValidateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInfoActivity extends BaseActivity implements OnClickListener {
	ImageView userPhoto;
	private EditText nameEdit;
	private EditText emailEdit;
	private EditText introEdit;
	private Button saveButton;
	private TextView titleView;
	private TextView backButton;
	/**
	 * loginType and openId come from the extras and are sent unchanged; both stay null if the
	 * intent has no extras.
	 */
	private String loginType;
	private String openId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getIntent().getExtras() != null) {
			loginType = getIntent().getExtras().getString("loginType");
			openId = getIntent().getExtras().getString("openId");
		}
		
		setContentView(R.layout.activity_register_info);
		initViews();
		initData();
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		userPhoto = (ImageView) findViewById(R.id.ivUserPhoto);
		nameEdit = (EditText) findViewById(R.id.edName);
		emailEdit = (EditText) findViewById(R.id.edEmail);
		introEdit = (EditText) findViewById(R.id.edIntro);
		backButton = (TextView) findViewById(R.id.tvLeft);
		backButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);
	}

	private void initData() {
		titleView.setText("登录");
		// Shows the avatar already saved by UserUtils; the photo is tagged with its URL, and a
		// drawable returned at once is set directly.
		String head = UserUtils.getAvatar(this);
		userPhoto.setTag(head);
		Drawable drawable = ImageLoader.getInstance().loadDrawable(head,
				new RegisterInfoImageCallback(this));
		if (drawable != null) {
			userPhoto.setImageDrawable(drawable);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLeft:
			finish();
			// No enter animation; the closing screen leaves with roll_down.
			overridePendingTransition(0, R.anim.roll_down);
			break;
		case R.id.btnSave:
			String name = nameEdit.getText().toString();
			String email = emailEdit.getText().toString();
			String intro = introEdit.getText().toString();

			// Name and email must both be non-empty and the email must pass ValidateUtils.isEmail;
			// the introduction may be empty.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email)) {
				showToast("请输入用户名和邮箱");
				return;
			}

			if (!ValidateUtils.isEmail(email)) {
				showToast("请输入正确的邮箱");
				return;
			}

			if (NetworkUtils.isNetworkAvailable(this)) {
				new RegisterTask(name, email, intro).execute();
			} else {
				showToast(R.string.NoSignalException);
			}
			break;
		default:
			break;
		}
	}

	private class RegisterTask extends
			AsyncTask<Void, Void, JSONObject> {
		private String name;
		private String email;
		private String intro;
		public RegisterTask(String name, String email, String intro) {
			this.name = name;
			this.email = email;
			this.intro = intro;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// The avatar is read again when the request is made, so the value sent is the one
			// saved at that moment.
			String head = UserUtils.getAvatar(RegisterInfoActivity.this);
			JSONObject reponse = null;
			try {
				// An ApiException is swallowed and leaves null, which handleRegisterResult reports
				// as a server-connection error.
				reponse = new QuabenorApi().register(
						head, 1, intro, email, openId, name, loginType);
			} catch (ApiException e) {
			}
			return reponse;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(R.string.loading);
		}

		@Override
		protected void onPostExecute(
				JSONObject reponse) {
			handleRegisterResult(reponse);
		}
		
		protected void handleRegisterResult(JSONObject reponse) {
			super.onPostExecute(reponse);
			hideLoading();
			if (reponse != null) {
				try {
					// getString and getInt throw JSONException if "token" or "uid" is missing,
					// which shows json_exception instead of opening MainActivity.
					if (reponse.getString("className")
							.equals("success")) {// 注册/登录成功
						UserUtils.saveOpenId(RegisterInfoActivity.this,
								openId);
						UserUtils.saveToken(RegisterInfoActivity.this,
								reponse.getString("token"));
						UserUtils.saveUid(RegisterInfoActivity.this,
								reponse.getInt("uid"));
						
						openActivity(MainActivity.class);
						// Finishing after opening MainActivity removes this screen from the back
						// stack.
						finish();
					} else {
						showToast(reponse.getString("message"));
					}
				} catch (JSONException e) {
					showToast(R.string.json_exception);
				}
			} else {
				showToast(R.string.connect_server_exception);
			}

		}

	}
}
