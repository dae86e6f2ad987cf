/*
 * Shows the user's own name, bio and profile photo from the stored MyUserDetails, with an Edit
 * menu action that opens EditInfo. The values are read once in onCreate, so changes made in
 * EditInfo appear only when this activity is created again.
 */
package com.branezo.yome;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.branezo.yome.beans.MyUserDetails;
import com.squareup.picasso.Picasso;

public class DrawerViewProfile extends ActionBarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);

        Window window = getWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_theme_color));

        }

        Toolbar t = (Toolbar) findViewById(R.id.tToolbar);
        setSupportActionBar(t);
        // The built-in title is cleared and hidden, so the name appears only through the
        // rider_name TextView in the toolbar.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        MyUserDetails myRideDetails = MyUserDetails.getMyRideDetails(getApplication());

        TextView profileName = (TextView) findViewById(R.id.my_profile_name);
        profileName.setText(myRideDetails.getUserName());

        TextView riderName = (TextView) findViewById(R.id.rider_name);
        // The same name is shown twice: in the toolbar and in the profile body.
        riderName.setText(myRideDetails.getUserName());

        TextView profileBio = (TextView) findViewById(R.id.my_profile_bio);
        profileBio.setText(myRideDetails.getUserBiodata());

        ImageView profileImage = (ImageView) findViewById(R.id.my_profile_image);
        // Picasso fetches the image by URL and fills the view when it arrives.
        Picasso.with(getApplicationContext()).load(myRideDetails.getUserProfile()).into(profileImage);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_ride, menu);
        // Reuses menu_my_ride and relabels its done_item as Edit. onOptionsItemSelected matches on
        // that same id.
        MenuItem menuItem = menu.findItem(R.id.done_item);
        menuItem.setTitle("Edit");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.done_item:
                // EditInfo opens on top of this activity, so Back from it returns here without
                // reloading the shown values.
                Intent i = new Intent(DrawerViewProfile.this, EditInfo.class);
                startActivity(i);
                break;
        }
        // Returns true for every item, including ones not matched above, so none reach the
        // superclass.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super begins finishing and swaps in the slide animations. Up in the toolbar
        // takes this same path.
        overridePendingTransition(R.anim.anim_left, R.anim.anim_right);
    }


}
