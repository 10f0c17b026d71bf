package com.renretia.apps.argentina.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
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
		// Tab 0 has data only once the standings table has rows, so nothing is drawn from an empty
		// screen.
		waitFor(() -> groups.getChildCount() > 0);
		// Two more seconds of wall-clock time let later loading and animations finish before the
		// screen is drawn.
		long settled = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > settled);
		View screen = main.getWindow().getDecorView();
		// This must run before drawing, or rows whose fade has ended would be missing from the
		// picture.
		endAnimations(screen);
		// The size comes from the laid-out window, 400x720 dp by the qualifiers above.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, which is the project folder under mvn.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A device's renderer drops a row's fade once it has ended; Robolectric's drawing skips such rows. */
	private static void endAnimations(View view) {
		// Only ended animations are cleared; one still running is left as it is.
		if (view.getAnimation() != null && view.getAnimation().hasEnded()) {
			view.clearAnimation();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				endAnimations(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
