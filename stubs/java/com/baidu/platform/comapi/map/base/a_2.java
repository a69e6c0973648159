/*
 * Stand-in for the map SDK's map view base: an Android view holding the map controller (a) and the
 * overlays; an overlay added gets a layer of its type and name from the renderer.
 */
package com.baidu.platform.comapi.map.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2 extends View {
	protected final Context d;
	protected e a;
	private final List<p> overlays = new ArrayList<p>() {
		@Override
		public boolean add(p overlay) {
			overlay.mLayerID = a.b().a(overlay.mType, 0, overlay.c_3);
			return super.add(overlay);
		}
	};

	public a_2(Context context, AttributeSet attrs) {
		super(context, attrs);
		d = context;
	}

	/** Sets the map controller, which also hears the view's size. */
	public void a(h.a_2 listener) {
		a = (e) listener;
	}

	public e b() {
		return a;
	}

	public List<p> getOverlays() {
		return overlays;
	}

	public abstract Projection i();

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		a.a(width, height);
	}
}
