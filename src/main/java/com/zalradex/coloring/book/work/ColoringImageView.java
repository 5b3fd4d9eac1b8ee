/*
 * A zoomable PhotoView that colors line art by flood fill at touched points, records each fill in
 * a ColoringWork, and draws the template lines over the colored bitmap. setTplBmp and setWorkBmp
 * may arrive in either order. Once both exist, setBitmaps builds the fill mask and pixel buffer
 * and replays the work's history. loadWork must run before any fill or undo, because both write to
 * work. Saving and bitmap recycling run on ColoringWork's single-thread executor.
 */
package com.zalradex.coloring.book.work;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zalradex.coloring.book.ColoringApplication;
import com.zalradex.coloring.book.floodfill.FloodFill;
import com.zalradex.coloring.book.floodfill.Point2;
import com.zalradex.coloring.book.util.BookTemplate;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;

public class ColoringImageView extends PhotoView {
    private Bitmap workBitmap;
    private Handler handler = new Handler();
    private int width, height;
    /**
     * One byte per pixel: 1 marks a pixel that can be filled, and 0 marks line art.
     */
    private byte[] transparentMask;
    /**
     * Scratch copy of the mask, refreshed before every flood fill so each fill starts from the
     * untouched mask.
     */
    private byte[] fillBuffer;
    private ColoringWork work;
    private Bitmap tplBitmap;
    private BookTemplate template;
    private Bitmap spareBitmap;
    private boolean dirty = false;
    /**
     * Working ARGB copy of the colored image, written into workBitmap after fills.
     */
    private int[] pixels;
    /**
     * Set when loadWork receives an existing work; replayHistory clears it.
     */
    private boolean busy = false;
    private ColoringWork.RecoloringCallback reColoringCallback;

    public ColoringImageView(Context context) {
        super(context);
    }

    public ColoringImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoringImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void fillAt(int color, int x, int y) {
        fill(color, x, y, false);
    }

    private void fill(int color, int x, int y, boolean isUndo) {
        // Does nothing on line pixels or when the region already has this color, so no history
        // entry is recorded either.
        if (transparentMask[width * y + x] == 1 && pixels[width * y + x] != color) {
            dirty = true;
            if (!isUndo) {
                int oldColor = pixels[width * y + x];
                // The old color is stored fully opaque, so undoing restores an opaque color.
                oldColor = Color.argb(255, Color.red(oldColor), Color.green(oldColor), Color.blue(oldColor));
                // History entries pack the point into left/top, the new color into right and the
                // old color into bottom.
                work.recordFill(x, y, color, oldColor);
            }

            System.arraycopy(transparentMask, 0, fillBuffer, 0, width * height);
            FloodFill.floodFill(new Point2(x, y), fillBuffer, pixels, width, height, color);
            workBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            invalidate();

        }
    }

    private void setBitmaps(Bitmap src, Bitmap dst) {
        if (null == src || null == dst) {
            return;
        }
        Bitmap workSource = dst;
        // If the sizes differ, the saved work is dropped and coloring restarts from the template.
        // For example, a 1024×1024 template with a 512×512 work starts from the whitened template.
        if (src.getWidth() != dst.getWidth() || src.getHeight() != dst.getHeight()) {
            workSource = src;
        }

        workBitmap = workSource.copy(Bitmap.Config.ARGB_8888, true);
        width = src.getWidth();
        height = src.getHeight();
        int size = src.getWidth() * src.getHeight();
        pixels = new int[size];
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        transparentMask = new byte[size];
        // pixels with less than 20% alpha are fillable and start out white
        for (int i = 0; i < size; i++) {
            // 255 × 0.2 = 51, so alpha 0–50 is fillable and such pixels become -1, which is opaque
            // white (0xFFFFFFFF).
            if (pixels[i] >>> 24 < 255 * 0.2f) {
                transparentMask[i] = 1;
                pixels[i] = -1;
            } else {
                transparentMask[i] = 0;
            }
        }
        fillBuffer = new byte[size];
        // When starting from the template, the whitened pixels go into the bitmap. Otherwise the
        // saved colors overwrite pixels, keeping the earlier coloring while the mask still comes
        // from the template.
        if (src == workSource) {
            workBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } else {
            workSource.getPixels(pixels, 0, workSource.getWidth(), 0, 0, workSource.getWidth(), workSource.getHeight());
        }
        super.setImageBitmap(workBitmap);
        replayHistory();
    }

    /**
     * Same as fill, but it records nothing and leaves updating the bitmap to replayHistory, which
     * writes it once after all fills.
     */
    private void replayFill(int color, int x, int y) {
        if (transparentMask[width * y + x] == 1 && pixels[width * y + x] != color) {
            dirty = true;
            System.arraycopy(transparentMask, 0, fillBuffer, 0, width * height);
            FloodFill.floodFill(new Point2(x, y), fillBuffer, pixels, width, height, color);
        }
    }

    private void recycleBitmaps() {
        if (tplBitmap != null) {
            tplBitmap.recycle();
            tplBitmap = null;
        }

        if (workBitmap != null) {
            workBitmap.recycle();
            workBitmap = null;
        }
        if (spareBitmap != null) {
            spareBitmap.recycle();
            spareBitmap = null;
        }
    }

    /**
     * Returns white when the point falls outside the displayed image or the matrix cannot be
     * inverted. Otherwise it returns the workBitmap pixel there with alpha dropped.
     */
    public int getColorAt(float x, float y) {
        int color = Color.WHITE;
        int tx = (int) x;
        int ty = (int) y;
        RectF displayRect = new RectF(0, 0, width, height);
        getDisplayMatrix().mapRect(displayRect);
        if (displayRect.contains(tx, ty)) {
            Matrix matrix = new Matrix();
            if (getDisplayMatrix().invert(matrix)) {
                float[] dst = new float[]{
                        tx, ty,
                };
                matrix.mapPoints(dst);
                int pixel = getImageBitmap().getPixel((int) dst[0], (int) dst[1]);
                int R = Color.red(pixel);
                int G = Color.green(pixel);
                int B = Color.blue(pixel);
                color = Color.rgb(R, G, B);
            }
        }
        return color;
    }

    public void undo() {
        Bounds fill = work.popFill();
        if (fill != null) {
            // Floods with the stored old color (bottom) at the stored point. isUndo keeps it out
            // of history. If that pixel is already the old color, nothing changes.
            fill(fill.bottom, fill.left, fill.top, true);
        }
    }

    public void fillAtPoint(int color, float x, float y) {
        int tx = (int) x;
        int ty = (int) y;
        RectF displayRect = new RectF(0, 0, width, height);
        getDisplayMatrix().mapRect(displayRect);
        // displayRect is the image's bounds in view coordinates, so touches outside the image are
        // ignored. With a 2× zoom and no pan, a touch at (300,200) maps through the inverse matrix
        // to bitmap pixel (150,100).
        if (displayRect.contains(tx, ty)) {
            Matrix matrix = new Matrix();
            if (getDisplayMatrix().invert(matrix)) {
                float[] dst = new float[]{
                        tx, ty,
                };
                matrix.mapPoints(dst);
                fillAt(color, (int) dst[0], (int) dst[1]);
            }
        }
    }

    public void loadWork(BookTemplate template, ColoringWork work) {
        this.template = template;
        if (work != null) {
            this.work = work;
            // An existing work is used as given and replayed once both bitmaps are set.
            busy = true;
        } else if (TextUtils.isEmpty(template.workId)) {
            // A template with no workId gets a new work whose id comes from the current time.
            this.work = new ColoringWork();
            this.work.templatePath = template.getIndexUrl();
            this.work.templateId = template.templateId;
            this.work.templateName = template.name;
        } else {
            this.work = ColoringWork.loadWork(template.templateId, template.workId, template.name);
            // If no JSON file exists for that id, a new work is started instead.
            if (this.work == null) {
                this.work = new ColoringWork();
                this.work.templatePath = template.getIndexUrl();
                this.work.templateId = template.templateId;
                this.work.templateName = template.name;
            }
        }
    }

    public void saveWork(final ColoringWork.SaveCallback callback) {
        // Runs on the shared executor, so it queues behind other disk work and ahead of the
        // recycling that detaching schedules.
        ColoringWork.executor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean result = work.save(workBitmap, template);
                // After a successful save, getDisplayUrl points at the new PNG, and clearing
                // Picasso's cache entry forces the next load to read the new file.
                Picasso.with(ColoringApplication.getInstance()).invalidate(template.getDisplayUrl());
                if (callback != null) {
                    // The handler was created with the view, so the callback runs on that thread's
                    // looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSaved(result);
                        }
                    });
                }
            }
        });
    }

    public boolean isDirty() {
        return dirty;
    }

    public void replayHistory() {
        if (work == null || work.fills == null) {
            busy = false;
            return;
        }
        try {
            // Locks the same monitor as ColoringWork's synchronized recordFill and popFill, so the
            // list cannot change during iteration.
            synchronized (work) {
                for (Bounds fill : work.fills) {
                    // right holds the fill color and left/top the point.
                    replayFill(fill.right, fill.left, fill.top);
                }
            }
            if (workBitmap != null) {
                workBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            }
        } catch (Exception e) {
        } finally {
            // busy is cleared and the callback still fires even if a replay threw, which leaves
            // the image partly replayed.
            busy = false;
        }
        invalidate();
        if (reColoringCallback != null) {
            reColoringCallback.onRecolored();
        }
    }

    public Bitmap getImageBitmap() {
        return workBitmap;
    }

    public Bitmap getTplBitmap() {
        return tplBitmap;
    }

    public ColoringWork getWork() {
        return work;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Queued behind any save still waiting on the same single thread, which reads workBitmap.
        ColoringWork.executor.execute(new Runnable() {
            @Override
            public void run() {
                recycleBitmaps();
            }
        });
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the line art above the fills using the same padding and display matrix, so the
        // lines stay aligned at every zoom and pan.
        if (tplBitmap != null && width != 0 && height != 0) {
            int count = canvas.getSaveCount();
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            Matrix m = getDisplayMatrix();
            if (m != null) {
                canvas.concat(m);
            }
            canvas.drawBitmap(tplBitmap, 0, 0, null);
            canvas.restoreToCount(count);
        }
    }

    public void setReColoringCallback(ColoringWork.RecoloringCallback reColoringCallback) {
        this.reColoringCallback = reColoringCallback;
    }

    public void setTplBmp(Bitmap tplBitmap) {
        // Recycles the previous template bitmap only when a different one replaces it.
        if (null != this.tplBitmap && this.tplBitmap != tplBitmap) {
            this.tplBitmap.recycle();
        }
        this.tplBitmap = tplBitmap;
        if (null != this.workBitmap) {
            setBitmaps(this.tplBitmap, this.workBitmap);
        }
    }

    public void setWorkBmp(Bitmap newBmp) {
        if (null != spareBitmap && spareBitmap != newBmp) {
            spareBitmap.recycle();
        }
        // setBitmaps then replaces workBitmap with a mutable ARGB_8888 copy.
        if (null != workBitmap && workBitmap != newBmp) {
            workBitmap.recycle();
        }

        workBitmap = newBmp;

        if (null != tplBitmap) {
            setBitmaps(tplBitmap, workBitmap);
        }
    }
}
