/* Stand-in for Baidu's address parts of a geocoding answer (MKGeocoderAddressComponent). */
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	public String city;
}
