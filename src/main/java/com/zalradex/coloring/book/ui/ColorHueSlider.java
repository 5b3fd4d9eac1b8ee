package com.zalradex.coloring.book.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Hue slider (progress 0..360 is the hue in degrees) over a rainbow track. It holds the current
 * colour of the three sliders: a hue drag keeps saturation and value, and the saturation and
 * value sliders hand their colours to it through setColor and updateHue.
 */
public class ColorHueSlider extends ProgressSlider {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] RAINBOW = {
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED
    };

    private float[] hsv = new float[]{0f, 1f, 1f};
    private ColorSaturationSlider saturationSlider;
    private ColorValueSlider valueSlider;
    private OnColorChangedListener onColorChangedListener;

    public ColorHueSlider(Context context) {
        super(context);
        initialize();
    }

    public ColorHueSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ColorHueSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        setMax(360);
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
                    hsv[0] = progress;
                    int color = Color.HSVToColor(hsv);
                    updateHue(color);
                    if (onColorChangedListener != null) {
                        onColorChangedListener.onColorChanged(color);
                    }
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setTrackGradient(RAINBOW);
    }

    public void bindSaturationSlider(ColorSaturationSlider saturationSlider) {
        this.saturationSlider = saturationSlider;
        saturationSlider.setColorHueSlider(this);
    }

    public void bindValueSlider(ColorValueSlider valueSlider) {
        this.valueSlider = valueSlider;
        valueSlider.setColorHueSlider(this);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
    }

    /**
     * Moves to the colour's hue without telling the listener.
     */
    public void setProgressByColor(int color) {
        Color.colorToHSV(color, hsv);
        setProgress((int) hsv[0]);
        updateColor(color, color);
    }

    /**
     * A colour chosen on the saturation or value slider: it becomes the current colour and goes
     * to the listener. Greys and black carry no hue, so the slider's hue is kept for them.
     */
    public void setColor(int color) {
        float hue = hsv[0];
        Color.colorToHSV(color, hsv);
        if (hsv[1] == 0f || hsv[2] == 0f) {
            hsv[0] = hue;
        }
        if (onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(color);
        }
    }

    /**
     * Shows the colour on the thumb and moves whichever of the other two sliders is not being
     * dragged to it.
     */
    public void updateHue(int color) {
        updateColor(color, color);
        if (saturationSlider != null && !saturationSlider.isPressed()) {
            saturationSlider.setProgressByColor(color);
        }
        if (valueSlider != null && !valueSlider.isPressed()) {
            valueSlider.setProgressByColor(color);
        }
    }
}
