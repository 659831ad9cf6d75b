/*
 * Helper methods for the tracker's chat and settings screens: building a JSON list of roster
 * contacts, connecting and logging in to the XMPP chat server and reporting the result to
 * HomeScreen, starting or stopping PushLocationService according to a stored preference, and
 * checking form input. getFriendList reads the roster of a connection such as the one
 * setupConnection hands to HomeScreen. decideLocationService uses isMyServiceRunning so that it
 * never starts a service already running or stops one that is not. The two preference fields are
 * reassigned on every decideLocationService call.
 */
package com.renrono.friendtracker;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommonFunction {


	/**
	 * Each roster entry with a non-null user becomes an object with an "email" key holding the
	 * user, plus a "name" key only when the entry has a name; an exception on one entry is
	 * swallowed, so that entry is skipped and the rest are still listed.
	 */
	public JSONArray getFriendList(XMPPConnection connection) {
		JSONArray friendList = new JSONArray();
		Roster roster = connection.getRoster();
		Collection<RosterEntry> entries = roster.getEntries();
		for (RosterEntry entry : entries) {
			try {
				if (entry.getUser() != null) {
					JSONObject singleFriend = new JSONObject();
					singleFriend.put("email", entry.getUser());
					if (entry.getName() != null) {
						singleFriend.put("name", entry.getName());
					}
					friendList.put(singleFriend);
				}
			} catch (Exception e) {
			}
		}
		return friendList;
	}

	/**
	 * Connects to the chat host named by the xmpp_host setting and logs in. On success the
	 * connection is passed to xmppClient, and on failure null is passed. Toasts go through mHandler so they run on that
	 * handler's thread.
	 */
	public void setupConnection(HomeScreen xmppClient, Context context,
			String user_name, String password, Handler mHandler) {
		// Port 5222 is the standard XMPP client port; the host comes from the xmpp_host string
		// resource.
		ConnectionConfiguration connConfig = new ConnectionConfiguration(
				context.getResources().getString(R.string.xmpp_host), 5222, "gmail.com");
		// With SASL turned off, login uses the non-SASL authentication path.
		connConfig.setSASLAuthenticationEnabled(false);
		XMPPConnection connection = new XMPPConnection(connConfig);
		try {
			connection.connect();
			Log.d("XMPPClient", "[SettingsDialog] Connected to "
					+ connection.getHost());
		} catch (XMPPException ex) {
			Log.d("XMPPClient",
					"[SettingsDialog] Failed to connect to "
							+ connection.getHost());
			Log.d("XMPPClient", ex.toString());
			// HomeScreen gets null, and the return below skips the login step entirely.
			xmppClient.setConnection(null);
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, "Failed to connect. Please chck you internet", Toast.LENGTH_SHORT)
							.show();
				}
			});
			return;
		}
		try {
			// Login expects the bare user part, so the mail-domain suffix is removed if present;
			// input without the suffix is passed through unchanged.
			user_name = user_name.replace("@gmail.com", "");
			connection.login(user_name, password);
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, "Connected",
							Toast.LENGTH_SHORT).show();
				}
			});
			Log.d("XMPPClient", "Connected");
			// An available presence is sent before HomeScreen receives the connection, so contacts
			// see this user as online.
			Presence presence = new Presence(Presence.Type.available);
			connection.sendPacket(presence);
			xmppClient.setConnection(connection);
		} catch (XMPPException ex) {
			// user_name was reassigned above, so it cannot be captured by the Runnable; this final
			// copy is captured instead.
			final String username = user_name;
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(
							context,
							"Failed to log in as "
									+ username, Toast.LENGTH_SHORT)
							.show();
				}
			});
			Log.d("XMPPClient", "[SettingsDialog] Failed to log in as "
					+ user_name);
			Log.d("XMPPClient", ex.toString());
			// The connection is closed before null is reported, so no open but unauthenticated
			// connection is left behind.
			connection.disconnect();
			xmppClient.setConnection(null);
		}
	}
private SharedPreferences sharedPreferences;
private SharedPreferences.Editor sharededitor;
	/**
	 * A missing preference is first stored as "off"; after that, only the exact value "on" leads
	 * to a start, and any other value leads to a stop when the service is running.
	 */
	public void decideLocationService(final Context context,
			final Activity activity) {
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		sharededitor = sharedPreferences.edit();
		if (!sharedPreferences.contains("location_sharing_switch")) {
			sharededitor.putString("location_sharing_switch", "off");
			sharededitor.commit();
		}
		if (sharedPreferences.getString("location_sharing_switch", "").equals(
				"on")) {
			if (!isMyServiceRunning(
					PushLocationService.class, context)) {
				activity.startService(new Intent(context,
						PushLocationService.class));
			}

		} else {
			if (isMyServiceRunning(
					PushLocationService.class, context)) {
				activity.stopService(new Intent(context,
						PushLocationService.class));
			}
		}
	}

	/**
	 * Lists running services with no upper limit and matches on the fully qualified class name, so
	 * it finds a service only within the lists the ActivityManager returns.
	 */
	public boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/* Checks each field in turn and returns the first error
	 * message found, or an empty string if all fields are valid.
	 * Each map in the list holds the EditText under "view" and
	 * optional "required", "email" and "compare" keys.
	 * */
	public String Validator(ArrayList<HashMap<String, Object>> fields){
		String Error_message = "";
		for (int i = 0; i < fields.size(); i++) {
			HashMap<String, Object> single_field = fields.get(i);
			EditText field = (EditText)single_field.get("view");
			// The emptiness check applies only when the "required" key is present, and the message
			// uses the map's "field_name" value, so that value must be set for a readable message.
			if (single_field.containsKey("required") == true && field.getText().toString().equals("")) {
				Error_message = "Please enter "+single_field.get("field_name");
				break;
			}
			// Required runs before this check, so an empty required email field gives "Please
			// enter …" rather than the email message.
			if (single_field.containsKey("email") == true) {
				boolean isvalid = Patterns.EMAIL_ADDRESS.matcher(field.getText().toString()).matches();
				if (isvalid == false) {
					Error_message = "Please enter valid email";
					break;
				}
			}
			if (single_field.containsKey("compare") == true) {
				EditText compare = (EditText)single_field.get("compare");
				// The message names passwords whatever fields are compared, so "compare" is meant
				// for a confirm-password field.
				if (!field.getText().toString().equals(compare.getText().toString())) {
					Error_message = "Password and confirm Password are not matching";
					break;
				}
			}
		}
		return Error_message;
	}
}
