/*
 * Requests one native ad from AdNetwork and lays it out as an icon, a title, a body and a Close
 * button stacked vertically in the caller's container. loadAd arms a 15 s timeout on the main
 * looper, then sends the request. The title, body and icon colour the network returns are what
 * showAd draws. destroy clears them and empties the last container used.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.backstage.jsondata.NativeConfig;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import adnetwork.AdNetwork;

/**
 * One native ad from the ad network. Its first answer wins: a load that times out, or an ad that
 * is destroyed, drops whatever the network answers later.
 */
public class NativeAd {
    /** Under NativeAdHelper's 20 s limit for a load in flight. */
    private static final long LOAD_TIMEOUT = 15000;

    /**
     * The last container passed to loadAd or showAd; destroy empties it.
     */
    private ViewGroup mContainer;
    /**
     * Never reset, so each instance loads once: after its first answer, a second loadAd has every
     * answer dropped.
     */
    private boolean mAnswered;
    private String mTitle;
    private String mBody;
    private int mIconColor;

    public void loadAd(Activity activity, ViewGroup container, String unitId, AdLoadListener listener) {
        mContainer = container;
        ThreadUtils.runOnUiThreadDelayed(() -> {
            if (answer()) {
                listener.onTimeout();
            }
        }, LOAD_TIMEOUT);
        AdNetwork.requestNativeAd(unitId, new AdNetwork.Callback() {
            @Override
            public void onAd(String title, String body, int iconColor) {
                if (answer()) {
                    // The fields are set before onLoaded, so a listener that calls isLoaded or
                    // showAd from onLoaded sees the ad.
                    mTitle = title;
                    mBody = body;
                    mIconColor = iconColor;
                    listener.onLoaded();
                }
            }

            @Override
            public void onError(String message) {
                if (answer()) {
                    listener.onError(message);
                }
            }
        });
    }

    private boolean answer() {
        // True only on the first call for this instance; the timeout, the network callbacks and
        // destroy all go through here.
        boolean first = !mAnswered;
        mAnswered = true;
        return first;
    }

    public boolean isLoaded() {
        // A title marks a loaded ad; destroy nulls it, so the ad then counts as unloaded.
        return mTitle != null;
    }

    public void showAd(Activity activity, ViewGroup container, AdShowListener listener) {
        if (!isLoaded()) {
            listener.onError("ad not loaded");
            return;
        }
        mContainer = container;
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        // A value of 1 drops the 48 dp icon, which is 96 px square at density 2.
        if (NativeConfig.getIsHideIcon() != 1) {
            ImageView icon = new ImageView(activity);
            icon.setImageDrawable(new ColorDrawable(mIconColor));
            view.addView(icon, SizeUtils.dp2px(48), SizeUtils.dp2px(48));
        }
        TextView title = new TextView(activity);
        title.setText(mTitle);
        view.addView(title);
        TextView body = new TextView(activity);
        body.setText(mBody);
        view.addView(body);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> listener.onClose());
        view.addView(close);
        // Clearing first leaves only this ad in the container when showAd runs again.
        container.removeAllViews();
        container.addView(view);
        listener.onShown();
    }

    public void destroy() {
        // Claims the answer, so a load still in flight can no longer call back.
        answer();
        mTitle = null;
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
    }
}
