/*
 * Shows an HSV brightness slider whose track is a horizontal gradient from the full-brightness
 * form of the current hue and saturation down to black, with progress 0 at the bright end and 100
 * at black. setColor or setProgressByColor load a colour into the shared hsv array, move the thumb
 * and rebuild the track. A user drag turns progress back into a colour using that array's hue and
 * saturation. A linked hue slider, when set, receives colours from user drags and from setColor,
 * but not from setProgressByColor.
 */
package com.zalradex.coloring.book.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;

public class ColorValueSlider extends ProgressSlider {
    private ColorHueSlider hueSlider;
    /**
     * Hue, saturation and value of the last colour loaded, which the drag listener and
     * onSizeChanged read; it starts as all zeros, a grey, so until a colour is loaded the track
     * runs from white to black.
     */
    private float[] hsv = new float[3];
    private int color;

    public ColorValueSlider(Context context) {
        super(context);
        initialize(context);
    }

    public ColorValueSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ColorValueSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public void initialize(Context context) {
        setMax(100);
        setOnProgressChangeListener(new OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(ProgressSlider slider) {
            }

            @Override
            public void onStopTrackingTouch(ProgressSlider slider) {
            }

            @Override
            public void onProgressChanged(ProgressSlider slider, int progress,
                                          boolean fromUser) {
                // Only changes the slider reports as user-made rebuild the colour; value is the
                // inverse of progress, so progress 25 gives 1 - 0.25 = 0.75.
                if (fromUser) {
                    color = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1.0f - progress / 100.0f});
                    updateColor(color, color);
                    if (hueSlider != null) {
                        hueSlider.setColor(color);
                        hueSlider.updateHue(color);
                    }
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The replacement drawable takes the old one's bounds, and the gradient ends at their
        // width so it spans the whole track after a resize.
        Rect bounds = getTrackDrawable().getBounds();
        int trackColor = Color.HSVToColor(255, hsv);
        int colorStart;
        // Equal red, green and blue means zero saturation, so the bright end is plain white rather
        // than an HSV colour lifted to value 1.
        if (Color.red(trackColor) == Color.green(trackColor)
                && Color.green(trackColor) == Color.blue(trackColor)) {
            colorStart = Color.WHITE;
        } else {
            float[] tempHSV = new float[3];
            tempHSV[0] = hsv[0];
            tempHSV[1] = hsv[1];
            tempHSV[2] = 1.0f;
            colorStart = Color.HSVToColor(255, tempHSV);
        }
        Shader shader = new LinearGradient(0, 0, bounds.width(), 0, new int[] {
                colorStart, Color.BLACK }, null, Shader.TileMode.CLAMP);
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setShader(shader);
        setTrackDrawable(drawable);
        getTrackDrawable().setBounds(bounds);

    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        // Value is truncated before inverting: a value of 0.756 becomes 75, giving progress 25.
        int progress = 100 - (int) (hsv[2] * 100);
        setProgress(progress);
        Rect bounds = getTrackDrawable().getBounds();
        int colorStart;
        if (Color.red(color) == Color.green(color)
                && Color.green(color) == Color.blue(color)) {
            colorStart = Color.WHITE;
        } else {
            float saturation = hsv[1];
            float value = hsv[2];
            // Value is raised to 1 only to compute the gradient's bright end, then restored so hsv
            // again holds the loaded colour for later drags.
            hsv[2] = 1.0f;
            colorStart = Color.HSVToColor(255, hsv);
            hsv[2] = value;
            hsv[1] = saturation;
        }
        Shader shader = new LinearGradient(0, 0, bounds.width(), 0, new int[] {
                colorStart, Color.BLACK }, null, Shader.TileMode.CLAMP);
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setShader(shader);
        setTrackDrawable(drawable);
        getTrackDrawable().setBounds(bounds);
        // Passing the colour on keeps the hue slider in step; setProgressByColor runs the same
        // steps without this hand-off.
        if (hueSlider != null) {
            hueSlider.setColor(color);
        }
        updateColor(color, color);
        invalidate();
    }

    public void setColorHueSlider(ColorHueSlider hueSlider) {
        this.hueSlider = hueSlider;
    }

    public void setProgressByColor(int color) {
        Color.colorToHSV(color, hsv);
        int progress = 100 - (int) (hsv[2] * 100);
        setProgress(progress);
        Rect bounds = getTrackDrawable().getBounds();
        int colorStart;
        if (Color.red(color) == Color.green(color)
                && Color.green(color) == Color.blue(color)) {
            colorStart = Color.WHITE;
        } else {
            float saturation = hsv[1];
            float value = hsv[2];
            hsv[2] = 1.0f;
            colorStart = Color.HSVToColor(255, hsv);
            hsv[2] = value;
            hsv[1] = saturation;
        }
        Shader shader = new LinearGradient(0, 0, bounds.width(), 0, new int[] {
                colorStart, Color.BLACK }, null, Shader.TileMode.CLAMP);
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setShader(shader);
        setTrackDrawable(drawable);
        getTrackDrawable().setBounds(bounds);
        updateColor(color, color);
        invalidate();
    }
}
