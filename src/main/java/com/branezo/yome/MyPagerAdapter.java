/*
 * Supplies the pages of a trip's tab pager: three pages normally, and a fourth chat page when
 * isOnRide is true. The pager reads getCount and getPageTitle for its tabs, then calls getItem to
 * build each page from intentData and isOnRide. The adapter keeps references to the trip-details
 * and co-rider pages it creates.
 */
package com.branezo.yome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

class MyPagerAdapter extends FragmentStatePagerAdapter {
    private String[] TITLES = {"Trip Details","Creator","Co-rider"};
    private String[] TITLES_JOINED = {"Trip Details", "Creator", "Co-rider","Chat"};
    /**
     * Must be set before the pager first calls getCount or getPageTitle, because unboxing a null
     * Boolean there throws NullPointerException.
     */
    public Boolean isOnRide;
    public String intentData;
    public TripDetails tripDetailsFragment;
    public CoRidersFragment coRidersFragment;
    public MyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position indexes straight into the chosen array, so position 3 is only valid when
        // isOnRide is true.
        return isOnRide ? TITLES_JOINED[position] : TITLES[position];
    }

    @Override
    public int getCount() {
        return isOnRide ? TITLES_JOINED.length:TITLES.length ;
    }

    @Override
    public Fragment getItem(int position) {

        Log.d("position",position+" yes");
        Fragment frg;
        switch(position)
        {
            case 0:
                // Holds the most recently built instance; if the state adapter rebuilds the page,
                // this reference is replaced.
                frg = tripDetailsFragment = TripDetails.newInstance(intentData,isOnRide);
                break;
            case 1:
                frg = CreatorFragment.newInstance(intentData,isOnRide,false);
                break;
            case 2:
                frg = coRidersFragment = CoRidersFragment.newInstance(intentData,isOnRide,false);
                break;
            case 3:
                frg = ChatFragment.newInstance();
                break;
            // Reached only if getCount reports more than four pages.
            default:
                frg = SuperAwesomeCardFragment.newInstance(position);
        }

        return frg;
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }
}
