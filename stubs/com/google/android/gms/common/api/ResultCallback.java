// Stand-in for Google Play services on a device (the Google Play services app), which this
// machine lacks: only what AcTiFy calls.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
