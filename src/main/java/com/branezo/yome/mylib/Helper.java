package com.branezo.yome.mylib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branezo.yome.R;
import com.branezo.yome.ViewProfileActivity;
import com.branezo.yome.background.Config;
import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.Creators;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;
import com.firebase.client.Firebase;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens: network check, stored flags (accept/reject popup shown,
 * notifications on/off, notify-the-creator offer), app-in-background check, the accept/reject
 * popup for a queued joiner, the rides alert, the feedback reason tiles and the check that the
 * stored ride still stands.
 */
public class Helper {

    private static final String TAG = "Helper";

    /**
     * Key in RIDE_SESSION_PREF, so clearing the ride session also drops the flag.
     */
    private static final String ACCEPT_REJECT_VISIBLE = "ACCEPT_REJECT_VISIBLE";
    /**
     * Keys in "MyPref".
     */
    private static final String NOTIFICATION_ENABLED = "NOTIFICATION_ENABLED";
    private static final String NOTIFY_COUNT = "NOTIFY_COUNT";

    /**
     * Checks for a connected network and tells the user with a toast when there is none.
     *
     * @param activity the screen in front
     * @return true when a network is connected
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean available = activeNetwork != null && activeNetwork.isConnected();
        if (!available) {
            Log.i(TAG, "no network connection");
            Toast.makeText(activity, "No internet connection. Please check your network settings.",
                    Toast.LENGTH_LONG).show();
        }
        return available;
    }

    /**
     * Stores whether the accept/reject popup for a joiner is on screen.
     */
    public static void setAcceptRejectVisible(Context context, boolean visible) {
        SharedPreferences pref = context.getSharedPreferences(Config.RIDE_SESSION_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ACCEPT_REJECT_VISIBLE, visible);
        editor.commit();
    }

    /**
     * @return true while the accept/reject popup for a joiner is on screen
     */
    public static boolean isAcceptRejectVisible(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Config.RIDE_SESSION_PREF, Context.MODE_PRIVATE);
        return pref.getBoolean(ACCEPT_REJECT_VISIBLE, false);
    }

    /**
     * @return true when no process of this app is in the foreground, i.e. no screen of the app is
     * showing
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || process.pkgList == null) {
                continue;
            }
            for (String processPackage : process.pkgList) {
                if (packageName.equals(processPackage)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @return the user's setting for status-bar notifications, on unless turned off
     */
    public static boolean isEnableDisableNotification(Context context) {
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return pref.getBoolean(NOTIFICATION_ENABLED, true);
    }

    /**
     * Turns status-bar notifications on or off (the Settings screen).
     */
    public static void setEnableDisableNotification(Context context, boolean enable) {
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NOTIFICATION_ENABLED, enable);
        editor.commit();
    }

    /**
     * Stores the notify flag: true when a joiner's "Start ride" should offer to notify the creator,
     * false once the creator has been notified.
     */
    public static void notifyCountSetReset(boolean notify, Context context) {
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NOTIFY_COUNT, notify);
        editor.commit();
    }

    /**
     * @return the notify flag, true when never stored
     */
    public static Boolean getNotifyCountSetReset(Context context) {
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return pref.getBoolean(NOTIFY_COUNT, true);
    }

    /**
     * Marks one feedback reason tile as chosen: every tile beside it (same parent) is unselected,
     * the tapped one is selected, highlighted and shows the reason's icon.
     *
     * @param selectedTab      the tapped tile
     * @param selectedDrawable icon of the chosen reason
     * @param activity         the screen
     */
    public static void setTab(LinearLayout selectedTab, int selectedDrawable, Activity activity) {
        if (selectedTab.getParent() instanceof ViewGroup) {
            ViewGroup tabs = (ViewGroup) selectedTab.getParent();
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View tab = tabs.getChildAt(i);
                tab.setSelected(false);
                tab.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        selectedTab.setSelected(true);
        selectedTab.setBackgroundColor(activity.getResources().getColor(R.color.orange));
        ImageView icon = findImageView(selectedTab);
        if (icon != null) {
            icon.setImageResource(selectedDrawable);
        }
    }

    private static ImageView findImageView(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            }
            if (child instanceof ViewGroup) {
                ImageView inner = findImageView((ViewGroup) child);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * Shows an alert with the message; OK opens intentClass and closes the current screen.
     *
     * @param message     the text shown
     * @param activity    the current screen
     * @param intentClass the screen OK leads to
     */
    public static void displayRidesAlert(String message, final Activity activity, final Class<?> intentClass) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Intent intent = new Intent(activity, intentClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Shows the ride creator the joiner waiting at the head of the request queue: the popup cover
     * comes up showing the joiner's photo, with a dialog naming the joiner over it, and the popup is
     * marked visible.
     * Tapping the profile area closes it and opens ViewProfileActivity with the joiner as Gson JSON
     * under "JOINER", where the creator accepts or rejects. The answer reaches the joiner through
     * the server, which writes it to the joiner's Firebase node, so requestRef (the creator's own
     * node, null for a joiner) is not written here.
     *
     * @param popUpBackground the cover shown behind the dialog
     * @param backgroundImage image of the cover, gets the joiner's photo
     * @param activity        the screen in front
     * @param joiner          the queued joiner
     * @param requestRef      the creator's ride-request node
     */
    public static void showDialogAcceptReject(final LinearLayout popUpBackground, ImageView backgroundImage,
                                              final Activity activity, final CoRiders joiner, Firebase requestRef) {
        if (activity.isFinishing()) {
            Log.i(TAG, "showDialogAcceptReject: activity is finishing");
            return;
        }
        setAcceptRejectVisible(activity, true);
        popUpBackground.setVisibility(View.VISIBLE);

        // The joiner's photo fills the cover behind the dialog.
        String profile = joiner.getUserProfile();
        if (backgroundImage != null) {
            if (profile != null && profile.length() > 0) {
                Picasso.with(activity).load(profile).placeholder(R.drawable.profile_large_place_holder)
                        .into(backgroundImage);
            } else {
                backgroundImage.setImageResource(R.drawable.profile_large_place_holder);
            }
        }

        // The dialog says who is asking: the name goes in under the layout's heading.
        LinearLayout promptView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.my_ride_notification, null);
        TextView joinerName = new TextView(activity);
        joinerName.setText(joiner.getUserName());
        joinerName.setTextSize(20);
        joinerName.setTextColor(activity.getResources().getColor(R.color.blue_join_ride));
        joinerName.setGravity(Gravity.CENTER);
        promptView.addView(joinerName, 1, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(promptView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        LinearLayout viewProfile = (LinearLayout) promptView.findViewById(R.id.view_profile);
        viewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                popUpBackground.setVisibility(View.GONE);
                setAcceptRejectVisible(activity, false);
                Intent intent = new Intent(activity, ViewProfileActivity.class);
                intent.putExtra("JOINER", new GsonBuilder().create().toJson(joiner));
                activity.startActivity(intent);
            }
        });
        dialog.show();
        Log.d(TAG, "accept/reject popup for joiner " + joiner.getJoinerId());
    }

    /**
     * Asks the server (checkRideExistTest) whether the ride stored on this device still stands, and
     * clears the local ride session when the reply's status is "false". Nothing is asked when no
     * ride is stored.
     *
     * @param activity the screen being created
     */
    public static void checkMyRideExist(Activity activity) {
        final Context context = activity.getApplicationContext();
        boolean onRide = RidersBaseModel.getIsOnRide(context);
        boolean rideCreated = RidersBaseModel.getHasRideCreated(context);
        if (!onRide && !rideCreated) {
            Log.d("checkMyRideExist", "no ride stored");
            return;
        }
        MyUserDetails myUserDetails = MyUserDetails.getMyRideDetails(context);
        HashMap<String, String> param = new HashMap<>();
        if (onRide && !Boolean.TRUE.equals(myUserDetails.getIsCreator())) {
            // A joiner on someone else's ride.
            Creators myRideCreator = CoRiders.getMyRideCreator(context);
            if (myRideCreator == null) {
                Log.e("checkMyRideExist", "on a ride without a stored creator");
                return;
            }
            param.put("ride_creator_id", myRideCreator.getRideCreaterId());
            param.put("isCreator", "false");
        } else {
            // The user's own created ride.
            param.put("ride_creator_id", myUserDetails.getRideCreaterId());
            param.put("isCreator", "true");
        }
        param.put("ride_joiner_id", myUserDetails.getJoinerId());

        YomeVolley yomeVolley = new YomeVolley(activity);
        yomeVolley.getPostData(Config.URL + "checkRideExistTest", param, new YomeVolley.BackGroundObjResponse() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("checkMyRideExist", "response " + response.toString());
                if ("false".equals(response.optString("status"))) {
                    Log.i("checkMyRideExist", "stored ride no longer exists, clearing the ride session");
                    RidersBaseModel.resetRideSession(context);
                    MyUserDetails myRideDetails = MyUserDetails.getMyRideDetails(context);
                    myRideDetails.setIsCreator(false);
                    myRideDetails.setHasRequestedRide(false);
                    MyUserDetails.setMyRideDetails(context, myRideDetails);
                }
            }
        });
    }
}
