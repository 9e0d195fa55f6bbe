// Stand-in for the Smaato SDK's interstitial: a load goes nowhere, so it is never ready and none is shown.
package com.smaato.soma.interstitial;

import android.content.Context;

import com.smaato.soma.AdSettings;

public class Interstitial {
    private final AdSettings adSettings = new AdSettings();

    public Interstitial(Context context) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void asyncLoadNewBanner() {
    }

    /**
     * The listener is dropped, so no callback ever fires.
     */
    public void setInterstitialAdListener(InterstitialAdListener listener) {
    }

    /**
     * Always false here; in Smaato it turns true after a load.
     */
    public boolean isInterstitialReady() {
        return false;
    }

    public void show() {
    }
}
