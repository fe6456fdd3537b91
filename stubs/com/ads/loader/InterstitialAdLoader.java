// Stand-in for the ad SDK's interstitial loader: ads are not rebuilt; it shows nothing.
package com.ads.loader;

import android.content.Context;

public class InterstitialAdLoader {

    private InterstitialAdLoader() {
    }

    public static InterstitialAdLoader with(Context context) {
        return new InterstitialAdLoader();
    }

    public InterstitialAdLoader setEnabled(boolean enabled) {
        return this;
    }

    public InterstitialAdLoader setAdUnitId(String adUnitId) {
        return this;
    }

    public InterstitialAdLoader setShowWhenLoaded(boolean showWhenLoaded) {
        return this;
    }

    public void load() {
    }
}
