/* Stand-in for Google Play services (cannot run under Robolectric): called members only. */
package com.google.android.gms.common;

import android.content.Context;

/** The stand-in is always there, so the services are always available. */
public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Always false here, unlike Play services, which treats codes such as a missing or outdated
	 * service as recoverable.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}
}
