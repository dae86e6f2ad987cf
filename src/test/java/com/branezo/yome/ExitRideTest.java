/*
 * Drives the ride-leaving flows under Robolectric against the backend replacement: a joiner leaves
 * with a chosen reason, the creator cancels an offer or ends a running ride, and a fare push opens
 * the fare dialog. Each test builds its scenario through SharedRide and acts by tapping the app's
 * screens. It then checks three places: the app's stored flags, the pushes the backend queued for
 * other devices, and the backend's own replies, fetched through Host.post as another device would.
 * The checks poll the main looper because the app's requests and Firebase answer on other threads;
 * Host.next then builds whichever screen the app started.
 */
package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import backend.Backend;

/** Leaving a ride with a reason, the creator cancelling or ending it, and the fare push. */
@RunWith(RobolectricTestRunner.class)
public class ExitRideTest {

    /**
     * Casts whatever the id finds under parent to TextView, so the id must name a text view that
     * is present; a null lookup fails with a NullPointerException on getText.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Hands SharedRide.waitFor a check that yields null until the newest dialog is both showing
     * and contains the given view. This way a dismissed earlier dialog, or one that is not yet
     * inflated, is never returned.
     */
    private static Dialog dialogWith(int id) throws Exception {
        return SharedRide.waitFor("a dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
        });
    }

    @Test
    public void joinerExitsWithAReason() throws Exception {
        SharedRide ride = SharedRide.offered("1002");
        PageSlideJoinRide pager = ride.joinerOnRide(ride.meera);
        // Drains the pushes already queued for the creator's device, so that get(0) further down
        // sees only the push caused by this exit.
        Backend.takePushes(ride.ravi.device);
        assertEquals("Exit ride", text(pager.getWindow().getDecorView(), R.id.end_ride_text));
        SharedRide.tap(pager, R.id.end_ride_text);
        // The spinner must be visible as soon as the exit is tapped, before the reasons dialog is
        // waited for.
        assertEquals(View.VISIBLE, pager.findViewById(R.id.progress1).getVisibility());
        Dialog reasons = dialogWith(R.id.reason_to_exit_radio);
        RadioGroup group = (RadioGroup) reasons.findViewById(R.id.reason_to_exit_radio);
        // Eight reasons are offered. The one at index 2 is clicked, and the group's checked id
        // confirms that the click really selected it.
        assertEquals(8, group.getChildCount());
        RadioButton reason = (RadioButton) group.getChildAt(2);
        reason.performClick();
        assertEquals(reason.getId(), group.getCheckedRadioButtonId());
        reasons.findViewById(R.id.yes_im).performClick();

        // The screen finishes some time after the confirm tap, so the test polls for isFinishing
        // before it checks the dialog, the on-ride flag and the next screen.
        Host.waitFor("the ride screen left", pager::isFinishing);
        assertFalse(reasons.isShowing());
        assertFalse(RidersBaseModel.getIsOnRide(Host.app()));
        Host.next(MyRides.class);
        // The creator is told with a new_joiner push whose joined_status is 0 and which carries
        // this joiner's join id.
        Map<String, String> told = Backend.takePushes(ride.ravi.device).get(0);
        assertEquals("new_joiner", told.get("section"));
        assertEquals("0", told.get("joined_status"));
        assertEquals(ride.meera.join, told.get("joiner_id"));
        // The backend's co-rider list for the ride then has one entry, the other joiner, so only
        // the leaver was removed.
        JSONArray riders = Host.post("getCorider", "ride_creator_id", ride.ravi.ride).getJSONArray("corider");
        assertEquals(1, riders.length());
        assertEquals("Arjun Rao", riders.getJSONObject(0).getString("user_name"));
    }

    @Test
    public void creatorCancelsHisOfferFromTheMyRideTab() throws Exception {
        SharedRide ride = SharedRide.offered("1001");
        ride.device(ride.ravi);
        MyRides myRides = (MyRides) SharedRide.open(new Intent(Host.app(), MyRides.class)
                .putExtra("from_lat_long", ride.ravi.fromLatLong).putExtra("to_lat_long", ride.ravi.toLatLong));
        SharedRide.tap(myRides, R.id.my_ride);
        // The my_ride tab fills in asynchronously, so the test polls until its cancel button
        // exists.
        Host.waitFor("my ride", () -> myRides.findViewById(R.id.cancel_ride) != null);
        assertEquals("Koramangala", text(myRides.getWindow().getDecorView(), R.id.my_ride_to));

        // "No" keeps the ride and stops the spinner.
        SharedRide.tap(myRides, R.id.cancel_ride);
        // The spinner belongs to the fragment in container, not to the activity, so it is looked
        // up through the fragment manager.
        View spinner = myRides.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.progress1);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work queued by the negative click before the spinner's
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, spinner.getVisibility());
        assertTrue(RidersBaseModel.getHasRideCreated(Host.app()));

        // The second tap confirms the cancellation through the positive button.
        SharedRide.tap(myRides, R.id.cancel_ride);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("the offer cancelled", myRides::isFinishing);
        assertFalse(RidersBaseModel.getHasRideCreated(Host.app()));
        // Host.next fails unless CreateRide is the screen the app started after cancelling.
        Host.next(CreateRide.class);
        assertEquals(1, Host.post("getRideCreatorA", "my_user_token", ride.meera.token, "from_lat_long", ride.meera.fromLatLong,
                "to_lat_long", ride.meera.toLatLong).getInt("no_of_creators"));
    }

    @Test
    public void creatorEndsTheRideAndTheJoinersAreTold() throws Exception {
        SharedRide ride = SharedRide.offered("1001");
        ride.creatorOnRide();
        PageSlideJoinRide pager = SharedRide.pager();
        // For the creator, the same end_ride_text view ends the ride, and the test expects the
        // screen to finish with no reasons dialog in between.
        SharedRide.tap(pager, R.id.end_ride_text);
        Host.waitFor("the ride screen left", pager::isFinishing);
        assertFalse(RidersBaseModel.getIsOnRide(Host.app()));
        Host.next(MyRides.class);
        // Only each joiner's latest push is checked, because pushes from the scenario's setup can
        // still be queued ahead of the ride_canceled one.
        for (SharedRide.Rider joiner : new SharedRide.Rider[]{ride.meera, ride.arjun}) {
            List<Map<String, String>> told = Backend.takePushes(joiner.device);
            assertEquals("ride_canceled", told.get(told.size() - 1).get("section"));
        }
    }

    @Test
    public void farePushOpensTheFareDialog() throws Exception {
        SharedRide ride = SharedRide.offered("1002");
        PageSlideJoinRide pager = ride.joinerOnRide(ride.meera);
        ride.start();
        // The expected fare is read from the backend's price list for the ride at index 1, before
        // the push is delivered.
        String cost = Host.post("getMyCabPrice", "ride_creator_id", ride.ravi.ride).getJSONArray("corider").getJSONObject(1).getString("cost_to_pay");
        // Host.deliverPushes runs GcmService for each push queued for the joiner's device, and
        // that is what opens the fare dialog.
        Host.deliverPushes(ride.meera.device);
        Dialog fare = dialogWith(R.id.cost_to_pay);
        assertEquals("Ravi Kumar", text(fare.getWindow().getDecorView(), R.id.name_joiner));
        assertEquals("uber", text(fare.getWindow().getDecorView(), R.id.service));
        assertEquals(cost, text(fare.getWindow().getDecorView(), R.id.cost_to_pay));
        // The cab service shown in the dialog is also stored in the user's ride details.
        assertEquals("uber", MyUserDetails.getMyRideDetails(Host.app()).getCabService());
        fare.findViewById(R.id.yes_im).performClick();
        // Confirming finishes the ride screen immediately, with no polling needed, and EndRide
        // must be the next screen started.
        assertTrue(pager.isFinishing());
        Host.next(EndRide.class);
    }
}
