/*
 * Shows ride-flow pop-ups from this activity, each method building a title-less Dialog over a
 * transparent window, setting one layout and showing it at once. The profile notification is the
 * only non-cancelable dialog and the only one with a click handler. That handler opens the profile
 * screen using the requested-joiner list that CoRiders keeps in shared preferences. The other four
 * dialogs attach no listeners here, so the user can only cancel them.
 */
package com.branezo.yome.background;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.branezo.yome.R;
import com.branezo.yome.ViewProfileActivity;
import com.branezo.yome.beans.CoRiders;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class NotificationPopUp extends AppCompatActivity {
    public void showDialogProfileNotification(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.my_ride_notification);
        // Back cannot close this dialog, and the view-profile click below is the only place it is
        // dismissed.
        dialog.setCancelable(false);
        dialog.show();

        // The layout must hold a LinearLayout with this id; a missing id gives null and a
        // NullPointerException on the next line.
        LinearLayout viewProfile = (LinearLayout)dialog.findViewById(R.id.view_profile);
        viewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first closes the dialog even when no joiner is stored and nothing is
                // launched.
                dialog.dismiss();
                // ViewProfileActivity shows the joiner given as JSON under "JOINER": the head of
                // the request queue, as Helper.showDialogAcceptReject passes it.
                ArrayList<CoRiders> joiners = CoRiders.getRequestedJoiner(NotificationPopUp.this);
                // getRequestedJoiner gives null when nothing is saved or the saved text fails to
                // parse, and an empty list for a saved "[]". Either case skips the launch.
                if (joiners != null && !joiners.isEmpty()) {
                    Intent intent = new Intent(NotificationPopUp.this, ViewProfileActivity.class);
                    intent.putExtra("JOINER", new GsonBuilder().create().toJson(joiners.get(0)));
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * This and the next three dialogs are cancelable and differ only in their layout.
     */
    public void showDialogFareCalculation(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_calculate_fare);
        dialog.setCancelable(true);
        dialog.show();
    }
    public void showDialogCoRiderStart(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_corider_start_ride);
        dialog.setCancelable(true);
        dialog.show();
    }
    public void showDialogStartRide(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_start_ride);
        dialog.setCancelable(true);
        dialog.show();
    }
    public void showDialogExitRide(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_exit_ride);
        dialog.setCancelable(true);
        dialog.show();
    }
}
