/* Stand-in for the map SDK's kinds of image items. */
package com.baidu.platform.comapi.map.base;

public class n {
	public enum a_2 {
		logo, popup
	}
}
