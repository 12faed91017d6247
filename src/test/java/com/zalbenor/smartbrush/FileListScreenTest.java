/*
 * Tests FileListActivity under Robolectric, reached the way the app reaches it. open builds a
 * MainActivity, clicks its open button and starts the list from the intent that click produced.
 * image writes JPEGs into the smart_brush folder with chosen widths and modification times, so
 * tests can tell files apart by decoded width and put them in order by time. The preview dialog's
 * private fields are read through ReflectionHelpers, and shares are checked by unwrapping the
 * chooser's inner intent.
 */
package com.zalbenor.smartbrush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.zalbenor.smartbrush.FileListActivity.FileAdapter;
import com.zalbenor.smartbrush.dialog.ImagePreviewDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The saved-drawings list, from FileListActivity started as the drawing screen starts it, on
 * files written under external storage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileListScreenTest {

	/**
	 * This is the same folder the drawing screen saves into. It is created only when a test writes
	 * an image, so the empty-list test finds none.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), "smart_brush");
	private FileListActivity activity;
	private GridView grid;

	@Before
	public void resetProvider() {
		// FileProvider keeps its roots from the first test; each test has its own storage.
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
	}

	/** Writes a JPEG of the given width, modified at the given second. */
	private File image(String name, int width, long second) throws Exception {
		// mkdirs leaves an existing folder as it is, so several images can share it.
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Only the width varies. It is what tells the files apart once the preview decodes
			// them.
			Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// setLastModified takes milliseconds, so second 3000 becomes 3,000,000 ms.
		file.setLastModified(second * 1000);
		return file;
	}

	private void open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.openButton).performClick();
		// Starting the list from the intent MainActivity actually sent tests the launch path as
		// well as the list.
		activity = Robolectric.buildActivity(FileListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		grid = activity.findViewById(R.id.imageListView);
		// Idles the looper so the grid lays out its rows before any test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the list on a.jpg, b.jpg and c.jpg, newest first, 30, 40 and 50 pixels wide. */
	private void openThreeImages() throws Exception {
		// Times 3000, 2000 and 1000 put a, b and c in that order, with widths 30, 40 and 50 as
		// their markers.
		image("a.jpg", 30, 3000);
		image("b.jpg", 40, 2000);
		image("c.jpg", 50, 1000);
		open();
	}

	private View row(int position) {
		// Idles first, so rows rebuilt after a change are in place. getChildAt only reaches rows
		// that have views, which here is every row because the grid is sized to hold them all.
		shadowOf(Looper.getMainLooper()).idle();
		return grid.getChildAt(position);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private Dialog preview() {
		return ShadowDialog.getLatestDialog();
	}

	private Bitmap shownImage() {
		return ReflectionHelpers.getField(preview(), "image");
	}

	private Button previewButton(String name) {
		return ReflectionHelpers.getField(preview(), name);
	}

	private FileAdapter.FileItem item(int position) {
		return (FileAdapter.FileItem) activity.adapter.getItem(position);
	}

	private void fling(float fromX, float toX) {
		View view = ReflectionHelpers.getField(preview(), "previewView");
		long down = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// Sends four events 10 ms apart from fromX to toX at y 50, fast enough to count as a
			// fling. For example, 200 to 20 gives x values 200, 140, 80 and 20.
			MotionEvent event = MotionEvent.obtain(down, down + i * 10, actions[i], fromX + (toX - fromX) * i / 3, 50, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private List<Uri> sharedUris(String action) {
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, send.getAction());
		List<Uri> uris = new ArrayList<>();
		// ACTION_SEND carries one Uri and ACTION_SEND_MULTIPLE carries a list under the same
		// EXTRA_STREAM key.
		if (Intent.ACTION_SEND.equals(action)) {
			uris.add(send.getParcelableExtra(Intent.EXTRA_STREAM));
		} else {
			uris.addAll(send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		}
		for (Uri uri : uris) {
			// Every stream must be a content URI from the app's FileProvider authority.
			assertEquals("content", uri.getScheme());
			assertEquals("com.zalbenor.smartbrush.provider", uri.getAuthority());
		}
		return uris;
	}

	/**
	 * Clicks the row's own check box, which is only visible once selection mode is on.
	 */
	private void check(int position) {
		((CheckBox) row(position).findViewById(R.id.checkBox)).performClick();
	}

	@Test
	public void listsNewestFirstWithDatesAndFolders() throws Exception {
		image("old.jpg", 30, 1000);
		image("new.jpg", 30, 3000);
		File folder = new File(dir, "folder");
		folder.mkdir();
		// The folder's time of 2000 s falls between the two files' times, so it must sort into the
		// middle row.
		folder.setLastModified(2000 * 1000);
		open();

		assertEquals(3, grid.getChildCount());
		assertEquals("new.jpg", text(row(0), R.id.nameView));
		assertEquals("folder", text(row(1), R.id.nameView));
		assertEquals("old.jpg", text(row(2), R.id.nameView));
		// The expected date is formatted with the same pattern and the default zone, so the check
		// does not depend on where the test runs.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(3000 * 1000)), text(row(0), R.id.dateView));
		// A folder row shows the directory indicator string in place of a date.
		assertEquals(activity.getString(R.string.explorer_directory_indicator), text(row(1), R.id.dateView));

		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		// Clicking every ImageButton on the toolbar must leave the activity finishing.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingFolderGivesAnEmptyList() {
		open();
		assertEquals(0, activity.adapter.getCount());
		assertEquals(0, grid.getChildCount());
	}

	@Test
	public void tappingAFilePreviewsItScaledToFit() throws Exception {
		image("a.jpg", 30, 3000);
		// An empty notes.txt sits between the two images by time, which gives row 1 a file that
		// cannot be decoded.
		new FileOutputStream(new File(dir, "notes.txt")).close();
		new File(dir, "notes.txt").setLastModified(2000 * 1000);
		image("c.jpg", 50, 1000);
		open();

		row(1).performClick();
		// A file that fails to load shows the error toast and opens no dialog.
		assertEquals(activity.getString(R.string.error_load_preview), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		row(0).performClick();
		assertTrue(preview().isShowing());
		assertEquals(30, shownImage().getWidth());
		// The first file shows only the next button, and the last file shows only the previous
		// button.
		assertEquals(View.GONE, previewButton("prevButton").getVisibility());
		assertEquals(View.VISIBLE, previewButton("nextButton").getVisibility());
		int width = ReflectionHelpers.getField(preview(), "previewWidth");
		int height = ReflectionHelpers.getField(preview(), "previewHeight");
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		// The 30 by 20 image keeps its 1.5 ratio. It is scaled until it reaches one bound, 70% of
		// the screen width or 50% of the screen height, within one pixel, and exceeds neither.
		assertEquals(1.5, (double) width / height, 0.05);
		assertTrue(width <= screen.widthPixels * 0.7 && height <= screen.heightPixels * 0.5);
		assertTrue(width >= screen.widthPixels * 0.7 - 1 || height >= screen.heightPixels * 0.5 - 1);

		row(2).performClick();
		assertEquals(50, shownImage().getWidth());
		assertEquals(View.VISIBLE, previewButton("prevButton").getVisibility());
		assertEquals(View.GONE, previewButton("nextButton").getVisibility());

		// Without an image the shown dialog draws only its buttons.
		((ImagePreviewDialog) preview()).setImage(null, true, true);
		View window = preview().getWindow().getDecorView();
		// Drawing the whole window covers the dialog's draw path when it has no bitmap.
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(View.GONE, previewButton("nextButton").getVisibility());
	}

	@Test
	public void previewBrowsesWithButtonsAndSwipesAndMovesTheHighlight() throws Exception {
		openThreeImages();
		row(0).performClick();

		previewButton("nextButton").performClick();
		assertEquals(40, shownImage().getWidth());
		// Moving on shifts the highlight, so only the new item is highlighted and its name text
		// turns yellow.
		assertTrue(item(1).highlighted);
		assertFalse(item(0).highlighted);
		assertEquals(activity.getColor(R.color.yellow), ((TextView) row(1).findViewById(R.id.nameView)).getCurrentTextColor());

		// A right-to-left fling acts as next and a left-to-right fling as previous. At either end,
		// one more step leaves the highlight where it is.
		fling(200, 20);
		assertEquals(50, shownImage().getWidth());
		assertTrue(item(2).highlighted);
		previewButton("nextButton").performClick();
		assertTrue(item(2).highlighted);

		previewButton("prevButton").performClick();
		assertEquals(40, shownImage().getWidth());
		fling(20, 200);
		assertEquals(30, shownImage().getWidth());
		assertTrue(item(0).highlighted);
		fling(20, 200);
		assertTrue(item(0).highlighted);

		ViewGroup layout = ReflectionHelpers.getField(preview(), "layout");
		// The close control is the layout's first child.
		View close = layout.getChildAt(0);
		close.performClick();
		assertFalse(preview().isShowing());
	}

	@Test
	public void longPressSelectsAndSelectAllToggles() throws Exception {
		image("a.jpg", 30, 3000);
		image("b.jpg", 40, 2000);
		open();
		// Check boxes stay hidden and share stays disabled until a long press starts selection
		// mode.
		assertEquals(View.GONE, row(0).findViewById(R.id.checkBox).getVisibility());
		assertFalse(activity.shareButton.isEnabled());

		row(0).performLongClick();
		assertTrue(activity.adapter.isSelectionMode());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.checkBox).getVisibility());
		// Checking a single file enables both share and delete.
		check(1);
		assertTrue(activity.shareButton.isEnabled());
		assertTrue(activity.deleteButton.isEnabled());

		// With one of two files checked, select all checks both. Pressed again with both checked,
		// it clears them and disables the buttons.
		activity.selectAllButton.performClick();
		assertEquals(2, activity.adapter.getCheckedItems().size());
		assertTrue(((CheckBox) row(0).findViewById(R.id.checkBox)).isChecked());
		activity.selectAllButton.performClick();
		assertEquals(0, activity.adapter.getCheckedItems().size());
		assertFalse(((CheckBox) row(1).findViewById(R.id.checkBox)).isChecked());
		assertFalse(activity.shareButton.isEnabled());
		assertFalse(activity.deleteButton.isEnabled());
	}

	@Test
	public void shareSendsOneOrSeveralCheckedFiles() throws Exception {
		openThreeImages();
		row(0).performLongClick();
		check(1);
		activity.shareButton.performClick();
		// One checked file goes out as ACTION_SEND and two as ACTION_SEND_MULTIPLE. The order of
		// the list is not relied on, so it is sorted before comparing.
		assertEquals(Arrays.asList("b.jpg"), names(sharedUris(Intent.ACTION_SEND)));

		check(2);
		activity.shareButton.performClick();
		List<String> names = names(sharedUris(Intent.ACTION_SEND_MULTIPLE));
		names.sort(null);
		assertEquals(Arrays.asList("b.jpg", "c.jpg"), names);
	}

	private static List<String> names(List<Uri> uris) {
		List<String> names = new ArrayList<>();
		for (Uri uri : uris) {
			names.add(uri.getLastPathSegment());
		}
		return names;
	}

	@Test
	public void deleteRemovesTheCheckedFiles() throws Exception {
		openThreeImages();
		row(0).performLongClick();
		check(0);
		check(2);
		// Delete removes the checked files from disk and from the adapter and leaves nothing
		// checked, so both buttons turn off.
		activity.deleteButton.performClick();

		assertArrayEquals(new String[] { "b.jpg" }, dir.list());
		assertEquals(1, activity.adapter.getCount());
		assertEquals("b.jpg", text(row(0), R.id.nameView));
		assertFalse(activity.shareButton.isEnabled());
		assertFalse(activity.deleteButton.isEnabled());
	}

	@Test
	public void bannerEndsHidden() {
		open();
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void comparatorPutsNewestFirstAndEqualTimesInReverseNameOrder() throws Exception {
		// a and b have the same time, so the tie is broken by name in reverse, with b before a.
		File a = image("a.jpg", 30, 1000);
		File b = image("b.jpg", 30, 1000);
		File c = image("c.jpg", 30, 2000);
		File[] files = { a, b, c };
		Arrays.sort(files, new FileModifiedComparator());
		assertArrayEquals(new File[] { c, b, a }, files);
	}

	@Test
	public void selectNextAndPreviousStopAtTheEnds() throws Exception {
		image("a.jpg", 30, 3000);
		image("b.jpg", 40, 2000);
		open();
		FileAdapter adapter = activity.adapter;
		// With nothing selected yet, selectNext returns null.
		assertNull(adapter.selectNext());
		adapter.setSelectedItem(item(1));
		// From the last item there is no next. Previous reaches item 0, and a further previous
		// returns null while the highlight stays on item 0.
		assertNull(adapter.selectNext());
		assertEquals(item(0), adapter.selectPrevious());
		assertNull(adapter.selectPrevious());
		assertTrue(item(0).highlighted);
		assertFalse(item(1).highlighted);
	}

	@Test
	public void gridIsAsTallAsItsRows() throws Exception {
		openThreeImages();
		View sample = activity.adapter.getView(0, null, grid);
		sample.measure(0, 0);
		// The grid's height is set to three rows plus 2 px, so every row is laid out as a child
		// view.
		assertEquals(3 * sample.getMeasuredHeight() + 2, grid.getLayoutParams().height);
	}
}
