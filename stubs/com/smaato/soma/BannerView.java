// Stand-in for the Smaato SDK's banner view: a plain box with the layout's size and background; it loads no ads.
package com.smaato.soma;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BannerView extends View {
    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, unlike Smaato, which requests a banner.
     */
    public void asyncLoadNewBanner() {
    }
}
