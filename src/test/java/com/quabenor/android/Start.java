/*
 * The test walks the launcher screen's view tree depth-first to print its texts. It then measures
 * and lays out the decor view at exactly 480 by 800 and draws it into a bitmap of the same size.
 * Native graphics mode makes the drawing produce real pixels.
 */
package com.quabenor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabenor.android.activity.LoginActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the replacement server, opens the launcher activity,
 * prints the texts on the first screen and saves a picture of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		Activity activity = open(LoginActivity.class, new Intent());
		View root = activity.getWindow().getDecorView();
		System.out.println("Server: " + System.getProperty("quabenor.server"));
		print(root);
		// EXACTLY specs force this size whatever the window reports, so the layout matches the
		// bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(picture));
		// FileOutputStream fails if the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Edit fields are TextViews too, so filled inputs are printed; empty ones are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("Text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
