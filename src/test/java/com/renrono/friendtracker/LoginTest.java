/*
 * Checks the sign-in screen: an incomplete form is stopped with a toast, a filled form stores
 * login_info and opens the main screen, and an existing login_info skips the form at once. The
 * tests read the same default preferences that the app and the Hosts helpers use.
 */
package com.renrono.friendtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void emptyPasswordIsRefusedAndFilledFieldsAreStored() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.email)).setText("alice@gmail.com");
		login.findViewById(R.id.login).performClick();
		// With only the email filled, the password check fails, its toast shows, and nothing is
		// stored or started.
		assertEquals("Please enter Passwrod", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains("login_info"));
		assertNull(shadowOf(login).getNextStartedActivity());

		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.login).performClick();
		// Once the password is filled the same click stores the login and moves on to the main
		// screen.
		Hosts.assertSignedIn(login);
	}

	@Test
	public void storedLoginGoesStraightToMainScreen() {
		// Any stored value, even an empty JSON object, sends the screen straight on to the main
		// screen.
		prefs().edit().putString("login_info", "{}").commit();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}
}
