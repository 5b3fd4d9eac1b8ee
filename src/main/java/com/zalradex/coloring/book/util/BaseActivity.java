package com.zalradex.coloring.book.util;

import android.os.Bundle;

import me.melretix.opt.ScreenHost;
import me.melretix.opt.api.AdManager;

/**
 * AppCompat screen that attaches itself to the ad manager while it exists.
 */
public class BaseActivity extends ScreenHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.getInstance().attachScreen(this);
    }

    @Override
    protected void onDestroy() {
        AdManager.getInstance().detachScreen(this);
        super.onDestroy();
    }
}
