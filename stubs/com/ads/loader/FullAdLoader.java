// Stand-in for the ad SDK's full-screen ad loader: ads are not rebuilt; it shows nothing.
package com.ads.loader;

import android.content.Context;

public class FullAdLoader {

    private FullAdLoader() {
    }

    public static FullAdLoader with(Context context) {
        return new FullAdLoader();
    }

    public FullAdLoader setAutoShow(boolean autoShow) {
        return this;
    }

    public FullAdLoader setAdUnitId(String adUnitId) {
        return this;
    }

    public FullAdLoader setShowOnce(boolean showOnce) {
        return this;
    }

    public void load() {
    }
}
