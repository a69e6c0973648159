/*
 * Starts loading the next page of messages for MessageFragment when the network is up, and
 * otherwise shows a no-signal toast.
 */
package com.quabenor.android.activity.message;

import android.widget.Toast;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class MessageLoadRunnable implements Runnable {

    final MessageFragment fragment;

    MessageLoadRunnable(final MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
            // No task starts while one is already running or after noMoreData is set, which
            // prevents duplicate page requests.
            if (!fragment.loading && !fragment.noMoreData) {
                fragment.new LoadMessagesTask().execute();
            }
        } else {
            Toast.makeText(fragment.getActivity(), R.string.NoSignalException, Toast.LENGTH_SHORT).show();
        }

        // finishRefresh runs on every path, even when no task was started.
        fragment.finishRefresh();
    }
}
