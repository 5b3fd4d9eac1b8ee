// Stands in for AdMob's interstitial (com.google.android.gms.ads.InterstitialAd), a service not
// reached here: it never has an ad. Each load ends at once with no fill, told to the listener
// set at that time; the load counts as running until the listener has heard.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
        Log.i("InterstitialAd", "no ad for unit " + adUnitId);
        loading = true;
        try {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        } finally {
            loading = false;
        }
    }

    public void show() {
        Log.i("InterstitialAd", "show called without a loaded ad in " + context);
    }
}
