/*
 * Draws a colour swatch as a filled circle centred in the view, with a dark grey ring added around
 * it while the view is selected.
 */
package com.zalradex.coloring.book.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round swatch of one colour; when selected a ring is drawn around it.
 */
public class ColorBallView extends View {
    private int mainColor = Color.WHITE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorBallView(Context context) {
        super(context);
    }

    public ColorBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorBallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getMainColor() {
        return mainColor;
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
        // Redraws the swatch in the new colour.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the shorter side, and the ring is a sixth of it, e.g. a 48 px view gives
        // r 24 and ring 4.
        float r = Math.min(cx, cy);
        float ring = r / 6;
        if (isSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring);
            paint.setColor(Color.DKGRAY);
            // The stroke is centred on r - ring/2, so the ring spans r - ring to r (20 to 24 px in
            // the example) and stays inside the view.
            canvas.drawCircle(cx, cy, r - ring / 2, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mainColor);
        // The fill radius r - 1.5 ring (18 px in the example) is the same whether or not the view
        // is selected, so selecting it does not shift the swatch. It leaves a gap of half a ring
        // inside the ring.
        canvas.drawCircle(cx, cy, r - ring * 1.5f, paint);
    }
}
