/*
 * Runs DatabaseHelper's location rows through add, update, read and delete in one pass, using the
 * row ids that addLocationDetails returns as the keys for every later call.
 */
package com.renrono.friendtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local "locations" table. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	/**
	 * Builds one row with status new; the id is left for the database to assign and return.
	 */
	private static ContentValues location(String email, String lat, String lng) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.EMAIL, email);
		values.put(DatabaseHelper.LAT, lat);
		values.put(DatabaseHelper.LNG, lng);
		values.put(DatabaseHelper.STATUS, "new");
		return values;
	}

	@Test
	public void addUpdateGetAndDeleteLocations() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		long first = db.addLocationDetails(location("bob@gmail.com", "12.5", "77.25"));
		long second = db.addLocationDetails(location("carol@gmail.com", "1", "2"));

		ContentValues moved = new ContentValues();
		moved.put(DatabaseHelper.LAT, "13");
		assertEquals(1, db.updateEntry(moved, String.valueOf(second)));
		// An id with no row changes nothing, so the count is 0.
		assertEquals(0, db.updateEntry(moved, "999"));

		LocationModel got = db.getLocation(String.valueOf(second));
		assertEquals("carol@gmail.com", got.email);
		assertEquals("13", got.lat);
		// The update values held only LAT, so lng keeps the value it was added with.
		assertEquals("2", got.lng);
		assertNull(db.getLocation("999"));
		assertEquals(2, db.getAllTasksList().size());

		db.deleteEntry(String.valueOf(first));
		List<LocationModel> all = db.getAllTasksList();
		assertEquals(1, all.size());
		// The only row left must be the second one, matched by the id its insert returned.
		assertEquals(second, all.get(0).id);
	}
}
