/*
 * Stand-in for the map engine's native drawing object: a renderer with no screen of its own. It keeps
 * the layers in memory and turns coordinates into screen points with a linear formula: the fixed
 * centre (116.404 E, 39.945 N) sits in the middle of the view, 10 millionths of a degree a pixel,
 * y growing southwards. Answers are JSON, as the callers read them.
 */
package com.baidu.platform.comjni.map.basemap;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
	private static final int CENTRE_LONGITUDE_E6 = 116404000;
	private static final int CENTRE_LATITUDE_E6 = 39945000;
	private static final int E6_PER_PIXEL = 10;
	/** Metres in a millionth of a degree of longitude at the equator. */
	private static final double METRES_PER_E6 = 0.1113194908;
	private final List<Layer> layers = new ArrayList<Layer>();
	private int width;
	private int height;

	static class Layer {
		final int type;
		final int z;
		final String name;
		boolean show = true;
		boolean click;
		String data;

		Layer(int type, int z, String name) {
			this.type = type;
			this.z = z;
			this.name = name;
		}
	}

	/** Adds a layer and answers its id (from 1). */
	public int a(int type, int z, String name) {
		layers.add(new Layer(type, z, name));
		return layers.size();
	}

	public void a(int id, boolean click) {
		layers.get(id - 1).click = click;
	}

	public void b(int id, boolean show) {
		layers.get(id - 1).show = show;
	}

	/** Redraws a layer: with no screen there is nothing to paint, its items stay with its overlay. */
	public void b(int id) {
	}

	public void c(int id, String data) {
		layers.get(id - 1).data = data;
	}

	/** The view's size, whose middle the centre is drawn at. */
	public void d(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Metres a pixel spans at the equator. */
	public double c() {
		// A fixed 1.113194908 metres a pixel at every zoom, while Baidu's engine changes the scale
		// with the zoom.
		return E6_PER_PIXEL * METRES_PER_E6;
	}

	/**
	 * The centre and scale stay fixed, while Baidu's engine projects from the map's current centre
	 * and zoom. With a 480 by 800 view, (116405000, 39944000) gives scrx 340 and scry 500; the
	 * integer division truncates toward zero.
	 */
	public String b(int lonE6, int latE6) {
		return "{\"scrx\":" + (width / 2 + (lonE6 - CENTRE_LONGITUDE_E6) / E6_PER_PIXEL) + ",\"scry\":"
				+ (height / 2 - (latE6 - CENTRE_LATITUDE_E6) / E6_PER_PIXEL) + "}";
	}

	public String a(int x, int y) {
		return "{\"geox\":" + (CENTRE_LONGITUDE_E6 + (x - width / 2) * E6_PER_PIXEL) + ",\"geoy\":"
				+ (CENTRE_LATITUDE_E6 - (y - height / 2) * E6_PER_PIXEL) + "}";
	}
}
