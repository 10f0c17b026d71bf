package com.renretia.apps.argentina.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TableLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: `mvn test -Dtest=StartApp [-Ddata=<folder>]` runs the app as a phone launches it, on
 * the data folder that the servers' stand-in serves, and writes the screen to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp extends AppHost {
	@Test
	public void start() throws Exception {
		Main main = launch().get();
		TableLayout groups = tab(main, 0).findViewById(R.id.tlGroups);
		waitFor(() -> groups.getChildCount() > 0);
		long settle = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settle);
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
