/* Stand-in for Baidu's map engine listener (MKGeneralListener): network and key (licence) states. */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
