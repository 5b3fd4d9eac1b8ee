// Stands in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent), a service that is not
// rebuilt here: it only logs what the app tells it, with the members the app calls.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId + " in " + context.getClass().getSimpleName());
    }
}
