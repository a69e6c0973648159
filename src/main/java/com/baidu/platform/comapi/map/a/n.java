/*
 * Overlay data item that holds a type, a text and a Bundle set by a(Bundle).
 */
package com.baidu.platform.comapi.map.a;

import android.os.Bundle;

/**
 * 携带文本和Bundle参数的覆盖物数据模型类
 *
 */
public class n extends e {
	Bundle d = null;
	String a = null;
	static n e = null;
	
	/**
	 * 构造覆盖物数据模型
	 * @param type 数据模型类型
	 */
	public n(int type) {
		this.mType = type;
	}

	@Override
	public String a() {
		return a;
	}
	
	@Override
	public Bundle b() {
		return d;
	}
	
	
	/**
	 * 设置附加的Bundle参数
	 */
	public void a(Bundle bundle) {
		this.d = bundle;
	}
	
	/**
	 * A null text is ignored, so an earlier text is kept.
	 */
	@Override
	public void a(String text) {
		if (text != null) {
			a = text;
		}
	}
}
