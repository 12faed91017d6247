/*
 * Stores brush preferences, then builds the main activity through its full setup lifecycle. It
 * checks that the toolbar shows, the four tool panels are hidden and the tool and brush buttons
 * are selected. It also checks that the engine and the two labels took the stored color, alpha and
 * size, that a storage-write permission was requested and that the ad view is hidden. It then
 * clicks open, builds the list activity from the recorded intent and renders both windows to PNG
 * files. The preferences must be committed before the activity is built, or setup would read
 * defaults.
 */
package com.zalbenor.smartbrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The app's start here: opens the drawing screen, then the saved-drawings list from its open
 * button, and saves both windows as target/screens/main.png and list.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class StartTest {

	@Test
	public void startsBothScreens() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the values are on hand when setup reads them. The file
		// name and keys must match the ones the app reads.
		context.getSharedPreferences("zalbenor_brush", Context.MODE_PRIVATE).edit()
				.putInt("color", Color.RED).putInt("alpha", 128).putFloat("size", 9f).commit();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
		// A positive width shows that setup ran a layout pass. saveScreen also needs this, because
		// createBitmap needs a nonzero size.
		assertTrue(main.findViewById(R.id.surfaceView).getWidth() > 0);
		for (int panel : new int[] { R.id.penPanel, R.id.shapePanel, R.id.sizePanel, R.id.imagePanel }) {
			assertEquals(View.GONE, main.findViewById(panel).getVisibility());
		}
		assertTrue(main.findViewById(R.id.toolButton).isSelected());
		assertTrue(main.findViewById(R.id.brushButton).isSelected());
		assertEquals(Color.RED, main.engine.getColor());
		assertEquals(128, main.engine.getAlpha());
		// The 0.5 tolerance lets the stored 9 come back after a unit conversion or rounding. The
		// label below must still read exactly "9".
		assertEquals(9f, main.engine.getPenSizeDp(), 0.5f);
		assertEquals("9", ((TextView) main.findViewById(R.id.sizeLabel)).getText().toString());
		assertEquals("128", ((TextView) main.findViewById(R.id.alphaLabel)).getText().toString());
		// If no permission was requested this is null, and the next line fails rather than
		// asserting.
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
		// AdView.loadAd here always reports onAdFailedToLoad, so the ad view is expected to end up
		// hidden.
		assertEquals(View.GONE, main.findViewById(R.id.ad).getVisibility());

		main.findViewById(R.id.openButton).performClick();
		// The click only records the intent; Robolectric does not start the list screen. So it is
		// built here from that intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FileListActivity.class.getName(), intent.getComponent().getClassName());
		FileListActivity list = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
		assertEquals(View.GONE, list.findViewById(R.id.adView).getVisibility());

		// Screens are written only after every assertion above has passed, so a failing run leaves
		// no new images.
		saveScreen(main.getWindow().getDecorView(), "main.png");
		saveScreen(list.getWindow().getDecorView(), "list.png");
	}

	private static void saveScreen(View window, String name) throws Exception {
		// The bitmap takes the decor view's laid-out size, and draw renders the whole window
		// hierarchy into it.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The path is relative to the test's working directory. The mkdirs result is ignored; if
		// the directory is missing, the FileOutputStream below throws.
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
