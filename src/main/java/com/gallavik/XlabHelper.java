/*
 * Forwards custom analytics events to Analytics.onEvent, either with no parameters or with exactly
 * one name-value pair.
 */
package com.gallavik;

import java.util.Collections;

import analytics.Analytics;

public class XlabHelper {

    public static void onEventCustom(String event) {
        Analytics.onEvent(event, Collections.emptyMap());
    }

    public static void onEventCustom(String event, String paramName, String paramValue) {
        Analytics.onEvent(event, Collections.singletonMap(paramName, paramValue));
    }
}
