/*
 * Plays a second user's request to join the signed-in creator's ride through the fake backend,
 * then follows the push popup into the joiner's profile screen and checks what accept and reject
 * change. asksToJoin posts the join request; popupOpensProfile posts it, delivers the pushes
 * queued for this device, waits for the popup and taps view-profile; request then returns the
 * profile screen that tap started. Each test first builds MyRides from Riders.me(), so the popup
 * has a screen to appear over, and gets the joiner's JSON (token, my_token, optional ride) from
 * Riders.other.
 */
package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A join request reaches the ride's creator, who views the joiner's profile and accepts or rejects. */
@RunWith(RobolectricTestRunner.class)
public class CreatorAcceptTest {

    /** Another user asks to join a ride (mine when null) from their device, as CoRiders.joinRide posts it. */
    static void asksToJoin(JSONObject other, String ride) throws Exception {
        // When no ride is given, the request targets the creator id stored in my own ride details.
        ride = ride != null ? ride : MyUserDetails.getMyRideDetails(Host.app()).getRideCreaterId();
        // The joiner is identified by their token as user_id and by their my_token; a missing ride
        // session is sent as an empty string by optString.
        Host.post("joinMyRide", "user_id", other.getString("token"), "ride_creator_id", ride,
                "from_location", "Ravi's street", "to_location", "Koramangala", "from_lat_long", "12.9770,77.5935",
                "to_lat_long", Riders.TO, "ride_session_id", other.optString("ride"), "my_user_token", other.getString("my_token"));
    }

    /** With my ride's screen in front, the request push arrives; the popup names the joiner and opens the profile. */
    static ViewProfileActivity request(MyRides screen, JSONObject other, String name) throws Exception {
        popupOpensProfile(screen, other, name);
        return Host.next(ViewProfileActivity.class);
    }

    /** As request, up to the tap that starts the profile's screen. */
    static void popupOpensProfile(MyRides screen, JSONObject other, String name) throws Exception {
        asksToJoin(other, null);
        // Delivers only the pushes addressed to this device; the popup is built from that push.
        Host.deliverPushes("device-me");
        // Waits for a dialog that holds a view-profile button, since another dialog may be the
        // latest one before the popup arrives.
        Host.waitFor("the popup", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.view_profile) != null);
        // The screen's own cover (the join list has one too).
        assertEquals(View.VISIBLE, ((ViewGroup) screen.findViewById(R.id.parent)).getChildAt(1).getVisibility());
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup must name the joiner before the tap opens their profile.
        assertTrue(Riders.shows(popup.getWindow().getDecorView(), name));
        popup.findViewById(R.id.view_profile).performClick();
    }

    @Test
    public void acceptPutsTheCreatorOnTheRide() throws Exception {
        MyRides screen = Robolectric.buildActivity(MyRides.class, Riders.me()).setup().get();
        // Three '#'-separated photo URLs, which the profile's pager shows as three pages.
        JSONObject ravi = Riders.other("2001", "Ravi", "https://example.org/r1.jpg#https://example.org/r2.jpg#https://example.org/r3.jpg");
        ViewProfileActivity profile = request(screen, ravi, "Ravi");
        assertEquals("Ravi", Riders.text(profile.getWindow().getDecorView(), R.id.joiner_name_profile));
        assertEquals("5.7 km", Riders.text(profile.getWindow().getDecorView(), R.id.joiner_dist));
        assertEquals(3, ((ViewPager) profile.findViewById(R.id.viewpagertab)).getAdapter().getCount());
        // The sticky header lies over the top of the scrolled content, which starts below it.
        int header = profile.findViewById(R.id.header).getHeight();
        assertTrue(header > 0 && ((ScrollView) profile.findViewById(R.id.scroll)).getChildAt(0).getPaddingTop() > header);

        // Accept closes the profile, marks me on the ride as its creator, clears the pending
        // joiners and opens the ride pager on its last page (index 3 of 4); the backend then
        // counts one co-rider.
        profile.findViewById(R.id.profile_accept_ride).performClick();
        Host.waitFor("the ride screen", () -> profile.isFinishing());
        assertTrue(RidersBaseModel.getIsOnRide(Host.app()));
        assertTrue(MyUserDetails.getMyRideDetails(Host.app()).getIsCreator());
        assertTrue(CoRiders.getRequestedJoiner(Host.app()).isEmpty());
        PageSlideJoinRide ride = Host.next(PageSlideJoinRide.class);
        assertEquals(4, ride.pager.getAdapter().getCount());
        assertEquals(3, ride.pager.getCurrentItem());
        assertEquals(1, Host.post("getCorider", "ride_creator_id", MyUserDetails.getMyRideDetails(Host.app())
                .getRideCreaterId()).getInt("my_corider_count"));
    }

    @Test
    public void rejectingAJoinerWithoutPhotos() throws Exception {
        MyRides screen = Robolectric.buildActivity(MyRides.class, Riders.me()).setup().get();
        // An empty photo string: the profile must still open and let the creator reject.
        JSONObject ravi = Riders.other("2001", "Ravi", "");
        ViewProfileActivity profile = request(screen, ravi, "Ravi");
        profile.findViewById(R.id.profile_reject_ride).performClick();
        Host.waitFor("the profile to close", () -> profile.isFinishing());
        assertTrue(CoRiders.getRequestedJoiner(Host.app()).isEmpty());
        // After a reject the joiner's view of their request reads "2"; the accept in the last test
        // leaves "1".
        assertEquals("2", JoinTest.joined(ravi.getString("my_token"), "Asha"));
    }

    @Test
    public void profileTurnedThenLeftBeforeTheAcceptIsAnswered() throws Exception {
        MyRides screen = Robolectric.buildActivity(MyRides.class, Riders.me()).setup().get();
        JSONObject ravi = Riders.other("2001", "Ravi", "https://example.org/r1.jpg#https://example.org/r2.jpg");
        popupOpensProfile(screen, ravi, "Ravi");
        // Built from the started intent instead of Host.next so the test keeps the controller and
        // can recreate and then destroy the profile screen.
        ActivityController<ViewProfileActivity> profile = Robolectric.buildActivity(ViewProfileActivity.class,
                shadowOf(Host.app()).getNextStartedActivity()).setup();
        // The screen turns: the photos are shown again.
        ViewPager photos = (ViewPager) profile.recreate().get().findViewById(R.id.viewpagertab);
        // Two photo URLs give two pages after recreation, and the pager has attached child views,
        // so the photos are drawn again.
        assertEquals(2, photos.getAdapter().getCount());
        assertTrue(photos.getChildCount() > 0);

        // The profile is destroyed right after the accept tap, before the backend answers; the
        // accept must still take effect once MyRidesTest.answered returns.
        profile.get().findViewById(R.id.profile_accept_ride).performClick();
        profile.pause().stop().destroy();
        MyRidesTest.answered();
        assertEquals("1", JoinTest.joined(ravi.getString("my_token"), "Asha"));
        assertTrue(RidersBaseModel.getIsOnRide(Host.app()));
        assertTrue(CoRiders.getRequestedJoiner(Host.app()).isEmpty());
    }
}
