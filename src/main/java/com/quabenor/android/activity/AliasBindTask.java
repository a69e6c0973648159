/*
 * Adds the current user's id as a push alias of type "uid" off the UI thread. doInBackground runs
 * addPushAlias, and its boolean result is passed on the UI thread through onPostExecute to
 * onAliasBound, which does nothing here.
 */
package com.quabenor.android.activity;

import android.os.AsyncTask;

import com.quabenor.android.util.UserUtils;
import com.umeng.message.PushAgent;

/**
 * 推送绑定任务
 */
class AliasBindTask extends AsyncTask<Void, Void, Boolean> {
    final MainActivity activity;

    private final PushAgent pushAgent;

    AliasBindTask(MainActivity activity, PushAgent pushAgent) {
        this.activity = activity;
        this.pushAgent = pushAgent;
    }

	@Override
	protected Boolean doInBackground(Void... params) {
		return addPushAlias(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onAliasBound(result);
	}

	protected Boolean addPushAlias(Void... params) {
		boolean success = false;
		try {
            // The id is turned into text by concatenation. Any exception from the lookup or the
            // push agent gives false.
            success = pushAgent.addAlias(UserUtils.getUid(activity)+"", "uid");
        } catch (Exception e) {
            success = false;
        }
		return success;
	}

    protected void onAliasBound(Boolean result) {

    }
}
