/*
 * Describes one library entry by a base name plus jpg, png and category fields, places its own
 * files in the app directory by that name, and orders entries by a date read from the name's first
 * eight characters, falling back to modification time.
 */
package com.zalradex.coloring.book.catalog;

import com.zalradex.coloring.book.ColoringApplication;

import java.io.File;

public class LibraryItem implements Comparable {

    public String jpgPath;
    public String pngPath;
    public String categoryId;
    /**
     * -1 means not parsed yet; getDate stores 0 when parsing fails.
     */
    int cachedDate = -1;
    public long lastModified;
    protected String baseName;

    public LibraryItem(String name) {
        baseName = name;
    }

    /**
     * Caps a long into int range so a large difference keeps its sign: 5,000,000,000 gives
     * Integer.MAX_VALUE.
     */
    public static int clampToInt(long x) {
        long a = Math.min(x, Integer.MAX_VALUE);
        a = Math.max(a, Integer.MIN_VALUE);
        return (int) a;
    }

    public int getDate() {
        if (cachedDate == -1) {
            try {
                cachedDate = Integer.parseInt(getBaseName().substring(0, 8));
            } catch (Exception x) {
                cachedDate = 0;
            }
        }
        return cachedDate;
    }

    public String getBaseName() {
        return baseName;
    }

    public File getPngFile() {
        return new File(ColoringApplication.appDir, getBaseName() + ".png");
    }

    public int compareTo(Object o) {
        if (!(o instanceof LibraryItem)) {
            return 0;
        }

        LibraryItem other = (LibraryItem) o;
        // A name without a parsable date falls back to lastModified order, older first.
        if (getDate() == 0 || other.getDate() == 0) {
            return clampToInt(lastModified - other.lastModified);
        } else if (getDate() == other.getDate()) {
            return -getBaseName().compareTo(other.getBaseName());
        } else {
            // With eight-digit dates at the start, string order puts the earlier date first; equal
            // dates sort by name descending.
            return getBaseName().compareTo(other.getBaseName());
        }
    }

    public File getJpgFile() {
        return new File(ColoringApplication.appDir, getBaseName() + ".jpg");
    }

    /**
     * equals and hashCode use only the paths and categoryId, not the base name; null fields appear
     * as "null".
     */
    String buildKey() {
        return "LibraryItem:" + jpgPath + "," + categoryId + "," + pngPath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LibraryItem && buildKey().equals(((LibraryItem) o).buildKey());
    }

    @Override
    public int hashCode() {
        return buildKey().hashCode();
    }

    @Override
    public String toString() {
        return "<" + getBaseName() + ">";
    }
}
