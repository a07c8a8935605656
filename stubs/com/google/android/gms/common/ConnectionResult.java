// Stand-in for Google Play services on a device (the Google Play services app), which this
// machine lacks: only what AcTiFy calls. The stand-in device never fails to connect.
package com.google.android.gms.common;

public final class ConnectionResult {
}
