/*
 * Holds a named set of colors, each shown as one button, plus a static lookup from color value to
 * palette that every constructed palette fills. createDrawable paints either a solid button from
 * the picker_button shape or a rounded crop from the palette's image file. loadImage reads that
 * image file once and keeps it per instance.
 */
package com.zalradex.coloring.book.colorpicker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.util.GraphicsHelper;

import java.util.HashMap;

public class ColorPalette {
    /**
     * Registers this palette under each color and three neighbors (value + 1, + 0x10000 and +
     * 0x10001), so a value one unit off in the lowest byte or the third byte still finds it. Later
     * palettes overwrite earlier ones on equal keys.
     */
    public ColorPalette(String name, int[] colors) {
        this.name = name;
        this.colors = colors;

        for (int i = 0; i < colors.length; i++) {
            swatchesByColor.put(colors[i], this);
            swatchesByColor.put(colors[i] + 1, this);

            swatchesByColor.put(colors[i] + 0x00010000, this);
            swatchesByColor.put(colors[i] + 0x00010001, this);
        }

    }

    public String imageFile;
    public boolean isGradient;
    public String name;
    public int[] colors;
    static HashMap<Integer, ColorPalette> swatchesByColor = new HashMap<>();
    Bitmap cachedBitmap;
    int padding = 18;


    /**
     * Tries the exact key, then color + 1, and returns null when neither was registered.
     */
    public static ColorPalette findByColor(int color) {
        ColorPalette swatch = swatchesByColor.get(color);
        if (swatch == null)
            swatch = swatchesByColor.get(color + 1);
        return swatch;
    }


    /**
     * A null result is not cached, so a missing image is retried on every call.
     */
    protected Bitmap loadImage() {
        if (cachedBitmap == null && imageFile != null) {
            cachedBitmap = GraphicsHelper.loadAssetBitmap(imageFile);
        }
        return cachedBitmap;
    }


    public Drawable createDrawable(int buttonID, Resources res, int size) {
        if (loadImage() == null) {
            // mutate gives this button its own drawable state, so setColor does not recolor other
            // users of picker_button. The alpha byte is forced to 0xff, so entries stored with
            // zero alpha still draw opaque.
            GradientDrawable drawable = (GradientDrawable) ResourcesCompat.getDrawable(res, R.drawable.picker_button, null).mutate();
            drawable.setBounds(0, 0, 80, 80);
            drawable.setColor(colors[buttonID] | 0xFF000000);
            return drawable;
        } else {
            // Reads the image as a grid of 80-pixel cells, three per row, inset by padding on
            // every side. Button 4 crops a 44 by 44 region starting at (98, 98). Indexes wrap
            // after nine, so button 9 reuses cell 0.
            Bitmap cropped = Bitmap.createBitmap(loadImage(), (buttonID % 3) * 80 + padding, ((buttonID / 3) % 3) * 80 + padding, 80 - padding * 2, 80 - padding * 2);
            cropped = Bitmap.createScaledBitmap(cropped, size, size, true);

            RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(res, cropped);
            rounded.setCircular(true);


            // The rounded drawable is rendered into a fresh bitmap, so the caller gets a plain
            // BitmapDrawable of size by size pixels.
            Bitmap output = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cropCanvas = new Canvas(output);


            rounded.setBounds(0, 0, cropCanvas.getWidth(), cropCanvas.getHeight());
            rounded.draw(cropCanvas);

            return new BitmapDrawable(res, output);
        }
    }

    /**
     * Linear scan that returns the first matching index, or -1 when the color is absent.
     */
    public int indexOfColor(int color) {
        for (int i = 0; i < colors.length; i++)
            if (colors[i] == color) {
                return i;
            }
        return -1;
    }
}
