/*
 * Builds one card per co-rider inside a LinearLayout and keeps those cards in step with either
 * local data or the server. Before any cards are built, onCreate must run: it reads the on-ride
 * state from stored user details and the gallery flag from the arguments. When the user is not on
 * a ride, coriderNotOnRide parses the JSON string passed in the arguments, with no network call.
 * On a ride, a POST fetches the cards: getCorider runs if the stored ride details mark the user as
 * creator, and getMyCorider runs otherwise. Each card shows either one photo that opens
 * CoriderDetails or, in gallery mode, its own image pager. removeCorider drops a card by its
 * joiner-id tag.
 */
package com.branezo.yome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branezo.yome.adapter.JoinRideAdapter;
import com.branezo.yome.background.Config;
import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.Creators;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.mylib.Helper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CoRidersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CoRidersFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Argument key for the gallery flag; it is private, so within this class only newInstance
     * writes it.
     */
    private static final String GALLERY_VIEW_PAGER = "GALLERY_VIEW_PAGER";
    String TAG = "CoRideFragment";
    /**
     * Ride details read from MyUserDetails in the on-ride branch of onCreateView, on each refresh
     * and in getCorider; removeCorider reads getIsCreator from it.
     */
    MyUserDetails myRideDetail;
    RecyclerView recyclerView;
    LinearLayout image_icon;
    /**
     * Last JSON array of {user_prof, ride_joiner_id} entries built by a server load; the same
     * string is also written to CoRiders storage.
     */
    String jsonList;
    /**
     * Raw JSON from CO_RIDER_PARAM; coriderNotOnRide parses it, and a photo click forwards the
     * whole string to CoriderDetails.
     */
    String coRiderJsonString;
    Activity activity;
    JoinRideAdapter adapter;
    /**
     * Card container found in the inflated layout; the card-building methods receive this same
     * object as a parameter when called from onCreateView.
     */
    private LinearLayout coriderParent;
    SwipeRefreshLayout swipeRefresh;
    CircleProgressBar progressRide;
    /**
     * Filled in onCreate from stored user details, not from the arguments bundle.
     */
    Boolean isOnRide;
    public static String CO_RIDER_PARAM = "CO_RIDER_PARAM";
    public static String IS_ON_PARAM = "IS_ON_PARAM";
    /**
     * From the arguments; when true, each card gets a swipeable image pager, and onCreateView
     * always uses corider_parent_v2.
     */
    private Boolean galleryViewPager;


    /**
     * Android recreates fragments through this no-argument constructor, so all input has to travel
     * in the arguments bundle set by newInstance.
     */
    public CoRidersFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CoRidersFragment.
     */
    public static CoRidersFragment newInstance(String coRider, Boolean isOnRide,
                                               Boolean galleryView)
    {
        // The isOnRide argument is only logged here; the on-ride state is read later in onCreate
        // from MyUserDetails.
        CoRidersFragment fragment = new CoRidersFragment();
        Bundle args = new Bundle();
        args.putString(CO_RIDER_PARAM, coRider);
        // putBoolean takes a primitive, so galleryView is unboxed here and must not be null.
        args.putBoolean(GALLERY_VIEW_PAGER, galleryView);
        Log.d("coriderfragm", "value " + isOnRide);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment is made through newInstance; without them
        // isOnRide and galleryViewPager stay null, and onCreateView unboxes both.
        if (getArguments() != null) {
            isOnRide = MyUserDetails.getIsOnRide(getActivity());
            galleryViewPager = getArguments().getBoolean(GALLERY_VIEW_PAGER);
            Log.d(TAG, "galleryViewPager is " +galleryViewPager );
            // The JSON string is kept in gallery mode or when not on a ride; on a ride outside
            // gallery mode it stays null because the cards come from the server.
            if(galleryViewPager){
                coRiderJsonString = getArguments().getString(CO_RIDER_PARAM);
            }
           if(!isOnRide) {
                coRiderJsonString = getArguments().getString(CO_RIDER_PARAM);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        int defaultLayout = R.layout.corider_parent_v2;

        View coriderViewParent;

        // Gallery mode ignores the ride state for layout choice; otherwise an on-ride user gets
        // corider_parent and everyone else gets corider_parent_v2.
        if(galleryViewPager){

             coriderViewParent = inflater.inflate(R.layout.corider_parent_v2, container, false);

        }else {

            coriderViewParent = inflater.inflate(
                    isOnRide ? R.layout.corider_parent : defaultLayout, container, false);

        }
        // Both possible layouts must contain a LinearLayout with this id, or the cast or the later
        // addView calls fail.
        coriderParent = (LinearLayout) coriderViewParent.findViewById(R.id.corider_parent_layout);

        Log.d(TAG, "galleryViewPager calling not " +isOnRide );
        if (isOnRide) {
            // The refresh listener is wired only when on a ride and outside gallery mode. In the
            // other cases swipeRefresh stays null, and the card-building methods skip it.
            if(!galleryViewPager){
                swipeRefresh = (SwipeRefreshLayout) coriderViewParent.findViewById(R.id.swipe_refresh_contain);
                swipeRefresh.setColorSchemeResources(R.color.blue_join_ride);
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Each refresh re-reads the ride details, so the creator-or-joiner choice
                        // of endpoint follows the stored role at that moment.
                        if (isOnRide) {
                            myRideDetail = MyUserDetails.getMyRideDetails(getActivity());
                            if (myRideDetail.getIsCreator()) {
                                getCorider(inflater, coriderParent, container);
                            } else {
                                getMyCorider(inflater, coriderParent, container);
                            }
                        }
                    }
                });
            }

            // Initial load uses the same branching as the refresh listener: creators fetch through
            // getCorider, joiners through getMyCorider.
            myRideDetail = MyUserDetails.getMyRideDetails(getActivity());
            HashMap<String, String> param = new HashMap<String, String>();
            if (myRideDetail.getIsCreator()) {
                getCorider(inflater, coriderParent, container);
            } else {
                getMyCorider(inflater, coriderParent, container);
            }
        } else {
            // Off a ride, cards are built only from the JSON argument; no request is sent.
            coriderNotOnRide(inflater, coriderParent, container);
        }
        return coriderViewParent;
    }

    /**
     * Scans the container from the last child to the first, parses each child's tag as an int and
     * removes the first match from that end, then stops. Every child must carry a numeric tag, or
     * parseInt throws. Example: with children tagged "12" and "7", removeCorider(7) removes index
     * 1 and leaves "12". With duplicate ids, only the later child goes.
     */
    public void removeCorider(int joinerId) {
        for (int i = coriderParent.getChildCount() - 1; i >= 0; i--) {
            final View coriderCard = coriderParent.getChildAt(i);
            Log.d("CoriderTag", coriderCard.getTag().toString());
            String joinerIdToRemove = coriderCard.getTag().toString();
            if (Integer.parseInt(joinerIdToRemove) == joinerId) {
                coriderParent.removeViewAt(i);
                // The empty check runs after the removal, so it catches the moment the last card
                // of a creator disappears; joiners never get this dialog.
                if (myRideDetail.getIsCreator() && coriderParent.getChildCount() <= 0) {
                    final Dialog dialogNotify = new Dialog(getActivity());
                    dialogNotify.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogNotify.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    // The dialog's content comes from custom_notify_creator, which must contain
                    // dialog_message and ok_button.
                    dialogNotify.setContentView(R.layout.custom_notify_creator);

                    TextView responseMsg = (TextView) dialogNotify.findViewById(R.id.dialog_message);
                    responseMsg.setText("Your Co-Rider has exited the ride please join another ride");
                    dialogNotify.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                    Button ok = (Button) dialogNotify.findViewById(R.id.ok_button);
                    // The host activity must be a PageSlideJoinRide, because the OK handler casts
                    // getActivity() to it to end the creator's ride.
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((PageSlideJoinRide) getActivity()).exitCreatorRide();
                        }
                    });
                    // Not cancelable, so back or an outside tap cannot close it; only the OK
                    // button acts.
                    dialogNotify.setCancelable(false);
                    dialogNotify.show();
                    Log.d("Corider Fragement ", "No corider so exiting the ride");
                }
                // Stops at the first match, so at most one card is removed per call.
                break;
            }
        }

    }


    /**
     * Expects coRiderJsonString to be an object with a "coRiders" array whose entries carry
     * fromLocation, toLocation, userName, joinerDist, userBiodata, ratings, plus galleryImage in
     * gallery mode or userProfile otherwise. A missing key or bad JSON jumps to the catch, and the
     * cards added before it stay on screen. These cards get no tag and have their remove option
     * hidden.
     */
    public void coriderNotOnRide(final LayoutInflater inflater,
                                 final LinearLayout coriderParent, final ViewGroup container) {
        Log.d("inside - M", "coriderNotOnRide");
        try {
            // Co-Rider
            JSONArray coRiders;
            Log.d("CoriderFragment", "is on ride dont load data from server " + isOnRide);
            // Convert string to json
            JSONObject creators = new JSONObject(coRiderJsonString);
            Log.d("CoriderFragment", "creator fragment " + creators.toString());
            Gson gson = new Gson();
            coRiders = creators.getJSONArray("coRiders");
            // For an empty array the container is left as it is; only the refresh spinner, if any,
            // is stopped.
            if (coRiders.length() == 0) {
                Log.i(TAG, "Corider size = 0");
                if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            } else {
                Log.i(TAG, "Corider size = " + coRiders.length());
                Log.d(TAG, "Corider string " + coRiders);
                // The loop stops at index 1, so the first child is kept and only the views after
                // it are cleared before the new cards are added.
                for (int i = coriderParent.getChildCount() - 1; i >= 1; i--) {
                    coriderParent.removeViewAt(i);
                }
                for (int i = 0; i < coRiders.length(); i++) {
                    // Inflated with attachToRoot false so that the layout parameters of container
                    // apply; the card is attached later by addView.
                    View coriderView = inflater.inflate(R.layout.fragment_creator, container, false);

                    final ViewPager viewPager = (ViewPager) coriderView.findViewById(R.id.viewpagertab);

                    SmartTabLayout viewPagerTab = (SmartTabLayout) coriderView.findViewById(R.id.viewpager);

                    // The layout must place the pager directly inside a RelativeLayout, because
                    // its parent is cast to one here.
                    RelativeLayout layout = (RelativeLayout) viewPager.getParent();

                    // setTransitionName exists only from API 21, hence the version guard.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        layout.setTransitionName("shared_profile_image_corider");
                    }

                    // Set from Location.
                    TextView fromLocation = (TextView) coriderView.findViewById(R.id.from_location);
                    fromLocation.setText(coRiders.getJSONObject(i).getString("fromLocation"));

                    Log.d("Corider detail", coRiders.getJSONObject(i).getString("userName"));

                    // Set to Location.
                    TextView toLocation = (TextView) coriderView.findViewById(R.id.to_location);
                    toLocation.setText(coRiders.getJSONObject(i).getString("toLocation"));

                    // Set the user profile image
                    if(galleryViewPager){
                        ArrayList<String> galleryList = new ArrayList<String>();
                        String galleryImage = coRiders.getJSONObject(i).getString("galleryImage");
                        Log.d("croc " , coRiders.getJSONObject(i).getString("galleryImage"));

                        // Image paths are packed into one string separated by '#': "a.jpg#b.jpg"
                        // gives two pages. String.split drops trailing empty pieces, so "a.jpg#"
                        // gives one page.
                        String[] imagePathSplit = galleryImage.split("#");

                        for (int j = 0; j < imagePathSplit.length; j++) {
                            Log.d("gallery iamge", imagePathSplit[j]);
                            galleryList.add(imagePathSplit[j]);
                        }
                        // Each card gets its own pager adapter, built on this fragment's child
                        // manager, with one page per image path. Pages are tagged by pager id, so
                        // each card's pager takes its own id (its position).
                        viewPager.setId(i + 1);
                        viewPager.setAdapter(new ViewFullProfile.ProfilePageAdapter(getChildFragmentManager(), galleryList));
                        viewPagerTab.setViewPager(viewPager);
                    }else {

                        // Outside gallery mode the card shows a single photo, and the pager and
                        // its tab strip are hidden.
                        ImageView userProfile = (ImageView) coriderView.findViewById(R.id.creator_slide_image);
                        userProfile.setVisibility(View.VISIBLE);

                        viewPager.setVisibility(View.GONE);
                        viewPagerTab.setVisibility(View.GONE);

                        // Picasso loads the userProfile URL asynchronously into the image view.
                        Picasso.with(getActivity()).load(coRiders.getJSONObject(i).getString("userProfile")).into(userProfile);

                        Log.d("corider i", coRiders.get(i).toString());

                        userProfile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), CoriderDetails.class);
                                try {
                                    Log.d("test", "corider noy on ride " + coRiderJsonString);
                                    // The extra holds the whole argument JSON with every co-rider,
                                    // not just the entry of the clicked card.
                                    intent.putExtra("CoriderJson", coRiderJsonString);
                                } catch (Exception e) {
                                    Log.e("Corider Json error", e.getMessage());
                                }
                                startActivity(intent);
                            }
                        });
                    }
                    // Set the name of the user profile
                    TextView creatorName = (TextView) coriderView.findViewById(R.id.creator_name);
                    creatorName.setText(coRiders.getJSONObject(i).getString("userName"));

                    //Set the meter of the user profile
                    TextView creatorDist = (TextView) coriderView.findViewById(R.id.creator_meter);
                    creatorDist.setText(coRiders.getJSONObject(i).getString("joinerDist"));
                    //Set the bio of the user profile
                    TextView creatorBio = (TextView) coriderView.findViewById(R.id.creator_bio);
                    creatorBio.setText(coRiders.getJSONObject(i).getString("userBiodata"));
                    // Set the rating of the user profile
                    TextView creatorRating = (TextView) coriderView.findViewById(R.id.rating);
                    creatorRating.setText(coRiders.getJSONObject(i).getString("ratings"));

                    // Hide the remove co-rider option
                    LinearLayout removeCorider = (LinearLayout) coriderView.findViewById(R.id.remove_corider);
                    // Remove controls are hidden because this list is only for viewing.
                    removeCorider.setVisibility(View.GONE);

                    Log.d("corider ", "addview ");

                    coriderParent.addView(coriderView);
                }
            }
        } catch (Exception e) {
            // Logs and gives up; cards already added before the failure are kept.
            Log.e(TAG, "is " + e.getMessage() + " - " + e.getStackTrace());
        }
    }

    /**
     * Creator path. Posts ride_creator_id to getCorider and clears every child when the response
     * arrives. If my_corider_count is non-zero, it builds one removable card per "corider" entry,
     * tags each with ride_joiner_id, and then stores the image and joiner-id list. If the count is
     * zero, it shows an alert that is passed MyRides.class. Any JSON error is logged and stops the
     * build part-way.
     */
    public void getCorider(final LayoutInflater inflater, final LinearLayout coriderParent, final ViewGroup container) {
        Log.d("inside - M", "getCorider");

        // The request helper and the param map are captured by every card's remove handler and
        // reused for the removeJoiner requests.
        final YomeVolley yomeVolley = new YomeVolley(getActivity());
        final HashMap<String, String> param = new HashMap<String, String>();
        myRideDetail = MyUserDetails.getMyRideDetails(getActivity());
        // Collects one {user_prof, ride_joiner_id} entry per card built in this response.
        final JSONArray imageArray = new JSONArray();

        String url = Config.URL + "getCorider";
        Log.d("creator Id Corider", myRideDetail.getRideCreaterId());
        param.put("ride_creator_id", myRideDetail.getRideCreaterId());
        yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
            @Override
            public void onResponse(JSONObject obj) {
                Log.d("json response", "obj" + obj);
                try {
                    // Clears every child, including index 0, unlike coriderNotOnRide, so a refresh
                    // rebuilds the list from scratch.
                    for (int i = coriderParent.getChildCount() - 1; i >= 0; i--) {
                        coriderParent.removeViewAt(i);
                    }
                    // The response must contain my_corider_count, or getInt throws and the catch
                    // below runs with the container already empty.
                    if (obj.getInt("my_corider_count") != 0) {
                        // If added co-rider .
                        JSONArray response_array = obj.getJSONArray("corider");
                        Log.d("Creator response", "response is " + response_array);

                        for (int i = 0; i < response_array.length(); i++) {
                            View coriderView = inflater.inflate(R.layout.fragment_creator, container, false);

                            // from_location from server into View.
                            TextView fromLocation = (TextView) coriderView.findViewById(R.id.from_location);
                            fromLocation.setText(response_array.getJSONObject(i).getString("from_location"));

                            // to_location from server into View.
                            TextView toLocation = (TextView) coriderView.findViewById(R.id.to_location);
                            toLocation.setText(response_array.getJSONObject(i).getString("to_location"));

                            ViewPager viewPager = (ViewPager) coriderView.findViewById(R.id.viewpagertab);

                            RelativeLayout layout = (RelativeLayout) viewPager.getParent();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                layout.setTransitionName("shared_profile_image_corider");

                            }

                            // Smart Tab Layout.
                            SmartTabLayout viewPagerTab = (SmartTabLayout) coriderView.findViewById(R.id.viewpager);

                            // Set the user profile image
                            if(galleryViewPager){
                                ArrayList<String> galleryList = new ArrayList<String>();
                                String galleryImage = response_array.getJSONObject(i).getString("image_path");

                                String[] imagePathSplit = galleryImage.split("#");

                                for (int j = 0; j < imagePathSplit.length; j++) {
                                    Log.d("gallery iamge", imagePathSplit[j]);
                                    galleryList.add(imagePathSplit[j]);
                                }
                                viewPager.setId(i + 1);
                                viewPager.setAdapter(new ViewFullProfile.ProfilePageAdapter(getChildFragmentManager(), galleryList));
                                viewPagerTab.setViewPager(viewPager);
                            }else {
                                ImageView userProfile = (ImageView) coriderView.findViewById(R.id.creator_slide_image);
                                userProfile.setVisibility(View.VISIBLE);
                                viewPager.setVisibility(View.GONE);
                                viewPagerTab.setVisibility(View.GONE);
                                final String userProfileString = response_array.getJSONObject(i).getString("user_profile");
                                Picasso.with(getActivity()).load(userProfileString).into(userProfile);
                                userProfile.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // This click opens CoriderDetails with no extras.
                                        Intent intent = new Intent(getActivity(), CoriderDetails.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                            TextView joinerName = (TextView) coriderView.findViewById(R.id.creator_name);
                            joinerName.setText(response_array.getJSONObject(i).getString("user_name"));

                            TextView joinerDist = (TextView) coriderView.findViewById(R.id.creator_meter);
                            joinerDist.setText(response_array.getJSONObject(i).getString("ride_distance"));

                            TextView creatorRating = (TextView) coriderView.findViewById(R.id.rating);
                            creatorRating.setText(response_array.getJSONObject(i).getString("rating"));

                            TextView coRiderBiodata = (TextView) coriderView.findViewById(R.id.creator_bio);
                            coRiderBiodata.setText(response_array.getJSONObject(i).getString("user_biodata"));

                            // Tag the id for removing
                            final String joinerId = response_array.getJSONObject(i).getString("ride_joiner_id");
                            coriderView.setTag(joinerId);
                            // Each card's remove button shows and hides that card's own spinner.
                            final CircleProgressBar progressRide = (CircleProgressBar) coriderView.findViewById(R.id.progress1);
                            progressRide.setColorSchemeResources(R.color.blue_join_ride);

                            // For storing member image
                            JSONObject imageObj = new JSONObject();
                            imageObj.put("user_prof", response_array.getJSONObject(i).getString("user_profile"));
                            imageObj.put("ride_joiner_id", response_array.getJSONObject(i).getString("ride_joiner_id"));
                            imageArray.put(imageObj);
                            Button removeRider = (Button) coriderView.findViewById(R.id.remove_rider);

                            // Final copy so that the click handler can remove exactly this card.
                            final View finalCoriderView = coriderView;
                            removeRider.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The spinner stays visible until the removeJoiner response
                                    // arrives, and is hidden whatever the status.
                                    progressRide.setVisibility(View.VISIBLE);
                                    String url = Config.URL + "removeJoiner";
                                    // The shared map keeps ride_creator_id, and its ride_joiner_id
                                    // is overwritten with this card's id on each click.
                                    param.put("ride_creator_id", myRideDetail.getRideCreaterId());
                                    param.put("ride_joiner_id", joinerId);
                                    yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
                                        @Override
                                        public void onResponse(JSONObject obj) {
                                            Log.d("remove Joiner ", obj.toString());
                                            try {
                                                progressRide.setVisibility(View.GONE);
                                                // Status is compared as the string "true"; any other
                                                // value leaves the card and the stored list
                                                // unchanged.
                                                if (obj.getString("status").equals("true")) {

                                                    // Reads the stored profile list, drops the entry
                                                    // whose ride_joiner_id matches this card, and writes
                                                    // the list back; the write sits inside the loop, so
                                                    // it runs once per entry checked.
                                                    String coriderProfDetail = CoRiders.getCoriderProfile(getActivity());
                                                    JSONArray coriderRemove = new JSONArray(coriderProfDetail);
                                                    for (int j = 0; j < coriderRemove.length(); j++) {
                                                        String joinerIdCorider = coriderRemove.getJSONObject(j).getString("ride_joiner_id");
                                                        if (joinerIdCorider.equals(joinerId)) {
                                                            Log.d("joiner id", joinerIdCorider);
                                                            Log.d("joiner ids", joinerId);
                                                            coriderRemove.remove(j);
                                                        }
                                                        Log.d("corider remove", coriderRemove.toString());
                                                        CoRiders.setCoriderProfile(getActivity(), coriderRemove.toString());
                                                    }
                                                    // The exit animation is started on the card, and
                                                    // then the card is taken out of the container.
                                                    Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.push_out_bottom);
                                                    finalCoriderView.startAnimation(animation1);
                                                    // Removes the view object directly rather than
                                                    // through removeCorider, so the creator-exit dialog
                                                    // does not appear on this path even when the last
                                                    // card goes.
                                                    coriderParent.removeView(finalCoriderView);

                                                    Log.d("remove corider", obj.getString("status"));

                                                }
                                            } catch (Exception e) {
                                                Log.e("remove corider", e.getMessage());
                                            }
                                        }
                                    });
                                }
                            });
                            coriderParent.addView(coriderView);
                            // The spinner is stopped once per added card (no spinner in gallery
                            // mode).
                            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                        }

                        // Replaces the stored profile list with the entries of this response only.
                        jsonList = imageArray.toString();
                        Log.i("corider image", jsonList);
                        CoRiders.setCoriderProfile(getActivity(), jsonList);
                    } else {
                        // If my corider count == 0.
                        for (int i = coriderParent.getChildCount() - 1; i >= 0; i--) {
                            coriderParent.removeViewAt(i);
                        }
                        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                        // The alert gets the activity and MyRides.class along with the message.
                        Helper.displayRidesAlert("Your ride doesn't have any co-riders. Please join another ride", getActivity(), MyRides.class);
                    }
                } catch (Exception e) {
                    // Logs only; the refresh spinner is not stopped on this path.
                    Log.e(TAG, "getCorider Failed error : " + e.getMessage());
                }
            }
        });
    }

    /**
     * Joiner path. Posts the creator id stored by CoRiders.getMyRideCreator to getMyCorider and
     * rebuilds all cards from the "corider" array, with remove controls hidden. A photo click
     * sends that entry's full profile to CoriderDetails. flag stays true only if the array is
     * empty; in that case the container then shows fragment_no_coriders instead of cards.
     */
    public void getMyCorider(final LayoutInflater inflater, final LinearLayout coriderParent, final ViewGroup container) {
        Log.d("inside - M", "getMyCorider");

        final HashMap<String, String> param = new HashMap<String, String>();
        final YomeVolley yomeVolley = new YomeVolley(getActivity());
        String url = Config.URL + "getMyCorider";
        param.put("ride_creator_id", CoRiders.getMyRideCreator(getActivity()).getRideCreaterId());
        final JSONArray imageArray = new JSONArray();

        yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
            @Override
            public void onResponse(JSONObject obj) {
                Log.d("json responsecr", "obj" + obj);
                try {
                    // Starts true and is set false once the first card is built, so it tells
                    // whether the array was empty.
                    Boolean flag = true;
                    // removeAllViews empties the container first, so the loop after it finds no
                    // children to remove.
                    coriderParent.removeAllViews();
                    for (int i = coriderParent.getChildCount() - 1; i >= 1; i--) {
                        coriderParent.removeViewAt(i);
                    }
                    // If added co-rider .
                    final JSONArray response_array = obj.getJSONArray("corider");

                    for (int i = 0; i < response_array.length(); i++) {

                        // Final copy of the index so that each photo click reads its own entry
                        // from response_array.
                        final int position = i;
                        View coriderView = inflater.inflate(R.layout.fragment_creator, container, false);
                        // Tagged with the joiner id so that removeCorider can find the card later.
                        coriderView.setTag(response_array.getJSONObject(i).getString("ride_joiner_id"));

                        TextView fromLocation = (TextView) coriderView.findViewById(R.id.from_location);
                        fromLocation.setText(response_array.getJSONObject(i).getString("from_location"));
                        flag = false;
                        TextView toLocation = (TextView) coriderView.findViewById(R.id.to_location);
                        toLocation.setText(response_array.getJSONObject(i).getString("to_location"));

                        TextView joinerName = (TextView) coriderView.findViewById(R.id.creator_name);
                        joinerName.setText(response_array.getJSONObject(i).getString("user_name"));

                        ViewPager viewPager = (ViewPager) coriderView.findViewById(R.id.viewpagertab);

                        RelativeLayout layout = (RelativeLayout) viewPager.getParent();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            layout.setTransitionName("shared_profile_image_corider");

                        }
                        SmartTabLayout viewPagerTab = (SmartTabLayout) coriderView.findViewById(R.id.viewpager);

                       // Read for every entry, even in gallery mode, so each entry must have
                       // user_profile or the build stops here.
                       final String userProfileString = response_array.getJSONObject(i).getString("user_profile");

                        // Set the user profile image
                        if(galleryViewPager){
                            ArrayList<String> galleryList = new ArrayList<String>();
                            String galleryImage = response_array.getJSONObject(i).getString("image_path");

                            String[] imagePathSplit = galleryImage.split("#");

                            for (int j = 0; j < imagePathSplit.length; j++) {
                                Log.d("gallery iamge", imagePathSplit[j]);
                                galleryList.add(imagePathSplit[j]);
                            }
                            viewPager.setId(i + 1);
                            viewPager.setAdapter(new ViewFullProfile.ProfilePageAdapter(getChildFragmentManager(), galleryList));
                            viewPagerTab.setViewPager(viewPager);
                        }else{
                            ImageView userProfile = (ImageView) coriderView.findViewById(R.id.creator_slide_image);
                            userProfile.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                            viewPagerTab.setVisibility(View.GONE);
                            Picasso.with(getActivity()).load(userProfileString).into(userProfile);
                            userProfile.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Wraps the clicked entry in a Creators object holding a
                                    // one-element CoRiders list, turns it into JSON with Gson, and
                                    // sends it under the same CoriderJson extra that
                                    // coriderNotOnRide uses.
                                    Creators createRideObj = new Creators();

                                    ArrayList<CoRiders> coRiders = new ArrayList<CoRiders>();

                                    Log.d("corider list ", "object" + coRiders);
                                    try {
                                        CoRiders coRide = new CoRiders();
                                        // All of these keys must be present on the entry; a
                                        // missing one jumps to the catch, and no activity starts.
                                        coRide.setUserName(response_array.getJSONObject(position).getString("user_name"));
                                        coRide.setUserProfile(response_array.getJSONObject(position).getString("user_profile"));
                                        coRide.setFromLocation(response_array.getJSONObject(position).getString("from_location"));
                                        coRide.setToLocation(response_array.getJSONObject(position).getString("to_location"));
                                        coRide.setStartRide(response_array.getJSONObject(position).getString("started_ride"));
                                        coRide.setEndRide(response_array.getJSONObject(position).getString("ended_ride"));
                                        coRide.setRideDate(response_array.getJSONObject(position).getString("ride_date"));
                                        coRide.setUserId(response_array.getJSONObject(position).getString("user_id"));
                                        coRide.setToLatLong(response_array.getJSONObject(position).getString("to_lat_long"));
                                        coRide.setJoinerDist(response_array.getJSONObject(position).getString("ride_distance"));
                                        coRide.setUserBiodata(response_array.getJSONObject(position).getString("user_biodata"));
                                        coRide.setRatings(response_array.getJSONObject(position).getString("ratings"));
                                        coRide.setFromLatLong(response_array.getJSONObject(position).getString("from_lat_long"));
                                        coRide.setGalleryImage(response_array.getJSONObject(position).getString("image_path"));
                                        coRiders.add(coRide);
                                        createRideObj.setCoRiders(coRiders);
                                        String mycre = new GsonBuilder().create().toJson(createRideObj);
                                        Intent intent = new Intent(getActivity(), CoriderDetails.class);
                                        Log.d("image click", "corider " + mycre);
                                        intent.putExtra("CoriderJson", mycre);
                                        startActivity(intent);
                                        Log.d("yes ", "corider frag " + mycre);
                                    } catch (Exception e) {
                                        Log.e("gegtmycorider", "error " + e.getMessage());
                                    }
                                }
                            });
                        }
                        TextView joinerDist = (TextView) coriderView.findViewById(R.id.creator_meter);
                        joinerDist.setText(response_array.getJSONObject(i).getString("ride_distance"));

                        TextView rating = (TextView) coriderView.findViewById(R.id.rating);
                        // This endpoint sends "ratings" (read so here and on a photo click), while
                        // the getCorider response uses "rating".
                        rating.setText(response_array.getJSONObject(i).getString("ratings"));

                        TextView biodata = (TextView) coriderView.findViewById(R.id.creator_bio);
                        biodata.setText(response_array.getJSONObject(i).getString("user_biodata"));

                        LinearLayout removeCorider = (LinearLayout) coriderView.findViewById(R.id.remove_corider);
                        // Joiners cannot remove co-riders, so the control is hidden.
                        removeCorider.setVisibility(View.GONE);

                        // For storing member image
                        JSONObject imageObj = new JSONObject();
                        // Same two fields as in getCorider, so the stored list has one format on
                        // both paths.
                        imageObj.put("user_prof", response_array.getJSONObject(i).getString("user_profile"));
                        imageObj.put("ride_joiner_id", response_array.getJSONObject(i).getString("ride_joiner_id"));
                        imageArray.put(imageObj);

                        coriderParent.addView(coriderView);
                        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                    }
                    // Stored even when empty; an empty response saves "[]" and so clears the
                    // earlier list.
                    jsonList = imageArray.toString();
                    Log.i("corider image", jsonList);
                    CoRiders.setCoriderProfile(getActivity(), jsonList);
                    // Reached with flag true only when the response array had no entries.
                    if (flag) {
                        Log.d(TAG, "my corider false");
                    Log.d("flag", String.valueOf(flag));
                    View coriderView = inflater.inflate(R.layout.fragment_no_coriders, container, false);
                    if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                    // Clears again before adding the empty-state view, so it is the only child.
                    coriderParent.removeAllViews();
                    coriderParent.addView(coriderView);
                }
                } catch (Exception e) {
                    // Logs only; cards already added before the failure stay, and the spinner
                    // keeps running.
                    Log.e(TAG, "getMyCorider Failed error : " + e.getMessage());
                }
            }
        });
    }
}
