/*
 * Republish button handler for one row of MyQuabeNorActivity's job list. It starts the activity's
 * RepublishJobTask with that row's job id.
 */
package com.quabenor.android.activity.more;

import android.view.View;

import com.quabenor.android.R;
import com.quabenor.android.bean.JobBean;
import com.quabenor.android.util.NetworkUtils;

/**
 * Each row gets its own listener holding that row's job, so a tap republishes the job bound when the
 * listener was made.
 */
class MyQuabeNorRepublishClickListener implements View.OnClickListener {

	final MyQuabeNorActivity.JobsAdapter adapter;
	private final JobBean jobBean;

	MyQuabeNorRepublishClickListener(MyQuabeNorActivity.JobsAdapter adapter, JobBean jobBean) {
		this.adapter = adapter;
		this.jobBean = jobBean;
	}

	@Override
	public void onClick(View view) {
		if (NetworkUtils.isNetworkAvailable(adapter.activity)) {
			// Only the id is passed. The task is an inner class created on the adapter's activity.
			adapter.activity.new RepublishJobTask(jobBean.getId()).execute();
		} else {
			adapter.activity.showToast(R.string.NoSignalException);
		}
	}

}
