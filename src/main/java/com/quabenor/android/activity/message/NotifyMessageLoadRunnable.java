/*
 * Starts MessageLoadTask for the next batch when online, unless the fragment is loading or
 * allLoaded is set. Offline it shows a no-signal toast. onLoadComplete always runs.
 */
package com.quabenor.android.activity.message;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class NotifyMessageLoadRunnable implements Runnable {

	final NotifyMessageFragment fragment;

	NotifyMessageLoadRunnable(final NotifyMessageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
			if (!fragment.loading && !fragment.allLoaded) {
				fragment.new MessageLoadTask().execute();
			}
		} else {
			fragment.showToast(R.string.NoSignalException);
		}
		fragment.onLoadComplete();
	}

}
