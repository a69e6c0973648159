/*
 * Runs as the delayed pull-to-refresh step of the talent list. With a network it marks a refresh,
 * rewinds to page 1 and reloads; otherwise it shows a no-signal toast. Both paths end the refresh
 * indicator.
 */
package com.quabenor.android.activity.more;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class GrabTalentsRefreshRunnable implements Runnable {

	final GrabTalentsActivity activity;

	GrabTalentsRefreshRunnable(GrabTalentsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if(NetworkUtils.isNetworkAvailable(activity)){
			activity.isRefresh=true;
			activity.pageNo=1;
			activity.finishRefresh();
			activity.new LoadTalentsTask().execute();
		}else{
			activity.showToast(R.string.NoSignalException);
			activity.finishRefresh();
		}
	}
}
