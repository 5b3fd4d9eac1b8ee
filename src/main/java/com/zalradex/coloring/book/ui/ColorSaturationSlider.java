/*
 * Keeps its own HSV copy of the last colour it was moved to. A drag builds a colour from that hue
 * and value plus the dragged saturation, then passes it to the hue slider, which spreads it to the
 * other sliders. setProgressByColor moves the thumb without reporting back.
 */
package com.zalradex.coloring.book.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Saturation slider, progress 0..100 is HSV saturation; the track runs from grey to the full
 * colour of the current hue and value. User drags go to the linked hue slider.
 */
public class ColorSaturationSlider extends ProgressSlider {
    private ColorHueSlider hueSlider;
    /**
     * Hue, saturation and value of the last colour set here. It is all zero until
     * setProgressByColor runs, so an earlier drag gives hue 0 and value 0, i.e. black.
     */
    private float[] hsv = new float[3];

    public ColorSaturationSlider(Context context) {
        super(context);
        initialize();
    }

    public ColorSaturationSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ColorSaturationSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        setMax(100);
        setOnProgressChangeListener(new OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(ProgressSlider slider) {
            }

            @Override
            public void onStopTrackingTouch(ProgressSlider slider) {
            }

            @Override
            public void onProgressChanged(ProgressSlider slider, int progress, boolean fromUser) {
                if (fromUser) {
                    // E.g. hue 120, value 1 and progress 50 give HSV(120, 0.5, 1), a light green.
                    int color = Color.HSVToColor(new float[]{hsv[0], progress / 100.0f, hsv[2]});
                    updateColor(color, color);
                    if (hueSlider != null) {
                        // setColor first makes this the current colour and tells the listener.
                        // updateHue then moves the value slider, and skips this one because it is
                        // pressed while being dragged.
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
        // Called after super, so the track bounds the gradient uses have already been set.
        updateTrack();
    }

    public void setColorHueSlider(ColorHueSlider hueSlider) {
        this.hueSlider = hueSlider;
    }

    /**
     * Moves to the colour's saturation without telling the hue slider. Greys keep the hue the
     * slider had.
     */
    public void setProgressByColor(int color) {
        float hue = hsv[0];
        Color.colorToHSV(color, hsv);
        // A grey has saturation 0 and carries no hue, so the hue kept from before still sets the
        // track's full colour.
        if (hsv[1] == 0f) {
            hsv[0] = hue;
        }
        // Truncates, e.g. saturation 0.996 becomes 99. The progress change reaches the listener
        // with fromUser false, and the listener ignores it.
        setProgress((int) (hsv[1] * 100));
        updateTrack();
        updateColor(color, color);
    }

    private void updateTrack() {
        setTrackGradient(Color.HSVToColor(new float[]{hsv[0], 0f, hsv[2]}),
                Color.HSVToColor(new float[]{hsv[0], 1f, hsv[2]}));
    }
}
