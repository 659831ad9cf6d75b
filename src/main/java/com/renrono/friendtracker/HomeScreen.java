/*
 * Shows the signed-in user's friends as a list of rows with actions to request, accept, refuse or
 * stop location sharing, and lets them exchange positions over an XMPP chat connection. When the
 * view is created, it reads credentials from the stored login_info, then starts one task that sets
 * up the chat connection through CommonFunction and another that fetches the friend list over
 * HTTP. setConnection keeps the connection, fills friendList from it and listens for chat
 * messages. Two JSON objects in the default SharedPreferences, "requesting_users" and
 * "accepted_users", are keyed by friend email and drive every row's state. The list is rebuilt
 * after each change, and PushLocationService is bound to start pushing this user's location once a
 * request is accepted.
 */
package com.renrono.friendtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreen extends Fragment {

    private static final String TAG = HomeScreen.class.getSimpleName();
    /**
     * Rows rendered by generateList, one per element, each needing an "email" string; it stays
     * empty until setConnection replaces it with the list read from the connection.
     */
    JSONArray friendList = new JSONArray();
    /**
     * Shared by the loop and every click handler, so it holds whichever row was touched last; each
     * handler re-reads it from friendList by its captured row index before using it.
     */
    private JSONObject singleFriend;
    /**
     * Reused for each row during generateList; listeners never read it, only their captured row
     * index.
     */
    View itemView;
    LinearLayout list;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharededitor;
    private LayoutInflater inflater;


    private TextView request_location;
    private TextView accept_location;
    private TextView name;
    private TextView email;
    private TextView no;
    private LinearLayout requestingl;
    private TextView stop_location;
    private ConnectionDetector cd;
    private View rootView;
    String viewPutString = "";
    /**
     * Filled from login_info in initializatins; stays empty if the stored JSON can't be parsed.
     */
    String myEmail = "";
    String user_name = "";
    String password = "";
    public Context context;
    /**
     * Null until setConnection runs; sending refusals and starting the location push both use
     * whatever value it holds at that moment.
     */
    public XMPPConnection connection;

    /**
     * Created with the fragment on the main thread, so posted Runnables run there; the chat
     * listener and setConnection use it to reach the views.
     */
    private Handler mHandler = new Handler();

    private GmapFriend gmapFragment;

    /**
     * Email of the friend whose map was last opened; only location messages from this address
     * (compared ignoring case) move the marker on gmapFragment.
     */
    private String trackedFriend;

    /**
     * Sent and matched as exact chat message bodies, so both ends must use the same text.
     */
    public static String STOP_GIVING_LOCTION = "stop giving locations";

    public static String REFUSED_TO_GIVING_LOCTION = "refused to give location";
    /**
     * Set when the bind completes and cleared on disconnect; mBounded lets onDestroy unbind only a
     * connection that is actually bound.
     */
    PushLocationService mServer;
    boolean mBounded = false;

    /**
     * Binding happens only from the accept button, so the service is first bound by the first
     * accept after this fragment is created.
     */
    ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            mServer = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("serviceconnected", "dd");
            mBounded = true;
            PushLocationService.LocalBinder mLocalBinder = (PushLocationService.LocalBinder) service;
            mServer = mLocalBinder.getServerInstance();
            // Starts pushing as soon as the bind completes, using the connection held at that
            // moment.
            mServer.startSending(connection);


        }
    };

    void initializatins() {
        // Requires the host to be an ActionBarActivity; this themed context is then used for
        // preferences, dialogs, toasts and inflating rows.
        context = getActionBar().getThemedContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharededitor = sharedPreferences.edit();
        cd = new ConnectionDetector(context);
        try {
            // Parsed separately with every failure swallowed, so a missing or malformed login_info
            // leaves myEmail as "" without affecting the code below.
            myEmail = (new JSONObject(sharedPreferences.getString("login_info", ""))).getString("email");
        } catch (Exception e) {

        }
        // Kept in a field for generateList, which runs outside onCreateView and has no inflater of
        // its own.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Needs rootView, so initializatins must run after the layout is inflated in onCreateView.
        list = (LinearLayout) rootView.findViewById(R.id.list);
        try {
            // A missing login_info yields "", which fails to parse, leaving user_name and password
            // empty for the connection setup.
            JSONObject login_info = new JSONObject(sharedPreferences.getString("login_info", ""));
            user_name = login_info.getString("user_name");
            password = login_info.getString("password");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static HomeScreen newInstance() {
        HomeScreen fragment = new HomeScreen();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_screen, container, false);
        // Runs after inflation because initializatins looks up the list container in rootView.
        initializatins();
        // Both tasks are started here; the friend rows appear once setConnection or
        // AsyncFriendList triggers generateList.
        if (cd.isConnectingToInternet()) {
            (new AsyncSetConnection()).execute();
            (new AsyncFriendList()).execute();
        } else {
            // With no network, neither task runs, so the list stays empty and no chat listener is
            // registered.
            Toast.makeText(context, getResources().getString(R.string.connect_internet), Toast.LENGTH_LONG).show();

        }
        return rootView;
    }


    /**
     * Rebuilds every row from friendList plus the two stored JSON maps; it touches views, so
     * callers off the main thread post it through mHandler.
     */
    void generateList() {
        JSONObject requesting_users = new JSONObject();
        // A missing key or unreadable stored JSON is treated as an empty map, leaving every row in
        // its default state.
        if (sharedPreferences.contains("requesting_users")) {
            try {
                requesting_users = new JSONObject(sharedPreferences.getString("requesting_users", ""));
            } catch (Exception e) {
            }
        }
        JSONObject accepted_users = new JSONObject();
        if (sharedPreferences.contains("accepted_users")) {
            try {
                accepted_users = new JSONObject(sharedPreferences.getString("accepted_users", ""));
            } catch (Exception e) {
            }
        }
        // Clears the old rows first so repeated calls after each action don't duplicate entries.
        list.removeAllViews();
        try {
            for (int i = 0; i < friendList.length(); i++) {
                singleFriend = friendList.getJSONObject(i);
                itemView = inflater.inflate(R.layout.single_friend, null);
                if (singleFriend.has("name")) {
                    name = (TextView) itemView.findViewById(R.id.name);
                    name.setText(singleFriend.getString("name"));
                } else {
                    name = (TextView) itemView.findViewById(R.id.name);
                    name.setText("Name Unavailable");

                }
                email = (TextView) itemView.findViewById(R.id.email);
                // A row without "email" throws here; the outer catch then ends the loop, so that
                // row and every later row are not shown.
                email.setText(singleFriend.getString("email"));
                request_location = (TextView) itemView.findViewById(R.id.request_location);
                accept_location = (TextView) itemView.findViewById(R.id.accept_location);
                no = (TextView) itemView.findViewById(R.id.no);
                requestingl = (LinearLayout) itemView.findViewById(R.id.requestingl);
                stop_location = (TextView) itemView.findViewById(R.id.stop_location);
                // Row states: a friend only in requesting_users gets the accept/refuse block with
                // the request link hidden; one only in accepted_users gets the stop link; one in
                // neither shows just the request link.
                if (requesting_users.has(singleFriend.getString("email"))) {
                    requestingl.setVisibility(View.VISIBLE);
                    request_location.setVisibility(View.GONE);
                } else {
                    requestingl.setVisibility(View.GONE);
                }
                if (accepted_users.has(singleFriend.getString("email"))) {
                    stop_location.setVisibility(View.VISIBLE);
                    request_location.setVisibility(View.GONE);
                } else {
                    stop_location.setVisibility(View.GONE);
                }
                // Captured so each listener can find its own friend again even though singleFriend
                // is overwritten for later rows.
                final int row = i;
                request_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            singleFriend = friendList.getJSONObject(row);


                            FragmentManager fragmentManager = getFragmentManager();
                            trackedFriend = singleFriend.getString("email");
                            // Kept in a field together with trackedFriend so incoming location
                            // messages can place markers on this map.
                            gmapFragment = GmapFriend.newInstance(connection, trackedFriend);
                            // Added to the back stack so pressing back returns to this list.
                            fragmentManager.
                                    beginTransaction()
                                    .replace(R.id.container, gmapFragment)
                                    .addToBackStack(null)
                                    .commit();
                        } catch (Exception e) {

                        }
                    }
                });
                accept_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            singleFriend = friendList.getJSONObject(row);
                            // Accepting moves the friend from the pending requests into
                            // accepted_users, then makes sure location pushing is running.
                            JSONObject accepted_users = new JSONObject();
                            if (sharedPreferences.contains("accepted_users")) {
                                accepted_users = new JSONObject(sharedPreferences.getString("accepted_users", ""));
                            }
                            if (sharedPreferences.contains("requesting_users")) {
                                JSONObject requesting_users = new JSONObject(sharedPreferences.getString("requesting_users", ""));
                                if (requesting_users.has(singleFriend.getString("email"))) {
                                    requesting_users.remove(singleFriend.getString("email"));
                                    sharededitor.putString("requesting_users", requesting_users.toString());
                                    sharededitor.commit();
                                }
                            }
                            // Stores the marker value "1"; accepting a friend already present just
                            // overwrites the same key.
                            accepted_users.put(singleFriend.getString("email"), "1");
                            sharededitor.putString("accepted_users", accepted_users.toString());
                            sharededitor.commit();

                            // first check the service if already started
                            Log.d("inonstartcomand", "dd1");
                            Intent mIntent = new Intent(context, PushLocationService.class);
                            Log.d("serveraleradystarted", "3333");
                            // A null mServer means no bind has completed, so the service is bound,
                            // created if needed, and sending starts in onServiceConnected;
                            // otherwise sending is restarted only when its flag shows it stopped,
                            // so repeated accepts don't start it twice.
                            if (mServer == null) {
                                getActivity().bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);

                                Log.d("serveraleradystarted", "ddd");

                            } else {
                                Log.d("serveraleradystarted", "111");
                                if (mServer.sending == false) {
                                    Log.d("serveraleradystarted", "1112");
                                    mServer.startSending(connection);

                                }
                            }


                            // Redraws the rows so this friend now shows the stop link instead of
                            // the accept block.
                            generateList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Refuse tells the requester by chat, then drops the pending request.
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            singleFriend = friendList.getJSONObject(row);
                            JSONObject requesting_users = new JSONObject();
                            if (sharedPreferences.contains("requesting_users")) {
                                requesting_users = new JSONObject(sharedPreferences.getString("requesting_users", ""));
                            }
                            // The friend's email is used directly as the chat address.
                            Message msg = new Message(singleFriend.getString("email"), Message.Type.chat);
                            msg.setBody(REFUSED_TO_GIVING_LOCTION);
                            // If the send throws, for example while connection is still null, the
                            // removal below is skipped and the request stays pending.
                            connection.sendPacket(msg);
                            requesting_users.remove(singleFriend.getString("email"));
                            sharededitor.putString("requesting_users", requesting_users.toString());
                            sharededitor.commit();
                            generateList();
                        } catch (Exception e) {

                        }

                    }
                });
                // Stopping removes the friend from both maps and stops the push once nobody
                // accepted remains; no chat message is sent from here.
                stop_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            singleFriend = friendList.getJSONObject(row);
                            Log.d("stopp11", "d");

                            JSONObject requesting_users = new JSONObject();
                            JSONObject accepted_users = new JSONObject();
                            // A failure partway through leaves whatever was parsed so far, and the
                            // check below still runs on it.
                            try {
                                if (sharedPreferences.contains("requesting_users")) {
                                    requesting_users = new JSONObject(sharedPreferences.getString("requesting_users", ""));
                                }
                                requesting_users.remove(singleFriend.getString("email"));
                                sharededitor.putString("requesting_users", requesting_users.toString());
                                sharededitor.commit();

                                if (sharedPreferences.contains("accepted_users")) {
                                    accepted_users = new JSONObject(sharedPreferences.getString("accepted_users", ""));
                                }
                                accepted_users.remove(singleFriend.getString("email"));
                                sharededitor.putString("accepted_users", accepted_users.toString());
                                sharededitor.commit();
                            } catch (Exception e) {
                            }

                            // For example, after accepting A and B and then stopping A, B remains
                            // in accepted_users and the push keeps running.
                            if (accepted_users.length() == 0 && mServer != null) {
                                mServer.stopSending();
                            }
                            generateList();
                        } catch (Exception e) {

                        }

                    }
                });
                // Rows are appended in friendList order.
                list.addView(itemView);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    /**
     * Casts the host activity, so any host that isn't an ActionBarActivity throws here.
     */
    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    /**
     * Posts the stored login email as "friend" to the GetFriendList route and, on a "success" of
     * "true", saves the returned request_list and friend_list into login_info before redrawing; a
     * progress dialog blocks the screen meanwhile.
     */
    public class AsyncFriendList extends AsyncTask<String, Void, Void> {

        private JSONArray responce;
        private JSONObject resultobj;
        private ProgressDialog pd;
        Intent i;


        @Override
        protected Void doInBackground(String... params) {
            try {
                HttpPost postMethod = new HttpPost(getResources().getString(R.string.base_url) + "r=relation/GetFriendList");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Reads the login email again in the background; a missing login_info throws and
                // falls into the catch below.
                nameValuePairs.add(new BasicNameValuePair("friend", (new JSONObject(sharedPreferences.getString("login_info", ""))).getString("email")));
                postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                DefaultHttpClient hc = new DefaultHttpClient();
                HttpResponse response = hc.execute(postMethod);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("responce", result);
                // On any failure resultobj stays null, so onPostExecute throws on it and shows the
                // "Technical Problem" dialog.
                resultobj = new JSONObject(result);


            } catch (UnknownHostException e) {
                Log.d("aa", e.toString());

                responce = new JSONArray();
            } catch (Exception e) {
                Log.d("aa1", e.toString());

                responce = new JSONArray();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // pd is always created in onPreExecute, which runs before this.
            pd.cancel();

            try {
                // "success" is compared as the string "true"; any other value shows the server's
                // message.
                if (resultobj.getString("success").equals("true")) {
                    JSONObject login_info = new JSONObject(sharedPreferences.getString("login_info", ""));
                    // Overwrites both lists inside login_info; getJSONArray throws if either is
                    // missing, which leads to the error dialog.
                    login_info.put("request_list", resultobj.getJSONArray("request_list"));
                    login_info.put("friend_list", resultobj.getJSONArray("friend_list"));
                    sharededitor.putString("login_info", login_info.toString());
                    sharededitor.commit();


                    // Rows are rebuilt from friendList, which setConnection fills; the lists saved
                    // above are not read by generateList.
                    generateList();
                } else {
                    // Non-cancelable, so the user must press OK to dismiss it.
                    new AlertDialog.Builder(context)
                            .setMessage(resultobj.getString("message"))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Covers a null result, malformed JSON and missing keys alike.
                new AlertDialog.Builder(context)
                        .setMessage("Technical Problem")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
        }

        @Override
        protected void onPreExecute() {
            // Non-cancelable spinner shown until onPostExecute cancels it.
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
    }

    /**
     * Runs CommonFunction.setupConnection off the main thread with the credentials read in
     * initializatins, passing this fragment and mHandler along; a spinner covers the screen until
     * it returns.
     */
    private class AsyncSetConnection extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Please wait.");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            CommonFunction cf = new CommonFunction();
            cf.setupConnection(HomeScreen.this, context, user_name, password, mHandler);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed whether or not a connection was made.
            pd.dismiss();
        }
    }

    /**
     * UI work is posted through mHandler, so this can be called off the main thread.
     */
    public void setConnection(final XMPPConnection connection) {
        this.connection = connection;
        // A null connection is stored but loads nothing and registers no listener, so the list and
        // chat handling stay inactive.
        if (connection != null) {
            // Replaces the rows shown by generateList with the friends read from the connection.
            friendList = (new CommonFunction()).getFriendList(connection);
            Log.d("friendList", friendList.toString());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    generateList();
                }
            });
            // Add a packet listener to get messages sent to us
            PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
            connection.addPacketListener(new PacketListener() {
                @Override
                public void processPacket(Packet packet) {

                    // The filter passes only Message packets, so this cast holds.
                    final Message message = (Message) packet;
                    // Messages without a body are ignored.
                    if (message.getBody() != null) {
                        // Drops the resource part of the sender so it matches the plain emails
                        // used as keys in the stored maps.
                        final String fromName = StringUtils.parseBareAddress(message.getFrom());

                        Log.d("XMPPClient", "Got text [" + message.getBody() + "] from [" + fromName + "]");

                        // The listener runs on the connection's thread, so all handling is moved
                        // to the main thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("inclass", "d");
                                Log.d("ddd", GmapFriend.REQUEST_FRIEND_CODE + "dd");

                                // A location request marks the sender as requesting unless they
                                // are already accepted, so a repeat request from someone already
                                // receiving locations doesn't bring back the accept/refuse
                                // buttons.
                                if (message.getBody().equals(GmapFriend.REQUEST_FRIEND_CODE)) {
                                    Log.d("ddd", GmapFriend.REQUEST_FRIEND_CODE + "dd11");

                                    try {
                                        JSONObject requesting_users = new JSONObject();
                                        if (sharedPreferences.contains("requesting_users")) {
                                            String saved_requesting_users = sharedPreferences.getString("requesting_users", "");
                                            requesting_users = new JSONObject(saved_requesting_users);
                                        }
                                        JSONObject accepted_users = new JSONObject();
                                        if (sharedPreferences.contains("accepted_users")) {
                                            String saved_accepted_users = sharedPreferences.getString("accepted_users", "");
                                            accepted_users = new JSONObject(saved_accepted_users);
                                        }

                                        if (accepted_users.has(fromName) == false) {
                                            requesting_users.put(fromName, "request");
                                            sharededitor.putString("requesting_users", requesting_users.toString());
                                            sharededitor.commit();
                                            // Already on the main thread; this queues the redraw
                                            // to run after the current message is handled.
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    generateList();
                                                }
                                            });
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Log.d("ddd", GmapFriend.REQUEST_FRIEND_CODE + "dd18");

                                }
                                Log.d("stopppppp", message.getBody());
                                Log.d("stopppppp111", STOP_GIVING_LOCTION);
                                // The friend ended sharing from their side, so they are cleared
                                // from both maps just as the local stop button does.
                                if (message.getBody().equals(HomeScreen.STOP_GIVING_LOCTION)) {
                                    Log.d("stopp11", "d");

                                    JSONObject requesting_users = new JSONObject();
                                    JSONObject accepted_users = new JSONObject();
                                    try {
                                        if (sharedPreferences.contains("requesting_users")) {
                                            String saved_requesting_users = sharedPreferences.getString("requesting_users", "");
                                            requesting_users = new JSONObject(saved_requesting_users);
                                        }
                                        requesting_users.remove(fromName);
                                        sharededitor.putString("requesting_users", requesting_users.toString());
                                        sharededitor.commit();

                                        if (sharedPreferences.contains("accepted_users")) {
                                            String saved_accepted_users = sharedPreferences.getString("accepted_users", "");
                                            accepted_users = new JSONObject(saved_accepted_users);
                                        }
                                        accepted_users.remove(fromName);
                                        sharededitor.putString("accepted_users", accepted_users.toString());
                                        sharededitor.commit();
                                        generateList();
                                    } catch (Exception e) {
                                    }

                                    // Stops pushing only when no accepted friend remains.
                                    if (accepted_users.length() == 0) {
                                        if (mServer != null) {
                                            mServer.stopSending();
                                        }
                                    }
                                }
                                // On a refusal, the map is replaced by a fresh copy of this list
                                // screen and the sender is named in a toast.
                                if (message.getBody().equals(HomeScreen.REFUSED_TO_GIVING_LOCTION)) {
                                    try {
                                        FragmentManager fragmentManager = getFragmentManager();
                                        fragmentManager.
                                                beginTransaction()
                                                .replace(R.id.container, HomeScreen.newInstance())
                                                .addToBackStack(null)
                                                .commit();

                                        Toast.makeText(context, fromName + " Refused To Give Location ", Toast.LENGTH_SHORT).show();

                                    } catch (Exception e) {

                                    }
                                }

                                // A JSON body carries the friend's position for the map
                                try {
                                    // Bodies that aren't JSON with "lat" and "lng", including the
                                    // three command texts above, throw here and are ignored; for
                                    // example {"lat":"12.5","lng":"77.1"} parses to 12.5 and 77.1.
                                    String body = message.getBody();
                                    JSONObject latlng = new JSONObject(body);
                                    double latitude = Double.parseDouble(latlng.getString("lat"));
                                    double longitude = Double.parseDouble(latlng.getString("lng"));
                                    // gmapFragment is set together with trackedFriend, so a match
                                    // means a map was opened for this sender.
                                    if (trackedFriend != null && fromName != null && fromName.equalsIgnoreCase(trackedFriend)) {
                                        gmapFragment.placeMarker(latitude, longitude);
                                    }

                                } catch (Exception e) {

                                }

                            }
                        });

                    }

                }
            }, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Stops pushing location and lets go of the service when the screen is destroyed.
        if (mServer != null) {
            mServer.stopSending();
        }
        // unbindService throws for a connection that isn't bound, so this relies on mBounded,
        // which is set only once the bind completes.
        if (mBounded) {
            getActivity().unbindService(mConnection);
        }
        super.onDestroy();
    }
}
