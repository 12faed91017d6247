package com.zalbenor.smartbrush.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.zalbenor.smartbrush.engine.brush.CircleBrush;
import com.zalbenor.smartbrush.engine.brush.CurveBrush;
import com.zalbenor.smartbrush.engine.brush.EraserBrush;
import com.zalbenor.smartbrush.engine.brush.FloodFill;
import com.zalbenor.smartbrush.engine.brush.LineBrush;
import com.zalbenor.smartbrush.engine.brush.NibBrush;
import com.zalbenor.smartbrush.engine.brush.PressureBrush;
import com.zalbenor.smartbrush.engine.brush.PressureBrush.PressureSource;
import com.zalbenor.smartbrush.engine.brush.RectangleTool;
import com.zalbenor.smartbrush.engine.brush.Tool;

/**
 * This is your drawing object. It is responsible to maintain the bitmaps you draw on
 * and do rendering in real time.
 */
public class DrawEngine {

    /**
     * The surface holder. You must fill this object by yourself.
     */
    protected SurfaceHolder surfaceHolder = null;

    /**
     * Render task held by the engine.
     */
    private DrawEngine.RenderTask task = null;

    /**
     * Rendering thread, reused instead of allocating a new thread every time.
     * It is internal object, you don't need to access this object.
     */
    private MessageThread worker = null;

    /**
     * The status of rendering, mainly for the thread to set signals about pause and resume.
     */
    protected RenderState renderState = new RenderState();

    /**
     * You must fill the context. This object is needed for map between int and dp.
     */
    private Context context = null;

    /**
     * Internal object for storing your draw. Created with the size of the surface frame.
     */
    private Bitmap canvasBitmap = null;

    /**
     * Internal object for saving last step.
     */
    private Bitmap backupBitmap = null;

    /**
     * Width of pen, you need know the pixel based on your renderer, not
     * pixel of using device.
     *
     * You need set your size by calling {@link DrawEngine#setPenSize(float)}
     */
    private int penSize = 1;

    /**
     * Color of the current pen.
     *
     * You need set pen color by {@link DrawEngine#setColor(int)} and
     * get by {@link DrawEngine#getColor()}
     * Default color is opaque black.
     */
    private int penColor = Color.BLACK;

    /**
     * Opaque of current pen.
     *
     * You need set this value by {@link DrawEngine#setAlpha(int)}
     */
    private int alpha = 255;

    /**
     * The image to overlay on canvas.
     * It's internal object, you should reset it by
     * calling {@link DrawEngine#setOverlay(Bitmap)}
     */
    private OverlayImage overlay = null;

    /**
     * Current drawing mode.
     */
    protected WORK_STATUS workStatus = WORK_STATUS.DOING_PEN;

    /**
     * Status of current drawing tool.
     */
    protected Tool tool = new CurveBrush();

    private PressureSource toolScaleTracker = new EngineScaleTracker(this);

    /**
     * Drawing tool that is currently selected.
     */
    public enum WORK_STATUS {
        DOING_PEN,
        DOING_BRUSH,
        DOING_LINE,
        DOING_CIRCLE,
        DOING_RECTANLE,
        DOING_ARROW,
        DOING_ERASE,
        DOING_FILL
    }

    /**
     * This class is the structure of a type of messages we send to rendering thread.
     */
    protected class RenderState extends MessageThread.Payload {
        /**
         * This flag indicates the worker should paused.
         */
        public boolean paused = false;

        /**
         * This flag indicates when we start the work.
         * Not used so far.
         */
        public long startTime = 0;
    }

    /**
     * This enum is the message types we send to thread.
     */
    public enum WorkType {
        /**
         * Rendering a render state.
         */
        kMsgRender,
        /**
         * Pause the thread.
         */
        kMsgPause,
        /**
         * Resume the thread.
         */
        kMsgResume,
        /**
         * Thread confirms the pause.
         */
        kMsgPauseAck
    }

    /**
     * This is create function.
     * @param context The context you use.
     */
    public DrawEngine(Context context) {
        this.context = context;
    }

    /**
     * This function convert physical pixel into dp base on the information of current device.
     * @param pixel The pixels you want to convert, based on current renderer.
     * @return dp unit value based on physical dpi.
     */
    protected double pxToDp(int pixel) {
        // Converts pixels to dp by scaling with 160 / densityDpi. For example, 10 px at densityDpi
        // 320 gives 5.0 dp.
        return (pixel * 1.0 * DisplayMetrics.DENSITY_DEFAULT) / (getContext().getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * Inverse of pxToDp. The cast truncates, so 5 dp at 480 dpi gives 15 px, and 0.3 dp at 160 dpi
     * gives 0 px.
     */
    protected int dpToPx(double dp) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return (int)(dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Set the pen width in dp. The value will be converted to pixels based on current environment.
     * @param penSize Your size in dp. If you set it to 1, it means 1dp.
     */
    public void setPenSize(float penSize) {
        // Stored in pixels, not dp. Because dpToPx truncates, getPenSizeDp may not return the
        // value set here: 1.5 dp at 160 dpi is stored as 1 px and read back as 1.0 dp.
        this.penSize = dpToPx(penSize);
    }

    /**
     * Set the overlay image. The image is drawn with its own scale at its own offset
     * in pixels of the canvas.
     * @param overlayBmp The input bitmap you want to make overlay.
     */
    public synchronized void setOverlay(Bitmap overlayBmp) {
        // Before the first render there is no canvas bitmap, so an overlay set that early is
        // discarded rather than kept for later.
        if (null == overlayBmp || null == canvasBitmap) {
            overlay = null;
        } else {
            overlay = new OverlayImage(overlayBmp);
        }
    }

    /**
     * Creates the canvas bitmap on first use and fills it with the given paint. On a size change
     * it copies the old pixels to the top-left of the new bitmap, so shrinking crops the right and
     * bottom edges.
     */
    protected void resizeCanvas(Rect frame, Paint paint) {
        if (null == canvasBitmap) {
            canvasBitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(canvasBitmap);
            canvas.drawRect(frame, paint);
        } else if (canvasBitmap.getWidth() != frame.width() ||
                canvasBitmap.getHeight() != frame.height()) {
            Bitmap newBitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(canvasBitmap, 0, 0, paint);
            canvasBitmap = newBitmap;
        }
    }

    /**
     * Set the surface holder to draw on.
     * @param surfaceHolder Your surface holder to render.
     */
    public synchronized void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * Set the current tool you are working for.
     * @param workStatus The status you require.
     */
    public void setWorkStatus(WORK_STATUS workStatus) {
        // Every call builds a new tool, even for the current status, so any state held by the
        // previous tool is lost.
        this.workStatus = workStatus;
        switch (this.workStatus) {
            case DOING_PEN:
                tool = new CurveBrush();
                break;

            case DOING_BRUSH:
                // The same tracker instance is shared by every PressureBrush created here, so its
                // scale state carries over between tool switches.
                tool = new PressureBrush(toolScaleTracker, 5);
                break;

            case DOING_LINE:
                tool = new LineBrush();
                break;

            case DOING_CIRCLE:
                tool = new CircleBrush();
                break;

            case DOING_RECTANLE:
                tool = new RectangleTool();
                break;

            case DOING_ARROW:
                NibBrush nibBrush = new NibBrush();
                // These sizes are converted from dp when the tool is selected, not on each stroke.
                nibBrush.setHeadLength(dpToPx(30));
                nibBrush.setHeadWidth(dpToPx(10));
                nibBrush.setTailWidth(dpToPx(20));
                tool = nibBrush;
                break;

            case DOING_ERASE:
                tool = new EraserBrush();
                break;

            case DOING_FILL:
                tool = new FloodFill();
        }
    }

    /**
     * This function is the function you need implemented to draw an frame.
     * @param renderState The status of your rendering.
     * @param handler The worker managing your rendering.
     */
    protected void onRenderMessage(DrawEngine.RenderState renderState,
                                   MessageThread handler) {

        // Runs on the worker thread. render() is synchronized, so it cannot overlap a touch
        // handler that is drawing into the canvas bitmap.
        render();
    }

    /**
     * See if this engine has previous work to roll back.
     * @return Return a boolean value.
     */
    public boolean hasBackup() {
        return (null != backupBitmap);
    }

    /**
     * This is touch down event from surfaceView.
     * @param evt Event from surface view.
     * @return Whether your draw are filled your bitmap.
     */
    public synchronized boolean onTouchDown(MotionEvent evt) {
        if (null == canvasBitmap) {
            return false;
        }

        // Taken before the tool changes the bitmap, so the backup holds the state from just before
        // this stroke. Only one step is kept, and each touch down replaces it.
        backupBitmap = Bitmap.createBitmap(canvasBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(penColor);
        // setAlpha runs after setColor, so it replaces the alpha byte of penColor. A pen color of
        // 0x80FF0000 with alpha 255 draws opaque red.
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(penSize);
        paint.setStrokeCap(Paint.Cap.ROUND);

        if (null != tool) {
            // The width is pushed to the tool on every event, so a setPenSize call made during a
            // stroke takes effect on the next event.
            tool.setWidth(penSize);
            return tool.press(evt, canvasBitmap, paint);
        }

        return false;
    }

    /**
     * Hands a touch from the surface view to the current tool, then renders the canvas.
     * @param evt Event from surface view.
     */
    public void doAction(MotionEvent evt) throws InterruptedException {
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(evt);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(evt);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(evt);
                break;
        }
        requestRender();
    }

    /**
     * Clear canvas to white;
     */
    public synchronized void fillCanvasWhite() {
        if (null != canvasBitmap) {
            Canvas canvas = new Canvas(canvasBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            Rect rect = new Rect(0, 0, canvasBitmap.getWidth(), canvasBitmap.getHeight());
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * Set the opaque for current pen. You can set it for a real time
     * opaque change effect.
     * @param newAlpha The new value of alpha. If alpha < 1, it is transparent.
     */
    public void setAlpha(int newAlpha) {
        alpha = newAlpha;
    }

    /**
     * This is touch move event from surfaceView.
     * @param evt Event from surface view.
     * @return Whether your draw are filled your bitmap.
     */
    public synchronized boolean onTouchMove(MotionEvent evt) {
        if (null == canvasBitmap) {
            return false;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(penColor);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(penSize);
        paint.setStrokeCap(Paint.Cap.ROUND);

        if (null != tool) {
            tool.setWidth(penSize);
            return tool.drawPreview(evt, canvasBitmap, paint);
        }

        return false;
    }

    /**
     * Draws the whole frame. The white background goes down first, then the canvas bitmap, and the
     * overlay goes last so it appears on top.
     */
    protected synchronized void render() {

        if (null == surfaceHolder) {
            return;
        }

        Canvas canvas = surfaceHolder.lockCanvas();
        if (null != canvas) {
            // Create a paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Get the frame to draw on.
            Rect frame = surfaceHolder.getSurfaceFrame();

            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);

            // Must run before the canvas bitmap is drawn. After resetBitmaps the bitmap is null,
            // and this call recreates it at the frame size. The white paint is shared, so a newly
            // created bitmap starts white.
            resizeCanvas(frame, paint);
            // Draw the canvas frame with white.
            canvas.drawRect(frame, paint);

            // Draw pens and clips
            canvas.drawBitmap(canvasBitmap, frame.left, frame.top, paint);
            // The overlay is drawn only onto the surface and is not written into the canvas bitmap
            // until applyOverlay.
            if (overlay != null) {
                Bitmap bmp = overlay.getBitmap();
                // A new scaled copy is made every frame. For example, a 200x100 bitmap at scale
                // 1.5 becomes 300x150; fractional sizes are truncated.
                int newWidth = (int)(bmp.getWidth() * overlay.getScale());
                int newHeight = (int)(bmp.getHeight() * overlay.getScale());
                Bitmap overlayImage = Bitmap.createScaledBitmap(overlay.getBitmap(), newWidth, newHeight, false);
                canvas.drawBitmap(overlayImage, overlay.getX(), overlay.getY(), paint);
            }

            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }


    public void setColor(int color) {
        this.penColor = color;
    }

    public synchronized boolean onTouchUp(MotionEvent evt) {
        if (null == canvasBitmap) {
            return false;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(penColor);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(penSize);
        paint.setStrokeCap(Paint.Cap.ROUND);

        if (null != tool) {
            tool.setWidth(penSize);
            return tool.drawFinal(evt, canvasBitmap, paint);
        }

        return false;
    }

    public int getAlpha() {
        return alpha;
    }

    public Bitmap getCanvasBitmap() {
        return canvasBitmap;
    }

    public int getColor() {
        return penColor;
    }

    public Context getContext() {
        return context;
    }

    public OverlayImage getOverlay() {
        return overlay;
    }

    public float getPenSizeDp() {
        return (float)pxToDp(penSize);
    }

    /**
     * Type of the render task held by the engine.
     */
    public interface RenderTask {
    }

    /**
     * Burns the overlay into the canvas bitmap at its scale and offset, then clears it, so later
     * frames no longer draw it separately. Nothing happens while there is no canvas bitmap.
     */
    public synchronized void applyOverlay() {
        if (null != overlay) {
            if (null != canvasBitmap) {
                Canvas canvas = new Canvas(canvasBitmap);
                Paint paint = new Paint();
                Bitmap bmp = overlay.getBitmap();
                int newWidth = (int)(bmp.getWidth() * overlay.getScale());
                int newHeight = (int)(bmp.getHeight() * overlay.getScale());
                Bitmap overlayImage = Bitmap.createScaledBitmap(overlay.getBitmap(), newWidth, newHeight, false);
                canvas.drawBitmap(overlayImage, overlay.getX(), overlay.getY(), paint);
                overlay = null;
            }
        }
    }

    /**
     * The next render recreates a white canvas bitmap at the frame size.
     */
    public synchronized void resetBitmaps() {
        canvasBitmap = null;
        backupBitmap = null;
    }

    /**
     * Only the first call creates the worker. The thread starts inside the MessageThread
     * constructor.
     */
    public void startWorker() throws InterruptedException {
        if (null == worker) {
            worker = new RenderWorker(this);
        }
    }

    /**
     * Does nothing until startWorker has been called. Every request shares the one renderState
     * object.
     */
    public void requestRender() throws InterruptedException {
        if (null != worker) {
            worker.postMessage(
                    WorkType.kMsgRender.ordinal(),
                    renderState,
                    false);
        }
    }

    /**
     * Replaces the canvas with the snapshot from the last touch down, undoing that stroke. A
     * second call does nothing until another touch down happens.
     */
    public void undo() {
        if (null != backupBitmap) {
            canvasBitmap = backupBitmap;
            backupBitmap = null;
        }
    }

    public static class OverlayImage {
        private Bitmap bitmap = null;
        private double scale = 1;
        private float x = 0, y = 0;

        public OverlayImage(Bitmap bmp) {
            bitmap = bmp;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setScale(double scale) {
            this.scale = scale;
        }

        public void setX(float x) {
            this.x = x;
        }

        public double getScale() {
            return scale;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }
}
