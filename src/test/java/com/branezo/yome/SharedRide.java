package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.Backend;

/**
 * A shared ride on the backend replacement: Ravi offers it from MG Road to Koramangala, Meera and
 * Arjun (each with a ride of their own) ride along. The device user's state is left as the app
 * leaves it: signed in (IntroActivity), own ride created (CreateRide), then on the ride.
 */
final class SharedRide {

    static final class Rider {
        final String fbId, name, gender, from, fromLatLong, to, toLatLong;
        String id, token, ride, join, device;

        Rider(String fbId, String name, String gender, String from, String fromLatLong, String to, String toLatLong) {
            this.fbId = fbId;
            this.name = name;
            this.gender = gender;
            this.from = from;
            this.fromLatLong = fromLatLong;
            this.to = to;
            this.toLatLong = toLatLong;
        }

        String profile() {
            return "https://graph.facebook.com/" + fbId + "/picture?type=large";
        }
    }

    final Rider ravi = new Rider("1001", "Ravi Kumar", "male", "MG Road Metro Station", "12.9755,77.6068", "Koramangala", "12.9352,77.6245");
    final Rider meera = new Rider("1002", "Meera Nair", "female", "Cubbon Park", "12.9763,77.5929", "Koramangala", "12.9352,77.6245");
    final Rider arjun = new Rider("1003", "Arjun Rao", "male", "MG Road Metro Station", "12.9755,77.6068", "Forum Mall, Koramangala", "12.9279,77.6271");

    /** Ravi, Meera and Arjun signed up, each with a ride offered; the device user is one of them. */
    static SharedRide offered(String deviceFbId) throws Exception {
        Host.startBackend();
        SharedRide ride = new SharedRide();
        for (Rider r : new Rider[]{ride.ravi, ride.meera, ride.arjun}) {
            r.device = r.fbId.equals(deviceFbId) ? InstanceID.getInstance(Host.app()).getToken(null, null, null) : "device-" + r.fbId;
            offer(r);
        }
        return ride;
    }

    /** A rider signs up and offers their ride. */
    static void offer(Rider r) throws Exception {
        JSONObject user = Host.post("registerUserTest", "user_fb_id", r.fbId, "user_name", r.name, "user_gender", r.gender,
                "user_email", "no email", "user_biodata", "Hi, I am " + r.name, "user_profile", r.profile(),
                "param_gallery", "", "device_token", r.device, "device_name", "a");
        r.id = user.getString("token");
        r.token = user.getString("my_token");
        r.ride = Host.post("createMyRideA", "user_id", r.id, "from_location", r.from, "to_location", r.to,
                "from_lat_long", r.fromLatLong, "to_lat_long", r.toLatLong, "ride_date", "date", "my_user_token", r.token).getString("token");
    }

    /** A joiner asks to ride along in Ravi's ride. */
    void join(Rider r) throws Exception {
        r.join = Host.post("joinMyRide", "user_id", r.id, "ride_creator_id", ravi.ride, "from_location", r.from,
                "to_location", r.to, "from_lat_long", r.fromLatLong, "to_lat_long", r.toLatLong, "started_ride", "0",
                "ended_ride", "0", "ride_date", "date", "ride_session_id", r.ride, "my_user_token", r.token).getString("token");
    }

    /** Ravi accepts a joiner, as his ViewFullProfile does. */
    void accept(Rider r) throws Exception {
        Host.post("acceptRejectJoiner", "my_user_token", ravi.token, "ride_creator_id", ravi.ride, "ride_joiner_id", r.join, "ride_joined", "1");
    }

    /** Ravi starts the ride in a cab, as his EndRide does. */
    void start() throws Exception {
        Host.post("getCabPriceMyTest", "lat", "12.9755", "long", "77.6068", "service", "uber", "service_type", "UberGO", "ride_creator_id", ravi.ride);
    }

    /** The device user signed in and offered their ride. */
    MyUserDetails device(Rider r) {
        Host.app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("usertoken", r.token).putString("user_id", r.id).commit();
        MyUserDetails details = new MyUserDetails();
        details.setUserProfile(r.profile());
        details.setUserBiodata("Hi, I am " + r.name);
        details.setUserName(r.name);
        details.setGender(r.gender);
        details.setUserId(r.id);
        details.setFbUserId(r.fbId);
        details.setFromLocation(r.from);
        details.setFromLatLong(r.fromLatLong);
        details.setToLocation(r.to);
        details.setToLatLong(r.toLatLong);
        details.setRideCreaterId(r.ride);
        MyUserDetails.setMyRideDetails(Host.app(), details);
        RidersBaseModel.setHasRideCreated(true, Host.app());
        return details;
    }

    /** The device is Ravi, who has accepted Meera and Arjun (as his ViewFullProfile leaves it). */
    void creatorOnRide() throws Exception {
        for (Rider r : new Rider[]{meera, arjun}) {
            join(r);
            accept(r);
        }
        Backend.takePushes(ravi.device);
        MyUserDetails details = device(ravi);
        details.setIsCreator(true);
        MyUserDetails.setMyRideDetails(Host.app(), details);
        RidersBaseModel.setIsOnRide(true, Host.app());
    }

    /** The ride screen as accepting a joiner opens it, on the Chat tab. */
    static PageSlideJoinRide pager() throws Exception {
        return (PageSlideJoinRide) open(new Intent(Host.app(), PageSlideJoinRide.class).putExtra("TAB_NO", 3));
    }

    /**
     * The device is a joiner: the other joiner is on the ride already; the device asks to join,
     * Ravi accepts, and the app's own answer path (MyRides, Firebase, the accepted dialog) puts it
     * on the ride.
     */
    PageSlideJoinRide joinerOnRide(Rider me) throws Exception {
        Rider other = me == meera ? arjun : meera;
        join(other);
        accept(other);
        MyUserDetails details = device(me);
        details.setHasRequestedRide(true);
        MyUserDetails.setMyRideDetails(Host.app(), details);
        join(me);
        final Activity myRides = open(new Intent(Host.app(), MyRides.class)
                .putExtra("from_lat_long", me.fromLatLong).putExtra("to_lat_long", me.toLatLong));
        waitForRides(myRides);
        // Kavya offers a ride meanwhile ("new_creator"): Refresh on the snackbar.
        Rider kavya = new Rider("1004", "Kavya Shetty", "female", "Cubbon Park", "12.9763,77.5929", "Koramangala", "12.9352,77.6245");
        kavya.device = "device-1004";
        offer(kavya);
        Host.deliverPushes(me.device);
        Host.waitFor("the snackbar", () -> myRides.findViewById(android.support.design.R.id.snackbar_action) != null);
        myRides.findViewById(android.support.design.R.id.snackbar_action).performClick();
        waitForRides(myRides);
        accept(me);
        Host.waitFor("the accepted dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.got_it) != null;
        });
        // The answer reached the list on screen.
        View list = ((MyRides) myRides).getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals(View.VISIBLE, list.findViewById(R.id.popup).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.got_it).performClick();
        assertTrue(RidersBaseModel.getIsOnRide(Host.app()));
        return Host.next(PageSlideJoinRide.class);
    }

    private static void waitForRides(Activity myRides) throws Exception {
        Host.waitFor("Ravi's ride in the list", () -> {
            View page = ((MyRides) myRides).getSupportFragmentManager().findFragmentById(R.id.container).getView();
            RecyclerView list = page == null ? null : (RecyclerView) page.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
    }

    static Activity open(Intent intent) throws Exception {
        Host.app().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return Host.next();
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
    }

    static <T> T waitFor(String what, final Callable<T> value) throws Exception {
        final Object[] found = new Object[1];
        Host.waitFor(what, () -> (found[0] = value.call()) != null);
        @SuppressWarnings("unchecked")
        T result = (T) found[0];
        return result;
    }
}
