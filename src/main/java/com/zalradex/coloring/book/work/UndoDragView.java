/*
 * A RelativeLayout that lets the user drag only its undo button, through ViewDragHelper, keeping
 * it inside the layout's padding. The button and the loading overlay are found by id after
 * inflation. The overlay's drawing position is handed to the button when the helper searches for
 * the child under a touch.
 */
package com.zalradex.coloring.book.work;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalradex.coloring.book.R;

public class UndoDragView extends RelativeLayout {
    private View undoButton;
    private ViewDragHelper dragHelper;
    private View loadingLayout;

    public UndoDragView(Context context) {
        super(context);
        initDragHelper();
    }

    public UndoDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public UndoDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDragHelper();
    }

    private void initDragHelper() {
        // 1.0f is ViewDragHelper's normal touch-slop sensitivity.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        undoButton = findViewById(R.id.undoBtn);
        loadingLayout = findViewById(R.id.loadingLayout);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            // Any helper exception means the gesture is not intercepted and stays with the
            // children.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {

        }
        // Consumes every touch that reaches the layout itself, so drags keep receiving events.
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the undo button can be captured; every other child stays in place.
            return undoButton == child;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getMeasuredHeight() - child.getMeasuredHeight();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int minTop = getPaddingTop();
            int maxTop = getHeight() - child.getHeight() - minTop;
            // Padding is applied at both ends. For example, height 1000, button 100 and top
            // padding 20 keep top within 20–880.
            return Math.min(Math.max(top, minTop), maxTop);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getMeasuredWidth() - child.getMeasuredWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {

            int minLeft = getPaddingLeft();
            int maxLeft = getWidth() - child.getWidth() - minLeft;
            return Math.min(Math.max(left, minLeft), maxLeft);
        }

        @Override
        public int getOrderedChildIndex(int i) {
            // When the helper reaches the loading overlay's position while searching from the top,
            // it tests the undo button instead, so the button can be grabbed even while the
            // overlay covers it.
            int loadingIndex = indexOfChild(loadingLayout);
            int undoIndex = indexOfChild(undoButton);

            return i == loadingIndex ? undoIndex : i;
        }
    }
}
