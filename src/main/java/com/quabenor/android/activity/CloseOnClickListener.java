/*
 * Click listener that finishes the CheckResumeActivity it was built with, whichever view is
 * clicked.
 */
package com.quabenor.android.activity;

import android.view.View;

class CloseOnClickListener implements View.OnClickListener {
	final CheckResumeActivity activity;
	
	CloseOnClickListener(CheckResumeActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
