/*
 * Hosts the app's screens as fragments in one container. The home fragment is added once, and the
 * requests menu item swaps in the request list with a back-stack entry, so Back returns to the
 * home fragment.
 */
package com.renrono.friendtracker;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Main screen. Its container shows HomeScreen; the action bar leads to RequestList.
 */
public class MainActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// On re-creation the fragment manager restores the container's fragment itself, so adding
		// here again would stack a second home fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, HomeScreen.newInstance()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_requests) {
			// addToBackStack lets Back undo the replace and bring the earlier fragment back.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, RequestList.newInstance())
					.addToBackStack(null).commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
