/*
 * Stand-in for Google Play services' Status: a status code (0 is success) and a message.
 */
package com.google.android.gms.common.api;

/**
 * Keeps only a code and a message, with no resolution PendingIntent, unlike Play services' Status.
 */
public final class Status implements Result {

    public static final int SUCCESS = 0;
    public static final int ERROR = 13;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= SUCCESS;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
