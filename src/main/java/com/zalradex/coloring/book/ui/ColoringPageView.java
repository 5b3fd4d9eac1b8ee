/*
 * Displays an image framed by two stroked rectangles: an outer one in a settable border colour
 * (light grey by default) and an inner white one inset by a dimension resource. It measures itself
 * with the width spec for both sides, so its height follows its width.
 */
package com.zalradex.coloring.book.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.util.DensityUtils;

/**
 * A wrapper of ImageView to draw a boarder around it.
 */
public class ColoringPageView extends ImageView {
  //light gray color 
  private int borderColor = 0xFF999999;

  
  public ColoringPageView(Context context) {
    super(context);
  }

  public ColoringPageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ColoringPageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * The four-argument super constructor only exists from Lollipop on, so this constructor can only
   * be used on those versions.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ColoringPageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  // draw a rectangular border around the entire view
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int width = canvas.getWidth();
    int height = canvas.getHeight();

    // Nothing is drawn until the canvas has a size.
    if (width == 0 || height == 0) {
      return;
    }

    // The 2dp stroke is centred on the rectangle's edge, so a 1dp inset keeps the whole outer
    // stroke inside the view, spanning 0 to 2dp.
    int padding = DensityUtils.dpToPx(getContext(), 1);

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2));
    paint.setColor(borderColor);
    //stroke rect border
    canvas.drawRect(padding, padding, width - padding, height - padding, paint);
    // The inner white frame reuses the same paint and stroke width, changing only its inset and
    // colour.
    padding = getResources().getDimensionPixelSize(R.dimen.coloring_page_view_padding);
    //stroke inner rect with white color
    paint.setColor(0xFFFFFFFF);
    canvas.drawRect(padding, padding, width - padding, height - padding, paint);
  }

  //this make image square by using width as the height.
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }

  /**
   * The new colour appears on the next draw; this setter does not request one.
   */
  public void setBoderColor(int color) {
    borderColor = color;
  }
}
