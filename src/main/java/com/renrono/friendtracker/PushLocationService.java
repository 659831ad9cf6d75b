/*
 * Bound service that streams the device's location as XMPP chat messages to every address stored
 * under "accepted_users". A client binds, which loads the stored login, then calls startSending on
 * the instance from LocalBinder with an open connection. startSending checks Play services, builds
 * the location client and request, and connects. onConnected then sends once and subscribes, and
 * each later location fix sends again through displayLocation. When no recipients remain, or
 * stopSending is called, updates are removed and the service stops itself. onDestroy disconnects
 * the client.
 */
package com.renrono.friendtracker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;

public class PushLocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener, LocationListener {
	private Handler mHandler = new Handler();
	  
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	// LogCat tag
	private static final String TAG = PushLocationService.class.getSimpleName();
	public static String STOP_GIVING_LOCTION = "stop_giving_location";
	private ConnectionDetector cd;
	private Location mLastLocation;
	private String password;
	private String user_name;
	private Context context;
	private String myEmail;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor sharededitor;


	// boolean flag to toggle periodic location updates
	private boolean mRequestingLocationUpdates = true;
	/**
	 * Lets an in-process client get a direct reference to this service through getServerInstance.
	 */
	IBinder mBinder = new LocalBinder(); 
	public class LocalBinder extends Binder { 
		public PushLocationService getServerInstance() { 
			return PushLocationService.this; 
		} 
	}
	/**
	 * Set only after onConnected has requested updates, so stopSending removes updates only when
	 * they were requested.
	 */
	public boolean sending = false;
	private XMPPConnection connection;
	// Location updates intervals in milliseconds
	private static int UPDATE_INTERVAL = 1000;
	private static int FATEST_INTERVAL = 500;
	private static int DISPLACEMENT = 1;

	// Request code to use when launching the resolution activity
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;


	@Override
	public void onCreate() {
	}
	/**
	 * If no login is stored, the parse fails, the exception is swallowed and myEmail stays null.
	 */
	void initializatins(){
		context = this;
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		sharededitor = sharedPreferences.edit();
		cd = new ConnectionDetector(context);
		try {
			JSONObject login_info = new JSONObject(sharedPreferences.getString("login_info", ""));
			myEmail = login_info.getString("email");
		} catch (Exception e) {
		}
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Does no work here. Setup happens in onBind, and START_STICKY asks the system to recreate
		// the service if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Preferences are set up only here, so displayLocation reads sharedPreferences only after
		// a client has bound.
		initializatins();
		Log.d("inonstartcomand", "dd");
		try {
			JSONObject login_info = new JSONObject(sharedPreferences.getString("login_info", ""));
			user_name = login_info.getString("user_name");
			password = login_info.getString("password");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mBinder;
	}
	
	/**
	 * The connection is kept for displayLocation, which uses it on every fix. If Play services are
	 * unavailable, no client is built and, unless an earlier call built one, nothing connects.
	 */
	public void startSending(XMPPConnection connection){
		this.connection = connection;
		// Check availability of play services
		if (checkPlayServices()) {
			// Building the GoogleApi client
			buildGoogleApiClient();
			createLocationRequest();
		}
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}
	/**
	 * Marks sending false and calls stopSelf; onDestroy then disconnects the client.
	 */
	public void stopSending(){
		if(sending){
			stopLocationUpdates();
		}
		sending = false;
		stopSelf();
	}

	/**
	 * Creating location request object
	 * */
	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FATEST_INTERVAL);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
	}

	/**
	 * Method to toggle periodic location updates
	 * */
	private void togglePeriodicLocationUpdates() {
		// Flips the flag and subscribes or unsubscribes to match its new value.
		if (!mRequestingLocationUpdates) {
			// Starting the location updates
			mRequestingLocationUpdates = true;
			startLocationUpdates();

			Log.d(TAG, "Periodic location updates started!");

		} else {

			// Stopping the location updates
			mRequestingLocationUpdates = false;
			stopLocationUpdates();

			Log.d(TAG, "Periodic location updates stopped!");
		}
	}

	/**
	 * Sends the last known location to every accepted user
	 * */
	private void displayLocation() {
		Log.d("ll", "1");
		// Asks the fused provider for its latest fix; it can return null before any fix exists,
		// and then nothing is sent.
		mLastLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);
		Log.d("ll", "2");

		if (mLastLocation != null) {
			double latitude = mLastLocation.getLatitude();
			double longitude = mLastLocation.getLongitude();
			Log.d("ll", "3");

			try {
				Log.d("ll", "4");
				JSONObject accepted_users = new JSONObject();
				Log.d("ll", "5");
				if(sharedPreferences.contains("accepted_users")){
					Log.d("ll", "6");
					// accepted_users is a JSON object whose keys are the recipients' addresses;
					// only the keys are read.
					accepted_users = new JSONObject(sharedPreferences.getString("accepted_users",""));
					Log.d("ll", "7");
				}
				Log.d("ll", "8");
				// names() is null for an empty object: no user left.
				JSONArray userList = accepted_users.length() == 0 ? new JSONArray() : accepted_users.names();
				Log.d("ll", "9");
				for(int i=0;userList.length()>i;i++){
					Log.d("ll111", "1");
					JSONObject pushParams = new JSONObject();
					// For a key "a@b" at latitude 12.5, the message goes to "a@b" with a body like
					// {"email":"a@b","lat":"12.5","lng":"..."}; the coordinates are sent as
					// strings.
					pushParams.put("email", userList.getString(i));
					pushParams.put("lat", String.valueOf(latitude));
					pushParams.put("lng", String.valueOf(longitude));
					Message msg = new Message(userList.getString(i), Message.Type.chat);
					msg.setBody(pushParams.toString());
					// connection is set by startSending before the client connects, so it is
					// present on every path that reaches here. An exception from sendPacket skips
					// the remaining recipients and the toast.
					connection.sendPacket(msg);
				}	
				// With no recipients left, the service unsubscribes and stops itself.
				if(userList.length()==0){
					stopLocationUpdates();
					stopSelf();
				}
				// Displaying the new location on UI
				Toast.makeText(getApplicationContext(), "Publishing lat: " + String.valueOf(latitude) + " lng: "
						+ String.valueOf(longitude) , Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Method to check the availability of google play service
	 * */
	private boolean checkPlayServices() {
		// Returns false for every failure; only errors that cannot be recovered show a toast.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

			} else {
				Toast.makeText(getApplicationContext(),
						"This device is not supported.", Toast.LENGTH_LONG)
						.show();
				return false;
			}
			return false;
		}
		return true;
	}
	/**
	 * Creating google api client object
	 * */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this).addApi(LocationServices.API)
		.build();
	}

	/**
	 * Starting the location updates
	 * */
	protected void startLocationUpdates() {

		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);

	}

	/**
	 * Stopping location updates
	 */
	protected void stopLocationUpdates() {

		LocationServices.FusedLocationApi.removeLocationUpdates(
				mGoogleApiClient, this);
	}



	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "Connection failed: " + "ConnectionResult.getErrorCode() = "
				+ result.getErrorCode());
	}

	@Override
	public void onConnected(Bundle arg0) {

		// Once connected with google api, get the location
		displayLocation();

		// Subscribes only after the first immediate send, so recipients get a position without
		// waiting for the first update.
		startLocationUpdates();
		sending = true;
	}



	@Override
	public void onConnectionSuspended(int arg0) {
		// Reconnects at once; onConnected then sends again and subscribes again.
		mGoogleApiClient.connect();
	}



	@Override
	public void onLocationChanged(Location location) {
		// Assign the new location
		mLastLocation = location;
		
		// Displaying the new location on UI
		displayLocation();
	}
	@Override
	public void onDestroy() {
		Log.d("in_distroy", "dd");
		// The client exists only once startSending has built it.
		if (mGoogleApiClient != null) {
			stopLocationUpdates();
			mGoogleApiClient.disconnect();
		}
	}
}
