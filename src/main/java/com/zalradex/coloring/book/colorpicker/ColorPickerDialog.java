/*
 * Shows a dialog listing every entry of ColorPalettes.allPalettes as a horizontal row of round
 * swatch buttons, and reports the chosen value to a ColorPickListener. create wraps the context in
 * the given style, and the private constructor builds everything in initialize, so the dialog is
 * ready once create returns; show then sizes the window from the screen width. Tapping a swatch
 * plays a short grow animation, and only when it ends is the listener called and the dialog
 * dismissed. Choosing the tab at position 1 instead swaps this dialog for an instance made by
 * com.azeesoft.lib.colorpicker.ColorPickerDialog.create, whose callbacks forward to the same listener or reopen a fresh
 * ColorPickerDialog. The last gradient color is read from the "colpick" shared preferences on
 * setup and again after every dismissal.
 */
package com.zalradex.coloring.book.colorpicker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;

import com.zalradex.coloring.book.R;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Dialog showing the gradient color swatches in a horizontal list.
 */
public class ColorPickerDialog extends Dialog {


    /**
     * Callback run at the end of dismiss, after the window has closed and lastColor has been
     * reloaded.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Loaded through getLastColor when the dialog is built and after each dismiss, and handed to
     * applyColor every time show runs.
     */
    private int lastColor;

    private RecyclerView recyclerView;


    /**
     * When null, dismiss skips the notification.
     */
    private OnDismissListener dismissListener;
    /**
     * Receives the chosen value from both the swatch buttons and the tab-1 path. It may be null,
     * and every call site checks before invoking it. It is also copied into any dialog reopened
     * from the tab-1 path, so one listener keeps receiving results across dialogs.
     */
    private ColorPickListener colorListener;
    private int defaultColor = Color.parseColor("#ffffffff");
    private String defaultColorHex = "#ffffffff";


    /**
     * Private, so instances come only from create, which supplies a themed context. initialize
     * runs here, so the content view and adapter exist before the caller ever calls show.
     */
    private ColorPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        initialize(context);
    }

    /**
     * Returns the stored gradient color, or the alpha-zero value #00ffffff when
     * readLastGradientColor yields null, meaning nothing is stored or the stored string failed to
     * parse. readLastGradientColor only returns strings that Color.parseColor already accepted, so
     * the second parse here does not throw.
     */
    public static int getLastColor(Context context) {
        String lastColorStr = readLastGradientColor(context);
        return lastColorStr == null ? Color.parseColor("#00ffffff") : Color.parseColor(lastColorStr);
    }


    /**
     * Converts density-independent pixels to whole pixels, rounding to nearest by adding 0.5
     * before truncation. At density 1.5, 5 dp gives 7.5 + 0.5 = 8.0, which truncates to 8; at
     * density 2.625, 64 dp gives 168.0 + 0.5, which truncates to 168.
     */
    private int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * The same style both wraps the context and serves as the dialog theme, so the inflated views
     * and the window pick up the same attributes.
     */
    public static ColorPickerDialog create(Context context, int style) {
        Context myContext = new ContextThemeWrapper(context, style);
        return new ColorPickerDialog(myContext, style);
    }



    /**
     * Executed at the end of setup.
     */
    private void afterSetup() {

    }

    private void applyColor(int color) {
        readLastGradientColor(getContext());

        previewColor(color);
    }

    private void previewColor(int color) {
        updateHsv(color, true);
    }


    private void updateHsv(int color, boolean updateText) {
        float[] hsv = new float[3];
        android.graphics.Color.colorToHSV(color, hsv);

    }



    /**
     * Reads the lastGradientColor string from the private "colpick" preferences and parses it only
     * to check it; the parsed value is discarded. Any exception while reading or parsing is
     * printed and turns the result into null, so callers get either null or a string
     * Color.parseColor accepts.
     */
    public static String readLastGradientColor(Context context) {


        String  recentColor= null;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("colpick", Context.MODE_PRIVATE);
            recentColor = sharedPreferences.getString("lastGradientColor", null);
            // A string that Color.parseColor rejects throws here and is replaced by null in the
            // catch below.
            int color = Color.parseColor(recentColor);
        } catch (Exception e) {
            recentColor = null;
            e.printStackTrace();
        }
        return recentColor;
    }



    private void refreshColor() {
        applyColor(lastColor);
    }

    /**
     * Builds the dialog's content: the tabs, the swatch list and their listeners.
     *
     * @param context
     */
    private void initialize(Context context) {



        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(context).inflate(R.layout.gradient_color_pager, null);
        setContentView(view);


        setTitle("Pick a color");
        // Loaded now so the value is ready for refreshColor when show runs.
        lastColor = getLastColor(context);

        TabLayout toolbar = (TabLayout) findViewById(R.id.toolbar_tab);
        // Registers a tab listener. Only onTabSelected acts, and only for the tab at position 1;
        // the other two callbacks are empty.
        toolbar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 1) {

                    // Closes this dialog first, which also reloads lastColor and notifies
                    // dismissListener, before the replacement appears.
                    dismiss();

                    com.azeesoft.lib.colorpicker.ColorPickerDialog pickerDialog = com.azeesoft.lib.colorpicker.ColorPickerDialog.create(ColorPickerDialog.this.getContext(), R.style.CustomColorPicker);
                    pickerDialog.setOnColorPickedListener(new com.azeesoft.lib.colorpicker.ColorPickerDialog.OnColorPickedListener() {
                        @Override
                        public void onColorPicked(int newColor, String hexVal) {
                            // Forces the alpha byte to 0xff so the listener always receives an
                            // opaque value. For example, 0x00336699 becomes 0xff336699, and a
                            // value that already has full alpha is unchanged.
                            newColor = 0xff000000 | newColor;
                            if (colorListener != null)
                                colorListener.onColorSelected(newColor);
                        }
                    });

                    pickerDialog.setOnBackToSwatchesListener(new com.azeesoft.lib.colorpicker.ColorPickerDialog.OnBackToSwatchesListener() {
                        @Override
                        public void onBackToSwatches(int color) {
                            // Opens a brand-new ColorPickerDialog with the same style and
                            // listener. The color argument is not used, so the new dialog starts
                            // from its own stored state.
                            ColorPickerDialog dialog = ColorPickerDialog.create(ColorPickerDialog.this.getContext(), R.style.CustomColorPicker);
                            dialog.setColorListener(colorListener);
                            dialog.show();

                        }
                    });
                    pickerDialog.show();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Each row of this list is one palette, and each button in the row is one of its colors.
        recyclerView = (RecyclerView) findViewById(R.id.gradient_color_pager);




        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);


        // The adapter holds no state of its own; the static palette arrays are the only source of
        // row data.
        RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return ColorPalettes.allPalettes.length;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {

                // Every row inflates gradient_picker_view; SwatchViewHolder then collects that
                // layout's direct children as the row's buttons.
                View view = View.inflate(getContext(), R.layout.gradient_picker_view, null);
                return new SwatchViewHolder(view);
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {




                // The cast requires every entry of allPalettes to be a GradientSwatch; a plain
                // ColorPalette placed there would throw ClassCastException when its row binds.
                final GradientSwatch palette = (GradientSwatch) ColorPalettes.allPalettes[position];
                final ImageButton[] buttons = ((SwatchViewHolder) holder).buttons;
                // The loop runs over the palette's colors, not the buttons. The row layout must
                // therefore hold at least as many ImageButton children as the longest palette
                // (nine in the shown tables), or buttons[i] goes out of bounds.
                for (int i = 0; i < palette.colors.length; i++) {



                    // The size comes from the color_picker_button_size dimension. GradientSwatch
                    // caches the result by palette name and index, so rebinding a recycled row
                    // reuses the same bitmap.
                    Drawable drawable = palette.createDrawable(i, getContext().getResources(), getContext().getResources().getDimensionPixelSize(R.dimen.color_picker_button_size));
                    // setBackground exists only from API 16; older releases fall back to
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        buttons[i].setBackground(drawable);
                    } else {
                        buttons[i].setBackgroundDrawable(drawable);
                    }


                    // Captured per button for the click listener. This is the key that
                    // prepareColors stored in palette.colors, not a pixel sampled from the
                    // gradient image.
                    final int color = palette.colors[i];

                    final ImageButton button = buttons[i];

                    // Each bind replaces the previous listener, so a recycled holder always
                    // reports the color of the palette it currently shows.
                    buttons[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                             // set up the scale easing
                            ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(button, "scaleX", 1.0f, 1.1f);
                            ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(button, "scaleY", 1.0f, 1.1f);

                            // create the animator set
                            final AnimatorSet scaleAnimSet = new AnimatorSet();

                            // Both axes grow from 1.0 to 1.1 together over 300 ms with
                            // acceleration, and the selection waits for this to finish.
                            scaleAnimSet.setDuration(300);
                            scaleAnimSet.setInterpolator(new AccelerateInterpolator());
                            scaleAnimSet.play(scaleAnimX).with(scaleAnimY);
                            scaleAnimSet.start();
                            scaleAnimSet.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // The pick is reported only once the scale animation ends and
                                    // is followed by dismiss, so a tap shows visual feedback
                                    // before the dialog closes. Only the first pick counts.
                                    if (!isShowing()) return;
                                    if (colorListener != null)
                                        colorListener.onColorSelected(color);
                                    dismiss();
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });

                        }
                    });


                }
            }
        };
        recyclerView.setAdapter(adapter);



        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);

        afterSetup();
    }

    /**
     * Holds the buttons of one row. The item view must be a ViewGroup whose direct children are
     * all ImageButtons, and their child order is the color index order.
     */
    public class SwatchViewHolder extends RecyclerView.ViewHolder {


        ImageButton[] buttons;

        public SwatchViewHolder(View itemView) {
            super(itemView);


            ViewGroup vg = (ViewGroup) itemView;
            buttons = new ImageButton[vg.getChildCount()];
            for (int i = 0; i < buttons.length; i++)
                buttons[i] = (ImageButton) (vg.getChildAt(i));
        }
    }



    public interface ColorPickListener {
        void onColorSelected(int color);
    }


    /**
     * Should be set before the user picks; with a null listener, swatch taps only animate and
     * close the dialog.
     */
    public void setColorListener(ColorPickListener listener) {
        colorListener = listener;
    }

    /**
     * Closes the window first, then reloads lastColor from preferences so a later show reflects
     * any stored change, and finally notifies dismissListener.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        lastColor = getLastColor(getContext());

        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    /**
     * Sizes the window before showing: the width is the screen width minus 64 dp, and the height
     * is that width plus 100 dp. At 1080 px wide and density 3, 64 dp is 192 px, giving a window
     * of 888 by 1188 px.
     */
    @Override
    public void show() {

        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        getWindow().setLayout(width - dpToPx(getContext(), 64), dpToPx(getContext(), 100) + width - dpToPx(getContext(), 64));

        super.show();
        // Runs after super.show, so the remembered color is applied to a visible dialog.
        refreshColor();
    }


}
