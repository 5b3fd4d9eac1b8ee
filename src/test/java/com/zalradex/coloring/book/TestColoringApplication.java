package com.zalradex.coloring.book;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part in binding PublishService, which Android does and Robolectric does not: the
 * service is created and its binder handed to the app's bindService call. With -Dsdcard=DIR the
 * device's external storage is that folder, so the app's folder (DIR/zalradex) lasts from run to
 * run. Robolectric runs this class (robolectric.properties) in place of ColoringApplication,
 * which it extends unchanged.
 */
public class TestColoringApplication extends ColoringApplication {
  @Override
  public void onCreate() {
    if (System.getProperty("sdcard") != null) {
      ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("sdcard")));
    }
    Intent intent = new Intent(this, PublishService.class);
    PublishService service = Robolectric.buildService(PublishService.class, intent).create().get();
    shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
        intent, new ComponentName(this, PublishService.class), service.onBind(intent));
    super.onCreate();
  }
}
