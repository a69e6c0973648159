package com.quabenor.android.activity;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class PrivateLetterReloadRunnable implements Runnable {

    final PrivateLetterActivity activity;

    PrivateLetterReloadRunnable(PrivateLetterActivity activity) {
        this.activity = activity;
    }

    @Override
	public void run() {
		if (NetworkUtils.isNetworkAvailable(this.activity)) {
			// Marks a refresh before starting the load. Offline, nothing is loaded: a toast
			// appears and the header closes.
			this.activity.isRefreshing = true;
			this.activity.onRefreshComplete();
			this.activity.new LoadLettersTask().execute();
		} else {
			this.activity.showToast(R.string.NoSignalException);
			this.activity.onRefreshComplete();
		}
	}

}
