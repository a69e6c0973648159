/*
 * Loads the next page of letters when online, no load is running and more data remains. Offline,
 * it shows a no-signal toast.
 */
package com.quabenor.android.activity;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class PrivateLetterLoadMoreRunnable implements Runnable {

    final PrivateLetterActivity activity;

    PrivateLetterLoadMoreRunnable(PrivateLetterActivity activity) {
        this.activity = activity;
    }

    @Override
	public void run() {
		if (NetworkUtils.isNetworkAvailable(this.activity)) {
			if (!this.activity.isLoading && !this.activity.noMoreData) {
				this.activity.new LoadLettersTask().execute();
			}
		} else {
			this.activity.showToast(R.string.NoSignalException);
		}
		// The refresh indicator is closed in every case, even while a started load is still
		// running.
		this.activity.onRefreshComplete();
	}
}
