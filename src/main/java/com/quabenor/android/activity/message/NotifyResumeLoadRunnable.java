/*
 * Requests the next batch of received resumes through ResumeLoadTask when the network is up,
 * unless NotifyResumeFragment is already loading or has everything loaded. Offline it shows a
 * no-signal toast.
 */
package com.quabenor.android.activity.message;

import com.quabenor.android.R;
import com.quabenor.android.util.NetworkUtils;

class NotifyResumeLoadRunnable implements Runnable {

    final NotifyResumeFragment fragment;

    NotifyResumeLoadRunnable(final NotifyResumeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
            if (!fragment.loading && !fragment.allLoaded) {
                fragment.new ResumeLoadTask().execute();
            }
        } else {
            fragment.showToast(R.string.NoSignalException);
        }

        // Reached on every path, including when no task was started.
        fragment.onLoadComplete();
    }

}
