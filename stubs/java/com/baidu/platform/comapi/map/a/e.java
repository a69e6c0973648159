/* Stand-in for the map SDK's base of the item models that carry a text and a Bundle (g, j, l, n). */
package com.baidu.platform.comapi.map.a;

import android.os.Bundle;

public abstract class e {
	public int mType;

	public abstract String a();

	public abstract void a(String text);

	public abstract Bundle b();
}
