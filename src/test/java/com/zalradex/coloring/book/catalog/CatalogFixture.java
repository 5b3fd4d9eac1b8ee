package com.zalradex.coloring.book.catalog;

import android.graphics.Bitmap;

import com.zalradex.coloring.book.work.ColoringWork;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Test support: a fresh catalog for this test's app, and saved-work files as the editor leaves them. */
public final class CatalogFixture {
    private CatalogFixture() {
    }

    /** The catalog is process-wide; build it again for this test's app and wait for its categories. */
    public static LibraryCatalog freshCatalog() throws Exception {
        Field f = LibraryCatalog.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        LibraryCatalog.init(RuntimeEnvironment.getApplication());
        LibraryCatalog catalog = LibraryCatalog.getInstance();
        // The catalog loads on its own thread: wait until its categories are there, then for the
        // thread to end.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                if (catalog.getCategoryCount() >= LibraryCatalog.CATEGORY_IDS.length) break;
            } catch (NullPointerException notYet) {
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("catalog not loaded");
            Thread.sleep(10);
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().startsWith(LibraryCatalog.class.getName() + "$")) {
                    t.join(10000);
                    break;
                }
            }
        }
        return catalog;
    }

    /** Writes <workId>_<page>.jpg and .png into the works folder, as a saved catalog work has. */
    public static File saveWorkFiles(String workId, String page) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF43A047);
        File jpg = new File(ColoringWork.baseDir, workId + "_" + page + ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (FileOutputStream out = new FileOutputStream(new File(ColoringWork.baseDir, workId + "_" + page + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return jpg;
    }
}
