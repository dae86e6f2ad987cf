/*
 * Walks the three ways a ride gets started, on top of SharedRide's backend fixtures. On the
 * creator's device a cab type is picked in SelectTaxi. A joiner's device taps the same start
 * control and is led through notifying the creator until the backend reports the ride started.
 * Each test builds its riders with SharedRide.offered and puts the device on the ride with
 * creatorOnRide or joinerOnRide, and all three end on EndRide. SharedRide.start posts
 * getCabPriceMyTest, which sets the ride to started on the backend and queues each co-rider's fare
 * push.
 */
package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;
import com.branezo.yome.mylib.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import backend.Backend;

/** Starting the ride, the creator through the cab choice, a joiner once the creator has. */
@RunWith(RobolectricTestRunner.class)
public class StartRideTest {

    @Test
    public void creatorPicksACabAndTheRideStarts() throws Exception {
        // The device is the rider with fbId 1001, the creator; creatorOnRide has both other riders
        // join and be accepted.
        SharedRide ride = SharedRide.offered("1001");
        ride.creatorOnRide();
        PageSlideJoinRide pager = SharedRide.pager();
        SharedRide.tap(pager, R.id.start_ride_text);
        SelectTaxi taxi = Host.next(SelectTaxi.class);
        LinearLayout cabs = (LinearLayout) taxi.findViewById(R.id.cab_parent);
        // Waits until SelectTaxi has filled its list with the four rows this test expects from the
        // backend's cab table.
        Host.waitFor("the cab list", () -> cabs.getChildCount() == 4);
        // Row 1 is the service whose types are opened below.
        View uber = cabs.getChildAt(1);
        assertEquals("Uber", ((TextView) uber.findViewById(R.id.service)).getText().toString());
        ViewGroup types = (ViewGroup) uber.findViewById(R.id.service_type_parent);
        // A service's type list stays hidden until its selector is tapped.
        assertEquals(View.GONE, types.getVisibility());
        ((ViewGroup) uber.findViewById(R.id.taxi_select)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, types.getVisibility());
        TextView uberX = (TextView) types.getChildAt(1).findViewById(R.id.taxi_name);
        assertEquals("UberX", uberX.getText().toString());
        // Tapping a type picks both service and type and starts the ride.
        types.getChildAt(1).performClick();

        MyUserDetails details = MyUserDetails.getMyRideDetails(Host.app());
        assertEquals("uber", details.getCabService());
        assertEquals("UberX", details.getCabServiceType());
        assertTrue(RidersBaseModel.getIsStartedRide(Host.app()));
        // SelectTaxi finishes itself and EndRide follows, showing the service name as stored, in
        // lower case.
        assertTrue(taxi.isFinishing());
        EndRide end = Host.next(EndRide.class);
        assertEquals("uber", ((TextView) end.findViewById(R.id.service)).getText().toString());
        // The backend answers has_rided 1 only once a cab price request has set the ride to
        // started, so this waits for the app's request to arrive.
        Host.waitFor("the ride started", () -> Host.post("checkRideExistTest", "ride_creator_id", ride.ravi.ride).getInt("has_rided") == 1);
        List<Map<String, String>> told = Backend.takePushes(ride.arjun.device);
        // Each accepted co-rider is pushed ride_cost when the ride first starts. The newest push
        // is checked, so earlier queued ones do not matter.
        assertEquals("ride_cost", told.get(told.size() - 1).get("section"));
    }

    @Test
    public void joinerNotifiesTheCreatorThenFollowsOnceStarted() throws Exception {
        // The device is the joiner with fbId 1002.
        SharedRide ride = SharedRide.offered("1002");
        PageSlideJoinRide pager = ride.joinerOnRide(ride.meera);
        // Empties the creator's queue, so the first push found there later is the one this tap
        // causes.
        Backend.takePushes(ride.ravi.device);

        // MyRides left the notify flag set: the first tap offers to notify Ravi.
        SharedRide.tap(pager, R.id.start_ride_text);
        Dialog notify = ShadowDialog.getLatestDialog();
        // The dialog names the creator and words its second line by his gender.
        assertEquals("Ravi Kumar", ((TextView) notify.findViewById(R.id.name_creator)).getText().toString());
        assertEquals("he is the creator of the ride", ((TextView) notify.findViewById(R.id.gender)).getText().toString());
        notify.findViewById(R.id.yes_notify).performClick();
        Host.waitFor("the reply", () -> !notify.isShowing());
        // The backend pushes notify_creator only while the ride is still open.
        assertEquals("notify_creator", Backend.takePushes(ride.ravi.device).get(0).get("section"));

        // Then it asks whether Ravi started: not yet.
        SharedRide.tap(pager, R.id.start_ride_text);
        // The latest dialog is compared with the notify dialog, so the wait ends only on a new
        // one.
        Dialog notYet = SharedRide.waitFor("the not-started dialog", () -> ShadowDialog.getLatestDialog() != notify ? ShadowDialog.getLatestDialog() : null);
        notYet.findViewById(R.id.ok_button).performClick();
        assertFalse(notYet.isShowing());

        // The creator now starts the ride on the backend, so the next tap finds it started.
        ride.start();
        SharedRide.tap(pager, R.id.start_ride_text);
        // Leaving the pager shows that the app saw the ride as started.
        Host.waitFor("the ride screen left", pager::isFinishing);
        assertTrue(RidersBaseModel.getIsStartedRide(Host.app()));
        Host.next(EndRide.class);
    }

    @Test
    public void joinerNotifyingOnceTheCreatorStartedFollowsHim() throws Exception {
        // The device is the joiner with fbId 1003, and the ride is started before its first tap.
        SharedRide ride = SharedRide.offered("1003");
        PageSlideJoinRide pager = ride.joinerOnRide(ride.arjun);
        ride.start();
        SharedRide.tap(pager, R.id.start_ride_text);
        // Notifying now leads straight to following the creator, because the backend already
        // answers has_rided 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_notify).performClick();
        // The notify step leaves the notify flag reset.
        assertFalse(Helper.getNotifyCountSetReset(Host.app()));
        // Polls until the started flag is set, then takes EndRide as the next screen.
        EndRide end = SharedRide.waitFor("the fare screen", () -> RidersBaseModel.getIsStartedRide(Host.app()) ? Host.next(EndRide.class) : null);
        // The fare screen names the ride's creator.
        assertEquals("Ravi Kumar", ((TextView) end.findViewById(R.id.end_trip_creator)).getText().toString());
    }
}
