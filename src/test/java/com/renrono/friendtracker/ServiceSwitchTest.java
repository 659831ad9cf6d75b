package com.renrono.friendtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 10: the location service follows the "location_sharing_switch" setting. */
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
		info.service = new ComponentName(activity, PushLocationService.class);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(info));
	}

	@Test
	public void switchStartsAndStopsTheServiceOnlyWhenNeeded() {
		new CommonFunction().decideLocationService(activity, activity);
		assertEquals("off", prefs.getString("location_sharing_switch", ""));
		assertNull(shadow.getNextStoppedService());

		prefs.edit().putString("location_sharing_switch", "on").commit();
		new CommonFunction().decideLocationService(activity, activity);
		assertEquals(PushLocationService.class.getName(),
				shadow.getNextStartedService().getComponent().getClassName());

		serviceRunning();
		new CommonFunction().decideLocationService(activity, activity);
		assertNull(shadow.getNextStartedService());

		prefs.edit().putString("location_sharing_switch", "off").commit();
		new CommonFunction().decideLocationService(activity, activity);
		assertEquals(PushLocationService.class.getName(),
				shadow.getNextStoppedService().getComponent().getClassName());
	}
}
