/*
 * Stand-in for Google Play services' Places. Autocomplete and place lookups are answered from a
 * small list of real places kept as data in the class-path resource /places.json (see PlacesData).
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");

    public static final GeoDataApi GeoDataApi = new PlacesData();

    private Places() {
    }
}
