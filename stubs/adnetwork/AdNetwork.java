// Stand-in for the ad network that serves native ads, which cannot be had here.
package adnetwork;

import android.os.Handler;
import android.os.Looper;

/**
 * Answers a request on the main looper a moment later: a native ad whose title and body are made
 * from the unit id, with a solid-colour icon, or an error for an empty id.
 */
public class AdNetwork {
    public static final long ANSWER_DELAY = 200;

    public interface Callback {
        void onAd(String title, String body, int iconColor);

        void onError(String message);
    }

    public static void requestNativeAd(String unitId, Callback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (unitId.isEmpty()) {
                callback.onError("no fill: empty unit id");
            } else {
                callback.onAd("Ad " + unitId, "Sponsored content for " + unitId, 0xFF000000 | unitId.hashCode());
            }
        }, ANSWER_DELAY);
    }
}
