/*
 * Plain JUnit tests for FloodFill.floodFill on a 7x5 grid. Each test builds a mask from text rows,
 * fills from one seed with colour 7, and then checks every pixel of both the colour array and the
 * mask. Filled pixels must take the colour and drop to 0 in the mask. A seed on a line must leave
 * both arrays untouched.
 */
package com.zalradex.coloring.book.floodfill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FloodFillTest {
    private static final int W = 7;
    private static final int H = 5;

    /** '#' is a line, '.' fillable. */
    private static byte[] mask(String... rows) {
        // Row y and column x go to index y * W + x. Every row must have at least W characters, and
        // there must be H rows, or charAt or the array index throws.
        byte[] m = new byte[W * H];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                m[y * W + x] = (byte) (rows[y].charAt(x) == '.' ? 1 : 0);
            }
        }
        return m;
    }

    @Test
    public void fillsAroundCornersAndStopsAtLines() {
        // a U-shaped region (columns 0-1 and 4 joined along row 4) beside a closed pocket
        byte[] m = mask(
                "..#.#.#",
                "..#.#.#",
                "..#.#.#",
                "..#.#.#",
                "....#..");
        // The colours start at zero, so 0 in the checks means untouched.
        int[] colors = new int[W * H];
        // The seed is x = 3, y = 0, at the top of column 3. The fill can reach columns 0 and 1
        // only by going down to row 4 and back up, so it must turn corners.
        FloodFill.floodFill(new Point2(4 - 1, 0), m, colors, W, H, 7);
        String[] want = {
                "77#7#.#",
                "77#7#.#",
                "77#7#.#",
                "77#7#.#",
                "7777#..",
        };
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                char c = want[y].charAt(x);
                assertEquals("at " + x + "," + y, c == '7' ? 7 : 0, colors[y * W + x]);
                // filled pixels leave the mask; others keep it
                assertEquals(c == '.' ? 1 : 0, m[y * W + x]);
            }
        }
    }

    @Test
    public void seedOnALineFillsNothing() {
        byte[] m = mask(
                ".......",
                "...#...",
                ".......",
                ".......",
                ".......");
        // The copy is taken before the call, so any change floodFill makes to the mask shows in
        // the comparison.
        byte[] before = m.clone();
        int[] colors = new int[W * H];
        // (3, 1) is the single '#' cell, so both arrays must come back unchanged.
        FloodFill.floodFill(new Point2(3, 1), m, colors, W, H, 7);
        assertArrayEquals(new int[W * H], colors);
        assertArrayEquals(before, m);
    }
}
