/*
 * Delayed load-more step for the collected-talents list. It starts LoadTalentsTask only with a
 * network and while loading and noMoreData are both false.
 */
package com.quabenor.android.activity.more;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class TalentsCollectionLoadMoreRunnable implements Runnable {

	final TalentsCollectionActivity activity;

	TalentsCollectionLoadMoreRunnable(TalentsCollectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if(NetworkUtils.isNetworkAvailable(activity)){
			if(!activity.loading && !activity.noMoreData){
				activity.new LoadTalentsTask().execute();
			}
		}else {
			activity.showToast(R.string.NoSignalException);
		}
		// Reached on every path, so the indicators stop even when no task starts.
		activity.stopLoading();
	}
	
}
