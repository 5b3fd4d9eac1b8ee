/*
 * Serves interstitial ads from a single shared instance that holds one current ad at a time. init
 * stores the application context, initialises the SDK and online config, builds the Strategy from
 * the joined config text and preloads the first ad. show displays that captured ad through a
 * wrapping listener; whenever the ad closes or fails, the wrapper asks Strategy for the next
 * interstitial and preloads it. attachScreen and detachScreen register and remove a screen-off
 * receiver kept on the ScreenHost.
 */
package me.melretix.opt.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.umeng.onlineconfig.OnlineConfigAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.melretix.opt.ScreenHost;
import me.melretix.opt.model.AdItem;

public class AdManager {

    private static AdManager instance = new AdManager();
    private Context appContext;
    private Object lock = new Object();

    private AdItem currentAd;
    private boolean checked = false;
    private long lastShownTime = 0;

    private AdManager() {

    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Joins the online config values "config0" to "config{count-1}", each trimmed, with empty
     * values skipped. For example, config_count "3" reads config0, config1 and config2. If
     * config_count is empty, only config0 is read. Any exception, such as a non-numeric count,
     * returns null.
     */
    public static String readConfigParams(Context context) {
        String key;
        String value;
        String cfg = null;
        try {
            int count = 1;
            key = "config_count";
            value = OnlineConfigAgent.getInstance().getConfigParams(context, key);
            if (!TextUtils.isEmpty(value) && value.trim().length() != 0) {
                count = Integer.parseInt(value);
            }

            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < count; i++) {
                key = "config" + i;
                value = OnlineConfigAgent.getInstance().getConfigParams(context, key);
                if (!TextUtils.isEmpty(value)) {
                    buffer.append(value.trim());
                }
            }
            cfg = buffer.toString();
        } catch (Exception ignored) {

        }

        return cfg;
    }

    private void registerScreenOffReceiver(ScreenHost screenHost) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // The receiver is stored on the host so that detachScreen can later unregister the same
        // instance.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen-off events are received but currently trigger nothing.
                if (System.currentTimeMillis() - lastShownTime < 10 * 1000) {
                }
            }
        };
        screenHost.registerReceiver(receiver, filter);
        screenHost.setScreenOffReceiver(receiver);
    }


    public void show(final Activity activity, final AdListener listener) {

        // Captures the ad at call time, because the wrapper's callbacks replace currentAd with the
        // next one.
        final AdItem ad = currentAd;
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }

                // Advancing on close means each shown ad is followed by a freshly preloaded one;
                // appContext must already be set by init.
                currentAd = Strategy.getInstance().getNextInterstitial();
                currentAd.preLoadData(appContext);
            }

            @Override
            public void onAdShown() {
                lastShownTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onAdShown();
                }
            }

            @Override
            public void onAdFailed() {
                if (listener != null) {
                    listener.onAdFailed();
                }

                currentAd = Strategy.getInstance().getNextInterstitial();
                currentAd.preLoadData(appContext);
            }
        };

        // A missing ad or a block goes through the wrapper's failure path, so rotation still
        // advances and the caller still gets onAdFailed.
        if (ad == null || shouldBlockAd()) {
            adListener.onAdFailed();
        } else {
            ad.showInterstitial(activity, adListener);
        }
    }

    public void init(Context appContext) {
        this.appContext = appContext;

        SdkInitializer.getInstance().init(appContext);
        OnlineConfigAgent.getInstance().updateOnlineConfig(appContext);

        // Reads the config right after requesting an update, so it may see values cached earlier.
        String jsonCfg = readConfigParams(appContext);
        synchronized (lock) {
            Strategy.getInstance().initByJson(jsonCfg);
            currentAd = Strategy.getInstance().getNextInterstitial();
            currentAd.preLoadData(appContext);
        }
    }

    public void attachScreen(ScreenHost screenHost) {
        // Only preloads if init has not already produced an ad; this uses the screen host as the
        // Context.
        if (currentAd == null) {
            currentAd = Strategy.getInstance().getNextInterstitial();
            currentAd.preLoadData(screenHost);
        }
        registerScreenOffReceiver(screenHost);
    }

    public Context getContext() {
        return this.appContext;
    }

    public void detachScreen(ScreenHost screenHost) {
        if (screenHost.getScreenOffReceiver() != null) {
            screenHost.unregisterReceiver(screenHost.getScreenOffReceiver());
        }
    }

    public boolean shouldBlockAd() {
        // Defaults to blocking: it stays true when a date parse fails or the config value is
        // empty.
        boolean result = true;
        if (!checked) {
            try {
                // Before the cut-off date the online config decides; afterwards ads are never blocked.
                String blockDate = "2017121901";
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
                Date dateFormat = format.parse(blockDate);
                long blockDateMills = dateFormat.getTime();

                if (System.currentTimeMillis() < blockDateMills) {
                    String strValue = OnlineConfigAgent.getInstance().getConfigParams(appContext, "blockad12");
                    if (!TextUtils.isEmpty(strValue)) {
                        // Boolean.parseBoolean treats only "true", in any case, as true, so any
                        // other non-empty value unblocks.
                        result = Boolean.parseBoolean(strValue);
                    }
                } else {
                    result = false;
                }
            } catch (Exception ignored) {

            }
        }

        return result;
    }
}
