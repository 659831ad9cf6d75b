/* Stand-in for Google Maps (a renderer is not rebuilt): keeps what the app draws so a run can read it. Called members only. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A framework fragment with a plain view, holding one map. */
public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	/**
	 * Never null here, even before onCreateView, unlike Google Maps, which returns null while the
	 * map is not ready.
	 */
	public final GoogleMap getMap() {
		return map;
	}
}
