// Stands in for AdMob's SDK entry (com.google.android.gms.ads.MobileAds): there is no SDK to
// start, so initialize only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        Log.i("MobileAds", "initialize for " + context.getPackageName() + ": no ad service");
    }
}
