/*
 * Runs as the delayed pull-to-refresh step of the job list. With a network it marks a refresh,
 * rewinds pageNo to 1 and reloads; otherwise it shows a no-signal toast. Both paths end the
 * refresh indicator.
 */
package com.quabenor.android.activity.more;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class MyQuabeNorRefreshRunnable implements Runnable {

	final MyQuabeNorActivity activity;

	MyQuabeNorRefreshRunnable(MyQuabeNorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (NetworkUtils.isNetworkAvailable(activity)) {
			activity.isRefresh = true;
			activity.pageNo = 1;
			activity.finishRefresh();
			activity.new LoadJobsTask().execute();
		} else {
			activity.showToast(R.string.NoSignalException);
			activity.finishRefresh();
		}
	}

}
