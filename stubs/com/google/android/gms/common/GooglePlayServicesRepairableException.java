// Stand-in for Play services' "repairable" error: carries the status code that
// com.google.android.gms.d.b reads. Nothing here throws it, as the Play services app is absent.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode) {
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
