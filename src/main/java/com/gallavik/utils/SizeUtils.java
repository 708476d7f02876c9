/*
 * Converts dp to rounded pixels: 48 dp at density 2 gives 96.
 */
package com.gallavik.utils;

import com.gallavik.Xlab;

public class SizeUtils {

    public static int dp2px(int dp) {
        return Math.round(dp * Xlab.getContext().getResources().getDisplayMetrics().density);
    }
}
