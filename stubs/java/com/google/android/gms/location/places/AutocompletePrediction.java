/*
 * Stand-in for Google Play services' Places AutocompletePrediction (the 8.x form with
 * getDescription): one place matching the typed text.
 */
package com.google.android.gms.location.places;

public final class AutocompletePrediction {

    private final String placeId;
    private final String description;

    AutocompletePrediction(String placeId, String description) {
        this.placeId = placeId;
        this.description = description;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getDescription() {
        return description;
    }
}
