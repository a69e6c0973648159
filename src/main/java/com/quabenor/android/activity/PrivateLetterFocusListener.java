/*
 * When the watched view gains focus, scrolls the letter list to its last entry, for example index
 * 4 of five letters. Losing focus, or an empty list, does nothing.
 */
package com.quabenor.android.activity;

import android.view.View;

class PrivateLetterFocusListener implements View.OnFocusChangeListener {

    final PrivateLetterActivity activity;

    PrivateLetterFocusListener(PrivateLetterActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			int count = this.activity.letters.size();
			if (count > 0) {
				this.activity.listView.setSelection(count - 1);
			}
		}
	}

}
