package com.branezo.yome.beans;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class MyUserDetails extends RidersBaseModel {
    String TAG = "MyUserDetails";
    /**
     * Fb User Id
     */
    public String fbUserId;
    /**
     * Boolean whether he had requested a ride or not
     */
    public Boolean hasRequestedRide;
    public String cabService;
    public String cabServiceType;
    /**
     * token taken from joining/ linking uid
     */
    public String joinerId;
    /**
     * lat long office
     */
    public String officeLatLong;
    /**
     * lat long location of home
     */
    public String homeLatLong = null;
    public String officeAddress = null;
    public String homeAddress = null;
    public String recentJson;
    public List<String> recentAddress;
    public List<String> recentLatLong;

    public String getRecentJson() {
        return recentJson;
    }

    public void setRecentJson(String recentJson) {
        this.recentJson = recentJson;
    }

    /**
     * Gets history.
     *
     * @return the history
     */
    public ArrayList<RecentLocation> getHistory() {
        return null;
    }

    String history;

    /**
     * Sets history.
     *
     * @param history the history
     */
    public void setHistory(String history) {
        this.history = history;
    }

    /**
     * Gets fb user id.
     *
     * @return the fb user id
     */
    public String getFbUserId() {
        return fbUserId;
    }

    /**
     * Sets fb user id.
     *
     * @param fbUserId the fb user id
     */
    public void setFbUserId(String fbUserId) {
        this.fbUserId = fbUserId;
    }

    /**
     * Gets has requested ride.
     *
     * @return the has requested ride
     */
    public Boolean getHasRequestedRide() {
        if (hasRequestedRide == null) {
            Log.d("hasRequested", "null");
        }
        return hasRequestedRide;
    }

    /**
     * Sets has requested ride.
     *
     * @param hasRequestedRide the has requested ride
     */
    public void setHasRequestedRide(Boolean hasRequestedRide) {
        this.hasRequestedRide = hasRequestedRide;
    }

    /**
     * Gets cab service.
     *
     * @return the cab service
     */
    public String getCabService() {
        return cabService;
    }

    /**
     * Sets cab service.
     *
     * @param cabService the cab service
     */
    public void setCabService(String cabService) {
        this.cabService = cabService;
    }

    /**
     * Gets cab service type.
     *
     * @return the cab service type
     */
    public String getCabServiceType() {
        return cabServiceType;
    }

    /**
     * Sets cab service type.
     *
     * @param cabServiceType the cab service type
     */
    public void setCabServiceType(String cabServiceType) {
        this.cabServiceType = cabServiceType;
    }

    /**
     * Gets joiner id.
     *
     * @return the joiner id
     */
    public String getJoinerId() {
        if(joinerId == null){
            Log.e(TAG,"joinerId not set");
        }
        return joinerId;
    }

    /**
     * Sets joiner id.
     *
     * @param joinerId the joiner id
     */
    public void setJoinerId(String joinerId) {
        this.joinerId = joinerId;
    }

    /**
     * Gets office lat long.
     *
     * @return the office lat long
     */
    public String getOfficeLatLong() {
        return officeLatLong;
    }

    /**
     * Sets office lat long.
     *
     * @param officeLatLong the office lat long
     */
    public void setOfficeLatLong(String officeLatLong) {
        this.officeLatLong = officeLatLong;
    }

    /**
     * Gets home lat long.
     *
     * @return the home lat long
     */
    public String getHomeLatLong() {
        return homeLatLong;
    }

    /**
     * Sets home lat long.
     *
     * @param homeLatLong the home lat long
     */
    public void setHomeLatLong(String homeLatLong) {
        this.homeLatLong = homeLatLong;
    }

    /**
     * Gets office address.
     *
     * @return the office address
     */
    public String getOfficeAddress() {
        return officeAddress;
    }

    /**
     * Sets office address.
     *
     * @param officeAddress the office address
     */
    public void setOfficeAddress(String officeAddress) {
        this.officeAddress = officeAddress;
    }

    /**
     * Gets home address.
     *
     * @return the home address
     */
    public String getHomeAddress() {
        if(homeAddress == null){
            Log.d("home address","no value");
        }
        return homeAddress;
    }

    /**
     * Sets home address.
     *
     * @param homeAddress the home address
     */
    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    /**
     * Returns my ride details
     *
     * @param context the context
     * @return the my ride details
     */
    public static MyUserDetails getMyRideDetails(Context context) {
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String tempDetails = pref.getString(MY_RIDE_DETAILS, null);
        MyUserDetails myRidesDetailsJsonObj;
        Gson gson = new Gson();
        myRidesDetailsJsonObj = gson.fromJson(tempDetails, MyUserDetails.class);
        Log.d("temp", "" + tempDetails);
        return myRidesDetailsJsonObj;
    }


    /**
     * Sets my ride details
     *
     * @param context  the context
     * @param myRideDetails the my ride details
     */
    public static void setMyRideDetails(Context context, MyUserDetails myRideDetails) {
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String myRidesDetailsJsonString = new GsonBuilder().create().toJson(myRideDetails);
        editor.putString(MY_RIDE_DETAILS, myRidesDetailsJsonString);
        Log.d("myRide Json ", myRidesDetailsJsonString);

        editor.commit();
    }

}
