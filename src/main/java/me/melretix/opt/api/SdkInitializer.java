/*
 * Holds one eager shared instance whose init starts Google Mobile Ads, which the interstitials
 * need before they load.
 */
package me.melretix.opt.api;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the ad SDKs the interstitials use.
 */
public class SdkInitializer {

    private static SdkInitializer instance = new SdkInitializer();

    public static SdkInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is passed so that the SDK never holds on to an activity.
        MobileAds.initialize(context.getApplicationContext());
    }
}
