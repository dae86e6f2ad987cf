/*
 * Shows the user's own ride: its start and end places, the creator's round profile picture, a
 * route map and a cancel button. Ride data comes from MyUserDetails.getMyRideDetails. The cancel
 * button asks for confirmation, then posts the ride creator id with remove_joiner to the
 * setCancelRide endpoint. On a "true" status it clears the created-ride flag and swaps this screen
 * for CreateRide. Tapping the destination opens Search, and each time the view is built the map
 * fragment is placed into the map container.
 */
package com.branezo.yome;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branezo.yome.background.Config;
import com.branezo.yome.background.Helpers;
import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyRide#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyRide extends Fragment {
    /**
     * Argument keys read in onCreate; newInstance stores nothing under them, so mParam1 and
     * mParam2 come out null for fragments built that way.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Kept as fields so the click callbacks can reach the dialog and the spinner after
     * onCreateView returns.
     */
    AlertDialog        alertDialog;
    CircleProgressBar  progressbar;

    private String mParam1;
    private String mParam2;

    protected RelativeLayout parentLayout;


    public MyRide() {}

    /**
     * The bundle is empty, so getArguments is non-null in onCreate, but both string lookups return
     * null.
     */
    public static MyRide newInstance() {
        MyRide fragment = new MyRide();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View parent_scroll = inflater.inflate(R.layout.activity_my_ride, container, false);

        // Read again below as myRideDetail, which is declared final so the dialog callback can use
        // it.
        MyUserDetails myRide    = MyUserDetails.getMyRideDetails(getActivity());
        String        fromLatLong = myRide.getFromLatLong();
        String        toLatLong   = myRide.getToLatLong();
        String        rideFrom    = myRide.getFromLocation();
        String        rideTo      = myRide.getToLocation();

        TextView myRideFrom = (TextView) parent_scroll.findViewById(R.id.my_ride_from);
        myRideFrom.setText(rideFrom);
        // The request helper and the param map are created once per view, so each confirmed cancel
        // overwrites the same two keys in the same map.
        final YomeVolley  yomeVolley     = new YomeVolley(getActivity());
        final HashMap< String, String > param = new HashMap<>();
        final MyUserDetails myRideDetail  = MyUserDetails.getMyRideDetails(getActivity());

        TextView myRideTo = (TextView) parent_scroll.findViewById(R.id.my_ride_to);
        myRideTo.setText(rideTo);
        // Endpoint built by appending the action name to the base URL in Config.
        final String url = Config.URL + "setCancelRide";

        ImageView creatorImage = (ImageView) parent_scroll.findViewById(R.id.creator_img);
        Picasso.with(getActivity()).load(myRide.getUserProfile()).transform(new Helpers.CircleTransform()).placeholder(R.drawable.profile_pic).into
                (creatorImage);

        progressbar = (CircleProgressBar) parent_scroll.findViewById(R.id.progress1);
        progressbar.setColorSchemeResources(R.color.blue_join_ride);

        final LinearLayout myRideToLocation = (LinearLayout) parent_scroll.findViewById(R.id.my_ride_to_location);

        Button cancel = (Button) parent_scroll.findViewById(R.id.cancel_ride);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner appears as soon as the dialog opens; "No" or the response hides it.
                progressbar.setVisibility(View.VISIBLE);
                final Context context = getActivity().getApplicationContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage("Are you sure, you want to cancel the ride ?");

                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d("cancel ride param", myRideDetail.getRideCreaterId());
                                // The cancel request carries the ride creator's id together with
                                // remove_joiner set to "true".
                                param.put("ride_creator_id", myRideDetail.getRideCreaterId());
                                param.put("remove_joiner", "true");
                                // The post runs asynchronously; the dialog is dismissed right
                                // after it is sent, without waiting for the reply.
                                yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.d("cancel ride ", response.toString());
                                        try {
                                            progressbar.setVisibility(View.GONE);
                                            // Only a status string exactly equal to "true" counts
                                            // as success; any other value leaves the ride and the
                                            // screen as they are.
                                            if ("true".equals(response.getString("status"))) {
                                                // Resets the saved has-ride-created flag, then opens
                                                // CreateRide with a bottom-to-top animation and
                                                // finishes the host activity, so Back does not
                                                // return to this ride.
                                                RidersBaseModel.setHasRideCreated(false,context);
                                                Log.d("Snack bar proble m",response.getString("status"));
                                                // Left (another tab, or the screen closed) before
                                                // the reply: there is no screen to move on from.
                                                if (!isAdded()) return;
                                                Intent intent = new Intent(getActivity(),CreateRide.class);
                                                startActivity(intent);
                                                getActivity().overridePendingTransition(R.anim.bottom_top, R.anim.push_out_bottom);
                                                getActivity().finish();
                                            }
                                        } catch (JSONException e) {
                                            Log.e("cancel ride", e.getMessage());
                                        }
                                    }
                                });
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                progressbar.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        });
                alertDialog = builder.create();
                alertDialog.show();
            }
        });

        myRideToLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search receives the tapped layout together with the "new_location" type tag.
                String TYPE_CLICKED = "new_location";
                Search.launch(getActivity(), myRideToLocation, TYPE_CLICKED);
            }
        });

        // Besides handling taps, this container receives a MyRideMap fragment built from both
        // coordinates and both place names. The fragment is placed through this fragment's child
        // manager, so it goes and comes back with this view.
        FrameLayout mapFrameLayout = (FrameLayout) parent_scroll.findViewById(R.id.map_container);

        mapFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "cliicked", Toast.LENGTH_SHORT).show();
            }
        });

        /**
         * Add map fragment to the container
         */
        getChildFragmentManager().beginTransaction().replace(R.id.map_container, MyRideMap.newInstance(fromLatLong, toLatLong, rideFrom, rideTo))
                .commit();


        // Returns the inflated layout whose views were wired above.
        return parent_scroll;
    }
}
