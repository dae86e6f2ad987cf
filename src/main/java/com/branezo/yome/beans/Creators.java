package com.branezo.yome.beans;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

/**
 * The type Creators.
 */
public class Creators extends RidersBaseModel {
    /**
     * The Joined req status.
     */
    public int joinedReqStatus = 0;
    String TAG = "Creator-Model";
    /**
     * The Requested my joiner id.
     */
    public String requestedMyJoinerId;

    /**
     * The Coriders.
     */
    ArrayList<CoRiders> coRiders = new ArrayList<>();
    /**
     * The Joiner distance.
     */
    public String joinerDistance;
    /**
     * The Activity.
     */
    public transient Activity activity;

    /**
     * Instantiates a new Creators.
     */
    public Creators(){
    }
    /**
     * Instantiates a new Creators.
     *
     * @param activity the activity
     */
    public Creators(Activity activity){
        this.activity = activity;
    }
    /**
     * Gets requested my joiner id.
     *
     * @return the requested my joiner id
     */
    public String getRequestedMyJoinerId() {
        return requestedMyJoinerId;
    }

    /**
     * Sets requested my joiner id.
     *
     * @param requestedMyJoinerId the requested my joiner id
     */
    public void setRequestedMyJoinerId(String requestedMyJoinerId) {
        if(requestedMyJoinerId == null){
            Log.e(TAG,"trying to get requestedJoinerId n is null");
        }
        this.requestedMyJoinerId = requestedMyJoinerId;
    }

    /**
     * Gets joined req status.
     *
     * @return the joined req status
     */
    public int getJoinedReqStatus() {
        return joinedReqStatus;
    }

    /**
     * Sets joined req status.
     *
     * @param joinedReqStatus the joined req status
     */
    public void setJoinedReqStatus(int joinedReqStatus) {
        this.joinedReqStatus = joinedReqStatus;
    }

    /**
     * Gets co riders.
     *
     * @return the co riders
     */
    public ArrayList<CoRiders> getCoRiders() {
        return coRiders;
    }

    /**
     * Sets co riders.
     *
     * @param coRiders the co riders
     */
    public void setCoRiders(ArrayList<CoRiders> coRiders) {
        this.coRiders = coRiders;
    }

    /**
     * Gets joiner distance.
     *
     * @return the joiner distance
     */
    public String getJoinerDistance() {
        return joinerDistance;
    }

    /**
     * Sets joiner distance.
     *
     * @param joinerDistance the joiner distance
     */
    public void setJoinerDistance(String joinerDistance) {
        this.joinerDistance = joinerDistance;
    }
}
