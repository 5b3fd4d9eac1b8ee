/*
 * Feeds palette fragments to a pager and switches among three groups of pages: group 0 from the
 * non-swatch gradient palettes, group 1 from the non-swatch solid palettes, and group 2 from every
 * custom palette. The constructor creates all fragments once, and they are reused.
 * currentFragments and currentPalettes point at the active group's lists. The chosen group is
 * saved under "paletteTYPE" and restored at construction. Each group remembers its last pager
 * position, which selectPaletteType returns.
 */
package com.zalradex.coloring.book.colorpicker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zalradex.coloring.book.ColoringApplication;
import com.lsjwzh.widget.recyclerviewpager.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class PalettePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Replaced by a reference to one group's lists; every read method goes through these two
     * fields. If the stored type is not 0, 1 or 2, they stay empty and the pager shows no pages.
     */
    ArrayList<PaletteFragment> currentFragments = new ArrayList<>();
    ArrayList<ColorPalette> currentPalettes = new ArrayList<>();
    /**
     * Fragment and palette lists both skip SwatchPalette entries, so a pager position indexes
     * either.
     */
    ArrayList<PaletteFragment> paletteOneFragments = new ArrayList<>();
    ArrayList<ColorPalette> paletteOnePalettes = new ArrayList<>();
    ArrayList<PaletteFragment> paletteTwoFragments = new ArrayList<>();
    ArrayList<ColorPalette> paletteTwoPalettes = new ArrayList<>();
    ArrayList<PaletteFragment> paletteZeroFragments = new ArrayList<>();
    ArrayList<ColorPalette> paletteZeroPalettes = new ArrayList<>();
    /**
     * Group numbers here (0 gradient, 1 solid, 2 custom) differ from the "palette" argument values
     * that paletteFor uses (1 solid, 2 gradient, 3 custom).
     */
    private int paletteType = 0;
    private int paletteTwoPosition = 0;
    private int paletteOnePosition = 0;
    private int paletteZeroPosition = 0;

    public PalettePagerAdapter(FragmentManager fm) {
        super(fm);
        for (int i = 0; i < ColorPalettes.gradientPalettes.length; i++) {
            if (!(ColorPalettes.gradientPalettes[i] instanceof SwatchPalette)) {
                // Default palettes use newGradientPalette because paletteFor maps type 2 to
                // gradientPalettes.
                paletteZeroFragments.add(PaletteFragment.newGradientPalette(i));
                paletteZeroPalettes.add(ColorPalettes.gradientPalettes[i]);
            }
        }
        for (int i = 0; i < ColorPalettes.solidPalettes.length; i++) {
            if (!(ColorPalettes.solidPalettes[i] instanceof SwatchPalette)) {
                paletteOneFragments.add(PaletteFragment.newSolidPalette(i));
                paletteOnePalettes.add(ColorPalettes.solidPalettes[i]);
            }
        }

        // Custom palettes are not filtered, and newRecentPalette loads each one's colors from
        // storage while the adapter is built.
        for (int i = 0; i < ColorPalettes.customPalettes.length; i++) {
            paletteTwoFragments.add(PaletteFragment.newRecentPalette(i));
            paletteTwoPalettes.add(ColorPalettes.customPalettes[i]);
        }

        paletteType = ColoringApplication.getInstance().getInt("paletteTYPE", 0);
        if (paletteType == 0) {
            currentFragments = paletteZeroFragments;
            currentPalettes = paletteZeroPalettes;
        }
        if (paletteType == 1) {
            currentFragments = paletteOneFragments;
            currentPalettes = paletteOnePalettes;
        }
        if (paletteType == 2) {
            currentFragments = paletteTwoFragments;
            currentPalettes = paletteTwoPalettes;
        }
    }

    @Override
    public int getItemCount() {
        return currentFragments.size();
    }

    @Override
    public Fragment getItem(int position, Fragment.SavedState state) {
        // Returns the instance created in the constructor rather than a new one, and ignores the
        // saved state.
        return currentFragments.get(position);
    }

    @Override
    public void onDestroyItem(int position, Fragment fragment) {

    }

    public int getFragmentCount() {
        return currentFragments.size();
    }

    public PaletteFragment getFragment(int position) {
        return currentFragments.get(position);
    }

    public int selectPaletteType(int paletteTypeSelected) {
        int selectedPosition = 0;
        if (paletteTypeSelected == 0) {

            currentFragments = paletteZeroFragments;
            currentPalettes = paletteZeroPalettes;
            // Called after swapping the lists so that the pager reads the new count and items.
            notifyDataSetChanged();
            selectedPosition = paletteZeroPosition;
        }
        if (paletteTypeSelected == 1) {
            currentFragments = paletteOneFragments;
            currentPalettes = paletteOnePalettes;
            notifyDataSetChanged();
            selectedPosition = paletteOnePosition;
        }
        if (paletteTypeSelected == 2) {
            currentFragments = paletteTwoFragments;
            currentPalettes = paletteTwoPalettes;
            notifyDataSetChanged();
            selectedPosition = paletteTwoPosition;
        }

        // An unknown type leaves the lists unchanged and returns 0, but it is still saved as the
        // current type.
        paletteType = paletteTypeSelected;
        ColoringApplication.getInstance().putInt("paletteTYPE", paletteType);

        return selectedPosition;
    }

    public ColorPalette getPalette(int currentPosition) {
        return currentPalettes.get(currentPosition);
    }

    /**
     * Records the position only for the active group, so selectPaletteType can return it when the
     * user switches back.
     */
    public void setCurrentPosition(int currentPosition) {
        if (paletteType == 0) {
            paletteZeroPosition = currentPosition;
        }
        if (paletteType == 1) {
            paletteOnePosition = currentPosition;
        }
        if (paletteType == 2) {
            paletteTwoPosition = currentPosition;
        }

    }
}
