package com.zalradex.coloring.book.work;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * One choice of the filter preview: a named colour filter, optionally with a texture image
 * (imageUrl) blended over the page. The static helpers build the three border styles from the
 * saved work (src) and its line-art template (tpl), both of the same size.
 */
public class FilterItem {
    public static final String SEPIA = "sepia";
    public static final String GRAYSCALE = "grayscale";

    public String name;
    public String imageUrl;

    public FilterItem(String name, String imageUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
    }

    /**
     * The named filter, then the texture when one was loaded, then the vignette when asked for.
     */
    public static GPUImageFilter buildFilterChain(String name, Bitmap texture, int borderStyle, boolean vignette) {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        if (SEPIA.equals(name)) {
            group.addFilter(new GPUImageSepiaFilter());
        } else if (GRAYSCALE.equals(name)) {
            group.addFilter(new GPUImageGrayscaleFilter());
        } else {
            group.addFilter(new GPUImageFilter());
        }
        if (texture != null) {
            GPUImageMultiplyBlendFilter blend = new GPUImageMultiplyBlendFilter();
            blend.setBitmap(texture);
            group.addFilter(blend);
        }
        if (vignette) {
            group.addFilter(new GPUImageVignetteFilter());
        }
        return group;
    }

    /**
     * Black border: the template's lines drawn over the work.
     */
    public static Bitmap overlay(Context context, Bitmap src, Bitmap tpl) {
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(tpl, 0, 0, null);
        return result;
    }

    /**
     * White border: the template's lines drawn in white over the work.
     */
    public static Bitmap applyTextureOnWhite(Context context, Bitmap src, Bitmap tpl) {
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(tpl, 0, 0, paint);
        return result;
    }

    /**
     * No border: each line pixel (alpha of 20% or more in the template, as in the editor) takes
     * the colour of the nearest fillable pixel before it in its row, or after it at a row's start.
     */
    public static Bitmap applyTexture(Context context, Bitmap src, Bitmap tpl) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        int[] lines = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        tpl.getPixels(lines, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int last = 0;
            boolean found = false;
            for (int x = 0; x < width; x++) {
                if (lines[row + x] >>> 24 < 255 * 0.2f) {
                    last = pixels[row + x];
                    found = true;
                    continue;
                }
                if (!found) {
                    int next = x;
                    while (next < width && lines[row + next] >>> 24 >= 255 * 0.2f) {
                        next++;
                    }
                    last = next < width ? pixels[row + next] : Color.WHITE;
                    found = true;
                }
                pixels[row + x] = last;
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
