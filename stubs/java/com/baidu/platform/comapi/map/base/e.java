/*
 * Stand-in for the map SDK's map controller: it owns the renderer, adds layers, keeps the map type
 * and the popup layer's id (a), and passes the view's size to the renderer.
 */
package com.baidu.platform.comapi.map.base;

public class e implements h.a_2 {
	public enum a_2 {
		DEFAULT
	}

	public int a;
	private final com.baidu.platform.comjni.map.basemap.a_2 renderer = new com.baidu.platform.comjni.map.basemap.a_2();
	private final com.baidu.platform.comapi.map.base.a_2 view;
	private a_2 mapType;

	public e(com.baidu.platform.comapi.map.base.a_2 view) {
		this.view = view;
	}

	/** Adds a base layer; answers its id. */
	public int a(String name) {
		return renderer.a(0, 0, name);
	}

	public void a(a_2 type) {
		mapType = type;
	}

	public com.baidu.platform.comjni.map.basemap.a_2 b() {
		return renderer;
	}

	/** Metres a pixel spans at the equator. */
	public double c() {
		return renderer.c();
	}

	/** Redraws a layer and the view. */
	public void d(int layerId) {
		renderer.b(layerId);
		view.postInvalidate();
	}

	@Override
	public void a(int width, int height) {
		renderer.d(width, height);
	}
}
