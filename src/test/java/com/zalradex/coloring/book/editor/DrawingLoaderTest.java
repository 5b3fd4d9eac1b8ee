/*
 * Checks that DrawingLoader.save writes two cell bitmaps to one stream and load gives them back
 * pixel for pixel in the same order. A stream that is no image loads as null.
 */
package com.zalradex.coloring.book.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawingLoaderTest {

    /**
     * Premultiplication is turned off so colours with alpha below 0xff, down to 0, keep their RGB
     * bits exactly. The values fill the start of row 0 and every other pixel stays white.
     */
    static Bitmap cells(int... values) {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.setPremultiplied(false);
        b.eraseColor(0xffffffff);
        b.setPixels(values, 0, values.length, 0, 0, values.length, 1);
        return b;
    }

    static int[] row(Bitmap b, int n) {
        int[] r = new int[n];
        b.getPixels(r, 0, n, 0, 0, n, 1);
        return r;
    }

    @Test
    public void savedCellsLoadBackUnchanged() {
        // an opaque colour, a gradient key (alpha 0x80) and a theme colour with alpha 0
        int[] low = {0xff336699, 0x80000010, 0x00f90e8b};
        int[] high = {0xffffffff, 0xa6208080, 0x4c1f8040};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // save reports success as true. load returns the maps in the order saved, low at index 0
        // and high at index 1.
        assertTrue(new DrawingLoader().save(out, cells(low), cells(high)));

        Bitmap[] maps = new DrawingLoader().load(new ByteArrayInputStream(out.toByteArray()));
        assertArrayEquals(low, row(maps[0], 3));
        assertArrayEquals(high, row(maps[1], 3));
    }

    @Test
    public void aFileThatIsNoImageLoadsNothing() {
        // Three bytes that form no image make load return null instead of throwing.
        assertNull(new DrawingLoader().load(new ByteArrayInputStream(new byte[] {1, 2, 3})));
    }
}
