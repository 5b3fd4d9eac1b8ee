/*
 * Checks LibraryCatalog against the bundled asset categories and against files written under
 * ColoringWork.baseDir. It covers looking up categories and pages, adding a template folder,
 * restoring saved works from their JPEG and PNG pairs, and removing works. Every test starts from
 * a catalog rebuilt by CatalogFixture.freshCatalog for this test's application. Work files are
 * made with saveWorkFiles, which writes <workId>_<page>.jpg and .png side by side.
 */
package com.zalradex.coloring.book.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalradex.coloring.book.util.BookTemplate;
import com.zalradex.coloring.book.util.Library;
import com.zalradex.coloring.book.work.ColoringWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LibraryCatalogTest {
    private LibraryCatalog catalog;

    @Before
    public void setUp() throws Exception {
        // freshCatalog returns only after the loader has all bundled categories, so counts below
        // start from CATEGORY_IDS.length.
        catalog = CatalogFixture.freshCatalog();
    }

    @Test
    public void bundledCategoriesHoldTheirPagesAndAssetUrls() {
        // Asking for "Food" returns the category whose title is "food", so this lookup does not
        // depend on case.
        Library food = catalog.findCategoryByTitle("Food");
        assertEquals("food", food.title);
        assertEquals(3, food.getPageCount());
        assertEquals("file:///android_asset/library/food/food_01.jpg", food.getPage(0).getIndexUrl());
    }

    /**
     * The folder is loaded twice, and the category count must still grow by exactly one.
     */
    @Test
    public void loadTemplatesAddsAFolderOnceWithFileUrls() throws Exception {
        File dir = new File(ColoringWork.baseDir, "templates/mine");
        dir.mkdirs();
        new File(dir, "cat.png").createNewFile();
        new File(dir, "default.png").createNewFile();
        catalog.loadTemplates("mine");
        catalog.loadTemplates("mine");

        assertEquals(LibraryCatalog.CATEGORY_IDS.length + 1, catalog.getCategoryCount());
        Library mine = catalog.findCategoryById("mine");
        assertEquals(1, mine.getPageCount());
        // default.png becomes the category's filePath and is not counted as a page, which leaves
        // cat.png as the single page.
        assertEquals(new File(dir, "default.png").getAbsolutePath(), mine.filePath);
        assertEquals("file://" + ColoringWork.baseDir + File.separator + "templates/mine/cat.png",
                mine.getPage(0).getIndexUrl());
    }

    /**
     * The name is a work id followed by a page name. "sealife_02" resolves to the bundled JPEG and
     * PNG under library/sealife, while a suffix matching no page gives null.
     */
    @Test
    public void findLibraryItemResolvesByPageSuffix() {
        LibraryItem item = catalog.findLibraryItem("v3123_sealife_02");
        assertEquals("library/sealife/sealife_02.jpg", item.jpgPath);
        assertEquals("library/sealife/sealife_02.png", item.pngPath);
        assertNull(catalog.findLibraryItem("v3123_nowhere"));
    }

    /**
     * Only pairs count, so the JPEG-only v3300 is skipped, leaving 2 works. v3100 is aged one
     * minute, so v3200 is listed first. The food_01 page carries its work id, while food_03 keeps
     * none.
     */
    @Test
    public void restoreWorksNeedsBothFilesAndPutsNewestFirst() throws Exception {
        File older = CatalogFixture.saveWorkFiles("v3100", "food_01");
        older.setLastModified(System.currentTimeMillis() - 60000);
        CatalogFixture.saveWorkFiles("v3200", "food_02");
        new File(ColoringWork.baseDir, "v3300_food_03.jpg").createNewFile();
        catalog.restoreWorks();

        Library works = catalog.getMyWorks();
        assertEquals(2, works.getPageCount());
        assertEquals("v3200", works.getPage(0).workId);
        Library food = catalog.findCategoryById("food");
        assertEquals("v3100", food.findPage("food", "food_01").workId);
        assertNull(food.findPage("food", "food_03").workId);
    }

    /**
     * The fixed seed repeats the same spread of times on every run. The 200 JPEG-only files, named
     * v30 to v3199, share just three distinct timestamps. The one complete work, saved now, must
     * still be listed first.
     */
    @Test
    public void restoreWorksSortsWorksSavedInTheSameSecond() throws Exception {
        // works without their PNG, never restored, in three seconds in no order
        java.util.Random seconds = new java.util.Random(1);
        for (int i = 0; i < 200; i++) {
            File jpg = new File(ColoringWork.baseDir, "v3" + i + "_food_03.jpg");
            jpg.createNewFile();
            jpg.setLastModified(1700000000000L + 1000 * seconds.nextInt(3));
        }
        CatalogFixture.saveWorkFiles("v3900", "food_01");
        catalog.restoreWorks();
        assertEquals("v3900", catalog.getMyWorks().getPage(0).workId);
    }

    @Test
    public void removeWorkDeletesFilesAndShowsAnOtherWorkOrTheBlankPage() throws Exception {
        // Two works on one page. The second is dated a minute ahead so it is the newest whatever
        // the write times, and the page shows it.
        CatalogFixture.saveWorkFiles("v3100", "food_01");
        File newer = CatalogFixture.saveWorkFiles("v3200", "food_01");
        newer.setLastModified(System.currentTimeMillis() + 60000);
        catalog.restoreWorks();
        Library food = catalog.findCategoryById("food");
        BookTemplate page = food.findPage("food", "food_01");
        assertEquals("v3200", page.workId);

        // Removing the shown work deletes its files and lets the page fall back to the remaining
        // work v3100.
        catalog.removeWork(page);
        assertFalse(newer.exists());
        assertEquals(1, catalog.getMyWorks().getPageCount());
        assertEquals("v3100", food.findPage("food", "food_01").workId);

        // After the last work is removed, the page has no work id and shows the bundled asset
        // again.
        catalog.removeWork(food.findPage("food", "food_01"));
        assertEquals(0, catalog.getMyWorks().getPageCount());
        BookTemplate blank = food.findPage("food", "food_01");
        assertNull(blank.workId);
        assertTrue(blank.getDisplayUrl().startsWith("file:///android_asset/library/food/"));
    }
}
