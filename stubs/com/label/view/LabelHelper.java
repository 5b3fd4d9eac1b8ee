// Stands in for LabelHelper of the label-view library (com.label.view), which is not served from
// Maven Central: draws a text band across one corner of a view, with only the members the app calls.
package com.label.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class LabelHelper {
    public static final int LEFT_TOP = 1;
    public static final int RIGHT_TOP = 2;
    public static final int LEFT_BOTTOM = 3;
    public static final int RIGHT_BOTTOM = 4;

    private int distance;
    private int height;
    private String text;
    private int backgroundColor = 0xFFE53935;
    private int textSize;
    private int textColor = 0xFFFFFFFF;
    private int textStyle = Typeface.BOLD;
    private int orientation = RIGHT_TOP;
    private boolean visual = true;
    private int alpha = 255;

    /**
     * This stub ignores attrs and defStyle and starts from fixed sizes of 24, 24 and 13 times the
     * screen density, where the library reads the label's XML attributes.
     */
    public LabelHelper(Context context, AttributeSet attrs, int defStyle) {
        float density = context.getResources().getDisplayMetrics().density;
        distance = (int) (24 * density);
        height = (int) (24 * density);
        textSize = (int) (13 * density);
    }

    /**
     * Draws the band at distance from the chosen corner, at 45 degrees, with the text centred on it.
     */
    public void draw(Canvas canvas, int width, int viewHeight) {
        if (!visual || text == null || text.length() == 0) return;
        Paint band = new Paint(Paint.ANTI_ALIAS_FLAG);
        band.setColor(backgroundColor);
        band.setAlpha(alpha);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.defaultFromStyle(textStyle));

        canvas.save();
        boolean bottom = orientation == LEFT_BOTTOM || orientation == RIGHT_BOTTOM;
        boolean right = orientation == RIGHT_TOP || orientation == RIGHT_BOTTOM;
        canvas.translate(right ? width : 0, bottom ? viewHeight : 0);
        canvas.rotate(right == bottom ? -45 : 45);
        float half = (distance + height) * 2;
        float top = bottom ? -(distance + height) : distance;
        canvas.drawRect(-half, top, half, top + height, band);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, 0, top + height / 2f - (fm.ascent + fm.descent) / 2f, paint);
        canvas.restore();
    }

    public int getLabelBackgroundColor() { return backgroundColor; }
    public int getLabelDistance() { return distance; }
    public int getLabelHeight() { return height; }
    public int getLabelOrientation() { return orientation; }
    public String getLabelText() { return text; }
    public int getLabelTextColor() { return textColor; }
    public int getLabelTextSize() { return textSize; }
    public int getLabelTextStyle() { return textStyle; }

    public void setLabelBackgroundAlpha(View view, int alpha) { this.alpha = alpha; view.invalidate(); }
    public void setLabelBackgroundColor(View view, int color) { backgroundColor = color; view.invalidate(); }
    public void setLabelDistance(View view, int distance) { this.distance = distance; view.invalidate(); }
    public void setLabelHeight(View view, int height) { this.height = height; view.invalidate(); }
    public void setLabelOrientation(View view, int orientation) { this.orientation = orientation; view.invalidate(); }
    public void setLabelText(View view, String text) { this.text = text; view.invalidate(); }
    public void setLabelTextColor(View view, int color) { textColor = color; view.invalidate(); }
    public void setLabelTextSize(View view, int size) { textSize = size; view.invalidate(); }
    public void setLabelTextStyle(View view, int style) { textStyle = style; view.invalidate(); }
    public void setLabelVisual(View view, boolean visual) { this.visual = visual; view.invalidate(); }
}
