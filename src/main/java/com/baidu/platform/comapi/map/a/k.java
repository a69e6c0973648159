/*
 * Popup item whose type is popup, with j = 0.5 and k = 1. The five ints a to e are filled in by
 * f.a() and written to the bundle: y offset, region count, and left, middle and right click
 * widths.
 */
package com.baidu.platform.comapi.map.a;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.baidu.platform.comapi.map.base.o;

/**
 * 弹出泡泡的数据模型
 *
 */
public class k extends o {
	int a;
	int b;
	int c;
	int d;
	int e;
	
	/**
	 * 构造弹出泡泡的数据模型
	 */
	public k() {
		this.h = com.baidu.platform.comapi.map.base.n.a_2.popup;
		this.j = 0.5f;
		this.k = 1.0f;
		
	}
	/**
	 * 设置弹出泡泡要显示的图片
	 * @param bitmap 弹出泡泡图片
	 */
	public void b(Bitmap bitmap){
		super.a(bitmap);
	}
	
	@Override
	protected Bundle a(Bundle bundle) {
        super.a(bundle);
        
        bundle.putInt("y_offset", this.a);
        bundle.putInt("click_region_count", this.b);
        bundle.putInt("left_click_width", this.c);
        bundle.putInt("middle_click_width", this.d);
        bundle.putInt("right_click_width", this.e);
        
        return bundle;
    }

}
