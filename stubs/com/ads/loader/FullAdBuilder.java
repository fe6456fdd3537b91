// Stand-in for the ad SDK's full-screen ad builder: ads are not rebuilt; it shows nothing.
package com.ads.loader;

import android.content.Context;

public class FullAdBuilder {

    private FullAdBuilder() {
    }

    public static FullAdBuilder with(Context context) {
        return new FullAdBuilder();
    }

    public FullAdBuilder setAutoLoad(boolean autoLoad) {
        return this;
    }

    public FullAdBuilder setAdUnitId(String adUnitId) {
        return this;
    }

    public FullAdBuilder setShowOnLoad(boolean showOnLoad) {
        return this;
    }

    public void start() {
    }
}
