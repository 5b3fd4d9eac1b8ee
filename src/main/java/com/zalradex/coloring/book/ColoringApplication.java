/*
 * Sets up process-wide state at startup and serves it to the rest of the program through a static
 * instance. onCreate picks the storage directories and hands them to ColoringWork. Only in the
 * main process does it initialize the catalog and bind PublishService, whose binder later fills
 * publishService. It then builds a shared Picasso client and opens two SharedPreferences files
 * that back the typed get/put helpers and the comma-joined string lists.
 */
package com.zalradex.coloring.book;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.util.Label;
import com.zalradex.coloring.book.work.ColoringWork;
import com.facebook.FacebookSdk;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.melretix.opt.api.AdManager;

public class ColoringApplication extends Application implements ServiceConnection {
  /**
   * Null until initAppDir runs in onCreate; getAppDir and ColoringWork.baseDir depend on it having
   * been set.
   */
  public static String appDir;
  public static String picsDir;
  private static ColoringApplication instance;
  /**
   * Both preference handles stay null until onCreate assigns them, so every get/put helper below
   * throws a NullPointerException if called earlier.
   */
  private SharedPreferences defaultPrefs = null;
  private SharedPreferences postPrefs = null;
  private List<Label> items;
  private PublishService publishService;
  /**
   * Shared by the Picasso client, so at most three image loads run at once.
   */
  private ExecutorService executor = Executors.newFixedThreadPool(3);
  private Picasso client;

  public ColoringApplication() {
  }

  /**
   * Scans the running processes for the given pid and returns its name, or null when the list is
   * unavailable or no entry matches.
   */
  public static String getProcessName(Context context, int pid) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
    if (runningApps == null) {
      return null;
    }
    for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
      if (procInfo.pid == pid) {
        return procInfo.processName;
      }
    }
    return null;
  }

  public static void forcePortraitOnSmallScreen(Activity act) {
    int screenLayout = act.getResources().getConfiguration().screenLayout;

    // Screens below the large size class (small and normal) are locked to portrait, while large
    // and above may rotate.
    int currScreen = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

    if (currScreen < Configuration.SCREENLAYOUT_SIZE_LARGE) {
      act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  public static ColoringApplication getInstance() {
    return instance;
  }

  public static Context getAppContext() {
    return getInstance();
  }

  public static File getAppDir() {
    return new File(appDir);
  }

  /**
   * Tries a folder on external storage first; if mkdirs leaves no directory there, appDir switches
   * to the same folder name under internal files.
   */
  private void initAppDir() {
    appDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "zalradex";
    File appFileDir = new File(appDir);
    appFileDir.mkdirs();
    if (!appFileDir.isDirectory() || !appFileDir.exists()) {
      // sdcard不可用
      appDir = getFilesDir().getPath() + File.separator + "zalradex";
      appFileDir = new File(appDir);
      appFileDir.mkdirs();
    }

    appFileDir = new File(appDir);
    appFileDir.mkdirs();
  }

  /**
   * Must run after initAppDir because it builds on appDir; the fallback is a fixed path under
   * internal storage, not one derived from appDir.
   */
  private void initPicsDir() {
    picsDir = appDir + File.separator + "pics";
    File appFileDir = new File(picsDir);
    appFileDir.mkdirs();
    if (!appFileDir.isDirectory() || !appFileDir.exists()) {
      // sdcard不可用
      picsDir = getFilesDir().getPath() + File.separator + "zalradex" + File.separator + "pics";
      appFileDir = new File(picsDir);
      appFileDir.mkdirs();
    }
  }

  public int getInt(String key, int defValue) {
    return defaultPrefs.getInt(key, defValue);
  }

  public long getLong(String key, long defValue) {
    return defaultPrefs.getLong(key, defValue);
  }

  public Picasso getClient() {
    return client;
  }

  /**
   * Lists are stored as one comma-joined string, so an element that itself contains a comma comes
   * back split. Example: [a, b] is stored as a,b and read back as a new mutable [a, b]; a missing
   * key or empty stored string yields null, not an empty list.
   */
  public List<String> getStringList(String key) {
    String str = postPrefs.getString(key, null);

    if (!TextUtils.isEmpty(str)) {
      return new ArrayList<String>(Arrays.asList(str.split(",")));
    } else {
      return null;
    }
  }

  /**
   * A null or empty list is written as an empty string, which getStringList reads back as null;
   * commit writes synchronously on the calling thread.
   */
  public void putStringList(String key, List<String> list) {
    String joined = "";
    if (list != null && !list.isEmpty()) {
      joined = TextUtils.join(",", list.toArray());
    }

    SharedPreferences.Editor editor = postPrefs.edit();
    editor.putString(key, joined);
    editor.commit();
  }

  public void setItems(List<Label> items) {
    this.items = items;
  }

  public void setShowComment(boolean showComment) {
    putBoolean("show_comment", showComment);
  }

  public boolean getBoolean(String key, boolean defValue) {
    return defaultPrefs.getBoolean(key, defValue);
  }

  public void putInt(String key, int value) {
    SharedPreferences.Editor editor = defaultPrefs.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  public void putLong(String key, long value) {
    SharedPreferences.Editor editor = defaultPrefs.edit();
    editor.putLong(key, value);
    editor.commit();
  }

  public void putBoolean(String key, boolean value) {
    SharedPreferences.Editor editor = defaultPrefs.edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  public void setShowLikeOnFb(boolean showLikeOnFb) {
    putBoolean("show_like_on_fb", showLikeOnFb);
  }

  /**
   * Compares the current process name with the package name; an unknown name counts as not main,
   * which also skips the main-process setup in onCreate.
   */
  public boolean isMainProcess() {
    String processName = getProcessName(this, android.os.Process.myPid());
    return processName != null ? processName.equals(getPackageName()) : false;
  }

  public void setShowColorTipView(boolean showColorTip) {
    putBoolean("show_color_tip_view", showColorTip);
  }

  public boolean isShowComment() {
    return getBoolean("show_comment", false);
  }

  public boolean isShowLikeOnFb() {
    return getBoolean("show_like_on_fb", false);
  }

  public boolean isShowColorTipView() {
    return getBoolean("show_color_tip_view", true);
  }

  /**
   * Null until the service binding connects, and stays null in any process other than the main
   * one, since only that process binds.
   */
  public PublishService getPublishService() {
    return publishService;
  }

  public List<Label> getItems() {
    return items;
  }

  @Override
  public void onCreate() {
    // Assigned before anything else so getInstance and getAppContext already return this object to
    // the code run by the steps below.
    instance = this;
    super.onCreate();

    FacebookSdk.sdkInitialize(getApplicationContext(), null);
    initAppDir();
    initPicsDir();
    ColoringWork.baseDir = appDir;
    ColoringWork.cacheDir = picsDir;
    if (isMainProcess()) {
      LibraryCatalog.init(this);
      bindService(new Intent(this, PublishService.class), this, BIND_AUTO_CREATE);
    }

    client = new Picasso.Builder(this).executor(executor).build();
    // Flags use MODE_MULTI_PROCESS because onCreate runs in each process of the app; post lists go
    // to a separate private file.
    defaultPrefs = getSharedPreferences(getPackageName(), MODE_MULTI_PROCESS);
    postPrefs = getSharedPreferences("posts", MODE_PRIVATE);
    AdManager.getInstance().init(this);
  }

  @Override
  public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    PublishService.LocalBinder localbinder = (PublishService.LocalBinder) iBinder;
    this.publishService = localbinder.getService();
  }

  @Override
  public void onServiceDisconnected(ComponentName componentName) {

  }
}
