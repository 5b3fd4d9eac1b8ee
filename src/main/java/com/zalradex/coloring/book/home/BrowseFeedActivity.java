/*
 * Shows a web page, passed as the "url" intent extra, in a WebView. The page stays hidden behind a
 * progress view until its first load finishes. The toolbar menu offers share, reload and, only
 * when a "post_id" extra was passed, remove. onCreate reads both extras before initWebView runs,
 * because the WebView starts loading pageUrl at once and the menu later checks postId. Removing
 * asks for confirmation first. It then sends a Graph API delete for the post, drops the post id
 * from the stored list of published works and closes the screen.
 */
package com.zalradex.coloring.book.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalradex.coloring.book.ColoringApplication;
import com.zalradex.coloring.book.R;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.umeng.analytics.MobclickAgent;
import me.melretix.opt.ScreenHost;

import java.util.List;

public class BrowseFeedActivity extends ScreenHost {
  private WebView webView;
  private View progressView;
  private String pageUrl;
  private String postId;
  private static final String LOG_TAG = BrowseFeedActivity.class.getName();
  private Toolbar toolbar;

  @SuppressLint("SetJavaScriptEnabled")
  private void initWebView() {
    webView = (WebView) findViewById(R.id.webview);
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setWebViewClient(new BrowseFeedWebClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(pageUrl);
    webView.setVisibility(View.INVISIBLE);
    webView.getSettings().setSavePassword(false);
    webView.getSettings().setSaveFormData(false);
    webView.setFocusable(true);
    webView.setFocusableInTouchMode(true);
    // A touch on the page takes focus first, so text fields inside it can receive keyboard input.
    // Returning false leaves the touch to the WebView for scrolling and link clicks.
    webView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (!v.hasFocus()) {
          v.requestFocus();
        }
        return false;
      }
    });
  }

  private void showRemoveDialog() {
    MaterialDialog dialog = new MaterialDialog.Builder(this)
        .content(R.string.confirm_to_rm)
        .positiveText(R.string.yes)
        .cancelable(true)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            // The list is read under the same key ShareActivity uses. The removal runs only when a
            // post id was passed and a stored list exists. Either way, the dialog closes and the
            // activity finishes.
            List<String> postIds = ColoringApplication.getInstance().getStringList(ShareActivity.PUBLISHED_ART_WORK_KEY);
            if (!TextUtils.isEmpty(postId) && postIds != null) {
              // do remove action
              GraphRequest.newDeleteObjectRequest(AccessToken.getCurrentAccessToken(), postId, null).executeAsync();
              // List.remove(Object) drops only the first matching entry, so any duplicate id stays
              // in the stored list.
              postIds.remove(postId);
              ColoringApplication.getInstance().putStringList(ShareActivity.PUBLISHED_ART_WORK_KEY, postIds);
            }
            dialog.dismiss();
            BrowseFeedActivity.this.finish();
          }
        })
        .negativeText(R.string.no)
        .onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            dialog.dismiss();
          }
        }).build();
    // The animation style has to be on the window attributes before show() for the opening
    // transition to use it.
    dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
    dialog.show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // ADJUST_RESIZE shrinks the layout while the keyboard is open, so a focused field in the page
    // stays in view.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    pageUrl = getIntent().getStringExtra("url");
    postId = getIntent().getStringExtra("post_id");
    // The Graph delete request in showRemoveDialog needs an initialized Facebook SDK, so it is
    // initialized here if the application has not done it.
    if (!FacebookSdk.isInitialized()) {
      Log.d(LOG_TAG,
          "Facebook SDK not initialized. Make sure you call sdkInitialize inside your Application's onCreate method.");
      FacebookSdk.sdkInitialize(getApplicationContext());
    }
    setContentView(R.layout.fb_feed_browser_layout);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowHomeEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.details);
    progressView = findViewById(R.id.progress);
    initWebView();
  }

  private class BrowseFeedWebClient extends WebViewClient {
    /**
     * Returning false keeps every link inside this WebView instead of handing it to another app.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Load all URLs in the WebView.
      return false;
    }

    /**
     * Only initWebView hides the WebView. So on reloads and link clicks, the progress view appears
     * over the page that is already visible.
     */
    @Override public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      progressView.setVisibility(View.GONE);
      webView.setVisibility(View.VISIBLE);
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      progressView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.feed_menu, menu);
    // The remove action only makes sense for a known post, so it is hidden when no post id came
    // with the intent.
    if (TextUtils.isEmpty(postId)) {
      menu.findItem(R.id.removeButton).setVisible(false);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.shareButton:
        MobclickAgent.onEvent(this, "share_btn");
        // Shares the page URL as plain text through a chooser, not the page content.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/*");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, pageUrl);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_to)));
        break;
      case R.id.reloadButton:
        MobclickAgent.onEvent(this, "reload_btn");
        webView.loadUrl(pageUrl);
        break;
      case R.id.removeButton:
        MobclickAgent.onEvent(this, "remove_btn");
        showRemoveDialog();
        break;
      default:
        break;
    }
    // Every handled case still falls through to the superclass, whose result is returned.
    return super.onOptionsItemSelected(item);
  }
}
