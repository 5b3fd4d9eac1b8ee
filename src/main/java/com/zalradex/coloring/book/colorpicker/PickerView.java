/*
 * Shows a palette as nine colour buttons spread over one or two child groups, keeps single
 * selection among them and reports picks to a listener. onFinishInflate must run before any other
 * method, because every button lookup goes through the groups it finds. setPalette styles each
 * button through styleButton, which builds a state-list background and keeps two inverse maps
 * between button ids and effective colours. Clicks select a button and notify the listener; for a
 * RecentPalette, some clicks open a colour dialog whose result is saved, restyled and selected
 * instead. animateColorPick flies a circle view onto a button, then stores the colour as recent
 * and broadcasts it.
 */
package com.zalradex.coloring.book.colorpicker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalradex.coloring.book.R;

import java.util.HashMap;

public class PickerView extends LinearLayout {
    ColorPalette palette;

    /**
     * Set in onFinishInflate; when secondGroup is null, getButton maps every index straight onto
     * firstGroup's children.
     */
    ViewGroup firstGroup;
    ViewGroup secondGroup;

    /**
     * The plain click paths skip notifying when this is null.
     */
    OnPickerChangedListener pickerChangedListener;
    /**
     * Effective colour to button id and back; filled only by styleButton, read by setCheckedColor,
     * getCheckedColor and the click handlers.
     */
    HashMap<Integer, Integer> colorToButtonId = new HashMap<Integer, Integer>();
    HashMap<Integer, Integer> buttonIdToColor = new HashMap<Integer, Integer>();

    public PickerView(Context context) {
        super(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void styleButton(final ImageButton imageButton, final ColorPalette palette,
                             int i) {
        // The raw palette colour; it is used as stored only when the alpha test below fails.
        final int color = palette.colors[i];
        int effectiveColor = color;
        // Without an image file, a colour with a zero alpha byte is made opaque, e.g. 0x00FF0000
        // becomes 0xFFFF0000, and that value is what goes into both maps.
        if (palette.imageFile == null && color >>> 24 == 0) {
            effectiveColor |= 0xff000000;
        }
        // The two maps are kept as inverses. If a palette holds the same colour twice, the later
        // button replaces the earlier one in colorToButtonId. A restyled button drops its old
        // colour's entry.
        Integer oldColor = buttonIdToColor.put(imageButton.getId(), effectiveColor);
        // Only removes the old entry if it still points at this button; if another button has
        // since claimed that colour, its entry is kept.
        if (Integer.valueOf(imageButton.getId()).equals(colorToButtonId.get(oldColor))) colorToButtonId.remove(oldColor);
        colorToButtonId.put(effectiveColor, imageButton.getId());

        // The palette may return null here, which selects the rounded fallback below.
        Drawable swatch = palette.createDrawable(i, getResources(),
                getResources().getDimensionPixelSize(
                        R.dimen.color_picker_button_size));

        // Near-white swatches get an outline: GRAY on a GradientDrawable from the palette, LTGRAY
        // on the fallback, and the gray check overlay further down.
        boolean nearWhite = isNearWhite(effectiveColor);
        if (nearWhite && swatch instanceof GradientDrawable) {
            ((GradientDrawable) swatch).setStroke(getResources().getDimensionPixelSize(
                    R.dimen.color_picker_button_stroke_width), Color.GRAY);
        }

        if (swatch == null) {
            // mutate() gives this button its own drawable state, so setColor and setStroke do not
            // change other buttons loaded from the same resource.
            final GradientDrawable roundedSwatch =
                    (GradientDrawable) ContextCompat.getDrawable(
                            getContext(), R.drawable.picker_button).mutate();
            roundedSwatch.setColor(effectiveColor);
            if (nearWhite) {
                roundedSwatch.setStroke(getResources().getDimensionPixelSize(
                        R.dimen.color_picker_button_stroke_width), Color.LTGRAY);
            }
            swatch = roundedSwatch;
        }

        // when selected, stack a checkbox on top of the swatch
        if (swatch != null) {
            // StateListDrawable uses the first matching state, so the selected layer must be added
            // before WILD_CARD, which matches every state.
            StateListDrawable backgroundList = new StateListDrawable();
            Drawable checkbox = ResourcesCompat.getDrawable(getResources(),
                    nearWhite ? R.drawable.picker_button_gray_selected : R.drawable.picker_button_selected, null);
            LayerDrawable stated =
                    new LayerDrawable(new Drawable[]{swatch, checkbox});
            backgroundList.addState(new int[]{android.R.attr.state_selected}, stated);
            backgroundList.addState(StateSet.WILD_CARD, swatch);
            // setBackground exists only from API 16; older versions take the older setter.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                imageButton.setBackground(backgroundList);
            } else {
                imageButton.setBackgroundDrawable(backgroundList);
            }
        }
    }

    /**
     * index in the range [0..8]
     */
    private ImageButton getButton(int index) {
        // Out-of-range indices return null, and callers such as clearCheck and checkButton
        // dereference the result directly.
        if (index < 0 || index >= 9) {
            return null;
        }
            if (secondGroup == null) {
                return (ImageButton) firstGroup.getChildAt(index);
            }

            // With two groups the slots interleave: odd indices go to firstGroup and even ones to
            // secondGroup, both at index / 2. For example, index 5 is firstGroup child 2, and
            // index 8 is secondGroup child 4.
            if ((index & 1) == 1) {
                return (ImageButton) firstGroup.getChildAt(index / 2);
            }
            return (ImageButton) secondGroup.getChildAt(index / 2);
    }

    private boolean isNearWhite(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Near white means saturation at most 0.03 and value at least 0.96. Grey 0xFFF8F8F8 has
        // value 248/255 ≈ 0.973 and passes; 0xFFF0F0F0 has value ≈ 0.941 and fails.
        return hsv[1] <= 0.03 && hsv[2] >= 0.96;
    }

    /**
     * Walks all nine slots, so both groups together must hold nine buttons.
     */
    public void clearCheck() {
        Log.d("PickerView", "clearCheck");
        for (int i = 0; i < 9; i++) {
            ImageButton imageButton = getButton(i);
            imageButton.setSelected(false);
        }
        Log.d("PickerView", "clearCheck done");
    }

    /**
     * Enforces single selection: the button with the matching id is selected and every other one
     * is cleared. An id that matches no button leaves none selected.
     */
    public void checkButton(int id) {
        for (int i = 0; i < 9; i++) {
            ImageButton imageButton = getButton(i);
            if (imageButton.getId() == id) {
                imageButton.setSelected(true);
            } else {
                imageButton.setSelected(false);
            }
        }
    }

    /**
     * Centres are compared in window coordinates, so the circle and the button may sit in
     * different parents. The delta is added to the circle's current translation, so the circle
     * lands on the button even if it was already offset.
     */
    public void animateColorPick(final View circle, int index, final long color) {
        int[] circleLocation = new int[2];
        circle.getLocationInWindow(circleLocation);

        int[] targetLocation = new int[2];

        final ImageButton button = getButton(index);
        button.getLocationInWindow(targetLocation);
        final float targetCenterX = targetLocation[0] + button.getWidth() / 2.0f;
        final float targetCenterY = targetLocation[1] + button.getHeight() / 2.0f;
        final float circleCenterX = circleLocation[0] + circle.getWidth() / 2.0f;
        final float circleCenterY = circleLocation[1] + circle.getHeight() / 2.0f;

        float deltaX = targetCenterX - circleCenterX;
        float deltaY = targetCenterY - circleCenterY;
        ObjectAnimator translateX = ObjectAnimator.ofFloat(circle, "translationX", circle.getTranslationX(), deltaX + circle.getTranslationX());
        translateX.setDuration(300);
        translateX.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator translateY = ObjectAnimator.ofFloat(circle, "translationY", circle.getTranslationY(), deltaY + circle.getTranslationY());
        translateY.setDuration(300);
        translateY.setInterpolator(new AccelerateDecelerateInterpolator());

        // Scales the circle to the button's size, e.g. a 200 px circle and a 50 px button give
        // 0.25.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(circle, "scaleX", 1.0f, ((float) button.getWidth()) / circle.getWidth());
        scaleX.setDuration(300);
        scaleX.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(circle, "scaleY", 1.0f, ((float) button.getHeight()) / circle.getHeight());
        scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleY.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translateX).with(translateY).with(scaleX).with(scaleY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The long colour is narrowed to int for the drawable; the upper 32 bits are
                // dropped.
                circle.setBackgroundDrawable(SwatchPalette.createSwatchDrawable((int) color, getResources(), circle.getWidth()));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Scaling to zero hides the circle while leaving its translation at the button.
                circle.setScaleX(0);
                circle.setScaleY(0);

                Intent intent = new Intent(Intent.ACTION_EDIT);
                // Long.toHexString has no padding, e.g. 0xFFFF0000L gives "ffff0000".
                intent.setData(Uri.fromParts("color", Long.toHexString(color), null));
                intent.putExtra("recent", true);
                // The colour is recorded as recent before the broadcast goes out.
                RecentPaletteFragment.storeRecentColor((int) color);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Returns -1 when nothing is selected; otherwise it returns the effective colour that
     * styleButton stored for the selected button.
     */
    public Integer getCheckedColor() {
        final ImageButton checkedButton = getCheckedRadioButton();
        if (checkedButton == null) {
            return -1;
        }
        return buttonIdToColor.get(checkedButton.getId());
    }

    /**
     * Scans slots in index order, so with interleaved groups slot 0 is checked first, and it is a
     * child of secondGroup.
     */
    public ImageButton getCheckedRadioButton() {
        for (int i = 0; i < 9; i++) {
            final ImageButton button = getButton(i);
            if (button.isSelected()) {
                return button;
            }
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstGroup = (ViewGroup) findViewById(R.id.radioGroup1);
        // A layout without radioGroup2 leaves this null, which switches getButton to the
        // single-group mapping.
        secondGroup = (ViewGroup) findViewById(R.id.radioGroup2);
    }

    public interface OnPickerChangedListener {
        void onPickerChanged(PickerView pickerView, Integer color);
    }

    /**
     * The lookup needs the exact effective colour, so a zero-alpha palette colour only matches
     * once it is passed with alpha 0xFF. An unknown colour leaves the selection unchanged.
     */
    void setCheckedColor(int color) {
        Log.d("PickerView", "setCheckedColor " + Integer.toHexString(color));
        final Integer id = colorToButtonId.get(color);
        if (id != null) {
            checkButton(id);
        }
        Log.d("PickerView", "setCheckedColor done");
    }

    public void setPalette(final ColorPalette palette) {
        this.palette = palette;
        ((TextView) findViewById(R.id.picker_title)).setText(palette.name);

        // Buttons are styled in palette order through getButton, so colour i lands in slot i under
        // the interleaved mapping.
        for (int i = 0; i < palette.colors.length; i++) {
            final ImageButton button = getButton(i);
            styleButton(button, palette, i);

            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (palette instanceof RecentPalette) {
                        // A slot whose timestamp is below 100, or one that is already selected,
                        // opens a dialog instead of only being selected.
                        boolean autoSwitch = ((RecentPalette) palette).timestamps[index]  < 100;
                        if (autoSwitch || v.isSelected()) {
                            // A stored colour that is not fully opaque opens this package's swatch
                            // dialog; an opaque one opens the library picker, seeded with that
                            // colour.
                            if (((RecentPalette) palette).colors[index] >>> 24 != 255) {
                                ColorPickerDialog dialog = ColorPickerDialog.create(getContext(), R.style.CustomColorPicker);
                                dialog.setColorListener(new ColorPickerDialog.ColorPickListener() {
                                    @Override
                                    public void onColorSelected(int color) {
                                        ((RecentPalette) palette).saveColor(index, color);
                                        // Restyling re-reads palette.colors[index] and updates
                                        // both maps for this button. Only then is the listener
                                        // told and the button selected.
                                        styleButton(button, palette, index);
                                        pickerChangedListener.onPickerChanged(PickerView.this,
                                                color);
                                        checkButton(button.getId());
                                    }
                                });
                                dialog.show();
                            } else {
                                com.azeesoft.lib.colorpicker.ColorPickerDialog dialog = com.azeesoft.lib.colorpicker.ColorPickerDialog.create(getContext(), R.style.CustomColorPicker);
                                dialog.setLastColor(((RecentPalette) palette).colors[index]);
                                dialog.setOnColorPickedListener(new com.azeesoft.lib.colorpicker.ColorPickerDialog.OnColorPickedListener() {
                                    @Override
                                    public void onColorPicked(int colorInt, String colorHex) {
                                        int color = colorInt;
                                        // The picked colour is forced opaque before it is saved,
                                        // e.g. 0x80123456 becomes 0xFF123456.
                                        color |= 0xff000000;
                                        ((RecentPalette) palette).saveColor(index, color);
                                        styleButton(button, palette, index);
                                        pickerChangedListener.onPickerChanged(PickerView.this,
                                                color);
                                        checkButton(button.getId());
                                    }
                                });
                                dialog.setOnBackToSwatchesListener(new com.azeesoft.lib.colorpicker.ColorPickerDialog.OnBackToSwatchesListener() {
                                    @Override
                                    public void onBackToSwatches(int selectedColor) {
                                        // Going back to swatches opens the swatch dialog, which
                                        // repeats the same save, restyle, notify and select steps
                                        // for this slot.
                                        ColorPickerDialog dialog = ColorPickerDialog.create(getContext(), R.style.CustomColorPicker);
                                        dialog.setColorListener(new ColorPickerDialog.ColorPickListener() {
                                            @Override
                                            public void onColorSelected(int color) {
                                                ((RecentPalette) palette).saveColor(index, color);
                                                styleButton(button, palette, index);
                                                pickerChangedListener.onPickerChanged(PickerView.this,
                                                        color);
                                                checkButton(button.getId());
                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            // A plain pick selects the slot and reports the colour stored for its
                            // id in buttonIdToColor.
                            int id = v.getId();
                            checkButton(id);
                            if (pickerChangedListener != null) {
                                pickerChangedListener.onPickerChanged(PickerView.this,
                                        buttonIdToColor.get(id));
                            }
                        }
                    } else {
                        // Palettes other than RecentPalette always take this path.
                        final int id = v.getId();
                        checkButton(id);
                        if (pickerChangedListener != null) {
                            pickerChangedListener.onPickerChanged(PickerView.this,
                                    buttonIdToColor.get(id));
                        }
                    }
                }
            });
        }

    }

    /**
     * The listener can be replaced at any time, and each click reads whichever one is current.
     */
    public void setPickerChangedListener(OnPickerChangedListener pickerChangedListener) {
        this.pickerChangedListener = pickerChangedListener;
    }
}
