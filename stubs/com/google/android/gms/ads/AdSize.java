// Stand-in for the ads library's banner size: ads are not rebuilt; it only names the size the
// banner loaders are given.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    /**
     * Private and argument-free here, unlike the ads library's AdSize, which has a public
     * width-and-height constructor.
     */
    private AdSize() {
    }
}
