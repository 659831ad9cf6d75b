/*
 * Opens the main screen, checks which fragment the container holds before and after the requests
 * menu item, then waits for background tasks to finish.
 */
package com.renrono.friendtracker;

import static com.renrono.friendtracker.Hosts.waitForTasks;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen shows HomeScreen, and its action bar leads to RequestList. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsHomeScreenAndActionBarOpensRequestList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeScreen);

		// clickMenuItem returns the activity's handling result, true when the item was handled.
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_requests));
		// The replace is only scheduled until pending transactions are run.
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RequestList);
		// Both fragments may start tasks with spinners; waiting for them keeps their answers out
		// of later tests.
		waitForTasks();
	}
}
