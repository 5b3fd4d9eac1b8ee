/*
 * Describes one ad entry and loads and shows it according to its type. A TYPE_SELF entry
 * prefetches its image URL through Picasso and is shown by SelfAd. A TYPE_ADMOB entry keeps a
 * lazily created AdMob interstitial that preLoadData requests and showInterstitial displays, and
 * it reports results to an AdListener.
 */
package me.melretix.opt.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import me.melretix.opt.api.AdListener;
import me.melretix.opt.api.SelfAd;
import me.melretix.opt.api.Strategy;

public class AdItem {
    public static final int TYPE_SELF = 0;
    public static final int TYPE_ADMOB = 1;
    public static final int TYPE_FACEBOOK = 2;

    /**
     * Public fields are filled from outside; type selects which branch preLoadData and
     * showInterstitial take.
     */
    public String instId;
    public String bannerId;

    public int bannerWeight = 1;
    public int instWeight = 1;

    public int type = TYPE_SELF;
    public String instUrl;

    public String iconUrl;
    public String title;
    public String descript;

    public String pkgName;

    public int instWidth = 480;
    public int instHeight = 800;

    public boolean isLoaded = false;
    public boolean isInstalled = false;

    private InterstitialAd mAdmobInstAd;

    public void preLoadData(Context context) {
        if (type == TYPE_SELF) {
            // With no URL there is nothing to prefetch, so isLoaded stays false.
            if (TextUtils.isEmpty(instUrl)) {
                return;
            }
            Picasso.with(context).load(instUrl)
                    .fetch(new Callback() {
                        @Override
                        public void onSuccess() {
                            // Only a successful fetch into Picasso's cache sets the flag; errors
                            // leave it false.
                            isLoaded = true;
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
        if (type == TYPE_ADMOB) {
            if (mAdmobInstAd == null) {
                // Created once and reused; the unit ID comes from Strategy rather than from this
                // item.
                mAdmobInstAd = new InterstitialAd(context);
                mAdmobInstAd.setAdUnitId(Strategy.getInstance().getAdmobInstId());
            }
            try {
                // Skipping a request while one is in flight or already done makes repeated preload
                // calls harmless.
                if (!mAdmobInstAd.isLoading() && !mAdmobInstAd.isLoaded()) {
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("YOUR_TEST_DEVICE_ID")
                            .build();
                    mAdmobInstAd.loadAd(adRequest);
                }
            } catch (Exception ignored) {

            }
        }
    }

    public void showInterstitial(final Activity activity, final AdListener listener) {

        if (type == TYPE_SELF) {
            SelfAd selfAd = new SelfAd(activity, this, listener);
            // Self ads report their result synchronously from SelfAd.show's return value.
            boolean result = selfAd.show();
            if (listener != null) {
                if (result) {
                    listener.onAdShown();
                } else {
                    listener.onAdFailed();
                }
            }
        } else if (type == TYPE_ADMOB) {
            final InterstitialAd interstitialAd = mAdmobInstAd;
            if (interstitialAd == null) {
                if (listener != null) {
                    listener.onAdFailed();
                }
                return;
            }

            if (listener != null) {
                // From here on, AdMob's own callbacks drive the listener's shown and closed
                // events.
                interstitialAd.setAdListener(listener.getAdMobListener());
            }
            // If the ad is not yet loaded, this reports failure instead of waiting for the load.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        }
    }
}
