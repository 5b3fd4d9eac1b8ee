/*
 * Tests the popup that opens when a saved page is tapped, on both the category screen and the
 * saved-works screen. The first test runs one work through the whole cycle: save files, restore
 * them into the catalog, reopen the work in the editor, delete it, and check that the page is
 * blank again everywhere. The second test builds the popup directly for a work that also has a
 * file at its work path, and checks that Edit then opens the other editor screen. Each tap is
 * followed by idling the main looper so that posted UI work runs before the assertions.
 */
package com.zalradex.coloring.book.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.catalog.CatalogFixture;
import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.editor.EditorActivity;
import com.zalradex.coloring.book.util.BookTemplate;
import com.zalradex.coloring.book.work.ColoringWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class EditHintPopupTest {

    /**
     * Taps the row at the given position and returns the popup it shows. The looper must be idled
     * first, or the popup may not yet be the latest one the shadow application has recorded. The
     * test fails here unless that popup is an EditHintPopup and is showing.
     */
    private static PopupWindow tapPage(DetialActivity activity, int position) {
        DetialActivityTest.holder(activity, position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof EditHintPopup && popup.isShowing());
        return popup;
    }

    /**
     * Clicks a button inside the popup's content view, then idles the main looper so the button's
     * handler has finished before the caller asserts.
     */
    private static void press(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedWorkReopensInTheEditorAndIsDeleted() throws Exception {
        LibraryCatalog catalog = CatalogFixture.freshCatalog();
        File jpg = CatalogFixture.saveWorkFiles("v3100", "food_01");
        catalog.restoreWorks();
        DetialActivity activity = DetialActivityTest.open("Food");

        // Edit starts EditorActivity, and the "name" extra carries the work's prefix joined to the
        // page name with an underscore.
        press(tapPage(activity, 0), R.id.editButton);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("v3100_food_01", editor.getStringExtra("name"));

        // The first popup led into the editor, so the page is tapped again to get a fresh popup
        // for the delete step.
        PopupWindow popup = tapPage(activity, 0);
        press(popup, R.id.deleteButton);
        assertFalse(popup.isShowing());
        assertFalse(jpg.exists());
        // Deleting has to clear the link on the category page and also empty the saved-works list.
        // Checking only the jpg file would miss either one.
        assertNull(catalog.findCategoryById("food").getPage(0).workId);
        assertEquals(0, catalog.getMyWorks().getPageCount());

        // The page is blank again, so a tap starts a new work instead of the popup.
        DetialActivityTest.holder(activity, 0).itemView.performClick();
        String name = shadowOf(activity).getNextStartedActivity().getStringExtra("name");
        // For a blank page the new name keeps the "v3" prefix and the page suffix, but the number
        // must differ from 3100. This proves a new work was started rather than the deleted one
        // being reopened.
        assertTrue(name, name.matches("v3\\d+_food_01") && !name.equals("v3100_food_01"));

        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void fillEditorWorkReopensInEditActivity() throws Exception {
        LibraryCatalog catalog = CatalogFixture.freshCatalog();
        CatalogFixture.saveWorkFiles("v3200", "scenery_02");
        catalog.restoreWorks();
        BookTemplate work = catalog.getMyWorks().getPage(0);
        // Creating an empty file at the work path is what sends Edit to EditActivity instead of
        // EditorActivity in this test.
        new File(ColoringWork.getWorkPath(work)).createNewFile();
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The popup is built directly instead of through a tap, so the edit path is tested without
        // depending on the list layout.
        new EditHintPopup(creations, work, 0, true, null).getContentView().findViewById(R.id.editButton).performClick();
        Intent intent = shadowOf(creations).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(work, intent.getSerializableExtra(LibraryCatalog.PAGE_KEY));
    }
}
