/*
 * Builds scene-transition options that share a single view with the next activity, and returns
 * null on platforms older than Lollipop.
 */
package com.branezo.yome.mylib;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.Log;
import android.view.View;

public class AnimHelper {
    static final String TAG = "AnimHelper";

    public static ActivityOptionsCompat setSharedTransition(Activity activityTo, View view, String transitionString){
        ActivityOptionsCompat options = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Assigns the transition name so the framework can match this view with the view
            // carrying the same name in the started activity.
            view.setTransitionName(transitionString);
            options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(activityTo,view, view.getTransitionName());
        }
        else {
            Log.e(TAG, "Shared transition not supported for android : V-"+Build.VERSION.SDK_INT);
        }
        // Null below Lollipop, so callers must be able to start the activity without options.
        return options;

    }


}
