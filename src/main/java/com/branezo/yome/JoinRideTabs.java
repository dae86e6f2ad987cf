/*
 * Draws a two-tab header, join ride and my ride, and tells the host activity which tab the user
 * picks. onCreate reads the start tab from the tabNo argument given to newInstance, and
 * onCreateView highlights it. A tap highlights the tapped tab, resets the other and calls
 * TabListener.onTabSelected with 1 for join ride or 2 for my ride. The listener is the host
 * activity itself, taken in onAttach and dropped in onDetach.
 */
package com.branezo.yome;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link JoinRideTabs.TabListener} interface
 * to handle interaction events.
 * Use the {@link JoinRideTabs#newInstance} factory method to
 * create an instance of this fragment.
 */
public class JoinRideTabs extends Fragment implements View.OnClickListener {
    private static final String POSITION_VALUE = "tab_no";


    /**
     * Stays 0 without arguments; any value but 2 starts on the join ride tab.
     */
    int tabSelected;

    LinearLayout joinRide, myRide;
    public TabListener mListener;

    public static JoinRideTabs newInstance(int tabNo) {
        JoinRideTabs fragment = new JoinRideTabs();
        Bundle args = new Bundle();
        args.putInt(POSITION_VALUE, tabNo);
        fragment.setArguments(args);
        return fragment;
    }

    public JoinRideTabs() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabSelected = getArguments().getInt(POSITION_VALUE);
            Log.d("MyHomeTabs ", "" + tabSelected);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rideTabs = inflater.inflate(R.layout.fragment_join_ride_tab, container, false);
        joinRide = (LinearLayout) rideTabs.findViewById(R.id.join_ride);
        myRide = (LinearLayout) rideTabs.findViewById(R.id.my_ride);
        joinRide.setOnClickListener(this);
        myRide.setOnClickListener(this);
        // The tab asked for (2: my ride, else join ride) is highlighted at creation; the other is
        // left in its layout default.
        setTab(tabSelected == 2 ? myRide : joinRide);
        return rideTabs;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_ride:
                setTab(joinRide);
                resetTab(myRide);
                // mListener is set only between onAttach and onDetach, so taps are handled through
                // it only while the fragment is attached.
                mListener.onTabSelected(1);
                break;
            case R.id.my_ride:
                setTab(myRide);
                resetTab(joinRide);
                mListener.onTabSelected(2);
                break;

        }
    }


    /**
     * Highlights a tab by turning its text and its highlight layout orange. The tab layout must
     * hold a TextView as child 0 and a LinearLayout as child 1, or the casts throw
     * ClassCastException.
     */
    public void setTab(LinearLayout tabParent) {
        tabParent.setBackgroundColor(getResources().getColor(R.color.white));
        TextView tabText = (TextView) tabParent.getChildAt(0);
        LinearLayout tabHighlight = (LinearLayout) tabParent.getChildAt(1);
        tabText.setTextColor(getResources().getColor(R.color.orange));
        tabHighlight.setBackgroundColor(getResources().getColor(R.color.orange));
    }

    /**
     * Undoes setTab with black text and a white highlight layout on the white tab background,
     * using the same child order.
     */
    public void resetTab(LinearLayout tabParent) {
        tabParent.setBackgroundColor(getResources().getColor(R.color.white));
        TextView tabText = (TextView) tabParent.getChildAt(0);
        LinearLayout tabHighlight = (LinearLayout) tabParent.getChildAt(1);
        tabText.setTextColor(getResources().getColor(R.color.black));
        tabHighlight.setBackgroundColor(getResources().getColor(R.color.white));
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement TabListener; a host that does not fails here at
            // attach time, with a message naming the activity, rather than on the first tap.
            mListener = (TabListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TabListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    public interface TabListener {
        public void onTabSelected(int tabNo);
    }

}
