package com.branezo.yome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.branezo.yome.background.Config;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The two sides of a shared ride: the device's user, registered with the backend replacement and
 * left with a ride on FROM→TO as sign-in and CreateRide leave it, and other users (their devices act
 * through Host.post) with rides on the same route.
 */
final class Riders {

    static final String FROM = "12.9763,77.5929";
    static final String TO = "12.9352,77.6245";

    private Riders() {
    }

    /** Registers a user as IntroActivity does; the reply holds my_token and token (the user id). */
    static JSONObject register(String fbId, String name, String gallery, String device) throws Exception {
        return Host.post("registerUserTest", "user_fb_id", fbId, "user_name", name, "user_email", fbId + "@example.org",
                "user_gender", "male", "user_biodata", name + " rides to work", "user_profile",
                "https://example.org/" + fbId + ".jpg", "param_gallery", gallery, "device_token", device);
    }

    /** A fresh backend and the device's user (Asha) with a ride on FROM→TO; returns MyRides' intent. */
    static Intent me() throws Exception {
        Host.startBackend();
        Config.GCM_ID = "device-me";
        JSONObject user = register("1001", "Asha", "https://example.org/a1.jpg#https://example.org/a2.jpg", Config.GCM_ID);
        Host.app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("usertoken", user.getString("my_token"))
                .putString("user_id", user.getString("token")).commit();
        MyUserDetails me = new MyUserDetails();
        me.setUserId(user.getString("token"));
        me.setUserName("Asha");
        me.setGender("female");
        me.setUserBiodata("Asha rides to work");
        me.setUserProfile("https://example.org/1001.jpg");
        me.setGalleryImage("https://example.org/a1.jpg#https://example.org/a2.jpg");
        me.setFromLocation("MG Road");
        me.setToLocation("Koramangala");
        me.setFromLatLong(FROM);
        me.setToLatLong(TO);
        me.setRideCreaterId(ride(user.getString("my_token"), "MG Road", FROM));
        MyUserDetails.setMyRideDetails(Host.app(), me);
        RidersBaseModel.setHasRideCreated(true, Host.app());
        return new Intent(Host.app(), MyRides.class).putExtra("from_lat_long", FROM).putExtra("to_lat_long", TO);
    }

    /** The device user's token, as sign-in stored it. */
    static String token() {
        return Host.app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("usertoken", null);
    }

    /** Creates a ride to Koramangala as CreateRide posts it; returns the ride id. */
    static String ride(String token, String from, String fromLatLong) throws Exception {
        return Host.post("createMyRideA", "my_user_token", token, "from_location", from, "to_location", "Koramangala",
                "from_lat_long", fromLatLong, "to_lat_long", TO, "ride_date", "date").getString("token");
    }

    /** Another user with a ride on my route: the reply of registerUserTest, "fb" (its device is "device-" + fb), "ride". */
    static JSONObject other(String fbId, String name, String gallery) throws Exception {
        JSONObject user = register(fbId, name, gallery, "device-" + fbId).put("fb", fbId);
        return user.put("ride", ride(user.getString("my_token"), name + "'s street", "12.9770,77.5935"));
    }

    /** The join list of the screen once it shows n rows. */
    static RecyclerView rows(final Activity screen, final int n) throws Exception {
        Host.waitFor(n + " rows", () -> {
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
            return list.getAdapter().getItemCount() == n && !list.isLayoutRequested() && !list.hasPendingAdapterUpdates();
        });
        return (RecyclerView) screen.findViewById(R.id.recyclerView);
    }

    /** Pulls the join list down: its refresh layout calls its listener, as at the end of the pull. */
    static void refresh(Activity screen) throws Exception {
        final SwipeRefreshLayout layout = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh_container);
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        Host.waitFor("the refresh", () -> !layout.isRefreshing());
    }

    /** The row at a position of the list, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Swipes a row of the list by the finger, most of the list's width to the right (or left). */
    static void swipe(RecyclerView list, int position, boolean right) {
        View child = row(list, position);
        float x = list.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        float dx = (right ? 0.4f : -0.4f) * list.getWidth();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + 1.5f * dx * i / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + 1.5f * dx, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Whether a view under root shows the text. */
    static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
