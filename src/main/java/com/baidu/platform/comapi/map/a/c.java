/*
 * A map view that builds its projection and controller when constructed and shows the normal map
 * by default. When the listener is registered through a(listener), it adds four named base layers,
 * then a compass, a logo layer and a popup layer, in that order. The compass position is held in p
 * and q and sent to the compass object as a JSON dataset. MapProjection turns points between
 * longitude/latitude E6 values and screen pixels by parsing the JSON strings returned by the
 * drawing object.
 */
package com.baidu.platform.comapi.map.a;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.AttributeSet;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责显示地图的视图
 *
 */
public class c extends com.baidu.platform.comapi.map.base.a_2 {
	/**
	 * Built once in the constructor and returned by i(), so every caller shares this one
	 * projection instance.
	 */
	MapProjection k;
	
	/**
	 * Compass x and y, written by b(x, y); addCompass gives them their first values.
	 */
	int p;
	int q;
	/**
	 * Id returned for the "compass" entry; it is set only when that id is not zero.
	 */
	int n;
	i l;
	public f m;
	/**
	 * Stays null when the compass id is zero, and then b(x, y) only stores the position.
	 */
	b o;
	
	public c(Context context) {
		this(context, null);
	}
	
	public c(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 创建并设置地图控制器
		a(new d(this));
		// Keep this after a(new d(this)). MapProjection keeps the controller reference a that it is
		// given here.
		k = new MapProjection(a);
		// 默认显示普通地图
		a.a(com.baidu.platform.comapi.map.base.e.a_2.DEFAULT);
	}
	
	/**
	 * Reads one of two logo assets, decodes it, wraps it in an h item and adds it to an i layer.
	 * Any exception is printed and the view goes on without a logo.
	 */
	private void addLogo() {
		try {
			AssetManager astMgr = d.getAssets();
			InputStream is;
			// 专门的logo用于高分辨率屏显示
			if (com.baidu.platform.comapi.d.b.q() >= 180) {
				is = astMgr.open("logo_h.png");
			} else {
				is = astMgr.open("logo_l.png");
			}
			if (is == null) {
				return;
			}
			Bitmap logoBitmap = BitmapFactory.decodeStream(is);
			is.close();
			h item = new h();
			item.b(logoBitmap);
			// The layer must be in getOverlays() before the item is set on it and before its
			// mLayerID is handed to the drawing object.
			l = new i(this);
			getOverlays().add(l);
			l.a(item);
			a.b().b(l.mLayerID);
			logoBitmap.recycle();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void addPopupLayer() {
		m = new f(this);
		getOverlays().add(m);
		// Stores the popup layer id in the shared object a, so the popup layer can be found there
		// later.
		a.a = m.mLayerID;
	}
	
	private void addCompass() {
		com.baidu.platform.comjni.map.basemap.a_2 mapDrawing = a.b();
		int id = mapDrawing.a(0, 0, "compass");
		if(id != 0) {
			n = id;
			mapDrawing.b(id, true);
			mapDrawing.a(id, true);
			
			o = new b(20);
			o.a(n, b());
			b_3.a(o);
		}
		// The constant is scaled and the cast drops the fraction; with a multiplier of 1.5, p = 54
		// and q = 60. b(p, q) runs even when no compass was created.
		p = (int) (36.0F * com.baidu.platform.comapi.d.b.E);
		q = (int) (40.0F * com.baidu.platform.comapi.d.b.E);
		b(p, q);
	}
	
	@Override
    public void a(com.baidu.platform.comapi.map.base.h.a_2 listener) {
        // The four base layers are added in the order map, its, mappoi, itsevent, and the first
        // one that returns 0 throws. The compass, logo and popup layers are added only after all
        // four succeed, and the popup layer is added last.
        super.a(listener);
        if(a.a("map") == 0) {
            throw new RuntimeException("add base map layer failed");
        } else if(a.a("its") == 0) {
            throw new RuntimeException("add its layer failed");
        } else if(a.a("mappoi") == 0) {
            throw new RuntimeException("add poimark layer failed");
        } else if(a.a("itsevent") == 0) {
            throw new RuntimeException("add itsevent layer failed");
        }
		addCompass();
		addLogo();
		addPopupLayer();
	}
	
	/**
	 * 设置指南针位置
	 */
	public void b(int x, int y) {
		p = x;
		q = y;
		// For x = 54 and y = 60 this gives {"dataset":[{"x":54,"y":60,"hidetime":1000}]}. The
		// fields are assigned before the null check, so the position is kept even with no compass.
		String args = String.format("{\"dataset\":[{\"x\":%d,\"y\":%d,\"hidetime\":1000}]}", p, q);
		if(o != null) {
			o.a(args);
			o.c();
		}
    }


	/**
	 * 获取地图当前投影类
	 */
	@Override
	public Projection i() {
		return k;
	}
	
	static class MapProjection implements Projection {
		private com.baidu.platform.comapi.map.base.e a = null;
		public MapProjection(com.baidu.platform.comapi.map.base.e ctrl) {
			a = ctrl;
		}
		
		/**
		 * 经纬度坐标点转换为屏幕坐标点
		 */
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if(in == null) {
				return null;
			}
			if(out == null) {
				out = new Point(0, 0);
			}
			com.baidu.platform.comjni.map.basemap.a_2 mapDrawing = a.b();
			if(mapDrawing == null) {
				return out;
			}
			String result = mapDrawing.b(in.getLongitudeE6(), in.getLatitudeE6());
			if(result == null) {
				return out;
			}
			try {
				JSONObject obj = new JSONObject(result);
				out.x = obj.getInt("scrx");
				out.y = obj.getInt("scry");
			} catch(JSONException ex) {
				ex.printStackTrace();
			}
			 
			return out;
		}
		
		/**
		 * 屏幕坐标点转换为经纬度坐标点
		 */
		@Override
		public GeoPoint fromPixels(int x, int y) {
			String result = a.b().a(x, y);
			GeoPoint geoPoint = new GeoPoint(0, 0);
			if(result != null) {
				try {
					JSONObject json = new JSONObject(result);
					geoPoint.setLongitudeE6(json.getInt("geox"));
					geoPoint.setLatitudeE6(json.getInt("geoy"));
					return geoPoint;
				} catch(JSONException ex) {
					ex.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * 将赤道上的实际米数转换为像素个数
		 */
		@Override
		public float metersToEquatorPixels(float meters) {
			// Divides by the value that a.c() returns; for example 100 meters with a value of 2
			// gives 50 pixels.
			return (float) (meters / a.c());
		}
	}
}
