/*
 * Drives the app's screens against the backend server that stubs/start runs, and checks what each
 * exchange leaves: the dialog shown after the spinner, the login_info preference, and the server's
 * own output log. Each test stores or types a login, lets the app's background work run, and polls
 * the main looper through Hosts.waitFor until the answer shows. The home fragment is kept in a
 * field so that the @After method can close its chat connection before the next test.
 */
package com.renrono.friendtracker;

import static com.renrono.friendtracker.Hosts.run;
import static com.renrono.friendtracker.Hosts.storeLogin;
import static com.renrono.friendtracker.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Friend requests, the friend list, sign-in and pushed locations, over the backend stand-in that stubs/start runs. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
	private HomeScreen home;

	@After
	public void disconnect() {
		// connection is still null when the chat login failed or never began.
		if (home != null && home.connection != null) {
			home.connection.disconnect();
		}
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The message of the dialog that follows the spinner. */
	private static AlertDialog answer() {
		// A ProgressDialog is also an AlertDialog, so the latest dialog counts only once it is not
		// the spinner; otherwise the spinner's own message would be read.
		waitFor("the answer dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		home = (HomeScreen) main.getSupportFragmentManager().findFragmentById(R.id.container);
		// The home screen stores the fetched lists inside login_info, so the screen counts as
		// ready once friend_list appears in that preference.
		waitFor("the backend friend list", () -> prefs().getString("login_info", "").contains("friend_list"));
		return main;
	}

	@Test
	public void friendRequestIsListedAndAcceptedOnce() {
		storeLogin("alice@gmail.com", "secret");
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.action_requests);
		// The menu click only schedules the replace; running pending transactions makes
		// RequestList the container's fragment before it is read.
		main.getSupportFragmentManager().executePendingTransactions();
		RequestList requests = (RequestList) main.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals(1, requests.list.getChildCount());
		TextView name = (TextView) requests.list.getChildAt(0).findViewById(R.id.name);
		assertEquals("Carol White", name.getText().toString());
		assertEquals("carol@gmail.com", ((TextView) requests.list.getChildAt(0).findViewById(R.id.email)).getText().toString());

		requests.list.getChildAt(0).findViewById(R.id.accept).performClick();
		assertEquals("Friend request accepted", message(answer()));
		// Clearing the latest dialog makes the next answer() wait for a new dialog instead of
		// returning the first one again.
		ShadowAlertDialog.reset();
		// Accepting the same row again must now be refused by the backend, so the request is
		// accepted only once.
		requests.list.getChildAt(0).findViewById(R.id.accept).performClick();
		assertEquals("No pending friend request", message(answer()));
	}

	@Test
	public void friendListTaskStoresBothLists() throws Exception {
		storeLogin("bob@gmail.com", "secret");
		startMain();
		JSONObject info = new JSONObject(prefs().getString("login_info", ""));
		JSONArray requests = info.getJSONArray("request_list");
		assertEquals(1, requests.length());
		assertEquals("carol@gmail.com", requests.getJSONObject(0).getString("email"));
		assertEquals("3", requests.getJSONObject(0).getString("relid"));
		JSONArray friends = info.getJSONArray("friend_list");
		assertEquals(1, friends.length());
		assertEquals("alice@gmail.com", friends.getJSONObject(0).getString("email"));
	}

	@Test
	public void friendListOfUnknownEmailShowsBackendMessage() {
		storeLogin("nobody@gmail.com", "secret");
		// startMain is not used here because it waits for friend_list, which an unknown account
		// never gets.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		home = (HomeScreen) main.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals("No account for nobody@gmail.com", message(answer()));
		assertFalse(prefs().getString("login_info", "").contains("friend_list"));
	}

	private Login typeLogin(String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.email)).setText("alice@gmail.com");
		((EditText) login.findViewById(R.id.password)).setText(password);
		// Starts AsyncLogin directly rather than through the button; its answer arrives as a
		// dialog that answer() waits for.
		login.new AsyncLogin().execute();
		return login;
	}

	@Test
	public void backendSignInStoresLoginInfoOnOk() throws Exception {
		Login login = typeLogin("secret");
		AlertDialog dialog = answer();
		assertEquals("Welcome Alice", message(dialog));
		// login_info is written only after the welcome dialog's positive button is pressed, so it
		// must still be absent here.
		assertFalse(prefs().contains("login_info"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted, storing the login and starting the main screen,
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Hosts.assertSignedIn(login);
	}

	@Test
	public void backendSignInRefusalAndOutage() throws Exception {
		typeLogin("wrong");
		assertEquals("Wrong password", message(answer()));
		assertFalse(prefs().contains("login_info"));

		ShadowAlertDialog.reset();
		// With the backend stopped the same sign-in must fail as a technical problem; the finally
		// block restarts it so later tests find it running.
		run("stubs/stop", "backend");
		try {
			typeLogin("secret");
			assertEquals("Technical Problem", message(answer()));
		} finally {
			run("stubs/start", "backend");
		}
	}

	@Test
	public void pushedLocationIsKeptByBackend() throws Exception {
		JSONObject location = new JSONObject();
		location.put("email", "alice@gmail.com");
		location.put("lat", "12.5");
		location.put("lng", "77.25");
		// The push gives the test nothing back, so the proof is the line the backend writes to its
		// output log, polled until it shows.
		new PushLocation().stPushLocation(location, RuntimeEnvironment.getApplication());
		waitFor("the kept location", () -> backendLog().contains(
				"location kept: {\"email\": \"alice@gmail.com\", \"lat\": \"12.5\", \"lng\": \"77.25\"}"));
	}

	private static String backendLog() {
		try {
			// A missing or unreadable log reads as empty, so waitFor keeps polling instead of
			// failing on its first look.
			return new String(Files.readAllBytes(Paths.get("stubs/run/backend.out")), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			return "";
		}
	}
}
