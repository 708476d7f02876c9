// Stand-in for the analytics service, which cannot be had here: it logs each event it is given.
package analytics;

import android.util.Log;

import java.util.Map;

public class Analytics {
    public static final String TAG = "Analytics";

    public static void onEvent(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }
}
