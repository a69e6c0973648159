/* Stand-in for Baidu's location options (LocationClientOption): the settings a client is given. */
package com.baidu.location;

public class LocationClientOption {
	/**
	 * Only one mode here, while Baidu's enum also has high-accuracy and device-sensor modes.
	 */
	public enum LocationMode {
		Battery_Saving
	}

	LocationMode mode;
	int priority;
	boolean openGps;
	int scanSpan;
	boolean cacheDisabled;
	String coorType;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disable) {
		cacheDisabled = disable;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
