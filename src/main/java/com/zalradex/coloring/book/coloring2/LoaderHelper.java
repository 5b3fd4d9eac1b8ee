package com.zalradex.coloring.book.coloring2;

import com.zalradex.coloring.book.util.BookTemplate;

/**
 * Holds the page a ColoringLoader works on.
 */
public class LoaderHelper {
    final BookTemplate template;

    public LoaderHelper(BookTemplate template) {
        this.template = template;
    }
}
