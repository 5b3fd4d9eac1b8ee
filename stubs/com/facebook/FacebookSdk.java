// Stands in for FacebookSdk of the Facebook Android SDK (a sign-in and posting service): it only
// remembers that the app initialised it; nothing connects to Facebook.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public interface InitializeCallback {
        void onInitialized();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static void sdkInitialize(Context context) {
        sdkInitialize(context, null);
    }

    public static synchronized void sdkInitialize(Context context, InitializeCallback callback) {
        applicationContext = context.getApplicationContext();
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
