/*
 * Stand-in for the map SDK's image item: position g, kind h, anchor (j, k) as fractions of the image,
 * and a copy of the image, so the caller may recycle its own bitmap.
 */
package com.baidu.platform.comapi.map.base;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class o {
	public GeoPoint g;
	public n.a_2 h;
	public float j;
	public float k;
	public Bitmap bitmap;

	public void a(Bitmap bitmap) {
		this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** Puts the item's fields into bundle, the form the engine takes items in. */
	protected Bundle a(Bundle bundle) {
		bundle.putInt("x", g.getLongitudeE6());
		bundle.putInt("y", g.getLatitudeE6());
		bundle.putString("ty", h.name());
		bundle.putFloat("anchor_x", j);
		bundle.putFloat("anchor_y", k);
		bundle.putInt("image_width", bitmap.getWidth());
		bundle.putInt("image_height", bitmap.getHeight());
		return bundle;
	}
}
