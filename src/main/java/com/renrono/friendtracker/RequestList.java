/*
 * Fragment that lists incoming friend requests read from the "request_list" array inside the
 * stored "login_info" JSON, one inflated row per entry with an accept control. Tapping accept
 * copies that row's email and relid into fields and runs AsyncAcceptFriendRequest. That task posts
 * them, together with the user's own stored email, to the server's
 * "r=Relation/AcceptFriendRequest" route and shows the server's message in a dialog. The click
 * handler and the background task share state only through the selectedFriend and relid fields.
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
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.UnknownHostException;
import java.util.ArrayList;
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

public class RequestList extends Fragment{

	// LogCat tag
	private static final String TAG = RequestList.class.getSimpleName();
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor sharededitor;
	public Context context;
	LinearLayout list;
	/**
	 * Replaced by the stored array in generateList; it stays empty when that read fails.
	 */
	JSONArray requestList = new JSONArray();
	String viewPutString = "";
	/**
	 * Written by an accept tap on the UI thread just before the task starts, and read later in
	 * doInBackground. They must not change until that read happens.
	 */
	String selectedFriend = "";
	String relid = "";
	private TextView add;
	private EditText friend_id;
	private View rootView;
	private LayoutInflater inflater;
	

	/**
	 * Reused on every loop pass, so after generateList they refer only to the last row.
	 */
	private JSONObject singleFriend;
	private TextView name;
	private TextView email;
	private TextView accept;
	View itemView;

	/**
	 * Needs rootView, so it runs after inflation in onCreateView. The host must be an
	 * ActionBarActivity because getActionBar casts to it. The action bar's themed context is used
	 * for preferences, row inflation and dialogs.
	 */
	void initializatins(){
		context = getActionBar().getThemedContext();
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		sharededitor = sharedPreferences.edit();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = (LinearLayout) rootView.findViewById(R.id.list);
		
	}

	public static RequestList newInstance() {
		RequestList fragment = new RequestList();
		return fragment;
	}

	public RequestList() {


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.request_list, container, false);
		initializatins();
		generateList();
		return rootView;
	}
	void generateList(){
		try {
			JSONObject login_info = new JSONObject(sharedPreferences.getString(
					"login_info", ""));
			// With no stored login or no "request_list" key this throws, the stack trace is
			// printed and no rows are shown.
			requestList = login_info.getJSONArray("request_list");
			for(int i =0; i<requestList.length();i++){
				
				singleFriend = requestList.getJSONObject(i);
				// Each row's button accepts the request shown in that row
				final JSONObject rowFriend = singleFriend;
				itemView = inflater.inflate(R.layout.requesting_friend, null);
				name = (TextView) itemView.findViewById(R.id.name);
				// For example, "Ana" and "Li" give "Ana Li". A missing field throws and ends the
				// loop, and rows added before it stay in the list.
				name.setText(singleFriend.getString("first_name")+" "+singleFriend.getString("last_name"));
				email = (TextView) itemView.findViewById(R.id.email);
				email.setText(singleFriend.getString("email"));
				accept = (TextView) itemView.findViewById(R.id.accept);
				accept.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							selectedFriend = rowFriend.getString("email");
							relid = rowFriend.getString("relid");
							// Each tap starts a new task, so one request can be posted more than
							// once.
							new AsyncAcceptFriendRequest().execute();
						} catch (Exception e) {
						}
					}
				});
				list.addView(itemView);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
	}
	/**
	 * Same flow as the login task: a spinner that cannot be cancelled, a POST in doInBackground,
	 * then a dialog built from resultobj in onPostExecute.
	 */
	public class AsyncAcceptFriendRequest extends AsyncTask<String, Void, Void> {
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
				// Both branches show the server's "message" in the same kind of dialog. A null
				// resultobj, left by a failed request, throws here and leads to "Technical
				// Problem".
				if(resultobj.getString("success").equals("true")){						
					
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
				postMethod = new HttpPost(getResources().getString(R.string.base_url)+"r=Relation/AcceptFriendRequest");
				JSONObject register_info = new JSONObject();
				// The payload holds id set to the relation id, user set to the requester's email,
				// and friend set to this user's own stored email.
				register_info.put("id", relid);
				register_info.put("user", selectedFriend);
				JSONObject login_info = new JSONObject(sharedPreferences.getString(
						"login_info", ""));
				register_info.put("friend", login_info.getString("email"));
		        // Post the data:
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("Relation", register_info.toString()));
				postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute the request
				hc = new DefaultHttpClient();
				response = hc.execute(postMethod);
				result = EntityUtils.toString(response.getEntity());
				// Releases the client's connections once the body has been read.
				hc.getConnectionManager().shutdown();
				Log.d("responce",result);		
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

	/**
	 * Throws ClassCastException if the host activity is not an ActionBarActivity.
	 */
	private ActionBar getActionBar() {
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

}
