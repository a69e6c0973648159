/*
 * Confirm button of TalentResumeActivity's payment dialog. It closes the dialog and then starts
 * the activity's ContactTask.
 */
package com.quabenor.android.activity.more;

import android.app.Dialog;
import android.view.View;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class TalentResumePayListener implements View.OnClickListener {

	final TalentResumeActivity activity;
	private final Dialog dialog;

	TalentResumePayListener(TalentResumeActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the network check, so it is gone even when offline and no paid
		// contact request starts.
		dialog.dismiss();
		if (NetworkUtils.isNetworkAvailable(activity)) {
			// ContactTask takes no arguments, so whatever it sends comes from the activity's own
			// state.
			activity.new ContactTask().execute();
		} else {
			activity.showToast(R.string.NoSignalException);
		}
	}

}
