/*
 * Renders a Drawable into a new bitmap, then paints that bitmap through a shader into a rounded
 * rectangle on a second bitmap. The area outside the curved corners stays transparent.
 */
package com.quabenor.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class BitmapUtils {
	/**
	 * Draws the drawable into a bitmap whose corners are rounded with radii of ratio times its
	 * width and height (0.12f throughout the app).
	 */
	public static Bitmap roundBitmap(Drawable drawable, float ratio) {
		// Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so
		// each side is raised to at least 1 pixel.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(source));

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// For a 100 by 80 drawable at 0.12, the corner radii are 12 and 9.6 pixels.
		new Canvas(output).drawRoundRect(new RectF(0, 0, width, height), width * ratio, height * ratio, paint);
		return output;
	}
}
