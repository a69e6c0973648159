/*
 * Takes feedback text from an input field and sends it, with the stored user key, to the server
 * through SubmitFeedbackTask, closing the screen once the server reports success. onClick starts
 * the task only after checking that the text is non-empty and that the network is available. The
 * task reads the text on the main thread and shows a loading indicator while the request runs. Its
 * result path shows a connection error, a JSON error or the server's message.
 */
package com.quabenor.android.activity.more;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quabenor.android.R;
import com.quabenor.android.activity.base.BaseActivity;
import com.quabenor.android.ApiException;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.util.NetworkUtils;
import com.quabenor.android.util.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private TextView backView;
	private TextView titleView;
	private Button submitButton;
	private EditText feedbackInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initViews();
		initListeners();
	}

	private void initViews() {

		backView = (TextView) findViewById(R.id.tvLeft);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("意见反馈");

		feedbackInput = (EditText) findViewById(R.id.etFeedback);
		submitButton = (Button) findViewById(R.id.btnPut);
		submitButton.setOnClickListener(this);
	}

	private void initListeners() {
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnPut:
			String editable = feedbackInput.getText().toString();
			// Only an empty string is rejected; text made of spaces is still sent.
			if (TextUtils.isEmpty(editable)) {
				showToast("请输入您要反馈的内容");
			} else {

				if (NetworkUtils.isNetworkAvailable(this)) {
					new SubmitFeedbackTask().execute();
				} else {
					showToast(R.string.NoSignalException);
				}
			}
			break;

		case R.id.tvLeft:
			this.finish();
			break;
		}
	}

	/*
	 * 提交反馈到服务器
	 */
	private class SubmitFeedbackTask extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Filled in onPreExecute, before doInBackground runs.
		 */
		private String content;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			content = feedbackInput.getText().toString();
			showLoading("正在提交...");
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			String key=UserUtils.getUserKey(FeedBackActivity.this);
			JSONObject result = null;
			try {
				// The text was read on the main thread when the task started.
				result = new QuabenorApi().suggest(key, content);
			} catch (ApiException e) {
			}
			// An ApiException leaves result null, which onPostExecute reports as a connection
			// error.
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			hideLoading();
			if (result != null) {
				try {
					String className = result.getString("className");
					// Success closes the activity; any other className shows the server's message
					// and keeps the text for another try.
					if (className.equals("success")) {
						showToast("提交成功");
						FeedBackActivity.this.finish();
					} else {
						showToast(result.getString("message"));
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
