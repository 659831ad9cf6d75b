/* Stand-in for Google Maps (a renderer is not rebuilt): keeps what the app draws so a run can read it. Called members only. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
