/*
 * Handles a tap on a received-resume row. The fragment's entry at this position gets rate 1, the
 * adapter redraws, and ReceiveResumeActivity opens with the bean under "extra_data", the key that
 * activity reads in onCreate.
 */
package com.quabenor.android.activity.message;

import android.os.Bundle;
import android.view.View;

import com.quabenor.android.bean.ReceiveResumeBean;

class ResumeItemClickListener implements View.OnClickListener {

	final NotifyResumeFragment.ResumeAdapter adapter;
	private final int position;
	private final ReceiveResumeBean bean;

	ResumeItemClickListener(final NotifyResumeFragment.ResumeAdapter adapter, int position, ReceiveResumeBean bean) {
		this.adapter = adapter;
		this.position = position;
		this.bean = bean;
	}

	@Override
	public void onClick(View v) {
		// The rate is written to the list entry at position, not to the bean handed to the
		// activity.
		adapter.fragment.resumes.get(position).setRate(1);
		adapter.notifyDataSetChanged();
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_data", bean);
		adapter.fragment.openActivity(ReceiveResumeActivity.class, bundle);
	}

}
