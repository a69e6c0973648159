/*
 * Runs as the delayed load-more step of the job list. When the network is up and no load is
 * running or finished, it starts the next LoadJobsTask page.
 */
package com.quabenor.android.activity.more;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class MyQuabeNorLoadMoreRunnable implements Runnable {

	final MyQuabeNorActivity activity;

	MyQuabeNorLoadMoreRunnable(MyQuabeNorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (NetworkUtils.isNetworkAvailable(activity)) {
			// Starts a request only when isLoading and noMoreData are both false.
			if (!activity.isLoading && !activity.noMoreData) {
				activity.new LoadJobsTask().execute();
			}
		} else {
			activity.showToast(R.string.NoSignalException);
		}
		// Reached on every path, so the indicator stops even when no request is started.
		activity.finishRefresh();
	}

}
