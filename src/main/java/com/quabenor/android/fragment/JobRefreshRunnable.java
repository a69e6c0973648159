/*
 * Restarts the job list from the first page when a network is present, and otherwise shows the
 * no-signal toast.
 */
package com.quabenor.android.fragment;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class JobRefreshRunnable implements Runnable {

	final JobFragment fragment;

	JobRefreshRunnable(JobFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
			// Both are set before the task starts, so it loads page 1 as a refresh.
			fragment.refreshing = true;
			fragment.pageIndex = 1;
			// finishLoading runs exactly once on either path: before the task here, after the
			// toast when offline.
			fragment.finishLoading();
			fragment.new LoadJobsTask().execute();
		} else {
			fragment.showToast(R.string.NoSignalException);
			fragment.finishLoading();
		}
	}

}
