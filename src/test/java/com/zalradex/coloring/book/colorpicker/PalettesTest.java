package com.zalradex.coloring.book.colorpicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PalettesTest {

    @Test
    public void coloursFindTheirPalette() {
        ColorPalette red = ColorPalettes.gradientPalettes[0];
        // gradient ids become keys: red and blue bytes swapped, the low nibble of red moved up
        assertEquals(0x80000000, red.colors[0]);
        assertEquals(0x80000010, red.colors[1]);
        assertSame(red, ColorPalette.findByColor(red.colors[1]));
        // one unit off in the lowest byte still finds it
        assertSame(red, ColorPalette.findByColor(red.colors[1] - 1));
        assertEquals(1, red.indexOfColor(red.colors[1]));
        // a theme palette built later wins a value a solid palette shares
        assertSame(ColorPalettes.themePalettes[5], ColorPalette.findByColor(16321931));
        assertNull(ColorPalette.findByColor(0xff010203));
    }

    @Test
    public void aNewRecentColourTakesTheOldestSlotButNeverTheLast() {
        RecentPalette recent = ColorPalettes.customPalettes[ColorPalettes.customPalettes.length - 1];
        recent.loadColors();
        long[] times = {50, 40, 30, 20, 10, 60, 70, 80, 0};
        System.arraycopy(times, 0, recent.timestamps, 0, times.length);

        assertEquals(4, RecentPaletteFragment.storeRecentColor(0xff112233));
        assertEquals(0xff112233, recent.colors[4]);
        // a colour already there keeps its slot
        assertEquals(4, RecentPaletteFragment.storeRecentColor(0xff112233));
        assertEquals(3, RecentPaletteFragment.findRecentSlot(0xff445566));

        recent.loadColors();
        assertArrayEquals(new int[] {0xffcccccc, 0xff112233}, new int[] {recent.colors[0], recent.colors[4]});
    }
}
