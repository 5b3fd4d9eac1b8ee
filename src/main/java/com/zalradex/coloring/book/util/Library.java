package com.zalradex.coloring.book.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One category of pages. title is the id pages refer to by templateId, subtitle the display
 * title, folderName the folder the pages come from (under the assets' library/, or under
 * templates/ when fromFile). usePages marks the "my works" list of saved works.
 */
public class Library implements Serializable {
    public String title;
    public String subtitle;
    public String folderName;
    public String filePath;
    public int order;
    public boolean fromFile;
    public boolean usePages;
    public List<BookTemplate> pages = new ArrayList<BookTemplate>();

    /**
     * The cover of a bundled category: its "default.png" in the assets.
     */
    public static String defaultThumbnailUrl(String categoryName) {
        return "file:///android_asset/library/" + categoryName + "/default.png";
    }

    public void addPage(BookTemplate page) {
        pages.add(page);
    }

    public int getPageCount() {
        return pages.size();
    }

    public BookTemplate getPage(int index) {
        return pages.get(index);
    }

    /**
     * Moves the page to the front, dropping an equal entry first.
     */
    public void promotePage(BookTemplate page) {
        pages.remove(page);
        pages.add(0, page);
    }

    public void removePage(BookTemplate page) {
        pages.remove(page);
    }

    /**
     * Copies the work onto the page of the same template and name, so the page shows it; a null
     * page changes nothing.
     */
    public void updatePage(BookTemplate page) {
        if (page == null) return;
        for (BookTemplate p : pages) {
            if (p.name.equals(page.name) && p.templateId.equals(page.templateId)) {
                p.copyFrom(page);
                return;
            }
        }
    }

    /**
     * The first page with this template id and name, or null.
     */
    public BookTemplate findPage(String templateId, String name) {
        for (BookTemplate p : pages) {
            if (p.name.equals(name) && p.templateId.equals(templateId)) {
                return p;
            }
        }
        return null;
    }
}
