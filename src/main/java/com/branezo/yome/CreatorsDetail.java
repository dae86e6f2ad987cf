/*
 * Full-screen detail page for a ride creator. It is opened with the creator's JSON in the
 * "CreatorJson" extra, shows that JSON's userName in the toolbar, and hosts a CreatorFragment in
 * gallery mode. It passes along the stored on-ride flag, and the fragment uses that flag to pick
 * its own data source.
 */
package com.branezo.yome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatorsDetail extends ActionBarActivity {
    private MyPagerAdapter adapter;
    SharedPreferences pref;

    public String intentData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creators_detail);

        Window window = getWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_theme_color));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Sets the shared-element exit transition used when this activity launches
                // another. This is available only from API 21.
                getWindow().setSharedElementExitTransition(TransitionInflater.from(this).inflateTransition(R.transition.shared_transition));
            }

        }

        Toolbar t = (Toolbar) findViewById(R.id.tToolbar);
        setSupportActionBar(t);

        TextView riderName = (TextView) findViewById(R.id.rider_name);

        // Must come after setSupportActionBar, because getSupportActionBar returns the toolbar
        // installed there.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

                Intent intentgetting=getIntent();
                String creatorData= intentgetting.getStringExtra("CreatorJson");


         pref = getSharedPreferences("RIDE_SESSION_PREF",MODE_PRIVATE);
        // Read from the ride session store (RidersBaseModel) and false when absent. False makes
        // the fragment parse creatorData instead of using stored details.
        Boolean isOnRide = pref.getBoolean("IS_ON_RIDE",false);
        // Always gallery mode here, so the fragment shows the swipeable pager instead of the
        // clickable single image.
        Boolean galleryViewPager = true;

        try {
            // A missing or malformed extra only leaves the toolbar name blank; the fragment still
            // receives the same string.
            JSONObject creatorJson = new JSONObject(creatorData);
            riderName.setText(creatorJson.getString("userName"));
        } catch (JSONException e) {
            Log.e("creator Detail",e.getMessage());
        }


        // replace swaps out any fragment already in container_frag, including one the manager
        // restored after a recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_frag, CreatorFragment.newInstance(creatorData, isOnRide, galleryViewPager))
                .commit();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up in the toolbar behaves exactly like Back, including the slide animation.
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_left, R.anim.anim_right);
    }


}
