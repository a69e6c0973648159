/* Stand-in for Baidu's location fix (BDLocation): a latitude and a longitude. */
package com.baidu.location;

public class BDLocation {
	private final double a;
	private final double b;

	public BDLocation(double latitude, double longitude) {
		a = latitude;
		b = longitude;
	}

	public double getLatitude() {
		return a;
	}

	public double getLongitude() {
		return b;
	}
}
