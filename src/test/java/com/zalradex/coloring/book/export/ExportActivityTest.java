/*
 * Robolectric tests for the export screen. Each test first calls startExport, which opens
 * ExportActivity with the editor's extras and waits until its export view holds a look, and then
 * drives the activity's views. One test checks that the effect strip has one tile per entry of
 * ExportActivity.parseEffects, and that a tap makes that effect the look and moves the selection.
 * The other presses Done and checks the JPEG written to the app directory and the intent that
 * opens ShareActivity.
 */
package com.zalradex.coloring.book.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zalradex.coloring.book.ColoringApplication;
import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.home.ShareActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {

  /** Started as EditorActivity's Done starts it. */
  private ExportActivity startExport() throws InterruptedException {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExportActivity.class)
        .putExtra("drawing", "patterns_01").putExtra("texture", 5).putExtra("outline", 6)
        .putExtra("indexTexture", 7);
    // setup() takes the activity through create, start and resume, so its views exist once get()
    // returns.
    ExportActivity activity = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
    // the first look is applied on the GL thread
    for (int i = 0; i < 200 && activity.exportView.look == null; i++) {
      // The loop polls at most 200 times at 10 ms, about two seconds. If the look is still null by
      // then it returns anyway, and the caller's first assertion fails instead of hanging.
      Thread.sleep(10);
    }
    return activity;
  }

  /**
   * The strip binds holders only near the visible area, so this scrolls first and idles the main
   * looper to let layout run. findViewHolderForAdapterPosition returns null for a position that is
   * not bound.
   */
  private RecyclerView.ViewHolder holderAt(RecyclerView strip, int position) {
    strip.scrollToPosition(position);
    shadowOf(Looper.getMainLooper()).idle();
    return strip.findViewHolderForAdapterPosition(position);
  }

  @Test
  public void stripListsEveryEffectAndATapAppliesIt() throws Exception {
    ExportActivity activity = startExport();
    JsonArray effects = ExportActivity.parseEffects();
    RecyclerView strip = (RecyclerView) activity.findViewById(R.id.effect_scroll);
    assertEquals(effects.size(), strip.getAdapter().getItemCount());
    // assertSame checks identity, so the view must hold the very object the activity keeps at
    // index 0, not an equal copy.
    assertSame(activity.effects.get(0), activity.exportView.look);

    for (int i = 0; i < effects.size(); i++) {
      TextView tile = (TextView) holderAt(strip, i).itemView;
      assertEquals(effects.get(i).getAsJsonObject().get("title").getAsString(), tile.getText().toString());
      // getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon above the
      // title.
      assertNotNull("icon of " + tile.getText(), tile.getCompoundDrawables()[1]);
      assertEquals(i == 0, tile.isSelected());
    }

    // The last position is the tap target. With eight effects that is position 7, which needs a
    // scroll away from 0.
    int glass = effects.size() - 1;
    holderAt(strip, glass).itemView.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertSame(activity.effects.get(glass), activity.exportView.look);
    assertTrue(holderAt(strip, glass).itemView.isSelected());
    // Fetching position 0 scrolls back, so the old tile is checked after the selection has moved.
    assertFalse(holderAt(strip, 0).itemView.isSelected());
  }

  @Test
  public void doneWritesTheJpegAndOpensTheShareScreen() throws Exception {
    ExportActivity activity = startExport();
    File out = new File(ColoringApplication.getAppDir(), "zalradex.jpg");

    // No looper idling follows the click, so the file and the started activity are expected to
    // exist as soon as performClick returns.
    activity.findViewById(R.id.done).performClick();

    Bitmap written = BitmapFactory.decodeFile(out.getPath());
    // Only the width is compared with EXPORT_SIZE; the height is not checked.
    assertEquals(ExportView.EXPORT_SIZE, written.getWidth());
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("patterns_01", next.getStringExtra("drawing"));
    assertEquals(out.getAbsolutePath(), next.getStringExtra("path"));
  }
}
