/*
 * Shows a ride's details as swipeable tabs and wires the ride actions around them. onCreate reads
 * the stored on-ride state once: off a ride it offers joining the creator passed in the launching
 * intent; on a ride it offers start and end actions that behave differently for the ride's creator
 * and for a joiner, all posting to the server through one shared request helper and parameter map.
 * Page selections refresh the co-rider pictures in the trip fragment from stored data. The
 * overridden hooks react to pushed events: an accepted join request, a cancelled ride, a co-rider
 * to remove, and a fare dialog after a taxi is chosen.
 */
package com.branezo.yome;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.transition.TransitionInflater;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branezo.yome.adapter.JoinRideAdapter;
import com.branezo.yome.background.Config;
import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.Creators;
import com.branezo.yome.beans.JoinReqFireBase;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.NotificationsPayload;
import com.branezo.yome.beans.RecentLocation;
import com.branezo.yome.beans.RidersBaseModel;
import com.branezo.yome.mylib.AppCompactNoticationActivity;
import com.branezo.yome.mylib.Helper;
import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.GsonBuilder;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tabbed pager holding the fragments of a ride.
 */
public class PageSlideJoinRide extends AppCompactNoticationActivity {

    private OnFragmentInteractionListener mListener;
    private MyPagerAdapter adapter;
    /**
     * Reloaded from storage by several handlers just before use, so it reflects the latest saved
     * ride details rather than those present when the screen opened.
     */
    MyUserDetails myUserDetails;
    private PagerSlidingTabStrip tabs;
    /**
     * Static, so it is shared by every instance of this screen. It is set when the exit-reason
     * request is sent and cleared only inside that request's response callback, so repeated taps
     * on the exit button send one request at a time.
     */
    static boolean END_RIDE_CLICKED = false;
    /**
     * Looked up on the first exit tap. The reason dialog's back button and a successful exit hide
     * it again.
     */
    CircleProgressBar progressRide;
    /**
     * Starts as the launching intent and is read for the creator extras, TAB_NO and ALL_CREATOR.
     * The exit and cancel handlers later reuse the field for the intent that opens MyRides.
     */
    Intent intent;
    public static PageSlideJoinRide fragment;


    String userProfile;


    public ViewPager pager;

    /**
     * Static handle to the instance created or resumed last. onCreate, onRestart and onResume each
     * reassign it, and it is handed to CoRiders and RecentLocation as their activity.
     */
    public static AppCompatActivity activity;

    /**
     * Builds the whole screen in one pass: status bar and transition, popup views, the snackbar
     * action, the buttons for the current ride state, then the pager, the tabs and the page-change
     * handler. Every click handler registered here runs later, so a handler can read values that
     * are assigned further down in this method, such as adapter.intentData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_pager_sliding);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect,
            // and both calls exist only from Lollipop (API 21) on, hence the version check.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_theme_color));
        }
        activity = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // animation set
            getWindow().setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.shared_transition));
        }
        final ImageView backButton = (ImageView) findViewById(R.id.back_button);
        final ImageView joinRide = (ImageView) findViewById(R.id.join_ride_icon);
        // Kept in a field because the join handler, the pager setup and creatorResponseListner all
        // read extras from it later.
        intent = getIntent();

        //Initialize the popup views here
        popUpBackground = (LinearLayout) findViewById(R.id.popup);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);


        /*Checks if the user is currently on a ride*/

        if (RidersBaseModel.getIsOnRide(getApplicationContext())) {
            snackBarListener = new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    onBackPressed();
                }
            };
        } else {
            snackBarListener = new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                }
            };
        }

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        FragmentManager fragmentManager = getSupportFragmentManager();
        adapter = new MyPagerAdapter(fragmentManager);
        // The on-ride flag is read once here. It decides which buttons are wired below, and it
        // also steers onBackPressed and the page-change handler for the life of this screen.
        adapter.isOnRide = RidersBaseModel.getIsOnRide(getApplicationContext());
        if (!adapter.isOnRide) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(PageSlideJoinRide.this, MyRides.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.anim_left, R.anim.anim_right);


                }
            });
            joinRide.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Runs at tap time, so it sees intentData assigned from the CREATOR extra
                    // later in onCreate. Each getString throws if its key is missing; the catch
                    // below only logs, so no join request is made in that case.
                    try {
                        myUserDetails = MyUserDetails.getMyRideDetails(getApplication());
                        Creators  creator = new Creators();
                        JSONObject creators = new JSONObject(adapter.intentData);
                        String creator_id = creators.getString("rideCreaterId");
                        creator.setFromLocation(creators.getString("fromLocation"));
                        creator.setToLocation(creators.getString("toLocation"));
                        creator.setUserProfile(creators.getString("userProfile"));
                        creator.setUserName(creators.getString("userName"));
                        creator.setJoinerDistance(creators.getString("joinerDistance"));
                        creator.setUserBiodata(creators.getString("userBiodata"));
                        creator.setRatings(creators.getString("ratings"));
                        creator.setRideCreaterId(creator_id);
                        creator.setFromLatLong(creators.getString("fromLatLong"));
                        creator.setToLatLong(creators.getString("toLatLong"));

                        // The current user is described as a co-rider from the saved ride details
                        // and tied to the chosen creator's id. joinRide then drives the popup
                        // views with the creator built above.
                        CoRiders mySelfCorider = new CoRiders(activity);
                        mySelfCorider.setFromLocation(myUserDetails.getFromLocation());
                        mySelfCorider.setToLatLong(myUserDetails.getToLatLong());
                        mySelfCorider.setToLocation(myUserDetails.getToLocation());
                        mySelfCorider.setFromLatLong(myUserDetails.getFromLatLong());
                        mySelfCorider.setRideCreaterId(creator_id);
                        mySelfCorider.setUserId(myUserDetails.getUserId());
                        mySelfCorider.setGender(myUserDetails.getGender());
                        mySelfCorider.activity = activity;
                        mySelfCorider.joinRide(popUpBackground, backgroundImage, creator);
                    } catch (Exception e) {
                        Log.e("Error message", "error " + e.getMessage());
                    }
                }

            });
        } else {
            // On a ride the join and back icons are hidden and the start and end text buttons
            // appear. What those buttons do depends on whether the saved user created the ride.
            joinRide.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            myUserDetails = MyUserDetails.getMyRideDetails(getApplication());
            TextView startRide = (TextView) findViewById(R.id.start_ride_text);
            startRide.setVisibility(View.VISIBLE);
            TextView endRide = (TextView) findViewById(R.id.end_ride_text);
            endRide.setVisibility(View.VISIBLE);
            // One request helper and one parameter map are shared by the start, notify and exit
            // handlers below. Keys put by one handler are therefore still present when a later one
            // posts the map.
            final YomeVolley yomeVolley = new YomeVolley(this);
            final HashMap<String, String> param = new HashMap<String, String>();
            if(myUserDetails.getIsCreator()){
                startRide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The creator starts the ride by choosing a taxi. The destination is saved
                        // as a recent location after the taxi screen has been launched.
                        Intent i = new Intent(PageSlideJoinRide.this, SelectTaxi.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.pull_in_left, R.anim.pull_in_right);
                        RecentLocation recentLocation = new RecentLocation();
                        recentLocation.setToLocation(myUserDetails.getToLocation());
                        recentLocation.setToLatLong(myUserDetails.getToLatLong());
                        recentLocation.setRecentLocation(activity, recentLocation);
                    }
                });
                endRide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitCreatorRide();
                    }
                });
            }
            else{
                endRide.setText(R.string.exit_ride_);
                // Joiner branch: the end button becomes an exit button, and the stored creator of
                // the joined ride is read once here for all the handlers below.
                final Creators myRideCreator = CoRiders.getMyRideCreator(getApplicationContext());
                final String urln =  Config.URL +"notifyCreator";
                startRide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The saved notify flag picks between two paths. When it is false, the
                        // server is asked whether the ride has started. When it is true, the
                        // joiner is offered to notify the creator, and confirming that resets the
                        // flag to false, so the next tap takes the check path.
                        Boolean hasNotify = Helper.getNotifyCountSetReset(getApplicationContext());
                        Log.d("notify" ,"notify creator " + hasNotify);
                        if (!hasNotify) {
                            String url = Config.URL + "checkRideExistTest";
                            param.put("ride_creator_id", myRideCreator.getRideCreaterId());
                            param.put("ride_joiner_id", myUserDetails.getJoinerId());
                            // isCreator is sent as text through string concatenation; on this
                            // branch the value is always "false".
                            param.put("isCreator", "" + myUserDetails.getIsCreator());

                            yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.d("checkMyRideExist", "response " + response.toString());
                                    try {
                                        // getInt throws if has_rided is absent, and the catch
                                        // below then logs with no dialog. A value of 1 means the
                                        // ride has begun: the destination is saved, the started
                                        // flag is set and the joiner goes straight to EndRide. Any
                                        // other value shows a dialog that only its OK button can
                                        // close.
                                        if (response.getInt("has_rided") == 1) {
                                            RecentLocation recentLocation = new RecentLocation();
                                            recentLocation.setToLocation(myUserDetails.getToLocation());
                                            recentLocation.setToLatLong(myUserDetails.getToLatLong());
                                            recentLocation.setRecentLocation(activity, recentLocation);
                                            MyUserDetails.setIsStartedRide(true, getApplicationContext());
                                            Intent intent = new Intent(PageSlideJoinRide.this, EndRide.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            final Dialog dialogNotify = new Dialog(PageSlideJoinRide.this);
                                            dialogNotify.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialogNotify.getWindow().setBackgroundDrawable(
                                                    new ColorDrawable(Color.TRANSPARENT));
                                            dialogNotify.setContentView(R.layout.custom_notify_creator);
                                            dialogNotify.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                            Button ok = (Button) dialogNotify.findViewById(R.id.ok_button);
                                            ok.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialogNotify.dismiss();
                                                }
                                            });
                                            dialogNotify.setCancelable(false);
                                            dialogNotify.show();

                                        }
                                    } catch (Exception e) {
                                        Log.e("start ride", "error " + e.getMessage());
                                    }
                                }
                            });
                        }
                        else {
                            final Dialog dialogs = new Dialog(PageSlideJoinRide.this);
                            dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogs.getWindow().setBackgroundDrawable(
                                    new ColorDrawable(Color.TRANSPARENT));
                            dialogs.setContentView(R.layout.custom_corider_start_ride);
                            dialogs.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                            TextView creatorName = (TextView) dialogs.findViewById(R.id.name_creator);
                            creatorName.setText(myRideCreator.getUserName());
                            TextView gender = (TextView) dialogs.findViewById(R.id.gender);
                            Log.d("gender page slide" , myRideCreator.getGender());
                            Button yesNotify = (Button) dialogs.findViewById(R.id.yes_notify);
                            // Any gender value other than exactly "male" gets the female wording.
                            if (myRideCreator.getGender().equals("male")) {
                                gender.setText("he is the creator of the ride");
                                yesNotify.setText("YES, NOTIFY HIM TO START");
                            } else {
                                gender.setText("she is the creator of the ride");
                                yesNotify.setText("YES, NOTIFY HER TO START");
                            }
                            yesNotify.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    param.put("ride_creator_id" ,myRideCreator.getRideCreaterId());
                                    param.put("ride_joiner_id",myUserDetails.getJoinerId());
                                    // The flag is reset before the request is sent, so it is
                                    // already false even if no response ever arrives.
                                    Helper.notifyCountSetReset(false,getApplicationContext());
                                    yomeVolley.getPostData(urln ,param,new YomeVolley.BackGroundObjResponse() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            Log.d("Notify him " ,response.toString());
                                            try {
                                                // On this path a started ride opens EndRide without
                                                // saving a recent location and without finishing
                                                // this screen. Any other value just closes the
                                                // dialog.
                                                if (response.getInt("has_rided") == 1) {
                                                    MyUserDetails.setIsStartedRide(true, getApplicationContext());
                                                    Intent intent = new Intent(PageSlideJoinRide.this, EndRide.class);
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.pull_in_left, R.anim.pull_in_right);
                                                }else {
                                                    dialogs.dismiss();
                                                }
                                            }catch (JSONException e){
                                                Log.e("Notify him error" ,e.getMessage());
                                            }
                                        }
                                    });
                                }
                            });
                            Button noButton = (Button) dialogs.findViewById(R.id.no_button);
                            noButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogs.dismiss();
                                }
                            });
                            // Not cancelable, so only the two buttons above can close this dialog.
                            dialogs.setCancelable(false);
                            dialogs.show();
                        }
                    }

                });

                endRide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!END_RIDE_CLICKED) {
                            END_RIDE_CLICKED = true;
                            progressRide = (CircleProgressBar) findViewById(R.id.progress1);
                            progressRide.setColorSchemeResources(R.color.blue_join_ride);
                            progressRide.setVisibility(View.VISIBLE);
                            String url = Config.URL + "getReasonToExit";
                            // The reason list is requested with the shared map as it stands. The
                            // map is empty unless an earlier start or notify tap has filled it.
                            yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.d("Reason", " response" + response);
                                    END_RIDE_CLICKED = false;
                                    final Dialog reasonDialogs = new Dialog(PageSlideJoinRide.this);
                                    reasonDialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    reasonDialogs.getWindow().setBackgroundDrawable(
                                            new ColorDrawable(Color.TRANSPARENT));
                                    reasonDialogs.setContentView(R.layout.custom_exit_ride);
                                    reasonDialogs.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                    final RadioGroup addReason = (RadioGroup) reasonDialogs.findViewById(R.id.reason_to_exit_radio);
                                    try {
                                        // The response is read as exactly eight objects keyed "0"
                                        // to "7". A missing key throws before the dialog is shown;
                                        // the catch below logs it and no dialog appears.
                                        for (int j = 0; j < 8; j++) {
                                            JSONObject object = response.getJSONObject("" + j);
                                            View radioButtonView = View.inflate(getApplicationContext(), R.layout.reason_to_exit_radio_button, null);
                                            RadioButton radioButton = (RadioButton) radioButtonView.findViewById(R.id.reason_radio);
                                            radioButton.setText(object.getString("reason"));
                                            // Each radio button takes the server's reason id as
                                            // its view id, so getCheckedRadioButtonId later yields
                                            // that id directly. For example, reason_id "3" becomes
                                            // button id 3 and is posted as "3". parseInt throws if
                                            // the id is not numeric.
                                            radioButton.setId(Integer.parseInt(object.getString("reason_id")));
                                            addReason.addView(radioButtonView);
                                            Log.d("Readable", object.getString("reason_id") + " - " + object.getString("reason"));

                                        }
                                        reasonDialogs.setCancelable(false);
                                        Button yesIm = (Button) reasonDialogs.findViewById(R.id.yes_im);
                                        yesIm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                final Creators myCreator = CoRiders.getMyRideCreator(getApplicationContext());
                                                String url_exit = Config.URL + "setExitRide";
                                                param.put("ride_creator_id", myCreator.getRideCreaterId());
                                                param.put("ride_joiner_id", myUserDetails.getJoinerId());
                                                param.put("user_id", myUserDetails.getUserId());
                                                // When no reason is chosen, RadioGroup reports -1,
                                                // which is posted as "-1".
                                                param.put("reason_id", "" + addReason.getCheckedRadioButtonId());
                                                yomeVolley.getPostData(url_exit, param, new YomeVolley.BackGroundObjResponse() {
                                                    @Override
                                                    public void onResponse(JSONObject response) {
                                                        // The on-ride flag is cleared only when the exit
                                                        // succeeds; on a false status the user stays on
                                                        // this screen and on the ride.
                                                        try {
                                                            if (response.getBoolean("status")) {
                                                                RidersBaseModel.setIsOnRide(false, getApplicationContext());
                                                                reasonDialogs.dismiss();
                                                                progressRide.setVisibility(View.GONE);
                                                                intent = new Intent(PageSlideJoinRide.this, MyRides.class);
                                                                startActivity(intent);
                                                                finish();

                                                            } else {
                                                                Log.e("exit response", response.toString());
                                                                reasonDialogs.dismiss();
                                                            }
                                                        } catch (Exception e) {
                                                            Log.e("Exit ride", e.getMessage());
                                                        }
                                                    }
                                                });
                                                // Logged as soon as the request is queued, before
                                                // any response arrives.
                                                Log.d("Page ", "selected id " + addReason.getCheckedRadioButtonId());
                                            }
                                        });
                                        Button yesImBack = (Button) reasonDialogs.findViewById(R.id.yes_im_back);
                                        yesImBack.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                reasonDialogs.dismiss();
                                                progressRide.setVisibility(View.GONE);
                                            }
                                        });
                                        reasonDialogs.show();
                                    } catch (Exception e) {
                                        Log.e("error reason", e.getMessage());
                                    }
                                }
                            });

                        }
                        Log.d("Page ", "start ");
                    }
                });



            }
        }
        // Read after the listeners are registered but before any tap can run them. The join
        // handler parses this JSON only when tapped.
        if (intent.hasExtra(JoinRideAdapter.CREATOR)) {
            adapter.intentData = intent.getStringExtra(JoinRideAdapter.CREATOR);
        }
        pager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive, so they are not destroyed
        // and rebuilt on every swipe.
        pager.setOffscreenPageLimit(4);
        // Converts 4 dp to pixels using the screen density. At density 2.0 the result is 8.0, cast
        // to 8 pixels; any fraction is dropped by the int cast.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // TAB_NO picks the opening tab and defaults to 0 when the extra is absent.
        final int currentItem = intent.getIntExtra("TAB_NO", 0);
        pager.setCurrentItem(currentItem);
        // Page changes are heard through the tab strip (below) only. A listener set on the pager
        // itself is not replaced by this tab strip's setViewPager: it would cast each page, none of
        // which is a MyPagerAdapter.OnRefreshListener, and getItem would put new, detached pages in
        // the adapter's fields.
        tabs.setViewPager(pager);


        // The tab strip forwards the pager's page events to this listener. Only a page selection
        // does any work here, and only when the screen was opened on a ride.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (adapter.isOnRide) {
                    // The ride details and the stored co-rider list, a JSON array string, are
                    // reread on every page change. The trip fragment's two co-rider slots
                    // therefore follow the latest stored data.
                    MyUserDetails myRideDetail = MyUserDetails.getMyRideDetails(getApplicationContext());
                    final String im = CoRiders.getCoriderProfile(getApplicationContext());
                    // Until the co-rider list is stored, the slots stay as they are.
                    if (im == null) {
                        return;
                    }
                    try {
                        JSONArray list = new JSONArray(im);
                        // With no co-riders, a creator has only the first slot, which is cleared.
                        // A joiner fills the first slot with their own picture and clears the
                        // second.
                        if(list.length() == 0) {
                            if (myRideDetail.getIsCreator()) {
                                adapter.tripDetailsFragment.setCoriderProfileImage(null, R.id.corider_join);
                            } else {
                                adapter.tripDetailsFragment.setCoriderProfileImage(myRideDetail.getUserProfile(), R.id.corider_join);
                                adapter.tripDetailsFragment.setCoriderProfileImage(null, R.id.corider_joiner);
                            }
                        }else {
                            // A creator's first two co-riders fill the two slots in order, and any
                            // further entries are skipped. j counts every entry, so when there is
                            // exactly one, the second slot is cleared. Example: one entry puts its
                            // user_prof in corider_join and clears corider_joiner; three entries
                            // fill both slots and skip the third.
                            if (myRideDetail.getIsCreator()) {
                                int j = 0;
                                for (int n = 0; n < list.length(); n++) {
                                    String img = list.getJSONObject(n).getString("user_prof");
                                    Log.d("profile array ", String.valueOf(list.getJSONObject(n).getString("user_prof")));
                                    if (n == 0) {
                                        adapter.tripDetailsFragment.setCoriderProfileImage(img, R.id.corider_join);
                                    } else if (n == 1) {
                                        adapter.tripDetailsFragment.setCoriderProfileImage(img, R.id.corider_joiner);
                                    }
                                    j++;
                                }
                                if (j == 1) {
                                    adapter.tripDetailsFragment.setCoriderProfileImage(null, R.id.corider_joiner);
                                }
                            } else {
                                // A joiner sees their own picture in the first slot and the first
                                // stored co-rider in the second. Later entries are not shown.
                                adapter.tripDetailsFragment.setCoriderProfileImage(myRideDetail.getUserProfile(), R.id.corider_join);
                                int j = 0;
                                for (int n = 0; n < list.length(); n++) {
                                    String img = list.getJSONObject(n).getString("user_prof");
                                    Log.d("profile array ", String.valueOf(list.getJSONObject(n).getString("user_prof")));
                                    if (n == 0) {
                                        adapter.tripDetailsFragment.setCoriderProfileImage(img, R.id.corider_joiner);
                                    }
                                    j++;
                                }
                            }
                        }
                    }catch (JSONException e){
                        // A malformed array or an entry without user_prof stops the update here,
                        // possibly after some slots were already set.
                        Log.e("Corider Image",e.getMessage());
                    }
                    // Reached only when im is not null, because the null case returned above.
                    Log.d("user profile corider", im);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        tabs.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {


            }
        });

    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Reassigned whenever the screen comes back, so the static handle points at this instance
        // again after another screen has replaced it.
        activity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;

    }

    /**
     * Cancels the whole ride as its creator. It posts the stored creator id with remove_joiner set
     * to "true". On any response it clears the on-ride flag and returns to MyRides; the response
     * content is only logged.
     */
    public void exitCreatorRide(){
        final String urlCancel = Config.URL + "setCancelRide";
        final YomeVolley yomeVolleyCancel = new YomeVolley(this);
        myUserDetails = MyUserDetails.getMyRideDetails(getApplicationContext());
        final HashMap<String , String> paramCancel = new HashMap<>();
        paramCancel.put("ride_creator_id",myUserDetails.getRideCreaterId());
        paramCancel.put("remove_joiner", "true");
        yomeVolleyCancel.getPostData(urlCancel, paramCancel, new YomeVolley.BackGroundObjResponse() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Ride cancel creator", response.toString());
                RidersBaseModel.setIsOnRide(false, getApplicationContext());
                intent = new Intent(PageSlideJoinRide.this, MyRides.class);
                startActivity(intent);
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {

        // Off a ride, back behaves normally and plays the slide-out animation. On a ride the
        // screen is simply finished, with no custom transition.
        if (!adapter.isOnRide) {
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_left, R.anim.anim_right);
        } else {
            finish();
        }

    }

    /**
     * Called with the chosen taxi and the fare texts. It shows the fare dialog at once, stores
     * taxiName as the cab service in the saved ride details, and fills in the creator's name, the
     * service and the cost. Confirming saves the destination as a recent location, opens EndRide
     * and finishes this screen. The dialog is not cancelable, and no other handler here closes it.
     */
    @Override
    public void showDialogFareCalculation(final String taxiName, final String costPay, final String totalPay) {
        Log.d("PageSlidse", "overided show dialog " + taxiName);
        final Dialog dialogs = new Dialog(this);
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogs.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialogs.setContentView(R.layout.custom_start_ride);
        dialogs.setCancelable(false);
        dialogs.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialogs.show();
        myUserDetails=MyUserDetails.getMyRideDetails(getApplicationContext());
        Creators creator=CoRiders.getMyRideCreator(getApplicationContext());
        // Written back to storage so the chosen service outlasts this dialog.
        myUserDetails.setCabService(taxiName);
        MyUserDetails.setMyRideDetails(getApplicationContext(),myUserDetails);
        TextView name = (TextView) dialogs.findViewById(R.id.name_joiner);
        name.setText(creator.getUserName());
        TextView taxiNameId = (TextView) dialogs.findViewById(R.id.service);
        taxiNameId.setText(taxiName);
        TextView costToPay = (TextView) dialogs.findViewById(R.id.cost_to_pay);
        costToPay.setText(costPay);


        Button yesIm = (Button) dialogs.findViewById(R.id.yes_im);
        yesIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecentLocation recentLocation = new RecentLocation();
                recentLocation.setToLocation(myUserDetails.getToLocation());
                recentLocation.setToLatLong(myUserDetails.getToLatLong());
                recentLocation.setRecentLocation(activity, recentLocation);
                Intent intent = new Intent(PageSlideJoinRide.this, EndRide.class);
                startActivity(intent);
                dialogs.dismiss();
                finish();
            }
        });
    }


    @Override
    protected void customisedSnacKbar() {
        super.customisedSnacKbar();
        Snackbar snackbar = Snackbar.make(parentLayout, "2131230879", Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Handles a creator's answer to a join request. It scans every creator in the ALL_CREATOR
     * extra for the one whose id matches the responder's creator id. When that creator accepted,
     * the joiner id is recorded, the request is marked with status 1, the acceptance popup is
     * shown, and the method returns. A matching creator with a false status lets the scan
     * continue. Any parse or mapping error is only logged.
     */
    @Override
    protected void creatorResponseListner(JoinReqFireBase respondedCreator) {
        try {
            String TAG = "creatorResponseListner";
            final JSONArray allCreatorArray = new JSONArray(intent.getStringExtra(JoinRideAdapter.ALL_CREATOR));
            for (int c = 0; c < allCreatorArray.length(); c++) {
                JSONObject creators = new JSONObject(allCreatorArray.get(c).toString());
                // The nested coRiders entry is dropped before Gson maps the rest of the object
                // onto Creators.
                creators.remove("coRiders");
                final Creators rideCreator = new GsonBuilder().create().fromJson(creators.toString(), Creators.class);
                Log.d("firebase" , "creatorcompare " + (rideCreator.getRideCreaterId() + "="+ respondedCreator.getCreator_id())) ;
                if (rideCreator.getRideCreaterId().equals(respondedCreator.getCreator_id())) {
                    Log.d(TAG, "creator 1 " + rideCreator.getRideCreaterId() + " = " + respondedCreator.getCreator_id());
                    if (respondedCreator.getRequested_status()) {
                        CoRiders coRiders = new CoRiders(PageSlideJoinRide.activity);
                        Log.d(TAG, "joiner is " + respondedCreator.getJoiner_id());
                        coRiders.joinerId = respondedCreator.getJoiner_id();
                        rideCreator.setRequestedMyJoinerId(respondedCreator.getJoiner_id());
                        rideCreator.setJoinedReqStatus(1);
                        coRiders.showRequestAccepted(popUpBackground, rideCreator);
                        return;
                    }
                }

            }
        }catch (Exception e){
            Log.e("Pageslidejoine" , "Creatorresponse error " + e.getMessage());
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The payload's section key picks the action and must be present, because a switch on a null
     * String throws NullPointerException. Unknown sections do nothing beyond the superclass
     * handling.
     */
    @Override
    protected void customNotifyAction(Bundle serverPayload) {
        super.customNotifyAction(serverPayload);
        String section  = serverPayload.getString("section");
        switch (section){
            // A cancelled ride shows the server's message in a dialog that only OK can close. OK
            // clears the on-ride flag and returns to MyRides.
            case "ride_canceled" :
                final Dialog dialogNotify = new Dialog(this);
                dialogNotify.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogNotify.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                dialogNotify.setContentView(R.layout.custom_notify_creator);
                TextView message = (TextView) dialogNotify.findViewById(R.id.dialog_message);
                message.setText(serverPayload.getString("message"));
                dialogNotify.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                Button ok = (Button) dialogNotify.findViewById(R.id.ok_button);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyUserDetails.setIsOnRide(false, getApplicationContext());
                        dialogNotify.dismiss();
                        intent = new Intent(PageSlideJoinRide.this, MyRides.class);
                        startActivity(intent);
                        finish();
                    }
                });
                dialogNotify.setCancelable(false);
                dialogNotify.show();
                break;

            case  "new_joiner":
                if (adapter != null) {
                    // The joiner id arrives as text and is parsed to an int before the co-riders
                    // fragment removes that rider. A non-numeric value throws
                    // NumberFormatException.
                    adapter.coRidersFragment.removeCorider(Integer.parseInt(serverPayload.getString("joiner_id")));
                }else {
                    Log.e("PageSlidJoinRide" , "corider cannot be removed as adaptes is not initialized");
                }
                break;
        }
    }

}
