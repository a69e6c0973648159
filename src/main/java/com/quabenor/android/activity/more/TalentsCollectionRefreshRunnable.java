/*
 * Delayed pull-to-refresh step for the collected-talents list. With a network it sets refreshing
 * and rewinds pageIndex to 1, so the reply replaces the list, then starts the task; otherwise it
 * toasts. Both paths stop the indicators.
 */
package com.quabenor.android.activity.more;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class TalentsCollectionRefreshRunnable implements Runnable {

	final TalentsCollectionActivity activity;

	TalentsCollectionRefreshRunnable(TalentsCollectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if(NetworkUtils.isNetworkAvailable(activity)){
			activity.refreshing = true;
			activity.pageIndex = 1;
			activity.stopLoading();
			activity.new LoadTalentsTask().execute();
		}else {
			activity.showToast(R.string.NoSignalException);
			activity.stopLoading();
		}
	}
	
}
