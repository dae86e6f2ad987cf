package com.branezo.yome.beans;

/**
 * One chat message as pushed to and read from Firebase. The JSON keys are the property names:
 * currentDate, senderId, profilePicUrl, text and senderDisplayName.
 */
public class ChatModel {

    String currentDate;
    String senderId;
    String profilePicUrl;
    String text;
    String senderDisplayName;

    /**
     * Needed by Firebase to build the object from a snapshot.
     */
    public ChatModel() {
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public void setSenderDisplayName(String senderDisplayName) {
        this.senderDisplayName = senderDisplayName;
    }
}
