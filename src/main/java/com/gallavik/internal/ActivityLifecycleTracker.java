/*
 * Xlab.init registers it for the whole application, and it holds one process-wide reference that
 * AdUtils.isGameActivity reads to decide where ads may go.
 */
package com.gallavik.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the activity that resumed last, until it is destroyed.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static Activity sCurrentActivity;

    public static Activity getCurrentActivity() {
        return sCurrentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sCurrentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the current activity clears it: destroying an older one leaves a newer current
        // activity in place, and a paused activity stays current.
        if (sCurrentActivity == activity) {
            sCurrentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
