/* Stand-in for the map SDK's message centre: the layer data task registered for each type. */
package com.baidu.platform.comapi.map.a;

import java.util.HashMap;
import java.util.Map;

public class b_3 {
	static final Map<Integer, b> tasks = new HashMap<Integer, b>();

	public static void a(b task) {
		tasks.put(task.type, task);
	}
}
