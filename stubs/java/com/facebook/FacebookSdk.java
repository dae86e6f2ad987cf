/*
 * Stand-in for the Facebook Android SDK's FacebookSdk (the real SDK is not used in this build).
 * It only records that the app initialised it; nothing else depends on it here.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
