/*
 * Shows at most one popup on the map, built from one to three bitmaps joined side by side into a
 * single image. The width of each piece is stored on the k item as a click region, together with
 * the y offset. Showing a new popup removes the current one first, and b() hides it. After each
 * add or remove, the layer id is passed to a.d.
 */
package com.baidu.platform.comapi.map.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.base.p;

/**
 * 提供在地图上显示弹出泡泡的方法
 *
 */
public class f extends p {
	/**
	 * The popup now on the layer, or null when none is shown.
	 */
	private k popup;
	public f(c mapView) {
		super(mapView);
		mType = 21;
		c_3 = "popup";
	}
	/**
	 * 将一组图片横向拼接成一张图片
	 * @param bitmaps 图片列表
	 * @return 组合成的图片
	 */
	private Bitmap joinBitmaps(Bitmap[] bitmaps){    
		int totalWidth = 0;
		for (int i = 0; i < bitmaps.length; i++) {
			totalWidth +=  bitmaps[i].getWidth();
		}
		int totalHeight = bitmaps[0].getHeight();
		for (int i = 1; i < bitmaps.length; i++) {
			if (totalHeight < bitmaps[i].getHeight()) {
				totalHeight = bitmaps[i].getHeight();
			}
		}
		Bitmap mBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);  
        Canvas canvas =new Canvas(mBitmap);
		int offsetX = 0;
        for (int i = 0; i < bitmaps.length; i++) {
        	if (i > 0) {
        		offsetX +=  bitmaps[i - 1].getWidth();
        	}
			canvas.drawBitmap(bitmaps[i], offsetX, 0, null);    
		}	
        canvas.save(Canvas.ALL_SAVE_FLAG);  
        canvas.restore(); 
        return mBitmap;
	}

	/**
	 *  显示包含一张图片的弹出泡泡
	 * @param bitmap 要显示的图片
	 * @param point 显示地理位置
	 * @param offy 显示y偏移量
	 */
	public void a(Bitmap bitmap, GeoPoint point, int offy){
		a(new Bitmap[] {bitmap}, point, offy);
	}

	/**
	 *  显示包含一组图片的弹出泡泡
	 * @param bitmaps 要显示的图片列表
	 * @param point 显示地理位置
	 * @param offy 显示y偏移量
	 */
	public void a(Bitmap[] bitmaps, GeoPoint point, int offy){
		// Input that breaks these rules is ignored without error: a null point, 0 or more than 3
		// bitmaps, a negative offset, or any null bitmap.
		if (point == null || bitmaps == null || bitmaps.length == 0 || bitmaps.length > 3 || offy < 0) {
			return;
		}
		for (int i = 0; i < bitmaps.length; i++) {
			if (bitmaps[i] == null) {
				return;
			}
		}
		if (popup != null) {
			b();
		}
		popup = new k();
		popup.g = point;
		popup.b(joinBitmaps(bitmaps));
		popup.a = offy;
		popup.b = bitmaps.length;
		// Pieces that are not used keep a width of 0; for example, two bitmaps of width 30 and 50
		// give widths of 30, 50 and 0.
		switch (bitmaps.length) {
		case 1:
			popup.c = bitmaps[0].getWidth();
			popup.d = 0;
			popup.e = 0;
			break;
		case 2:
			popup.c = bitmaps[0].getWidth();
			popup.d = bitmaps[1].getWidth();
			popup.e = 0;
			break;
		case 3:
			popup.c = bitmaps[0].getWidth();
			popup.d = bitmaps[1].getWidth();
			popup.e = bitmaps[2].getWidth();
		}
		super.a(popup);
		a.d(mLayerID);
	}

	/**
	 * 隐藏弹出泡泡
	 */
	public void b(){
		if (popup != null) {
			super.c(popup);
			a.d(mLayerID);
			popup = null;
		}
		
	}

}
