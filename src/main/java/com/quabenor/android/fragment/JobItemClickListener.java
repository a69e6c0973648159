/*
 * Opens the job details screen for a tapped row of the job list, passing the job's string id under
 * "extra_data".
 */
package com.quabenor.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quabenor.android.activity.JobDetailsActivity;
import com.quabenor.android.bean.JobBean;

class JobItemClickListener implements AdapterView.OnItemClickListener {

	final JobFragment fragment;

	JobItemClickListener(JobFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows past the data, such as the footer, are ignored. Positions are offset by the list
		// header, so position 1 is jobs[0].
		if (position > fragment.jobs.size()) return;
		// With ten jobs, rows 1 to 10 map to jobs[0] to jobs[9], and the footer at position 11
		// fails the size check.
		JobBean data = fragment.jobs.get(position - 1);
		Bundle bundle = new Bundle();
		bundle.putString("extra_data", data.getId());
		fragment.openActivity(JobDetailsActivity.class, bundle);
	}

}
