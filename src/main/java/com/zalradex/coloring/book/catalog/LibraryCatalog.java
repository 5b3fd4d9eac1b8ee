/*
 * Builds and holds the app's single catalog of coloring categories: built-in ones from the bundled
 * assets, user template folders under the work directory, and a lazily created My Works list of
 * saved works. init creates the one instance, whose constructor fills the title map and then, on a
 * new thread, loads asset categories, then template folders, then restores saved works. That order
 * matters because restoring looks pages up in categories that must already be loaded. Lookups walk
 * the shared categories list and skip any category whose usePages is set.
 */
package com.zalradex.coloring.book.catalog;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalradex.coloring.book.ColoringApplication;
import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.util.BookTemplate;
import com.zalradex.coloring.book.util.Library;
import com.zalradex.coloring.book.work.ColoringWork;
import com.zalradex.coloring.book.work.FileUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LibraryCatalog {

    public static String BOOK_NAME_KEY = "BOOK_NAME";
    public static String PAGE_INDEX_KEY = "PAGE_INDEX";
    public static String BOOK_KEY = "BOOK";
    public static String PAGE_KEY = "PAGE";
    /**
     * Set once by init; getInstance returns null before init has run.
     */
    private static LibraryCatalog instance = null;
    public final static String[] CATEGORY_IDS = {
            "2018", "food", "objects", "patterns", "portraits", "scenery", "sealife", "artists"
    };
    /**
     * Static map from each id in CATEGORY_IDS to its localized display title, filled by the
     * constructor and read as a category's subtitle.
     */
    private static Map<String, String> categoryTitles = new HashMap<String, String>();
    /**
     * Set by loadTemplates once it has scanned a folder.
     */
    public boolean modified;
    /**
     * Set by addWork and removeWork each time My Works changes.
     */
    public boolean worksChanged;
    public boolean pendingSync;
    /**
     * Null until loadCategories runs on the constructor's thread; addCategory does nothing while
     * it is null.
     */
    private List<Library> categories;
    private Library myWorks;
    private Context context;
    private int highlightColor = 0xFF0000FF;

    /**
     * Only loadTemplateCategories takes this lock, and only its read side.
     */
    ReadWriteLock lock = new ReentrantReadWriteLock();

    private LibraryCatalog(Context context) {
        this.context = context;
        categoryTitles.put("2018", context.getString(R.string.cate_2018));
        categoryTitles.put("artists", context.getString(R.string.cate_artists));
        categoryTitles.put("food", context.getString(R.string.cate_food));
        categoryTitles.put("objects", context.getString(R.string.cate_objects));
        categoryTitles.put("patterns", context.getString(R.string.cate_patterns));
        categoryTitles.put("portraits", context.getString(R.string.cate_portraits));
        categoryTitles.put("scenery", context.getString(R.string.cate_scenery));
        categoryTitles.put("sealife", context.getString(R.string.cate_sealife));
        // Runs off the calling thread in this fixed order, since restoreWorks resolves each saved
        // work's page through the categories the two loads build.
        new Thread() {
            @Override
            public void run() {
                loadCategories();
                loadTemplateCategories();
                restoreWorks();
            }
        }.start();
    }

    /**
     * Returns null when the page's templateId names no loaded category; otherwise the path uses
     * the category subtitle in lower case, so subtitle "Food" and page "apple" end in
     * food/apple.json.
     */
    public static Uri buildRemoteUri(BookTemplate page, Context context) {

        Library category = instance.findCategoryById(page.templateId);
        if (category == null) return null;

        return Uri.parse("http://cdn.coloring.example/wp/coloring/" + category.subtitle.toLowerCase()
                + "/" + page.name + ".json");

    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new LibraryCatalog(context);
        }
    }

    public static LibraryCatalog getInstance() {
        return instance;
    }

    /**
     * Creates My Works on first use; usePages set to true keeps it out of every lookup that skips
     * such categories, and nothing here adds it to the categories list.
     */
    private Library ensureMyWorks() {
        if (myWorks == null) {
            myWorks = new Library();
            myWorks.title = "-1";
            myWorks.order = 0;
            myWorks.usePages = true;
            myWorks.subtitle = ColoringApplication.getInstance().getString(R.string.myworks);
        }
        return myWorks;
    }

    /**
     * Null until the first addWork or removeWork creates it.
     */
    public Library getMyWorks() {
        return myWorks;
    }

    /**
     * Any index outside 0 to size minus one gives null instead of throwing.
     */
    public Library getCategory(int n) {

        if (n < 0) return null;
        if (n >= categories.size()) return null;
        return categories.get(n);
    }

    /**
     * Exact name match returning the first hit in list order, so built-in categories, loaded
     * first, win over template folders with the same page name.
     */
    public Library findCategoryOfPage(String template) {

        for (Library category : categories) {
            if (category.usePages) continue;
            for (BookTemplate page : category.pages) {
                if (page.name.equals(template)) {
                    return category;
                }
            }
        }

        return null;
    }

    public void importItem(LibraryItem item) {

        String name = item.getBaseName();

        for (Library category : categories) {

            if (category.usePages) continue;

            for (BookTemplate page : category.pages) {
                // Suffix match with no break: every page whose name ends the base name gets its
                // own work, so "7_bigcat" matches both pages "bigcat" and "cat".
                if (name.endsWith(page.name)) {

                    // Takes the text before the first underscore, so "7_cat" gives workId "7" and
                    // local path <baseDir>/7_cat.jpg; a name without an underscore makes substring
                    // throw.
                    String workId = name.substring(0, name.indexOf("_"));

                    BookTemplate work = new BookTemplate();
                    work.indexFile = page.indexFile;
                    work.name = page.name;
                    work.templateId = page.templateId;
                    work.workId = workId;
                    work.thumbnailUrl = page.thumbnailUrl;
                    work.localPath = ColoringWork.baseDir + "/" + workId + "_" + work.name + ".jpg";

                    addWork(work);
                    // Drops Picasso's cached image for this work's display URL so the new file is
                    // shown instead of a stale one.
                    Picasso.with(ColoringApplication.getInstance()).invalidate(work.getDisplayUrl());

                }
            }
        }
    }

    /**
     * Ignores a category whose folderName is already present, so the first category loaded under a
     * folder name is the one kept.
     */
    public void addCategory(Library category) {
        if (categories != null) {
            for (Library c : categories) {
                if (category.folderName.equals(c.folderName)) {
                    return;
                }
            }
            categories.add(category);
        }
    }

    /**
     * Shares the instance monitor with restoreWorks, which calls this while already holding it.
     */
    public synchronized void addWork(BookTemplate page) {
        worksChanged = true;
        ensureMyWorks().promotePage(page);
        Library category = findCategoryById(page.templateId);
        if (category != null) {
            category.updatePage(page);
        }
    }

    /**
     * Replaces the whole list, dropping any category added before; each id becomes a category with
     * title and folderName equal to the id, and every .jpg in assets library/<id> becomes a page,
     * so cat.jpg gives page "cat". An unreadable asset folder aborts the load with a
     * RuntimeException.
     */
    public void loadCategories() {
        categories = new LinkedList<Library>();
        try {
            for (String id : CATEGORY_IDS) {
                Library category = new Library();
                category.folderName = id;
                category.subtitle = categoryTitles.get(id);
                category.order = 1;
                category.title = id;
                {
                    String[] names = context.getAssets().list("library/" + id);
                    for (String name : names) {
                        if (name.endsWith(".jpg")) {
                            BookTemplate page = new BookTemplate();
                            page.templateId = category.title;
                            page.name = name.substring(0, name.length() - ".jpg".length());
                            page.indexFile = name;
                            category.addPage(page);
                        }
                    }
                }
                categories.add(category);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Works without a workId are ignored. The image file, the work file and the cells file are
     * deleted before the catalog entries are touched.
     */
    public void removeWork(BookTemplate work) {
        if (TextUtils.isEmpty(work.workId)) return;
        worksChanged = true;
        File file = new File(work.getLocalPath());
        if (file.exists()) {
            file.delete();
        }
        file = new File(ColoringWork.getWorkPath(work));
        if (file.exists()) {
            file.delete();
        }
        // The OpenGL editor's cells, beside its .jpg
        file = new LibraryItem(work.workId + "_" + work.name).getPngFile();
        if (file.exists()) {
            file.delete();
        }
        // Creates My Works here if needed, so it is non-null after any removal of a work with a
        // workId.
        Library myWorks = ensureMyWorks();
        myWorks.removePage(work);
        Library category = findCategoryById(work.templateId);
        if (category != null) {
            // Clears workId and localPath on the caller's own object before updatePage, so the
            // caller's BookTemplate no longer refers to the deleted files.
            work.workId = null;
            work.localPath = null;
            category.updatePage(work);
            // Then hands updatePage whatever My Works still holds for the same template and name.
            category.updatePage(myWorks.findPage(work.templateId, work.name));
        }
    }

    /**
     * Adds one user folder under baseDir/templates as a category, creating the folder if needed,
     * and leaves an already loaded folder name alone. Unlike loadTemplateCategories, only PNGs
     * become pages here, default.png sets the category's filePath, and every exception is
     * swallowed.
     */
    public void loadTemplates(String dir) {
        try {
            for (Library category : this.categories) {
                if (dir.equals(category.folderName)) {
                    return;
                }
            }
            File d = new File(ColoringWork.baseDir + File.separator + "templates" + File.separator + dir);
            d.mkdirs();
            if (!d.isDirectory()) return;

            Library category = new Library();

            String folderName = d.getName();
            category.folderName = folderName;
            category.subtitle = categoryTitles.get(folderName);
            // A user folder has no entry: its title is the name capitalized, as the screen that
            // loads it looks it up.
            if (category.subtitle == null) category.subtitle = folderName.substring(0, 1).toUpperCase() + folderName.substring(1);
            category.title = folderName;
            category.fromFile = true;

            if (d.isDirectory()) {
                File[] files = d.listFiles();
                if (files != null) {
                    for (File child : files) {
                        String name = child.getName();
                        if (name.endsWith(".png") && !name.equals("default.png")) {
                            BookTemplate page = new BookTemplate();
                            page.templateId = category.title;
                            page.name = name.substring(0, name.length() - ".png".length());
                            page.indexFile = name;
                            page.thumbnailUrl = child.getAbsolutePath();
                            category.addPage(page);
                        } else if (name.endsWith(".png") && name.equals("default.png")) {
                            category.filePath = child.getAbsolutePath();
                        }
                    }
                    addCategory(category);
                    // Set even when the folder held no pages.
                    this.modified = true;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Matches on subtitle, the display title, not on the title id that findCategoryById uses.
     */
    public Library findCategoryByTitle(String name) {
        if (name == null || categories == null) return null;
        for (Library l : categories) {
            if (l.subtitle.equals(name)) return l;
        }
        return null;
    }

    // Saved works are stored as "<workId>_<template>.jpg" next to a matching ".png", and a fill
    // work as "<workId>.png" with its JSON.
    public synchronized void restoreWorks() {
        File dir = new File(ColoringWork.baseDir);
        File[] pending = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // && binds tighter than ||, so every .json passes whatever its prefix.
                return filename.endsWith(".jpg") && filename.startsWith("v3") || filename.endsWith(".json");
            }
        });
        // No saved JPEG or fill work's JSON means nothing to restore. Only JPEGs starting with
        // "v3" count.
        if (pending == null || pending.length == 0) return;
        List<File> list = Arrays.asList(pending);
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Newest first; equal timestamps compare equal.
                return Long.compare(rhs.lastModified(), lhs.lastModified());
            }
        });
        // Names of every PNG in the work directory; both kinds of restore check for their PNG in
        // this list.
        String[] pngNames = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".png");
            }
        });
        // Every restored work needs a PNG, so a directory with none ends the restore.
        if (pngNames == null || pngNames.length == 0) return;

        List<String> pngs = Arrays.asList(pngNames);

        // Walks the newest-first list from its end, so works are added oldest first and the newest
        // is added last.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (pending != null) {
                String fileName = list.get(i).getName();
                if (fileName.endsWith(".json")) {
                    restoreFillWork(list.get(i), pngs);
                    continue;
                }
                // Splits at the first underscore only: v3a_my_cat.jpg gives workId "v3a" and
                // template "my_cat".
                String workId = fileName.substring(0, fileName.indexOf("_"));
                String templateFile = fileName.substring(fileName.indexOf("_") + 1);
                String templateName = templateFile.substring(0, templateFile.length() - ".jpg".length());

                Library category = findCategoryOfPage(templateName);
                // A JPEG is restored only with its matching PNG and a page found in a category;
                // that category's title becomes the work's templateId.
                if (pngs.contains(workId + "_" + templateName + ".png") && category != null) {
                    BookTemplate work = new BookTemplate();
                    work.templateId = category.title;
                    work.workId = workId;
                    work.indexFile = templateName + ".jpg";
                    work.name = templateName;
                    work.localPath = ColoringWork.baseDir + "/" + workId + "_" + work.name + ".jpg";
                    addWork(work);
                }
            }
        }
    }

    /**
     * A fill editor's work, "<workId>.png" named by its JSON, is restored when its PNG exists and
     * its page is in a known category.
     */
    private void restoreFillWork(File json, List<String> pngs) {
        // Gson reads the JSON into a ColoringWork, giving the templateId, templateName and workId
        // used below.
        ColoringWork saved = new Gson().fromJson(FileUtils.readFile(json), ColoringWork.class);
        Library category = findCategoryById(saved.templateId);
        BookTemplate page = category == null ? null : category.findPage(saved.templateId, saved.templateName);
        if (page == null || !pngs.contains(saved.workId + ".png")) return;
        BookTemplate work = new BookTemplate();
        // Copies the template page's fields, then overrides the work-specific ones; localPath
        // points at the fill PNG rather than a jpg.
        work.copyFrom(page);
        work.workId = saved.workId;
        work.thumbnailUrl = page.thumbnailUrl;
        work.localPath = saved.getPngPath();
        addWork(work);
    }

    /**
     * Matches the category's title id such as "food", skipping usePages categories; an unknown id
     * gives null.
     */
    public Library findCategoryById(String id) {

        for (Library category : categories) {
            if (category.usePages) continue;
            if (category.title.equals(id)) return category;
        }

        return null;
    }

    /**
     * Each subdirectory of baseDir/templates becomes a category named by its folder, capitalized
     * for the subtitle without consulting the title map. Because this runs after loadCategories, a
     * folder sharing a built-in id is dropped by addCategory's duplicate check. Any exception ends
     * the scan silently, keeping the categories added so far, and the finally releases the read
     * lock on every path.
     */
    public void loadTemplateCategories() {
        lock.readLock().lock();
        try {
            File d = new File(ColoringWork.baseDir + File.separator + "templates");
            d.mkdirs();
            if (!d.isDirectory()) return;

            File[] files = d.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!f.isDirectory()) continue;

                    Library category = new Library();

                    String folderName = f.getName();
                    category.folderName = folderName;
                    category.subtitle = folderName.substring(0, 1).toUpperCase() + folderName.substring(1);
                    category.title = folderName;
                    category.fromFile = true;

                    if (f.isDirectory()) {
                        File[] folderFiles = f.listFiles();
                        if (folderFiles != null) {
                            for (File child : folderFiles) {
                                String name = child.getName();
                                // A PNG alone is a fill editor's page; beside a .jpg it is that
                                // page's index map. ".png" is as long as ".jpg".
                                boolean fillPage = name.endsWith(".png") && !name.equals("default.png")
                                        && !new File(f, name.replace(".png", ".jpg")).exists();
                                if (name.endsWith(".jpg") || fillPage) {
                                    BookTemplate page = new BookTemplate();
                                    page.templateId = category.title;
                                    page.name = name.substring(0, name.length() - ".jpg".length());
                                    page.indexFile = name;
                                    page.thumbnailUrl = child.getAbsolutePath();
                                    category.addPage(page);
                                } else if (name.equals("default.png")) {
                                    category.filePath = child.getAbsolutePath();
                                }
                            }
                            addCategory(category);
                        }
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            lock.readLock().unlock();
        }

    }

    /**
     * Unlike importItem, returns on the first page whose name ends the given name. Folder
     * categories point at files under baseDir/templates/<title>/, built-in ones at asset paths
     * such as library/food/cat.jpg and its .png; categoryId is left unset.
     */
    public LibraryItem findLibraryItem(String name) {

        for (Library category : categories) {

            if (category.usePages) continue;

            for (BookTemplate page : category.pages) {
                if (name.endsWith(page.name)) {
                    LibraryItem item = new LibraryItem(name);
                    if (category.fromFile) {
                        item.jpgPath = ColoringWork.baseDir + File.separator + "templates"
                                + File.separator + category.title + File.separator + page.name + ".jpg";
                        item.pngPath = ColoringWork.baseDir + File.separator + "templates"
                                + File.separator + category.title + File.separator + page.name + ".png";
                    } else {
                        item.jpgPath = "library/" + category.title + "/" + page.name + ".jpg";
                        item.pngPath = "library/" + category.title + "/" + page.name + ".png";
                    }
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Throws while categories is still null, before loadCategories has run.
     */
    public int getCategoryCount() {
        return categories.size();
    }
}
