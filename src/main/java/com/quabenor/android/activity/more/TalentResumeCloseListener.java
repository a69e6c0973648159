/*
 * Click handler that dismisses the dialog given at construction; the activity stays on screen.
 */
package com.quabenor.android.activity.more;

import android.app.Dialog;
import android.view.View;

class TalentResumeCloseListener implements View.OnClickListener {

	final TalentResumeActivity activity;
	private final Dialog dialog;

	TalentResumeCloseListener(TalentResumeActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
