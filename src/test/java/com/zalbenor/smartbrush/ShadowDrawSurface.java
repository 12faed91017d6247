/*
 * Robolectric shadow that gives each SurfaceView one holder. The holder's lockCanvas and
 * getSurfaceFrame both take their size from the view's current width and height. getHolder and
 * getFakeSurfaceHolder return that same holder, so the code under test and the test see one
 * object.
 */
package com.zalbenor.smartbrush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface: a holder whose canvas draws into a bitmap the size of the view.
 */
@Implements(SurfaceView.class)
public class ShadowDrawSurface extends ShadowSurfaceView {
	@RealObject
	SurfaceView view;

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			// Each lock gets a new bitmap, so pixels drawn through one lock are not seen by the
			// next. The view must first be laid out at a nonzero size, because createBitmap
			// rejects a zero width or height.
			return new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}
	};

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}
}
