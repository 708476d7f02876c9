/*
 * Checks the ad code makes before loading or showing: which configured unit id comes next, whether
 * a network is up, and whether the resumed activity is the Unity game's.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gallavik.Xlab;
import com.gallavik.backstage.backstageControlMean;
import com.gallavik.backstage.jsondata.AdConfig;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;

import org.json.JSONObject;

public class AdUtils {

    /**
     * "ad_config" lists the ids of each type under the type's name, comma-separated. Each call
     * returns the next id in turn, moving step places; "" when none is saved.
     */
    public static String getMoreId(String type, int step) {
        try {
            // A type missing from the config, or config that isn't JSON, throws into the catch and
            // yields ""; an empty value splits into one empty id.
            String[] ids = backstageControlMean.getJSONString(new JSONObject(AdConfig.getData()), type).split(",");
            long position = SPUtils.getLong(type + "_id_position", 0);
            // The counter is saved before indexing, so with ids "n1,n2" and step 1, calls give n1
            // (0), n2 (1), n1 (2 % 2).
            SPUtils.put(type + "_id_position", position + step);
            return ids[(int) (position % ids.length)].trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean canShowAd(String tag, String adName) {
        ConnectivityManager manager = (ConnectivityManager) Xlab.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, so null and disconnected both count as offline.
        if (info == null || !info.isConnected()) {
            LogUtils.d(tag + "canShowAd." + adName + " not shown: no network");
            return false;
        }
        return true;
    }

    public static boolean isGameActivity() {
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        // The class name must match exactly, so a subclass of the Unity activity does not count.
        return activity != null && activity.getClass().getName().equals(AppUtils.getUnityActivityName());
    }
}
