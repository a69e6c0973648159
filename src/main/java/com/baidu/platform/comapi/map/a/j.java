/*
 * Label item whose a(String) ignores null. Its b() builds a new Bundle from the int fields on each
 * call.
 */
package com.baidu.platform.comapi.map.a;

import android.os.Bundle;

/**
 * 标注数据模型，参数包含精度标志与中心点
 * 
 *
 */
public class j extends e {
    static j d = null;
    String a = null;
    int e = 0;
    int f = 0;
    int g = 0;
    int h = 0;
    
    public j(int type) {
        this.mType = type;
    }

    @Override
    public String a() {
    	return a;
    }
    
    @Override
    public void a(String label) {
    	if (label != null) {
    		a = label;
    	}
    }
    
	/**
	 * accFlag and centerFlag are always put in the bundle. centerX and centerY are added only when
	 * f is 1, so for f = 0 the bundle has two keys.
	 */
	@Override
	public Bundle b() {
		Bundle bundle = new Bundle();
   
    	bundle.putInt("accFlag", e);
		bundle.putInt("centerFlag", f);
		if (f == 1) {
			bundle.putInt("centerX", g);
			bundle.putInt("centerY", h);
		}
		return bundle;
	}
}
