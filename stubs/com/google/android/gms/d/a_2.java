// Stand-in for Play services' security provider installer that com.google.android.gms.d.b runs:
// the Play services app is a host this machine lacks, so installing always reports it missing.
package com.google.android.gms.d;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.zze;

public final class a_2 {
    // "Play services missing", the code zze knows how to resolve.
    private static final int SERVICE_MISSING = 1;

    static final zze b = new zze();

    private a_2() {
    }

    public static void a(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }

    public interface a_3 {
        void a();

        void a(int errorCode, Intent intent);
    }
}
