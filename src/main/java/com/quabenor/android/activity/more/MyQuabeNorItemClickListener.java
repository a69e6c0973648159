/*
 * Opens the job details screen for a tapped row, passing the job's id as a String extra under
 * "extra_data".
 */
package com.quabenor.android.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quabenor.android.activity.JobDetailsActivity;
import com.quabenor.android.bean.JobBean;

class MyQuabeNorItemClickListener implements AdapterView.OnItemClickListener {
	
	final MyQuabeNorActivity activity;

	MyQuabeNorItemClickListener(MyQuabeNorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are shifted by one header. With 3 jobs, position 3 opens jobs.get(2), and position
		// 4, past the last job, returns.
		if (position > activity.jobs.size()) return;
		JobBean data = activity.jobs.get(position - 1);
		Bundle bundle = new Bundle();
		bundle.putString("extra_data", data.getId());
		activity.openActivity(JobDetailsActivity.class, bundle);
	}

}
