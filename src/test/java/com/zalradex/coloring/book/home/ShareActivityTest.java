/*
 * Tests the share screen, using an 8x8 JPEG written to the app directory. Share must open a
 * chooser holding a send intent whose content URI can be read. Publish with nobody signed in must
 * end in a failure notification and put the buttons back. Cancel must stop any notification from
 * being posted. The publish tests poll for notifications, because the upload finishes in the
 * background before its result reaches the main thread.
 */
package com.zalradex.coloring.book.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;

import com.zalradex.coloring.book.ColoringApplication;
import com.zalradex.coloring.book.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
  private final ColoringApplication app = ColoringApplication.getInstance();

  /**
   * The image is encoded before the activity is started, because the activity gets the file's path
   * as the "path" extra and reads the file from there.
   */
  private ShareActivity startShare() throws Exception {
    File file = new File(ColoringApplication.getAppDir(), "zalradex.jpg");
    Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    image.eraseColor(0xff3366cc);
    FileOutputStream out = new FileOutputStream(file);
    image.compress(Bitmap.CompressFormat.JPEG, 85, out);
    out.close();
    Intent intent = new Intent(app, ShareActivity.class)
        .putExtra("drawing", "patterns_01").putExtra("path", file.getPath());
    return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
  }

  private ShadowNotificationManager notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
  }

  /** Lets the upload's background work end and its result reach the main thread. */
  private void settle() throws InterruptedException {
    // Polling stops as soon as one notification is posted, or after 100 rounds of 20 ms, about 2
    // s. In the cancel test no notification ever arrives, so that test always waits the full time.
    for (int i = 0; i < 100 && notifications().size() == 0; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void shareOpensTheChooserWithTheImage() throws Exception {
    ShareActivity activity = startShare();

    activity.findViewById(R.id.share_button).performClick();

    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/jpeg", send.getType());
    // The send intent must grant read access to its URI, so that the receiving app can open the
    // image.
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The URI is resolved through the content resolver. Its display name and size must match the
    // JPEG on disk, which shows that the provider serves this exact file.
    Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
    cursor.moveToFirst();
    assertEquals("zalradex.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
    assertEquals(new File(ColoringApplication.getAppDir(), "zalradex.jpg").length(),
        cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
    cursor.close();
  }

  @Test
  public void publishWithNobodySignedInEndsInTheFailureNotification() throws Exception {
    ShareActivity activity = startShare();

    activity.findViewById(R.id.publish_button).performClick();
    // The progress view has to become visible at once, before the background upload finishes.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.publish_progress).getVisibility());
    settle();

    Notification notification = notifications().getNotification(0);
    assertEquals(app.getString(R.string.share_fail),
        notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals(app.getString(R.string.share_to_zalradex_fail),
        notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // The notification's tap intent is a view intent for a web page, and not one that reopens the
    // app.
    Intent page = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(Intent.ACTION_VIEW, page.getAction());
    assertTrue(page.getDataString().startsWith("https://www.facebook.com/"));
    assertEquals(View.GONE, activity.findViewById(R.id.publish_progress).getVisibility());
    assertTrue(activity.findViewById(R.id.publish_button).isEnabled());
    // A failed publish must not add anything to the list stored under PUBLISHED_ART_WORK_KEY.
    assertNull(app.getStringList("PUBLISHED_ART_WORK_KEY"));
  }

  @Test
  public void cancelledPublishShowsNoNotification() throws Exception {
    ShareActivity activity = startShare();

    activity.findViewById(R.id.publish_button).performClick();
    // Cancel is pressed right after publish, before the background work has a chance to deliver
    // its result.
    activity.findViewById(R.id.cancel_button).performClick();
    settle();

    assertEquals(0, notifications().size());
    assertEquals(View.GONE, activity.findViewById(R.id.cancel_button).getVisibility());
  }
}
