/*
 * Checks Splash's routing after its delay, one stored state at a time. With no user token it goes
 * to IntroActivity; each flag then added on top of the last moves the target on to CreateRide,
 * MyRides, the ride pager and EndRide, so a later flag wins over the earlier ones. The first run
 * also waits for Splash to fill Config.GCM_ID.
 */
package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.branezo.yome.background.Config;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Splash routes by the stored login and ride state, and fetches the GCM token. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Builds a fresh Splash, runs the main looper 4 seconds ahead so its delayed routing fires,
     * and returns the next activity started on the application.
     */
    private Intent routeAfterDelay() {
        Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void routesByLoginAndRideStateAndFetchesToken() throws Exception {
        // Emptied first, so that the wait below proves Splash itself fetched a token.
        Config.GCM_ID = "";
        assertEquals(IntroActivity.class.getName(), routeAfterDelay().getComponent().getClassName());
        Host.waitFor("the GCM token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Config.GCM_ID.isEmpty();
            }
        });

        // A stored user token plus ride coordinates is the signed-in state with a route but no
        // ride yet.
        Host.app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("usertoken", "t").commit();
        MyUserDetails details = new MyUserDetails();
        details.setFromLatLong("12.9716,77.5946");
        details.setToLatLong("12.9352,77.6245");
        MyUserDetails.setMyRideDetails(Host.app(), details);
        assertEquals(CreateRide.class.getName(), routeAfterDelay().getComponent().getClassName());

        RidersBaseModel.setHasRideCreated(true, Host.app());
        Intent myRides = routeAfterDelay();
        assertEquals(MyRides.class.getName(), myRides.getComponent().getClassName());
        // MyRides receives the stored destination as to_lat_long.
        assertEquals("12.9352,77.6245", myRides.getStringExtra("to_lat_long"));

        RidersBaseModel.setIsOnRide(true, Host.app());
        Intent onRide = routeAfterDelay();
        assertEquals(PageSlideJoinRide.class.getName(), onRide.getComponent().getClassName());
        // The on-ride pager is asked to open tab 1; getIntExtra's default of 0 would show that the
        // extra is missing.
        assertEquals(1, onRide.getIntExtra("TAB_NO", 0));

        RidersBaseModel.setIsStartedRide(true, Host.app());
        // Started outranks on-ride, which is still set from the step before.
        assertEquals(EndRide.class.getName(), routeAfterDelay().getComponent().getClassName());
    }
}
