/*
 * Makes NotifyResumeFragment reload on any click, ignoring which view was clicked.
 */
package com.quabenor.android.activity.message;

import android.view.View;

class NotifyResumeClickListener implements View.OnClickListener {

	final NotifyResumeFragment fragment;

	NotifyResumeClickListener(final NotifyResumeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.reload();
	}

}
