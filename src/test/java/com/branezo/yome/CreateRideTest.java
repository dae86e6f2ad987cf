/*
 * Drives the ride-creation screen under Robolectric with a shadowed geocoder and a faked location
 * manager. The tests check how the from-address is found, how the recent, home and office rows
 * hand off to the next screen, and how the screen reacts when GPS or Play services are
 * unavailable. locate seeds the geocoder's static answer, resets CreateRide's static address and
 * fetch counter, and plants last-known fixes; setUp calls it before each test, so each test starts
 * with GPS on and an answering geocoder. The address lookup finishes asynchronously, so open polls
 * until the from field shows the expected text, and started polls the application's
 * started-activity queue before the test clicks or asserts.
 */
package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RecentLocation;
import com.branezo.yome.beans.RidersBaseModel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** CreateRide's location and address, GPS-off dialog, recent, home and office rows → MyRides. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreateRideTest.AnsweringGeocoder.class)
public class CreateRideTest {

    /**
     * The single address line the shadow geocoder answers; once the lookup succeeds, the from
     * field and the stored from-location both show this text.
     */
    static final String ADDRESS = "Kasturba Road, Bengaluru";
    /**
     * The "latitude,longitude" string of the fix that locate plants, so it must stay in step with
     * the coordinates set there; tests expect it as the from_lat_long extra and as the stored
     * from-lat-long.
     */
    static final String FROM = "12.9763,77.5929";

    /** The device's geocoder service: answers the address set here, or nothing when it is null. */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * Static so tests can change the answer between taps without reaching the shadow instance,
         * and volatile so a write on the test thread is seen if the lookup runs on another thread.
         */
        static volatile String address;

        /**
         * Replaces Geocoder.getFromLocation wherever this shadow is registered; it ignores the
         * coordinates and maxResults and returns a one-element list, or an empty list when address
         * is null, which the screen shows as its "Unable to get address" retry text.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (address != null) {
                Address a = new Address(Locale.getDefault());
                a.setAddressLine(0, address);
                found.add(a);
            }
            return found;
        }
    }

    /** The device stands at FROM with GPS on (or off), and the geocoder answers ADDRESS (or nothing). */
    static void locate(boolean gps, String address) {
        AnsweringGeocoder.address = address;
        // These statics outlive a single test in the same process, so both are reset: otherwise an
        // address found in an earlier test would already be cached and no lookup would run.
        CreateRide.My_Location_Address = null;
        CreateRide.locationFetchCount = 1;
        LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        // The network provider is always enabled and GPS follows the flag, so locate(false, …)
        // leaves only the network on, which is what raises the GPS-off dialog; both providers get
        // the same fix, so whichever one the screen reads yields FROM.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, gps || provider.equals(LocationManager.NETWORK_PROVIDER));
            Location location = new Location(provider);
            location.setLatitude(12.9763);
            location.setLongitude(77.5929);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    /** Opens CreateRide as the app starts it and waits until the from field shows the text. */
    static CreateRide open(Intent intent, final String fromText) throws Exception {
        // setup() takes the activity through create, start and resume; the from field fills in
        // only later, once the address lookup returns, hence the wait.
        final CreateRide screen = Robolectric.buildActivity(CreateRide.class, intent).setup().get();
        Host.waitFor("from field: " + fromText, () -> fromText.equals(text(screen, R.id.fromLocation)));
        return screen;
    }

    /** Waits for the next screen the app starts and takes its intent. */
    static Intent started() throws Exception {
        // The wait peeks without consuming; getNextStartedActivity then removes that intent, so
        // the following call to started sees the next screen rather than this one.
        Host.waitFor("a started screen", () -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    /**
     * Two overloads: one reads a field of a whole screen, the other a field inside a single row
     * view such as a recent-location child.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        // Every test starts with GPS on and the geocoder answering ADDRESS; tests that need
        // another state call locate again after this.
        locate(true, ADDRESS);
    }

    @Test
    public void recentRowCreatesRideToThatDestination() throws Exception {
        Intent createRide = IntroTest.signIn();
        // Stores five recents whose destinations are "13.<n>,77.5", so n = 4 gives "13.4,77.5",
        // the value checked after the tap below.
        for (int n = 1; n <= 5; n++) {
            RecentLocation recent = new RecentLocation();
            recent.setToLocation("Place " + n);
            recent.setToLatLong("13." + n + ",77.5");
            recent.setRecentLocation(Host.app(), recent);
        }
        CreateRide screen = open(createRide, ADDRESS);
        LinearLayout recents = (LinearLayout) screen.findViewById(R.id.add_recent);
        // Only four rows are shown, newest first: Place 5 sits at index 0 and Place 2 at index 3,
        // and Place 1 is left out.
        assertEquals(4, recents.getChildCount());
        assertEquals("Place 5", text(recents.getChildAt(0), R.id.album_name));
        assertEquals("Place 2", text(recents.getChildAt(3), R.id.album_name));

        // Index 1 is Place 4, so MyRides must receive its lat-long and the stored ride must name
        // it as the destination.
        recents.getChildAt(1).performClick();
        Intent myRides = started();
        assertEquals(MyRides.class.getName(), myRides.getComponent().getClassName());
        assertEquals(FROM, myRides.getStringExtra("from_lat_long"));
        assertEquals("13.4,77.5", myRides.getStringExtra("to_lat_long"));
        assertEquals("Place 4", MyUserDetails.getMyRideDetails(Host.app()).getToLocation());
        assertTrue(RidersBaseModel.getHasRideCreated(Host.app()));
        // Searches the fake backend as another user on the same route to confirm the ride was
        // really posted, with the geocoded address as its from-location.
        JSONObject ride = Host.post("getRideCreatorA", "my_user_token", "other", "from_lat_long", FROM,
                "to_lat_long", "13.4,77.5").getJSONArray("my_creators").getJSONObject(0).getJSONObject("creator");
        assertEquals("Place 4", ride.getString("to_location"));
        assertEquals(ADDRESS, ride.getString("from_location"));
    }

    @Test
    public void officeRowFirstSearchesAndSavedHomeRowCreatesRide() throws Exception {
        Intent createRide = IntroTest.signIn();
        CreateRide screen = open(createRide, ADDRESS);
        // No office is saved, so the office row opens Search with type new_office instead of
        // creating a ride.
        screen.findViewById(R.id.add_office_layout).performClick();
        Intent search = started();
        assertEquals(Search.class.getName(), search.getComponent().getClassName());
        assertEquals("new_office", search.getStringExtra("type"));

        // Saving a home address in the stored details and reopening the screen with the same
        // intent makes the home row show it.
        MyUserDetails user = MyUserDetails.getMyRideDetails(Host.app());
        user.setHomeAddress("Koramangala");
        user.setHomeLatLong("12.9352,77.6245");
        MyUserDetails.setMyRideDetails(Host.app(), user);
        screen = open(createRide, ADDRESS);
        assertEquals("Koramangala", text(screen, R.id.add_home));
        // The fix is lost while the address found before is still shown: home waits for a new fix.
        LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        // Tapping the from field starts a fresh lookup; with no fix available the home tap can
        // only show the wait toast, and no activity may start.
        screen.findViewById(R.id.fromLocationParent).performClick();
        screen.findViewById(R.id.add_home_layout).performClick();
        assertEquals("Please wait untill we fetch your current location", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(Host.app()).peekNextStartedActivity());
        // Restoring the fixes and tapping again refills the static address; the home tap succeeds
        // only after that.
        locate(true, ADDRESS);
        screen.findViewById(R.id.fromLocationParent).performClick();
        Host.waitFor("the address again", () -> CreateRide.My_Location_Address != null);
        screen.findViewById(R.id.add_home_layout).performClick();
        Intent myRides = started();
        assertEquals(MyRides.class.getName(), myRides.getComponent().getClassName());
        assertEquals("12.9352,77.6245", myRides.getStringExtra("to_lat_long"));
        // The screen finishes itself after handing the ride to MyRides.
        assertTrue(screen.isFinishing());
        // The user never asked to join a ride (hasRequestedRide unset): MyRides still opens.
        assertFalse(Robolectric.buildActivity(MyRides.class, myRides).setup().get().isFinishing());
    }

    /** A device without Play services: their isGooglePlayServicesAvailable answers SERVICE_MISSING. */
    @Implements(GooglePlayServicesUtil.class)
    public static class MissingPlayServices {
        /**
         * Every availability check answers SERVICE_MISSING, whose code 1 shows up in the dialog
         * text asserted below.
         */
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    @Test
    @Config(shadows = MissingPlayServices.class)
    public void withoutPlayServicesTheScreenAsksForThemAndStays() throws Exception {
        // Built without open because no address is awaited here; the Play services dialog is the
        // latest dialog right after setup.
        CreateRide screen = Robolectric.buildActivity(CreateRide.class, IntroTest.signIn()).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Google Play services is not available (error 1).",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A tap on the from field with no Play services must leave the screen running.
        screen.findViewById(R.id.fromLocationParent).performClick();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void gpsOffDialogThenAddressRetriesAndTapToTryAgain() throws Exception {
        Intent createRide = IntroTest.signIn();
        // GPS off and a geocoder that answers nothing: the from field shows the retry text and the
        // GPS dialog opens.
        locate(false, null);
        CreateRide screen = open(createRide, "Unable to get address click here to try again");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("YOMe requires to access your location.Please turn on the GPS.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog cannot be dismissed by cancelling, so the positive button is the way forward,
        // and it opens the system location settings.
        assertFalse(shadowOf(dialog).isCancelable());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());

        // Tapping the destination before any address exists gives the wait toast and starts no
        // screen.
        screen.findViewById(R.id.toLocationParent).performClick();
        assertEquals("Please wait untill we fetch your current location", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(Host.app()).peekNextStartedActivity());

        // Once the geocoder answers, a tap on the from field retries the lookup; the result lands
        // both in the field and in the stored from-location and from-lat-long.
        AnsweringGeocoder.address = ADDRESS;
        screen.findViewById(R.id.fromLocationParent).performClick();
        Host.waitFor("the address", () -> ADDRESS.equals(text(screen, R.id.fromLocation)));
        assertEquals(ADDRESS, MyUserDetails.getMyRideDetails(Host.app()).getFromLocation());
        assertEquals(FROM, MyUserDetails.getMyRideDetails(Host.app()).getFromLatLong());
    }
}
