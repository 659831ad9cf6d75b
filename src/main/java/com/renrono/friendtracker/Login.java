/*
 * Shows the login form and, when a login is already stored in the default shared preferences under
 * "login_info", goes straight to MainActivity and finishes. Tapping the login view runs
 * CommonFunction's Validator over the rules in ViewPut and shows any returned message as a toast.
 * If there is no message, it writes a JSON object with email, user_name and password to
 * "login_info" and opens MainActivity. AsyncLogin is a separate path: it posts the credentials to
 * the server, shows the server's message in a dialog, and stores the server's login_info only when
 * the user confirms a successful reply.
 */
package com.renrono.friendtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends Activity {
	// LogCat tag
	private static final String TAG = Login.class.getSimpleName();
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor sharededitor;
	private EditText email;
	private EditText 	password;
	private TextView login;
	/**
	 * Validation rules, one map per field, each with the keys "view", "required" and "field_name".
	 * DefineValidations fills the list once per onCreate, and Validator reads it on every tap.
	 */
	ArrayList<HashMap<String, Object>> ViewPut = new ArrayList<HashMap<String, Object>>();
	HashMap<String, Object> viewPutContainer = new HashMap<String, Object>();
	public Context context;
	String viewPutString = "";
	/**
	 * Must run after setContentView, because findViewById only finds views in the inflated layout.
	 * DefineValidations runs last because its rules hold the email and password views, which must
	 * already be looked up.
	 */
	void initializatins(){
		context = this;
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		sharededitor = sharedPreferences.edit();
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		login = (TextView) findViewById(R.id.login);
		DefineValidations();
	}

	void DefineValidations(){
		// A new map for each field is needed because ViewPut keeps references; reusing one map
		// would make both entries show the password rule.
		viewPutContainer = new HashMap<String, Object>();
		viewPutContainer.put("view", email);
		viewPutContainer.put("required", "required");
		viewPutContainer.put("field_name", "Email");
		ViewPut.add(viewPutContainer);
		viewPutContainer = new HashMap<String, Object>();
		viewPutContainer.put("view", password);
		viewPutContainer.put("required", "required");
		viewPutContainer.put("field_name", "Passwrod");
		ViewPut.add(viewPutContainer);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initializatins();
		// finish() here does not stop the rest of onCreate, so the click listener is still
		// attached while the activity closes.
		if(sharedPreferences.contains("login_info")){
			Intent i =new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		}
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validator signals success with an empty string; any other text is shown as-is
				// and nothing is saved.
				String error = new CommonFunction().Validator(ViewPut);
				if (!error.equals("")) {
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject login_info = new JSONObject();
					login_info.put("email", email.getText().toString());
					// user_name gets the same text as email; PushLocationService reads both keys
					// from this object.
					login_info.put("user_name", email.getText().toString());
					login_info.put("password", password.getText().toString());
					
					sharededitor.putString("login_info", login_info.toString());
					// commit() writes synchronously, so MainActivity, started on the next line,
					// already sees the stored login.
					sharededitor.commit();
					Intent i =new Intent(Login.this, MainActivity.class);
					startActivity(i);
					finish();
					
				} catch (Exception e) {
				}
			}
		});
	}
	/**
	 * onPreExecute shows a spinner that cannot be cancelled, doInBackground fills resultobj off
	 * the UI thread, and onPostExecute reads it back on the UI thread.
	 */
	public class AsyncLogin extends AsyncTask<String, Void, Void> {
		private ProgressDialog pd;
		private JSONObject resultobj;
		private JSONArray responce;
		  Intent i;
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("Please wait.");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
		

		@Override
		protected void onPostExecute(Void result) {
			// Dismiss the progress dialog
			pd.cancel();
			try {
				// resultobj stays null when the request or the JSON parse failed, so this call
				// throws and the catch shows "Technical Problem"; a missing "success" key ends the
				// same way. Success must be the exact string "true".
				if(resultobj.getString("success").equals("true")){
					// Read before the dialog and held as a final local so the OK handler can store
					// it; nothing is saved unless the user taps OK.
					final String login_info = resultobj.getString("login_info");									
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							context);
					// set dialog message
					alertDialogBuilder
							.setMessage(
									resultobj.getString("message"))
							.setCancelable(false)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											sharededitor.putString("login_info", login_info);
											sharededitor.commit();
											Intent i =new Intent(Login.this, MainActivity.class);
											startActivity(i);
											finish();
											dialog.cancel();
										}
									})
							.setIcon(android.R.drawable.ic_dialog_alert).show();
				}else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							context);
					// set dialog message
					alertDialogBuilder
							.setMessage(
									resultobj.getString("message"))
							.setCancelable(false)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									})
							.setIcon(android.R.drawable.ic_dialog_alert).show();
				}
			} catch (Exception e) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);
				// set dialog message
				alertDialogBuilder
						.setMessage(
								"Technical Problem")
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								})
						.setIcon(android.R.drawable.ic_dialog_alert).show();

			}

		}

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(String... params) {
			DefaultHttpClient hc;
			HttpPost postMethod;
			HttpResponse response;
			String result = "";
			try {	
				// The route is appended directly to the base_url resource, so that resource must
				// end with whatever comes before the "r" parameter.
				postMethod = new HttpPost(getResources().getString(R.string.base_url)+"r=Register/Login");
				JSONObject register_info = new JSONObject();
				register_info.put("email", email.getText().toString());
				register_info.put("password", password.getText().toString());
				
		        // Post the data:
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Both credentials travel as one URL-encoded form field named "Login" whose value
				// is JSON text, for example {"email":"a@b","password":"p"}.
				nameValuePairs.add(new BasicNameValuePair("Login", register_info.toString()));
				postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute the request
				hc = new DefaultHttpClient();
				response = hc.execute(postMethod);
				result = EntityUtils.toString(response.getEntity());
				Log.d("responce",result);		
				// A network error or a body that is not a JSON object skips this assignment, which
				// leaves resultobj null for onPostExecute.
				resultobj = new JSONObject(result);  
			}
			// Take care of the exceptions that might occur.
			catch (UnknownHostException e) {
				Log.d("aa",e.toString());
				responce = new JSONArray();
			} catch (Exception e) {
				Log.d("aa1",e.toString());
				responce = new JSONArray();
			}

			return null;
		}
	}
}
