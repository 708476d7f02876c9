/*
 * Manages one shared native ad: loadAd creates a NativeAd inside a static FrameLayout container,
 * and showAd attaches that container to the game activity and displays the ad. All state is
 * static, so every caller shares one ad, one loading flag and one container. A failed load may
 * schedule a delayed retry driven by AdConfig settings. Showing an unloaded ad starts a load and
 * re-enters showAd every 500 ms, and showing outside the game activity polls waitAd once a second.
 * Closing the ad, or an exception while showing it, runs hideAd, which destroys the ad and starts
 * the next load.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Xlab;
import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.AdConfig;
import com.gallavik.backstage.jsondata.NativeConfig;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAdHelper {
    private static final String TAG = "NativeAdHelper.";

    /**
     * Guards against overlapping loads; loadAd sets it with getAndSet, and each of the three load
     * callbacks clears it.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    /**
     * Start time of the pending load, used to release a loading flag that has stayed set for 20
     * seconds or more.
     */
    private static long mAdLoadingTime;
    private static NativeAd mAd;
    /**
     * The one container reused for every ad; it moves between activities, so showAd detaches it
     * from any earlier parent first.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * Set when a load succeeds and cleared once the ad is shown, so an ad already shown no longer
     * counts as loaded.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * Retries made after failed loads; it is only ever incremented, so the AdConfig limit caps
     * retries for the whole process.
     */
    private static int tryLoadNum = 0;

    // Number of one-second waits for the game activity so far
    public static int waitMaxTime = 0;

    private static boolean isNeedShow = false;

    /**
     * TYPE_SPOT shows obey the stored cooldown and record their show time; TYPE_TIMER shows skip
     * both.
     */
    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;

    /**
     * Times showAd has rescheduled itself while waiting for a load; it is only incremented, so at
     * most five such re-entries ever occur.
     */
    private static int maxLoadNum = 0;

    private static int mGravity;
    private static int mHorizontalMargin;
    private static int mVerticalMargin;


    public static void loadAd() {
        loadAd(false, 2, 0, 0);
    }

    /**
     * Returns without loading when an ad is ready, no activity is tracked, or a load is pending.
     * needShow and the layout arguments are only passed on to tryLoadAgain; nothing here shows the
     * ad.
     */
    public static void loadAd(boolean needShow, int gravity, int horizontalMargin, int verticalMargin) {
        if (isAdLoaded()) {
            LogUtils.d(TAG + "load.Is loaded,not load again");
            return;
        }

        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load.currentActivity is null");
            return;
        }
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "load.Is loading,not load again");
            // A stale flag is cleared but this call still returns; e.g. a load started at t and a
            // call at t+25 s clears the flag, and the following call loads.
            if (System.currentTimeMillis() - mAdLoadingTime >= 20000) {
                mAdLoading.set(false);
            }
            return;
        }
        mAdLoadingTime = System.currentTimeMillis();

        // Destroys the earlier ad, whether unfinished or already shown, before replacing it.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }

        // 获取循环ID
        String loop = AdUtils.getMoreId("native", 1);
        LogUtils.d(TAG + "load.loop:" + loop);
        LogUtils.d(TAG + "load.start");
        XlabHelper.onEventCustom("AD_NATIVE_LOAD");
        mAd = new NativeAd();
        // Only onLoaded sets isLoaded; error and timeout pass the same arguments to tryLoadAgain.
        mAd.loadAd(currentActivity, mContainer, loop, new AdLoadListener() {
            @Override
            public void onLoaded() {
                LogUtils.d(TAG + "load.success");
                mAdLoading.set(false);
                isLoaded.set(true);
                XlabHelper.onEventCustom("AD_NATIVE_LOAD_SUCCESS");

            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "load.error.e=" + e);
                mAdLoading.set(false);
                XlabHelper.onEventCustom("AD_NATIVE_LOAD_FAIL", "AD_PARA_MSG", e);
                tryLoadAgain(needShow, gravity, horizontalMargin, verticalMargin);
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load.timeout");
                mAdLoading.set(false);
                XlabHelper.onEventCustom("AD_NATIVE_LOAD_FAIL", "AD_PARA_MSG", "timeout");
                tryLoadAgain(needShow, gravity, horizontalMargin, verticalMargin);
            }
        });
    }

    /**
     * Schedules one delayed loadAd on the UI thread only when tryLoadSwitch is 1 and fewer than
     * tryMaxLoad retries were made. With the defaults (switch 0) nothing is retried; with switch
     * 1, max 1 and CD 3000, a single retry runs 3 s later.
     */
    private static void tryLoadAgain(boolean needShow, int gravity, int horizontalMargin, int verticalMargin){
        int isTryLoad = AdConfig.getNeedTry();
        int tryMaxLoad = AdConfig.getTryMaxLoad();
        int tryLoadCD = AdConfig.getTryLoadCD();
        if(isTryLoad == 1){
            if(tryLoadNum < tryMaxLoad){
                //重新加载
                tryLoadNum++;
                LogUtils.e(TAG+"load error.try load "+tryLoadNum);
                ThreadUtils.runOnUiThreadDelayed(() -> loadAd(needShow, gravity, horizontalMargin, verticalMargin), tryLoadCD);

            }
        }
    }

    /**
     * All three must hold: an ad object exists, the ad reports itself loaded, and isLoaded is set,
     * which onShown clears.
     */
    public static boolean isAdLoaded() {
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    private static boolean isShowing = false;

    /**
     * Polls once a second until the current activity's class name equals
     * AppUtils.getUnityActivityName, then posts showAd. After 50 misses it stops and resets the
     * counter 1.1 s later, so a call arriving in that gap gives up at once.
     */
    private static void waitAd(int gravity, int horizontalMargin, int verticalMargin, int type) {
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null || !currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
            if (waitMaxTime < 50) {
                waitMaxTime++;
                ThreadUtils.runOnUiThreadDelayed(() -> waitAd(gravity, horizontalMargin, verticalMargin, type), 1000);
            } else {
                ThreadUtils.runOnUiThreadDelayed(() -> waitMaxTime = 0, 1100);
                LogUtils.d(TAG + "waitAd timeout,currentActivity is " + currentActivity + ",getUnityActivityName is " + AppUtils.getUnityActivityName());
            }
        } else {
            waitMaxTime = 0;
            ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity, horizontalMargin, verticalMargin, type), 1);
        }
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin) {
        showAd(gravity, horizontalMargin, verticalMargin, TYPE_SPOT);
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type) {
        try {
            if (!AdUtils.canShowAd(TAG, "NativeAd")) {
                return;
            }
            // With onlyOneAd "1", which is also the default when config is missing, a second show
            // is refused while one is on screen.
            if (NativeConfig.onlyOneAd().equals("1") && isShowing) {
                LogUtils.d(TAG + "show.Is showing");
                return;
            }

            long now = System.currentTimeMillis();
            if (type == TYPE_SPOT) {
                long lastShowTime = SPUtils.getLong("NATIVE_SHOW_TIME", 0);
                // NTV_CD is stored in seconds; e.g. NTV_CD 30 and a last show 10 s ago give 10000
                // ms < 30000 ms, so the show is refused.
                long mCd = SPUtils.getInt("NTV_CD", AdConstants.getLocalNtvInterval()) * 1000L;
                long nowInterval = now - lastShowTime;
                if (nowInterval < mCd) {
                    LogUtils.d(TAG + "show.Interval too short,umeng set cd is " + mCd + "ms,and now interval is " + nowInterval + "ms");
                    XlabHelper.onEventCustom("AD_NATIVE_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
                    return;
                }
            }

            // Starts a load and re-enters showAd 500 ms later until the ad is ready; maxLoadNum
            // limits how often this re-entry is scheduled.
            if (!isAdLoaded()) {
                LogUtils.d(TAG + "show.Is unload,goto load");
                loadAd();
                if (maxLoadNum < 5) {
                    maxLoadNum++;
                    ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity, horizontalMargin, verticalMargin, type), 500);
                }
                return;
            }


            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.d(TAG + "show.currentActivity is null");
                return;
            }

            // Outside the game activity the show is deferred through waitAd instead of attaching
            // the ad to another screen.
            if (!AdUtils.isGameActivity()) {
                LogUtils.d(TAG + "show.currentActivity is not game activity.waitAd.\ncurrentActivity is " + currentActivity.getClass().getName() + ",getUnityActivityName is " + AppUtils.getUnityActivityName());
                waitAd(gravity, horizontalMargin, verticalMargin, type);
                return;
            }

            // The ad is 320 dp wide, and margins go only on the edges the gravity pins to. For
            // example, Gravity.START|Gravity.TOP with margins 10 and 20 gives leftMargin 10 dp and
            // topMargin 20 dp, while a centred axis gets none.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(SizeUtils.dp2px(320), FrameLayout.LayoutParams.WRAP_CONTENT);
            if ((gravity & Gravity.START) == Gravity.START) {
                params.leftMargin = SizeUtils.dp2px(horizontalMargin);
            } else if ((gravity & Gravity.END) == Gravity.END) {
                params.rightMargin = SizeUtils.dp2px(horizontalMargin);
            }
            if ((gravity & Gravity.TOP) == Gravity.TOP) {
                params.topMargin = SizeUtils.dp2px(verticalMargin);
            } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                params.bottomMargin = SizeUtils.dp2px(verticalMargin);
            }

            params.gravity = gravity;

            LogUtils.d(TAG + "mContainer=" + mContainer);
            // A view may have only one parent, so the container is removed from the earlier
            // activity; otherwise addContentView would throw.
            if (mContainer.getParent() != null) {
                LogUtils.d(TAG + "clean Container parent child");
                ((ViewGroup) mContainer.getParent()).removeView(mContainer);
            }

            currentActivity.addContentView(mContainer, params);
            LogUtils.d(TAG + "show ad");
            mAd.showAd(currentActivity, mContainer, new AdShowListener() {
                @Override
                public void onShown() {
                    LogUtils.d(TAG + "show. success");
                    // Clearing isLoaded makes the next showAd load a fresh ad; only spot shows
                    // update the cooldown timestamp.
                    isShowing = true;
                    isLoaded.set(false);
                    XlabHelper.onEventCustom("AD_NATIVE_SHOW_SUCCESS");
                    if (type == TYPE_SPOT) {
                        SPUtils.put("NATIVE_SHOW_TIME", System.currentTimeMillis());
                    }
                }

                @Override
                public void onClose() {
                    LogUtils.d(TAG + "show. close");
                    // hideAd destroys the ad and starts loading the next one.
                    hideAd();
                    isShowing = false;
                }

                @Override
                public void onRewarded() {
                    LogUtils.d(TAG + "show. rewarded");
                    isShowing = false;
                }

                @Override
                public void onError(String e) {
                    LogUtils.e(TAG + "show. error,e=" + e);
                    XlabHelper.onEventCustom("AD_NATIVE_SHOW_FAIL", "AD_PARA_MSG", e);
                    isShowing = false;
                }
            });
        } catch (Exception e) {
            // Any exception while showing destroys the ad and starts a reload through hideAd.
            LogUtils.d(TAG + "Show native error,e=" + e);
            XlabHelper.onEventCustom("AD_NATIVE_SHOW_FAIL", "AD_PARA_MSG", e.getMessage());
            hideAd();
        }
    }

    /**
     * Serves as the close path: destroys the ad, clears isShowing and starts a load with default
     * arguments; the container stays attached to its activity.
     */
    public static void hideAd() {
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        isShowing = false;
        loadAd();
    }
}
