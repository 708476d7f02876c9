/*
 * Drives NativeAdHelper in a Unity activity under Robolectric, checking the events it logs to
 * Analytics and the text it puts in the activity's window. Each test resets the helper's and the
 * tracker's static fields and saves two native ids, n1 and n2. Tests step the main looper by hand,
 * so the network's 200 ms answers and any delayed retries happen only inside idle. The xhdpi
 * qualifier fixes the density at 2, and the layout sizes depend on it.
 */
package com.gallavik.ad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.gallavik.Xlab;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.SPUtils;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import analytics.Analytics;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class NativeAdHelperTest {
    private static final int BOTTOM = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    /**
     * The SDK's preferences file, which tests write config into before a test and sometimes
     * partway through one.
     */
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Xlab.init(app);
        sp = app.getSharedPreferences(SPUtils.FILE_NAME, 0);
        // Two ids, so the ads are served in turn: n1, n2, then n1 again.
        sp.edit().putString("ad_config", "{\"native\":\"n1,n2\"}").commit();
        // NativeAdHelper and the tracker keep their state for the whole process: start each test anew.
        reset(ActivityLifecycleTracker.class, "sCurrentActivity");
        for (String name : new String[]{"mAd", "mAdLoading", "isLoaded", "isShowing", "tryLoadNum", "maxLoadNum", "waitMaxTime"}) {
            reset(NativeAdHelper.class, name);
        }
    }

    /** Sets a static field to null, false or 0, as its type has it. */
    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // An AtomicBoolean field is set to false in place and keeps the same object.
        if (field.get(null) instanceof AtomicBoolean) {
            ((AtomicBoolean) field.get(null)).set(false);
        } else {
            field.set(null, field.getType() == boolean.class ? false : field.getType() == int.class ? 0 : null);
        }
    }

    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static long events(String event) {
        // Analytics logs the event name, a space, then the parameters, so the trailing space keeps
        // AD_NATIVE_LOAD from also counting AD_NATIVE_LOAD_SUCCESS or AD_NATIVE_LOAD_FAIL.
        return ShadowLog.getLogsForTag(Analytics.TAG).stream().filter(log -> log.msg.startsWith(event + " ")).count();
    }

    /** The views of the activity that show the text, such as an ad's title or its Close button. */
    private static ArrayList<View> shown(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Matching looks for the text anywhere in a view's text and ignores case, so "Ad n" finds
        // any ad title.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    private static Activity startGame() {
        // setup runs create, start and resume, which makes this activity the tracker's current
        // one.
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void startTracksTheActivityResumedLastUntilItIsDestroyed() {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertSame(game.get(), ActivityLifecycleTracker.getCurrentActivity());
        // Destroying the current activity clears the tracker instead of keeping a dead activity.
        game.pause().stop().destroy();
        assertNull(ActivityLifecycleTracker.getCurrentActivity());
    }

    @Test
    public void preloadLoadsOneAdAtATimeAndReportsIt() {
        startGame();
        NativeAdHelper.loadAd();
        // The second call comes while the first load is in flight and the third after the ad has
        // loaded, so one load event and one success event show that neither call sent a new
        // request.
        NativeAdHelper.loadAd();
        idle(200);
        assertTrue(NativeAdHelper.isAdLoaded());
        NativeAdHelper.loadAd();
        idle(200);
        assertEquals(1, events("AD_NATIVE_LOAD"));
        assertEquals(1, events("AD_NATIVE_LOAD_SUCCESS"));
    }

    @Test
    public void noLoadWithoutCurrentActivity() {
        // setUp cleared the tracker and no activity was started, so there is no activity to load
        // for.
        NativeAdHelper.loadAd();
        idle(200);
        assertFalse(NativeAdHelper.isAdLoaded());
        assertEquals(0, events("AD_NATIVE_LOAD"));
    }

    @Test
    public void failedLoadIsRetriedAfterTheSavedCooldown() {
        // With no "native" key, getMoreId returns "" and the network answers the empty id with an
        // error at 200 ms.
        sp.edit().putString("ad_config", "{\"tryLoadSwitch\":1,\"tryMaxLoad\":1,\"tryLoadCD\":3000}").commit();
        startGame();
        NativeAdHelper.loadAd();
        idle(200);
        assertEquals(1, events("AD_NATIVE_LOAD_FAIL"));
        // A 3000 ms cooldown counted from the failure at 200 ms puts the retry at 3200 and its
        // answer at 3400. Both fall between the checks at 3100 and 3600, and by then the rewritten
        // config supplies id n1.
        sp.edit().putString("ad_config", "{\"tryLoadSwitch\":1,\"native\":\"n1\"}").commit();
        idle(2900);
        assertFalse(NativeAdHelper.isAdLoaded());
        idle(500);
        assertTrue(NativeAdHelper.isAdLoaded());
    }

    @Test
    public void showLoadsFirstAndPutsTheAdIntoTheUnityActivity() {
        Activity game = startGame();
        // No preload first: the test expects the show to load the ad itself and to show it within
        // 500 ms.
        NativeAdHelper.showAd(BOTTOM, 10, 16);
        idle(500);
        assertEquals(1, shown(game, "Ad n1").size());
        // The title sits in the ad's LinearLayout, and that layout's parent is the container
        // NativeAdHelper placed in the game.
        View container = (View) shown(game, "Ad n1").get(0).getParent().getParent();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        // At density 2, 640 px is 320 dp and the 32 px bottom margin is the 16 dp passed in.
        assertEquals(640, params.width);
        assertEquals(32, params.bottomMargin);
        assertEquals(0, params.leftMargin + params.rightMargin + params.topMargin);
        assertEquals(BOTTOM, params.gravity);
        // The show time is saved, which is what the cooldown in later tests is measured from.
        assertTrue(sp.getLong("NATIVE_SHOW_TIME", 0) > 0);
    }

    @Test
    public void secondShowIsRefusedWhileOneShows() {
        // A cooldown of 0 keeps the cooldown from being the reason the second show is refused.
        sp.edit().putInt("NTV_CD", 0).commit();
        Activity game = startGame();
        NativeAdHelper.loadAd();
        idle(200);
        NativeAdHelper.showAd(BOTTOM, 0, 0);
        NativeAdHelper.showAd(BOTTOM, 0, 0);
        idle(1000);
        // Still one load event: the refused show did not start a new load either.
        assertEquals(1, events("AD_NATIVE_LOAD"));
        assertEquals(1, shown(game, "Ad n1").size());
    }

    @Test
    public void spotShowKeepsTheCooldownAndTimerShowDoesNot() {
        // A show time of now, with no "NTV_CD" saved, puts the ad inside the 30 s default
        // cooldown.
        sp.edit().putString("native_config", "{\"onlyOneAd\":0}").putLong("NATIVE_SHOW_TIME", System.currentTimeMillis()).commit();
        Activity game = startGame();
        NativeAdHelper.loadAd();
        idle(200);
        NativeAdHelper.showAd(BOTTOM, 0, 0, NativeAdHelper.TYPE_SPOT);
        assertEquals(1, events("AD_NATIVE_SHOW_FAIL"));
        assertTrue(shown(game, "Ad n1").isEmpty());
        // The ad is already loaded, so the timer show appears without any idling, even though the
        // cooldown is still running.
        NativeAdHelper.showAd(BOTTOM, 0, 0, NativeAdHelper.TYPE_TIMER);
        assertEquals(1, shown(game, "Ad n1").size());
    }

    @Test
    public void showWaitsForTheUnityActivity() {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        NativeAdHelper.loadAd();
        idle(200);
        // Another activity resumes and becomes current, so isGameActivity is false while it stays
        // in front.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAdHelper.showAd(BOTTOM, 0, 0);
        idle(3000);
        assertTrue(shown(other, "Ad n1").isEmpty());
        // Pausing and resuming makes the game current again; the test expects the waiting ad
        // within 1100 ms of that.
        game.pause().resume();
        idle(1100);
        assertEquals(1, shown(game.get(), "Ad n1").size());
    }

    @Test
    public void closeAndHideTakeTheAdAwayAndPreloadTheNext() {
        sp.edit().putInt("NTV_CD", 0).commit();
        Activity game = startGame();
        NativeAdHelper.showAd(BOTTOM, 0, 0);
        idle(500);
        // Clicking Close removes the ad, and the test expects the next ad to be preloaded within
        // the network's 200 ms.
        shown(game, "Close").get(0).performClick();
        assertTrue(shown(game, "Ad n1").isEmpty());
        idle(200);
        NativeAdHelper.showAd(BOTTOM, 0, 0);
        // The preloaded ad shows at once, and it is n2, the next id in turn.
        assertEquals(1, shown(game, "Ad n2").size());
        NativeAdHelper.hideAd();
        assertTrue(shown(game, "Ad n2").isEmpty());
        idle(200);
        NativeAdHelper.showAd(BOTTOM, 0, 0);
        // The ids wrap around, so after hideAd the next preload is n1 again.
        assertEquals(1, shown(game, "Ad n1").size());
    }

    @Test
    public void noShowWithoutNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, AdUtils.canShowAd returns false.
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity game = startGame();
        NativeAdHelper.showAd(BOTTOM, 0, 0);
        idle(1000);
        // No load event at all: without a network the show stops before it loads anything.
        assertEquals(0, events("AD_NATIVE_LOAD"));
        assertTrue(shown(game, "Ad n").isEmpty());
    }
}
