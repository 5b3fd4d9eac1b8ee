// Stands in for AdMob's ad listener (com.google.android.gms.ads.AdListener): the callbacks the
// app's ad code forwards; the stand-in ads only ever call onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
