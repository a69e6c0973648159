/* Stand-in for Baidu's geographic point (GeoPoint): latitude and longitude in millionths of a degree. */
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
	private int a;
	private int b;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		a = latitudeE6;
		b = longitudeE6;
	}

	public int getLatitudeE6() {
		return a;
	}

	public int getLongitudeE6() {
		return b;
	}

	public void setLatitudeE6(int latitudeE6) {
		a = latitudeE6;
	}

	public void setLongitudeE6(int longitudeE6) {
		b = longitudeE6;
	}
}
