/* Stand-in for the map SDK's controller of map view c. */
package com.baidu.platform.comapi.map.a;

public class d extends com.baidu.platform.comapi.map.base.e {
	public d(c view) {
		super(view);
	}
}
