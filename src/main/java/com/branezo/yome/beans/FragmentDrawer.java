/*
 * The navigation drawer of CreateRide. It is declared as a <fragment> with the id
 * navigation_drawer inside CreateRide's DrawerLayout. setUp ties the drawer to the screen's
 * toolbar through an ActionBarDrawerToggle (the hamburger button opens and closes it), and
 * setDrawerListener names who hears item taps. A tap reports the item's position, which the host
 * maps to a screen (0 My Trips, 1 Settings, 2 Profile, 3 Feedback, 4 About), and closes the drawer.
 */
package com.branezo.yome.beans;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branezo.yome.R;

public class FragmentDrawer extends Fragment {
    /**
     * Drawer rows in the order of the positions the host expects.
     */
    private static final String[] TITLES = {"My Trips", "Settings", "Profile", "Feedback", "About"};
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View containerView;
    private FragmentDrawerListener drawerListener;

    public FragmentDrawer() {
        // Required empty public constructor
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        LinearLayout drawerList = (LinearLayout) layout.findViewById(R.id.drawer_list);
        for (int i = 0; i < TITLES.length; i++) {
            View row = inflater.inflate(R.layout.nav_drawer_row, drawerList, false);
            TextView title = (TextView) row.findViewById(R.id.drawer_item_title);
            title.setText(TITLES[i]);
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The drawer is closed first, so it is shut when the user comes back from the
                    // screen the host opens.
                    mDrawerLayout.closeDrawer(containerView);
                    drawerListener.onDrawerItemSelected(view, position);
                }
            });
            drawerList.addView(row);
        }
        return layout;
    }

    /**
     * Binds the drawer to the toolbar's navigation button.
     *
     * @param fragmentId   the id of this fragment's view in the host layout
     * @param drawerLayout the DrawerLayout holding this fragment
     * @param toolbar      the host's toolbar, which gets the hamburger button
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // The toggle draws the hamburger only after it learns the drawer's state, which is known
        // once the layout has been attached.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    public interface FragmentDrawerListener {
        public void onDrawerItemSelected(View view, int position);
    }
}
