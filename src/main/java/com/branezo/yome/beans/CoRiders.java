/*
 * Models a co-rider and keeps ride session state in two shared-preference files: the
 * requested-joiner list in RIDE_SESSION_PREF, and the ride details, ride creator and co-rider
 * value in "MyPref". An instance bound to an activity posts a join request through YomeVolley and
 * stores the returned token on the creator. showRequestAccepted marks the user as a joiner and
 * saves a copy of the creator. It then opens the result dialog, which reads that copy back.
 * Confirming an accepted request marks the user as on a ride and opens the join-ride screen.
 * Methods that touch the UI need the activity passed to the constructor.
 */
package com.branezo.yome.beans;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branezo.yome.PageSlideJoinRide;
import com.branezo.yome.R;
import com.branezo.yome.background.Config;
import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.mylib.Helper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Co riders.
 */
public class CoRiders extends RidersBaseModel {
    /**
     * Transient, so Gson leaves it out when joiners are saved or passed as JSON; any instance
     * rebuilt from JSON has a null activity.
     */
    public transient Activity activity;
    String TAG = "CoRiders";
    /**
     * Filled from the "token" field of a successful joinMyRide response. It is not transient, so
     * it survives serialization.
     */
    public String joinerId;

    /**
     * Instantiates a new Co riders without an activity.
     */
    public CoRiders() {
    }

    /**
     * Instantiates a new Co riders bound to an activity.
     */
    public CoRiders(Activity activity) {
        this.activity = activity;
    }

    /**
     * A "MyPref" key. setCoriderProfile and setMyCorider both write it, so each overwrites the
     * other, and getMyCorider parses the same value as a JSON array.
     */
    public static String MY_CORIDER = "MY_CORIDER";
    /**
     * A RIDE_SESSION_PREF key. reSetRequestedJoiner removes it along with the rest of that file.
     */
    public static String REQUESTED_JOINER = "REQUESTED_JOINER";

    /**
     * Gets joiner id.
     *
     * @return the joiner id
     */
    public String getJoinerId() {
        return joinerId;
    }

    /**
     * Sets joiner id.
     *
     * @param joinerId the joiner id
     */
    public void setJoinerId(String joinerId) {
        this.joinerId = joinerId;
    }

    /**
     * Join ride.
     *
     * @param popUpBackGround the pop up back ground
     * @param backgroundImage the background image
     * @param rideCreator     the ride creator
     */
    public void joinRide(LinearLayout popUpBackGround, ImageView backgroundImage, final Creators rideCreator) {
        // "MyPref" supplies the user token sent below; "no" is sent when none is stored.
        SharedPreferences pref = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Returns null when no ride details were ever saved, and the next line then throws. Ride
        // details must exist before this runs.
        MyUserDetails myUserDetails = MyUserDetails.getMyRideDetails(activity);
        // The flag is saved as true before the request is sent, so it stays true when the server
        // answers "false" or the call fails.
        myUserDetails.setHasRequestedRide(true);
        MyUserDetails.setMyRideDetails(activity, myUserDetails);

        // The session id comes from the stored user details, while ride_creator_id below comes
        // from this object's own field.
        String mySessionId = myUserDetails.getRideCreaterId();
        HashMap<String, String> param = new HashMap<>();
        Log.d("joinRide-M", "User id is " + getUserId());
        Log.d("joinRide-M", "creator id" + getRideCreaterId());
        param.put("user_id", getUserId());
        param.put("ride_creator_id", getRideCreaterId());
        param.put("from_location", getFromLocation());
        param.put("to_location", getToLocation());
        param.put("from_lat_long", getFromLatLong());
        param.put("to_lat_long", getToLatLong());
        // These three values are sent as fixed literals, not taken from the ride.
        param.put("started_ride", "0");
        param.put("ended_ride", "0");
        param.put("ride_date", "date");
        param.put("ride_session_id", mySessionId);
        param.put("my_user_token", pref.getString("usertoken", "no"));
        param.put("token", "yes");

        YomeVolley yomeVolley = new YomeVolley(activity);
        // Config.URL ends in "action=", so appending the action name gives "...action=joinMyRide".
        final String url = Config.URL + "joinMyRide";
        Log.d("joinRide-M", " obj " + getFromLocation());
        // The response arrives asynchronously, so joinRide returns before joinerId or the
        // creator's joiner id is set.
        yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {//volley call
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // "true" stores the token, "false" shows the expired-ride alert, and any other
                    // status is only logged. A missing key throws JSONException, which is handled
                    // below.
                    if (response.getString("status").equals("true")) {
                        Log.d("joinRide-M", "Ride to join " + response.getString("status"));

                        // The response we are getting here is joinToken
                        joinerId = response.getString("token");
                        // showRequestAccepted reads this id back from the creator, so it must
                        // receive this same creator object or one carrying the id.
                        rideCreator.setRequestedMyJoinerId(joinerId);

                    }else if (response.getString("status").equals("false")) {
                        Log.d("TAG", "Could not join this ride");

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("This ride seems to have expired, please join another ride");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d("TAG","CLicked");
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                        Log.d("joinRide-M", "Ride to join Failed");

                    } else {
                        Log.e("joinRide-M", "Server error");

                    }
                    Log.d("joinRide-M", "Final response is " + response);

                } catch (JSONException e) {
                    Log.d("joinRide-M", "Ride to join Failed error : " + e.getMessage());
                }
            }
        });

    }

    /**
     * Show request accepted.
     *
     * @param popUp        the pop up
     * @param rideCreator the ride creator
     */
    public void showRequestAccepted(LinearLayout popUp, final Creators rideCreator) {

        // This only logs; execution continues, and the calls below still need the activity.
        if(activity == null){
            Log.e("showRequestAccepted","activity is null");
        }
        // Setting is creator - False
        MyUserDetails myRideDetails = MyUserDetails.getMyRideDetails(activity);
        myRideDetails.setIsCreator(false);
        // The joiner id is the token that joinRide's response stored on this creator.
        myRideDetails.setJoinerId(rideCreator.getRequestedMyJoinerId());
        Log.d("showRequestAccepted","joiner id " + myRideDetails.getJoinerId());
        MyUserDetails.setMyRideDetails(activity, myRideDetails);

        Log.d(TAG, "Ride to join accepted");
        // Copying into a plain RidersBaseModel means only base-model fields are saved, because
        // Gson serializes the runtime class.
        RidersBaseModel myRideCreator = new RidersBaseModel();

        myRideCreator.setRideCreaterId(rideCreator.getRideCreaterId());
        myRideCreator.setUserName(rideCreator.getUserName());
        myRideCreator.setUserBiodata(rideCreator.getUserBiodata());
        myRideCreator.setUserId(rideCreator.getUserId());
        myRideCreator.setFromLocation(rideCreator.getFromLocation());
        myRideCreator.setToLocation(rideCreator.getToLocation());
        // A creator keeps the distance in joinerDistance.
        myRideCreator.setJoinerDist(rideCreator.getJoinerDistance());
        myRideCreator.setRideDistance(rideCreator.getRideDistance());
        myRideCreator.setUserProfile(rideCreator.getUserProfile());
        myRideCreator.setRatings(rideCreator.getRatings());
        myRideCreator.setGender(rideCreator.getGender());

        Log.e("setting creator", "gallery is " + rideCreator.getGalleryImageString());
        myRideCreator.setGalleryImage(rideCreator.getGalleryImageString());

        // Setting RIDE CREATOR
        setMyRideCreator(activity, myRideCreator);

        Log.d("req", rideCreator.getUserName());

        // showDialogAccept reads the creator back from prefs, so it must run after the save above.
        // true selects the accepted version of the dialog.
        showDialogAccept(popUp, true);
    }

    /**
     * Re set requested joiner.
     *
     * @param context the context
     */
    public static void reSetRequestedJoiner(Context context) {
        // The accept/reject flag is cleared first, so it is already false when logged below.
        Helper.setAcceptRejectVisible(context,false);
        SharedPreferences pref = context.getSharedPreferences(Config.RIDE_SESSION_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // clear() wipes the whole RIDE_SESSION_PREF file, not only the REQUESTED_JOINER key.
        editor.clear();
        editor.commit();

        Log.i("setRequestedJoiner", "All Requested removed successfully!! " + Helper.isAcceptRejectVisible(context));
    }
    /**
     * Sets requested joiner.
     *
     * @param context        the context
     * @param requestedJoinerList the joiners list
     */
    public static void setRequestedJoiner(Context context, ArrayList<CoRiders> requestedJoinerList) {
        SharedPreferences pref = context.getSharedPreferences(Config.RIDE_SESSION_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The whole list replaces any earlier one, without the transient activity. A null list is
        // saved as "null", which getRequestedJoiner fails to parse and so returns null.
        String requestedJoinerJsonString = new GsonBuilder().create().toJson(requestedJoinerList);
        editor.putString(REQUESTED_JOINER, requestedJoinerJsonString);
        editor.commit();
        Log.i("setRequestedJoiner", "Requested joiner saved successfully!!");
    }

    /**
     * Gets requested joiner.
     *
     * @param context the context
     * @return the requested joiner
     */
    public static ArrayList<CoRiders> getRequestedJoiner(Context context) {
        CoRiders myRidesDetailsJsonObj;
        ArrayList<CoRiders> joinerList = null;
        try {
            SharedPreferences pref = context.getSharedPreferences(Config.RIDE_SESSION_PREF, Context.MODE_PRIVATE);
            String tempDetails = pref.getString(REQUESTED_JOINER, null);
            Gson gson = new Gson();
            if (tempDetails != null) {
                Log.d("getRequestedJoiner", "M - " + tempDetails);
                // org.json splits the array, then each element is re-read by Gson into a CoRiders
                // whose activity is null.
                JSONArray joinnerJsonArray = new JSONArray(tempDetails);
                joinerList = new ArrayList<>();
                for (int j = 0; j < joinnerJsonArray.length(); j++) {
                    myRidesDetailsJsonObj = gson.fromJson(joinnerJsonArray.getJSONObject(j).toString(), CoRiders.class);
                    joinerList.add(myRidesDetailsJsonObj);
                }
            } else {
                Log.d("getRequestedJoiner", "M - no joiners save yet ");
                joinerList = null;
            }
        } catch (Exception requestedError) {
            Log.e("CoriderBean", "error inside: getRequestedJoiner" + requestedError.getMessage());
            joinerList = null;
        }
        return joinerList;
    }


    public void showDialogAccept(LinearLayout popUp, final Boolean accept) {
        Log.d("showDialogAccept","inside");

        View promptView = activity.getLayoutInflater().inflate(R.layout.custom_accept_req, null);
        // The backdrop is shown before the dialog and hidden again when it is dismissed.
        popUp.setVisibility(View.VISIBLE);


        ImageView acceptRejectIcon = (ImageView) promptView.findViewById(R.id.accept_reject_icon);
        TextView acceptRejectText = (TextView) promptView.findViewById(R.id.accept_reject_text);
        TextView creatorName = (TextView) promptView.findViewById(R.id.creator_name);
        LinearLayout acceptRejectCabText = (LinearLayout) promptView.findViewById(R.id.accept_reject_cab_text);
        Button gotIt = (Button) promptView.findViewById(R.id.got_it);


        // Returns null if no creator was saved, which makes the next line throw. setMyRideCreator
        // must have run first.
        RidersBaseModel creator = getMyRideCreator(activity);
        creatorName.setText(creator.getUserName());

        // Setting the FINAL UI Elements
        if (accept) {
            acceptRejectIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.accept_request));
            acceptRejectText.setText(activity.getResources().getString(R.string.accept_request));
            acceptRejectCabText.setVisibility(View.VISIBLE);
            gotIt.setText(activity.getString(R.string.got_it));
        } else {
            acceptRejectIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.reject_request));
            acceptRejectText.setText(activity.getResources().getString(R.string.reject_request));
            acceptRejectCabText.setVisibility(View.GONE);
            gotIt.setText(activity.getString(R.string.see_other_co));
        }
        final Dialog dialogs = new Dialog(activity);
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogs.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogs.setContentView(promptView);
        dialogs.setCancelable(false);
        // The animation style must be set on the window attributes before show() to take effect.
        dialogs.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        // When the activity is finishing the dialog is never shown, although the listener below is
        // still attached.
        if(!activity.isFinishing()) {
            // Only show while the activity is still running
            dialogs.show();
        }

        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.dismiss();
                popUp.setVisibility(View.GONE);
                // Only the accepted path navigates; the rejected one just closes the dialog and
                // backdrop.
                if (accept) {

                    // Setting as riding
                    RidersBaseModel.setIsOnRide(true,activity);
                    Intent intent = new Intent(activity, PageSlideJoinRide.class);
                    // The flag lets the screen start from this activity, which is finished right
                    // after.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Tab index 3 is passed to the join-ride screen.
                    intent.putExtra("TAB_NO", 3);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Returns my ride details
     *
     * @param context the context
     * @return the my ride details
     */
    public static CoRiders getMyRideDetails(Context context) {
        // Reads the same key that MyUserDetails.setMyRideDetails writes, but as a CoRiders, so
        // Gson fills only fields the two classes share. Returns null when the key is absent.
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String tempDetails = pref.getString(MY_RIDE_DETAILS, null);
        CoRiders myRidesDetailsJsonObj;
        Gson gson = new Gson();
        myRidesDetailsJsonObj = gson.fromJson(tempDetails, CoRiders.class);
        Log.d("TAD", "" + tempDetails);
        return myRidesDetailsJsonObj;
    }

    /**
     * Sets my ride creator.
     *
     * @param context         the context
     * @param myRideCreator the my ride creator
     */
    public static void setMyRideCreator(Context context, RidersBaseModel myRideCreator) {
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Serializing the RidersBaseModel copy keeps the saved JSON to base fields, without any
        // activity.
        String myRidesDetailsJsonString = new GsonBuilder().create().toJson(myRideCreator);
        editor.putString(MY_RIDE_CREATOR, myRidesDetailsJsonString);//MApping key with the value
        editor.commit();
        pref.getString(MY_RIDE_CREATOR, "no dea");
    }

    /**
     * The saved value is a RidersBaseModel, but it is read as a Creators. Fields only Creators
     * declares, such as joinerDistance and requestedMyJoinerId, keep their defaults of null, 0 and
     * an empty list, since Gson uses the no-argument constructor. The copied distance is reached
     * through the base accessor that showRequestAccepted set.
     */
    public static Creators getMyRideCreator(Context context) {
        Creators myRidesDetailsJsonObj = null;
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String tempDetails = pref.getString(MY_RIDE_CREATOR, null);
        Gson gson = new Gson();
        if (tempDetails != null) {
            myRidesDetailsJsonObj = gson.fromJson(tempDetails, Creators.class);
        } else {
            Log.d("TAD Creator", "getMyRideCreator is null");
        }
        return myRidesDetailsJsonObj;
    }

    /**
     * Returns the raw MY_CORIDER string, or null if it was never written.
     */
    public static String getCoriderProfile(Context context) {
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String imageUrl;

        imageUrl = pref.getString(MY_CORIDER, null);
        if (imageUrl != null) {
            Log.d("getCoriderProfile", imageUrl);
        }else{
            Log.e("getCoriderProfile","image is not set");
        }
        return imageUrl;
    }

    /**
     * Sets corider profile.
     *
     * @param context         the context
     * @param MyCoriderProfile the my corider profile
     */
    public static void setCoriderProfile(Context context, String MyCoriderProfile) {
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(MY_CORIDER, MyCoriderProfile);
        editor.commit();
        // The value is read back only to log what was stored.
        String tes = pref.getString(MY_CORIDER, "no dea");
        Log.d("setMyCorider ", tes);
    }

    public static void setMyCorider(Context context, String myRideCreator) {
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(MY_CORIDER, myRideCreator);//MApping key with the value
        editor.commit();
    }

    public static JSONArray getMyCorider(Context context) {
        JSONArray myRidesDetailsJsonObj = null;
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String tempDetails = pref.getString(MY_CORIDER, null);

        Log.d("TAD - getMyCorider", "" + tempDetails);

        try {
            // When the value is absent or is not JSON array text, parsing fails, the error is
            // logged and null is returned.
            myRidesDetailsJsonObj = new JSONArray(tempDetails);
        } catch (Exception e) {
            Log.e("getMyCorider", e.getMessage());
        }
        return myRidesDetailsJsonObj;
    }

    /**
     * Removes ride.
     */
    public void removeRide() {
    }
}
