/*
 * Drives the splash screen and checks where it goes next. With no extras it goes home only after
 * at least 1.5 s and after the application has loaded its directories, catalog, publish service
 * and three items. The category and subAction extras send it to a category, to the saved works, or
 * to the ideas. The launch helper polls for the next started activity, because the splash moves on
 * only after a delay.
 */
package com.zalradex.coloring.book.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalradex.coloring.book.ColoringApplication;
import com.zalradex.coloring.book.catalog.LibraryCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

  /** Starts the splash with the given extras and returns the screen it opens, or null by 10 s. */
  private Intent launch(String category, String subAction, long[] elapsed) throws Exception {
    Intent intent = new Intent(ColoringApplication.getInstance(), LauncherActivity.class);
    if (category != null) {
      intent.putExtra("categoryName", category);
    }
    if (subAction != null) {
      intent.putExtra("subAction", subAction);
    }
    long start = System.currentTimeMillis();
    LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    // The loop runs at most 200 rounds with a 50 ms sleep each, so about 10 s passes before launch
    // gives up and returns null.
    for (int i = 0; i < 200; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Intent next = shadowOf(activity).getNextStartedActivity();
      if (next != null) {
        // Elapsed time is measured from before the activity is built, so it includes setup as well
        // as the splash delay.
        elapsed[0] = System.currentTimeMillis() - start;
        // The splash must finish itself when it starts the next screen, so that Back does not
        // return to it.
        assertTrue(activity.isFinishing());
        return next;
      }
      Thread.sleep(50);
    }
    return null;
  }

  @Test
  public void startLoadsTheAppAndOpensHomeAfterTheSplash() throws Exception {
    ColoringApplication app = ColoringApplication.getInstance();
    assertTrue(ColoringApplication.getAppDir().isDirectory());
    assertTrue(new java.io.File(ColoringApplication.picsDir).isDirectory());
    // The catalog singleton is loaded with one category for each entry in CATEGORY_IDS.
    assertEquals(LibraryCatalog.CATEGORY_IDS.length, LibraryCatalog.getInstance().getCategoryCount());

    long[] elapsed = new long[1];
    Intent next = launch(null, null, elapsed);
    assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    // A plain launch forwards no extras at all to HomeActivity.
    assertNull(next.getExtras());
    assertTrue("splash shown " + elapsed[0] + " ms", elapsed[0] >= 1500);
    assertTrue(app.getPublishService() != null);
    assertEquals(3, app.getItems().size());
    assertFalse(app.getItems().get(0).imageUrl.isEmpty());
  }

  @Test
  public void extrasRouteToCategoryMyWorksOrIdeas() throws Exception {
    long[] elapsed = new long[1];
    Intent category = launch("Food", null, elapsed);
    assertEquals(DetialActivity.class.getName(), category.getComponent().getClassName());
    assertEquals("Food", category.getStringExtra(LibraryCatalog.BOOK_NAME_KEY));
    // The category name is passed on twice: under BOOK_NAME_KEY, and again under the original
    // "categoryName" key.
    assertEquals("Food", category.getStringExtra("categoryName"));
    assertEquals(MyCreationActivity.class.getName(),
        launch(null, "myWork", elapsed).getComponent().getClassName());
    // Here both extras are set, and subAction "idea" wins over the category, so the splash opens
    // IdeaActivity and not DetialActivity.
    assertEquals(IdeaActivity.class.getName(),
        launch("Food", "idea", elapsed).getComponent().getClassName());
  }
}
