/*
 * Shows a full-screen splash with a fading text block and a background image, and starts fetching
 * the notification token. After four seconds it opens the screen that matches the saved login and
 * ride state, then finishes. The delayed routing is posted on the shared handler so onDestroy can
 * cancel it.
 */
package com.branezo.yome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;
import com.branezo.yome.mylib.NotificationHelper;

public class Splash extends Activity {

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is set on the window before the content view is inflated.
        this.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        test();
        LinearLayout textView = (LinearLayout) findViewById(R.id.splash_text);
        // alphaBy adds 1 to the current alpha over three seconds, so the text fades in when the
        // layout starts it transparent.
        textView.animate().alphaBy(1).setDuration(3000).start();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four and has no alpha, halving the memory
        // used by the full-screen background.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.splash_background, opts);
        View rlayout = findViewById(R.id.splash_parent);
        Drawable d = new BitmapDrawable(bitmap);
        rlayout.setBackground(d);


        NotificationHelper.getGcmTokenInBackground(Splash.this);

        /* After a delay, open the screen matching the user's login and ride state
         * and close this Splash-Screen. */

        handler.postDelayed(new Runnable()

        {
            @Override
            public void run() {
                SharedPreferences settings = getApplicationContext().getSharedPreferences(
                        "MyPref", MODE_PRIVATE);
                // The order of checks matters: no saved token always goes to the intro, and a ride
                // in progress wins over a created ride. A started ride, flagged when a cab is
                // chosen, goes to EndRide; any other ride goes to the join-ride pager on its
                // second tab (index 1).
                String user = settings.getString("usertoken", null);
                Boolean isOnRide = MyUserDetails.getIsOnRide(getApplicationContext());
                Intent intro;
                if (user == null)
                    intro = new Intent(Splash.this, IntroActivity.class);
                else if (isOnRide) {
                    if (MyUserDetails.getIsStartedRide(getApplicationContext())) {
                        intro = new Intent(Splash.this, EndRide.class);
                    } else {
                        intro = new Intent(Splash.this, PageSlideJoinRide.class);
                        intro.putExtra("TAB_NO", 1);
                    }
                } else if (RidersBaseModel.getHasRideCreated(getApplicationContext())) {
                    // A created ride reopens MyRides with the stored pickup and drop coordinates.
                    MyUserDetails myUserDetails = MyUserDetails.getMyRideDetails(getApplicationContext());
                    intro = new Intent(Splash.this, MyRides.class);
                    intro.putExtra("from_lat_long", myUserDetails.getFromLatLong());
                    intro.putExtra("to_lat_long", myUserDetails.getToLatLong());
                } else {
                    intro = new Intent(Splash.this, CreateRide.class);
                }
                Splash.this.startActivity(intro);
                overridePendingTransition(R.anim.pull_in_left, R.anim.pull_in_right);
                Splash.this.finish();
            }
        }, 4000);
    }

    private void test() {
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early cancels the delayed routing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
