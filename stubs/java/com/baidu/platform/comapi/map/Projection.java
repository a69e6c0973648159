/* Stand-in for Baidu's map projection (Projection): geographic points to screen points and back. */
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);

	float metersToEquatorPixels(float meters);
}
