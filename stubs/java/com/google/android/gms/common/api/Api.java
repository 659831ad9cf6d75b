/* Stand-in for Google Play services (cannot run under Robolectric): called members only. */
package com.google.android.gms.common.api;

/** Names one service that a GoogleApiClient is built for. */
public final class Api {
}
