/*
 * Shows a co-rider's details by hosting CoRidersFragment. onCreate styles the window and toolbar.
 * It then passes three values into the fragment: the co-rider JSON from the launching intent, the
 * stored on-ride flag and a gallery flag set to true. Up and back both finish the activity with a
 * slide animation.
 */
package com.branezo.yome;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

public class CoriderDetails extends
        ActionBarActivity {

    SharedPreferences pref ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corider_details);

        Window window = getWindow();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_theme_color));
            // Sets the shared-element exit transition (also API 21 only), used when this activity
            // launches another with shared elements.
            this.getWindow().setSharedElementExitTransition(TransitionInflater.from(this).inflateTransition(R.transition.shared_transition));
        }



        final Toolbar toolbar = (Toolbar) findViewById(R.id.tToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Null when the launcher added no CoriderJson extra; the value is passed to the fragment
        // unchanged.
        String coriderJson = getIntent().getStringExtra("CoriderJson");

        // The on-ride flag lives in RIDE_SESSION_PREF (RidersBaseModel), false when absent.
        pref = getSharedPreferences("RIDE_SESSION_PREF", MODE_PRIVATE);
        Boolean isOnRide = pref.getBoolean("IS_ON_RIDE", false);

        Boolean galleryView = true;

        // replace rather than add, so when the activity is recreated the new fragment takes the
        // place of the restored one in container_frag instead of stacking on it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_frag, CoRidersFragment.newInstance(coriderJson, isOnRide, galleryView)).commit();
    }








    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;


        switch (item.getItemId()) {
            case android.R.id.home: {

                onBackPressed();

                break;
            }




            default: {
                ret = super.onOptionsItemSelected(item);
            }
        }
        return ret;
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super so the slide animation takes the place of the default exit transition.
        this.overridePendingTransition(R.anim.anim_left, R.anim.anim_right);

    }



}
