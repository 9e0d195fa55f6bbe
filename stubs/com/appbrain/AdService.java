// Stand-in for the AppBrain SDK's ad service: it has no ads, so no interstitial is shown.
package com.appbrain;

import android.content.Context;

public class AdService {
    /**
     * Always false here; AppBrain returns true once it shows one.
     */
    public boolean showInterstitial(Context context) {
        return false;
    }
}
