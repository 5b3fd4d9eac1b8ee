/*
 * Shows one color palette as a picker page and keeps its checked color in step with other pages
 * through local broadcasts. The factory methods store an "index" and a "palette" type in the
 * arguments, and onCreateView resolves them through paletteFor into a ColorPalette for the
 * inflated picker. A picked color goes out as an ACTION_EDIT intent with a "color:" URI of hex
 * digits and a from_palette flag. Each registered receiver clears its own check when the color
 * differs, and checks the color only when the intent did not come from a palette. onResume
 * registers the receiver and onPause unregisters it.
 */
package com.zalradex.coloring.book.colorpicker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalradex.coloring.book.R;

import java.math.BigInteger;

public class PaletteFragment extends Fragment {
    static final String TAG = "PaletteFragment";
    /**
     * Null until onCreateView runs, which is why the receiver tests it before touching it.
     */
    PickerView picker;
    /**
     * Created by registerColorReceiver and passed to unregisterReceiver in onPause, so
     * registration and unregistration must come in pairs.
     */
    BroadcastReceiver colorReceiver;




    /**
     * The "palette" argument picks the array in paletteFor: 1 selects solidPalettes.
     */
    public static PaletteFragment newSolidPalette(int index) {
        PaletteFragment fragment = new PaletteFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("palette", 1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Palette argument 2 selects gradientPalettes in paletteFor.
     */
    public static PaletteFragment newGradientPalette(int index) {
        PaletteFragment fragment = new PaletteFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("palette", 2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a RecentPaletteFragment; colors are loaded from storage before the page is built, so
     * index must be valid for customPalettes.
     */
    public static PaletteFragment newRecentPalette(int index) {
        RecentPaletteFragment fragment = new RecentPaletteFragment();
        ColorPalettes.customPalettes[index].loadColors();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("palette", 3);
        fragment.setArguments(args);
        return fragment;
    }

    public void registerColorReceiver() {
        colorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The scheme-specific part is the hex text written by broadcastColor.
                String color = intent.getData().getSchemeSpecificPart();

                Log.d(TAG, "onReceive " + intent);
                if (picker != null) {
                    try {
                        // BigInteger accepts hex of any length, so both the 8-digit and the
                        // sign-extended 16-digit forms parse; the int casts below keep the low 32
                        // bits.
                        long colorval = new BigInteger(color, 16).longValue();
                        Integer pvColor = picker.getCheckedColor();
                        if (pvColor != null) {
                            Log.d(TAG, "color " + Long.toHexString(colorval) + " pvColor " + Integer.toHexString(pvColor));
                            // Compared as int, so "ff112233" and "ffffffffff112233" both match
                            // the checked 0xff112233.
                            if (pvColor != (int) colorval) {
                                picker.clearCheck();
                            }
                        }
                        // Colors sent from a palette page only clear mismatching checks; colors
                        // from anywhere else also become the checked color here.
                        if (!intent.getBooleanExtra("from_palette", false)) {
                            picker.setCheckedColor((int) colorval);
                        }

                    } catch (Exception e) {
                        // A malformed hex string or a picker failure is only logged, and the
                        // broadcast is dropped for this page.
                        e.printStackTrace();
                    }


                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_EDIT);
        filter.addDataScheme("color");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(colorReceiver, filter);
    }

    public void broadcastColor(Integer color) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // The int is widened to long with sign extension, so 0xff112233 is written as
        // "ffffffffff112233"; the receiver's int cast recovers the original value.
        intent.setData(Uri.fromParts("color", Long.toHexString(color), null));

        // Marks the color as coming from a palette, so receiving pages do not re-check it.
        intent.putExtra("from_palette", true);
        Log.d(TAG, "sendNewColor " + intent);
        LocalBroadcastManager.getInstance(getContext()).
                sendBroadcast(intent);
    }




    /**
     * Unknown types fall back to gradientPalettes; the index parameter is not used.
     */
    protected ColorPalette[] paletteFor(int index) {
        // A missing argument reads as 2, the gradient palettes.
        int paletteType = getArguments().getInt("palette", 2);
        if (paletteType == 0) {
            return ColorPalettes.themePalettes;
        }

        if (paletteType == 1) {
            return ColorPalettes.solidPalettes;
        }

        if (paletteType == 2) {
            return ColorPalettes.gradientPalettes;
        }
        if (paletteType == 3) {
            return ColorPalettes.customPalettes;
        }
        return ColorPalettes.gradientPalettes;
    }

    public PickerView getPicker(){
        return picker;
    }
    public void resetSelection(){
        pendingSelection = 0;
    }
    private int pendingSelection = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        picker = (PickerView) View.inflate(getActivity(), R.layout.picker_view, null);

        int paletteType = getArguments().getInt("palette");
        int idx = getArguments().getInt("index");
        // idx must be in range for the array that paletteFor returns, or this throws
        // ArrayIndexOutOfBoundsException.
        ColorPalette pal = paletteFor(paletteType)[idx];
        picker.setPalette(pal);

        picker.setPickerChangedListener(new PickerView.OnPickerChangedListener() {
            @Override
            public void onPickerChanged(PickerView picker, Integer pickedColor) {
                // A null pick means nothing is checked, and nothing is broadcast.
                if(pickedColor == null){
                    Log.d(TAG, "onPickerChanged none");
                } else{
                    Log.d(TAG, "onPickerChanged " + Integer.toHexString(pickedColor) + " " + picker);
                    broadcastColor(pickedColor);
                }

            }
        });


        return picker;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // After this the page no longer hears color changes until onResume registers a new
        // receiver.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(colorReceiver);
        colorReceiver = null;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        registerColorReceiver();
    }
}
