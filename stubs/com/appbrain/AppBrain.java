// Stand-in for the AppBrain SDK's entry point: init does nothing and getAds hands out an ad service that shows none.
package com.appbrain;

import android.content.Context;

public class AppBrain {
    private static final AdService ADS = new AdService();

    /**
     * Does nothing, unlike AppBrain, which sets up its SDK.
     */
    public static void init(Context context) {
    }

    public static AdService getAds() {
        return ADS;
    }
}
