/*
 * Parses a JSON ad configuration into AdItem entries and an AdMob interstitial id, and hands the
 * entries out in a weighted round-robin. Both methods are synchronized on the shared instance.
 * This lets a new configuration replace the list, and reset the counter, while other callers are
 * asking for the next ad.
 */
package me.melretix.opt.api;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import me.melretix.opt.model.AdItem;

/**
 * The interstitials to rotate, from the JSON ad configuration:
 * {"admobInstId": "...", "ads": [{"type": 0, "instWeight": 2, "instUrl": "...", ...}, ...]}
 * where each entry's keys are AdItem's public fields. getNextInterstitial hands the entries in
 * turn, each as many times in a row as its instWeight.
 */
public class Strategy {

    private static Strategy instance = new Strategy();

    private final List<AdItem> ads = new ArrayList<AdItem>();
    private String admobInstId;
    /**
     * The position in the weighted cycle; initByJson resets it, and getNextInterstitial keeps it
     * below the total weight.
     */
    private int turn = 0;

    public static Strategy getInstance() {
        return instance;
    }

    public synchronized void initByJson(String json) {
        // State is cleared first, so an empty or unparsable configuration leaves no ads and no
        // AdMob id from earlier.
        ads.clear();
        admobInstId = null;
        turn = 0;
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject config = new JSONObject(json);
            admobInstId = config.optString("admobInstId", null);
            JSONArray list = config.optJSONArray("ads");
            for (int i = 0; list != null && i < list.length(); i++) {
                // An entry that is not a JSON object throws here. The catch then drops every entry
                // read so far.
                JSONObject entry = list.getJSONObject(i);
                AdItem item = new AdItem();
                // A missing key leaves the field at the default that AdItem gives it.
                item.type = entry.optInt("type", item.type);
                item.instId = entry.optString("instId", null);
                item.bannerId = entry.optString("bannerId", null);
                item.instWeight = entry.optInt("instWeight", item.instWeight);
                item.bannerWeight = entry.optInt("bannerWeight", item.bannerWeight);
                item.instUrl = entry.optString("instUrl", null);
                item.iconUrl = entry.optString("iconUrl", null);
                item.title = entry.optString("title", null);
                item.descript = entry.optString("descript", null);
                item.pkgName = entry.optString("pkgName", null);
                item.instWidth = entry.optInt("instWidth", item.instWidth);
                item.instHeight = entry.optInt("instHeight", item.instHeight);
                ads.add(item);
            }
        } catch (JSONException e) {
            Log.w("Strategy", "bad ad configuration: " + e.getMessage());
            // Drops any partial list, so a broken configuration never rotates half of its ads. An
            // AdMob id parsed before the error stays set.
            ads.clear();
        }
    }

    /**
     * Never null: with no ad to rotate it hands an empty self ad, which has nothing to show.
     */
    public synchronized AdItem getNextInterstitial() {
        int total = 0;
        for (AdItem item : ads) {
            // Negative weights count as 0, so such entries are never handed out and cannot shrink
            // the cycle.
            total += Math.max(item.instWeight, 0);
        }
        if (total == 0) {
            return new AdItem();
        }
        // With weights A=2 and B=1 the total is 3. Slots 0 and 1 fall within A's 2, and slot 2
        // leaves 0 after subtracting 2, which is below B's 1, so the order is A, A, B, then it
        // repeats.
        int slot = turn % total;
        // Wrapping modulo the total keeps the counter small, so it never overflows over a long
        // session.
        turn = (turn + 1) % total;
        for (AdItem item : ads) {
            int weight = Math.max(item.instWeight, 0);
            if (slot < weight) {
                return item;
            }
            slot -= weight;
        }
        return new AdItem();
    }

    public String getAdmobInstId() {
        return admobInstId;
    }
}
