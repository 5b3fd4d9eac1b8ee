package com.zalradex.coloring.book.util;

import java.io.Serializable;

/**
 * Plain serializable holder for book details.
 */
public class BookMeta implements Serializable {
    public String title;
    public String author;
    public String description;
    public String coverUrl;
}
