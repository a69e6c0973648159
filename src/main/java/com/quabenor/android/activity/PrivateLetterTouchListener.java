/*
 * On any touch of the watched view, clears focus from the send field and hides the soft keyboard.
 */
package com.quabenor.android.activity;

import android.view.MotionEvent;
import android.view.View;

import com.quabenor.android.util.AppUtils;

class PrivateLetterTouchListener implements View.OnTouchListener {

    final PrivateLetterActivity activity;

    PrivateLetterTouchListener(PrivateLetterActivity activity) {
        this.activity = activity;
    }

    @Override
	public boolean onTouch(View v, MotionEvent event) {
		this.activity.sendEdit.clearFocus();
		AppUtils.hideSoftKeyboard(this.activity);
		// Returning false leaves the event unconsumed, so the view still handles the touch.
		return false;
	}

}
