/*
 * Tests joining another creator's ride from the MyRides list, checking both the row's button text
 * and the backend's record of the join. joined searches the Riders route with a user's token and
 * returns the ride_joined value of the first creator whose user_name matches, or null when none
 * does. button reads the label inside a row's request button. One test joins one row by tap and
 * another by a right swipe. The other cancels a ride on the backend after the list is drawn, so
 * the tap meets a ride that is gone.
 */
package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branezo.yome.beans.MyUserDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import backend.Backend;

/**
 * Joining a ride from a row's button or a swipe right (from the ride's screen: JoinerAnswerTest);
 * the expired-ride alert.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    /** My join state of the ride on my route of the named creator, as the backend reports it. */
    static String joined(String name) throws Exception {
        // Searches with the token Riders.token() gives for this app's user.
        return joined(Riders.token(), name);
    }

    /** A user's join state of the ride on my route of the named creator; null when not listed. */
    static String joined(String token, String name) throws Exception {
        // Creators are matched by user_name and the first match wins, so two creators with the
        // same name could not be told apart.
        JSONArray rides = Host.post("getRideCreatorA", "my_user_token", token, "from_lat_long", Riders.FROM,
                "to_lat_long", Riders.TO).getJSONArray("my_creators");
        for (int i = 0; i < rides.length(); i++) {
            JSONObject ride = rides.getJSONObject(i).getJSONObject("creator");
            if (ride.getString("user_name").equals(name)) {
                return ride.getString("ride_joined");
            }
        }
        // Null means this user's search no longer lists that creator, as after its ride was
        // cancelled.
        return null;
    }

    /** The text of a row's request button. */
    static String button(View row) {
        // join_ride_image is a ViewGroup whose first child must be the TextView holding the label;
        // any other first child throws ClassCastException.
        return ((TextView) ((ViewGroup) row.findViewById(R.id.join_ride_image)).getChildAt(0)).getText().toString();
    }

    @Test
    public void joinsFromRowButtonAndSwipe() throws Exception {
        MyRides screen = Robolectric.buildActivity(MyRides.class, Riders.me()).setup().get();
        Riders.other("2001", "Ravi", "");
        Riders.other("2002", "Meera", "");
        Riders.refresh(screen);
        RecyclerView list = Riders.rows(screen, 2);

        Riders.row(list, 0).findViewById(R.id.join_ride_image).performClick();
        // A pending join reads as ride_joined "0", and the test polls until the backend reports
        // it.
        Host.waitFor("Ravi's join", () -> "0".equals(joined("Ravi")));
        assertEquals(screen.getString(R.string.waiting_for_response), button(Riders.row(list, 0)));
        // The creator's device must have a push with section joiner as its latest queued push.
        List<Map<String, String>> pushes = Backend.takePushes("device-2001");
        assertEquals("joiner", pushes.get(pushes.size() - 1).get("section"));
        // The app also records locally that this user has a ride request outstanding.
        assertTrue(MyUserDetails.getMyRideDetails(Host.app()).getHasRequestedRide());

        // The true argument makes this a right swipe on the row at index 1, the gesture that
        // joins.
        Riders.swipe(list, 1, true);
        Host.waitFor("Meera's join", () -> "0".equals(joined("Meera")));
        // Rows are looked up again after the swipe rather than reused, and the name check makes
        // sure index 1 is still the expected creator.
        list = Riders.rows(screen, 2);
        assertEquals("Meera", Riders.text(Riders.row(list, 1), R.id.creator_name));
        assertEquals(screen.getString(R.string.waiting_for_response), button(Riders.row(list, 1)));
    }

    @Test
    public void joiningARideThatIsGoneTellsItExpired() throws Exception {
        MyRides screen = Robolectric.buildActivity(MyRides.class, Riders.me()).setup().get();
        JSONObject ravi = Riders.other("2001", "Ravi", "");
        Riders.refresh(screen);
        RecyclerView list = Riders.rows(screen, 1);
        // The ride is cancelled on the backend after the list was drawn, so its row is still shown
        // when it is tapped.
        Host.post("setCancelRide", "ride_creator_id", ravi.getString("ride"));

        Riders.row(list, 0).findViewById(R.id.join_ride_image).performClick();
        Host.waitFor("the alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("This ride seems to have expired, please join another ride", message.getText().toString());
        // The failed join leaves no entry, so the search no longer lists that creator for this
        // user.
        assertEquals(null, joined("Ravi"));
    }
}
