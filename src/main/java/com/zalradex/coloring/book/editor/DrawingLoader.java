/*
 * Packs two 64x64 textures into one 64x256 PNG and unpacks them again. save stores both textures'
 * colors with alpha forced opaque in the upper half, then draws each texture again, tinted white
 * over black, so that each pixel's alpha becomes a gray level in the lower half. load reverses
 * this by taking color from the upper rows and alpha from the blue channel 128 rows below. An
 * image exactly 64 pixels high is returned unchanged, with no second texture.
 */
package com.zalradex.coloring.book.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;

import com.zalradex.coloring.book.util.DrawingFormat;

import java.io.InputStream;
import java.io.OutputStream;

public class DrawingLoader implements DrawingFormat {
    // Layout of the 64x256 image: rows 0-127 hold the opaque colors of both
    // textures, rows 128-255 hold their alpha channels as gray values.
    public boolean save(OutputStream out, Bitmap aTex, Bitmap bTex) {
        Log.d("DrawingLoader", "save");
        Bitmap oBitmap = Bitmap.createBitmap(64, 256, Bitmap.Config.ARGB_8888);
        // The opaque black background is what turns the white-tinted drawing below into gray equal
        // to alpha: alpha 0x80 over black gives about 0x808080.
        oBitmap.eraseColor(0xFF000000);
        Canvas canvas = new Canvas(oBitmap);

        int[] tmpArray = new int[64*64];
        aTex.getPixels(tmpArray, 0, 64, 0, 0, 64, 64);
        // Forcing alpha to 0xFF keeps the RGB of transparent pixels intact, because alpha is saved
        // separately.
        for (int i = 0; i < 64*64; i++) tmpArray[i] |= 0xFF << 24;
        oBitmap.setPixels(tmpArray, 0, 64, 0,   0, 64, 64);
        bTex.getPixels(tmpArray, 0, 64, 0, 0, 64, 64);
        for (int i = 0; i < 64*64; i++) tmpArray[i] |= 0xFF << 24;
        oBitmap.setPixels(tmpArray, 0, 64, 0,  64, 64, 64);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            aTex.setPremultiplied(true);
            bTex.setPremultiplied(true);
        }

        Paint paint = new Paint();
        // Multiplying by 0 and adding 0x00FFFFFF makes every color white while keeping alpha.
        paint.setColorFilter(new LightingColorFilter(0x00000000, 0x00FFFFFF));
        canvas.drawBitmap(aTex, 0, 128, paint);
        canvas.drawBitmap(bTex, 0, 192, paint);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            aTex.setPremultiplied(false);
            bTex.setPremultiplied(false);
        }

        // PNG is lossless, so the quality argument 0 is ignored.
        boolean done = oBitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
        oBitmap.recycle();

        Log.d("DrawingLoader", "save done");
        return done;
    }
    public Bitmap[] load(InputStream in) {
        Log.d("DrawingLoader", "load");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;

        Bitmap drawing = BitmapFactory.decodeStream(in, null, options);

        if (drawing == null) {
            Log.d("DrawingLoader", "load null");
            return null;
        }

        Bitmap aTex = drawing;
        Bitmap bTex = null;

        if (drawing.getHeight() != 64) {
            aTex = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bTex = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

            // Unpremultiplied storage keeps the RGB of pixels whose restored alpha is low or zero.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                aTex.setPremultiplied(false);
                bTex.setPremultiplied(false);
            }

            // Assumes the 64-wide, 256-high layout that save writes; the loop reads indices up to
            // 8191 + 8192.
            int[] tmpArray = new int[drawing.getWidth() * drawing.getHeight()];
            drawing.getPixels(tmpArray, 0, drawing.getWidth(), 0, 0, drawing.getWidth(), drawing.getHeight());

            int p = 0;
            for (int i = 0; i < 64*64*2; i++, p++) {
                // Color comes from pixel p and alpha from the blue byte of pixel p+8192, which is
                // 128 rows lower. A gray of 0x40 there gives alpha 0x40.
                tmpArray[p] = (tmpArray[p] & 0x00FFFFFF) | (((tmpArray[p+64*64*2] & 0x000000FF)) << 24);
            }

            aTex.setPixels(tmpArray, 0, 64, 0, 0, 64, 64);
            // Offset 4096 starts at row 64, where save put the second texture.
            bTex.setPixels(tmpArray, 64*64, 64, 0, 0, 64, 64);

            drawing.recycle();
            drawing = aTex;
        }

        Log.d("DrawingLoader", "load done");

        return new Bitmap[] { drawing, bTex };
    }
}
