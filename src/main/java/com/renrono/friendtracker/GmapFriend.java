/*
 * Fragment that shows a friend's location on a map. newInstance must supply the chat connection
 * and the friend's address before the fragment is shown, since onCreateView sends a location
 * request to that address when online and leaves the screen when not. placeMarker adds each point
 * to one growing path, drops a marker there and moves the camera. onDestroyView sends the stop
 * message so the friend stops sending locations. The inflated view and the last created instance
 * are held in static fields.
 */
package com.renrono.friendtracker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class GmapFriend extends Fragment {
	int finish = 0;
	/**
	 * Chat address of the friend; both the request and the stop message are sent to it.
	 */
	String email = "";

	XMPPConnection connection;

	private static final String TAG = GmapFriend.class.getSimpleName();

	/**
	 * Static, so the same view object can be reused by later instances; onCreateView detaches it
	 * from its old parent first.
	 */
	private static View rootView;
	public Context context;

	public static long LOCATION_UPDATE_TIME = 3500;

	private GoogleMap googleMap;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor sharededitor;
	/**
	 * Holds every point added so far, so each placeMarker call draws the whole path again.
	 */
	private PolylineOptions rectOptions;

	private ConnectionDetector cd;
	private DatabaseHelper db;
	private Bundle extras;
	private String myEmail;
	public static String REQUEST_FRIEND_CODE = "request location";
	private static GmapFriend fragment;

	/**
	 * Also stores the new instance in the static fragment field, replacing any earlier one.
	 */
	public static GmapFriend newInstance(XMPPConnection connection, String email) {
		fragment = new GmapFriend();
		fragment.connection = connection;
		fragment.email = email;
		return fragment;
	}

	void initializatins() {
		// Requires the host activity to be an ActionBarActivity, because the context comes from
		// its support action bar.
		context = getActionBar().getThemedContext();
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		sharededitor = sharedPreferences.edit();
		cd = new ConnectionDetector(context);
		db = new DatabaseHelper(context);
		rectOptions = new PolylineOptions();

		// Runs after context is set, because initilizeMap's failure toast uses it.
		initilizeMap();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflate layout
		if (rootView != null) {
			// A view can have only one parent, so the reused view is removed from its old
			// container before being inflated and returned again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		try {
			rootView = inflater.inflate(R.layout.gmap_friend, container, false);
		} catch (Exception e) {
		}
		initializatins();
		if (cd.isConnectingToInternet()) {
			Message msg = new Message(email, Message.Type.chat);
			msg.setBody(REQUEST_FRIEND_CODE);
			connection.sendPacket(msg);
		} else {
			Toast.makeText(context,
					getResources().getString(R.string.connect_internet), Toast.LENGTH_LONG)
					.show();
			// Without a connection no request is sent and the fragment is popped off the back
			// stack.
			getFragmentManager().popBackStack();
		}

		return rootView;

	}

	/**
	 * function to load map if not already loaded
	 * */
	private void initilizeMap() {
		if (googleMap == null) {
			// The map fragment is found through the activity's platform fragment manager, not this
			// fragment's support manager.
			googleMap = ((MapFragment) getActivity().getFragmentManager()
					.findFragmentById(R.id.amap)).getMap();

			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(context,
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Clearing removes markers and lines left from an earlier session on the same map.
				googleMap.clear();
			}
		}
	}

	/* function to place marker on the map with title */
	public void placeMarker(double lat, double lng) {
		MarkerOptions marker = new MarkerOptions().position(
				new LatLng(lat, lng)).title("Hello Maps ");

		// After calls with (1,2) and then (3,4), the second call adds a new line through both
		// points on top of the one-point line from the first.
		rectOptions.add(new LatLng(lat, lng));

		googleMap.addPolyline(rectOptions);

		// adding marker
		googleMap.addMarker(marker);

		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(lat, lng)).zoom(12).build();

		googleMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
	}

	private ActionBar getActionBar() {
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	String previousLat = "", previousLng = "";

	@Override
	public void onDestroyView() {
		// The stop message is sent only when online; otherwise the friend is not told to stop.
		if (cd.isConnectingToInternet()) {

		
			Message msg = new Message(email, Message.Type.chat);
			msg.setBody(HomeScreen.STOP_GIVING_LOCTION);
			connection.sendPacket(msg);
		}

		super.onDestroyView();
	}
}
