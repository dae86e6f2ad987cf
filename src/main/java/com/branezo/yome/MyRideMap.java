/*
 * The trip's two ends, shown where the ride map goes (MyRide's map_container, TripDetails'
 * map_contain). The app has no map library, so each end is shown as its place name and its
 * "lat,long" coordinates: the start first, then the destination.
 */
package com.branezo.yome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MyRideMap extends Fragment {
    private static final String FROM_LAT_LONG = "from_lat_long";
    private static final String TO_LAT_LONG = "to_lat_long";
    private static final String FROM_LOCATION = "from_location";
    private static final String TO_LOCATION = "to_location";

    private String fromLatLong;
    private String toLatLong;
    private String fromLocation;
    private String toLocation;

    public MyRideMap() {
        // Required empty public constructor
    }

    /**
     * @param fromLatLong  start as "lat,long"
     * @param toLatLong    destination as "lat,long"
     * @param fromLocation start place name
     * @param toLocation   destination place name
     */
    public static MyRideMap newInstance(String fromLatLong, String toLatLong, String fromLocation, String toLocation) {
        MyRideMap fragment = new MyRideMap();
        Bundle args = new Bundle();
        args.putString(FROM_LAT_LONG, fromLatLong);
        args.putString(TO_LAT_LONG, toLatLong);
        args.putString(FROM_LOCATION, fromLocation);
        args.putString(TO_LOCATION, toLocation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromLatLong = getArguments().getString(FROM_LAT_LONG);
            toLatLong = getArguments().getString(TO_LAT_LONG);
            fromLocation = getArguments().getString(FROM_LOCATION);
            toLocation = getArguments().getString(TO_LOCATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_my_ride_map, container, false);
        ((TextView) parent.findViewById(R.id.map_from_location)).setText(fromLocation);
        ((TextView) parent.findViewById(R.id.map_from_lat_long)).setText(fromLatLong);
        ((TextView) parent.findViewById(R.id.map_to_location)).setText(toLocation);
        ((TextView) parent.findViewById(R.id.map_to_lat_long)).setText(toLatLong);
        return parent;
    }
}
