/*
 * Tests how a creator's accept or reject reaches a joiner who requested a ride, both on the
 * MyRides list and on the ride's own screen. answer plays the creator's device: it takes the
 * joiner id from the creator's latest queued push and posts the decision to acceptRejectJoiner.
 * The app hears the answer asynchronously, so the tests poll with Host.waitFor. gotIt then waits
 * for the dialog that holds got_it, taps it and returns the ride screen, which opens on the last
 * of its four pages.
 */
package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.Creators;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import backend.Backend;

/** The creator's answer reaches the joiner's join list or ride screen through Firebase; Got it puts them on the ride. */
@RunWith(RobolectricTestRunner.class)
public class JoinerAnswerTest {

    /** The creator (another device) answers my request to their ride: "1" accepts, "2" rejects. */
    static void answer(JSONObject creator, String decision) throws Exception {
        // The joiner id comes from the newest push on the creator's device, so answer must run
        // after the join whose push is latest there.
        List<Map<String, String>> pushes = Backend.takePushes("device-" + creator.getString("fb"));
        String joinerId = pushes.get(pushes.size() - 1).get("joiner_id");
        // The backend must report status "true" for the decision.
        assertEquals("true", Host.post("acceptRejectJoiner", "my_user_token", creator.getString("my_token"),
                "ride_creator_id", creator.getString("ride"), "ride_joiner_id", joinerId, "ride_joined", decision)
                .getString("status"));
    }

    /** Waits for the accepted dialog, checks it names the creator and taps Got it; returns the ride screen. */
    static PageSlideJoinRide gotIt(String creator) throws Exception {
        // The poll waits specifically for a dialog containing got_it, since other dialogs may have
        // been shown first.
        Host.waitFor("the accepted dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.got_it) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(creator, Riders.text(dialog.getWindow().getDecorView(), R.id.creator_name));
        dialog.findViewById(R.id.got_it).performClick();
        // Tapping Got it sets the on-ride flag and starts PageSlideJoinRide, whose pager has four
        // pages and opens on index 3.
        assertTrue(RidersBaseModel.getIsOnRide(Host.app()));
        PageSlideJoinRide ride = Host.next(PageSlideJoinRide.class);
        assertEquals(4, ride.pager.getAdapter().getCount());
        assertEquals(3, ride.pager.getCurrentItem());
        return ride;
    }

    @Test
    public void rejectedShowsOnTheRowAcceptedPutsMeOnTheRide() throws Exception {
        MyRides screen = Robolectric.buildActivity(MyRides.class, Riders.me()).setup().get();
        JSONObject ravi = Riders.other("2001", "Ravi", "");
        JSONObject meera = Riders.other("2002", "Meera", "");
        Riders.refresh(screen);
        RecyclerView list = Riders.rows(screen, 2);
        // Row 0 is joined by a right swipe and row 1 by its button. Both joins must be pending
        // ("0") before either creator answers.
        Riders.swipe(list, 0, true);
        Riders.row(list, 1).findViewById(R.id.join_ride_image).performClick();
        Host.waitFor("both joins", () -> "0".equals(JoinTest.joined("Meera")) && "0".equals(JoinTest.joined("Ravi")));

        answer(meera, "2");
        final String rejected = screen.getString(R.string.join_ride_request_rejected);
        // The rejection must appear on row 1's button. The rows are fetched again on each poll so
        // that the check reads the current view.
        Host.waitFor("rejected", () -> rejected.equals(JoinTest.button(Riders.row(Riders.rows(screen, 2), 1))));

        answer(ravi, "1");
        gotIt("Ravi");
        // Accepting the invitation finishes the list screen, which shows the list no longer stays
        // open once the user is on a ride.
        assertTrue(screen.isFinishing());
        MyUserDetails me = MyUserDetails.getMyRideDetails(Host.app());
        // The stored details mark this user as a joiner, and the stored creator holds the accepted
        // ride's id and the joiner distance text.
        assertFalse(me.getIsCreator());
        Creators creator = CoRiders.getMyRideCreator(Host.app());
        assertEquals(ravi.getString("ride"), creator.getRideCreaterId());
        assertEquals("5.7 km", creator.getJoinerDist());
    }

    @Test
    public void acceptedWhileOnTheRideScreen() throws Exception {
        // The controller is kept so the list screen can be taken through pause, stop and destroy
        // before the answer arrives.
        ActivityController<MyRides> list = Robolectric.buildActivity(MyRides.class, Riders.me()).setup();
        MyRides screen = list.get();
        JSONObject ravi = Riders.other("2001", "Ravi", "");
        Riders.refresh(screen);
        // Tapping creator_icon opens the ride's screen rather than joining from the row.
        Riders.row(Riders.rows(screen, 1), 0).findViewById(R.id.creator_icon).performClick();
        PageSlideJoinRide detail = Host.next(PageSlideJoinRide.class);
        // The list's screen is gone meanwhile: only the ride's screen hears the answer.
        list.pause().stop().destroy();
        // The join is made from the ride screen's own join_ride_icon.
        detail.findViewById(R.id.join_ride_icon).performClick();
        Host.waitFor("the join", () -> "0".equals(JoinTest.joined("Ravi")));

        answer(ravi, "1");
        gotIt("Ravi");
        assertTrue(detail.isFinishing());
        // Counting got_it dialogs among all dialogs shown checks that exactly one accepted dialog
        // appeared, so the destroyed list screen did not show a second one.
        int accepted = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            accepted += dialog.findViewById(R.id.got_it) != null ? 1 : 0;
        }
        assertEquals(1, accepted);
    }
}
