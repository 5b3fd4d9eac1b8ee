/*
 * Persists a swatch palette's colors, and the time each slot was last set, in application storage.
 * Each slot gets two keys built from the prefix and the slot number; prefix "k", slot 2 gives
 * "PICKER_COLORS_k_2" and "PICKER_TIME_k_2".
 */
package com.zalradex.coloring.book.colorpicker;

import com.zalradex.coloring.book.ColoringApplication;

public class RecentPalette extends SwatchPalette {
    public final long[] timestamps;
    private String keyPrefix;

    public RecentPalette(String key, String name, int[] colors) {
        super(name, colors);
        keyPrefix = key;
        // Runs parallel to colors: timestamps[i] is when slot i was last written, and it is used
        // to find the oldest slot.
        timestamps = new long[colors.length];
    }

    public void saveColor(int slot, int color) {
        // Writes into the shared colors array, so any view drawing this palette sees the change.
        colors[slot] = color;
        timestamps[slot] = System.currentTimeMillis();

        String id = keyPrefix + "_" + slot;
        ColoringApplication.getInstance().putInt("PICKER_COLORS_" +id, color);
        ColoringApplication.getInstance().putLong("PICKER_TIME_" +id, System.currentTimeMillis());
    }

    public void loadColors() {

        for (int i = 0; i < colors.length; i++) {
            String id = keyPrefix + "_" + i;
            colors[i] = ColoringApplication.getInstance().getInt("PICKER_COLORS_"+id, 0xFFCCCCCC);
            // A slot that has never been saved gets its own index as its time, so unsaved slots
            // rank oldest in slot order, starting with slot 0.
            timestamps[i] = ColoringApplication.getInstance().getLong("PICKER_TIME_"+id, i);
        }
    }

}
