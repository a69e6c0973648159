/*
 * Shows one job fetched by the id in extra_data and lets the user collect it or go on to send a
 * resume. onCreate binds the views and, when a network is available, starts LoadJobTask. That task
 * calls QuabenorApi.getJob off the main thread. Back on the main thread it parses the "job" JSON
 * with Jackson, fills the views through showJob and asks ImageLoader for the avatar. CollectTask
 * makes the same kind of round trip for collecting, then swaps the icon and broadcasts so a
 * collected list can refresh.
 */
package com.quabenor.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabenor.android.ApiException;
import com.quabenor.android.ImageLoader;
import com.quabenor.android.R;
import com.quabenor.android.activity.base.BaseActivity;
import com.quabenor.android.activity.more.MyResumeActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.JobBean;
import com.quabenor.android.util.AppUtils;
import com.quabenor.android.util.BitmapUtils;
import com.quabenor.android.util.NetworkUtils;
import com.quabenor.android.util.UserUtils;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职位详情，extra_data为职位id
 */
public class JobDetailsActivity extends BaseActivity implements View.OnClickListener {
	private String jobId;
	/**
	 * Package-visible, unlike the other views. Its tag is set to the requested avatar URL before
	 * loading starts.
	 */
	ImageView avatarView;
	private ImageView collectIcon;
	private TextView positionView, salaryView, cityView, departmentView, dateView, nameView, descriptionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_details);
		jobId = getIntent().getStringExtra("extra_data");

		((TextView) findViewById(R.id.tvTitle)).setText("职位详情");
		findViewById(R.id.tvLeft).setOnClickListener(this);
		findViewById(R.id.viewCollect).setOnClickListener(this);
		findViewById(R.id.viewSendResume).setOnClickListener(this);
		collectIcon = (ImageView) findViewById(R.id.ivCollect);
		avatarView = (ImageView) findViewById(R.id.ivAvatar);
		positionView = (TextView) findViewById(R.id.tvPositionName);
		salaryView = (TextView) findViewById(R.id.tvSalary);
		cityView = (TextView) findViewById(R.id.tvCity);
		departmentView = (TextView) findViewById(R.id.tvDepartment);
		dateView = (TextView) findViewById(R.id.tvPutTime);
		nameView = (TextView) findViewById(R.id.tvName);
		descriptionView = (TextView) findViewById(R.id.tvDescrip);

		// Offline, nothing is requested and the views keep their layout defaults.
		if (NetworkUtils.isNetworkAvailable(this)) {
			new LoadJobTask().execute();
		} else {
			showToast(R.string.NoSignalException);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLeft:
			finish();
			break;
		case R.id.viewCollect:
			if (NetworkUtils.isNetworkAvailable(this)) {
				new CollectTask().execute();
			} else {
				showToast(R.string.NoSignalException);
			}
			break;
		case R.id.viewSendResume:
			// 投递简历：在我的简历页选择简历发送到本职位
			Bundle bundle = new Bundle();
			bundle.putString("extra_data", jobId);
			openActivity(MyResumeActivity.class, bundle);
			break;
		}
	}

	private void showJob(JobBean job) {
		positionView.setText(job.getPosition());
		// Salary shows only when both ends are non-zero. For example, 5 and 8 give "5k~8k", while
		// 0 and 8 hide the view.
		if (job.getBeginsalary() == 0 || job.getEndsalary() == 0) {
			salaryView.setVisibility(View.GONE);
		} else {
			salaryView.setText(job.getBeginsalary() + "k~" + job.getEndsalary() + "k");
		}
		cityView.setText(job.getCity());
		departmentView.setText(job.getDepartment());
		dateView.setText(job.getCreatedate());
		nameView.setText(job.getRealname());
		descriptionView.setText(job.getDescription());
	}

	class LoadJobTask extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Kept for the helpers that need a Context, because this inside the task refers to the
		 * task.
		 */
		final JobDetailsActivity activity = JobDetailsActivity.this;

		@Override
		protected void onPreExecute() {
			showLoading(R.string.loading);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Any ApiException becomes null, which onPostExecute reports as a server connection
			// error.
			try {
				return new QuabenorApi().getJob(UserUtils.getUserKey(activity), jobId);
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
				// A reply without className throws here. The general catch below reports it as a
				// parse error.
				if (!result.getString("className").equals("success")) {
					AppUtils.showMessage(result.getString("message"), activity);
					return;
				}
				JobBean job = new ObjectMapper().readValue(result.getString("job"), JobBean.class);
				showJob(job);
				String avatarUrl = job.getAvatar();
				// The tag is set before loading starts, so it already holds this URL when a later
				// asynchronous result arrives.
				avatarView.setTag(avatarUrl);
				Drawable drawable = ImageLoader.getInstance().loadDrawable(avatarUrl, new JobDetailsAvatarCallback(this));
				// A non-null result is a cache hit and is drawn at once. Otherwise the callback
				// receives the image later.
				if (drawable != null) {
					avatarView.setImageBitmap(BitmapUtils.roundBitmap(drawable, 0.12f));
				}
			} catch (Exception e) {
				showToast(R.string.json_exception);
			}
		}
	}

	private class CollectTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// There is no loading dialog here, unlike LoadJobTask. Failures become null in the
				// same way.
				return new QuabenorApi().collectPosition(UserUtils.getUserKey(JobDetailsActivity.this), jobId);
			} catch (ApiException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result == null) {
				showToast(R.string.connect_server_exception);
				return;
			}
			try {
				if (result.getString("className").equals("success")) {
					showToast("收藏成功");
					collectIcon.setImageResource(R.drawable.ic_collected);
					// 通知收藏列表刷新
					sendBroadcast(new Intent("com.quabenor.android.activity.more.CollectPositionActivity"));
				} else {
					AppUtils.showMessage(result.getString("message"), JobDetailsActivity.this);
				}
			} catch (JSONException e) {
				showToast(R.string.json_exception);
			}
		}
	}
}
