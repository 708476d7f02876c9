/*
 * Runs the SDK end to end under Robolectric, printing the logged events and every text in the
 * game's window before and after hideAd.
 */
package com.gallavik;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavik.ad.NativeAdHelper;
import com.gallavik.utils.SPUtils;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Does the Unity game's part: starts the SDK, preloads, shows and hides a native ad, and prints
 * what the game's activity shows. Run it with: mvn -B test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void playTheGame() {
        // Android log output, including the LogUtils and Analytics lines, goes to the console.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // Init comes before the activity is built, so the tracker sees the game resume and holds
        // it as current.
        Xlab.init(app);
        // commit writes at once, so the ids are saved before loadAd reads them.
        app.getSharedPreferences(SPUtils.FILE_NAME, 0).edit().putString("ad_config", "{\"native\":\"native-1,native-2\"}").commit();
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        NativeAdHelper.loadAd();
        NativeAdHelper.showAd(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 16);
        // One simulated second covers the network's 200 ms answer, so the ad has loaded and shown
        // before anything is printed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("The game shows:");
        print(game.getWindow().getDecorView());

        NativeAdHelper.hideAd();
        System.out.println("After hideAd the game shows:");
        print(game.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Button extends TextView, so the ad's Close label prints too.
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
