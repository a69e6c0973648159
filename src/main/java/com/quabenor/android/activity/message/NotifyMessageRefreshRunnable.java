/*
 * Restarts NotifyMessageFragment from page 1 with refreshing set, then starts MessageLoadTask when
 * the network is up.
 */
package com.quabenor.android.activity.message;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class NotifyMessageRefreshRunnable implements Runnable {

    final NotifyMessageFragment fragment;

    NotifyMessageRefreshRunnable(NotifyMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
            fragment.refreshing = true;
            fragment.page = 1;
            // onLoadComplete runs before the new task starts, and it also runs offline. On the
            // offline branch, page and refreshing are left as they were.
            fragment.onLoadComplete();
            fragment.new MessageLoadTask().execute();
        } else {
            fragment.showToast(R.string.NoSignalException);
            fragment.onLoadComplete();
        }
    }

}
