/*
 * Reads native ad settings from the JSON string stored under "native_config" in SPUtils. Each
 * getter parses it afresh and falls back to a fixed default when the string or key cannot be read
 * or parsed.
 */
package com.gallavik.backstage.jsondata;

import com.gallavik.backstage.backstageControlMean;
import com.gallavik.utils.SPUtils;

import org.json.JSONObject;

public class NativeConfig {

    /**
     * This fallback is already in milliseconds and is returned as is, while configured values are
     * in seconds.
     */
    private static final int gameCD = 500;

    public static String getData(){
        return SPUtils.getString("native_config");
    }

    public static int getIsHideIcon(){
        int hideIconData;
        try {
            JSONObject ad = new JSONObject(getData());
            String hideIconString = backstageControlMean.getJSONString(ad, "hideIicon");
            hideIconData = Integer.parseInt(hideIconString);
        } catch (Exception e) {
            // Missing or unreadable config gives 0.
            hideIconData = 0;
        }
        return hideIconData;
    }

    public static int getGameCD() {
        int gameCdData;
        try {
            JSONObject ad = new JSONObject(getData());
            String gameCdString = backstageControlMean.getJSONString(ad, "gameCD");
            // Configured seconds become milliseconds; e.g. "3" gives 3000.
            gameCdData = Integer.parseInt(gameCdString)*1000;
        } catch (Exception e) {
            gameCdData = gameCD;
        }
        return gameCdData;
    }


    public static String onlyOneAd() {
        String onlyOneAdData;
        try {
            JSONObject ad = new JSONObject(getData());
            onlyOneAdData = backstageControlMean.getJSONString(ad, "onlyOneAd");
        } catch (Exception e) {
            // Defaulting to "1" keeps the single-ad check in NativeAdHelper.showAd active when no
            // config is stored.
            onlyOneAdData = "1";
        }
        return onlyOneAdData;
    }
}
