/*
 * Dialog button handler that starts ReceiveResumeActivity's inner ChangeRateTask with the not-pass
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
class ReceiveResumeNotPassListener implements DialogInterface.OnClickListener {
	
	/**
	 * Package-visible. It is also the outer instance the inner task is created on.
	 */
	final ReceiveResumeActivity activity;
	
	ReceiveResumeNotPassListener(ReceiveResumeActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Same flow as the other dialog listener, but with RATE_NOT_PASS. Offline, no request starts
		// and only a no-signal toast appears.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			activity.new ChangeRateTask(ReceiveResumeActivity.RATE_NOT_PASS).execute();
		} else {
			activity.showToast(R.string.NoSignalException);
		}
	}
	
}
