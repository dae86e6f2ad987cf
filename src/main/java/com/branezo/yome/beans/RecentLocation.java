package com.branezo.yome.beans;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.GsonBuilder;

import org.json.JSONArray;

/**
 * The type Recent location.
 */
public class RecentLocation {
    /**
     * The constant MY_RECENT_LOCATION.
     */
    public static String MY_RECENT_LOCATION = "my_recent_location";
    String toLatLong;
    String toLocation;

    /**
     * Gets to lat long.
     *
     * @return the to lat long
     */
    public String getToLatLong() {
        return toLatLong;
    }

    /**
     * Sets to lat long.
     *
     * @param toLatLong the to lat long
     */
    public void setToLatLong(String toLatLong) {
        this.toLatLong = toLatLong;
    }

    /**
     * Gets to location.
     *
     * @return the to location
     */
    public String getToLocation() {
        return toLocation;
    }

    /**
     * Sets to location.
     *
     * @param toLocation the to location
     */
    public void setToLocation(String toLocation) {
        this.toLocation = toLocation;
    }

    /**
     * Sets recent location.
     *
     * @param context           the context
     * @param recentLocHistory the recent loc history
     */
// To Store recent location
    public void setRecentLocation(Context context, RecentLocation recentLocHistory) {

        JSONArray existingRecentLoc = getRecentLocation(context);
        if (existingRecentLoc == null) {
            existingRecentLoc = new JSONArray();
        }
        String temoRecent= new GsonBuilder().create().toJson(recentLocHistory);
        existingRecentLoc.put(temoRecent);
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Log.d("my RecentLoc", existingRecentLoc.toString());
        editor.putString(MY_RECENT_LOCATION, existingRecentLoc.toString());
        editor.commit();
    }

    /**
     * Gets recent location.
     *
     * @param context the context
     * @return the recent location
     */
// To read stored recent locations
    public JSONArray getRecentLocation(Context context) {
        String TAG = "getRecentLocation";
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String tempDetails = pref.getString(MY_RECENT_LOCATION, null);
        JSONArray RecentLocJsonObj = null;
        if (tempDetails != null) {
            try {//may making format exception
                RecentLocJsonObj = new JSONArray(tempDetails);
            } catch (Exception e) {
                Log.e(TAG, "error " + e.getMessage());
            }
        }
        return RecentLocJsonObj;
    }
}
