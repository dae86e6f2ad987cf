/*
 * Stand-in for Google Play services' LocationServices. The fused last location is the device's
 * own last known location from android.location.LocationManager: the most recent fix of the GPS,
 * network and passive providers, or null when there is none or the client is not connected.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            if (!client.isConnected()) {
                return null;
            }
            LocationManager locationManager = (LocationManager) client.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            List<String> present = locationManager.getAllProviders();
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                    LocationManager.PASSIVE_PROVIDER};
            Location best = null;
            for (String provider : providers) {
                if (!present.contains(provider)) {
                    continue;
                }
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        }
    };

    private LocationServices() {
    }
}
