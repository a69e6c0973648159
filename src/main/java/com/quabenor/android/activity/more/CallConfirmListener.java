/*
 * OK handler for the call confirmation built by PhoneFeeTask. It holds the task only to reach its
 * activity, along with the number to dial.
 */
package com.quabenor.android.activity.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class CallConfirmListener implements DialogInterface.OnClickListener {

	final TalentResumeActivity.PhoneFeeTask task;
	private final String tel;

	CallConfirmListener(TalentResumeActivity.PhoneFeeTask task, String tel) {
		this.task = task;
		// The number is fixed when the dialog is built.
		this.tel = tel;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// OK opens the dialer on the number; the user places the call there.
		task.activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

}
