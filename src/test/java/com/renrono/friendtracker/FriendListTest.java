/*
 * Checks the home screen's friend list built from a stored login over the chat server that
 * stubs/start runs, including a wrong password and a stopped server. Each test stores login_info
 * first, opens the main screen, then polls the main looper until the rows or a toast appear,
 * because the roster arrives on a background connection. The @After method closes any chat
 * connection the home fragment opened.
 */
package com.renrono.friendtracker;

import static com.renrono.friendtracker.Hosts.run;
import static com.renrono.friendtracker.Hosts.storeLogin;
import static com.renrono.friendtracker.Hosts.waitFor;
import static com.renrono.friendtracker.Hosts.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The friend list, over the chat server that stubs/start runs (stopped for one case). */
@RunWith(RobolectricTestRunner.class)
public class FriendListTest {
	private HomeScreen home;

	@After
	public void disconnect() {
		if (home != null && home.connection != null) {
			home.connection.disconnect();
		}
	}

	private HomeScreen start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (HomeScreen) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void storedLoginListsRosterFriends() {
		storeLogin("alice@gmail.com", "secret");
		home = start();
		// Two rows are expected, one per roster entry; their order is not relied on, so they are
		// read into a map keyed by email.
		waitFor("the friend list", () -> home.list.getChildCount() == 2);
		assertEquals("Connected", ShadowToast.getTextOfLatestToast());
		Map<String, String> names = new HashMap<String, String>();
		for (int i = 0; i < home.list.getChildCount(); i++) {
			View row = home.list.getChildAt(i);
			names.put(((TextView) row.findViewById(R.id.email)).getText().toString(),
					((TextView) row.findViewById(R.id.name)).getText().toString());
		}
		assertEquals("Bob", names.get("bob@gmail.com"));
		// A roster entry with no name shows the fallback text instead of an empty field.
		assertEquals("Name Unavailable", names.get("carol@gmail.com"));
	}

	@Test
	public void wrongPasswordIsToldAndListsNothing() {
		storeLogin("alice@gmail.com", "wrong");
		home = start();
		waitFor("the failure toast", () -> "Failed to log in as alice".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login leaves the list with no rows.
		assertEquals(0, home.list.getChildCount());
	}

	@Test
	public void noChatServerIsToldAndTheSetupEnds() throws Exception {
		storeLogin("alice@gmail.com", "secret");
		run("stubs/stop", "prosody");
		try {
			home = start();
			waitFor("the failure toast", () -> ShadowToast.showedToast("Failed to connect. Please chck you internet"));
			// The toast shows before the setup task ends; waiting for its spinner to close keeps
			// its late answer out of the next test, and only then is connection checked as still
			// null.
			waitForTasks();
			assertNull(home.connection);
		} finally {
			run("stubs/start", "prosody");
		}
	}
}
