/*
 * Stand-in for the map SDK's overlay: one layer of a map view (its id is given when the overlay is
 * added to the view's overlays) and the items on it, kept in memory.
 */
package com.baidu.platform.comapi.map.base;

import java.util.ArrayList;
import java.util.List;

public class p {
	public int mType;
	public String c_3;
	public int mLayerID;
	public final List<o> mItems = new ArrayList<o>();
	protected final e a;

	public p(a_2 mapView) {
		a = mapView.a;
	}

	public void a(o item) {
		mItems.add(item);
	}

	public void c(o item) {
		mItems.remove(item);
	}
}
