/*
 * Holds the helper, page template and context that together make up one page's loader, with no
 * behaviour of its own.
 */
package com.zalradex.coloring.book.coloring2;

import android.content.Context;

import com.zalradex.coloring.book.util.BookTemplate;

/**
 * Loader of one page, as BookTemplate.createLoader builds it.
 */
public class ColoringLoader {
    final LoaderHelper helper;
    final BookTemplate template;
    final Context context;

    public ColoringLoader(LoaderHelper helper, BookTemplate template, Context context) {
        this.helper = helper;
        this.template = template;
        this.context = context;
    }
}
