/*
 * Tests how a coloring work is saved and loaded. A good save writes the image and a JSON history,
 * links the template to the work, and puts it first in the saved works. Loading the work gives
 * back its fills in last-in, first-out order. A save whose image write fails leaves no JSON behind
 * and leaves the template unchanged.
 */
package com.zalradex.coloring.book.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.zalradex.coloring.book.catalog.CatalogFixture;
import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.util.BookTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class ColoringWorkTest {

    /**
     * The work and the template below share the same templateId and name, so the save links that
     * template page to this work.
     */
    private static ColoringWork work() {
        ColoringWork work = new ColoringWork();
        work.templateId = "sealife";
        work.templateName = "fish";
        return work;
    }

    private static BookTemplate page() {
        BookTemplate template = new BookTemplate();
        template.templateId = "sealife";
        template.name = "fish";
        template.indexFile = "fish.png";
        return template;
    }

    @Test
    public void savedWorkLoadsBackWithItsFillHistoryInOrder() throws Exception {
        CatalogFixture.freshCatalog();
        ColoringWork work = work();
        // Each fill's four arguments come back from popFill as left, top, right and bottom. For
        // example, (3, 4, BLUE, RED) returns left 3, top 4, right BLUE and bottom RED.
        work.recordFill(1, 2, Color.RED, Color.WHITE);
        work.recordFill(3, 4, Color.BLUE, Color.RED);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        BookTemplate template = page();

        assertTrue(work.save(bitmap, template));

        assertEquals(work.workId, template.workId);
        // The pixel at the centre of the saved image must be green, which shows the bitmap itself
        // was written to the template's local path.
        assertEquals(Color.GREEN, BitmapFactory.decodeStream(new FileInputStream(template.getLocalPath())).getPixel(3, 3));
        assertEquals(template, LibraryCatalog.getInstance().getMyWorks().getPage(0));
        ColoringWork loaded = ColoringWork.loadWork("sealife", work.workId, "fish");
        assertEquals(2, loaded.fills.size());
        // popFill returns the most recent fill first. After the second pop the history is empty,
        // and the next pop returns null.
        Bounds last = loaded.popFill();
        assertEquals(3, last.left);
        assertEquals(4, last.top);
        assertEquals(Color.BLUE, last.right);
        assertEquals(Color.RED, last.bottom);
        assertEquals(1, loaded.popFill().left);
        assertNull(loaded.popFill());
        // A work id with no saved files loads as null instead of throwing.
        assertNull(ColoringWork.loadWork("sealife", "nosuchwork", "fish"));
    }

    @Test
    public void failedImageWriteSavesNoJsonAndKeepsThePageUnsaved() {
        ColoringWork work = work();
        work.recordFill(1, 2, Color.RED, Color.WHITE);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A recycled bitmap cannot be compressed, which forces the image write to fail.
        bitmap.recycle();
        BookTemplate template = page();

        assertFalse(work.save(bitmap, template));

        assertFalse(new File(work.getJsonPath()).exists());
        // A failed save must leave both the workId and localPath links on the template unset.
        assertNull(template.workId);
        assertNull(template.localPath);
    }
}
