/*
 * Small Activity helpers: a short toast for a failed request's text, hiding the soft keyboard from
 * whichever view has focus, and a check that external storage is mounted.
 */
package com.quabenor.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quabenor.android.R;

public class AppUtils {
	/**
	 * Shows a failed request's status or message; an empty one reads as a server connection
	 * error.
	 */
	public static void showMessage(String statusOrMessage, Activity activity) {
		// TextUtils.isEmpty treats null and "" alike, so both show connect_server_exception. For
		// example, a ResponseBean left at its default status shows that text.
		String text = TextUtils.isEmpty(statusOrMessage)
				? activity.getString(R.string.connect_server_exception) : statusOrMessage;
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	public static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With nothing focused there is no window token to pass, so the keyboard is left alone.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static boolean hasSdCard() {
		// Only MEDIA_MOUNTED counts, so a read-only mount or a removed card returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
