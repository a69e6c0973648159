/*
 * Restarts MessageFragment's list from page 1 when online. It sets refreshing, resets the page,
 * calls finishRefresh and then starts LoadMessagesTask.
 */
package com.quabenor.android.activity.message;

import android.widget.Toast;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class MessageRefreshRunnable implements Runnable {

	final MessageFragment fragment;

	MessageRefreshRunnable(final MessageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
			fragment.refreshing = true;
			fragment.page = 1;
			fragment.finishRefresh();
			fragment.new LoadMessagesTask().execute();
		} else {
			// Offline, only the toast and finishRefresh run, and page and refreshing keep their
			// values.
			Toast.makeText(fragment.getActivity(), R.string.NoSignalException, Toast.LENGTH_SHORT).show();
			fragment.finishRefresh();
		}
	}

}
