/*
 * Displays an image with a stroked outer border and a label drawn by a LabelHelper, and takes its
 * height from its width during measure. Every label getter and setter forwards to the one helper,
 * and each setter passes this view along with the value. The helper is built from the same
 * attributes and default style as the view, so label settings can come from layout XML.
 */
package com.zalradex.coloring.book.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalradex.coloring.book.util.DensityUtils;
import com.label.view.LabelHelper;

/**
 * A wrapper of ImageView to draw a boarder and color label around it.
 */
public class LabelPageView extends ImageView {
  //light gray color 
  private int borderColor = 0xFF999999;
  
  /**
   * Created in the three-argument constructor, which the other two chain into, so it is set on
   * every instance built through them.
   */
  LabelHelper labelHelper;

  public LabelPageView(Context context) {
    // A null attribute set and a default style of 0 reach the helper unchanged.
    this(context, null);
  }

  public LabelPageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LabelPageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    labelHelper = new LabelHelper(context, attrs, defStyle);
  }
  
  public int getLabelBackgroundColor()
  {
    return labelHelper.getLabelBackgroundColor();
  }
  
  public int getLabelDistance()
  {
    return labelHelper.getLabelDistance();
  }
  
  public int getLabelHeight()
  {
    return labelHelper.getLabelHeight();
  }
  
  public int getLabelOrientation()
  {
    return labelHelper.getLabelOrientation();
  }
  
  public String getLabelText()
  {
    return labelHelper.getLabelText();
  }
  
  public int getLabelTextColor()
  {
    return labelHelper.getLabelTextColor();
  }
  
  public int getLabelTextSize()
  {
    return labelHelper.getLabelTextSize();
  }
  
  public int getLabelTextStyle()
  {
    return labelHelper.getLabelTextStyle();
  }

  // draw a rectangular border around the entire view
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int width = canvas.getWidth();
    int height = canvas.getHeight();

    // Neither the border nor the label is drawn while the canvas has no size.
    if (width == 0 || height == 0) {
      return;
    }

    // With a 2dp stroke centred on the edge, a 1dp inset puts the border's outer edge exactly on
    // the view boundary.
    int padding = DensityUtils.dpToPx(getContext(), 1);

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2));
    paint.setColor(borderColor);
    
    canvas.drawRect(padding, padding, width - padding, height - padding, paint);
    // The label is drawn last so it sits over both the image and the border, and it is sized from
    // the measured dimensions rather than the canvas.
    labelHelper.draw(canvas, getMeasuredWidth(), getMeasuredHeight());
  }

  //this make image square by using width as the height.
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Both dimensions receive the same mode and size, so the height is constrained in exactly the
    // same way as the width.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }

  /**
   * The new colour appears on the next draw; this setter does not request one.
   */
  public void setBoderColor(int color) {
    borderColor = color;
  }

  public void setLabelBackgroundAlpha(int alpha)
  {
    labelHelper.setLabelBackgroundAlpha(this, alpha);
  }

  public void setLabelBackgroundColor(int color)
  {
    labelHelper.setLabelBackgroundColor(this, color);
  }

  public void setLabelDistance(int distance)
  {
    labelHelper.setLabelDistance(this, distance);
  }

  public void setLabelHeight(int height)
  {
    labelHelper.setLabelHeight(this, height);
  }

  public void setLabelOrientation(int orientation)
  {
    labelHelper.setLabelOrientation(this, orientation);
  }

  public void setLabelText(String text)
  {
    labelHelper.setLabelText(this, text);
  }

  public void setLabelTextColor(int color)
  {
    labelHelper.setLabelTextColor(this, color);
  }

  public void setLabelTextSize(int size)
  {
    labelHelper.setLabelTextSize(this, size);
  }

  public void setLabelTextStyle(int style)
  {
    labelHelper.setLabelTextStyle(this, style);
  }

  public void setLabelVisual(boolean visual)
  {
    labelHelper.setLabelVisual(this, visual);
  }

}
