/*
 * Timer task that starts a new MainActivity.RefreshTask on each run, but only when the network is
 * available. Offline runs are skipped.
 */
package com.quabenor.android.activity;

import com.quabenor.android.util.NetworkUtils;

import java.util.TimerTask;

class MainRefreshTask extends TimerTask {

    final MainActivity activity;

    MainRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
	public void run() {
		if (NetworkUtils.isNetworkAvailable(this.activity)) {
			this.activity.new RefreshTask().execute();
		}
	}
}
