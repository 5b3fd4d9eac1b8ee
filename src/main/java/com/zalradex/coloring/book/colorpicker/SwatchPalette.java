/*
 * Holds an explicit color list and draws each swatch with the drawable of the palette that
 * ColorPalette.findByColor matches to that color. When no palette contains the color, it falls
 * back to a picker_button shape tinted with the color at full alpha.
 */
package com.zalradex.coloring.book.colorpicker;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.res.ResourcesCompat;

import com.zalradex.coloring.book.R;

public class SwatchPalette extends ColorPalette {
    public SwatchPalette(String name, int[] colors) {
        super(name, new int[0]);
        // The superclass gets an empty array, then the field is set to the caller's own array,
        // which later writes (as in RecentPalette) modify in place.
        this.colors = colors;
    }

    static public Drawable createSwatchDrawable(int color, Resources res, int size) {
        ColorPalette pal = ColorPalette.findByColor(color);
        int index = -1;
        if (pal != null) {
            index = pal.indexOfColor(color);
        }
        Drawable d;
        if (index != -1) {
            d = pal.createDrawable(index, res, size);
        } else {
            // mutate gives this drawable its own state, so setting its color does not recolor
            // other uses of picker_button.
            GradientDrawable gd = (GradientDrawable) ResourcesCompat.getDrawable(res, R.drawable.picker_button, null).mutate();
            d = gd;
            d.setBounds(0, 0, 80, 80);
            // OR-ing in 0xFF000000 forces full opacity, e.g. 0x00112233 becomes 0xFF112233.
            gd.setColor(0xFF000000 | color);
        }

        return d;
    }

    @Override
    public Drawable createDrawable(int index, Resources res, int size) {
        ColorPalette pal = ColorPalette.findByColor(colors[index]);
        int paletteIndex = -1;
        // A color that findByColor matches but indexOfColor does not find still uses the fallback
        // shape.
        if (pal != null)
            paletteIndex = pal.indexOfColor(colors[index]);
        Drawable d;
        if (paletteIndex != -1) {
            d = pal.createDrawable(paletteIndex, res, size);
        } else {
            GradientDrawable gd = (GradientDrawable) ResourcesCompat.getDrawable(res, R.drawable.picker_button, null).mutate();
            d = gd;
            // The fallback bounds are fixed at 80 by 80; size is used only on the delegated path.
            gd.setBounds(0, 0, 80, 80);
            gd.setColor(0xFF000000 | colors[index]);
        }

        return d;
    }
}
