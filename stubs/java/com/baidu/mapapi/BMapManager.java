/*
 * Stand-in for Baidu's map engine manager (BMapManager). The engine starts (init answers true) and
 * the key check, a licence check, refuses: the listener hears a nonzero permission state on the
 * main looper. No key makes it pass.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {
	/** The permission state of a refused key. */
	public static final int KEY_REFUSED = 300;

	public BMapManager(Context context) {
	}

	public boolean init(final MKGeneralListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPermissionState(KEY_REFUSED);
			}
		});
		return true;
	}
}
