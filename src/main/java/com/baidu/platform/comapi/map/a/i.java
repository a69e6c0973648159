/*
 * Overlay layer of type 31 named "logo". It holds the h item set by addLogo through a(h).
 */
package com.baidu.platform.comapi.map.a;

import com.baidu.platform.comapi.map.base.p;

/**
 * 提供在地图上显示Logo的方法
 * 
 *
 */
public class i extends p {
	public i(c mapView) {
		super(mapView);
		mType = 31;
		c_3 = "logo";
	}
	
	/**
	 * 设置logo数据
	 * @param item logo数据模型
	 */
	public void a(h item) {
		super.a(item);
	}
}
