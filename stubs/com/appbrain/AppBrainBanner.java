// Stand-in for the AppBrain SDK's banner: an empty view that loads no ads.
package com.appbrain;

import android.content.Context;
import android.view.View;

public class AppBrainBanner extends View {
    /**
     * Only the view; AppBrain's banner also loads an ad.
     */
    public AppBrainBanner(Context context) {
        super(context);
    }
}
