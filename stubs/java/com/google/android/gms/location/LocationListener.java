/* Stand-in for Google Play services (cannot run under Robolectric): called members only. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
