/*
 * Restarts NotifyResumeFragment's list when online: it marks the fragment refreshing, sets page to
 * 1, calls onLoadComplete, then starts ResumeLoadTask. Offline, only the toast and onLoadComplete
 * run.
 */
package com.quabenor.android.activity.message;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class NotifyResumeRefreshRunnable implements Runnable {

	final NotifyResumeFragment fragment;

	NotifyResumeRefreshRunnable(final NotifyResumeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
			fragment.refreshing = true;
			fragment.page = 1;
			fragment.onLoadComplete();
			fragment.new ResumeLoadTask().execute();
		} else {
			fragment.showToast(R.string.NoSignalException);
			fragment.onLoadComplete();
		}
	}

}
