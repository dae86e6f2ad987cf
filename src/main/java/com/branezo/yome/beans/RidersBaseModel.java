/*
 * Holds one user's profile and ride details as plain strings, alongside static helpers that keep
 * three app-wide ride flags in a private SharedPreferences file named "RIDE_SESSION_PREF".
 * Instance getters return their fields unchanged; a few of them also log when the value is null,
 * or log on every access. Gallery images are kept as one '#'-joined string and split into a list
 * only when requested. The static flag helpers are independent of any instance: setIsStartedRide
 * also sets the on-ride flag, and resetRideSession removes every key in that file at once.
 */
package com.branezo.yome.beans;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

public class RidersBaseModel {

    String userId;
    String userName;
    String ratings;
    String userBiodata;
    String userProfile;
    String startRide;
    String endRide;
    String rideDate;
    String fromLatLong;
    String toLatLong;
    String noOfCreator;
    String fromLocation;
    String toLocation;
    String bookedCab;
    String rideCreaterId;
    /**
     * Starts as false rather than null, so getIsCreator returns null only if setIsCreator(null)
     * was called.
     */
    Boolean isCreator = false;
    String rideDistance;
    String imagePath;
    String saveUpto;
    String galleryImage;
    String joinerDist;
    String gender;
    public static String MY_RIDE_DETAILS="my_ride_details";
    public static String MY_RIDE_CREATOR="my_ride_creator";
    /**
     * IS_ON_RIDE, HAS_Started_RIDE and HAS_RIDE_CREATED are the keys that the static session
     * helpers below read and write.
     */
    public static String IS_ON_RIDE="IS_ON_RIDE";
    public static String HAS_Started_RIDE="HAS_Started_RIDE";
    public static String HAS_RIDE_CREATED="HAS_RIDE_CREATED";

    /**
     * A null id is only logged and still returned, so callers must handle null themselves;
     * getGender, getFromLatLong and getFromLocation behave the same way.
     */
    public String getUserId() {
        if(userId==null)
            Log.e("getUserid","is null");
        return userId;
    }

    public void setUserId(String userId) {

        this.userId = userId;
    }

    public String getGalleryImageString() {
        return galleryImage;
    }

    /**
     * Builds a new list on each call, so editing it does not change the stored string. For example
     * "a.jpg#b.jpg" gives [a.jpg, b.jpg], and null or "" gives an empty list. A trailing '#' adds
     * no entry, because String.split drops trailing empty strings, but "a##b" yields an empty
     * middle entry.
     */
    public ArrayList<String> getGalleryImageList() {
        ArrayList<String> gallery = new ArrayList<String>();
        if(galleryImage!=null && !galleryImage.equals("")) {
            String imagePathSplit[] = galleryImage.split("#");

            for (int j = 0; j < imagePathSplit.length; j++) {
                Log.d("gallery iamge",imagePathSplit[j]);
                gallery.add(imagePathSplit[j]);
            }
        }
        return gallery;
    }


    public void setGalleryImage(String galleryImage) {
        // Null input is ignored and the previous gallery value stays in place; an empty string
        // clears the gallery.
        if (galleryImage!=null) {
            this.galleryImage = galleryImage;
            Log.d("set gallery Image ", this.galleryImage);
        }else
            Log.e("set gallery Image ", "cannot set null as gallery - "+userName);
    }

    public String getGender() {
        if(gender==null)
            Log.e("RidersBaseModel","Gender is not set");
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Returns false when the key was never written or after resetRideSession has cleared the file.
     */
    public static Boolean getIsOnRide(Context context){
        SharedPreferences pref = context.getSharedPreferences("RIDE_SESSION_PREF", Context.MODE_PRIVATE);
        Boolean onRide = pref.getBoolean(IS_ON_RIDE, false);
        return onRide;
    }

    /**
     * commit() writes synchronously and its success result is discarded; a null isOnRide throws
     * NullPointerException when it is unboxed for putBoolean.
     */
    public static void setIsOnRide(Boolean isOnRide, Context context){
        SharedPreferences pref = context.getSharedPreferences("RIDE_SESSION_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(IS_ON_RIDE, isOnRide);
        editor.commit();
    }
    public static Boolean getIsStartedRide(Context context){
        SharedPreferences pref = context.getSharedPreferences("RIDE_SESSION_PREF", Context.MODE_PRIVATE);
        Boolean onRide = pref.getBoolean(HAS_Started_RIDE, false);
        return onRide;
    }

    /**
     * Writes the same value to both keys in a single commit, so starting a ride also marks the
     * user as on a ride, and passing false clears both flags.
     */
    public static void setIsStartedRide(Boolean isOnRide, Context context){
        SharedPreferences pref = context.getSharedPreferences("RIDE_SESSION_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(HAS_Started_RIDE, isOnRide);
        editor.putBoolean(IS_ON_RIDE, isOnRide);
        editor.commit();
    }
    public static Boolean getHasRideCreated(Context context){
        SharedPreferences pref = context.getSharedPreferences("RIDE_SESSION_PREF", Context.MODE_PRIVATE);
        Boolean onRide = pref.getBoolean(HAS_RIDE_CREATED, false);
        return onRide;
    }

    /**
     * Changes only HAS_RIDE_CREATED and leaves the other two flags untouched.
     */
    public static void setHasRideCreated(Boolean isOnRide, Context context){
        SharedPreferences pref = context.getSharedPreferences("RIDE_SESSION_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(HAS_RIDE_CREATED, isOnRide);
        editor.commit();
    }

    /**
     * clear() removes every key in RIDE_SESSION_PREF, not just the three flags, so each getter
     * above returns false afterwards.
     */
    public static void resetRideSession(Context context){
        SharedPreferences pref = context.getSharedPreferences("RIDE_SESSION_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }


    public Boolean getIsCreator() {
        return isCreator;
    }

    public void setIsCreator(Boolean isCreator) {
        this.isCreator = isCreator;
    }




    public  String getRatings() {
        return ratings;
    }

    public  void setRatings(String ratings) {
        this.ratings = ratings;
    }

    public  String getStartRide() {
        return startRide;
    }

    public  void setStartRide(String startRide) {
        this.startRide = startRide;
    }

    public  String getEndRide() {
        return endRide;
    }

    public  void setEndRide(String endRide) {
        this.endRide = endRide;
    }

    public  String getRideDate() {
        return rideDate;
    }

    public  void setRideDate(String rideDate) {
        this.rideDate = rideDate;
    }

    public  String getFromLatLong() {
        if(fromLatLong==null)
            Log.e("getFromLatLong","error is null");
        return fromLatLong;
    }

    public  void setFromLatLong(String fromLatLong) {
        this.fromLatLong = fromLatLong;
    }

    public  String getToLatLong() {
        return toLatLong;
    }

    public  void setToLatLong(String toLatLong) {
        this.toLatLong = toLatLong;
    }

    public  String getNoOfCreator() {
        return noOfCreator;
    }

    public  void setNoOfCreator(String noOfCreator) {
        this.noOfCreator = noOfCreator;
    }

    public  String getUserName() {
        return userName;
    }

    public  void setUserName(String userName) {
        this.userName = userName;
    }

    public  String getUserBiodata() {
        return userBiodata;
    }

    public  void setUserBiodata(String userBiodata) {
        this.userBiodata = userBiodata;
    }

    public  String getUserProfile() {
        return userProfile;
    }

    /**
     * Logs the incoming value before storing it; the stored value is not altered.
     */
    public  void setUserProfile(String userProfile) {
        Log.d("setUserProfile","is "+userProfile);
        this.userProfile = userProfile;
    }

    public  String getBookedCab() {
        return bookedCab;
    }

    public  void setBookedCab(String bookedCab) {
        this.bookedCab = bookedCab;
    }

    /**
     * Logs on every get and set to trace the creator id, without changing the value.
     */
    public String getRideCreaterId() {
        Log.d("ridecreator","id get "+rideCreaterId);
        return rideCreaterId;
    }

    public void setRideCreaterId(String rideCreaterId) {
        Log.d("ridecreator","id set "+rideCreaterId);
        this.rideCreaterId = rideCreaterId;
    }

    public String getFromLocation() {
        if(fromLocation==null)
            Log.e("getFromLocation","error getFromLocation is null");
        return fromLocation;
    }

    public void setFromLocation(String fromLocation) {
        this.fromLocation = fromLocation;
    }

    public String getToLocation() {
        return toLocation;
    }

    public void setToLocation(String toLocation) {
        this.toLocation = toLocation;
    }

    public String getRideDistance() {
        return rideDistance;
    }

    public void setRideDistance(String rideDistance) {
        this.rideDistance = rideDistance;
    }

    public  String getImagePath() {
        return imagePath;
    }

    public  void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getSaveUpto() {
        return saveUpto;
    }

    public void setSaveUpto(String saveUpto) {
        this.saveUpto = saveUpto;
    }

    public String getJoinerDist() {
        return joinerDist;
    }

    public void setJoinerDist(String joinerDist) {
        this.joinerDist = joinerDist;
    }

}
