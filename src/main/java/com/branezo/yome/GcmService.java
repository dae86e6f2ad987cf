package com.branezo.yome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.branezo.yome.background.Config;
import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.NotificationsPayload;
import com.branezo.yome.mylib.Helper;
import com.branezo.yome.mylib.NotificationHelper;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service handles all incoming notifications and push.
 * Each notification received is checked according to type here, reflected as per it and a notification generated.
 */

public class GcmService extends GcmListenerService {
    /**
     * Logging goes through this logger so that the GCM lifecycle callbacks below all end up in one
     * sink, not only in logcat.
     */
    private   LoggingService.Logger logger = new LoggingService.Logger(this);

    /**
     * Entry point for each downstream push. The "section" extra selects the screen a tapped
     * notification opens. For "joiner" the broadcast and the notification are sent only after the
     * joiner has been fetched from the server.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d("GCM ser","rec noti "+data.toString());

        NotificationsPayload payload = new NotificationsPayload();
        payload.setMessage(data.getString("message"));
        payload.setTitle(getString(R.string.app_name));
        Class classToIntent = null;
        // If the push carries no "section" key, this is null and the switch on it throws a
        // NullPointerException. Any sender of pushes must always set "section".
        String pushType = data.getString("section");


        // check which type of notification it is
        switch(pushType){

            // A new joiner has asked for the ride, so a tap opens the join or accept screen.
            case "new_joiner":
                classToIntent = PageSlideJoinRide.class; // intent of class to open/start when notification is pressed

                break;
            case "joiner":
                // The same push opens a different screen depending on whether this device is on a
                // ride right now.
                if(MyUserDetails.getIsOnRide(getApplicationContext())) // if user is on a ride display details accordingly
                {
                    classToIntent= PageSlideJoinRide.class;
                }
                else {
                    classToIntent = MyRides.class; // if is offline/no ride created then intent is myrides , whenever cancelled / ended ride -myrides is shown.

                }
// request for joiner using his id.

                loadJoinerById(data.getString("joiner_id"),payload,data);
                break;
            case "notify_creator":
                classToIntent = PageSlideJoinRide.class;


                break;
            case "ride_canceled":
                classToIntent = MyRides.class;

                break;
            case "ride_cost":
                if(MyUserDetails.getIsOnRide(getApplicationContext())) // if user is on a ride display detail page
                {
                    classToIntent= PageSlideJoinRide.class;
                }
                else {
                    classToIntent = MyRides.class; // if is offline/no ride created then intent is myrides , whenever cancelled / ended ride -myrides is shown.

                }

                break;
            case "new_creator":
                classToIntent = MyRides.class;

                break;
        }
        // Unknown section values leave classToIntent null, so the payload keeps whatever intent
        // class it had by default.
        if (classToIntent != null) {
            payload.setIntentClass(classToIntent);
        }
        payload.setContext(getApplicationContext()); // set the context.

        // This only writes the raw bundle to the log. It does not post a system notification.
        sendNotification("Received: " + data.toString());

        // "joiner" is excluded here so the UI does not get two broadcasts. Its single broadcast
        // comes from loadJoinerById once the queue has been saved.
        if(!pushType.equals("joiner"))// for joiner response the broadcast is sent after the joiner is loaded; otherwise update UI inside the relevant activity via broadcast

        {
            displayMessage(getApplicationContext(),data);
        }




        Log.d("Notification : ", "app background : " + Helper.isAppIsInBackground(getApplicationContext()));
        Log.d("Notification : ", "app enable : " + Helper.isEnableDisableNotification(getApplicationContext()));
        // A system notification is shown only while the app is in the background and the user has
        // notifications enabled. In the foreground the broadcast above updates the screen instead.
        // "joiner" gets its one notification from loadJoinerById, once the joiner is stored.
        if (!pushType.equals("joiner") && Helper.isAppIsInBackground(getApplicationContext()) && Helper.isEnableDisableNotification(getApplicationContext())) {
            // app running on background show push notification with message
            NotificationHelper.generateNotification(payload, data);
        }
    }

    /**
     * Like the two upstream callbacks below, this only logs. Nothing is shown to the user.
     */
    @Override
    public void onDeletedMessages() {
        sendNotification("Deleted messages on server");
    }

    @Override
    public void onMessageSent(String msgId) {
        sendNotification("Upstream message sent. Id=" + msgId);
    }

    @Override
    public void onSendError(String msgId, String error) {
        sendNotification("Upstream message send error. Id=" + msgId + ", error" + error);
    }

    /**
     * Fetches the joiner's profile and appends it to the stored queue of requested joiners, then
     * notifies the UI. Each call appends a new entry, so if the same push arrives twice, the same
     * joiner is queued twice.
     */
    public void loadJoinerById(final String joinerId,final NotificationsPayload payload, final Bundle data){ // load the joiner details by his id.

        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        final HashMap<String,String> param = new HashMap<>();
        param.put("ride_joiner_id",joinerId);
        // If no token has been saved yet, the literal "no" is sent in its place.
        param.put("my_user_token", pref.getString("usertoken","no"));

        // The app's one request queue, shared with YomeVolley.
        RequestQueue requestQueue = YomeVolley.getRequestQueue(getApplicationContext());
        String url = Config.URL+"getJoinerById";


        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()

        {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject myObj = new JSONObject(response);


                    try {
                        // The server reports success as the string "true", not as a JSON boolean.
                        // Anything else skips the update and is only logged.
                        if(myObj.getString("status").equals("true")){ // if request successful



                                Log.d("service-loadJoinerById", "JoinnerBy id " + myObj.getString("status"));
                                CoRiders joiner =new CoRiders();
                                // Every field read below uses getString. If one key is missing,
                                // the JSONException aborts the whole update, and neither the queue
                                // nor the UI changes.
                                JSONObject joinerObj = myObj.getJSONObject("latest_joiner");

                                joiner.setUserProfile(joinerObj.getString("user_profile"));
                                joiner.setFromLocation(joinerObj.getString("from_location"));
                                joiner.setToLocation(joinerObj.getString("to_location"));
                                joiner.setJoinerDist(joinerObj.getString("joiner_dist"));
                                joiner.setUserName(joinerObj.getString("user_name"));
                                joiner.setUserBiodata(joinerObj.getString("user_biodata"));
                                joiner.setRideCreaterId(joinerObj.getString("ride_creator_id"));
                                joiner.setUserId(joinerObj.getString("user_id"));

                                joiner.setGalleryImage(joinerObj.getString("image_path"));
                                joiner.joinerId = joinerId;

                                // A null result means nothing has been stored yet, so the queue
                                // starts empty.
                                ArrayList<CoRiders> exitingRequestedQue = CoRiders.getRequestedJoiner(getApplicationContext());
                                if(exitingRequestedQue == null){
                                    exitingRequestedQue = new ArrayList<CoRiders>();

                                }

                                exitingRequestedQue.add(joiner);


                                // The whole list is written back, so the stored queue keeps the
                                // order of arrival.
                                CoRiders.setRequestedJoiner(getApplicationContext(), exitingRequestedQue);


                            Log.d("Quesss", "is " + exitingRequestedQue.size());

                            displayMessage(getApplicationContext(),data); //Broadcast to accept/reject UI page , to notify que has been updated.


                            // The same check as in onMessageReceived: in the background, with
                            // notifications on.
                            if (Helper.isAppIsInBackground(getApplicationContext()) && Helper.isEnableDisableNotification(getApplicationContext())) {
                                // app running on background show push notification with message
                                NotificationHelper.generateNotification(payload, data);



                            }




                        }
                        else{

                            Log.d("service-loadJoinerById", "JoinnerBy id Failed" );

                        }

                        Log.d("service-loadJoinerById", "Joinerby Final response is " + myObj);
                    } catch (JSONException e) {
                        Log.d("service-loadJoinerById", "JoinnerBy id Failed error : " + e.getMessage());
                    }

                    Log.d("GCMSERVICE","volley success sevice volley "+response);

                } catch (Exception ex){
                    Log.e("error data ",response);
                    Log.e("GCMSERVICE","volley service background error "+ex.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Log.e("getPostData ", "server error" + error.toString());


            }
        })


        {
            @Override
            protected Map<String, String> getParams() {
                return param;
            }
        };
        // The request gets 80000 ms per attempt. With 0 retries in the policy it is sent once, and
        // a timeout reaches only the error listener, which just logs.
        int socketTimeout = 80000; //80 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);


        requestQueue.add(sr);
    }


    private void sendNotification(String msg) {
        logger.log(Log.INFO, msg);
    }

    /**
     * Sends the original push bundle, inside this app only, to any receiver registered for
     * ACCEPT_REJECT. The receiving screen reads it back under SERVER_PAYLOAD.
     */
    static void displayMessage(Context context, Bundle payLoad) { // broadcast the notification's bundle data to UI

        Intent intent = new Intent(NotificationsPayload.ACCEPT_REJECT);
        intent.putExtra(NotificationsPayload.SERVER_PAYLOAD, payLoad);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
