/*
 * Opens "xlab_sp" through the context that Xlab.init saves, so init must run first.
 */
package com.gallavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallavik.Xlab;

/**
 * The SDK's one SharedPreferences file; the saved config ("ad_config", "native_config", "NTV_CD")
 * is read from it.
 */
public class SPUtils {
    public static final String FILE_NAME = "xlab_sp";

    private static SharedPreferences sp() {
        return Xlab.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing string reads as "" rather than null.
        return sp().getString(key, "");
    }

    public static long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void put(String key, long value) {
        // apply writes to disk in the background, but the next read already sees the new value.
        sp().edit().putLong(key, value).apply();
    }
}
