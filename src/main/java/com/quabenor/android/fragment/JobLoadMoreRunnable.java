/*
 * Runs a pull-up load of the next job page when a network is present. When offline it shows the
 * no-signal toast instead.
 */
package com.quabenor.android.fragment;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class JobLoadMoreRunnable implements Runnable {

	final JobFragment fragment;

	JobLoadMoreRunnable(JobFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
			// Starts a request only when loading and noMoreData are both false.
			if (!fragment.loading && !fragment.noMoreData) {
				fragment.new LoadJobsTask().execute();
			}
		} else {
			fragment.showToast(R.string.NoSignalException);
		}
		// finishLoading is called on every path, including when no task was started.
		fragment.finishLoading();
	}

}
