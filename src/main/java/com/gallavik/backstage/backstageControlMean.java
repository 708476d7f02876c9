package com.gallavik.backstage;

import org.json.JSONException;
import org.json.JSONObject;

public class backstageControlMean {

    /**
     * The key's value as a string; a missing key throws, so callers fall back.
     */
    public static String getJSONString(JSONObject json, String key) throws JSONException {
        return json.getString(key);
    }
}
