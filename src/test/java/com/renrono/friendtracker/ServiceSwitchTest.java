/*
 * Checks how CommonFunction.decideLocationService follows the location_sharing_switch preference
 * and the ActivityManager's list of running services, and that PushLocationService stops itself
 * once a position arrives with no accepted friend. A plain Activity serves as both arguments, and
 * its shadow records each started or stopped service; every getNext call reads and removes one
 * record, so the steps must run in this order.
 */
package com.renrono.friendtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The location service follows the "location_sharing_switch" setting, and it ends with no friend left. */
@RunWith(RobolectricTestRunner.class)
public class ServiceSwitchTest {
	private Activity activity;
	private ShadowActivity shadow;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadow = shadowOf(activity);
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/** The host's part: the ActivityManager reports the service as running. */
	private void serviceRunning() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		// Reports the service as the only running one; steps before this call see it as not
		// running.
		info.service = new ComponentName(activity, PushLocationService.class);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(info));
	}

	@Test
	public void switchStartsAndStopsTheServiceOnlyWhenNeeded() {
		// With no setting stored, the call writes off and stops nothing.
		new CommonFunction().decideLocationService(activity, activity);
		assertEquals("off", prefs.getString("location_sharing_switch", ""));
		assertNull(shadow.getNextStoppedService());

		prefs.edit().putString("location_sharing_switch", "on").commit();
		// on with nothing running starts the service.
		new CommonFunction().decideLocationService(activity, activity);
		assertEquals(PushLocationService.class.getName(),
				shadow.getNextStartedService().getComponent().getClassName());

		serviceRunning();
		// on with the service already running starts nothing more.
		new CommonFunction().decideLocationService(activity, activity);
		assertNull(shadow.getNextStartedService());

		prefs.edit().putString("location_sharing_switch", "off").commit();
		// off while the service runs stops it.
		new CommonFunction().decideLocationService(activity, activity);
		assertEquals(PushLocationService.class.getName(),
				shadow.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void sendingEndsItselfWithNoAcceptedFriend() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		PushLocationService service = Robolectric.buildService(PushLocationService.class).create().get();
		service.onBind(new Intent(activity, PushLocationService.class));
		// With null the service still registers exactly one location listener.
		service.startSending(null);
		assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());

		shadowOf(manager).simulateLocation(Hosts.location(12.5, 77.25, 1000));
		// Idling runs the update handler; with no accepted friend in the preferences it removes
		// its listener and stops its own service.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
