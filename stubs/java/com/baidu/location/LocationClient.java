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
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is only stored and start() never reads it, so the scan span and GPS settings
	 * change nothing here, while Baidu's client follows them and repeats fixes every scan span.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		String lat = System.getProperty("baidu.location.lat");
		String lng = System.getProperty("baidu.location.lng");
		if (lat == null || lng == null) {
			return;
		}
		final BDLocation fix = new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng));
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}
