// Stand-in for the ad SDK's start-up call: ads are not rebuilt; it sets nothing up.
package com.ads.loader;

import android.content.Context;

public class AdsInitializer {

    private AdsInitializer() {
    }

    public static void init(Context context) {
    }
}
