package com.zalradex.coloring.book.util;

import java.io.Serializable;

/**
 * One entry of the idea list: imageUrl holds the entry's "idea_image", the image to show.
 */
public class Label implements Serializable {
    public String imageUrl;
}
