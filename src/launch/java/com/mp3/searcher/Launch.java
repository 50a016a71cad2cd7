package com.mp3.searcher;

import android.graphics.Bitmap;

import com.mp3.searcher.v1.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The app's start on this machine, where Robolectric is the phone: it brings up the stub server,
 * points the JVM's proxy at it, launches the launcher activity and writes what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Phone.serve();
		Robolectric.setupActivity(MainActivity.class);
		Bitmap screen = ShadowInstrumentation.getInstrumentation().getUiAutomation()
				.takeScreenshot();
		File png = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
	}
}
