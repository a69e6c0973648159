/* Stand-in for Baidu's geocoding answer (MKAddrInfo). */
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents;
}
