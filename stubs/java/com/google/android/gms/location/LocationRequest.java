/* Stand-in for Google Play services (cannot run under Robolectric): called members only. */
package com.google.android.gms.location;

/** Keeps the settings that LocationServices hands on to the device's location manager. */
public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	long interval;
	long fastestInterval;
	int priority;
	float smallestDisplacement;

	/**
	 * No range checks here, unlike Play services, which throws IllegalArgumentException for a
	 * negative interval or an unknown priority.
	 */
	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		smallestDisplacement = meters;
		return this;
	}
}
