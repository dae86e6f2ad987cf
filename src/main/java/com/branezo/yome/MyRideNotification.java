/*
 * Shows a join-ride card. Tapping its image opens a borderless dialog on a transparent background,
 * and the dialog's view-profile area starts ViewProfileActivity.
 */
package com.branezo.yome;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.branezo.yome.beans.CoRiders;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class MyRideNotification extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.join_ride_card_layout);

        // The card image is the only entry point to the dialog.
        LinearLayout join_ride=(LinearLayout)findViewById(R.id.join_ride_image);
       join_ride.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               showDialog();
           }
       });
    }
    /**
     * setCancelable(false) stops Back presses and outside taps from closing the dialog; a tap on
     * its view-profile area closes it. Each tap on the card builds and shows a new dialog.
     */
    public void showDialog() {
        final Dialog dialogs = new Dialog(this);
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogs.setContentView(R.layout.my_ride_notification);
        dialogs.setCancelable(false);
        dialogs.show();

        // The lookup works after show() because setContentView has already attached the
        // notification layout to the dialog.
        LinearLayout viewProfile=(LinearLayout)dialogs.findViewById(R.id.view_profile);
        viewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                // ViewProfileActivity shows the joiner given as JSON under "JOINER": the head of
                // the request queue, as Helper.showDialogAcceptReject passes it.
                ArrayList<CoRiders> joiners = CoRiders.getRequestedJoiner(MyRideNotification.this);
                if (joiners != null && !joiners.isEmpty()) {
                    Intent i=new Intent(MyRideNotification.this,ViewProfileActivity.class);
                    i.putExtra("JOINER", new GsonBuilder().create().toJson(joiners.get(0)));
                    MyRideNotification.this.startActivity(i);
                }
            }
        });



    }

}
