package me.melretix.opt;

import android.content.BroadcastReceiver;
import android.support.v7.app.AppCompatActivity;

/**
 * AppCompat base of the screens that attach ads. It keeps the screen-off receiver that
 * AdManager.attachScreen registers, so detachScreen can unregister it.
 */
public class ScreenHost extends AppCompatActivity {

    private BroadcastReceiver screenOffReceiver;

    public BroadcastReceiver getScreenOffReceiver() {
        return screenOffReceiver;
    }

    public void setScreenOffReceiver(BroadcastReceiver screenOffReceiver) {
        this.screenOffReceiver = screenOffReceiver;
    }
}
