/*
 * Drives MainActivity end to end under Robolectric. Each test starts a new activity and emits a
 * surface change through ShadowDrawSurface, so the engine's render thread builds its canvas
 * bitmap. The tests then click views, feed MotionEvents to the surface view and read pixels back
 * from that bitmap. touch builds one event, drag turns a stroke into a press, ten moves and a
 * release, and near allows for antialiasing. Saves land in a smart_brush folder under external
 * storage, and shares are checked by unwrapping the chooser intent.
 */
package com.zalbenor.smartbrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zalbenor.smartbrush.engine.DrawEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Random;

/**
 * The drawing screen, driven from MainActivity as the app joins it: clicks through the views,
 * touches through the surface view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDrawSurface.class)
public class DrawingScreenTest {

	/**
	 * Kept beside the activity so that a test can drive its lifecycle, as the pen-settings test
	 * does with pause and stop.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private SurfaceView surface;

	@Before
	public void start() throws Exception {
		// FileProvider keeps its roots from the first test; each test has its own storage.
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
		// setup takes the activity through create, start, resume and visible, so its layout exists
		// before any view is looked up.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		surface = activity.findViewById(R.id.surfaceView);
		((ShadowDrawSurface) Shadow.extract(surface)).getFakeSurfaceHolder()
				.emitSurfaceChanged(PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
		// Blocks until the first canvas exists, so no test reads pixels before the render thread
		// has made it.
		canvas();
	}

	/** Waits for the render thread to make the canvas bitmap. */
	private Bitmap canvas() throws InterruptedException {
		// Polls every 10 ms for at most 500 tries, about five seconds, and then lets the assertion
		// below fail if the bitmap never appeared.
		for (int i = 0; i < 500 && activity.engine.getCanvasBitmap() == null; i++) {
			Thread.sleep(10);
		}
		// The render that made it holds the engine's lock until the bitmap is painted white.
		synchronized (activity.engine) {
			assertNotNull(activity.engine.getCanvasBitmap());
			return activity.engine.getCanvasBitmap();
		}
	}

	/**
	 * Sends one event with downTime 0 and metaState 0 straight to the view, and recycles it after
	 * dispatch, so the view must not keep the event.
	 */
	private static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void touch(int action, float x, float y) {
		touch(surface, action, x, y);
	}

	/**
	 * Splits the stroke into ten equal steps, so the engine sees a path and not just two points.
	 * For example, a stroke from (40,100) to (200,100) moves through x 56, 72 and so on up to 200.
	 */
	private void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Clicks the view of the window that shows the given word. */
	private void clickText(int stringId) {
		// Searches from the decor view, so any view in the activity window counts. It fails the
		// test when no view shows the text or when the click has no handler.
		assertTrue(clickText((ViewGroup) activity.getWindow().getDecorView(), activity.getString(stringId)));
	}

	private static boolean clickText(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// contentEquals compares the String with the view's CharSequence, so styled text still
			// matches. The first match in depth-first order is clicked and the search stops there.
			if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
				return child.performClick();
			}
			if (child instanceof ViewGroup && clickText((ViewGroup) child, text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ignores alpha and needs each of red, green and blue to be within 39 of the expected value.
	 * For example, 0xFF202020 counts as near black, since 0x20 is 32.
	 */
	private static boolean near(int expected, int pixel) {
		return Math.abs(Color.red(expected) - Color.red(pixel)) < 40
				&& Math.abs(Color.green(expected) - Color.green(pixel)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(pixel)) < 40;
	}

	private int pixel(int x, int y) {
		return activity.engine.getCanvasBitmap().getPixel(x, y);
	}

	/**
	 * Reads every pixel in one getPixels call and needs exact white, so even a faint antialiased
	 * trace makes it false.
	 */
	private boolean allWhite() {
		Bitmap b = activity.engine.getCanvasBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		for (int p : pixels) {
			if (p != Color.WHITE) {
				return false;
			}
		}
		return true;
	}

	private File savedDir() {
		return new File(Environment.getExternalStorageDirectory(), "smart_brush");
	}

	/**
	 * The activity wraps its share in a chooser, and this returns the inner intent carried as
	 * EXTRA_INTENT. It also consumes the next started activity, so each share can be checked only
	 * once.
	 */
	private Intent sharedIntent() {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void pencilAndBrushLeaveStrokesInPenColour() throws Exception {
		// Each tool draws on its own row, 60 for the pencil and 120 for the brush, so the second
		// stroke cannot pass the first tool's checks. Points 30 px below each stroke must stay
		// pure white.
		for (int tool : new int[] { R.id.pencilButton, R.id.brushButton }) {
			click(R.id.toolButton);
			click(tool);
			int y = tool == R.id.pencilButton ? 60 : 120;
			drag(40, y, 200, y);
			for (int x = 60; x <= 180; x += 20) {
				assertTrue(near(Color.BLACK, pixel(x, y)));
			}
			assertEquals(Color.WHITE, pixel(120, y + 30));
		}
	}

	@Test
	public void eraserPaintsWhiteOverAStroke() throws Exception {
		// This first stroke relies on the default pen colour being black, before the test switches
		// to the eraser.
		drag(40, 100, 200, 100);
		assertTrue(near(Color.BLACK, pixel(120, 100)));
		click(R.id.toolButton);
		click(R.id.eraseButton);
		drag(40, 100, 200, 100);
		assertEquals(Color.WHITE, pixel(120, 100));
	}

	/** Clears the canvas, then draws with the shape panel's tool from press to release. */
	private void drawShape(int button, float x0, float y0, float x1, float y1) {
		click(R.id.clearButton);
		click(R.id.shapeButton);
		click(button);
		drag(x0, y0, x1, y1);
	}

	@Test
	public void fillFillsTheInsideOfAClosedShapeOnly() throws Exception {
		// The rectangle outline from (60,60) to (160,160) gives the fill a closed region to work
		// in.
		drawShape(R.id.rectangleButton, 60, 60, 160, 160);
		click(R.id.toolButton);
		click(R.id.fillButton);
		// The colour is set straight on the engine, which skips the colour dialog that has its own
		// test.
		activity.engine.setColor(Color.BLUE);
		// A press and a release at one point, with no moves between them, makes up the fill tap.
		touch(MotionEvent.ACTION_DOWN, 110, 110);
		touch(MotionEvent.ACTION_UP, 110, 110);
		assertEquals(Color.BLUE, pixel(110, 110));
		// (70,150) lies inside, near the bottom-left corner, while (30,30) and (200,110) lie
		// outside on either side, so a fill that leaks past the outline fails here.
		assertEquals(Color.BLUE, pixel(70, 150));
		assertEquals(Color.WHITE, pixel(30, 30));
		assertEquals(Color.WHITE, pixel(200, 110));
	}

	@Test
	public void shapesLeaveTheirOutlineBetweenPressAndRelease() throws Exception {
		// The line from (40,40) to (140,140) passes through its midpoint (90,90), while (90,50)
		// lies 40 px off the diagonal.
		drawShape(R.id.lineButton, 40, 40, 140, 140);
		assertTrue(near(Color.BLACK, pixel(90, 90)));
		assertEquals(Color.WHITE, pixel(90, 50));

		// The checks expect a circle inside the 40 to 140 box, centred at (90,90) with radius 50.
		// So (90,40) and (40,90) lie on the outline, (90,65) is inside and must stay empty, and
		// (90,150) is outside.
		drawShape(R.id.circleButton, 40, 40, 140, 140);
		assertTrue(near(Color.BLACK, pixel(90, 40)));
		assertTrue(near(Color.BLACK, pixel(40, 90)));
		assertEquals(Color.WHITE, pixel(90, 65));
		assertEquals(Color.WHITE, pixel(90, 150));

		// (90,40) lies on the top edge and (140,90) on the right edge. Only the outline is drawn,
		// so the centre stays white.
		drawShape(R.id.rectangleButton, 40, 40, 140, 140);
		assertTrue(near(Color.BLACK, pixel(90, 40)));
		assertTrue(near(Color.BLACK, pixel(140, 90)));
		assertEquals(Color.WHITE, pixel(90, 90));

		// For an arrow from x 40 to 240 along y 100, the shaft holds (140,100) and (230,100) near
		// the tip. A point 30 px below the shaft and one 20 px past the tip must stay white.
		drawShape(R.id.arrowButton, 40, 100, 240, 100);
		assertTrue(near(Color.BLACK, pixel(140, 100)));
		assertTrue(near(Color.BLACK, pixel(230, 100)));
		assertEquals(Color.WHITE, pixel(140, 130));
		assertEquals(Color.WHITE, pixel(260, 100));
	}

	private void dragBar(int id, boolean toEnd) {
		SeekBar bar = activity.findViewById(id);
		// A single press and release at the bar's right end or left end moves the thumb straight
		// to the maximum or to zero.
		float x = toEnd ? bar.getWidth() : 0;
		touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
		touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
	}

	@Test
	public void sizeAndOpacityBarsSetThePenAndComeBackOnTheNextStart() throws Exception {
		click(R.id.squareSizeButton);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sizePanel).getVisibility());
		// Runs pending main-thread work first, so the bars are laid out before dragBar reads their
		// size.
		shadowOf(Looper.getMainLooper()).idle();
		dragBar(R.id.sizeBar, true);
		dragBar(R.id.alphaBar, false);
		// The size bar at its end gives 61 dp and the alpha bar at its start gives 0, and both
		// labels must show the same numbers.
		assertEquals(61f, activity.engine.getPenSizeDp(), 0.01f);
		assertEquals("61", ((TextView) activity.findViewById(R.id.sizeLabel)).getText().toString());
		assertEquals(0, activity.engine.getAlpha());
		assertEquals("0", ((TextView) activity.findViewById(R.id.alphaLabel)).getText().toString());
		// The colour is set after the bars, so all three settings are in place before the activity
		// stops.
		activity.engine.setColor(Color.GREEN);

		// Pausing and stopping this activity and then building a new one checks that size, alpha
		// and colour come back in the next instance.
		controller.pause().stop();
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(61f, next.engine.getPenSizeDp(), 0.01f);
		assertEquals(0, next.engine.getAlpha());
		assertEquals(Color.GREEN, next.engine.getColor());
		assertEquals("61", ((TextView) next.findViewById(R.id.sizeLabel)).getText().toString());
	}

	private void pickColour(int red, int green, int blue, int button) {
		// In this layout the colour dialog is opened by circleSizeButton.
		click(R.id.circleSizeButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((SeekBar) dialog.findViewById(R.id.redBar)).setProgress(red);
		((SeekBar) dialog.findViewById(R.id.greenBar)).setProgress(green);
		((SeekBar) dialog.findViewById(R.id.blueBar)).setProgress(blue);
		// The bars are set directly rather than dragged. Each setProgress still reaches the
		// dialog's change listener, which repaints the swatch.
		dialog.findViewById(button).performClick();
		// Idles the main looper so the dismissal has taken effect before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void colourDialogSetsThePenColourAndCancelKeepsIt() throws Exception {
		// OK with (200,0,50) must set the engine colour and show up in a new stroke. Cancel with
		// pure green must leave that colour unchanged.
		pickColour(200, 0, 50, R.id.okButton);
		assertEquals(Color.rgb(200, 0, 50), activity.engine.getColor());
		drag(40, 100, 200, 100);
		assertTrue(near(Color.rgb(200, 0, 50), pixel(120, 100)));

		pickColour(0, 255, 0, R.id.cancelButton);
		assertEquals(Color.rgb(200, 0, 50), activity.engine.getColor());
	}

	@Test
	public void undoRestoresTheCanvasFromBeforeTheStroke() throws Exception {
		View undo = activity.findViewById(R.id.undoButton);
		// Undo starts disabled, turns on after a stroke, and turns off again once that only stroke
		// is undone.
		assertFalse(undo.isEnabled());
		drag(40, 100, 200, 100);
		assertTrue(near(Color.BLACK, pixel(120, 100)));
		assertTrue(undo.isEnabled());

		undo.performClick();
		// allWhite shows the whole canvas is back to the blank from before the stroke, not just
		// the stroke's centre.
		assertTrue(allWhite());
		assertFalse(undo.isEnabled());

		// A second undo has nothing left to undo.
		undo.performClick();
		assertTrue(allWhite());
	}

	@Test
	public void clearPaintsTheCanvasWhite() throws Exception {
		drag(40, 100, 200, 100);
		assertFalse(allWhite());
		click(R.id.clearButton);
		assertTrue(allWhite());
	}

	@Test
	public void newDrawingAsksFirst() throws Exception {
		// Saves once first, so the folder holds one file whose name can be checked at the end.
		// Dismissing the dialog drops its share offer.
		click(R.id.saveButton);
		ShadowDialog.getLatestDialog().dismiss();
		String first = savedDir().list()[0];
		drag(40, 100, 200, 100);

		// Both rejectButton and okButton must close the new-drawing question and keep the stroke;
		// only acceptButton clears the canvas.
		for (int keep : new int[] { R.id.rejectButton, R.id.okButton }) {
			clickText(R.string.action_new);
			Dialog question = ShadowDialog.getLatestDialog();
			assertTrue(question.isShowing());
			question.findViewById(keep).performClick();
			assertFalse(question.isShowing());
			assertFalse(allWhite());
		}

		clickText(R.string.action_new);
		ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton).performClick();
		// Goes through canvas() again, so the pixel check waits on the engine's lock before
		// reading.
		canvas();
		assertTrue(allWhite());
		Thread.sleep(2);
		click(R.id.saveButton);
		// A new name: the first file stays beside it.
		assertEquals(2, savedDir().list().length);
		assertTrue(new File(savedDir(), first).exists());
	}

	@Test
	public void saveWritesTheDrawingAsJpegAndOffersToShareIt() throws Exception {
		// A file stands where the folder goes: the save fails and says so.
		assertTrue(savedDir().createNewFile());
		// The failed save must show the failure toast and open no dialog. The blocking file is
		// then removed before the real save.
		click(R.id.saveButton);
		assertEquals(activity.getString(R.string.msg_save_failed), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(savedDir().delete());

		drag(40, 100, 200, 100);
		click(R.id.saveButton);
		File[] files = savedDir().listFiles();
		assertEquals(1, files.length);
		// The saved name must be only digits followed by .jpg.
		assertTrue(files[0].getName().matches("\\d+\\.jpg"));
		Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
		// Decodes the JPEG and checks the stroke, and a point 60 px below it, with near, because
		// JPEG compression shifts exact colours.
		assertTrue(near(Color.BLACK, saved.getPixel(120, 100)));
		assertTrue(near(Color.WHITE, saved.getPixel(120, 160)));
		// The first broadcast sent must be a media scanner request for the new file.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// confirmButton on the after-save dialog takes up the share offer, which must start a
		// chooser around ACTION_SEND.
		dialog.findViewById(R.id.confirmButton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Intent.ACTION_SEND, sharedIntent().getAction());

		// Saving again after a clear must overwrite the same file, not add another. The folder
		// keeps one file with the old name, now white where the stroke was.
		click(R.id.clearButton);
		click(R.id.saveButton);
		assertEquals(files[0].getName(), savedDir().list()[0]);
		assertEquals(1, savedDir().list().length);
		assertTrue(near(Color.WHITE, BitmapFactory.decodeFile(files[0].getPath()).getPixel(120, 100)));
	}

	@Test
	public void shareSendsTheSavedFileThroughTheFileProvider() throws Exception {
		// Share runs here with nothing saved beforehand.
		click(R.id.shareButton);
		Intent send = sharedIntent();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals("com.zalbenor.smartbrush.provider", uri.getAuthority());
		// The stream's last path segment must equal the only file in the save folder, so sharing
		// also writes the drawing there.
		assertEquals(savedDir().list()[0], uri.getLastPathSegment());
	}

	/**
	 * Writes a solid red JPEG and then stamps the EXIF orientation tag, so the right shape only
	 * comes out if the loader reads EXIF.
	 */
	private File jpeg(int width, int height, int orientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
		exif.saveAttributes();
		return file;
	}

	/** Hands back a pick as the gallery would: its cursor holds the given path, or no row. */
	private void pick(int resultCode, final String path) {
		click(R.id.imageButton);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, request.getAction());
		Uri uri = Uri.parse("content://gallery/images/7");
		// getString throws when there is no row, so the empty pick only passes if the activity
		// checks moveToFirst before reading.
		shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return path != null;
			}

			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public String getString(int column) {
				if (path == null) {
					throw new CursorIndexOutOfBoundsException("no row");
				}
				return path;
			}

			@Override
			public void close() {
			}
		});
		// Delivers the result to the activity as if from the gallery, then idles the looper so any
		// posted loading work finishes.
		shadowOf(activity).receiveResult(request, resultCode, new Intent().setData(uri));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickedImageIsMovedZoomedRemovedAndBurntIn() throws Exception {
		// A 40 by 20 image tagged rotate-90 must arrive 20 wide and 40 tall.
		String path = jpeg(40, 20, ExifInterface.ORIENTATION_ROTATE_90).getPath();
		pick(Activity.RESULT_OK, path);
		DrawEngine.OverlayImage overlay = activity.engine.getOverlay();
		assertEquals(20, overlay.getBitmap().getWidth());
		assertEquals(40, overlay.getBitmap().getHeight());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imagePanel).getVisibility());

		// Each arrow step moves the overlay by 1 px, so right and down followed by left and up
		// bring it back to (0,0).
		clickText(R.string.action_right);
		clickText(R.string.action_down);
		assertEquals(1f, overlay.getX(), 0f);
		assertEquals(1f, overlay.getY(), 0f);
		clickText(R.string.action_left);
		clickText(R.string.action_up);
		assertEquals(0f, overlay.getX(), 0f);
		assertEquals(0f, overlay.getY(), 0f);

		// Zoom keeps the image's centre fixed. The unscaled 20 by 40 overlay has its centre at
		// (10,20), so after zooming, x + 20*scale/2 and y + 40*scale/2 must still equal 10 and 20.
		// Zooming out returns the scale to 1 at x 0.
		click(R.id.zoomInButton);
		assertTrue(overlay.getScale() > 1);
		assertEquals(10.0, overlay.getX() + 20 * overlay.getScale() / 2, 0.01);
		assertEquals(20.0, overlay.getY() + 40 * overlay.getScale() / 2, 0.01);
		click(R.id.zoomOutButton);
		assertEquals(1.0, overlay.getScale(), 0.001);
		assertEquals(0f, overlay.getX(), 0.01f);

		// Remove drops the overlay without drawing it, so the canvas stays blank.
		clickText(R.string.action_remove);
		assertNull(activity.engine.getOverlay());
		assertTrue(allWhite());

		pick(Activity.RESULT_OK, path);
		// Switching to the tool panel burns the overlay into the canvas. Red then covers (10,30),
		// inside the 20 by 40 image at the origin, while (30,30) beside it stays white.
		click(R.id.toolButton);
		assertNull(activity.engine.getOverlay());
		assertTrue(near(Color.RED, pixel(10, 30)));
		assertEquals(Color.WHITE, pixel(30, 30));
	}

	@Test
	public void cancelledOrEmptyPickAddsNoImage() throws Exception {
		String path = jpeg(40, 20, ExifInterface.ORIENTATION_NORMAL).getPath();
		// A cancelled result with a valid path, and an OK result whose cursor has no row, must
		// both leave no overlay and keep the image panel hidden.
		pick(Activity.RESULT_CANCELED, path);
		assertNull(activity.engine.getOverlay());
		pick(Activity.RESULT_OK, null);
		assertNull(activity.engine.getOverlay());
		assertEquals(View.GONE, activity.findViewById(R.id.imagePanel).getVisibility());
	}

	@Test
	public void openButtonStartsTheListAndPolicyOpensTheUrl() {
		click(R.id.openButton);
		// The open button must launch FileListActivity, checked by the component's class name.
		assertEquals(FileListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		clickText(R.string.action_policy);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The policy action must open the policy_url string through ACTION_VIEW.
		assertEquals(activity.getString(R.string.policy_url), view.getDataString());
	}

	@Test
	public void bannerEndsHiddenAndTheInterstitialRollNeverBlocksSaveOrShare() throws Exception {
		// The banner must already be hidden after setup.
		assertEquals(View.GONE, activity.findViewById(R.id.ad).getVisibility());
		// Every save and share rolls for an interstitial.
		ReflectionHelpers.setField(activity, "random", new Random() {
			@Override
			public double nextDouble() {
				return 0.99;
			}
		});
		click(R.id.saveButton);
		// Even with that roll, the save dialog must still show and share must still start its
		// chooser.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		click(R.id.shareButton);
		assertEquals(Intent.ACTION_SEND, sharedIntent().getAction());
	}
}
