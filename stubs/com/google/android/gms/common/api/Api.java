// Stand-in for Google Play services on a device (the Google Play services app), which this
// machine lacks: only what AcTiFy calls. It names an API that a client is built for.
package com.google.android.gms.common.api;

public final class Api {
}
