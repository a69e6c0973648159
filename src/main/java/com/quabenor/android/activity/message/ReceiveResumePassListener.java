/*
 * Dialog button handler that starts ReceiveResumeActivity's inner ChangeRateTask with the pass
 * rating. Which button was pressed is ignored.
 */
package com.quabenor.android.activity.message;

import android.content.DialogInterface;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

/**
 * 接收简历消息提示框的按钮点击处理
 * 
 */
class ReceiveResumePassListener implements DialogInterface.OnClickListener {
	
	final ReceiveResumeActivity activity;
	
	ReceiveResumePassListener(ReceiveResumeActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Sends RATE_PASS only when a network is available. Offline, no request starts and the user
		// just gets a no-signal toast.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			// The task is created on activity as its outer instance, so it runs against that
			// screen.
			activity.new ChangeRateTask(ReceiveResumeActivity.RATE_PASS).execute();
		} else {
			activity.showToast(R.string.NoSignalException);
		}
	}
	
}
