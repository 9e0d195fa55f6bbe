// Stand-in for the Adcash SDK's banner view: a plain box with the layout's background; it loads no ads.
package com.adcash.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdcashBannerView extends View {
    public AdcashBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing, unlike the Adcash SDK, which requests an ad.
     */
    public void loadAd() {
    }
}
