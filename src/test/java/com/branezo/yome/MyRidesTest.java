/*
 * Robolectric tests drive the MyRides activity against the backend that Riders.me() starts. Riders
 * helpers seed users and rides, and Host.post queries the backend as another device would. Each
 * test calls Riders.me() before building the activity, because it returns the intent the screen
 * reads its route from and stores the device user's token and ride details. The first test follows
 * one path from the join list to the detail pager and then through cancelling from the my-ride
 * tab. The others cover the empty view and cancel replies that arrive after the tab changed, using
 * answered() to wait until Volley has no request in flight.
 */
package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.beans.RidersBaseModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

/** MyRides lists the rides on my route, refreshes, hides a row, opens one; my ride tab cancels my ride. */
@RunWith(RobolectricTestRunner.class)
public class MyRidesTest {

    @Test
    public void listsRefreshesHidesOpensAndCancelsMyRide() throws Exception {
        // The intent carries FROM and TO, which the screen uses as its route; Asha already has a
        // ride stored and the has-ride-created flag set.
        Intent intent = Riders.me();
        // Ravi's ride exists before the activity is built, so the first load returns exactly one
        // row.
        JSONObject ravi = Riders.other("2001", "Ravi", "https://example.org/r1.jpg");
        // setup() runs create, start and resume, so the first load is already under way when get()
        // returns.
        MyRides screen = Robolectric.buildActivity(MyRides.class, intent).setup().get();
        // rows(screen, 1) waits until the adapter holds one row and has no pending layout or
        // adapter updates, so row 0 has a bound view to read.
        assertEquals("Ravi", Riders.text(Riders.row(Riders.rows(screen, 1), 0), R.id.creator_name));

        // Meera's ride is created after the first load, so it shows only once the list is pulled
        // down.
        Riders.other("2002", "Meera", "");
        // refresh() sets the layout refreshing, calls its listener directly and waits until
        // refreshing turns off again.
        Riders.refresh(screen);
        // Two rows now, with Ravi at position 0, since the assertion below finds Meera alone after
        // row 0 is swiped away.
        RecyclerView list = Riders.rows(screen, 2);
        // The swipe is to the left: the finger ends 1.5 × 0.4 = 0.6 of the list's width from the
        // centre, for example 500 to −100 on a 1000-pixel list.
        Riders.swipe(list, 0, false);
        // Waiting for one row again covers the removal animation and adapter update that follow
        // the swipe.
        list = Riders.rows(screen, 1);
        assertEquals("Meera", Riders.text(Riders.row(list, 0), R.id.creator_name));
        // Hidden on this screen only: the backend was told nothing.
        JSONObject mine = Host.post("getRideCreatorA", "my_user_token", Riders.token(), "from_lat_long", Riders.FROM,
                "to_lat_long", Riders.TO).getJSONArray("my_creators").getJSONObject(0).getJSONObject("creator");
        // The backend's first creator on Asha's route still reports ride_joined as "-1" after the
        // swipe.
        assertEquals("-1", mine.getString("ride_joined"));

        // The icon of the only remaining row, Meera's, is the tap target that opens the ride's
        // detail pager.
        Riders.row(list, 0).findViewById(R.id.creator_icon).performClick();
        // Host.next returns the activity that the tap started.
        PageSlideJoinRide detail = Host.next(PageSlideJoinRide.class);
        // The pager opens on its middle page, item 1 of 3.
        assertEquals(1, detail.pager.getCurrentItem());
        assertEquals(3, detail.pager.getAdapter().getCount());
        // creator_name is looked up under the whole pager, so it finds the first such view among
        // the pages built so far.
        assertEquals("Meera", Riders.text(detail.pager, R.id.creator_name));

        // Switching to the my-ride tab replaces the container's content. The idle below lets that
        // run before the container is read.
        screen.findViewById(R.id.my_ride).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "MG Road" is the from-location Riders.me() stored in MyUserDetails.
        assertEquals("MG Road", Riders.text(screen.findViewById(R.id.container), R.id.my_ride_from));
        // Cancelling asks first. Only the dialog's positive button goes on to the backend.
        screen.findViewById(R.id.cancel_ride).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes once the cancel reply arrives, and it starts CreateRide, checked on
        // the next line.
        Host.waitFor("CreateRide", () -> screen.isFinishing());
        assertEquals(CreateRide.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        // Riders.me() set this flag to true; a successful cancel clears it.
        assertFalse(RidersBaseModel.getHasRideCreated(Host.app()));
        // Another user on my route now finds Meera's ride only.
        assertEquals(1, Host.post("getRideCreatorA", "my_user_token", ravi.getString("my_token"), "from_lat_long", Riders.FROM,
                "to_lat_long", Riders.TO).getInt("no_of_creators"));
    }

    @Test
    public void emptyReplyStopsTheSpinnerAndShowsTheEmptyView() throws Exception {
        // No other user has a ride yet, so the first load returns nothing.
        MyRides screen = Robolectric.buildActivity(MyRides.class, Riders.me()).setup().get();
        // Waiting for zero rows makes sure the first load has finished before the refresh starts.
        Riders.rows(screen, 0);
        // The refresh must end even though the reply holds no creators; otherwise refresh() would
        // wait forever on isRefreshing.
        Riders.refresh(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_coriders).getVisibility());

        // Adding a ride and refreshing again checks that the empty view hides once rows come back.
        Riders.other("2001", "Ravi", "");
        Riders.refresh(screen);
        Riders.rows(screen, 1);
        assertEquals(View.GONE, screen.findViewById(R.id.no_coriders).getVisibility());
    }

    /** Runs the main looper until every request the app sent has been answered (Volley keeps each until then). */
    static void answered() throws Exception {
        // The static requestQueue of YomeVolley is a Volley RequestQueue. Its mCurrentRequests set
        // keeps each request until it finishes, so an empty set means every reply has been
        // handled.
        Host.waitFor("the replies", () -> {
            Set<?> current = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(YomeVolley.class, "requestQueue"), "mCurrentRequests");
            // Volley's dispatcher threads change this set while holding its lock, so it is read
            // under the same lock.
            synchronized (current) {
                return current.isEmpty();
            }
        });
    }

    @Test
    public void myRideTabTurnedAndCancelAnsweredLateOrRefused() throws Exception {
        // The controller is kept so the activity can be recreated, as happens when the screen
        // turns.
        ActivityController<MyRides> controller = Robolectric.buildActivity(MyRides.class, Riders.me()).setup();
        controller.get().findViewById(R.id.my_ride).performClick();
        // Idling runs the tab's fragment change before the screen is recreated with the my-ride
        // tab open.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen turns: it comes back on the join list.
        MyRides screen = controller.recreate().get();
        // Zero rows, because Asha is the only user with a ride; this also waits for the recreated
        // screen's first load.
        Riders.rows(screen, 0);

        // Cancel confirmed after going to the other tab: the reply finds no tab to update.
        screen.findViewById(R.id.my_ride).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.cancel_ride).performClick();
        // The dialog is captured now, because switching tabs before confirming is the case being
        // tested.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Going back to the join list removes the my-ride tab the cancel reply would update.
        screen.findViewById(R.id.join_ride).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming now sends the cancel while no my-ride tab is showing.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // answered() returns only after the cancel reply has been handled, so the checks below see
        // its effects.
        answered();
        // The screen stays open even though the cancel succeeded, since the reply found no tab to
        // act on.
        assertFalse(screen.isFinishing());
        // The stored flag is still cleared by that reply.
        assertFalse(RidersBaseModel.getHasRideCreated(Host.app()));

        // The ride is gone now, so a second cancel is refused: the spinner stops.
        screen.findViewById(R.id.my_ride).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This cancel is for a ride the backend has already removed.
        screen.findViewById(R.id.cancel_ride).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the refused reply before checking that the spinner went away.
        answered();
        // progress1 must be hidden again after a refused cancel, and the screen must stay open.
        assertEquals(View.GONE, screen.findViewById(R.id.progress1).getVisibility());
        assertFalse(screen.isFinishing());
    }
}
