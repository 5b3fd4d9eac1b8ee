/*
 * Draws round radial-gradient swatches whose colors are sampled from the shared gradients.png
 * asset, which is loaded once when the class initializes. The constructor passes each raw id
 * through prepareColors, which rewrites the array in place into keys, samples pixels for every new
 * key with extractColors and stores them in pixelCache. The rewritten keys become the palette's
 * colors, and createDrawable later looks up those cached pixels by key. All caches are static and
 * shared across every instance.
 */
package com.zalradex.coloring.book.colorpicker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalradex.coloring.book.util.GraphicsHelper;

import java.util.HashMap;

public class GradientSwatch extends ColorPalette {
    /**
     * imageFileName is stored as imageFile, and isGradient as is, but neither is read by the
     * overridden createDrawable below.
     */
    public GradientSwatch(String name, String imageFileName, boolean isGradient, int[] colors) {
        super(name, prepareColors(name, colors));
        this.imageFile = imageFileName;
        this.isGradient = isGradient;
    }

    static Bitmap gradientsBitmap;

    static {
        gradientsBitmap = GraphicsHelper.loadAssetBitmap("gradients.png");
    }

    /**
     * Only the low 16 bits of id choose a 64-pixel-tall column: x = offset % 256 * 4 and y =
     * offset / 256 * 64, so offset 300 gives x 176 and y 64. Names starting with Gold, Silver or
     * Metallic sample column x + 1 at its bottom and top rows only, giving two colors. All other
     * names read the 64 rows bottom to top, so grad[0] is pixel (176, 127) and grad[63] is pixel
     * (176, 64).
     */
    static private int[] extractColors(String name, int id) {
        boolean metallic = name.startsWith("Gold") || name.startsWith("Silver") || name.startsWith("Metallic");
        int offset = id & 0xFFFF;
        int x, y;
        if (metallic) {
            x = offset % 256 * 4 + 1;
            y = offset / 256 * 64;
            int colors[] = new int[2];

            colors[0] = gradientsBitmap.getPixel(x, y + (64 - 1));
            colors[1] = gradientsBitmap.getPixel(x, y);
            return colors;
        } else {
            int[] grad = new int[64];
            x = offset % 256 * 4;
            y = offset / 256 * 64;
            for (int j = 64 - 1; j >= 0; j--) {
                grad[64 - j - 1] = gradientsBitmap.getPixel(x, y + j);
            }

            return grad;
        }
    }

    static HashMap<Integer, int[]> pixelCache = new HashMap<>();


    /**
     * For each entry, swaps the red and blue bytes, then replaces the blue byte with the low
     * nibble of the red byte shifted up four bits and clears that nibble in red. For example,
     * 0x12345678 becomes 0x12785634 after the swap and 0x12705680 after the nibble step. The
     * result is the key, while the untouched original id chooses the pixels. Only the first id for
     * a key is sampled; later ones with the same key are skipped.
     */
    static int[] prepareColors(String name, int[] colors) {
        for (int i = 0; i < colors.length; i++) {
            int offsetRGB = colors[i];
            int color = colors[i];
            // swap the red and blue channels
            color = ((color & 0x00ff0000) >> 16) | (color & 0xff00ff00) | ((color & 0xff) << 16);
            colors[i] = color;
            colors[i] = ((colors[i] & 0x000f0000) >> 12) + (colors[i] & 0xfff0ff00);

            if (!pixelCache.containsKey(colors[i])) {
                int[] values = extractColors(name, offsetRGB);
                pixelCache.put(colors[i], values);
            }
        }
        return colors;
    }


    /**
     * Keyed by name plus index, so each circle is drawn once. A cached bitmap is returned whatever
     * size is asked for later.
     */
    static HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    @Override
    public Drawable createDrawable(int buttonID, Resources res, int size) {
        Bitmap bitmap = bitmapCache.get(name + buttonID);

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            int gradientColors[] = pixelCache.get(colors[buttonID]);

            // The gradient center sits at five twelfths of size, up and left of the circle center,
            // with a radius of half the size. Size 120 gives a gradient center of (50, 50) and a
            // circle at (60, 60) with radius 60. With null positions the sampled colors spread
            // evenly: two for the metallic names, 64 otherwise.
            RadialGradient backGradient = new RadialGradient(size * 5 / 12, size * 5 / 12, size / 2, gradientColors, null, Shader.TileMode.CLAMP);
            Paint colorPaint = new Paint();
            colorPaint.setAntiAlias(true);
            colorPaint.setShader(backGradient);
            canvas.drawCircle(size / 2, size / 2, size / 2, colorPaint);
            bitmapCache.put(name + buttonID, bitmap);
        }
        return new BitmapDrawable(res, bitmap);
    }

}
