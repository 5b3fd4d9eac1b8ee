/*
 * Follows the app's screens one by one under Robolectric. Each loop pass builds and sets up the
 * activity that the previous one started. waitForNextActivity then drives the main looper until an
 * in-app start appears or QUIET_MS passes. Only after that does snapshot draw the screen, so each
 * picture shows the state after those idle steps, with any showing dialogs painted over it.
 */
package com.zalradex.coloring.book;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): plays Android's part and nothing more. The app boots, the
 * manifest's launcher activity starts with the extras given as -DcategoryName / -DsubAction,
 * every activity the app starts is followed, and each screen is written to
 * target/screens/NN-Name.png. It ends when the app starts nothing more for a while.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
  /**
   * How long the looper is driven with no in-app activity start before the run ends.
   */
  private static final long QUIET_MS = 4000;

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(app.getPackageName());
    // Uses the first activity that answers the launcher intent. A manifest without one makes
    // get(0) throw.
    List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
    Intent next = main.setClassName(app, launchers.get(0).activityInfo.name)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Extras are added only when the matching system property is set, so the launcher starts plain
    // by default.
    for (String extra : new String[] {"categoryName", "subAction"}) {
      if (System.getProperty(extra) != null) {
        next.putExtra(extra, System.getProperty(extra));
      }
    }
    File dir = new File("target/screens");
    dir.mkdirs();
    int n = 0;
    Activity current = null;
    while (next != null) {
      // asSubclass throws a ClassCastException if a started component is not an Activity.
      Class<? extends Activity> cls =
          Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next);
      // setup takes the activity through create, start, resume and visible, so its views are laid
      // out before waiting and drawing.
      current = controller.setup().get();
      System.out.println("screen " + n + ": " + cls.getSimpleName());
      // Waiting comes before the snapshot, so posted work and delayed tasks have run when the
      // screen is drawn.
      next = waitForNextActivity(current);
      snapshot(current, new File(dir, String.format("%02d-%s.png", n++, cls.getSimpleName())));
    }
    System.out.println("ended on " + current.getClass().getSimpleName()
        + (current.isFinishing() ? " (finished)" : ""));
  }

  private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
    long quietUntil = System.currentTimeMillis() + QUIET_MS;
    while (System.currentTimeMillis() < quietUntil) {
      // Advances the paused main looper's clock by 50 ms, running the tasks that fall due. The
      // real sleep below lets background threads move meanwhile.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
      // Only a start inside the app's own package ends the wait. Outside intents, such as a store
      // link, are logged and the quiet window keeps running.
      if (started != null && started.getComponent() != null
          && started.getComponent().getPackageName().equals(activity.getPackageName())) {
        return started;
      } else if (started != null) {
        System.out.println("outside the app: " + started);
      }
      Thread.sleep(50);
    }
    return null;
  }

  private static void snapshot(Activity activity, File file) throws Exception {
    View root = activity.getWindow().getDecorView();
    // createBitmap rejects a zero size, so a view that was never measured still gives a 1×1 image.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    root.draw(canvas);
    // The shown-dialogs list can include dialogs already dismissed, so only those still showing
    // are painted.
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      View window = dialog.getWindow().getDecorView();
      if (dialog.isShowing()) {
        // Dims the screen under each dialog with 0x99 alpha black, the way a dialog scrim looks.
        canvas.drawColor(0x99000000);
        canvas.save();
        // Centres the dialog's window on the screen, as a dialog appears by default.
        canvas.translate((root.getWidth() - window.getWidth()) / 2f,
            (root.getHeight() - window.getHeight()) / 2f);
        window.draw(canvas);
        canvas.restore();
      }
    }
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
