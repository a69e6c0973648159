/*
 * Timer task that, when online, sets refreshFirstPage and then starts a LoadLettersTask, so the
 * load is flagged as a first-page refresh. Offline ticks do nothing.
 */
package com.quabenor.android.activity;

import com.quabenor.android.util.NetworkUtils;

import java.util.TimerTask;

class PrivateLetterRefreshTask extends TimerTask {

    final PrivateLetterActivity activity;

    PrivateLetterRefreshTask(PrivateLetterActivity activity) {
        this.activity = activity;
    }

    @Override
	public void run() {
		if (NetworkUtils.isNetworkAvailable(this.activity)) {
			this.activity.refreshFirstPage = true;
			this.activity.new LoadLettersTask().execute();
		}
	}
}
