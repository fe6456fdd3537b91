// Stand-in for Play services' error-resolution helper: gives the Intent that lets the user fix
// an error code, here only "Play services missing" (1), which opens the store page of the Play
// services app. The tag names the caller and is not used.
package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class zze {
    private static final int SERVICE_MISSING = 1;

    public Intent zza(Context context, int errorCode, String tag) {
        if (errorCode != SERVICE_MISSING) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
    }
}
