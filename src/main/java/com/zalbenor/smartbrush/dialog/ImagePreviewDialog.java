/*
 * Shows a bitmap scaled to fit the screen in a RelativeLayout built in code, with close, previous
 * and next buttons and horizontal fling detection. onCreate builds the layout, buttons and
 * GestureDetector and then calls updateLayout. setImage stores the bitmap and button flags and
 * also calls it, so either order works, because updateLayout returns early while the layout is
 * null. updateLayout computes previewWidth and previewHeight, which PreviewView reads when
 * drawing, and creates the preview view on first use or resizes it afterwards. Flings on the
 * preview reach OnSwipeListener.
 */
package com.zalbenor.smartbrush.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalbenor.smartbrush.R;

public class ImagePreviewDialog extends Dialog {

    /**
     * Draws the current image; width and height come from updateLayout and set the view's minimum
     * size.
     */
    private class PreviewView extends View {

        private int width;
        private int height;

        public PreviewView(Context context, int width, int height) {
            super(context);
            this.width = width;
            this.height = height;
            setMinimumHeight(height);
            setMinimumWidth(width);
        }

        /**
         * Called by updateLayout when a new image arrives after the view exists; the invalidate
         * there forces a redraw at the new size.
         */
        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
            setMinimumHeight(height);
            setMinimumWidth(width);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Scales to the outer dialog's previewWidth/previewHeight, not this view's fields, and
            // makes a new scaled copy on every draw. Without an image nothing is drawn.
            if (image != null) {
                canvas.drawBitmap(Bitmap.createScaledBitmap(image, previewWidth, previewHeight, false), 0, 0, paint);
            }

            super.onDraw(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(width, height);
        }
    }

    public interface OnSwipeListener {
        void onSwipeRight();

        void onSwipeLeft();
    }

    /**
     * Only flings produce callbacks; the other overrides just consume the event or do nothing.
     */
    private class SwipeGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (swipeListener != null) {
                // Horizontal velocity in pixels per second picks the direction: -500 gives
                // onSwipeLeft, 500 gives onSwipeRight, and anything from -30 to 30 triggers
                // nothing.
                if (velocityX < -30) {
                    swipeListener.onSwipeLeft();
                } else if (velocityX > 30) {
                    swipeListener.onSwipeRight();
                }
            }
            return true;
        }
    }

    private RelativeLayout layout;

    private Button prevButton;
    private Button nextButton;

    /**
     * Null until setImage; while null, updateLayout skips sizing and no preview view is created.
     */
    private Bitmap image = null;
    /**
     * Pixel size of the scaled image, written by updateLayout and read by PreviewView when
     * drawing.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Ratio of preview size to image size from the last updateLayout that had an image.
     */
    private double scale = 1.0;

    private PreviewView previewView = null;

    /**
     * Set by setImage; true hides the matching arrow with GONE, so it takes no space in the
     * layout.
     */
    private boolean hidePrev = false;
    private boolean hideNext = false;

    OnSwipeListener swipeListener;

    GestureDetector gestureDetector;

    public ImagePreviewDialog(Context context) {
        super(context);
    }

    /**
     * Returns early until onCreate has built the layout, so a setImage call before the dialog is
     * shown only records state.
     */
    private void updateLayout() {
        if (layout == null) {
            return;
        }

        if (hidePrev) {
            prevButton.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }

        if (hideNext) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        Window window = getWindow();
        WindowManager wm = window.getWindowManager();
        float previewHeightLimit = wm.getDefaultDisplay().getHeight() * 0.5f;
        float previewWidthLimit = wm.getDefaultDisplay().getWidth() * 0.7f;

        if (image != null) {
            // The smaller ratio wins, so both limits hold and the aspect ratio is kept: on a
            // 1000x2000 display the limits are 700 and 1000, so a 1400x500 image gets ratios 0.5
            // and 2, scale 0.5, and a 700x250 preview.
            scale = Math.min(previewWidthLimit / image.getWidth(), previewHeightLimit / image.getHeight());
            previewWidth = (int) (image.getWidth() * scale);
            previewHeight = (int) (image.getHeight() * scale);
            // For the first image, the view is created, centred, added to the layout and wired to
            // the gesture detector; later images only resize it.
            if (previewView == null) {
                previewView = new PreviewView(getContext(), previewWidth, previewHeight);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                previewView.setLayoutParams(lp);
                layout.addView(previewView);
                previewView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning the detector's result keeps later touch events coming after
                        // ACTION_DOWN, because onDown returns true; without that, onFling would
                        // never fire.
                        return gestureDetector.onTouchEvent(event);
                    }
                });
            } else {
                previewView.setSize(previewWidth, previewHeight);
                previewView.invalidate();
            }
        }
    }

    /**
     * Truncating dp-to-pixel conversion: 48 dp at 320 dpi gives 96 px.
     */
    protected int dpToPx(double dp) {
        return (int) (dp * super.getContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Records the image and which arrows to hide, then refreshes at once if the layout exists;
     * otherwise onCreate applies them.
     */
    public synchronized void setImage(Bitmap image, boolean hidePrev, boolean hideNext) {
        this.image = image;
        this.hidePrev = hidePrev;
        this.hideNext = hideNext;

        updateLayout();
    }

    public void setSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to exist before updateLayout runs at the end of onCreate, since a preview view added
        // there forwards its touches to it.
        gestureDetector = new GestureDetector(new SwipeGestureListener());

        layout = new RelativeLayout(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layout.setLayoutParams(lp);

        this.setContentView(layout);

        Button closeButton = new Button(getContext());
        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(dpToPx(48), dpToPx(48));
        // Top right corner, since RelativeLayout places children at the top unless told otherwise.
        clp.addRule(RelativeLayout.ALIGN_PARENT_END, 1);
        clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        closeButton.setLayoutParams(clp);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.ic_close_black_24dp), null, null);
        layout.addView(closeButton);
        closeButton.setOnClickListener(new CloseClickListener(this));

        prevButton = new Button(getContext());
        RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(dpToPx(48), dpToPx(48));
        // Vertically centred at the left edge, RelativeLayout's horizontal default.
        plp.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        prevButton.setLayoutParams(plp);
        prevButton.setBackgroundColor(Color.TRANSPARENT);
        prevButton.setCompoundDrawablesRelativeWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp), null, null, null);
        layout.addView(prevButton);
        prevButton.setOnClickListener(new PrevClickListener(this));

        nextButton = new Button(getContext());
        RelativeLayout.LayoutParams nlp = new RelativeLayout.LayoutParams(dpToPx(48), dpToPx(48));
        nlp.addRule(RelativeLayout.ALIGN_PARENT_END, 1);
        nlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        nlp.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        nextButton.setLayoutParams(nlp);
        nextButton.setBackgroundColor(Color.TRANSPARENT);
        nextButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp), null);
        layout.addView(nextButton);
        nextButton.setOnClickListener(new NextClickListener(this));

        // Applies any image and flags that setImage supplied before the dialog was created.
        updateLayout();
    }
}
