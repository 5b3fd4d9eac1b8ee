/*
 * Lets the user pick a paint colour from nine resource colour arrays: a radio group chooses the
 * palette and a horizontal RecyclerView shows its swatches. The chosen palette and the chosen
 * swatch of each palette are kept in static fields, so they outlive the fragment's view and are
 * restored in onCreateView. Checking a radio button loads its array into the inner adapter and
 * sends the remembered swatch colour. Tapping a swatch records it and sends its colour. Colours
 * reach the host only when it is an EditActivity, through setPaintColor.
 */
package com.zalradex.coloring.book.paint;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.home.EditActivity;

import me.melretix.opt.util.ScreenUtil;

/**
 * Shows the nine palettes as radio buttons above a horizontal strip of colour swatches. Choosing a
 * palette or a swatch pushes the resulting colour to EditActivity.
 */
public class PaintColorFragment extends Fragment {
    private RadioGroup paletteGroup;
    private RadioButton firstPaletteBtn;
    private RadioButton secondPaletteBtn;
    private RadioButton thirdPaletteBtn;
    private RadioButton fourthPaletteBtn;
    private RadioButton fifthPaletteBtn;
    private RadioButton sixthPaletteBtn;
    private RadioButton seventhPaletteBtn;
    private RadioButton eighthPaletteBtn;
    private RadioButton ninthPaletteBtn;

    private View morePaintBtn;

    private RecyclerView colorList;
    private ColorAdapter adapter;

    /**
     * 每种颜色盘选中的颜色index
     */
    private static int[] selectedIndices = {4, 4, 4, 4, 4, 4, 4, 4, 4};

    /**
     * Index 0–8 of the shown palette. It picks the button id from paletteButtonIds and is the key
     * into selectedIndices, and is static like those indices.
     */
    private static int selectedPalette = 0;

    /**
     * Radio button ids in palette order, so paletteButtonIds[selectedPalette] turns the saved
     * palette index back into the button to check.
     */
    private int[] paletteButtonIds = {
            R.id.paintFirstRadioBtn,
            R.id.paintSecondRadioBtn,
            R.id.paintThirdRadioBtn,
            R.id.paintFourthRadioBtn,
            R.id.paintFifthRadioBtn,
            R.id.paintSixthRadioBtn,
            R.id.paintSeventhRadioBtn,
            R.id.paintEighthRadioBtn,
            R.id.paintNinthRadioBtn
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paint_color, null);

        paletteGroup = (RadioGroup) view.findViewById(R.id.paintRadioGroup);

        firstPaletteBtn = (RadioButton) view.findViewById(R.id.paintFirstRadioBtn);
        secondPaletteBtn = (RadioButton) view.findViewById(R.id.paintSecondRadioBtn);
        thirdPaletteBtn = (RadioButton) view.findViewById(R.id.paintThirdRadioBtn);
        fourthPaletteBtn = (RadioButton) view.findViewById(R.id.paintFourthRadioBtn);
        fifthPaletteBtn = (RadioButton) view.findViewById(R.id.paintFifthRadioBtn);
        sixthPaletteBtn = (RadioButton) view.findViewById(R.id.paintSixthRadioBtn);
        seventhPaletteBtn = (RadioButton) view.findViewById(R.id.paintSeventhRadioBtn);
        eighthPaletteBtn = (RadioButton) view.findViewById(R.id.paintEighthRadioBtn);
        ninthPaletteBtn = (RadioButton) view.findViewById(R.id.paintNinthRadioBtn);

        colorList = (RecyclerView) view.findViewById(R.id.recyclerView);

        morePaintBtn = view.findViewById(R.id.morePaintColorBtn);

        // Passes the argument 3 to EditActivity's switchBottomToolbar and does nothing under any
        // other host.
        morePaintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof EditActivity) {
                    ((EditActivity) getActivity()).switchBottomToolbar(3);
                }
            }
        });

        // This listener is registered before the adapter is created below, hence the null guards.
        // Each case stores the palette index first, because setPalette reads it to scroll to the
        // remembered swatch.
        paletteGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.paintFirstRadioBtn:
                        selectedPalette = 0;
                        if (adapter != null) {
                            adapter.setPalette(R.array.paint_color_01);
                        }
                        break;
                    case R.id.paintSecondRadioBtn:
                        selectedPalette = 1;
                        if (adapter != null) {
                            adapter.setPalette(R.array.paint_color_02);
                        }
                        break;
                    case R.id.paintThirdRadioBtn:
                        selectedPalette = 2;
                        if (adapter != null) {
                            adapter.setPalette(R.array.paint_color_03);
                        }
                        break;
                    case R.id.paintFourthRadioBtn:
                        selectedPalette = 3;
                        if (adapter != null) {
                            adapter.setPalette(R.array.paint_color_04);
                        }
                        break;
                    case R.id.paintFifthRadioBtn:
                        selectedPalette = 4;
                        if (adapter != null) {
                            adapter.setPalette(R.array.paint_color_05);
                        }
                        break;
                    case R.id.paintSixthRadioBtn:
                        selectedPalette = 5;
                        if (adapter != null) {
                            adapter.setPalette(R.array.paint_color_06);
                        }
                        break;
                    case R.id.paintSeventhRadioBtn:
                        selectedPalette = 6;
                        if (adapter != null) {
                            adapter.setPalette(R.array.paint_color_07);
                        }
                        break;
                    case R.id.paintEighthRadioBtn:
                        selectedPalette = 7;
                        if (adapter != null) {
                            adapter.setPalette(R.array.paint_color_08);
                        }
                        break;
                    case R.id.paintNinthRadioBtn:
                        selectedPalette = 8;
                        if (adapter != null) {
                            adapter.setPalette(R.array.paint_color_09);
                        }
                        break;
                }

                // After any change of checked button, sends the new palette's remembered swatch
                // colour, so switching palette also switches the paint colour.
                if (adapter != null) {
                    adapter.notifySelectedColor();
                }
            }
        });

        adapter = new ColorAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Swatches run in one horizontal row. With fixed size set, adapter changes do not make the
        // list re-measure itself.
        colorList.setLayoutManager(linearLayoutManager);
        colorList.setHasFixedSize(true);
        colorList.setAdapter(adapter);

        // Restores the saved palette. When this changes the checked button, the listener loads its
        // colours. The explicit call after it then sends the saved swatch's colour.
        paletteGroup.check(paletteButtonIds[selectedPalette]);
        adapter.notifySelectedColor();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    class ColorViewHolder extends RecyclerView.ViewHolder {

        public ColorViewHolder(View itemView) {
            super(itemView);
        }


    }

    /**
     * Holds the current palette's colours. The field is null until setPalette runs, and the list
     * shows nothing while it is null.
     */
    class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
        int[] colors = null;

        @Override
        public int getItemCount() {
            return colors != null ? colors.length : 0;
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSwatchHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            bindSwatch(holder, position);
        }

        /**
         * Marks only the swatch whose position equals the saved index of the current palette, so
         * the drawable's selected state follows selectedIndices. The click listener keeps the
         * position bound here.
         */
        public void bindSwatch(ColorViewHolder holder, final int position) {
            if (selectedIndices[selectedPalette] == position) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
            holder.itemView.setBackgroundColor(colors[position]);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectSwatch(position);
                }
            });
        }

        public ColorViewHolder createSwatchHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.ic_paint_color);
            // eight swatches fit across the screen
            int width = ScreenUtil.getScreenWidth(getContext()) / 8;
            // For a screen 1080 px wide, each swatch is 135 px wide and as tall as the list.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            return new ColorViewHolder(imageView);
        }

        /**
         * Sends the saved swatch of the current palette. The checks skip this while colours are
         * unloaded or when the array is too short, e.g. a saved index of 4 against a three-colour
         * array.
         */
        public void notifySelectedColor() {
            int index = selectedIndices[selectedPalette];
            if (getActivity() instanceof EditActivity && colors != null && colors.length > index) {
                ((EditActivity) getActivity()).setPaintColor(colors[index]);
            }
        }

        /**
         * Replaces the whole list with the resource array and scrolls the remembered swatch into
         * view. selectedPalette must already hold the new palette, as the radio listener ensures.
         */
        public void setPalette(int id) {
            colors = getResources().getIntArray(id);
            notifyDataSetChanged();
            colorList.scrollToPosition(selectedIndices[selectedPalette]);
        }

        /**
         * Stores the new index before notifying, so rebinding the old and new rows sees the new
         * selection: moving from 4 to 6 redraws rows 4 and 6. Tapping the current swatch redraws
         * nothing but still resends its colour.
         */
        public void selectSwatch(int index) {
            int selectedIndex = selectedIndices[selectedPalette];
            selectedIndices[selectedPalette] = index;
            if (selectedIndex != index) {
                notifyItemChanged(selectedIndex);
                notifyItemChanged(index);
            }
            if (getActivity() instanceof EditActivity && colors != null && colors.length > index ) {
                ((EditActivity) getActivity()).setPaintColor(colors[index]);
            }
        }
    }
}
