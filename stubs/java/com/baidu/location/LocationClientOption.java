/* Stand-in for Baidu's location options (LocationClientOption): the settings a client is given. */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Battery_Saving
	}

	LocationMode a;
	int b;
	boolean c;
	int d;
	boolean e;
	String f;

	public void setLocationMode(LocationMode mode) {
		a = mode;
	}

	public void setPriority(int priority) {
		b = priority;
	}

	public void setOpenGps(boolean openGps) {
		c = openGps;
	}

	public void setScanSpan(int scanSpan) {
		d = scanSpan;
	}

	public void disableCache(boolean disable) {
		e = disable;
	}

	public void setCoorType(String coorType) {
		f = coorType;
	}
}
