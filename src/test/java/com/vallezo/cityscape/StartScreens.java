/*
 * Both tests share save. It draws the decor view of the Accueil returned by launch into an ARGB
 * bitmap of that view's laid-out size and writes it as a PNG.
 */
package com.vallezo.cityscape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.vallezo.cityscape.activities.Accueil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app from its launcher under Robolectric, once as a phone
 * and once as a tablet, and leaves a PNG of the screen it reaches in target/. Not part of the test
 * suite; run it with mvn test -Dtest=StartScreens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens {

	@Test
	@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
	public void phone() throws Exception {
		save(TestHelper.launch(), "start-phone.png");
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tablet() throws Exception {
		save(TestHelper.launch(), "start-tablet.png");
	}

	private static void save(Accueil accueil, String name) throws Exception {
		View root = accueil.getWindow().getDecorView();
		// The bitmap's size comes from the decor view's layout under the @Config qualifiers. A
		// zero width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Reached " + accueil.getClass().getSimpleName() + ": " + file.getAbsolutePath());
	}
}
