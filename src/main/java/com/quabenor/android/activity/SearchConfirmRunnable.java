/*
 * Finishes a search with the typed text as extra_data. When toGrabTalents is set, it opens
 * GrabTalentsActivity with that text; otherwise it returns the text to the caller with RESULT_OK.
 */
package com.quabenor.android.activity;

import android.app.Activity;
import android.content.Intent;

import com.quabenor.android.activity.more.GrabTalentsActivity;

class SearchConfirmRunnable implements Runnable {

    final SearchActivity activity;

    SearchConfirmRunnable(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
	public void run() {
		Intent intent = new Intent();
		intent.putExtra("extra_data", this.activity.searchEdit.getText().toString());
		if (this.activity.toGrabTalents) {
			intent.setClass(this.activity, GrabTalentsActivity.class);
			this.activity.startActivity(intent);
		} else {
			this.activity.setResult(Activity.RESULT_OK, intent);
		}
		// The search screen closes in both cases.
		this.activity.finish();
	}
}
