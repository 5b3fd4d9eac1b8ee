/*
 * Shows one AdItem as a title-less dialog with the image scaled to fit the screen and a close
 * label in its corner. show reads the image before creating any dialog, so a failure returns false
 * with nothing on screen. Tapping the image and tapping close both end in dismiss, which fires the
 * single dismiss listener that reports onAdClosed.
 */
package me.melretix.opt.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalradex.coloring.book.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import me.melretix.opt.model.AdItem;

/**
 * The app's own interstitial: a dialog over the activity with the ad's image. A tap on the image
 * opens the advertised app's store page. Closing the dialog, either way, reports onAdClosed; shown
 * or failed is told by the caller from show()'s result.
 */
public class SelfAd {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Activity activity;
    private final AdItem item;
    private final AdListener listener;

    public SelfAd(Activity activity, AdItem item, AdListener listener) {
        this.activity = activity;
        this.item = item;
        this.listener = listener;
    }

    /**
     * Shows the dialog; false when the activity is going away or the image cannot be read from its
     * local file or asset (there is no network fetch).
     */
    public boolean show() {
        // A finishing activity cannot usefully host a dialog, so the ad counts as not shown.
        if (activity.isFinishing()) {
            return false;
        }
        Bitmap image = loadImage(item.instUrl);
        if (image == null) {
            return false;
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // For a 1080×1920 screen and a 1200×800 ad, the ratios are 972/1200 = 0.81 and 1728/800 =
        // 2.16. The smaller, 0.81, wins, giving a 972×648 frame within 90% of each side.
        float scale = Math.min(0.9f * metrics.widthPixels / item.instWidth,
                0.9f * metrics.heightPixels / item.instHeight);
        // Capping at 1 means the ad is never enlarged. A 600×1000 ad on that screen stays at
        // 600×1000.
        scale = Math.min(scale, 1f);
        FrameLayout frame = new FrameLayout(activity);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(image);
        imageView.setContentDescription(item.title);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store page opens before dismiss. Dismissing then reports onAdClosed through
                // the dismiss listener, so a tap also counts as closing.
                openStorePage();
                dialog.dismiss();
            }
        });
        // The frame size comes from the configured instWidth and instHeight, not from the bitmap.
        // FIT_CENTER then fits the decoded image inside that box, keeping its aspect ratio.
        frame.addView(imageView, new FrameLayout.LayoutParams(
                (int) (item.instWidth * scale), (int) (item.instHeight * scale)));

        TextView close = new TextView(activity);
        close.setText(R.string.ads_close);
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        // Converts 8 dp to pixels. At density 2 this gives 16 px of side padding and 8 px above
        // and below.
        int pad = (int) (8 * metrics.density);
        close.setPadding(pad, pad / 2, pad, pad / 2);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // TOP | END places the close label in the top corner on the reading-end side, over the
        // image.
        frame.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        dialog.setContentView(frame);
        // Cancelling with the back key also dismisses a dialog, so this listener reports the close
        // whichever way the dialog goes away.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        dialog.show();
        return true;
    }

    private void openStorePage() {
        // An item without a package name makes the tap simply close the dialog.
        if (item.pkgName == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.pkgName));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("SelfAd", "no store app for " + item.pkgName);
        }
    }

    /**
     * Reads "file:///android_asset/..." from the assets, "file://..." or a plain path from the
     * file system; any other address gives null.
     */
    private Bitmap loadImage(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        // The asset prefix is checked first because it also uses the file scheme. Otherwise it
        // would be treated as a file path and not found.
        if (url.startsWith(ASSET_PREFIX)) {
            try (InputStream in = activity.getAssets().open(url.substring(ASSET_PREFIX.length()))) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
        Uri uri = Uri.parse(url);
        String path = uri.getScheme() == null ? url : "file".equals(uri.getScheme()) ? uri.getPath() : null;
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
