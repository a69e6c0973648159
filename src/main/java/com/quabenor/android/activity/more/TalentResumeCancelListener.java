/*
 * Click handler that dismisses the dialog passed to its constructor when its view is tapped,
 * leaving the activity itself open.
 */
package com.quabenor.android.activity.more;

import android.app.Dialog;
import android.view.View;

class TalentResumeCancelListener implements View.OnClickListener {

	final TalentResumeActivity activity;
	private final Dialog dialog;

	TalentResumeCancelListener(TalentResumeActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
