/*
 * Robolectric tests deliver backend pushes to this device through Host.deliverPushes and check
 * where each section lands: a snackbar or dialog on the screen in front, or a status-bar
 * notification whose tap opens a screen. inFront sets the process importance that the shadow
 * ActivityManager reports, and it has to be called before the pushes whose path it decides. tap
 * fires the first notification's content intent, checks the section carried under SERVER_PAYLOAD
 * and returns the started activity. fare posts a cab price as the creator's device would, then
 * waits until exactly one fare dialog shows on this device. Rides are set up with helpers from
 * RidePagerTest, CreatorAcceptTest and JoinerAnswerTest.
 */
package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.NetworkDispatcher;
import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.NotificationsPayload;
import com.branezo.yome.beans.RidersBaseModel;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** Each push section reaches the screen in front, or a status-bar notification that opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Puts the app's process in front of the user or behind (Helper.isAppIsInBackground asks the ActivityManager). */
    static void inFront(boolean front) {
        // The process is named after the app's package, the same name the app checks for when it
        // asks the ActivityManager.
        String name = Host.app().getPackageName();
        // Pid 1 is arbitrary; the process lists its own package as its only one.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(name, 1, new String[] {name});
        // IMPORTANCE_FOREGROUND counts as in front. IMPORTANCE_CACHED is a lower importance, which
        // counts as behind.
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The list replaces any earlier one, so each call fully decides what the app sees.
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    static List<Notification> notifications() {
        // Every notification the app has posted and not cancelled, read from the shadow
        // NotificationManager.
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the notification: the screen it opens, with the push it carries. */
    static <T extends android.app.Activity> T tap(Class<T> screen, String section) throws Exception {
        // Taps the first notification; callers clear all notifications before they need this to be
        // the one just posted.
        notifications().get(0).contentIntent.send();
        // peekNextStartedActivity leaves the intent in place, so Host.next below can still start
        // the activity from it.
        assertEquals(section, shadowOf(Host.app()).peekNextStartedActivity().getBundleExtra(NotificationsPayload.SERVER_PAYLOAD)
                .getString("section"));
        return Host.next(screen);
    }

    @Test
    public void newRidesInFrontAndBehindJoinRequestsBehindAndNotificationsOff() throws Exception {
        // MyRides stays in front while the first push arrives, so it should show a snackbar, not a
        // notification.
        final ActivityController<MyRides> front = Robolectric.buildActivity(MyRides.class, Riders.me()).setup();
        JSONObject ravi = Riders.other("2001", "Ravi", "");
        // Ravi's new ride on Asha's route makes the backend queue a push for device-me.
        Host.deliverPushes("device-me");
        final String arrived = Host.app().getString(R.string.new_creator_arrived);
        Host.waitFor("the snackbar", () -> Riders.shows(front.get().getWindow().getDecorView(), arrived));
        // The snackbar's action reloads the list, which then holds Ravi's row.
        front.get().findViewById(R.id.snackbar_action).performClick();
        Riders.rows(front.get(), 1);

        // The user leaves the app.
        front.pause().stop();
        // The process is marked behind only after the activity is stopped, as when the user leaves
        // the app.
        inFront(false);
        Riders.other("2002", "Meera", "");
        Host.deliverPushes("device-me");
        // With the app behind, Meera's new ride becomes a notification instead of a snackbar.
        Notification notification = notifications().get(0);
        assertEquals(Host.app().getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("Meera offers a ride to Koramangala", shadowOf(notification).getContentText());
        // The notification carries the new_creator section and opens a MyRides that stays open.
        assertFalse(tap(MyRides.class, "new_creator").isFinishing());

        // A join request: one notification, once the joiner is stored; it opens MyRides on the request.
        ((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Ravi asks to join, which queues a joiner push for this device.
        CreatorAcceptTest.asksToJoin(ravi, null);
        Host.deliverPushes("device-me");
        // Right after delivery there is no notification yet, because it is posted only after the
        // joiner is fetched and stored.
        assertTrue(notifications().isEmpty());
        Host.waitFor("the notification", () -> notifications().size() == 1);
        // The stored joiner is Ravi, the only one requested so far.
        assertEquals("Ravi", CoRiders.getRequestedJoiner(Host.app()).get(0).getUserName());
        assertEquals("Ravi wants to join your ride", shadowOf(notifications().get(0)).getContentText());
        MyRides requested = tap(MyRides.class, "joiner");
        // Opening on a request shows the second child of parent, which is hidden otherwise.
        assertEquals(View.VISIBLE, ((ViewGroup) requested.findViewById(R.id.parent)).getChildAt(1).getVisibility());
        // The screen removes the push extra once it has handled it, so a later recreate does not
        // handle it again.
        assertFalse(requested.getIntent().hasExtra(NotificationsPayload.SERVER_PAYLOAD));

        // Turned off in Settings: no notification.
        Robolectric.buildActivity(DrawerSettings.class).setup().get().findViewById(R.id.notification_switch).performClick();
        ((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Kiran's ride and Vijay's request give two pushes, both delivered while notifications are
        // switched off.
        Riders.other("2003", "Kiran", "");
        CreatorAcceptTest.asksToJoin(Riders.register("2004", "Vijay", "", "device-2004"), null);
        // deliverPushes returns how many pushes it delivered to this device: the new ride and the
        // join request.
        assertEquals(2, Host.deliverPushes("device-me"));
        // The second joiner is still fetched and stored; switching notifications off only hides
        // the notification.
        Host.waitFor("the second joiner", () -> CoRiders.getRequestedJoiner(Host.app()).size() == 2);
        assertTrue(notifications().isEmpty());
        // The joiners were looked up through the app's one request queue.
        Host.waitFor("one request queue", () -> Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher).count() == 4);
    }

    @Test
    public void inFrontTheCreatorHearsNotifyAndCoRidersLeaving() throws Exception {
        // creatorOnRide leaves Asha as creator with Ravi and Meera accepted, and returns them in
        // that order.
        JSONObject[] riders = RidePagerTest.creatorOnRide();
        String myRide = MyUserDetails.getMyRideDetails(Host.app()).getRideCreaterId();
        // Tab 2 is the co-rider tab; the wait below needs both cards built.
        final PageSlideJoinRide ride = RidePagerTest.open(2);
        RidePagerTest.cards(ride, 2);
        // riders[1] is Meera, so the snackbar names her.
        Host.post("notifyCreator", "ride_creator_id", myRide, "ride_joiner_id", riders[1].getString("joiner"));
        Host.deliverPushes("device-me");
        Host.waitFor("the snackbar", () -> Riders.shows(ride.getWindow().getDecorView(), "Meera is waiting for you to start the ride"));

        // Each co-rider exits with reason "1". Pushes are delivered after each exit, so the screen
        // handles both leavings in turn.
        for (JSONObject rider : riders) {
            Host.post("setExitRide", "ride_joiner_id", rider.getString("joiner"), "user_id", rider.getString("token"), "reason_id", "1");
            Host.deliverPushes("device-me");
        }
        // Both cards are removed before the dialog is checked.
        RidePagerTest.cards(ride, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your Co-Rider has exited the ride please join another ride", Riders.text(dialog.getWindow().getDecorView(), R.id.dialog_message));
        // OK on the last co-rider's exit dialog ends the ride and returns to MyRides.
        dialog.findViewById(R.id.ok_button).performClick();
        Host.waitFor("MyRides", () -> ride.isFinishing());
        assertEquals(MyRides.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        // The on-ride flag that creatorOnRide set is cleared.
        assertFalse(RidersBaseModel.getIsOnRide(Host.app()));
        // The backend answers status "false" to a cancel of this ride afterwards.
        assertEquals("false", Host.post("setCancelRide", "ride_creator_id", myRide).getString("status"));
    }

    @Test
    public void onTheRideAJoinerHearsNewCoRiderFareAndCancel() throws Exception {
        // joinerOnRide returns Ravi's JSON with the ride screen stored under "screen".
        JSONObject ravi = RidePagerTest.joinerOnRide();
        final PageSlideJoinRide ride = (PageSlideJoinRide) ravi.get("screen");
        // Kiran asks to join Ravi's ride, and Ravi accepts below, so a new-co-rider push reaches
        // this device.
        CreatorAcceptTest.asksToJoin(Riders.register("2003", "Kiran", "", "device-2003"), ravi.getString("ride"));
        JoinerAnswerTest.answer(ravi, "1");
        Host.deliverPushes("device-me");
        Host.waitFor("the snackbar", () -> Riders.shows(ride.getWindow().getDecorView(), ride.getString(R.string.new_corider_arrived)));

        // The user leaves the ride's screen and comes back to it: the fare shows once.
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(ride);
        android.callActivityOnStop(ride);
        android.callActivityOnRestart(ride);
        android.callActivityOnStart(ride);
        android.callActivityOnResume(ride);
        // fare() counts the showing dialogs that hold cost_to_pay, so a second dialog added on
        // resume would fail its check of exactly one.
        assertEquals("ola", fare(ravi, "ola", "Mini"));
        // Behind: the fare of another cab comes as a notification that opens the ride's screen on it.
        inFront(false);
        Host.post("getCabPriceMyTest", "ride_creator_id", ravi.getString("ride"), "service", "uber", "service_type", "UberGO");
        Host.deliverPushes("device-me");
        // The process is back in front before the tap, so the opened screen shows the fare dialog
        // directly.
        inFront(true);
        tap(PageSlideJoinRide.class, "ride_cost");
        // The latest dialog is the one for the uber fare, not the earlier ola one.
        assertEquals("uber", Riders.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.service));

        // Ravi cancels while the ride screen is in front, so a dialog shows instead of a
        // notification.
        Host.post("setCancelRide", "ride_creator_id", ravi.getString("ride"));
        Host.deliverPushes("device-me");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Ravi cancelled the ride", Riders.text(dialog.getWindow().getDecorView(), R.id.dialog_message));
        dialog.findViewById(R.id.ok_button).performClick();
        // OK clears the on-ride flag before MyRides starts.
        assertFalse(RidersBaseModel.getIsOnRide(Host.app()));
        assertEquals(MyRides.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The ride's creator (another device) starts in a cab; the fare dialog shows my share. Returns the cab shown. */
    static String fare(JSONObject creator, String service, String type) throws Exception {
        // The reply lists every rider on the ride with the fare share each must pay.
        JSONArray riders = Host.post("getCabPriceMyTest", "ride_creator_id", creator.getString("ride"), "service", service,
                "service_type", type).getJSONArray("rider_details");
        String mine = null;
        // Asha's share is read from the backend's reply so the dialog can be checked against it;
        // if her name occurs more than once, the last match is used.
        for (int i = 0; i < riders.length(); i++) {
            if (riders.getJSONObject(i).getString("user_name").equals("Asha")) {
                mine = riders.getJSONObject(i).getString("cost_to_pay");
            }
        }
        // The push is delivered only after the price is posted, because the post is what queues
        // it.
        Host.deliverPushes("device-me");
        // Either the push or the resume may show the dialog; waiting for one that holds
        // cost_to_pay makes sure the fare dialog is the one being read.
        Host.waitFor("the fare dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cost_to_pay) != null);
        // Counts dialogs that are still showing and hold a cost field; dismissed earlier fare
        // dialogs do not count.
        int shown = 0;
        for (Dialog each : ShadowDialog.getShownDialogs()) {
            shown += each.isShowing() && each.findViewById(R.id.cost_to_pay) != null ? 1 : 0;
        }
        assertEquals(1, shown);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(mine, Riders.text(dialog, R.id.cost_to_pay));
        // The joiner's name in the dialog is Ravi, the ride's creator.
        assertEquals("Ravi", Riders.text(dialog, R.id.name_joiner));
        // Returns the service the dialog shows, so callers can check which cab's fare arrived.
        return Riders.text(dialog, R.id.service);
    }
}
