/*
 * Stand-in for Baidu's search service (MKSearch), a server: its key is refused (see BMapManager), so
 * reverse geocoding answers no result and the refused key's state, on the main looper.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	public void reverseGeocode(GeoPoint point) {
		final MKSearchListener listener = this.listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(null, BMapManager.KEY_REFUSED);
			}
		});
	}
}
