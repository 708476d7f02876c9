package com.gallavik.ad;

public class AdConstants {

    /**
     * The native show cooldown in seconds, used when no "NTV_CD" is saved.
     */
    public static int getLocalNtvInterval() {
        return 30;
    }
}
