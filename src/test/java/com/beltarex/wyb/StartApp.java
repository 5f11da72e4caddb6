package com.beltarex.wyb;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start (README): launches the app as Android does, under Robolectric, against the backend
 * replacement, and prints the screen it lands on; where native graphics load
 * (-Drobolectric.graphicsMode=NATIVE), it also saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity a = Host.launch();
		System.out.println("Backend replacement at http://127.0.0.1:" + Host.port + "/");
		System.out.println(Host.describe(a));
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			View v = a.getWindow().getDecorView();
			Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Saved target/screen.png");
		}
	}
}
