/*
 * Stand-in for the map SDK's layer data task: it holds the JSON data of one layer (type a, layer b,
 * controller c, data d) and hands it to the renderer on c().
 */
package com.baidu.platform.comapi.map.a;

public class b {
	final int a;
	int b;
	com.baidu.platform.comapi.map.base.e c;
	String d;

	public b(int type) {
		a = type;
	}

	public void a(int layerId, com.baidu.platform.comapi.map.base.e controller) {
		b = layerId;
		c = controller;
	}

	public void a(String data) {
		d = data;
	}

	public void c() {
		c.b().c(b, d);
	}
}
