package com.branezo.yome.mylib;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns a position into a street address with the platform Geocoder, off the main thread.
 */
public class LocationAddress {

    private static final String TAG = "LocationAddress";

    /**
     * Looks the address up on a background thread and answers the handler: what = 1 with the
     * address under "address" in the message data, or what = 0 when the lookup fails or finds
     * nothing.
     *
     * @param latitude  the latitude
     * @param longitude the longitude
     * @param context   context for the Geocoder
     * @param handler   receives the answer on its own thread
     */
    public void getAddressFromLocation(final double latitude, final double longitude,
                                       final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String result = null;
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        StringBuilder lines = new StringBuilder();
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            String line = address.getAddressLine(i);
                            if (line == null || line.length() == 0) {
                                continue;
                            }
                            if (lines.length() > 0) {
                                lines.append(", ");
                            }
                            lines.append(line);
                        }
                        if (lines.length() > 0) {
                            result = lines.toString();
                        }
                    }
                } catch (IOException | IllegalArgumentException e) {
                    Log.e(TAG, "Unable to get address for " + latitude + "," + longitude + ": " + e.getMessage());
                }

                Message message = Message.obtain();
                message.setTarget(handler);
                if (result != null) {
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("address", result);
                    message.setData(bundle);
                } else {
                    message.what = 0;
                }
                message.sendToTarget();
            }
        };
        thread.start();
    }
}
