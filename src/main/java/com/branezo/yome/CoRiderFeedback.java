/*
 * Shows the co-rider feedback screen by inflating its layout in onCreate; the activity adds no
 * listeners or logic of its own.
 */
package com.branezo.yome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public class CoRiderFeedback extends AppCompatActivity  {


    Fragment fragment ;

    String TAG = "MyRides";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corider_feedback);
    }


}
