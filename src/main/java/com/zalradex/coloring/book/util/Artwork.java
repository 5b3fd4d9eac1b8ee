package com.zalradex.coloring.book.util;

/**
 * A promotion tile shown among a category's pages: the promoted app's package, its image and the
 * corner label text.
 */
public class Artwork extends BookTemplate {
    public String packageName;
    public String imageUrl;
    public String labelText;
}
