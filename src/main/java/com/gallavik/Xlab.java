package com.gallavik;

import android.app.Application;
import android.content.Context;

import com.gallavik.internal.ActivityLifecycleTracker;

public class Xlab {
    private static Context sContext;

    /**
     * The host calls this first: NativeAdHelper builds its container from getContext().
     */
    public static void init(Application application) {
        sContext = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }

    public static Context getContext() {
        return sContext;
    }
}
