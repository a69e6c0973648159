/*
 * Reloads NotifyMessageFragment on any click, whatever the id of the view that was clicked.
 */
package com.quabenor.android.activity.message;

import android.view.View;

class NotifyMessageClickListener implements View.OnClickListener {

	final NotifyMessageFragment fragment;

	NotifyMessageClickListener(final NotifyMessageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.reload();
	}

}
