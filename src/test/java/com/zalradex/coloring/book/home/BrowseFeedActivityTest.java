/*
 * Robolectric tests for BrowseFeedActivity, opened with a "url" extra and an optional "post_id".
 * The first test loads a page written to the app's files directory, then checks the WebView's last
 * URL, the progress view and a reload from the toolbar menu. The other two go through the remove
 * item's confirmation dialog and check the post ids stored under KEY, and whether the activity
 * finishes. Without a post id the remove item is expected to be hidden; with one it must be
 * visible.
 */
package com.zalradex.coloring.book.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalradex.coloring.book.ColoringApplication;
import com.zalradex.coloring.book.R;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowseFeedActivityTest {
  /**
   * The key of the stored list of post ids. The tests seed it with putStringList before opening
   * the screen.
   */
  private static final String KEY = "PUBLISHED_ART_WORK_KEY";
  private final ColoringApplication app = ColoringApplication.getInstance();

  private BrowseFeedActivity open(String url, String postId) {
    Intent intent = new Intent(app, BrowseFeedActivity.class).putExtra("url", url);
    if (postId != null) {
      intent.putExtra("post_id", postId);
    }
    return Robolectric.buildActivity(BrowseFeedActivity.class, intent).setup().get();
  }

  private Menu menu(BrowseFeedActivity activity) {
    return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
  }

  /**
   * Writes a small HTML file and returns its file URI, so the WebView gets a real local target.
   * Each call overwrites the same file.
   */
  private String localPage() throws Exception {
    File page = new File(app.getFilesDir(), "post.html");
    FileWriter writer = new FileWriter(page);
    writer.write("<html><body>post</body></html>");
    writer.close();
    return Uri.fromFile(page).toString();
  }

  @Test
  public void showsTheLocalPageAndReloadsIt() throws Exception {
    String url = localPage();
    BrowseFeedActivity activity = open(url, null);
    WebView webView = (WebView) activity.findViewById(R.id.webview);
    assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    // Right after setup no page-finished callback has run yet, so the progress view is still
    // shown.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
    assertFalse(menu(activity).findItem(R.id.removeButton).isVisible());

    // Another URL is loaded first so that the later check means something: after the reload, the
    // last URL must be the original one again, not merely unchanged.
    webView.loadUrl("file:///elsewhere.html");
    // from here on pages finish loading
    shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
    menu(activity).performIdentifierAction(R.id.reloadButton, 0);
    // Idling runs any work that the menu action posted to the main looper before the checks.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    assertEquals(View.VISIBLE, webView.getVisibility());
  }

  /**
   * Asserts that the remove item is visible, triggers it, and idles so the dialog shows. It then
   * checks the dialog's text against confirm_to_rm and returns the dialog, so the caller can press
   * one of its buttons.
   */
  private MaterialDialog confirmRemove(BrowseFeedActivity activity) {
    assertTrue(menu(activity).findItem(R.id.removeButton).isVisible());
    menu(activity).performIdentifierAction(R.id.removeButton, 0);
    shadowOf(Looper.getMainLooper()).idle();
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertEquals(app.getString(R.string.confirm_to_rm), dialog.getContentView().getText().toString());
    return dialog;
  }

  @Test
  public void removeAfterConfirmDropsThePostFromTheList() throws Exception {
    app.putStringList(KEY, Arrays.asList("11_1", "11_2", "11_3"));
    BrowseFeedActivity activity = open(localPage(), "11_2");

    // Confirming is expected to drop "11_2" from the list, keep the order of the other entries,
    // and finish the screen.
    confirmRemove(activity).getActionButton(DialogAction.POSITIVE).performClick();

    assertEquals(Arrays.asList("11_1", "11_3"), app.getStringList(KEY));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void declinedRemoveKeepsThePost() throws Exception {
    app.putStringList(KEY, Arrays.asList("11_2"));
    BrowseFeedActivity activity = open(localPage(), "11_2");

    // Declining must leave both the stored list and the activity as they were.
    confirmRemove(activity).getActionButton(DialogAction.NEGATIVE).performClick();

    assertEquals(Arrays.asList("11_2"), app.getStringList(KEY));
    assertFalse(activity.isFinishing());
  }
}
