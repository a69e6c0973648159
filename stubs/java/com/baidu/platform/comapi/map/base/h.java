/* Stand-in for the map SDK's drawing surface: its listener (a_2) hears the surface's size. */
package com.baidu.platform.comapi.map.base;

public interface h {
	interface a_2 {
		void a(int width, int height);
	}
}
