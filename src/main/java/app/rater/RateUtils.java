/*
 * Helpers for the rate flow: one builds the store page's web Uri from a package name, the other
 * asks the package manager whether a package, such as a store app, is installed.
 */
package app.rater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

final class RateUtils {
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    private RateUtils() {
        //prevent instantiation
    }

    /**
     * The web address of the app's store page. The Play Store app opens it too, and without the
     * store a browser can.
     *
     * @param packageName The app's package name
     * @return The store page Uri
     */
    static Uri getStoreUri(String packageName) {
        // The package name is appended without encoding, so "app.x" yields the details page ending
        // in id=app.x.
        return Uri.parse(STORE_URL + packageName);
    }

    /**
     * Checks whether a package is installed on the device.
     *
     * @param context     The current context
     * @param packageName The package to look for
     * @return true if the package manager knows it
     */
    static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; only whether NameNotFoundException is thrown
            // matters, and the returned PackageInfo is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
