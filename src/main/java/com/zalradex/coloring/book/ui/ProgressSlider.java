/*
 * Implements a horizontal slider drawn by hand. onSizeChanged places the track drawable between
 * the paddings, inset by the thumb radius at each end, and onDraw places the thumb along it in
 * proportion to progress/max. Touches map the x position on the track to a progress value.
 * Subclasses recolour the track through setTrackGradient and the thumb through updateColor.
 */
package com.zalradex.coloring.book.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider: a track drawable with a round thumb at the progress (0..max). Dragging it
 * reports fromUser changes to the listener; setProgress reports them as not from the user.
 */
public class ProgressSlider extends View {

    public interface OnProgressChangeListener {
        void onStartTrackingTouch(ProgressSlider slider);

        void onStopTrackingTouch(ProgressSlider slider);

        void onProgressChanged(ProgressSlider slider, int progress, boolean fromUser);
    }

    private int max = 100;
    private int progress;
    private Drawable trackDrawable = new ShapeDrawable(new RectShape());
    private OnProgressChangeListener listener;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int thumbColor = Color.WHITE;
    private int thumbStrokeColor = Color.GRAY;

    public ProgressSlider(Context context) {
        super(context);
    }

    public ProgressSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        // Clamps progress silently, with no listener call.
        if (progress > max) {
            progress = max;
        }
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        // Clamps to 0..max, e.g. 130 with max 100 becomes 100. The listener hears only real
        // changes, but the view is always redrawn.
        progress = Math.max(0, Math.min(max, progress));
        if (progress != this.progress) {
            this.progress = progress;
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
        }
        invalidate();
    }

    public Drawable getTrackDrawable() {
        return trackDrawable;
    }

    public void setTrackDrawable(Drawable trackDrawable) {
        this.trackDrawable = trackDrawable;
        invalidate();
    }

    /**
     * Makes the track a left-to-right gradient through the colours, in the track's bounds.
     */
    protected void setTrackGradient(int... colors) {
        // Uses the current track bounds, which are empty before the first layout. Subclasses
        // therefore call this from onSizeChanged after super has set the bounds.
        Rect bounds = trackDrawable.getBounds();
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setShader(new LinearGradient(0, 0, bounds.width(), 0, colors, null, Shader.TileMode.CLAMP));
        drawable.setBounds(bounds);
        setTrackDrawable(drawable);
    }

    /**
     * Colours of the thumb: its fill and its ring.
     */
    public void updateColor(int fillColor, int strokeColor) {
        thumbColor = fillColor;
        thumbStrokeColor = strokeColor;
        invalidate();
    }

    private int thumbRadius() {
        // Half the content height, e.g. 48 px with no padding gives 24, and at least 1 for very
        // small views.
        return Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int r = thumbRadius();
        int trackHalf = Math.max(1, r / 3);
        // With h 48 and r 24 the track half-height is 8, so the track spans x from paddingLeft +
        // 24 to w - paddingRight - 24 and y 16 to 32. The inset keeps the thumb inside the view at
        // both ends.
        trackDrawable.setBounds(getPaddingLeft() + r, h / 2 - trackHalf, w - getPaddingRight() - r, h / 2 + trackHalf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        trackDrawable.draw(canvas);
        int r = thumbRadius();
        // Progress 25 of 100 on a track from x 24 that is 200 wide puts the thumb centre at 74. A
        // max of 0 keeps the thumb at the left end.
        float cx = trackDrawable.getBounds().left + trackDrawable.getBounds().width() * (max == 0 ? 0 : progress / (float) max);
        float cy = getHeight() / 2f;
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(thumbColor);
        // The same radius is drawn twice: first the fill, then a 3 px ring in the stroke colour.
        canvas.drawCircle(cx, cy, r - 2, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3);
        thumbPaint.setColor(thumbStrokeColor);
        canvas.drawCircle(cx, cy, r - 2, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = trackDrawable.getBounds().width();
        // Before layout the track has no width, so touches return false and are not consumed.
        if (!isEnabled() || width <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The pressed state lets ColorHueSlider.updateHue skip this slider while it is
                // being dragged. Disallowing intercepts keeps a scrolling parent from taking over
                // the drag.
                setPressed(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // falls through: a tap moves the thumb too
            case MotionEvent.ACTION_MOVE:
                float x = event.getX() - trackDrawable.getBounds().left;
                // The x offset is scaled to progress, e.g. x 51 on a 200 px track with max 100
                // gives round(25.5) = 26. Positions off either end are clamped by setProgress.
                setProgress(Math.round(x * max / width), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both clear the pressed state and end tracking.
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return true;
    }
}
