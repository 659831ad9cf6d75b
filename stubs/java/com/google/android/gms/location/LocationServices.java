/* Stand-in for Google Play services (cannot run under Robolectric): called members only. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/** The fused location API hands on to the device's LocationManager (GPS provider). */
public class LocationServices {
	public static final Api API = new Api();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static class FusedLocationProviderApi {
		private final Map<LocationListener, android.location.LocationListener> listeners =
				new HashMap<LocationListener, android.location.LocationListener>();

		private static LocationManager manager(GoogleApiClient client) {
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}

		/**
		 * The client's connection is never checked here, unlike Play services, which throws
		 * IllegalStateException while the client is not connected yet.
		 */
		public Location getLastLocation(GoogleApiClient client) {
			return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		public synchronized void requestLocationUpdates(GoogleApiClient client,
				LocationRequest request, final LocationListener listener) {
			removeLocationUpdates(client, listener);
			android.location.LocationListener deviceListener = new android.location.LocationListener() {
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			};
			listeners.put(listener, deviceListener);
			// Only the interval and smallest displacement reach the device, and updates come on
			// the main looper; fastest interval and priority are ignored.
			manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval,
					request.smallestDisplacement, deviceListener, Looper.getMainLooper());
		}

		public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener deviceListener = listeners.remove(listener);
			if (deviceListener != null) {
				manager(client).removeUpdates(deviceListener);
			}
		}
	}
}
