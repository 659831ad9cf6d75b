/*
 * Sends a JSON location payload to the server's "r=Locations/UpdateLocation" route without waiting
 * for a reply. stPushLocation stores the payload and context in fields and starts
 * AsyncPushLocation, whose doInBackground reads those fields on a worker thread. The reply body is
 * only logged, and any failure is logged and dropped, so the caller never learns the outcome.
 */
package com.renrono.friendtracker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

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

public class PushLocation {
	JSONObject Jparams ;
	Context context;
	/**
	 * The task reads Jparams and context when it runs, not when it starts, so a second call on the
	 * same instance can replace the payload an earlier task has not yet sent.
	 */
	public void stPushLocation(JSONObject Jparams, Context context) {
		this.Jparams = Jparams;
		this.context = context;
		new AsyncPushLocation().execute();
		Log.d("coll", "dd");
	}
	public class AsyncPushLocation extends AsyncTask<String, Void, Void> {
		private ProgressDialog pd;
		private JSONObject resultobj;
		private JSONArray responce;
		  Intent i;
		private String result;
		  
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
		

		@Override
		protected void onPostExecute(Void result) {
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(String... params) {
			DefaultHttpClient hc;
			HttpPost postMethod;
			HttpResponse response;
			try {	
				Log.d("dd", "ddddd");
				postMethod = new HttpPost(context.getResources().getString(R.string.base_url)+"r=Locations/UpdateLocation");
				Log.d("dd", "ddddd1");
				
		        // Post the data:
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The whole payload is one URL-encoded form field named "Locations" holding the
				// JSON text.
				nameValuePairs.add(new BasicNameValuePair("Locations", Jparams.toString()));
				postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute the request
				hc = new DefaultHttpClient();
				// Runs on the worker thread; a failure here or in reading the body is caught below
				// and only logged.
				response = hc.execute(postMethod);
				result = EntityUtils.toString(response.getEntity());
				Log.d("result",result);		
			}
			// Take care of the exceptions that might occur.
			catch (UnknownHostException e) {
				Log.d("aa",e.toString());
			} catch (Exception e) {
				Log.d("aa1",e.toString());
			}

			return null;
		}
	}
}
