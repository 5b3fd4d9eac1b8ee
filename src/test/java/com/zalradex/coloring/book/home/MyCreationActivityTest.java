/*
 * Tests the saved-works screen. With no works it shows only the empty view. With saved works it
 * lists them newest first, and deleting each one through its popup removes its files and brings
 * the empty view back.
 */
package com.zalradex.coloring.book.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.catalog.CatalogFixture;
import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.work.ColoringWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class MyCreationActivityTest {

    @Test
    public void withoutWorksShowsTheEmptyView() throws Exception {
        CatalogFixture.freshCatalog();
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void listsTheSavedWorksNewestFirstAndATapOffersThePopup() throws Exception {
        LibraryCatalog catalog = CatalogFixture.freshCatalog();
        // Setting the first work's file time one minute back makes artists_03 the newer work, so
        // it must come first.
        CatalogFixture.saveWorkFiles("v3100", "food_01").setLastModified(System.currentTimeMillis() - 60000);
        CatalogFixture.saveWorkFiles("v3200", "artists_03");
        catalog.restoreWorks();
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("artists_03", activity.creations.getPage(0).name);

        // deleting every work through its popup leaves none of its files and shows the empty view
        for (int n = 2; n > 0; n--) {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.flowers_file).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup instanceof EditHintPopup);
            // The empty view stays hidden while the popup is open, even on the last pass, when
            // only one work is left.
            assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
            popup.getContentView().findViewById(R.id.deleteButton).performClick();
            // Advancing the looper clock by 100 ms lets work posted with a delay run after the
            // delete, before the next row is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // No file whose name starts with the "v3" work prefix may remain in the work directory.
        assertEquals(0, new File(ColoringWork.baseDir).list((dir, name) -> name.startsWith("v3")).length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
