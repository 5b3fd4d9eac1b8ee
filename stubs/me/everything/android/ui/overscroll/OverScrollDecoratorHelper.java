// Stands in for OverScrollDecoratorHelper of the overscroll-decor library (me.everything), which is
// not served from Maven Central: a small bounce on over-scroll, with only the members the app calls.
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class OverScrollDecoratorHelper {
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    /**
     * Past either end of the list a drag moves the whole list by half the drag distance; on release
     * it slides back.
     */
    public static void setUpOverScroll(final RecyclerView recyclerView, final int orientation) {
        // The library's setUpOverScroll returns the decorator it attaches; this stub returns
        // nothing and only moves the list by a fixed half of the drag.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            private float start;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float pos = orientation == ORIENTATION_HORIZONTAL ? event.getX() : event.getY();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        start = pos;
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float delta = pos - start;
                        boolean atStart = orientation == ORIENTATION_HORIZONTAL
                                ? !recyclerView.canScrollHorizontally(-1) : !recyclerView.canScrollVertically(-1);
                        boolean atEnd = orientation == ORIENTATION_HORIZONTAL
                                ? !recyclerView.canScrollHorizontally(1) : !recyclerView.canScrollVertically(1);
                        if ((delta > 0 && atStart) || (delta < 0 && atEnd)) {
                            dragging = true;
                            if (orientation == ORIENTATION_HORIZONTAL) {
                                recyclerView.setTranslationX(delta / 2);
                            } else {
                                recyclerView.setTranslationY(delta / 2);
                            }
                            return true;
                        }
                        if (dragging) {
                            dragging = false;
                            recyclerView.setTranslationX(0);
                            recyclerView.setTranslationY(0);
                        }
                        start = pos;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (dragging) {
                            dragging = false;
                            recyclerView.animate().translationX(0).translationY(0).setDuration(200).start();
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
}
