/* Stand-in for Google Maps (a renderer is not rebuilt): keeps what the app draws so a run can read it. Called members only. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/**
	 * The title is dropped, unlike Google Maps, which keeps it for getTitle.
	 */
	public MarkerOptions title(String title) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
