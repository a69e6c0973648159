package com.quabenor.android.activity.message;

import android.os.Bundle;
import android.view.View;

import com.quabenor.android.bean.ReceiveResumeBean;

class ResumeItemClickListener implements View.OnClickListener {

	final NotifyResumeFragment.ResumeAdapter holder;
	private final int position;
	private final ReceiveResumeBean bean;

	ResumeItemClickListener(final NotifyResumeFragment.ResumeAdapter holder, int position, ReceiveResumeBean bean) {
		this.holder = holder;
		this.position = position;
		this.bean = bean;
	}

	@Override
	public void onClick(View v) {
		holder.fragment.resumes.get(position).setRate(1);
		holder.notifyDataSetChanged();
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_data", bean);
		holder.fragment.openActivity(ReceiveResumeActivity.class, bundle);
	}

}
