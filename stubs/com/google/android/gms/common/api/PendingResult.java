// Stand-in for Google Play services on a device (the Google Play services app), which this
// machine lacks: only what AcTiFy calls. The stand-in device answers at once.
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * This stub calls back at once with the result; the library may deliver it later.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
