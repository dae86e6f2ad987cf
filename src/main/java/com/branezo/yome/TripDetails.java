/*
 * Shows one trip's pickup and drop names, a route map in a child fragment, and profile pictures of
 * the ride creator and co-riders. The data it reads depends on the IS_ON_RIDE argument fixed in
 * newInstance. On a ride it reads the user's stored ride details, and for a co-rider also the
 * creator from CoRiders. Otherwise it parses the creator JSON passed in. The root view kept in
 * parent lets setCoriderProfileImage change a picture after the view exists.
 */
package com.branezo.yome;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branezo.yome.background.Helpers;
import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.Creators;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripDetails extends Fragment {

    private static final String CREATOR_PARAM = "param1";
    private static final String CORIDER_PROFILE_PARAM = "USER_PROFILE";
    private static final String IS_ON_PARAM = "IS_ON_RIDE";

    LinearLayout image_icon;
    private String creatorJsonString;

    Activity activity;
    String creator_id;
    private Boolean isOnRide;
    private String coriderProfile;
    private String mParam1;
    private String mParam2;
    public LinearLayout popUpBackground;
    List<Creators> rideCreator = new ArrayList<>();
    RecyclerView recyclerView;
    View parent;


    public TripDetails() {

    }

    /**
     * param1 is the creator JSON as a string and is read only when isOnRide is false.
     */
    public static TripDetails newInstance(String param1, Boolean isOnRide) {
        TripDetails fragment = new TripDetails();
        Bundle args = new Bundle();
        args.putString(CREATOR_PARAM, param1);
        args.putBoolean(IS_ON_PARAM, isOnRide);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isOnRide is a Boolean unboxed in onCreateView, so the fragment must be built through
        // newInstance for it to be set.
        if (getArguments() != null) {
            isOnRide = getArguments().getBoolean(IS_ON_PARAM);
            if (!isOnRide)
                creatorJsonString = getArguments().getString(CREATOR_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // On a ride creatorJsonString is never assigned, so this parse throws, is logged, and
            // creator_id stays null; only browsing mode gets a creator id here.
            JSONObject creators = new JSONObject(creatorJsonString);
            creator_id = creators.getString("rideCreaterId");
        } catch (Exception e) {
            Log.e("Error message", "error " + e.getMessage());
        }


        parent = inflater.inflate(R.layout.fragment_trip_detail, container, false);
        LinearLayout layout = (LinearLayout) parent.findViewById(R.id.popup);
        ImageView iv = (ImageView) parent.findViewById(R.id.background_image);
        // There are three cases: the user created this ride, the user joined it, or the user is
        // viewing someone else's ride without being on one.
        if (isOnRide) {
            MyUserDetails myRideDetail = MyUserDetails.getMyRideDetails(getActivity());
            // For the creator, route text, map and picture all come from the user's own stored
            // ride details.
            if (myRideDetail.getIsCreator()) {
                Log.d("creator id", "sss" + creator_id);
                String fromLocation = myRideDetail.getFromLocation();
                String toLocation = myRideDetail.getToLocation();
                TextView textView = (TextView) parent.findViewById(R.id.trip_from);
                textView.setText(fromLocation);
                textView = (TextView) parent.findViewById(R.id.trip_to);
                textView.setText(toLocation);

                ImageView joinMember = (ImageView) parent.findViewById(R.id.corider_join);
                ImageView creatorImage = (ImageView) parent.findViewById(R.id.creator_pic);
                String fromLatLong = myRideDetail.getFromLatLong();
                String toLatLong = myRideDetail.getToLatLong();
                Log.d("Lat and long", fromLatLong);
                // CircleTransform crops the picture to a circle, and the placeholder shows until
                // the image has loaded.
                Picasso.with(getActivity()).load(myRideDetail.getUserProfile()).transform(new Helpers.CircleTransform()).placeholder(R.drawable.profile_pic).into(creatorImage);
                // Map fragments are swapped into this view's map_contain through this fragment's
                // child manager.
                getChildFragmentManager().beginTransaction().replace(R.id.map_contain, MyRideMap.newInstance(fromLatLong, toLatLong, fromLocation, toLocation)).commit();
            } else {
                // For a co-rider the route comes from the user's own stored details, but the
                // picture is the ride creator's, taken from CoRiders.
                RidersBaseModel baseModel = CoRiders.getMyRideCreator(getActivity());
                MyUserDetails myUserDetails = MyUserDetails.getMyRideDetails(getActivity());
                TextView textView = (TextView) parent.findViewById(R.id.trip_from);
                textView.setText(myUserDetails.getFromLocation());
                textView = (TextView) parent.findViewById(R.id.trip_to);
                textView.setText(myUserDetails.getToLocation());
                ImageView creatorImage = (ImageView) parent.findViewById(R.id.creator_pic);
                Picasso.with(getActivity()).load(baseModel.getUserProfile()).transform(new Helpers.CircleTransform()).placeholder(R.drawable.profile_pic).into(creatorImage);
                String fromLatLong = myUserDetails.getFromLatLong();
                String toLatLong = myUserDetails.getToLatLong();
                String fromLocation = myUserDetails.getFromLocation();
                String toLocation = myUserDetails.getToLocation();
                getChildFragmentManager().beginTransaction().replace(R.id.map_contain, MyRideMap.newInstance(fromLatLong, toLatLong, fromLocation, toLocation)).commit();
            }
        } else {
            try {
                Log.d("Trip details", "yes " + creatorJsonString);
                // Each getString throws if its key is missing, which stops this block at that
                // field and leaves later views, including the map and pictures, unfilled.
                JSONObject creator = new JSONObject(creatorJsonString);

                // The Creators bean is filled field by field from the same JSON that fills the
                // views.
                Creators creators = new Creators();
                JSONArray coRider = creator.getJSONArray("coRiders");
                TextView textView = (TextView) parent.findViewById(R.id.trip_from);
                LinearLayout coRiders = (LinearLayout) parent.findViewById(R.id.co_rideres);
                String fromLocation = creator.getString("fromLocation");
                textView.setText(fromLocation);
                creators.setFromLocation(fromLocation);
                textView = (TextView) parent.findViewById(R.id.trip_to);
                String toLocation = creator.getString("toLocation");
                textView.setText(toLocation);
                creators.setToLocation(toLocation);
                ImageView creatorImage = (ImageView) parent.findViewById(R.id.creator_pic);
                String fromLatLong = creator.getString("fromLatLong");
                creators.setFromLatLong(fromLatLong);
                creators.setGender(creator.getString("gender"));
                Log.d("TAG trip det", creator.getString("gender"));
                String toLatLong = creator.getString("toLatLong");
                creators.setToLatLong(toLatLong);
                String userProfile = creator.getString("userProfile");
                creators.setUserProfile(userProfile);
                String rideCreaterId = creator.getString("rideCreaterId");
                creators.setRideCreaterId(rideCreaterId);
                creators.setUserName(creator.getString("userName"));
                creators.setUserBiodata(creator.getString("userBiodata"));
                creators.setRideDistance(creator.getString("rideDistance"));

                ImageView joinMember = (ImageView) parent.findViewById(R.id.corider_join);
                ImageView joinMember1 = (ImageView) parent.findViewById(R.id.corider_joiner);
                Log.d("Lat and long", fromLatLong);
                // replace swaps out any map already in map_contain, so the container holds one map
                // even when the view is rebuilt.
                getChildFragmentManager().beginTransaction().replace(R.id.map_contain, MyRideMap.newInstance(fromLatLong, toLatLong, fromLocation, toLocation)).commit();
                Picasso.with(getActivity()).load(userProfile).transform(new Helpers.CircleTransform()).placeholder(R.drawable.profile_pic).into(creatorImage);
                // The first co-rider goes in the first slot and the second in the other; later ones
                // have no slot.
                for (int i = 0; i < coRider.length() && i < 2; i++) {
                    Picasso.with(getActivity()).load(coRider.getJSONObject(i).getString("userProfile")).transform(new Helpers.CircleTransform()).placeholder(R.drawable.profile_pic).into(i == 0 ? joinMember : joinMember1);
                }
            } catch (Exception e) {
                Log.e("Trip Detail", "error " + e.getMessage());
            }
        }
        return parent;
    }


    /**
     * Loads a picture into any ImageView of this fragment's layout by its id. parent is set only
     * in onCreateView, so this must be called after the view is created.
     */
    public void setCoriderProfileImage(String profileImage, int id) {
        Log.d("setcorider", "ima " + profileImage);
        ImageView joinMember1 = (ImageView) parent.findViewById(id);
        Picasso.with(getActivity()).load(profileImage).transform(new Helpers.CircleTransform()).placeholder(R.drawable.profile_pic).into(joinMember1);
    }
}
