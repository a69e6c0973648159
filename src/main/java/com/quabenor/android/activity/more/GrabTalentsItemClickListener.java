/*
 * Opens the talent resume screen for a tapped row, passing the whole ResumeBean as a serializable
 * extra under "extra_data". Row 1 maps to resumes.get(0).
 */
package com.quabenor.android.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quabenor.android.bean.ResumeBean;

class GrabTalentsItemClickListener implements AdapterView.OnItemClickListener {

	final GrabTalentsActivity activity;

	GrabTalentsItemClickListener(GrabTalentsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// positions are offset by the list header
		ResumeBean data = activity.resumes.get(position - 1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_data", data);
		activity.openActivity(TalentResumeActivity.class, bundle);
	}
}
