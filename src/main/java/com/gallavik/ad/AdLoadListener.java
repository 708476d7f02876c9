/*
 * How a native ad load ends: loaded, failed or timed out.
 */
package com.gallavik.ad;

public interface AdLoadListener {
    void onLoaded();

    void onError(String e);

    void onTimeout();
}
