/*
 * Logo item whose constructor fixes its type as logo, a constant GeoPoint, and the values j = 0
 * and k = 1. The bitmap is set through b, which forwards to the parent a(bitmap).
 */
package com.baidu.platform.comapi.map.a;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.base.o;

/**
 * 显示Logo数据模型
 * 
 *
 */
public class h extends o {
	
	/**
	 * 构造logo图片
	 */
	public h() {
		h = com.baidu.platform.comapi.map.base.n.a_2.logo;
		g = new GeoPoint(39945000, 116404000);
		j = 0.0f;
		k = 1.0f;
	}

	/**
	 *  设置logo图
	 * @param bitmap logo图片
	 */
	public void b(Bitmap bitmap){
		super.a(bitmap);
	}
	
}
