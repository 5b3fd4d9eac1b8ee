/*
 * Draws a radio button as a rounded rectangle that is filled with one colour and outlined in
 * another, chosen by whether the button is checked, with the standard button graphic removed.
 */
package com.zalradex.coloring.book.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zalradex.coloring.book.R;

//Class of radio button to display effect for filters
public class FilterRadioButton extends RadioButton {
    /**
     * Only the attribute constructor replaces these, so a button built from code alone keeps a
     * black fill and black borders.
     */
    private int uncheckedColor = Color.BLACK;
    private int fillColor = Color.BLACK;
    private int checkedColor = Color.BLACK;
    private int defaultColor = Color.BLACK;

    public FilterRadioButton(Context context) {
        super(context);
    }

    public FilterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fill and unchecked border colours both default to 0 (transparent) when unset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FilterRadioButton, 0, 0);
        fillColor = a.getColor(R.styleable.FilterRadioButton_filterFillColor, 0);
        uncheckedColor = a.getColor(R.styleable.FilterRadioButton_filterUncheckedColor, 0);
        a.recycle();
        // The checked border comes from a colour resource rather than from a layout attribute.
        checkedColor = getResources().getColor(R.color.filter_border_color_selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is rebuilt on every draw so the border tracks the current checked state;
        // the 6-pixel stroke and 10-pixel radius are not scaled for density.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        if (isChecked())
            gd.setStroke(6, checkedColor);
        else
            gd.setStroke(6, uncheckedColor);
        gd.setCornerRadius(10.0f);
        gd.setColor(fillColor);
        super.setBackgroundDrawable(gd);
        // Passing 0 clears the button graphic, leaving only the background and text.
        super.setButtonDrawable(0);
        super.onDraw(canvas);
    }
}
