/*
 * Checks the engine under Robolectric with native graphics and the ShadowDrawSurface shadow. The
 * fill tests build pixel grids from strings, tap FloodFill at one point with red paint, and read
 * back a string map of the red pixels. The size test lays a SurfaceView out at three sizes and
 * renders after each one. The queue test blocks a MessageThread handler with latches while further
 * messages are posted.
 */
package com.zalbenor.smartbrush.engine;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.zalbenor.smartbrush.ShadowDrawSurface;
import com.zalbenor.smartbrush.engine.brush.FloodFill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The engine's rules: the fill's tolerance and region merging, the canvas across a
 * size change, and the render queue's purge.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDrawSurface.class)
public class EngineTest {

	/** Draws the rows as pixels ('#' black, '-' 32 darker than white, '=' 33 darker, else white). */
	private static Bitmap bitmap(String... rows) {
		// Width comes from the first row, so every row must be the same length. '-' is 223 (32
		// below white) and '=' is 222 (33 below).
		Bitmap b = Bitmap.createBitmap(rows[0].length(), rows.length, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[y].length(); x++) {
				char c = rows[y].charAt(x);
				b.setPixel(x, y, c == '#' ? Color.BLACK : c == '-' ? Color.rgb(223, 223, 223)
						: c == '=' ? Color.rgb(222, 222, 222) : Color.WHITE);
			}
		}
		return b;
	}

	/** Taps the fill at (x, y) and returns the rows with filled pixels as 'F'. */
	private static String fill(Bitmap b, int x, int y) {
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		// The arguments are downTime, eventTime, action, x, y and metaState. press fills b in
		// place.
		new FloodFill().press(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0), b, paint);
		StringBuilder rows = new StringBuilder();
		for (int j = 0; j < b.getHeight(); j++) {
			for (int i = 0; i < b.getWidth(); i++) {
				// Each row ends with '/', so a 7-by-2 grid reads like "FFFF.../FFFF.../".
				rows.append(b.getPixel(i, j) == Color.RED ? 'F' : '.');
			}
			rows.append('/');
		}
		return rows.toString();
	}

	@Test
	public void fillSpreadsWithin32PerChannelAndStopsBeyond() {
		// In ".-..=.." the '-' at column 1 is 32 off white and is filled. The '=' at column 4 is
		// 33 off and stops the spread, so columns 0–3 turn red and columns 5–6 stay unreached.
		assertEquals("FFFF.../FFFF.../", fill(bitmap(".-..=..", ".-..=.."), 0, 0));
	}

	@Test
	public void fillMergesRegionsThatMeetFurtherDown() {
		// Two arms that join only at the bottom row are one area; the diagonal pocket is not.
		assertEquals("F.F../F.F../FFF../...../", fill(bitmap(".#.#.", ".#.#.", "...#.", "####."), 0, 0));
		// Starting in the other arm must give the same area, whichever run is met first.
		assertEquals("F.F../F.F../FFF../...../", fill(bitmap(".#.#.", ".#.#.", "...#.", "####."), 2, 0));
		// At (2,1) both the cell above and the cell to the left are '#'. The white (1,0) touches
		// only diagonally, so just the start pixel fills, which shows the spread is four-way.
		assertEquals(".../..F/", fill(bitmap("..#", ".#."), 2, 1));
	}

	@Test
	public void sizeChangeKeepsTheDrawing() {
		SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
		DrawEngine engine = new DrawEngine(RuntimeEnvironment.getApplication());
		// The holder is attached before layout, so each render reads the size the view has at that
		// moment.
		engine.setSurfaceHolder(view.getHolder());
		view.layout(0, 0, 40, 30);
		engine.render();
		// At 40x30 the last pixel is (39,29), and it reads white after the first render.
		assertEquals(Color.WHITE, engine.getCanvasBitmap().getPixel(39, 29));
		engine.getCanvasBitmap().setPixel(5, 5, Color.BLUE);

		// Growing to 60x50 must give a canvas of the new size that still holds the marked pixel.
		view.layout(0, 0, 60, 50);
		engine.render();
		assertEquals(60, engine.getCanvasBitmap().getWidth());
		assertEquals(50, engine.getCanvasBitmap().getHeight());
		assertEquals(Color.BLUE, engine.getCanvasBitmap().getPixel(5, 5));

		// Shrinking to 20x10 still covers (5,5), so the mark must survive the crop.
		view.layout(0, 0, 20, 10);
		engine.render();
		assertEquals(20, engine.getCanvasBitmap().getWidth());
		assertEquals(Color.BLUE, engine.getCanvasBitmap().getPixel(5, 5));
	}

	@Test
	public void urgentMessagePurgesPendingOnes() throws Exception {
		final CountDownLatch busy = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch done = new CountDownLatch(2);
		final List<Integer> handled = Collections.synchronizedList(new ArrayList<Integer>());
		// The handler records each message, signals busy, and then blocks until release, so
		// messages 2–4 queue while message 1 is still being handled.
		MessageThread thread = new MessageThread() {
			@Override
			public void handleMessage(int what, Payload payload) throws InterruptedException {
				handled.add(what);
				busy.countDown();
				release.await();
				done.countDown();
			}
		};
		thread.postMessage(1, null, false);
		busy.await(5, TimeUnit.SECONDS);
		thread.postMessage(2, null, false);
		thread.postMessage(3, null, false);
		// The true flag marks message 4 as urgent, and 2 and 3 are expected to be purged. done
		// therefore waits for exactly two handlings, 1 and 4.
		thread.postMessage(4, null, true);
		release.countDown();
		done.await(5, TimeUnit.SECONDS);
		// The short sleep gives any message that was not purged time to show up before the
		// assertion. The await results are not checked, so a timeout shows up only as a mismatch
		// here.
		Thread.sleep(50);
		assertEquals(Arrays.asList(1, 4), handled);
	}
}
