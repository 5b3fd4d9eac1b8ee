/*
 * Bound service that shares a picture to a Facebook page through the Graph API and reports the
 * outcome as a notification. ColoringApplication binds it and reaches it through LocalBinder.
 * sharePhoto starts an async upload and cancelShare detaches and cancels it. Both success and
 * failure end in showShareNotification, whose tap action comes from getShareIntent.
 */
package com.zalradex.coloring.book;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;

import java.io.File;

public class PublishService extends Service {

  private GraphRequestAsyncTask uploadTask;
  private GraphRequest shareRequest;

  public PublishService() {
  }

  /**
   * Opens the page in the installed Facebook app when possible. Versions at or above a fixed
   * version code get a deep link wrapping the page's web address, and older ones get a page deep
   * link by id. If the app is missing, getPackageInfo throws and the plain web address is used
   * instead.
   */
  public Intent getShareIntent(Context context) {
    Intent intent;
    try {
      PackageManager manager = context.getPackageManager();
      PackageInfo info = manager.getPackageInfo("com.facebook.katana", 0);
      if (info.versionCode >= 3002850) { //newer versions of fb app
        String sURL =
            "https://www.facebook.com/Sample-Art-Page-YOUR_PAGE_ID";
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + sURL));
      } else { //older versions of fb app
        String sURL =
            "YOUR_PAGE_ID";
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + sURL));
      }
    } catch (Exception e) {
      String sURL =
          "https://www.facebook.com/Sample-Art-Page-YOUR_PAGE_ID";
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
    }
    return intent;
  }

  /**
   * Clearing the callback first means a response that still arrives reaches neither the caller's
   * listener nor the notification; the task is then interrupted if it is running.
   */
  public void cancelShare() {
    try {
      if (shareRequest != null) {
        shareRequest.setCallback(null);
      }

      if (uploadTask != null) {
        uploadTask.cancel(true);
        uploadTask = null;
      }
    } catch (Exception e) {
    }
  }

  public void sharePhoto(File file, GraphRequest.OnProgressCallback listener) {
    try {
      shareRequest =
          GraphRequest.newUploadPhotoRequest(AccessToken.getCurrentAccessToken(),
              "/YOUR_PAGE_ID/photos", file, null, null,
              new GraphRequest.OnProgressCallback() {
                @Override public void onProgress(long current, long max) {
                  try {
                    if (listener != null) listener.onProgress(current, max);
                  } catch (Exception e) {
                  }
                }

                @Override public void onCompleted(GraphResponse sResponse) {
                  try {
                    if (listener != null) listener.onCompleted(sResponse);
                  } catch (Exception e) {
                  }

                  // Success means only that the Graph response carries no error.
                  showShareNotification(sResponse.getError() == null);
                }
              });
      uploadTask = shareRequest.executeAsync();
    } catch (Exception e) {
      // Failures while building or starting the request also notify, so a request that never
      // starts still gets a failure notification.
      showShareNotification(false);
    }
  }

  public void showShareNotification(boolean isSuc) {
    NotificationManager mNotifyMgr =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(this);
    String title = (isSuc) ? getString(R.string.share_success) : getString(R.string.share_fail);
    String content =
        (isSuc) ? getString(R.string.shared_to_zalradex) : getString(
            R.string.share_to_zalradex_fail);
    notiBuilder.setContentTitle(title).setContentText(content);

    notiBuilder.setSmallIcon(R.mipmap.ic_launcher);
    Intent intent = getShareIntent(ColoringApplication.getInstance());
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    PendingIntent contentIntent =
        PendingIntent.getActivity(ColoringApplication.getInstance(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
    notiBuilder.setContentIntent(contentIntent);
    notiBuilder.setAutoCancel(true);

    notiBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

    // A fixed id of 0 means each new result replaces the previous notification instead of
    // stacking.
    mNotifyMgr.notify(0, notiBuilder.build());
  }

  @Override
  public IBinder onBind(Intent intent) {
    return new LocalBinder();
  }

  public class LocalBinder extends Binder {
    public PublishService getService() {
      return PublishService.this;
    }
  }
}
