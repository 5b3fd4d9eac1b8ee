// Stands in for the free colour dialog of the azeesoft colour-picker library, which is not served from
// Maven Central: hue, saturation and brightness bars with a preview, OK reports the colour, and a
// second button asks to go back to the swatches. Only the members the app calls.
package com.azeesoft.lib.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends Dialog {

    public interface OnColorPickedListener {
        void onColorPicked(int color, String hexVal);
    }

    public interface OnBackToSwatchesListener {
        void onBackToSwatches(int color);
    }

    private final float[] hsv = new float[] {0, 0, 1};
    private final View preview;
    private final TextView hexText;
    private final SeekBar hueBar, saturationBar, valueBar;
    private OnColorPickedListener colorPickedListener;
    private OnBackToSwatchesListener backToSwatchesListener;

    private ColorPickerDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        preview = new View(context);
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pad * 4));
        hexText = new TextView(context);
        root.addView(hexText);

        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                hsv[0] = hueBar.getProgress();
                hsv[1] = saturationBar.getProgress() / 100f;
                hsv[2] = valueBar.getProgress() / 100f;
                showColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        hueBar = addBar(root, 359, barListener);
        saturationBar = addBar(root, 100, barListener);
        valueBar = addBar(root, 100, barListener);

        LinearLayout buttons = new LinearLayout(context);
        Button swatches = new Button(context);
        swatches.setText("Swatches");
        swatches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (backToSwatchesListener != null) backToSwatchesListener.onBackToSwatches(getColor());
            }
        });
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (colorPickedListener != null) colorPickedListener.onColorPicked(getColor(), hexText.getText().toString());
            }
        });
        buttons.addView(swatches);
        buttons.addView(ok);
        root.addView(buttons);
        setContentView(root);
        setLastColor(Color.WHITE);
    }

    private SeekBar addBar(LinearLayout root, int max, SeekBar.OnSeekBarChangeListener listener) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        bar.setOnSeekBarChangeListener(listener);
        root.addView(bar);
        return bar;
    }

    public static ColorPickerDialog create(Context context, int theme) {
        return new ColorPickerDialog(context, theme);
    }

    /**
     * The colour the bars start from.
     */
    public void setLastColor(int color) {
        Color.colorToHSV(color, hsv);
        hueBar.setProgress(Math.round(hsv[0]));
        saturationBar.setProgress(Math.round(hsv[1] * 100));
        valueBar.setProgress(Math.round(hsv[2] * 100));
        showColor();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    private void showColor() {
        int color = getColor();
        preview.setBackgroundColor(color);
        hexText.setText(String.format("#%08X", color));
    }

    public void setOnColorPickedListener(OnColorPickedListener listener) {
        colorPickedListener = listener;
    }

    public void setOnBackToSwatchesListener(OnBackToSwatchesListener listener) {
        backToSwatchesListener = listener;
    }
}
