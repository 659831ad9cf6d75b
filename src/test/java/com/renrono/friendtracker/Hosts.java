/*
 * Helpers shared by the Robolectric tests. The app's background threads post their results to the
 * main looper, which Robolectric runs only when told, so waitFor alternates idling that looper and
 * reading a condition until it holds or time runs out. The other helpers write login_info in the
 * JSON form the app reads, check the state a sign-in leaves, build device positions, start or stop
 * a server through the stubs scripts, and open a friend's own XMPP login.
 */
package com.renrono.friendtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: waiting on the app's background work, stored logins, device positions, the stand-in servers, a friend's own chat connection. */
final class Hosts {

	/** Runs the main looper until the condition holds (background threads post to it). */
	static void waitFor(String what, BooleanSupplier condition) {
		// A 15000 ms cap with a 50 ms pause per round gives about 300 checks before the test
		// fails, naming what it waited for.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Idling comes before the check so that results already posted are seen on the first
			// round.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the main looper until no spinner of the app's background tasks shows, so that none of their answers reaches a later test. */
	static void waitForTasks() {
		// Also true when no dialog was ever shown, so it returns at once if no task started.
		waitFor("the background tasks' end", () -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
	}

	static void storeLogin(String email, String password) {
		// The email is used as both email and user_name; commit writes synchronously, so the value
		// is there before the app under test reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("login_info", "{\"email\":\"" + email + "\",\"user_name\":\"" + email
						+ "\",\"password\":\"" + password + "\"}")
				.commit();
	}

	/** Alice's stored login_info, and the main screen opened from the given screen. */
	static void assertSignedIn(Activity screen) throws Exception {
		JSONObject info = new JSONObject(PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("login_info", ""));
		assertEquals("alice@gmail.com", info.getString("email"));
		assertEquals("alice@gmail.com", info.getString("user_name"));
		assertEquals("secret", info.getString("password"));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// isFinishing shows that the screen closed itself after starting the main screen.
		assertTrue(screen.isFinishing());
	}

	/** A GPS position, as the device reports it. */
	static Location location(double lat, double lng, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(time);
		return location;
	}

	/** Runs stubs/start or stubs/stop for one stand-in server. */
	static void run(String script, String name) throws Exception {
		// inheritIO puts the script's output in the test log; a nonzero exit code fails the test.
		assertEquals(0, new ProcessBuilder("bash", script, name).inheritIO().start().waitFor());
	}

	/** A friend logged in to the chat server on his own connection, as his device would be. */
	static XMPPConnection friend(String user) throws Exception {
		// Connects to localhost on port 5222 with the service name given; SASL is turned off, so
		// Smack logs in without SASL.
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222, "gmail.com");
		config.setSASLAuthenticationEnabled(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		// Every friend logs in with the same password and the resource name device.
		connection.login(user, "secret", "device");
		return connection;
	}
}
