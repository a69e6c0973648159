/*
 * Stand-in for the map SDK's layer data task: it holds the JSON data of one layer (with its type,
 * layer id and controller) and hands it to the renderer on c().
 */
package com.baidu.platform.comapi.map.a;

public class b {
	final int type;
	int layerId;
	com.baidu.platform.comapi.map.base.e controller;
	String data;

	public b(int type) {
		this.type = type;
	}

	public void a(int layerId, com.baidu.platform.comapi.map.base.e controller) {
		this.layerId = layerId;
		this.controller = controller;
	}

	public void a(String data) {
		this.data = data;
	}

	public void c() {
		controller.b().c(layerId, data);
	}
}
