/* Stand-in for Google Maps (a renderer is not rebuilt): keeps what the app draws so a run can read it. Called members only. */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * Stored as given, unlike Google Maps, which clamps latitude to ±90 and wraps longitude into
	 * -180 to 180.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
