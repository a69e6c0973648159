package com.quabenor.android.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quabenor.android.activity.JobDetailsActivity;
import com.quabenor.android.bean.CollectPositionBean;

class CollectPositionItemClickListener implements AdapterView.OnItemClickListener {

	final CollectPositionActivity activity;

	CollectPositionItemClickListener(CollectPositionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes positions directly, with no header offset; the footer row past them
		// is ignored. The job id is turned into a String for the extra.
		if (position >= activity.positions.size()) return;
		CollectPositionBean collectPositionBean=activity.positions.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("extra_data",
				collectPositionBean.getJobId()+"");
		activity.openActivity(JobDetailsActivity.class, bundle);
	}
	
}
