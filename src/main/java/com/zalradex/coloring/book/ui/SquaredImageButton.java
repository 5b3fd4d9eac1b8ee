/*
 * An image button that measures itself with the height spec for both sides, so its width follows
 * its height; every constructor just forwards to ImageButton.
 */
package com.zalradex.coloring.book.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class SquaredImageButton extends ImageButton {

    public SquaredImageButton(Context context) {
        super(context);
    }

    public SquaredImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument super constructor only exists from Lollipop on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquaredImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // make the button square by using the height as the width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions get their mode and size from the height spec, so any width set in the
        // layout is ignored during measure.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
