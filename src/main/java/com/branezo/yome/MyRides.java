/*
 * Hosts the ride tabs: a JoinRideTabs strip above a container that shows JoinRide for tab 1 and
 * MyRide for tab 2. On create it resets the notification count, prompts accept or reject for the
 * first pending joiner, and listens for accept/reject broadcasts. It also restores the user's
 * created ride from the MyPref preferences with Gson. Creator responses delivered through the base
 * class go to whichever JoinRide is held in joinRideFragment.
 */
package com.branezo.yome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.JoinReqFireBase;
import com.branezo.yome.beans.NotificationsPayload;
import com.branezo.yome.beans.RidersBaseModel;
import com.branezo.yome.mylib.AppCompactNoticationActivity;
import com.branezo.yome.mylib.Helper;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MyRides extends AppCompactNoticationActivity implements JoinRideTabs.TabListener {

    private FragmentManager fragmentManager;
    CoRiders        myRideDetails;
    Intent          lat_longs;
    Intent          intent;

    JoinRide joinRideFragment;
    String TAG  = "MyRides";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rides);

        // This transition is replaced by the second setSharedElementExitTransition call further
        // down, which runs under the same version check.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setSharedElementExitTransition(TransitionInflater.from
                    (this).inflateTransition(R.transition.shared_transition_change_bounds));
        }

        fragmentManager    = getSupportFragmentManager();

        // popUpBackground, backgroundImage, mFirebaseRef, parentLayout, snackBarListener and
        // mHandleMessageReceiver are not declared here, so they come from the superclass.
        popUpBackground = (LinearLayout)findViewById(R.id.popup);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        //mark all notifications as read
        Helper.notifyCountSetReset(true,getApplicationContext());
        Window window = getWindow();
        intent = getIntent();
        ArrayList<CoRiders> joiners = CoRiders.getRequestedJoiner(getApplicationContext());
        // Only the first pending joiner is prompted; the others are not shown here.
        if(joiners != null && joiners.size()>0){
            Helper.showDialogAcceptReject(popUpBackground, backgroundImage, this, joiners.get(0), mFirebaseRef);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_theme_color));
            getWindow().setSharedElementExitTransition(TransitionInflater.from
                    (this).inflateTransition(R.transition.shared_transition));
        }

        parentLayout = (RelativeLayout) findViewById(R.id.parent);


        // A snackbar tap puts a fresh JoinRide back into the container, using the saved ride's
        // coordinates, and keeps it in joinRideFragment for the creators' answers.
        snackBarListener = new View.OnClickListener() {
            @Override public void onClick(View view) {
                joinRideFragment = JoinRide.newInstance(myRideDetails.getFromLatLong(), myRideDetails.getToLatLong());
                fragmentManager.beginTransaction().replace(R.id.container, joinRideFragment).commit();
            }
        };
        /**
         * Fetching Ride created details( Creator )
         */
        SharedPreferences pref                   = getSharedPreferences("MyPref", MODE_PRIVATE);
        // A saved ride must exist: Gson returns null for a null string, and the lines below call
        // methods on myRideDetails.
        String            myRidesDetailsJsonStr = pref.getString(RidersBaseModel.MY_RIDE_DETAILS, null);
        Gson gson = new Gson();

        myRideDetails = gson.fromJson(myRidesDetailsJsonStr, CoRiders.class);
        lat_longs = getIntent();
        // Tab 1 is preselected to match the onSelectedTab(1) call below.
        fragmentManager.beginTransaction().replace(R.id.tabs, JoinRideTabs.newInstance(1)).commit();
        joinRideFragment = JoinRide.newInstance(myRideDetails.getFromLatLong(), myRideDetails.getToLatLong());
        // The transactions commit in order, so onSelectedTab(1) replaces this intent-based
        // JoinRide. The page left showing uses the saved ride's coordinates, not these extras.
        fragmentManager.beginTransaction().replace(R.id.container,JoinRide.newInstance(lat_longs.getStringExtra("from_lat_long"), lat_longs.getStringExtra("to_lat_long"))).commit();
        onSelectedTab(1);
        Log.d("Fragment","fragment");
    }

    /**
     * Update the given join list in response to join response from
     * creator of ride
     *
     * @param acceptRejectFireBase
     */
    @Override
    protected void creatorResponseListner(JoinReqFireBase acceptRejectFireBase){
        // Hands the fragment this activity before forwarding, so updateJoinStatus can reach it;
        // responses that arrive before any JoinRide exists are only logged.
        if(joinRideFragment!=null) {
            joinRideFragment.activity = this;
            joinRideFragment.updateJoinStatus(acceptRejectFireBase);
        }else {
            Log.e(TAG,"creatorResponseListner with null joinRideFrag invoked");
        }
    }

    @Override
    public void onTabSelected(int position) {
        onSelectedTab(position);
    }

    /**
     * Every call builds a new fragment; numbers other than 1 and 2 leave the container unchanged.
     */
    public void onSelectedTab(int number) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (number) {
            case 1:
                // Reassigning here keeps creatorResponseListner aimed at the JoinRide on screen;
                // tab 2 leaves the previous reference in place.
                joinRideFragment = JoinRide.newInstance(myRideDetails.getFromLatLong(),
                        myRideDetails.getToLatLong());
                fragmentManager.beginTransaction().replace(R.id.container, joinRideFragment).commit();
                Log.d("Tab select ","JoinRide");
                break;
            case 2:
                fragmentManager.beginTransaction().replace(R.id.container, MyRide.newInstance()).commit();
                break;
        }
    }

}
