// Stands in for AdMob's ad request (com.google.android.gms.ads.AdRequest): built by its Builder,
// it carries nothing, as the stand-in interstitial never asks a server. It holds the error code
// that interstitial reports.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
