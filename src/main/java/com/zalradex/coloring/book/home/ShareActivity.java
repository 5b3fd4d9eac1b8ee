/*
 * Previews an exported image file and offers two ways out: a system share sheet, or publishing
 * through the application's PublishService. While publishing, a progress bar and a cancel button
 * are shown and the publish button is disabled. On success, the returned post id is appended to a
 * stored string list, and BrowseFeedActivity opens on that post.
 */
package com.zalradex.coloring.book.home;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.umeng.analytics.MobclickAgent;
import com.zalradex.coloring.book.ColoringApplication;
import com.zalradex.coloring.book.PublishService;
import com.zalradex.coloring.book.R;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the exported image ("path") of a drawing ("drawing"), shares it through the system chooser
 * and publishes it to the app's page. A published post is remembered in PUBLISHED_ART_WORK_KEY and
 * opened in BrowseFeedActivity.
 */
public class ShareActivity extends AppCompatActivity {
  /**
   * Preference key of the list of published post ids, kept in ColoringApplication's string-list
   * storage.
   */
  static final String PUBLISHED_ART_WORK_KEY = "PUBLISHED_ART_WORK_KEY";
  private static final String LOG_TAG = "ShareActivity";

  private File imageFile;
  private ProgressBar progressBar;
  private View publishButton;
  private View cancelButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_share);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // Shows only the up arrow, without the app icon; the click is handled in
    // onOptionsItemSelected.
    getSupportActionBar().setDisplayShowHomeEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // The "path" extra is required here. Its file is decoded at full size for the preview.
    imageFile = new File(getIntent().getStringExtra("path"));
    ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
    progressBar = (ProgressBar) findViewById(R.id.publish_progress);
    publishButton = findViewById(R.id.publish_button);
    cancelButton = findViewById(R.id.cancel_button);

    findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        shareImage();
      }
    });
    publishButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        publish();
      }
    });
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Stops the share when a service exists, and hides the progress UI in either case.
        PublishService service = ColoringApplication.getInstance().getPublishService();
        if (service != null) {
          service.cancelShare();
        }
        showPublishing(false);
      }
    });
  }

  void shareImage() {
    // The authority must match a FileProvider the app declares as package name plus
    // ".fileprovider". If it does not, getUriForFile throws IllegalArgumentException.
    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("image/jpeg");
    intent.putExtra(Intent.EXTRA_STREAM, uri);
    // The grant lets the chosen app read the content URI without any storage permission of its
    // own.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
  }

  void publish() {
    PublishService service = ColoringApplication.getInstance().getPublishService();
    // Without a service, only a toast appears, and the progress UI is never shown.
    if (service == null) {
      Toast.makeText(this, R.string.share_to_zalradex_fail, Toast.LENGTH_SHORT).show();
      return;
    }
    // The bar spins indeterminately until the first progress report arrives.
    showPublishing(true);
    service.sharePhoto(imageFile, new GraphRequest.OnProgressCallback() {
      @Override
      public void onProgress(final long current, final long max) {
        // Views are changed only through runOnUiThread here, whatever thread reports progress.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            progressBar.setIndeterminate(false);
            // Converts bytes to a percent, e.g. 150 of 600 gives 25. The long multiply avoids int
            // overflow on large files, and a max of 0 shows 0.
            progressBar.setProgress(max > 0 ? (int) (current * 100 / max) : 0);
          }
        });
      }

      @Override
      public void onCompleted(GraphResponse response) {
        // The progress UI is hidden on success and on error alike. An error is only logged.
        showPublishing(false);
        if (response.getError() != null) {
          Log.d(LOG_TAG, "publish failed: " + response.getError().getErrorMessage());
          return;
        }
        JSONObject result = response.getJSONObject();
        // Prefers "post_id", falls back to "id", and gives an empty string if neither is present.
        String postId = result.optString("post_id", result.optString("id"));
        // A missing list starts empty. The new id is appended and the whole list is stored back
        // under the same key.
        List<String> ids = ColoringApplication.getInstance().getStringList(PUBLISHED_ART_WORK_KEY);
        if (ids == null) {
          ids = new ArrayList<String>();
        }
        ids.add(postId);
        ColoringApplication.getInstance().putStringList(PUBLISHED_ART_WORK_KEY, ids);
        Intent intent = new Intent(ShareActivity.this, BrowseFeedActivity.class);
        // The feed screen gets both the post's page URL and the bare id.
        intent.putExtra("url", "https://www.facebook.com/" + postId);
        intent.putExtra("post_id", postId);
        startActivity(intent);
      }
    });
  }

  private void showPublishing(boolean publishing) {
    // Resets to indeterminate so the next publish starts spinning until real progress arrives.
    progressBar.setIndeterminate(true);
    progressBar.setVisibility(publishing ? View.VISIBLE : View.GONE);
    cancelButton.setVisibility(publishing ? View.VISIBLE : View.GONE);
    // Disabling the button stops a second upload from starting while one is running.
    publishButton.setEnabled(!publishing);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }
}
