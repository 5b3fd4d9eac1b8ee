package com.zalradex.coloring.book.util;

/**
 * A promotion tile shown among a category's pages: title is the promoted app's package,
 * assetPath its image and thumbnailPath the corner label text.
 */
public class Artwork extends BookTemplate {
    public String title;
    public String assetPath;
    public String thumbnailPath;
}
