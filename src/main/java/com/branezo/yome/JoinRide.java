/*
 * Shows the rides a user can join between two points and lets them ask to join a ride or hide it.
 * newInstance stores the two lat-long strings, onCreate reads them back, and onLoadData sends them
 * with the saved user token to the server's getRideCreatorA endpoint. Each creator in the JSON
 * reply becomes a Creators row, with its co-riders nested, in the rideCreator list that
 * JoinRideAdapter draws. onLoadData runs when the view is built and on each swipe-to-refresh. A
 * right swipe sends a join request through CoRiders and marks the row pending, a left swipe drops
 * the row, and updateJoinStatus writes a creator's accept or reject answer into the matching row.
 */
package com.branezo.yome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branezo.yome.adapter.JoinRideAdapter;
import com.branezo.yome.background.Config;
import com.branezo.yome.background.SwipeDismissRecyclerViewTouchListener;
import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.Creators;
import com.branezo.yome.beans.JoinReqFireBase;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.mylib.Helper;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class JoinRide extends Fragment {
    /**
     * Argument keys under which newInstance stores the from and to lat-long strings that onCreate
     * reads back.
     */
    private static final String FROM_LAT_LONG = "param1";
    private static final String To_LAT_LONG = "param2";


    /**
     * Sent unchanged as from_lat_long and to_lat_long on each load; both stay null when the
     * fragment has no arguments.
     */
    private String param_from_lat_long;
    private String param_to_lat_long;
    LinearLayout joinRideParent, popUpBackGround;
    RecyclerView recyclerView;
    JoinRideAdapter adapter;
    /**
     * The one list behind every adapter this fragment builds: onLoadData clears and refills it,
     * swipes remove or change its rows, and updateJoinStatus searches it by ride creator id.
     */
    List<Creators> rideCreator = new ArrayList<>();
    public CircleProgressBar progressRide;
    Activity activity;
    ImageView backgroundImage;
    LinearLayout image_icon;
    String TAG = "Ride";
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Built in onCreate, before onCreateView hands it to the SwipeRefreshLayout, so a pull reloads
     * through onLoadData with the current activity.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;


    /**
     * Packs both endpoints into the arguments Bundle, so onCreate can read them back, also when
     * the system recreates the fragment through the empty constructor.
     */
    public static JoinRide newInstance(String from_lat_long, String to_lat_long) {
        JoinRide fragment = new JoinRide();
        Bundle args = new Bundle();
        args.putString(FROM_LAT_LONG, from_lat_long);
        args.putString(To_LAT_LONG, to_lat_long);
        fragment.setArguments(args);
        return fragment;
    }

    public JoinRide() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param_from_lat_long = getArguments().getString(FROM_LAT_LONG);
            param_to_lat_long = getArguments().getString(To_LAT_LONG);
        }
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onLoadData(getActivity());
            }
        };

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d("ON create view", "launch");
        final View parent_scroll = inflater.inflate(R.layout.activity_join_ride, container, false);

        progressRide = (CircleProgressBar) parent_scroll.findViewById(R.id.progress);
        progressRide.setColorSchemeResources(R.color.blue_join_ride);
        // The spinner shows until the first reply, and onResponse hides it whatever the reply's
        // status.
        progressRide.setVisibility(View.VISIBLE);


        /*
         * Sets up a SwipeRefreshLayout.OnRefreshListener that is invoked when the user
         * performs a swipe-to-refresh gesture.
         */

        swipeRefresh =
                (SwipeRefreshLayout) parent_scroll.findViewById(R.id.swipe_refresh_container);
        swipeRefresh.setColorSchemeResources(R.color.blue_join_ride);
        swipeRefresh.setOnRefreshListener(onRefreshListener);

        joinRideParent = (LinearLayout) parent_scroll.findViewById(R.id.no_coriders);
        popUpBackGround = (LinearLayout) parent_scroll.findViewById(R.id.popup);
        backgroundImage = (ImageView) parent_scroll.findViewById(R.id.background_image);
        recyclerView = (RecyclerView) parent_scroll.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity());
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The first adapter wraps the still empty list; once creators arrive, onLoadData replaces
        // it with a new adapter over the same list.
        adapter = new JoinRideAdapter(rideCreator, getActivity(), popUpBackGround, backgroundImage);
        recyclerView.setAdapter(adapter);
        // Called only after swipeRefresh and adapter are set, because onLoadData uses both at
        // once; moving it above them would throw a NullPointerException.
        onLoadData(getActivity());
        SwipeDismissRecyclerViewTouchListener swipeDismissRecyclerViewTouchListener = new SwipeDismissRecyclerViewTouchListener
                (recyclerView, new SwipeDismissRecyclerViewTouchListener.SwipeListener() {
                    @Override
                    public boolean canSwipe(int position) {
                        // Every row can be swiped either way.
                        return true;
                    }

                    @Override
                    public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                        // Positions come highest first, so each removal leaves the lower rows in
                        // place: for [5, 2], row 5 goes and row 2 is still the right row.
                        // Ascending order would remove row 2 first and then take the row that was
                        // at 6.
                        for (int position : reverseSortedPositions) {
                            rideCreator.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                        // Each row is built for its position (JoinRideAdapter's view type), so the
                        // rows are built again for the list left: the adapter is set anew.
                        recyclerView.setAdapter(adapter);
                    }

                    @Override
                    public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                        // Nothing is removed on this side, so each position still points at the
                        // swiped row.
                        for (int position : reverseSortedPositions) {

                            // The swiped row's ride is the one asked to join.
                            Creators request = rideCreator.get(position);
                            // The user's saved ride details supply the joiner's route and user id.
                            // The swiped ride's creator id is stored on them first and then copied
                            // into the new CoRiders, so the request names that ride.
                            MyUserDetails myUserDetails = MyUserDetails.getMyRideDetails(getActivity());
                            myUserDetails.setRideCreaterId(request.getRideCreaterId());
                            CoRiders mySelfCorider = new CoRiders(activity);
                            mySelfCorider.setFromLocation(myUserDetails.getFromLocation());
                            mySelfCorider.setToLatLong(myUserDetails.getToLatLong());
                            mySelfCorider.setToLocation(myUserDetails.getToLocation());
                            mySelfCorider.setFromLatLong(myUserDetails.getFromLatLong());
                            mySelfCorider.setUserId(myUserDetails.getUserId());
                            mySelfCorider.setRideCreaterId(myUserDetails.getRideCreaterId());
                            mySelfCorider.activity = getActivity();

                            Log.d("request", request.getJoinerDistance());
                            // The row stays, waiting for the creator's answer (updateJoinStatus
                            // finds it here), as after the row's request button.
                            request.setJoinedReqStatus(0);
                            mySelfCorider.joinRide(popUpBackGround, backgroundImage, request);
                        }
                        // One full refresh after the loop redraws every swiped row with its
                        // pending status.
                        adapter.notifyDataSetChanged();
                    }
                });
        recyclerView.addOnItemTouchListener(swipeDismissRecyclerViewTouchListener);


        return parent_scroll;
    }


    /**
     * Applies a creator's answer to the rows whose ride creator id equals its creator id. An
     * acceptance shows the accepted popup for the first matching row, sets that row to 1 and stops
     * the search; a rejection sets each matching row to 2 and goes on. While the accept/reject
     * popup is visible the answer is only logged, and nothing in this method keeps it.
     */
    public void updateJoinStatus(JoinReqFireBase respondedCreator) {
        Log.e(TAG, "creator -1 accept reject pop is visible " + Helper.isAcceptRejectVisible(activity));
        Log.d(TAG, "creator " + respondedCreator.getName() + "responded with " + respondedCreator.getRequested_status());

        if (!Helper.isAcceptRejectVisible(activity)) {

            for (int j = 0; j < rideCreator.size(); j++) {
                Log.d(TAG, "creator " + 0 + " " + rideCreator.get(j).getRideCreaterId() + " = " + respondedCreator.getCreator_id());
                if (rideCreator.get(j).getRideCreaterId().equals(respondedCreator.getCreator_id())) {

                    Log.d(TAG, "creator " + 1 + " " + rideCreator.get(j).getRideCreaterId() + " = " + respondedCreator.getCreator_id());
                    if (respondedCreator.getRequested_status()) {
                        CoRiders coRiders = new CoRiders(activity);
                        // The joiner id comes from the answer itself and is set before the
                        // accepted popup is shown.
                        coRiders.joinerId = respondedCreator.getJoiner_id();
                        coRiders.showRequestAccepted(popUpBackGround, rideCreator.get(j));
                        rideCreator.get(j).setJoinedReqStatus(1);
                        break;
                    }
                    rideCreator.get(j).setJoinedReqStatus(2);
                }
            }
            // Runs after the loop even when no row matched, so the list redraws with any status
            // that changed.
            adapter.notifyDataSetChanged();

        } else {
            Log.e(TAG, "creator -1 accept reject pop is visible so couldnt show the response by creator");
        }
    }


    /**
     * Reloads the whole list from the server for the fragment's two endpoints. The request is
     * asynchronous: this method returns at once, and the callback fills rideCreator and sets a new
     * adapter. The activity is passed in because the preferences lookup, the request and the new
     * adapter all need it.
     */
    public void onLoadData(final Activity activity) {
        // Refreshing is turned off on every reply.
        swipeRefresh.setRefreshing(true);
        // The list is cleared before the request returns, and the adapter shows it empty until a
        // reply with creators sets a new adapter over it.
        rideCreator.clear();
        adapter.notifyDataSetChanged();

        HashMap<String, String> param = new HashMap<String, String>();
        //get user token
        SharedPreferences pref = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Log.d("Join", "tokn " + (pref.contains("usertoken") ? "set" : "no"));
        // Without a stored token, the literal "no" is sent in its place.
        param.put("my_user_token", pref.getString("usertoken", "no"));
        //get from and to lat and long
        param.put("from_lat_long", param_from_lat_long);
        param.put("to_lat_long", param_to_lat_long);
        YomeVolley yomeVolley = new YomeVolley(activity);
        // The endpoint name is appended to Config.URL, and the reply arrives as one JSON object in
        // onResponse.
        String url = Config.URL + "getRideCreatorA";
        yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Both indicators are turned off before the status is read, so the progress
                    // bar stops even on a failed status or a JSON error.
                    progressRide.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    // Only the string "true" counts as success; otherwise the cleared list stays
                    // empty and only a log line is written.
                    if (response.getString("status").equals("true")) {
                        Log.d(TAG, "Ride Creator: " + response.getString("status"));

                        //fill the RideCreator array which is used in adapter
                        int noOfCreators = response.getInt("no_of_creators");
                        Log.d("no coriders", String.valueOf(noOfCreators));
                        // With zero creators only the empty-state layout is shown; it is hidden
                        // again when a later refresh returns creators.
                        if (noOfCreators == 0) {

                            joinRideParent.setVisibility(View.VISIBLE);

                        } else {
                            joinRideParent.setVisibility(View.GONE);

                            // Each element wraps its fields in a "creator" object. getJSONObject
                            // and getString throw JSONException on a missing key, and that ends
                            // the whole parse in the catch below.
                            JSONArray response_array = response.getJSONArray("my_creators");
                            Log.d(TAG, "Response array " + response_array);
                            for (int i = 0; i < response_array.length(); i++) {
                                JSONObject jsonObject = response_array.getJSONObject(i).
                                        getJSONObject("creator");

                                Log.d("json object ", jsonObject.toString());

                                Creators createRideObj = new Creators();
                                createRideObj.setUserName(jsonObject.getString("user_name"));
                                createRideObj.setUserId(jsonObject.getString("user_id"));
                                createRideObj.setUserBiodata(jsonObject.getString("user_biodata"));
                                createRideObj.setUserProfile(jsonObject.getString("user_profile"));
                                createRideObj.setSaveUpto(jsonObject.getString("save_upto"));
                                createRideObj.setFromLatLong(jsonObject.getString("from_lat_long"));
                                createRideObj.setToLatLong(jsonObject.getString("to_lat_long"));
                                createRideObj.setFromLocation(jsonObject.getString("from_location"));
                                createRideObj.setToLocation(jsonObject.getString("to_location"));
                                createRideObj.setRideDistance(jsonObject.getString("ride_distance"));
                                createRideObj.setJoinerDistance(jsonObject.getString("joiner_dis"));
                                createRideObj.setRideCreaterId(jsonObject.getString("ride_creator_id"));
                                createRideObj.setFromLatLong(jsonObject.getString("from_lat_long"));
                                createRideObj.setToLatLong(jsonObject.getString("to_lat_long"));
                                createRideObj.setStartRide(jsonObject.getString("started_ride"));
                                createRideObj.setGender(jsonObject.getString("user_gender"));
                                createRideObj.setEndRide(jsonObject.getString("ended_ride"));
                                createRideObj.setRideDate(jsonObject.getString("ride_date"));
                                createRideObj.setRatings(jsonObject.getString("ratings"));

                                // ride_joined arrives as a string and is parsed into the status
                                // code this fragment uses: 0 once a join request is sent, 1 after
                                // acceptance, 2 after rejection, as the swipe handler and
                                // updateJoinStatus set them.
                                createRideObj.setJoinedReqStatus(Integer.parseInt(jsonObject.getString("ride_joined")));
                                // joiner_id is optional and stays null when the reply leaves it
                                // out.
                                createRideObj.setRequestedMyJoinerId(jsonObject.has("joiner_id") ? jsonObject.getString("joiner_id") : null);

                                Log.d("joined status", "creator " + createRideObj.getUserName() + " - " + createRideObj.getJoinedReqStatus());
                                String imagePath = jsonObject.getString("image_path");
                                createRideObj.setGalleryImage(imagePath);

                                // Co-riders sit two levels down, under my_coriders.corider; each
                                // one becomes a CoRiders built with the no-argument constructor
                                // and is kept on its creator.
                                JSONArray corider_array = jsonObject.getJSONObject("my_coriders").getJSONArray("corider");
                                Log.d("corider array", corider_array.toString());


                                ArrayList<CoRiders> coRiders = new ArrayList<>();
                                Log.d("corider list ", "object" + coRiders);

                                for (int j = 0; j < corider_array.length(); j++) {
                                    CoRiders coRide = new CoRiders();
                                    coRide.setUserName(corider_array.getJSONObject(j).getString("user_name"));
                                    coRide.setUserProfile(corider_array.getJSONObject(j).getString("user_profile"));
                                    coRide.setFromLocation(corider_array.getJSONObject(j).getString("from_location"));
                                    coRide.setToLocation(corider_array.getJSONObject(j).getString("to_location"));
                                    coRide.setStartRide(corider_array.getJSONObject(j).getString("started_ride"));
                                    coRide.setEndRide(corider_array.getJSONObject(j).getString("ended_ride"));
                                    coRide.setRideDate(corider_array.getJSONObject(j).getString("ride_date"));
                                    coRide.setUserId(corider_array.getJSONObject(j).getString("user_id"));
                                    coRide.setToLatLong(corider_array.getJSONObject(j).getString("to_lat_long"));
                                    // The co-rider's ride_distance fills its joiner distance, and
                                    // its rating is read from the key "rating", where the creator
                                    // uses "ratings".
                                    coRide.setJoinerDist(corider_array.getJSONObject(j).getString("ride_distance"));
                                    coRide.setUserBiodata(corider_array.getJSONObject(j).getString("user_biodata"));
                                    coRide.setRatings(corider_array.getJSONObject(j).getString("rating"));
                                    coRide.setFromLatLong(corider_array.getJSONObject(j).getString("from_lat_long"));
                                    coRide.setGalleryImage(corider_array.getJSONObject(j).getString("image_path"));
                                    coRiders.add(coRide);

                                }
                                createRideObj.setCoRiders(coRiders);
                                rideCreator.add(createRideObj);

                                Log.d("ride created", "done");
                                if (swipeRefresh.isRefreshing()) {
                                    Log.i(TAG, "through swipe");
                                }
                            }
                            // A new adapter over the same list replaces the first one; the swipe
                            // handlers read the adapter field, so from now on they use this one.
                            adapter = new JoinRideAdapter(rideCreator, activity, popUpBackGround, backgroundImage);
                            progressRide.setVisibility(View.GONE);
                            recyclerView.setAdapter(adapter);


                        }
                    } else {
                        Log.d(TAG, "Ride Creator Failed");
                    }


                    Log.d(TAG, "Final response is " + response);

                } catch (JSONException e) {
                    // Rows added before the failing element stay in rideCreator, but no new
                    // adapter is set for them.
                    Log.d(TAG, "Ride Create Failed error : " + e.getMessage());
                }
            }


        });

    }

}
