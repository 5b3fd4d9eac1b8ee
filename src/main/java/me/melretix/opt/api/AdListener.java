package me.melretix.opt.api;

/**
 * What an interstitial reports: shown, failed (nothing to show) and closed.
 */
public abstract class AdListener {

    public abstract void onAdClosed();

    public abstract void onAdShown();

    public abstract void onAdFailed();

    /**
     * An AdMob listener that forwards AdMob's callbacks to this one.
     */
    public com.google.android.gms.ads.AdListener getAdMobListener() {
        return new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                AdListener.this.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdListener.this.onAdFailed();
            }

            @Override
            public void onAdOpened() {
                AdListener.this.onAdShown();
            }
        };
    }
}
