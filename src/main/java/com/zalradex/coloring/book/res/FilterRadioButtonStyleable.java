package com.zalradex.coloring.book.res;

import com.zalradex.coloring.book.R;

/**
 * The attributes FilterRadioButton reads: index 0 its fill colour, index 1 its unchecked border
 * colour (declared in res/values/attrs_fill.xml).
 */
public class FilterRadioButtonStyleable {
    public static final int[] FilterRadioButton = R.styleable.FilterRadioButton;
}
