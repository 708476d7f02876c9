/*
 * Reads load-retry settings from the JSON string stored under "ad_config" in SPUtils. Each getter
 * parses that string afresh and returns the integer under its key. It falls back to the matching
 * constant when the string is missing, is not valid JSON, or holds no integer for the key.
 * NativeAdHelper reads all three after every failed load.
 */
package com.gallavik.backstage.jsondata;

import com.gallavik.backstage.backstageControlMean;
import com.gallavik.utils.SPUtils;

import org.json.JSONObject;

public class AdConfig {

    /**
     * The default 0 leaves retries off, since only 1 enables them.
     */
    public static final int isNeedTryLoadAgain = 0;

    /**
     * Default delay between a failed load and its retry, in milliseconds.
     */
    public static final int tryLoadCD = 3000;

    /**
     * By default at most one retry is allowed.
     */
    public static final int tryMaxLoad = 1;

    public static String getData(){
        return SPUtils.getString("ad_config");
    }


    public static int getNeedTry(){
        int data;
        try {
            JSONObject ad = new JSONObject(getData());
            String switchString = backstageControlMean.getJSONString(ad, "tryLoadSwitch");
            data = Integer.parseInt(switchString);
        } catch (Exception e) {
            data = isNeedTryLoadAgain;
        }
        return data;
    }

    public static int getTryMaxLoad(){
        int data;
        try {
            JSONObject ad = new JSONObject(getData());
            String maxLoadString = backstageControlMean.getJSONString(ad, "tryMaxLoad");
            data = Integer.parseInt(maxLoadString);
        } catch (Exception e) {
            data = tryMaxLoad;
        }
        return data;
    }

    /**
     * Callers use this as a delay in milliseconds. On any failure it returns tryLoadCD.
     */
    public static int getTryLoadCD(){
        int data;
        try {
            JSONObject ad = new JSONObject(getData());
            String loadCdString = backstageControlMean.getJSONString(ad, "tryLoadCD");
            data = Integer.parseInt(loadCdString);
        } catch (Exception e) {
            data = tryLoadCD;
        }
        return data;
    }

}
