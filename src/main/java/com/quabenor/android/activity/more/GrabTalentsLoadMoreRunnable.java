/*
 * Runs as the delayed load-more step of the talent list. When the network is up and no load is
 * running or finished, it starts the next page request.
 */
package com.quabenor.android.activity.more;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class GrabTalentsLoadMoreRunnable implements Runnable {

	final GrabTalentsActivity activity;

	GrabTalentsLoadMoreRunnable(GrabTalentsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if(NetworkUtils.isNetworkAvailable(activity)){
			// A request starts only when isLoading and noMoreData are both false.
			if(!activity.isLoading && !activity.noMoreData){
				activity.new LoadTalentsTask().execute();
			}
		} else {
			activity.showToast(R.string.NoSignalException);
		}
		// Reached on every path, so the list indicator stops even when no request is started.
		activity.finishRefresh();
	}
}
