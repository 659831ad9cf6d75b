/*
 * Runs the location-sharing flow between the app, signed in on the main screen, and a friend
 * logged in on a separate XMPP connection. Before each test the friend connects and starts
 * collecting chat messages, then the stored login opens the main screen and the test waits until
 * the friend list has both rows. Tests press buttons in the friend's row and read what reaches the
 * friend through the collector, or send messages as the friend and wait for the screen,
 * preferences, service or map to react. The @After method closes both connections so that neither
 * lingers into the next test.
 */
package com.renrono.friendtracker;

import static com.renrono.friendtracker.Hosts.location;
import static com.renrono.friendtracker.Hosts.storeLogin;
import static com.renrono.friendtracker.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Asking for, sharing and tracking locations: alice runs the app; bob (and carol) are friends on their own chat connections.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSharingTest {
	private static final String BOB = "bob@gmail.com";
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private HomeScreen home;
	private XMPPConnection bob;
	/**
	 * Collects only chat-type messages addressed to the friend, so presence and other packets
	 * never show up as bodies.
	 */
	private PacketCollector toBob;

	@Before
	public void start() throws Exception {
		// The friend connects and the collector exists before the app starts, so no message the
		// app sends can arrive uncollected.
		bob = Hosts.friend("bob");
		toBob = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		storeLogin("alice@gmail.com", "secret");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		home = (HomeScreen) main.getSupportFragmentManager().findFragmentById(R.id.container);
		waitFor("the friend list", () -> home.list.getChildCount() == 2);
	}

	@After
	public void disconnect() {
		bob.disconnect();
		if (home.connection != null) {
			home.connection.disconnect();
		}
	}

	/**
	 * Finds the wanted button in the row whose email matches the friend, so the order of rows does
	 * not matter; no such row fails the test.
	 */
	private View row(int button) {
		for (int i = 0; i < home.list.getChildCount(); i++) {
			View row = home.list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.email)).getText().toString().equals(BOB)) {
				return row.findViewById(button);
			}
		}
		throw new AssertionError("no row for " + BOB);
	}

	private String nextBodyToBob() {
		return nextBodyToBobWithin(10000);
	}

	private String nextBodyToBobWithin(long millis) {
		// nextResult blocks for up to the given time and gives null when it runs out, which
		// becomes a null body.
		Message message = (Message) toBob.nextResult(millis);
		return message == null ? null : message.getBody();
	}

	private void bobSends(String body) {
		Message message = new Message("alice@gmail.com", Message.Type.chat);
		message.setBody(body);
		bob.sendPacket(message);
	}

	private JSONObject prefsObject(String key) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// A missing key reads as an empty object, so has() simply gives false.
		return new JSONObject(prefs.getString(key, "{}"));
	}

	private void openMapOfBob() {
		row(R.id.request_location).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
	}

	private void bobRequests() {
		bobSends(GmapFriend.REQUEST_FRIEND_CODE);
		// The request travels through the chat server, so the test waits until the row shows the
		// requesting controls.
		waitFor("the request row", () -> row(R.id.requestingl).getVisibility() == View.VISIBLE);
	}

	/** Android's part: the service that HomeScreen binds, and the device's position. */
	private LocationManager acceptWithService() {
		Application app = RuntimeEnvironment.getApplication();
		// Grants fine location so that the service's requests for position updates are allowed.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		PushLocationService service = Robolectric.buildService(PushLocationService.class).create().get();
		// Makes HomeScreen's bindService reach the service built here and its binder, so the
		// binding connects within the test.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushLocationService.class),
				service.onBind(new Intent(app, PushLocationService.class)));
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// A position is set before accept, so the first message to the friend carries 12.5 and
		// 77.25.
		shadowOf(manager).simulateLocation(location(12.5, 77.25, 1000));
		row(R.id.accept_location).performClick();
		// Binding completes later on the looper; mServer is set only once the connection is made,
		// and sending turns on after it.
		waitFor("the service", () -> home.mServer != null && home.mServer.sending);
		return manager;
	}

	@Test
	public void requestOpensMapAndAsksFriendThenBackStops() {
		openMapOfBob();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GmapFriend);
		assertEquals("request location", nextBodyToBob());

		// The fresh HomeScreen logs in anew and so ends the map's session: hold that login back
		// until the stop has gone out on it.
		ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
		main.getSupportFragmentManager().popBackStackImmediate();
		// Going back from the map must still tell the friend to stop.
		assertEquals("stop giving locations", nextBodyToBob());
	}

	@Test
	public void arrivingRequestShowsAcceptAndRefuse() throws Exception {
		bobRequests();
		// While a request is pending the request button is hidden.
		assertEquals(View.GONE, row(R.id.request_location).getVisibility());
		assertTrue(prefsObject("requesting_users").has(BOB));
	}

	@Test
	public void acceptSendsPositionsUntilStopped() throws Exception {
		bobRequests();
		LocationManager manager = acceptWithService();
		assertTrue(prefsObject("accepted_users").has(BOB));
		assertFalse(prefsObject("requesting_users").has(BOB));
		assertEquals(View.VISIBLE, row(R.id.stop_location).getVisibility());
		// The first message holds the friend's email and the preset position, all as strings.
		JSONObject first = new JSONObject(nextBodyToBob());
		assertEquals(BOB, first.getString("email"));
		assertEquals("12.5", first.getString("lat"));
		assertEquals("77.25", first.getString("lng"));
		assertEquals("Publishing lat: 12.5 lng: 77.25", ShadowToast.getTextOfLatestToast());

		shadowOf(manager).simulateLocation(location(13.0, 78.0, 5000));
		// A new position shows its own publishing toast, and a second message carries it.
		waitFor("the second position", () -> "Publishing lat: 13.0 lng: 78.0".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13.0", new JSONObject(nextBodyToBob()).getString("lat"));

		// The stop button clears the friend, and sending stops with no accepted friend left.
		row(R.id.stop_location).performClick();
		assertFalse(prefsObject("accepted_users").has(BOB));
		assertFalse(home.mServer.sending);
		assertEquals(View.VISIBLE, row(R.id.request_location).getVisibility());
		shadowOf(manager).simulateLocation(location(14.0, 79.0, 9000));
		// Nothing arrives within one second after the stop, so the third position was not sent.
		assertNull(nextBodyToBobWithin(1000));

		// Leaving the screen lets go of the service.
		controller.destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(home.mConnection));
	}

	@Test
	public void peerStopClearsTheFriendAndStopsSending() throws Exception {
		bobRequests();
		acceptWithService();
		// Takes the first position message off the collector so that later reads see only new
		// ones.
		nextBodyToBob();
		// A stop sent by the friend must have the same effect as pressing the stop button.
		bobSends(HomeScreen.STOP_GIVING_LOCTION);
		waitFor("the stop", () -> row(R.id.request_location).getVisibility() == View.VISIBLE);
		assertFalse(prefsObject("accepted_users").has(BOB));
		assertFalse(home.mServer.sending);
	}

	@Test
	public void refuseTellsFriendAndRefusalIsShown() throws Exception {
		bobRequests();
		// The refuse button tells the friend and drops the friend from requesting_users.
		row(R.id.no).performClick();
		assertEquals("refused to give location", nextBodyToBob());
		assertFalse(prefsObject("requesting_users").has(BOB));

		bobSends(HomeScreen.REFUSED_TO_GIVING_LOCTION);
		waitFor("the refusal toast", () -> ShadowToast.showedToast(BOB + " Refused To Give Location "));
		// The refusal replaces the home fragment only once pending transactions run.
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) != home);
	}

	@Test
	public void trackedFriendsPositionsDrawOnTheMap() throws Exception {
		openMapOfBob();
		assertEquals("request location", nextBodyToBob());
		// The map sits in a platform MapFragment, so it is found through the platform fragment
		// manager, not the support one.
		GoogleMap map = ((MapFragment) main.getFragmentManager().findFragmentById(R.id.amap)).getMap();

		bobSends("{\"lat\":\"12.5\",\"lng\":\"77.25\"}");
		// Each position from the tracked friend adds a marker and moves the camera to it.
		waitFor("the marker", () -> map.markers.size() == 1);
		assertEquals(12.5, map.markers.get(0).getPosition().latitude, 0);
		assertEquals(77.25, map.getCameraPosition().target.longitude, 0);
		bobSends("{\"lat\":\"13\",\"lng\":\"78\"}");
		waitFor("the second marker", () -> map.markers.size() == 2);
		// The latest polyline joins the two positions received so far.
		assertEquals(2, map.polylines.get(map.polylines.size() - 1).getPoints().size());
		assertEquals(13.0, map.getCameraPosition().target.latitude, 0);

		// A second friend's position must be ignored: the tracked friend's next position becomes
		// the third marker, not a fourth.
		XMPPConnection carol = Hosts.friend("carol");
		Message message = new Message("alice@gmail.com", Message.Type.chat);
		message.setBody("{\"lat\":\"1\",\"lng\":\"2\"}");
		carol.sendPacket(message);
		bobSends("{\"lat\":\"14\",\"lng\":\"79\"}");
		waitFor("bob's third marker", () -> map.markers.size() == 3);
		assertEquals(14.0, map.markers.get(2).getPosition().latitude, 0);
		carol.disconnect();
	}
}
