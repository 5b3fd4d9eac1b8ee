/*
 * Runs the purchase flow for a locked page through the detail screen. Setup writes an
 * online-config file that turns open_iap on and loads it. It puts one white JPEG in the iaptest
 * template folder, rebuilds the catalog and opens DetialActivity on that category. Each test taps
 * the only page, reads the latest alert dialog's message, and checks the lock icon and whether the
 * editor was started. The static InAppBillingService.paid flag decides which outcome the purchase
 * has.
 */
package com.zalradex.coloring.book.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.catalog.CatalogFixture;
import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.editor.EditorActivity;
import com.zalradex.coloring.book.home.DetialActivity;
import com.zalradex.coloring.book.work.ColoringWork;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A category holding one page named in ARTWORK_IDS, with open_iap true in the online parameters. */
@RunWith(RobolectricTestRunner.class)
public class LockedPageTest {
  /**
   * Holds the properties file and removes it after each test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private DetialActivity activity;

  /**
   * The config is loaded and the page file written before the catalog is rebuilt and the activity
   * opened, so the new catalog can list the category the activity shows.
   */
  @Before
  public void lockedCategory() throws Exception {
    File params = tmp.newFile("online.properties");
    try (FileOutputStream out = new FileOutputStream(params)) {
      out.write("open_iap=true\n".getBytes("UTF-8"));
    }
    // The system property names the file the config agent reads on updateOnlineConfig.
    System.setProperty("umeng.onlineconfig", params.getPath());
    OnlineConfigAgent.getInstance().updateOnlineConfig(RuntimeEnvironment.getApplication());

    // The file name is the one page named in ARTWORK_IDS. The page's content is never checked, so
    // a plain 32x32 white image is enough.
    File folder = new File(ColoringWork.baseDir, "templates/iaptest");
    folder.mkdirs();
    Bitmap page = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
    page.eraseColor(0xFFFFFFFF);
    try (FileOutputStream out = new FileOutputStream(new File(folder, "cats_v1_006.jpg"))) {
      page.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    CatalogFixture.freshCatalog();
    // "Iaptest" is the book name the activity looks up for the category.
    activity = Robolectric.buildActivity(DetialActivity.class,
        new Intent().putExtra(LibraryCatalog.BOOK_NAME_KEY, "Iaptest")).setup().get();
    // Runs work that setup queued on the main looper before a test reads the list.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * paid is static and the config agent is one instance per process, so both are reset here or
   * they would carry into later tests.
   */
  @After
  public void unpaid() {
    InAppBillingService.paid = false;
    System.clearProperty("umeng.onlineconfig");
    OnlineConfigAgent.getInstance().updateOnlineConfig(RuntimeEnvironment.getApplication());
  }

  /**
   * A RecyclerView under Robolectric binds no rows until it is measured and laid out. Forcing
   * 1080x4000 creates the holder at position 0. The lookup is redone on each call because a row
   * can be rebound after a purchase.
   */
  private View lockedPage() {
    RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    return list.findViewHolderForAdapterPosition(0).itemView;
  }

  /**
   * The looper is idled after the click so the dialog the click leads to is showing before the
   * latest dialog is read.
   */
  private String tapAndReadMessage() {
    lockedPage().performClick();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
  }

  @Test
  public void unpaidPurchaseShowsTheErrorAndOpensNothing() {
    assertEquals(View.VISIBLE, lockedPage().findViewById(R.id.lock).getVisibility());
    String message = tapAndReadMessage();
    // Only the prefix is checked, and the whole message is given as the failure text.
    assertTrue(message, message.startsWith("Error: Error purchasing: Purchase not paid."));
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(View.VISIBLE, lockedPage().findViewById(R.id.lock).getVisibility());
  }

  @Test
  public void paidPurchaseUnlocksThePage() {
    InAppBillingService.paid = true;
    assertEquals("Thank you for your excellent choice!", tapAndReadMessage());
    assertEquals(View.GONE, lockedPage().findViewById(R.id.lock).getVisibility());
    // Once the lock is gone, the same click opens the editor instead of the purchase.
    lockedPage().performClick();
    assertEquals(EditorActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
