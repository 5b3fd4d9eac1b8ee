/*
 * Tests the interstitial ads. The ad config is JSON split across numbered online parameters, and
 * the singletons rotate entries by weight. Type 0 entries are shown as an image in a dialog, and a
 * tap on the image opens the store. Type 1 entries fail and pass the turn to the next entry.
 * Listener callbacks are collected in order in heard, so each test can assert the exact sequence
 * of shown, closed and failed.
 */
package me.melretix.opt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.umeng.onlineconfig.OnlineConfigAgent;
import com.zalradex.coloring.book.home.DetialActivity;
import com.zalradex.coloring.book.home.MyCreationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import me.melretix.opt.api.AdListener;
import me.melretix.opt.api.AdManager;
import me.melretix.opt.api.Strategy;
import me.melretix.opt.model.AdItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
  /**
   * Each test writes its parameter file and ad images into a fresh temporary folder.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final List<String> heard = new ArrayList<String>();
  private final AdListener listener = new AdListener() {
    @Override public void onAdClosed() { heard.add("closed"); }
    @Override public void onAdShown() { heard.add("shown"); }
    @Override public void onAdFailed() { heard.add("failed"); }
  };

  @After
  public void dropParams() {
    // Clearing the property and reloading the config leaves the singletons with no parameters for
    // the next test.
    System.clearProperty("umeng.onlineconfig");
    OnlineConfigAgent.getInstance().updateOnlineConfig(RuntimeEnvironment.getApplication());
  }

  /** Writes the online-parameter file (config split over two params) and re-inits the ads. */
  private Application configure(String ads, String extra) throws Exception {
    File params = tmp.newFile("online.properties");
    String json = "{\"admobInstId\":\"unit-1\",\"ads\":[" + ads + "]}";
    // The JSON is cut in half and stored as config0 and config1 with config_count=2. For example,
    // 41 characters split into 20 and 21, so the ad code must join the parts in order to parse
    // them. The extra text is added as one more raw line.
    int half = json.length() / 2;
    try (Writer w = new OutputStreamWriter(new FileOutputStream(params), StandardCharsets.UTF_8)) {
      w.write("config_count=2\nconfig0=" + json.substring(0, half) + "\nconfig1=" + json.substring(half)
          + "\n" + extra + "\n");
    }
    System.setProperty("umeng.onlineconfig", params.getPath());
    Application app = RuntimeEnvironment.getApplication();
    // init has to run after the property is set, so that it reads the new file.
    AdManager.getInstance().init(app);
    return app;
  }

  private String selfAd(String title, String pkg) throws Exception {
    File image = tmp.newFile(title + ".png");
    Bitmap bitmap = Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(0xFF3366CC);
    try (FileOutputStream out = new FileOutputStream(image)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Each self ad points to a local 48x80 PNG through a file URL and states those same
    // dimensions.
    return "{\"type\":0,\"title\":\"" + title + "\",\"pkgName\":\"" + pkg + "\",\"instUrl\":\"file://"
        + image.getPath() + "\",\"instWidth\":48,\"instHeight\":80}";
  }

  /** The ad's frame in the dialog: the image, then the close button. */
  private static FrameLayout adFrame(Dialog dialog) {
    // The content frame's first child is the ad's own frame. Inside it, child 0 is the image and
    // child 1 is the close button.
    return (FrameLayout) ((FrameLayout) dialog.findViewById(android.R.id.content)).getChildAt(0);
  }

  private Activity screen() {
    return Robolectric.buildActivity(Activity.class).setup().get();
  }

  @Test
  public void strategyRotatesByWeight() {
    // An entry with weight 2 is picked twice per cycle and an entry without a weight once. An
    // entry with weight 0 is never picked, so six calls give "aab" twice.
    Strategy.getInstance().initByJson("{\"ads\":[{\"title\":\"a\",\"instWeight\":2},"
        + "{\"title\":\"b\"},{\"title\":\"c\",\"instWeight\":0}]}");
    StringBuilder order = new StringBuilder();
    for (int i = 0; i < 6; i++) {
      order.append(Strategy.getInstance().getNextInterstitial().title);
    }
    assertEquals("aabaab", order.toString());
  }

  @Test
  public void selfAdShowsItsImageAndATapOpensTheStore() throws Exception {
    configure(selfAd("first", "com.example.first"), "");
    Activity activity = screen();
    AdManager.getInstance().show(activity, listener);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    ImageView image = (ImageView) adFrame(dialog).getChildAt(0);
    // The dialog shows the full 48-pixel-wide bitmap loaded from the file URL.
    assertEquals(48, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    image.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals("market://details?id=com.example.first", store.getDataString());
    assertFalse(dialog.isShowing());
    // Tapping the image first reports the ad as shown and then as closed, and it also dismisses
    // the dialog.
    assertEquals("[shown, closed]", heard.toString());
  }

  @Test
  public void detailScreenShowsTheFirstAdAndMyCreationsTheNext() throws Exception {
    configure(selfAd("first", "com.example.first") + "," + selfAd("second", "com.example.second"), "");
    Activity detail = Robolectric.buildActivity(DetialActivity.class).setup().get();
    Dialog first = ShadowDialog.getLatestDialog();
    assertEquals("first", adFrame(first).getChildAt(0).getContentDescription());
    // Child 1 is the close button. It dismisses the ad without starting any activity.
    adFrame(first).getChildAt(1).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(first.isShowing());
    assertNull(shadowOf(detail).getNextStartedActivity());

    // The rotation state is shared between screens, so MyCreationActivity gets the second entry
    // and not the first again.
    Robolectric.buildActivity(MyCreationActivity.class).setup();
    Dialog second = ShadowDialog.getLatestDialog();
    assertTrue(second.isShowing());
    assertEquals("second", adFrame(second).getChildAt(0).getContentDescription());
  }

  @Test
  public void anAdMobEntryFailsAndTheNextComes() throws Exception {
    // The type 1 entry comes first. The first show reports failed and opens no dialog. The second
    // show moves on to the self ad.
    configure("{\"type\":1}," + selfAd("first", "com.example.first"), "");
    Activity activity = screen();
    AdManager.getInstance().show(activity, listener);
    assertEquals("[failed]", heard.toString());
    assertNull(ShadowDialog.getLatestDialog());
    AdManager.getInstance().show(activity, listener);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertEquals("[failed, shown]", heard.toString());
  }

  @Test
  public void blockad12NoLongerBlocksAfterTheCutOff() throws Exception {
    // Even with blockad12 set to true, shouldBlockAd returns false, and the ad is still shown.
    configure(selfAd("first", "com.example.first"), "blockad12=true");
    assertFalse(AdManager.getInstance().shouldBlockAd());
    AdManager.getInstance().show(screen(), listener);
    assertEquals("[shown]", heard.toString());
  }

  @Test
  public void withoutParamsNoAdShows() {
    // With no parameter file there are no ad entries, so show reports failed and opens no dialog.
    AdManager.getInstance().init(RuntimeEnvironment.getApplication());
    AdManager.getInstance().show(screen(), listener);
    assertEquals("[failed]", heard.toString());
    assertNull(ShadowDialog.getLatestDialog());
  }
}
