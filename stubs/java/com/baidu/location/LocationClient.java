/*
 * Stand-in for Baidu's location client (LocationClient), a device: start() posts one fix to the main
 * looper for the registered listeners, read from the System properties "baidu.location.lat" and
 * "baidu.location.lng"; no fix when they are unset. stop() drops a fix not yet delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> a = new ArrayList<BDLocationListener>();
	private final Handler b = new Handler(Looper.getMainLooper());
	private LocationClientOption c;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		a.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		c = option;
	}

	public void start() {
		String lat = System.getProperty("baidu.location.lat");
		String lng = System.getProperty("baidu.location.lng");
		if (lat == null || lng == null) {
			return;
		}
		final BDLocation fix = new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng));
		b.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(a)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	public void stop() {
		b.removeCallbacksAndMessages(null);
	}
}
