/*
 * Robolectric tests that each build a fresh c at 480 by 800 and drain the main looper. They then
 * check the layers it sets up, how m joins popup bitmaps and refuses bad input, projection between
 * pixels and GeoPoint in both directions, and how small item models keep text and centre values.
 */
package com.baidu.platform.comapi.map.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
	private static final GeoPoint CENTRE = new GeoPoint(39945000, 116404000);

	private static c map() {
		c view = new c(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 480, 800);
		// Idling the main looper runs any work posted while the view was built and laid out,
		// before the assertions read it.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private static Bitmap bitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void buildAddsCompassLogoAndPopupLayers() {
		c view = map();
		assertEquals(5, view.n);
		assertSame(view.o, b_3.tasks.get(20));
		float e = com.baidu.platform.comapi.d.b.E;
		// The expected position is 36 and 40 times E, each truncated to int; after b(72, 80) the
		// raw values appear unscaled.
		assertEquals(String.format("{\"dataset\":[{\"x\":%d,\"y\":%d,\"hidetime\":1000}]}", (int) (36 * e),
				(int) (40 * e)), view.o.data);
		assertEquals(1, view.l.mItems.size());
		assertNotNull(view.l.mItems.get(0).bitmap);
		assertEquals(view.m.mLayerID, view.b().a);
		view.b(72, 80);
		assertEquals("{\"dataset\":[{\"x\":72,\"y\":80,\"hidetime\":1000}]}", view.o.data);
	}

	@Test
	public void popupJoinsBitmapsIntoClickRegionsAndRefusesBadInput() {
		c view = map();
		view.m.a(new Bitmap[] { bitmap(30, 20), bitmap(50, 40), bitmap(10, 10) }, CENTRE, 5);
		Bundle info = ((k) view.m.mItems.get(0)).a(new Bundle());
		// The joined size is the summed widths, 30 + 50 + 10 = 90, and the tallest height, 40,
		// with one click region per bitmap in order.
		assertEquals(90, info.getInt("image_width"));
		assertEquals(40, info.getInt("image_height"));
		assertEquals(3, info.getInt("click_region_count"));
		assertEquals(30, info.getInt("left_click_width"));
		assertEquals(50, info.getInt("middle_click_width"));
		assertEquals(10, info.getInt("right_click_width"));
		assertEquals(5, info.getInt("y_offset"));
		view.m.a(bitmap(30, 20), CENTRE, 0);
		assertEquals(1, view.m.mItems.size());
		k shown = (k) view.m.mItems.get(0);
		info = shown.a(new Bundle());
		assertEquals(1, info.getInt("click_region_count"));
		assertEquals(0, info.getInt("middle_click_width"));
		Bitmap one = bitmap(8, 8);
		view.m.a(new Bitmap[] { one, one, one, one }, CENTRE, 0);
		view.m.a(new Bitmap[0], CENTRE, 0);
		view.m.a(new Bitmap[] { one, null }, CENTRE, 0);
		view.m.a(one, null, 0);
		view.m.a(one, CENTRE, -1);
		// Four bitmaps, none, a null entry, a null point and a negative offset each leave the
		// earlier item in place as the same instance.
		assertEquals(1, view.m.mItems.size());
		assertSame(shown, view.m.mItems.get(0));
		view.m.b();
		assertTrue(view.m.mItems.isEmpty());
		view.m.b();
		assertTrue(view.m.mItems.isEmpty());
	}

	@Test
	public void projectionConvertsBothWays() {
		Projection projection = map().i();
		Point centre = projection.toPixels(CENTRE, null);
		// The point must land at (240, 400), half of the 480 by 800 layout.
		assertEquals(new Point(240, 400), centre);
		GeoPoint point = projection.fromPixels(250, 390);
		// Moving 10 pixels right and 10 up adds 100 to both E6 values, which fixes 10 E6 units per
		// pixel around the centre.
		assertEquals(116404100, point.getLongitudeE6());
		assertEquals(39945100, point.getLatitudeE6());
		Point out = new Point();
		assertSame(out, projection.toPixels(point, out));
		assertEquals(new Point(250, 390), out);
		assertNull(projection.toPixels(null, out));
		assertEquals(100f, projection.metersToEquatorPixels(111.3194908f), 0.001f);
	}

	@Test
	public void itemModelsKeepTextAndCentre() {
		g text = new g(1);
		text.a("a");
		text.a((String) null);
		// Passing null after text is expected to clear g's text, but l and n keep their earlier
		// text.
		assertNull(text.a());
		l kept = new l(1);
		kept.a("a");
		kept.a((String) null);
		assertEquals("a", kept.a());
		n label = new n(1);
		label.a("b");
		label.a((String) null);
		assertEquals("b", label.a());
		j mark = new j(1);
		mark.f = 1;
		mark.g = 3;
		mark.h = 4;
		assertEquals(4, mark.b().getInt("centerY"));
		mark.f = 0;
		assertTrue(!mark.b().containsKey("centerX") && mark.b().containsKey("accFlag"));
	}
}
