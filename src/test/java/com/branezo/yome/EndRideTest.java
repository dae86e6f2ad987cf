/*
 * Runs end-of-ride flows against the fake backend using SharedRide fixtures: one test as the
 * ride's creator and one as a joiner. Each test puts the stored user on a started ride, opens
 * EndRide, waits for its fare rows and compares them with the backend's getMyCabPrice answer. It
 * then pays cash, ends the trip and rates each other rider on EndTripFeedBack, which shows one
 * person's rating page at a time in its container. The sounds field counts media sources that
 * ShadowMediaPlayer is asked about, and it starts at zero for each test because JUnit makes a new
 * test instance per method.
 */
package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The end of the ride, fares per rider, paying, ending, and a rating per person. */
@RunWith(RobolectricTestRunner.class)
public class EndRideTest {

    /**
     * Counts calls to the media info provider set in the Before method; checked once the creator
     * has rated both riders.
     */
    private int sounds;

    @Before
    public void sounds() {
        // Robolectric asks this provider about each media source a player uses; the answer gives
        // 400 ms of playback and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds++;
            return new ShadowMediaPlayer.MediaInfo(400, 0);
        });
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The backend's fare for each rider of Ravi's ride, by name. */
    private static JSONObject fares(SharedRide ride) throws Exception {
        // Keys each co-rider's fare record by user_name, so a later rider with the same name would
        // replace an earlier one.
        JSONArray riders = Host.post("getMyCabPrice", "ride_creator_id", ride.ravi.ride).getJSONArray("corider");
        JSONObject byName = new JSONObject();
        for (int i = 0; i < riders.length(); i++) {
            byName.put(riders.getJSONObject(i).getString("user_name"), riders.getJSONObject(i));
        }
        return byName;
    }

    /** Waits for the rating page of the person named, then rates them: stars, a reason tile when low, text; Submit. */
    private static View rate(EndTripFeedBack screen, String name, float stars, int reason, String text) throws Exception {
        // The supplier returns the page's view only when the page shown names this person, so the
        // wait also covers the pager moving on from the previous person.
        View view = SharedRide.waitFor(name + "'s page", () -> {
            Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.container);
            return page != null && page.getView() != null && name.equals(text(page.getView(), R.id.user_name)) ? page.getView() : null;
        });
        ((RatingBar) view.findViewById(R.id.ratingBar)).setRating(stars);
        // Three stars or fewer show the reason tiles and four or five hide them: 2 stars gives
        // VISIBLE, 5 gives GONE.
        assertEquals(stars <= 3 ? View.VISIBLE : View.GONE, view.findViewById(R.id.feed_back_parent).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.submit_feedback).getVisibility());
        // A reason of 0 means no tile is tapped.
        if (reason != 0) {
            view.findViewById(reason).performClick();
            assertTrue(view.findViewById(reason).isSelected());
        }
        ((EditText) view.findViewById(R.id.experience_feed_form)).setText(text);
        view.findViewById(R.id.submit_feedback).performClick();
        // After submit, this page's feedback form is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.feed_bk_parent).getVisibility());
        return view;
    }

    @Test
    public void creatorPaysEachRiderEndsAndRatesThemInTurn() throws Exception {
        // Ride fixture 1001 with the stored user as its creator, cab details set and the ride
        // marked started, so EndRide shows one fare row per joiner.
        SharedRide ride = SharedRide.offered("1001");
        ride.creatorOnRide();
        MyUserDetails details = MyUserDetails.getMyRideDetails(Host.app());
        details.setCabService("uber");
        details.setCabServiceType("UberX");
        MyUserDetails.setMyRideDetails(Host.app(), details);
        RidersBaseModel.setIsStartedRide(true, Host.app());
        EndRide end = (EndRide) SharedRide.open(new Intent(Host.app(), EndRide.class));

        LinearLayout rows = (LinearLayout) end.findViewById(R.id.scroll_layout);
        Host.waitFor("the riders' fares", () -> rows.getChildCount() == 2);
        JSONObject fares = fares(ride);
        View meera = rows.getChildAt(0), arjun = rows.getChildAt(1);
        assertEquals("Meera Nair", text(meera, R.id.trip_joiner_name));
        assertEquals("Cubbon Park", text(meera, R.id.joiner_from));
        assertEquals(fares.getJSONObject("Meera Nair").getString("cost_to_pay"), text(meera, R.id.joiner_price));
        assertEquals(fares.getJSONObject("Arjun Rao").getString("cost_to_pay"), text(arjun, R.id.joiner_price));
        // Each rider gets their own fare, so the two rows must differ.
        assertNotEquals(text(meera, R.id.joiner_price), text(arjun, R.id.joiner_price));
        // The total shown on the screen comes from total_cost in a rider's fare record.
        assertEquals(fares.getJSONObject("Arjun Rao").getString("total_cost"), text(end.getWindow().getDecorView(), R.id.total_cost));

        // Arjun pays cash: his trip ends, Meera's goes on.
        arjun.findViewById(R.id.end_trip_pay_cash).performClick();
        // A paid row hides its payment controls, and the backend marks only that rider's trip as
        // ended.
        Host.waitFor("Arjun's row paid", () -> arjun.findViewById(R.id.payment_layout).getVisibility() == View.GONE);
        assertEquals("1", fares(ride).getJSONObject("Arjun Rao").getString("ended_ride"));
        assertEquals("0", fares(ride).getJSONObject("Meera Nair").getString("ended_ride"));
        assertEquals(View.VISIBLE, meera.findViewById(R.id.payment_layout).getVisibility());

        // Meera left the ride meanwhile: the server refuses her pay-cash, so her row stays unpaid.
        Host.post("setExitRide", "ride_joiner_id", ride.meera.join, "reason_id", "1");
        // Counts the log lines before the tap, so the wait below notices a new answer rather than
        // an earlier one.
        int answers = ShadowLog.getLogsForTag("I am not creator ").size();
        meera.findViewById(R.id.end_trip_pay_cash).performClick();
        Host.waitFor("the server's answer", () -> ShadowLog.getLogsForTag("I am not creator ").size() > answers);
        assertEquals(View.VISIBLE, meera.findViewById(R.id.payment_layout).getVisibility());

        // The end menu item finishes EndRide and opens the feedback screen, which asks for ratings
        // in turn and then starts CreateRide.
        shadowOf(end).clickMenuItem(R.id.end_trip_item);
        EndTripFeedBack feedback = SharedRide.waitFor("the feedback screen", () -> end.isFinishing() ? Host.next(EndTripFeedBack.class) : null);
        rate(feedback, "Meera Nair", 2, R.id.id_1, "Kept us waiting");
        rate(feedback, "Arjun Rao", 5, 0, "");
        assertTrue(feedback.isFinishing());
        Host.next(CreateRide.class);
        // Two media sources were used during this run, and the ride is no longer marked as in
        // progress.
        assertEquals(2, sounds);
        assertFalse(RidersBaseModel.getIsOnRide(Host.app()));
        // Ratings reach the backend asynchronously, so the first is polled for and the second
        // checked after it.
        Host.waitFor("the ratings", () -> "5.0".equals(Host.post("getJoinerById", "ride_joiner_id", ride.arjun.join).getJSONObject("latest_joiner").getString("rating")));
        assertEquals("2.0", Host.post("getJoinerById", "ride_joiner_id", ride.meera.join).getJSONObject("latest_joiner").getString("rating"));
    }

    @Test
    public void joinerPaysOwnFareThenRatesTheCreatorAndTheCoRider() throws Exception {
        // Ride fixture 1002 with the stored user as one joiner, already started.
        SharedRide ride = SharedRide.offered("1002");
        ride.joinerOnRide(ride.meera);
        ride.start();
        MyUserDetails details = MyUserDetails.getMyRideDetails(Host.app());
        details.setCabService("uber");
        MyUserDetails.setMyRideDetails(Host.app(), details);
        EndRide end = (EndRide) SharedRide.open(new Intent(Host.app(), EndRide.class));

        View decor = end.getWindow().getDecorView();
        assertEquals("Ravi Kumar", text(decor, R.id.end_trip_creator));
        LinearLayout rows = (LinearLayout) end.findViewById(R.id.scroll_layout);
        // A joiner sees only their own fare row, while the total comes from the same fare record.
        Host.waitFor("my fare", () -> rows.getChildCount() == 1);
        JSONObject mine = fares(ride).getJSONObject("Meera Nair");
        assertEquals("Meera Nair", text(rows.getChildAt(0), R.id.trip_joiner_name));
        assertEquals(mine.getString("cost_to_pay"), text(rows.getChildAt(0), R.id.joiner_price));
        assertEquals(mine.getString("total_cost"), text(decor, R.id.total_cost));

        // Ravi took Meera's cash already; her own pay-cash still ends her trip.
        Host.post("setEndRide", "ride_creator_id", ride.ravi.ride, "isJoiner", "true", "ride_joiner_id", ride.meera.join);
        // The trip ends through the joiner's own pay-cash tap even though the creator already
        // ended it, and the feedback screen opens.
        rows.getChildAt(0).findViewById(R.id.end_trip_pay_cash).performClick();
        EndTripFeedBack feedback = SharedRide.waitFor("the feedback screen", () -> end.isFinishing() ? Host.next(EndTripFeedBack.class) : null);
        assertEquals("1", fares(ride).getJSONObject("Meera Nair").getString("ended_ride"));
        // The joiner rates the creator first, whose page also shows the ride distance, and then
        // the other co-rider with a reason tile.
        View ravi = rate(feedback, "Ravi Kumar", 4, 0, "Smooth ride");
        assertEquals("4.9 km", text(ravi, R.id.distance));
        rate(feedback, "Arjun Rao", 3, R.id.id_3, "Rude on the phone");
        Host.next(CreateRide.class);
        Host.waitFor("the ratings", () -> "3.0".equals(Host.post("getJoinerById", "ride_joiner_id", ride.arjun.join).getJSONObject("latest_joiner").getString("rating")));
        // Posts the creator's ride again so it turns up in the joiner's search, whose offers carry
        // each creator's ratings.
        Host.post("createMyRideA", "user_id", ride.ravi.id, "from_location", ride.ravi.from, "to_location", ride.ravi.to,
                "from_lat_long", ride.ravi.fromLatLong, "to_lat_long", ride.ravi.toLatLong, "ride_date", "date");
        JSONArray offers = Host.post("getRideCreatorA", "my_user_token", ride.meera.token, "from_lat_long", ride.meera.fromLatLong,
                "to_lat_long", ride.meera.toLatLong).getJSONArray("my_creators");
        String raviRated = null;
        // Keeps the ratings of the creator's offer; the other offers leave the value unchanged.
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i).getJSONObject("creator");
            raviRated = offer.getString("user_name").equals("Ravi Kumar") ? offer.getString("ratings") : raviRated;
        }
        // The creator's rating equals the four stars given above.
        assertEquals("4.0", raviRated);
    }
}
