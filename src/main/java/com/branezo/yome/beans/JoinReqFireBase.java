package com.branezo.yome.beans;

/**
 * A creator's answer to a join request, as stored in Firebase under
 * ride-request/user-id-{joiner's user id}/requested-creator/{key}.
 * Firebase fills it through Jackson, so the getters and setters are named after the child keys:
 * name, creator_id, requested_status and joiner_id.
 */
public class JoinReqFireBase {

    String name;
    String creator_id;
    boolean requested_status;
    String joiner_id;

    /**
     * Needed by Firebase to build the object from a snapshot.
     */
    public JoinReqFireBase() {
    }

    /**
     * Gets the name of the creator who answered.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the ride creator id the answer is about.
     */
    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    /**
     * True when the creator accepted the request, false when rejected.
     */
    public boolean getRequested_status() {
        return requested_status;
    }

    public void setRequested_status(boolean requested_status) {
        this.requested_status = requested_status;
    }

    /**
     * Gets the joiner id the server gave to this request.
     */
    public String getJoiner_id() {
        return joiner_id;
    }

    public void setJoiner_id(String joiner_id) {
        this.joiner_id = joiner_id;
    }
}
