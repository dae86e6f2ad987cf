/*
 * Opens, directly through Robolectric, screens that no other screen starts, and checks that each
 * does its own work. PollingActivity's two buttons write a join flag into Firebase.
 * MyRideNotification leads to the profile of a joiner queued by a delivered push,
 * NotificationPopUp's dialogs close, and CoRiderFeedback shows its rating bar. The second test
 * builds a shared ride with SharedRide, so the join push reaches the device through the app's own
 * push handling.
 */
package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.branezo.yome.background.NotificationPopUp;
import com.branezo.yome.beans.CoRiders;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The screens nothing in the app starts still open and do their work when started. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    @Test
    public void pollingScreenRunsItsJoinTransactions() throws Exception {
        Host.forgetEarlierTests();
        PollingActivity polling = Robolectric.buildActivity(PollingActivity.class).setup().get();
        // A one-element array lets the listener, an inner class, hand the node's latest value to
        // the waits below.
        final Object[] node = new Object[1];
        // Listens on the node the screen's buttons write, so each change is seen.
        new Firebase("https://polling-db.example/ride-request/joiner-id-12").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                node[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        // With no server the transactions stay local (their onComplete writes wait for one):
        // "send1" marks the node not joined, "send" then joins it.
        polling.findViewById(R.id.send1).performClick();
        // Firebase hands the node back as a map, so its String form is compared.
        Host.waitFor("not joined", () -> String.valueOf(node[0]).equals("{ride-joined=false}"));
        polling.findViewById(R.id.send).performClick();
        Host.waitFor("joined", () -> String.valueOf(node[0]).equals("{ride-joined=true}"));
    }

    @Test
    public void notificationCardLeadsToTheQueuedJoinerAndFeedbackScreenOpens() throws Exception {
        SharedRide ride = SharedRide.offered("1001");
        // The device takes the creator's stored login and ride.
        ride.device(ride.ravi);
        ride.join(ride.meera);
        // Delivers the joiner push that the join queued for the creator's device.
        Host.deliverPushes(ride.ravi.device);
        // Waits until the push handling has stored the requesting joiner.
        Host.waitFor("Meera queued", () -> CoRiders.getRequestedJoiner(Host.app()) != null);

        MyRideNotification card = Robolectric.buildActivity(MyRideNotification.class).setup().get();
        // The card's join image opens a dialog for the queued joiner.
        card.findViewById(R.id.join_ride_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.view_profile).performClick();
        // View profile both closes the dialog and opens that joiner's profile.
        assertFalse(dialog.isShowing());
        ViewProfileActivity profile = Host.next(ViewProfileActivity.class);
        // The name view is waited for before its text is read.
        Host.waitFor("the profile", () -> profile.findViewById(R.id.joiner_name_profile) != null);
        assertEquals("Meera Nair", ((TextView) profile.findViewById(R.id.joiner_name_profile)).getText().toString());

        // The pop-ups' screen: the profile pop-up closes on its tap, the others on Back.
        NotificationPopUp popUps = Robolectric.buildActivity(NotificationPopUp.class).setup().get();
        popUps.showDialogProfileNotification();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_profile).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Tapping the profile pop-up starts ViewProfileActivity from the pop-ups' screen.
        assertEquals(ViewProfileActivity.class.getName(), Shadows.shadowOf(popUps).getNextStartedActivity().getComponent().getClassName());
        // The other four pop-ups are shown and closed with Back one at a time, so the latest
        // dialog is always the one just shown.
        for (Runnable show : new Runnable[]{popUps::showDialogFareCalculation, popUps::showDialogCoRiderStart,
                popUps::showDialogStartRide, popUps::showDialogExitRide}) {
            show.run();
            ShadowDialog.getLatestDialog().onBackPressed();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        CoRiderFeedback feedback = Robolectric.buildActivity(CoRiderFeedback.class).setup().get();
        // On a freshly opened feedback screen the rating bar is shown and submit is hidden.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.ratingBar).getVisibility());
        assertEquals(View.GONE, feedback.findViewById(R.id.submit_feedback).getVisibility());
    }
}
