// Stand-in for the ad SDK's banner loader: ads are not rebuilt; it shows nothing.
package com.ads.loader;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

public class BannerAdLoader {

    private BannerAdLoader() {
    }

    public static BannerAdLoader with(Context context, ViewGroup container) {
        return new BannerAdLoader();
    }

    public BannerAdLoader setAdUnitId(String adUnitId) {
        return this;
    }

    public BannerAdLoader setAdSize(AdSize adSize) {
        return this;
    }

    public void load() {
    }
}
