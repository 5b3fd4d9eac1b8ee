/*
 * Checks that the home screen lists the eight categories in a fixed order and that each of its
 * buttons starts the right screen. A fresh catalog is set up first so the list always has the same
 * contents.
 */
package com.zalradex.coloring.book.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.catalog.CatalogFixture;
import com.zalradex.coloring.book.catalog.LibraryCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The very tall screen lets the RecyclerView lay out all eight rows, so
 * findViewHolderForAdapterPosition returns a holder for every position instead of null for rows
 * that are off screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeActivityTest {

    @Test
    public void listsTheEightCategoriesAndOpensOneAndTheOtherScreens() throws Exception {
        CatalogFixture.freshCatalog();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling the main looper lets any posted adapter or layout work finish before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerView);

        String[] titles = {"2018", "Food", "Objects", "Patterns", "Portraits", "Scenery", "Sealife", "Artists"};
        assertEquals(titles.length, list.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.categoryTitle);
            assertEquals(titles[i], title.getText().toString());
        }

        // Position 6 is "Sealife" in the titles array above. A tap there must open DetialActivity
        // with that title under BOOK_NAME_KEY.
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DetialActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Sealife", intent.getStringExtra(LibraryCatalog.BOOK_NAME_KEY));

        // Each button click records a started intent, and it is read off right away. That way
        // every assertion sees only the intent its own click produced.
        home.findViewById(R.id.myCreationButton).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ideaButton).performClick();
        assertEquals(IdeaActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.moreAppsButton).performClick();
        assertEquals(MoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
