/*
 * Base activity that subclasses extend to react to ride notifications. On create it points a
 * Firebase reference at the current user's "ride-request" node. Unless the user is on a ride, it
 * also watches that node's "requested-creator" children and hands each one, parsed as
 * JoinReqFireBase, to the overridable creatorResponseListner. Between onStart and onStop a local
 * broadcast receiver filtered on ACCEPT_REJECT switches on the payload's "section" string to show
 * popups or snackbars or to call hooks such as showDialogFareCalculation and customNotifyAction,
 * which do nothing here. Subclasses must assign popUpBackground, backgroundImage, parentLayout and
 * snackBarListener for those paths to run, and onResume consumes a payload carried by the
 * launching intent.
 */
package com.branezo.yome.mylib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.branezo.yome.R;
import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.JoinReqFireBase;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.NotificationsPayload;
import com.branezo.yome.beans.RidersBaseModel;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;

/**
 * @tutorial This is responsible for all the broadcast events, mostly related to
 * Notification and popup covers.
 */
public class AppCompactNoticationActivity extends AppCompatActivity {

    /**
     * Base location for every Firebase reference built in initJoining.
     */
    private final static String FIREBASE_URL = "https://rides-db.example";
    private String TAG = "AppCompactNoticationActivity";
    protected ImageView backgroundImage;
    protected LinearLayout popUpBackground;
    MyUserDetails myUserDetails;
    protected View.OnClickListener snackBarListener;
    /**
     * Set by initJoining to this user's ride-request node in every case except a joiner already on
     * a ride, where it stays null; onStart and onStop then skip the connection listener, and the
     * accept/reject popup is handed null.
     */
    protected Firebase mFirebaseRef;
    /**
     * mRef and mListener are set only on the not-on-ride branch of initJoining, and onDestroy uses
     * both to detach the child listener.
     */
    private Query mRef;
    private ChildEventListener mListener;
    protected RelativeLayout parentLayout;
    Intent intent;
    /**
     * Kept so onStop can remove exactly the listener that onStart attached.
     */
    private ValueEventListener mConnectedListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initJoining builds any Firebase reference.
        Firebase.setAndroidContext(getApplicationContext());
        Helper.checkMyRideExist(this);
        initJoining();
    }


    /**
     * This listsner will receive message every time someone requests for joining ride
     * This receiver overrided to use it globally
     */
    protected void creatorResponseListner(JoinReqFireBase acceptRejectFireBase) {
        // The default only logs; subclasses override it to act on each JoinReqFireBase that
        // arrives through onChildAdded.
        Log.i(TAG, "creatorResponseListner is nor overrided");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so onResume, which reads getIntent(), sees the payload of a
        // notification delivered to an instance that is already running.
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so broadcasts are handled only while the
        // activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageReceiver,
                new IntentFilter(NotificationsPayload.ACCEPT_REJECT));
        // Reloaded on every start so the receiver's branches read the currently stored ride
        // details.
        myUserDetails = MyUserDetails.getMyRideDetails(getApplicationContext());
        if (mFirebaseRef != null) {

            // ".info/connected" is Firebase's built-in connection-state location; this listener
            // only logs the state.
            mConnectedListener = mFirebaseRef.getRoot().child(".info/connected").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The snapshot value is cast and unboxed to a boolean.
                    boolean connected = (Boolean) dataSnapshot.getValue();
                    if (connected) {
                        Log.i(TAG, "Connected to Firebase");
                    } else {
                        Log.i(TAG, "Disconnected from Firebase");
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    Log.i(TAG, "onCancelled from Firebase");
                }
            });

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onSTOP - unregister");
        Log.d(TAG, "OnStop: popupmade invisible");

        if (mFirebaseRef != null) {
            // Detaches through the same path and the listener stored in onStart.
            mFirebaseRef.getRoot().child(".info/connected").removeEventListener(mConnectedListener);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageReceiver);
    }

    /**
     * This receiver is for All broadcast call.
     */
    public final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Three early exits: no extras, no SERVER_PAYLOAD bundle, or no "section"
                    // string.
                    Bundle b = intent.getExtras();
                    if (b == null) {
                        return;
                    }
                    Bundle bundle = b.getBundle(NotificationsPayload.SERVER_PAYLOAD);
                    if (bundle == null) {
                        return;
                    }
                    Log.d(TAG, "New Message: " + bundle.getString("section"));
                    String section = bundle.getString("section");
                    if (section == null) {
                        return;
                    }

                    switch (section) {

                        case "joiner": //(this is the receiver side, we already set this in broadcast as joiner, because we need to show a popup to accept or reject, so the joiner should not be able to perform ant action on this particular event.)
                            // Only the first queued requester is shown; a null or empty queue ends
                            // the case with no popup.
                            ArrayList<CoRiders> exitingRequestedQue = CoRiders.getRequestedJoiner(getApplicationContext());
                            if (exitingRequestedQue == null || exitingRequestedQue.isEmpty()) {
                                break;
                            }
                            // The popup needs popUpBackground, and the visibility check keeps a
                            // second popup from being stacked over one already shown.
                            if (isBackgroundInit()) {
                                if (Helper.isAcceptRejectVisible(getApplicationContext())) {
                                    Log.d("loadJoinerById - M", "popup in display");
                                } else {
                                    Log.d("loadJoinerById - M", "Display Pop up");
                                    myUserDetails = MyUserDetails.getMyRideDetails(getApplicationContext());
                                    // A creator always gets the popup, and a non-creator gets it
                                    // only when not on a ride, so a non-creator already riding
                                    // sees nothing.
                                    if (myUserDetails.getIsCreator()) {
                                        Helper.showDialogAcceptReject(popUpBackground, backgroundImage, AppCompactNoticationActivity.this, exitingRequestedQue.get(0), mFirebaseRef);
                                    } else if (!MyUserDetails.getIsOnRide(getApplicationContext())) {
                                        Helper.showDialogAcceptReject(popUpBackground, backgroundImage, AppCompactNoticationActivity.this, exitingRequestedQue.get(0), mFirebaseRef);
                                    }

                                }
                            }
                            break;

                        case "ride_cost":
                            Log.d(TAG, "is on ride " + RidersBaseModel.getIsOnRide(getApplicationContext()));
                            // The three fare strings go to a hook that only logs unless a subclass
                            // overrides it.
                            showDialogFareCalculation(bundle.getString("cab_service"), bundle.getString("cost_to_pay"), bundle.getString("total_cost"));
                            break;
                        case "new_joiner":
                            String joinedStatus = bundle.getString("joined_status");
                            // Only the exact string "1" shows the snackbar; any other value,
                            // including null, is passed to customNotifyAction.
                            if ("1".equals(joinedStatus)) {
                                Log.d(TAG, "new_joiner " + joinedStatus);
                                Snackbar snackbar = Snackbar.make(parentLayout, R.string.new_corider_arrived, Snackbar.LENGTH_LONG);
                                snackbar.show();
                            } else {
                                Log.d(TAG, "joined status else");
                                customNotifyAction(bundle);
                            }

                            break;
                        case "new_creator":
                            Log.d(TAG, "new creator has arrived");
                            Log.d(TAG, "is on ride " + RidersBaseModel.getIsOnRide(getApplicationContext()));
                            // isSnackInit requires parentLayout and snackBarListener; the snackbar
                            // with its "Refresh" action is then shown only to a user not on a
                            // ride.
                            if (isSnackInit()) {
                                if (!RidersBaseModel.getIsOnRide(context)) {
                                    Snackbar snackbar = Snackbar.make(parentLayout, R.string.new_creator_arrived, Snackbar.LENGTH_LONG);
                                    snackbar.setAction("Refresh", snackBarListener).show();
                                }
                            }
                            break;
                        case "ride_canceled":
                            customNotifyAction(bundle);
                            break;
                        case "notify_creator":
                            String message = bundle.getString("message");
                            // Without a layout to anchor on or a message to show, the case ends
                            // silently.
                            if (parentLayout == null || message == null) {
                                break;
                            }
                            Snackbar bar = Snackbar.make(parentLayout, message, Snackbar.LENGTH_LONG);
                            bar.show();
                            break;
                        default:
                            break;
                    }


                }
            };


    /**
     * Empty hook for subclasses.
     */
    protected void customisedSnacKbar() {

    }

    /**
     * Empty hook; it receives the payload for "new_joiner" with a status other than "1" and for
     * "ride_canceled".
     */
    protected void customNotifyAction(Bundle bundle) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        Helper.isNetworkAvailable(this);
        intent = getIntent();
        // Removing the extra after handling means a later resume of the same intent does not
        // handle it again; a "joiner" payload is simply dropped here, since its popup comes
        // through the broadcast receiver.
        if (intent.hasExtra(NotificationsPayload.SERVER_PAYLOAD)) {
            Bundle b = intent.getExtras();
            Bundle bundle = b.getBundle(NotificationsPayload.SERVER_PAYLOAD);
            if (bundle != null && bundle.getString("section") != null) {
                String section = bundle.getString("section");
                switch (section) {
                    case "joiner":
                        intent.removeExtra(NotificationsPayload.SERVER_PAYLOAD);
                        break;
                    case "ride_cost":
                        showDialogFareCalculation(bundle.getString("cab_service"), bundle.getString("cost_to_pay"), bundle.getString("total_cost"));
                        intent.removeExtra(NotificationsPayload.SERVER_PAYLOAD);
                        break;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart()");
    }

    public void showDialogFareCalculation(String taxiName, String costPay, String totalCost) {
        Log.d(TAG, "Overide - showDialogFareCalculation method ");
    }

    /**
     * @return Status what we wants to every activity whether we are initialize or not
     */
    protected Boolean isBackgroundInit() {
        // Returns true only when a subclass has set popUpBackground.
        Boolean proceed = true;
        if (popUpBackground == null) {
            Log.e(TAG, "popUpBackground is not initialized");
            proceed = false;
        }
        return proceed;
    }

    protected Boolean isSnackInit() {
        // parentLayout is checked first, so when both are missing only the layout message is
        // logged.
        Boolean proceed = true;
        if (parentLayout == null) {
            Log.e(TAG, "Parent layout is not initialized");
            proceed = false;
        } else if (snackBarListener == null) {
            Log.e(TAG, "snackBarListener is not initialized");
            proceed = false;
        }

        return proceed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mRef is non-null only if initJoining took the not-on-ride branch.
        if (mRef != null) {
            mRef.removeEventListener(mListener);
        }
    }

    private void initJoining() {
        myUserDetails = MyUserDetails.getMyRideDetails(getApplicationContext());
        // Null (never set, e.g. a ride made from the home or office row) counts as not requested.
        boolean hasRequestedAnyRide = Boolean.TRUE.equals(myUserDetails.getHasRequestedRide());
        /*Remove the existing request made onto other rides(if any) OR create a new reference of requested creator and start list to any changes**/
        Log.i(TAG + "- initJoining", "inside is on ride " + RidersBaseModel.getIsOnRide(getApplicationContext()));
        // Four outcomes: a joiner on a ride deletes the whole request node and gets no reference;
        // a creator on a ride keeps a reference but no listener; a user not on a ride who has no
        // request clears "requested-creator", marks "ride-joined" and listens; one with a request
        // keeps the data and listens.
        if (RidersBaseModel.getIsOnRide(getApplicationContext())) {//I am a part of ride, now as a creator I accept/ reject
            if (!myUserDetails.getIsCreator()) {
                new Firebase(FIREBASE_URL).child("ride-request").
                        child("user-id-" + myUserDetails.getUserId()).removeValue(); //As I am a joiner and I am now a part of ride, remove that old requests.
            } else {// I am a creator of the ride
                mFirebaseRef = new Firebase(FIREBASE_URL).child("ride-request").
                        child("user-id-" + myUserDetails.getUserId());
            }
        } else {
            //Tell everyone I am not a joiner.
            if (!hasRequestedAnyRide) {
                Log.i(TAG + "- initJoining", "remove the existing request from the creator");
                new Firebase(FIREBASE_URL).child("ride-request").
                        child("user-id-" + myUserDetails.getUserId()).child("requested-creator").removeValue();

                mFirebaseRef = new Firebase(FIREBASE_URL).child("ride-request").
                        child("user-id-" + myUserDetails.getUserId());

                // Stored as the string "false", not a boolean.
                mFirebaseRef.child("ride-joined").setValue("false");
            } else {
                mFirebaseRef = new Firebase(FIREBASE_URL).child("ride-request").
                        child("user-id-" + myUserDetails.getUserId());
            }
            // Child listener on "requested-creator"; it is removed in onDestroy.
            mRef = mFirebaseRef.child("requested-creator");
            mListener = mRef.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot snapshot, String previousChild) {
                    Log.d(TAG, "firebase - onChildAdded " + snapshot);

                    // Firebase also fires onChildAdded for children already present when the
                    // listener attaches, so existing responses reach creatorResponseListner too.
                    JoinReqFireBase acceptRejectFireBase = snapshot.getValue(JoinReqFireBase.class);
                    Log.d("firebase", acceptRejectFireBase.getName());
                    creatorResponseListner(acceptRejectFireBase);
                }

                @Override
                public void onChildChanged(DataSnapshot snapshot, String previousChild) {
                    // Changes, removals and moves of a response are only logged and never reach
                    // creatorResponseListner.
                    Log.d(TAG, "firebase - onChildChanged " + snapshot);
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    Log.d(TAG, "onChildRemoved ");
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                    Log.d(TAG, "firebase - onChildMoved " + s);
                }

                @Override
                public void onCancelled(FirebaseError error) {
                    // A cancelled listener is only logged and is not reattached.
                    Log.d(TAG, "firebase - onCancelled ");
                }
            });

        }


    }


}
