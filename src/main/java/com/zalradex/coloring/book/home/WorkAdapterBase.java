package com.zalradex.coloring.book.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Base of the adapters that list pages and works; keeps the context they inflate and load with.
 */
public abstract class WorkAdapterBase<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;

    public WorkAdapterBase(Context context) {
        this.context = context;
    }
}
