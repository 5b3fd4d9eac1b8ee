/*
 * Shows custom palettes and manages the recent-colors list kept in the last customPalettes entry.
 * The static helpers find a color's slot there, and storeRecentColor writes a new color into the
 * least recently set slot. The receiver extends the base behavior: an intent flagged "recent"
 * rebuilds the picker from the palette array before checking the color.
 */
package com.zalradex.coloring.book.colorpicker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.math.BigInteger;

public class RecentPaletteFragment extends PaletteFragment {

    // Returns the slot already holding the color; otherwise stores it in the oldest slot (last slot excluded).
    public static int storeRecentColor(int newColor) {
        // Recent colors always live in the last customPalettes entry.
        RecentPalette pal = ColorPalettes.customPalettes[ColorPalettes.customPalettes.length - 1];
        int[] cols = pal.colors;
        int slot = 0;
        for (int color : cols) {
            if (color == newColor) {
                return slot;
            }
            slot++;
        }
        // The scan stops before the last slot, and a strict less-than means the lowest index wins
        // ties. With times {5, 3, 9, 1}, only indexes 0 to 2 are compared, so slot 1 (time 3) is
        // chosen.
        long oldestTime = Long.MAX_VALUE;
        for (int i = 0; i < pal.timestamps.length - 1; i++) {
            if (pal.timestamps[i] < oldestTime) {
                oldestTime = pal.timestamps[i];
                slot = i;
            }
        }
        pal.saveColor(slot, newColor);
        return slot;
    }

    public static int zeroSlot(int color) {
        // Ignores the color and always gives slot 0.
        return 0;
    }

    // Like storeRecentColor, but only looks the slot up without storing the color.
    public static int findRecentSlot(int color) {
        RecentPalette pal = ColorPalettes.customPalettes[ColorPalettes.customPalettes.length - 1];
        int[] cols = pal.colors;
        int slot = 0;
        for (int col : cols) {
            if (col == color) {
                return slot;
            }
            slot++;
        }
        long oldestTime = Long.MAX_VALUE;
        // Starts at colors.length, the value slot has after the lookup loop, and is replaced by
        // the oldest slot.
        int foundslot = slot;
        for (int i = 0; i < pal.timestamps.length - 1; i++) {
            if (pal.timestamps[i] < oldestTime) {
                oldestTime = pal.timestamps[i];
                foundslot = i;
            }
        }
        return foundslot;
    }


    @Override
    public void registerColorReceiver() {
        colorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String color = intent.getData().getSchemeSpecificPart();
                Log.d(TAG, "onReceive " + intent);
                if (picker != null) {
                    try {
                        long colorval = new BigInteger(color, 16).longValue();
                        Integer pvColor = picker.getCheckedColor();
                        if (pvColor != null) {
                            Log.d(TAG, "color " + Long.toHexString(colorval) + " pvColor " + Integer.toHexString(pvColor));
                            if (pvColor != (int) colorval) {
                                picker.clearCheck();
                            }
                        }
                        // A "recent" intent means the stored colors changed, so the picker is
                        // rebuilt before the color is checked.
                        if (intent.getBooleanExtra("recent", false)) {
                            refreshPalette();
                            picker.setCheckedColor((int) colorval);

                        }
                        if (!intent.getBooleanExtra("from_palette", false)) {
                            picker.setCheckedColor((int) colorval);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_EDIT);
        filter.addDataScheme("color");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(colorReceiver, filter);
    }

    public void refreshPalette() {
        if (picker != null) {
            int paletteType = getArguments().getInt("palette");
            int idx = getArguments().getInt("index");
            // Resolves the palette the same way onCreateView does, so the page picks up colors
            // newly written to the shared arrays.
            ColorPalette pal = paletteFor(paletteType)[idx];
            picker.setPalette(pal);
        }
    }
    @Override
    public void onResume() {
        // Skips PaletteFragment.onResume, so resuming does not call registerColorReceiver here.
        super.onResume();
    }
}
