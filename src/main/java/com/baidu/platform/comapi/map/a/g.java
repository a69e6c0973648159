/*
 * Overlay data item that holds a type, a text and a Bundle. Unlike l and n, its a(String) also
 * stores null.
 */
package com.baidu.platform.comapi.map.a;

import android.os.Bundle;

/**
 * 携带文本和Bundle参数的覆盖物数据模型类
 *
 */
public class g extends e {
	Bundle e = null;
	String d = null;
	static g a = null;
	
	/**
	 * 构造覆盖物数据模型
	 * @param type 数据模型类型
	 */
	public g(int type) {
		this.mType = type;
	}

	@Override
	public String a() {
		return d;
	}
	
	@Override
	public Bundle b() {
		return e;
	}
	
	/**
	 * 设置附加的Bundle参数
	 */
	public void a(Bundle bundle) {
		this.e = bundle;
	}
	
	@Override
	public void a(String text) {
		d = text;
	}
}
