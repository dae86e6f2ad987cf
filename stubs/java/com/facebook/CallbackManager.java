/*
 * Stand-in for the Facebook Android SDK's CallbackManager. The stand-in LoginButton signs in
 * without leaving the app, so no activity result ever carries a login for it to handle.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true when the result belonged to a Facebook request; here never. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
