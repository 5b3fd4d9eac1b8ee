/*
 * Gives every RecyclerView item the same top gap, in pixels as passed in, and leaves the other
 * three sides at zero.
 */
package com.zalradex.coloring.book.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TopSpaceDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public TopSpaceDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = spacing;
    }
}
