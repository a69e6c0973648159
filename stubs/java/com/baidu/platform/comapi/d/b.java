/* Stand-in for the map SDK's screen facts: the density and dpi of this device's display. */
package com.baidu.platform.comapi.d;

import android.content.res.Resources;

public class b {
	public static final float E = Resources.getSystem().getDisplayMetrics().density;

	public static int q() {
		return Resources.getSystem().getDisplayMetrics().densityDpi;
	}
}
