/*
 * Runs the drawing screen. It loads the saved pen color, alpha and size into a DrawEngine, binds
 * the toolbar buttons and panels, forwards surface touches to the engine, and starts the engine's
 * worker in onCreate. Click handlers switch the engine's work status and remember the last brush
 * and shape choice, so reopening a panel restores it; panel toggles first commit any pending
 * overlay image. Save and share both write the canvas as a JPEG in a smart_brush folder on
 * external storage, reusing one file name until the canvas is reset, then register the file with
 * the media store. Settings go back to shared preferences in onStop, and the ad views follow the
 * activity lifecycle.
 */
package com.zalbenor.smartbrush;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.zalbenor.smartbrush.dialog.ChoiceDialog;
import com.zalbenor.smartbrush.dialog.ColorPickerDialog;
import com.zalbenor.smartbrush.dialog.MessageDialog;
import com.zalbenor.smartbrush.engine.DrawEngine;
import com.zalbenor.smartbrush.engine.DrawEngine.WORK_STATUS;
import com.zalbenor.smartbrush.widget.DrawableButton;
import com.zalbenor.smartbrush.widget.DrawableShapeButton;
import com.zalbenor.smartbrush.widget.DrawableSizeButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

	/**
	 * Both storage permissions are sent together by requestStoragePermission, so one system prompt
	 * covers read and write.
	 */
	private static String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Checks only the write permission; if it is already granted nothing is requested, even though
	 * the request would also cover read.
	 */
	public static void requestStoragePermission(Activity activity) {
		int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// Request code 1 is only echoed back to the permission-result callback and does not
			// reach onActivityResult.
			ActivityCompat.requestPermissions(activity, storagePermissions, 1);
		}
	}
	
	private SurfaceView surfaceView = null;
	/**
	 * Shared by every handler; onCreate creates it and fills it from preferences before
	 * initButtons, which reads its color, size and alpha.
	 */
	DrawEngine engine = null;

	AdView adView;
	private InterstitialAd interstitialAd;

	private View shapePanel = null;
	private View sizePanel = null;
	private View penPanel = null;
	private View imagePanel = null;
	/**
	 * Created once in onCreate and reused; saveImage replaces its message and confirm listener on
	 * every save.
	 */
	private MessageDialog saveDialog = null;
	private ChoiceDialog newDialog = null;

	/**
	 * Seeded with the current time and used only for the ad roll after save and share, where
	 * nextDouble() > 0.8 passes about one call in five.
	 */
	private Random random = new Random(System.currentTimeMillis());

	/**
	 * Name of the JPEG written by save and share. It is set lazily to the current milliseconds
	 * plus ".jpg" and cleared by resetCanvas, so repeated saves of one canvas overwrite the same
	 * file.
	 */
	private String fileName = null;

	private DrawableButton openButton = null;
	private DrawableButton saveButton = null;
	private DrawableButton shareButton = null;
	private DrawableButton clearButton = null;
	private DrawableButton toolButton = null;
	
	private DrawableShapeButton shapeButton = null;
	private DrawableButton imageButton = null;
	private DrawableButton undoButton = null;

	private DrawableButton pencilButton = null;
	private DrawableButton brushButton = null;
	private DrawableButton eraseButton = null;
	private DrawableButton fillButton = null;
	
	private DrawableShapeButton lineButton = null;
	private DrawableShapeButton circleButton = null;
	private DrawableShapeButton rectangleButton = null;
	private DrawableShapeButton arrowButton = null;

	DrawableSizeButton squareSizeButton = null;
	DrawableSizeButton circleSizeButton = null;
	private DrawableButton preset1Button = null;
	private DrawableButton preset2Button = null;
	private DrawableButton preset3Button = null;
	private DrawableButton preset4Button = null;
	
	private DrawableButton zoomInButton = null;
	private DrawableButton zoomOutButton = null;
	private DrawableButton moveButton = null;

	TextView sizeLabel = null;
	TextView alphaLabel = null;
	
	/**
	 * Last chosen freehand tool and shape. onPenClick and onShapeClick hand these back to the
	 * engine, so switching panels keeps the earlier choice; initButtons replaces the pen default
	 * with DOING_BRUSH.
	 */
	private WORK_STATUS brushStatus = WORK_STATUS.DOING_PEN;
	private WORK_STATUS shapeStatus = WORK_STATUS.DOING_LINE;

	/**
	 * Builds the interstitial in onCreate but makes no request, so the first showInterstitialAd
	 * call only starts a load and an ad can appear only on a later save or share.
	 */
	private void initInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Code to be executed when an ad request fails.
			}

			@Override
			public void onAdOpened() {
				// Code to be executed when the ad is displayed.
			}

			@Override
			public void onAdLeftApplication() {
				// Code to be executed when the user has left the app.
			}

			@Override
			public void onAdClosed() {
			}
		});
	}

	/**
	 * Requests a banner for the layout's ad view with a default request; the listener below sets
	 * the view's visibility once a result comes back.
	 */
	private void initBannerAd() {
		adView = (AdView) findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().build();

		AdListener adListener = new AdListener() {

			@Override
			public void onAdLoaded() {
				removeAd();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				removeAd();
			}

			// The enabled state doubles as a flag, so the view is hidden at most once, whichever
			// callback fires first.
			private void removeAd() {
				if (adView.isEnabled()) {
					adView.setEnabled(false);
					adView.setVisibility(View.GONE);
				}
			}
		};

		adView.setAdListener(adListener);
		adView.loadAd(adRequest);
	}

	/**
	 * Starts a request only when none is pending and none is ready, so repeated calls neither
	 * queue duplicate loads nor discard a loaded ad.
	 */
	final void loadInterstitialAd() {
		if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}
	}

	/**
	 * Shows a ready ad; otherwise it starts loading one for a later call, and the current call
	 * shows nothing.
	 */
	private void showInterstitialAd() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			loadInterstitialAd();
		}
	}

	/**
	 * Scales by densityDpi over the 160-dpi baseline and truncates the result. Example: 1 dp at
	 * 480 dpi gives 1*480/160 = 3 px; at 240 dpi the result 1.5 truncates to 1.
	 */
	protected int dpToPx(double dp) {
		Resources r = getResources();
		double px = dp * r.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		return (int) px;
	}
	
	/**
	 * Nothing happens when the pick is cancelled, when the cursor is null or empty, or when there
	 * is no file path. An image that cannot be read or decoded shows a message.
	 */
	protected void onImagePicked(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Uri imageUri = data.getData();
			ContentResolver resolver = this.getContentResolver();
			// Queries the picked content URI with every column to read the file path from the DATA
			// column; getColumnIndexOrThrow throws if that column is absent.
			Cursor cursor = resolver.query(imageUri, null, null, null, null);
			String imagePath = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				}
				cursor.close();
			}
			if (imagePath != null) {
				try {
					ExifInterface exif = new ExifInterface(imagePath);
					// Any value other than the three rotations handled below, including -1 for a
					// missing tag, leaves the bitmap as decoded.
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
					Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
					// decodeFile returns null instead of throwing on unreadable data; turning that
					// into an IOException sends it to the same toast as an EXIF read failure.
					if (bitmap == null) {
						throw new IOException(imagePath);
					}

					// postRotate on a fresh matrix rotates about the origin, and createBitmap over
					// the full source rectangle then builds a new bitmap whose sides swap for 90
					// and 270. Example: a 4000x3000 image tagged ROTATE_90 becomes 3000x4000.
					Matrix matrix = new Matrix();
					switch (orientation) {
					case ExifInterface.ORIENTATION_NORMAL:
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						matrix.postRotate(90);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						matrix.postRotate(180);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						matrix.postRotate(270);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						break;
					}

					// The overlay is what the move and zoom handlers adjust, and what
					// commitSelection merges through applyOverlay.
					engine.setOverlay(bitmap);

					// Opens the image panel with the overlay controls and closes any other panel
					// first; if the image panel is already open, it stays open.
					if (imagePanel.getVisibility() != View.VISIBLE) {
						hidePanels();
						imagePanel.setVisibility(View.VISIBLE);
					}

					this.deselectPanelButtons();
					imageButton.setSelected(true);
				} catch (IOException e) {
					Toast.makeText(this, getString(R.string.error_load_preview), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Registers an existing file in two ways: insertImage adds a media-store entry titled with the
	 * file name, and the scan broadcast asks the scanner to index the file at its own path. A
	 * missing file is skipped, and a FileNotFoundException from insertImage is ignored so the
	 * broadcast still goes out.
	 */
	public void scanMediaFile(File file) {
		if (file.exists()) {
			try {
				MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), null);
			} catch (FileNotFoundException ignore) {
			}
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
		}
	}

	/**
	 * Writes the engine's canvas bitmap as a JPEG at quality 80 into smart_brush/fileName under
	 * external storage, creating the folder if needed, then registers the file. With showDialog
	 * true, the confirm button of the dialog shares that same file.
	 */
	protected void saveImage(boolean showDialog) {
		File image = new File(Environment.getExternalStorageDirectory(), "smart_brush");
		if (!image.exists()) {
			// mkdir creates only this one level, and its result is not checked; a failure shows up
			// as the IOException from opening the stream below.
			image.mkdir();
		}

		// The name is kept across saves, so saving the same canvas again overwrites the earlier
		// JPEG; resetCanvas clears it so that a new file is started.
		if (this.fileName == null) {
			this.fileName = System.currentTimeMillis() + ".jpg";
		}
		File file = new File(image, this.fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			Bitmap bmp = engine.getCanvasBitmap();
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			scanMediaFile(file);
			// On an IOException a message replaces the dialog, and the ad roll below still happens.
			if (showDialog) {
				saveDialog.setMessage(getResources().getString(R.string.msg_saved));
				// A new listener on each save binds to this save's file and replaces the previous
				// listener on the shared dialog.
				saveDialog.setConfirmListener(new MessageDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						saveDialog.dismiss();
						shareFile(file);
					}
				});
				saveDialog.show();
			}
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.msg_save_failed), Toast.LENGTH_SHORT).show();
		}

		// nextDouble is uniform in [0,1), so about 20% of calls reach showInterstitialAd, which
		// may itself only start a load.
		if (random.nextDouble() > 0.8) {
			showInterstitialAd();
		}
	}

	public void shareFile(File file) {
		Intent intent = new Intent();
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(this, "com.zalbenor.smartbrush.provider", file);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/*");
		startActivity(Intent.createChooser(intent, getString(R.string.action_share)));
	}

	/**
	 * Called before any panel is shown, so at most one of the four panels is visible; refreshView
	 * also calls it after each tool or shape change.
	 */
	protected void hidePanels() {
		penPanel.setVisibility(View.GONE);
		sizePanel.setVisibility(View.GONE);
		shapePanel.setVisibility(View.GONE);
		imagePanel.setVisibility(View.GONE);
	}

	/**
	 * Binds every toolbar button and sets its icon or shape and its area rate, then selects the
	 * brush as the starting tool and the line as the starting shape. It reads the engine's color,
	 * size and alpha, so onCreate calls it only after the saved preferences are applied.
	 */
	protected void initButtons() {
		openButton = (DrawableButton) findViewById(R.id.openButton);
		// .6/1.1 is about 0.545, so the three file buttons get a smaller rate than the 0.6 used by
		// the rest.
		openButton.setAreaRate(.6 / 1.1);
		openButton.setDrawables(getResources().getDrawable(R.drawable.md_file_open), null);
		saveButton = (DrawableButton) findViewById(R.id.saveButton);
		saveButton.setAreaRate(.6 / 1.1);
		saveButton.setDrawables(getResources().getDrawable(R.drawable.md_save), null);
		shareButton = (DrawableButton) findViewById(R.id.shareButton);
		shareButton.setAreaRate(.6 / 1.1);
		shareButton.setDrawables(getResources().getDrawable(R.drawable.md_social_share), null);
		clearButton = (DrawableButton) findViewById(R.id.clearButton);
		clearButton.setAreaRate(0.6);
		clearButton.setDrawables(getResources().getDrawable(R.drawable.ic_md_image_style), null);
		undoButton = (DrawableButton) findViewById(R.id.undoButton);
		undoButton.setAreaRate(0.6);
		// The button starts disabled until updateUndoButton finds a backup in the engine.
		undoButton.setDrawables(getResources().getDrawable(R.drawable.md_undo), getResources().getDrawable(R.drawable.md_undo_gray));
		this.undoButton.setEnabled(false);
		toolButton = (DrawableButton) findViewById(R.id.toolButton);
		toolButton.setAreaRate(0.6);
		toolButton.setDrawables(getResources().getDrawable(R.drawable.md_edit_pencil), null);

		pencilButton = (DrawableButton) findViewById(R.id.pencilButton);
		pencilButton.setAreaRate(0.6);
		pencilButton.setDrawables(getResources().getDrawable(R.drawable.md_draw), null);
		brushButton = (DrawableButton) findViewById(R.id.brushButton);
		brushButton.setAreaRate(0.6);
		brushButton.setDrawables(getResources().getDrawable(R.drawable.md_edit_pencil), null);
		eraseButton = (DrawableButton) findViewById(R.id.eraseButton);
		eraseButton.setAreaRate(0.6);
		eraseButton.setDrawables(getResources().getDrawable(R.drawable.md_eraser), null);
		fillButton = (DrawableButton) findViewById(R.id.fillButton);
		fillButton.setAreaRate(0.6);
		fillButton.setDrawables(getResources().getDrawable(R.drawable.md_format_color_fill), null);

		imageButton = (DrawableButton) findViewById(R.id.imageButton);
		imageButton.setAreaRate(0.6);
		imageButton.setDrawables(getResources().getDrawable(R.drawable.md_insert_photo), null);

		shapeButton = (DrawableShapeButton) findViewById(R.id.shapeButton);
		shapeButton.setShape(DrawableShapeButton.Shape.LINE);
		shapeButton.setAreaRate(0.6);

		lineButton = (DrawableShapeButton) findViewById(R.id.lineButton);
		lineButton.setShape(DrawableShapeButton.Shape.LINE);
		lineButton.setAreaRate(0.6);

		circleButton = (DrawableShapeButton) findViewById(R.id.circleButton);
		circleButton.setShape(DrawableShapeButton.Shape.CIRCLE);
		circleButton.setAreaRate(0.6);
		rectangleButton = (DrawableShapeButton) findViewById(R.id.rectangleButton);
		rectangleButton.setShape(DrawableShapeButton.Shape.RECTANGLE);
		rectangleButton.setAreaRate(0.6);
		arrowButton = (DrawableShapeButton) findViewById(R.id.arrowButton);
		arrowButton.setShape(DrawableShapeButton.Shape.ARROW);
		arrowButton.setAreaRate(0.6);

		// Both size buttons take the current color from the engine, so the engine must already
		// hold the saved color.
		squareSizeButton = (DrawableSizeButton) findViewById(R.id.squareSizeButton);
		squareSizeButton.setColor(engine.getColor());
		squareSizeButton.setCircle(true);
		squareSizeButton.setAreaRate(0.6);
		circleSizeButton = (DrawableSizeButton) findViewById(R.id.circleSizeButton);
		circleSizeButton.setColor(engine.getColor());
		circleSizeButton.setCircle(false);
		circleSizeButton.setAreaRate(0.6);

		preset1Button = (DrawableButton) findViewById(R.id.preset1Button);
		preset1Button.setAreaRate(0.6);
		preset1Button.setDrawables(getResources().getDrawable(R.drawable.ic_md_bookmark_border), getResources().getDrawable(R.drawable.ic_md_bookmark));
		preset2Button = (DrawableButton) findViewById(R.id.preset2Button);
		preset2Button.setAreaRate(0.6);
		preset2Button.setDrawables(getResources().getDrawable(R.drawable.ic_md_bookmark_border_red), getResources().getDrawable(R.drawable.ic_md_bookmark));
		preset3Button = (DrawableButton) findViewById(R.id.preset3Button);
		preset3Button.setAreaRate(0.6);
		preset3Button.setDrawables(getResources().getDrawable(R.drawable.ic_md_bookmark_border_green), getResources().getDrawable(R.drawable.ic_md_bookmark));
		preset4Button = (DrawableButton) findViewById(R.id.preset4Button);
		preset4Button.setAreaRate(0.6);
		preset4Button.setDrawables(getResources().getDrawable(R.drawable.ic_md_bookmark_border_black), getResources().getDrawable(R.drawable.ic_md_bookmark));
		zoomInButton = (DrawableButton) findViewById(R.id.zoomInButton);
		zoomInButton.setAreaRate(0.6);
		zoomInButton.setDrawables(getResources().getDrawable(R.drawable.ic_md_add_circle_outline), getResources().getDrawable(R.drawable.ic_md_add_circle));
		zoomOutButton = (DrawableButton) findViewById(R.id.zoomOutButton);
		zoomOutButton.setAreaRate(0.6);
		zoomOutButton.setDrawables(getResources().getDrawable(R.drawable.ic_md_remove_circle_outline), getResources().getDrawable(R.drawable.ic_md_remove_circle));
		moveButton = (DrawableButton) findViewById(R.id.moveButton);
		moveButton.setAreaRate(0.6);
		moveButton.setDrawables(getResources().getDrawable(R.drawable.ic_md_adjust), getResources().getDrawable(R.drawable.ic_md_center_focus_weak));

		// The engine starts in brush mode and brushStatus is set to match, while shapeStatus keeps
		// its DOING_LINE default to agree with the selected line button.
		this.toolButton.setSelected(true);
		this.brushButton.setSelected(true);
		this.lineButton.setSelected(true);
		this.engine.setWorkStatus(WORK_STATUS.DOING_BRUSH);
		this.brushStatus = WORK_STATUS.DOING_BRUSH;

		sizeLabel = (TextView) findViewById(R.id.sizeLabel);
		alphaLabel = (TextView) findViewById(R.id.alphaLabel);

		SeekBar sizeBar = (SeekBar) findViewById(R.id.sizeBar);
		// Progress 0..60 maps to pen size 1..61 by adding one, so the size never reaches 0.
		// Example: a saved size of 5.7 truncates to 5, which gives progress 4 and the label "5".
		sizeBar.setMax(60);
		sizeBar.setProgress((int) engine.getPenSizeDp() - 1);
		sizeLabel.setText(Integer.toString((int) engine.getPenSizeDp()));
		sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags change the engine, so the setProgress call above does not
				// rewrite the pen size.
				if (fromUser) {
					engine.setPenSize(progress + 1);
					sizeLabel.setText(Integer.toString(progress + 1));
				}
			}
		});

		SeekBar alphaBar = (SeekBar) findViewById(R.id.alphaBar);
		// Alpha 0..255 maps to progress directly, with no offset.
		alphaBar.setMax(255);
		alphaBar.setProgress(engine.getAlpha());
		alphaLabel.setText(Integer.toString(engine.getAlpha()));
		alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					engine.setAlpha(progress);
					alphaLabel.setText(Integer.toString(progress));
				}
			}
		});
	}

	/**
	 * Merges a pending overlay into the canvas and re-renders while leaving the panels as they
	 * are; with no overlay it does nothing. Every path returns true, so callers always go on.
	 */
	protected boolean commitSelection() {
		if (engine.getOverlay() != null) {
			engine.applyOverlay();
			refreshDrawing();
		}
		return true;
	}

	/**
	 * Clearing fileName makes the next save or share write a new file instead of overwriting the
	 * previous drawing's JPEG.
	 */
	protected void resetCanvas() {
		this.fileName = null;
		engine.resetBitmaps();
        refreshView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the image pick started by onImageClick; other codes are ignored.
		switch (requestCode) {
		case 1:
			this.onImagePicked(resultCode, data);
			break;
		}
	}

	/**
	 * Shape handlers share one pattern: set the engine mode, remember it in shapeStatus, redraw
	 * the shape button's icon, call refreshView (which also closes the panel), then move the
	 * selection highlight.
	 */
	public void onArrawClick(View v) {
		engine.setWorkStatus(WORK_STATUS.DOING_ARROW);
		this.shapeStatus = WORK_STATUS.DOING_ARROW;
		this.shapeButton.setShape(DrawableShapeButton.Shape.ARROW);
		this.shapeButton.invalidate();
		this.refreshView();
		this.deselectShapeButtons();
		this.arrowButton.setSelected(true);
	}

	/**
	 * Tool handlers mirror the shape handlers but copy the chosen button's drawable onto
	 * toolButton, so the toolbar shows the active tool; brushStatus is the value onPenClick
	 * restores.
	 */
	public void onBrushClick(View v) {
		engine.setWorkStatus(WORK_STATUS.DOING_BRUSH);
		this.brushStatus = WORK_STATUS.DOING_BRUSH;
		this.toolButton.setDrawables(this.brushButton.getDrawable(),
				null);
		this.toolButton.invalidate();
		this.refreshView();
		this.deselectToolButtons();
		this.brushButton.setSelected(true);
	}

	public void onCircleClick(View v) {
		engine.setWorkStatus(WORK_STATUS.DOING_CIRCLE);
		this.shapeStatus = WORK_STATUS.DOING_CIRCLE;
		this.shapeButton.setShape(DrawableShapeButton.Shape.CIRCLE);
		this.shapeButton.invalidate();
		this.refreshView();
		this.deselectShapeButtons();
		this.circleButton.setSelected(true);
	}

	/**
	 * Paints the canvas white instead of resetting the bitmaps, so fileName stays and a later save
	 * overwrites the same file.
	 */
	public void onClearClick(View v) {
		this.engine.fillCanvasWhite();
		this.refreshView();
	}

	/**
	 * The chosen color reaches the engine only in onSelection, after the dialog returns;
	 * cancelling leaves the color unchanged.
	 */
	public void onColorClick(View v) {
		new ColorPickerDialog(this, engine.getColor(), getString(R.string.menu_color), new ColorListener() {
			@Override
			public void onSelection(int color) {
				engine.setColor(color);
			}

			@Override
			public void onCancel() {
			}
		}).show();
        this.refreshView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Locks the screen to portrait so the canvas keeps one orientation.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Prompts only when write access is missing; nothing below waits for the answer.
		requestStoragePermission(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// 初始化引擎
		if (this.engine == null) {
			this.engine = new DrawEngine(this);
		}
		// Uses the same preferences file and keys that onStop writes; the defaults are black,
		// alpha 255 and size 5.
		SharedPreferences p = this.getSharedPreferences("zalbenor_brush", MODE_PRIVATE);
		int color = p.getInt("color", Color.BLACK);
		int alpha = p.getInt("alpha", 255);
		float size = 5f;
		// getFloat throws ClassCastException if "size" was stored as another type; falling back to
		// 5 lets startup continue.
		try {
			size = p.getFloat("size", 5f);
		} catch (Exception e) {
			size = 5f;
		}

		engine.setColor(color);
		engine.setAlpha(alpha);
		engine.setPenSize(size);

		// The panels must be found before hidePanels runs on them just below.
		this.penPanel = this.findViewById(R.id.penPanel);
		this.shapePanel = this.findViewById(R.id.shapePanel);
		this.sizePanel = this.findViewById(R.id.sizePanel);
		this.imagePanel = this.findViewById(R.id.imagePanel);

		this.initButtons();
		this.hidePanels();

		// 初始化画布
		this.surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);

		// The engine draws through this holder; surfaceChanged always follows surfaceCreated, so
		// the render it triggers is the first draw once the surface has a size.
		this.engine.setSurfaceHolder(surfaceView.getHolder());

		this.surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				try {
                    refreshView();
				} catch (Exception e) {
				}
			}
		});
		// Every touch event goes to the engine, and returning true claims the whole gesture so
		// that move and up events keep arriving.
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					engine.doAction(event);
				} catch (InterruptedException e) {
				}

				// When a touch ends, the stroke stays and the undo button is refreshed.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					updateUndoButton();
				}
				return true;
			}
		});

		// 启动引擎线程
		try {
			// Started after the holder is set and the listeners are installed; an interruption is
			// ignored.
			engine.startWorker();
		} catch (InterruptedException e) {
		}

		// Created once and reused; saveImage and onNewClick set the message and listener each
		// time.
		saveDialog = new MessageDialog(this);
		newDialog = new ChoiceDialog(this);

        // Ads are set up last, after the drawing UI and the engine are ready.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        this.initBannerAd();
        this.initInterstitialAd();
	}

	/**
	 * Returning false keeps the options menu from being shown, so it never leads to
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// The banner is destroyed, paused and resumed together with the activity in onDestroy,
		// onPause and onResume.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	public void onEraseClick(View v) {
		engine.setWorkStatus(WORK_STATUS.DOING_ERASE);
		this.brushStatus = WORK_STATUS.DOING_ERASE;
		this.toolButton.setDrawables(this.eraseButton.getDrawable(),
				null);
		this.toolButton.invalidate();
		this.refreshView();
		this.deselectToolButtons();
		this.eraseButton.setSelected(true);
	}

	public void onFillClick(View v) {
		engine.setWorkStatus(WORK_STATUS.DOING_FILL);
		this.brushStatus = WORK_STATUS.DOING_FILL;
		this.toolButton.setDrawables(this.fillButton.getDrawable(),
				null);
		this.toolButton.invalidate();
		this.refreshView();
		this.deselectToolButtons();
		this.fillButton.setSelected(true);
	}

	/**
	 * Commits any earlier overlay first so that it is not replaced, then opens the gallery picker;
	 * request code 1 routes the result to onImagePicked.
	 */
	public void onImageClick(View v) {
		if (!this.commitSelection())
			return;

		Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(choosePictureIntent, 1);
	}

	public void onLineClick(View v) {
		engine.setWorkStatus(WORK_STATUS.DOING_LINE);
		this.shapeStatus = WORK_STATUS.DOING_LINE;

		this.shapeButton.setShape(DrawableShapeButton.Shape.LINE);
		this.shapeButton.invalidate();
		this.refreshView();
		this.deselectShapeButtons();
		this.lineButton.setSelected(true);
	}

	public void onListClick(View v) {
		Intent intent = new Intent(MainActivity.this, FileListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Nudges the overlay down by one dp in pixels (3 px at 480 dpi). The four move handlers differ
	 * only in axis and sign, and each does nothing without an overlay; refreshDrawing keeps the
	 * image panel open.
	 */
	public void onMoveDownClick(View v) {
		DrawEngine.OverlayImage o = engine.getOverlay();
		if (o != null) {
			o.setY(o.getY() + this.dpToPx(1.0));
			this.refreshDrawing();
		}
	}

	public void onMoveLeftClick(View v) {
		DrawEngine.OverlayImage o = engine.getOverlay();
		if (o != null) {
			o.setX(o.getX() - this.dpToPx(1.0));
			this.refreshDrawing();
		}
	}

	public void onMoveRightClick(View v) {
		DrawEngine.OverlayImage o = engine.getOverlay();
		if (o != null) {
			o.setX(o.getX() + this.dpToPx(1.0));
			this.refreshDrawing();
		}
	}

	public void onMoveTopClick(View v) {
		DrawEngine.OverlayImage o = engine.getOverlay();
		if (o != null) {
			o.setY(o.getY() - this.dpToPx(1.0));
			this.refreshDrawing();
		}
	}

	/**
	 * Only accept clears the canvas and the file name; reject and cancel leave the drawing as it
	 * is. The dialog is shared, so its listener is replaced each time.
	 */
	public void onNewClick(View v) {
		newDialog.setMessage(getResources().getString(R.string.msg_new));
		newDialog.setListener(new ChoiceDialog.ChoiceListener() {

			@Override
			public void onAccept() {
				MainActivity.this.resetCanvas();
			}

			@Override
			public void onReject() {
			}

			@Override
			public void onCancel() {
			}
		});
		newDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
	}

	/**
	 * Toggles the tool panel: if it is open, all panels close; otherwise the others close and this
	 * one opens. Either way the highlight moves to toolButton and the engine returns to
	 * brushStatus, which leaves shape mode.
	 */
	public void onPenClick(View v) {
		if (!this.commitSelection())
			return;

		if (this.penPanel.getVisibility() == View.VISIBLE) {
			hidePanels();
		} else {
			hidePanels();
			penPanel.setVisibility(View.VISIBLE);
		}

		this.deselectPanelButtons();
		this.toolButton.setSelected(true);
		this.engine.setWorkStatus(this.brushStatus);
	}

	public void onPencilClick(View v) {
		engine.setWorkStatus(WORK_STATUS.DOING_PEN);
		this.brushStatus = WORK_STATUS.DOING_PEN;
		this.toolButton.setDrawables(this.pencilButton.getDrawable(),
				null);
		this.toolButton.invalidate();
		this.refreshView();
		this.deselectToolButtons();
		this.pencilButton.setSelected(true);
	}
	
	public void onPolicyClick(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.policy_url))));
	}

	public void onRectangleClick(View v) {
		engine.setWorkStatus(WORK_STATUS.DOING_RECTANLE);
		this.shapeStatus = WORK_STATUS.DOING_RECTANLE;

		this.shapeButton.setShape(DrawableShapeButton.Shape.RECTANGLE);
		this.shapeButton.invalidate();
		this.refreshView();
		this.deselectShapeButtons();
		this.rectangleButton.setSelected(true);
	}

	/**
	 * Drops the overlay without merging, so commitSelection in onPenClick finds nothing to apply;
	 * onPenClick then opens the pen panel and restores the brush mode.
	 */
	public void onRemoveImageClick(View v) {
		engine.setOverlay(null);
		this.refreshDrawing();
		this.onPenClick(v);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	public void onSaveClick(View v) {
		this.saveImage(true);
	}

	/**
	 * Same toggle as onPenClick but for the shape panel, restoring shapeStatus.
	 */
	public void onShapeClick(View v) {
		if (!this.commitSelection())
			return;

		if (this.shapePanel.getVisibility() == View.VISIBLE) {
			hidePanels();
		} else {
			hidePanels();
			shapePanel.setVisibility(View.VISIBLE);
		}

		this.deselectPanelButtons();
		this.shapeButton.setSelected(true);
		this.engine.setWorkStatus(this.shapeStatus);
	}

	/**
	 * Follows the same write path as saveImage, with the same fileName reuse and ad roll, but
	 * sends the file straight to the share chooser instead of showing a dialog; if the write
	 * fails, nothing is shared.
	 */
	public void onShareClick(View v) {
		File image = new File(Environment.getExternalStorageDirectory(), "smart_brush");
		if (!image.exists()) {
			image.mkdir();
		}

		if (this.fileName == null) {
			this.fileName = System.currentTimeMillis() + ".jpg";
		}
		File file = new File(image, this.fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			Bitmap bmp = engine.getCanvasBitmap();
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			scanMediaFile(file);
			shareFile(file);
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.msg_save_failed), Toast.LENGTH_SHORT).show();
		}

		if (random.nextDouble() > 0.8) {
			showInterstitialAd();
		}
	}

	/**
	 * Toggles only the size panel; unlike the pen and shape handlers, it leaves button highlights
	 * and the engine mode unchanged.
	 */
	public void onSizeClick(View v) {
		if (!this.commitSelection())
			return;

		if (this.sizePanel.getVisibility() == View.VISIBLE) {
			hidePanels();
		} else {
			hidePanels();
			sizePanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores color, alpha and pen size under the keys onCreate reads; commit writes synchronously,
	 * so the values are on disk before the activity stops.
	 */
	@Override
	public void onStop() {
		SharedPreferences p = this.getSharedPreferences("zalbenor_brush", MODE_PRIVATE);
		SharedPreferences.Editor editor = p.edit();
		editor.putInt("color", engine.getColor());
		editor.putInt("alpha", engine.getAlpha());
		editor.putFloat("size", engine.getPenSizeDp());
		editor.commit();

		super.onStop();
	}

	/**
	 * refreshView also closes the panels and checks again whether more undo is possible.
	 */
	public void onUndoClick(View v) {
		engine.undo();
		this.refreshView();
	}

	/**
	 * Scales the overlay about its centre. The centre (x + w*scale/2, y + h*scale/2) is taken
	 * before and after the change, and x,y are shifted back by the difference. Example: a 100 px
	 * wide image at scale 1 and x 0 has its centre at 50; at scale 1/0.9 the centre moves to about
	 * 55.6, so x becomes about -5.6 and the centre stays at 50.
	 */
	public void onZoomInImageClick(View v) {
		DrawEngine.OverlayImage o = engine.getOverlay();
		if (o != null) {
			double ox = o.getX() + (o.getBitmap().getWidth() * o.getScale() / 2.0);
			double oy = o.getY() + (o.getBitmap().getHeight() * o.getScale() / 2.0);

			o.setScale(o.getScale() / 0.9);

			double nx = o.getX() + (o.getBitmap().getWidth() * o.getScale() / 2.0);
			double ny = o.getY() + (o.getBitmap().getHeight() * o.getScale() / 2.0);

			o.setX(o.getX() - (float) (nx - ox));
			o.setY(o.getY() - (float) (ny - oy));
			this.refreshDrawing();
		}
	}

	/**
	 * Same centre-keeping step, shrinking by 0.9; zooming in and then out returns to the original
	 * scale up to rounding.
	 */
	public void onZoomOutImageClick(View v) {
		DrawEngine.OverlayImage o = engine.getOverlay();
		if (o != null) {
			double ox = o.getX() + (o.getBitmap().getWidth() * o.getScale() / 2.0);
			double oy = o.getY() + (o.getBitmap().getHeight() * o.getScale() / 2.0);

			o.setScale(o.getScale() * 0.9);

			double nx = o.getX() + (o.getBitmap().getWidth() * o.getScale() / 2.0);
			double ny = o.getY() + (o.getBitmap().getHeight() * o.getScale() / 2.0);

			o.setX(o.getX() - (float) (nx - ox));
			o.setY(o.getY() - (float) (ny - oy));
			this.refreshDrawing();
		}
	}

	/**
	 * Enabled exactly when the engine still holds a backup to undo.
	 */
	protected void updateUndoButton() {
		this.undoButton.setEnabled(engine.hasBackup());
	}

	/**
	 * Re-renders only and keeps the panels open, so overlay edits leave the image panel visible.
	 */
	protected void refreshDrawing() {
		try {
			engine.requestRender();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Re-renders, then closes all panels and checks undo again, so a tool or shape choice also
	 * closes its panel.
	 */
	protected void refreshView() {

		try {
			engine.requestRender();
		} catch (InterruptedException e) {
		}

		this.hidePanels();
		this.updateUndoButton();
	}

	protected void deselectToolButtons() {
		this.pencilButton.setSelected(false);
		this.brushButton.setSelected(false);
		this.eraseButton.setSelected(false);
		this.fillButton.setSelected(false);
	}

	protected void deselectShapeButtons() {
		this.lineButton.setSelected(false);
		this.circleButton.setSelected(false);
		this.rectangleButton.setSelected(false);
		this.arrowButton.setSelected(false);
	}

	/**
	 * Clears the highlight of the panel-opening buttons before one of them is selected.
	 */
	protected void deselectPanelButtons() {
		this.squareSizeButton.setSelected(false);
		this.toolButton.setSelected(false);
		this.shapeButton.setSelected(false);
		this.imageButton.setSelected(false);
	}

	/**
	 * Immutable pair of float coordinates, set once in the constructor.
	 */
	static class Position {
		private float x;

		private float y;

		public Position(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getX() {
			return this.x;
		}

		public float getY() {
			return this.y;
		}

	}
}
