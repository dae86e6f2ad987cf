/*
 * Drives the Search screen as reached from CreateRide. A typed term and a voice result both fill
 * the search bar, and the suggestion list is read from the SearchBox's own child views. Tapping a
 * suggestion is checked for what it leaves behind: the started screen, the stored MyUserDetails
 * and the ride the backend then lists. searchFrom signs in, opens CreateRide and taps a row, and
 * the rows tapped decide whether the pick becomes the destination or the saved home. A third test
 * checks that Search's and SelectTaxi's progress indicators go away when a search finds nothing or
 * every request answers false.
 */
package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branezo.yome.background.Config;
import com.branezo.yome.beans.MyUserDetails;
import com.quinny898.library.persistentsearch.SearchBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Search's autocomplete, voice result and picked place → destination or saved home → ride. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = CreateRideTest.AnsweringGeocoder.class)
public class SearchTest {

    /**
     * Intent returned by the sign-in in searchFrom; the home test reuses it to reopen CreateRide
     * and read the saved home back.
     */
    private Intent createRide;

    @Before
    public void setUp() {
        // Every test opens CreateRide at CreateRideTest.ADDRESS, so the same locate call runs
        // first for all of them.
        CreateRideTest.locate(true, CreateRideTest.ADDRESS);
    }

    /** Signs in, opens CreateRide and taps one of its rows, which opens Search. */
    private Search searchFrom(int row) throws Exception {
        createRide = IntroTest.signIn();
        // Opens CreateRide with the signed-in intent; the row tapped next picks which entry the
        // Search result fills.
        CreateRide screen = CreateRideTest.open(createRide, CreateRideTest.ADDRESS);
        screen.findViewById(row).performClick();
        // Expects the click to have started a Search and hands that activity back.
        return Host.next(Search.class);
    }

    /**
     * Reaches into the SearchBox layout by position: child 0 of the box is the bar, and these
     * tests use its child 1 as the text field, child 2 as the progress indicator and child 3 as
     * the voice button. A layout change in the library shifts these indexes.
     */
    private static View bar(Activity search, int child) {
        return ((ViewGroup) ((SearchBox) search.findViewById(R.id.searchbox)).getChildAt(0)).getChildAt(child);
    }

    /**
     * Child 1 of the SearchBox holds the suggestion rows. The wait returns only once the list is
     * shown and has at least one row, since suggestions arrive after the term is looked up.
     */
    private static LinearLayout results(Activity search) throws Exception {
        final LinearLayout results = (LinearLayout) ((SearchBox) search.findViewById(R.id.searchbox)).getChildAt(1);
        Host.waitFor("results", () -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 0);
        return results;
    }

    /**
     * A suggestion row's child 1 is the TextView with the place's full name.
     */
    private static String title(View row) {
        return ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString();
    }

    @Test
    public void typedPlaceBecomesTheDestinationOfANewRide() throws Exception {
        // toLocationParent is the destination row, so the picked place should become the new
        // ride's destination.
        Search search = searchFrom(R.id.toLocationParent);
        ((EditText) bar(search, 1)).setText("kora");
        LinearLayout results = results(search);
        assertEquals("Koramangala, Bengaluru, Karnataka, India", title(results.getChildAt(0)));
        // A later term that finds nothing leaves the shown suggestions, and they still pick their place.
        ((EditText) bar(search, 1)).setText("zzqx");
        // Waits for the indicator to go, meaning the lookup for the new term has finished, before
        // checking that the old rows were kept.
        Host.waitFor("the spinner off", () -> bar(search, 2).getVisibility() == View.GONE);
        assertEquals("Koramangala, Bengaluru, Karnataka, India", title(results.getChildAt(0)));
        results.getChildAt(0).performClick();

        // The pick starts MyRides carrying the place's coordinates as to_lat_long.
        Intent myRides = CreateRideTest.started();
        assertEquals(MyRides.class.getName(), myRides.getComponent().getClassName());
        assertEquals("12.9352,77.6245", myRides.getStringExtra("to_lat_long"));
        MyUserDetails user = MyUserDetails.getMyRideDetails(Host.app());
        // Only the part of the full name before the first comma is kept as the stored destination.
        assertEquals("Koramangala", user.getToLocation());
        // A destination pick leaves the saved home untouched.
        assertNull(user.getHomeLatLong());
        // Asks the backend for rides on the route from FROM to the picked point. "other" matches
        // no user token, since Backend issues random UUIDs, so the signed-in user's own ride is
        // not filtered out. Its to_location shows that Search created the ride on the backend.
        assertEquals("Koramangala", Host.post("getRideCreatorA", "my_user_token", "other",
                "from_lat_long", CreateRideTest.FROM, "to_lat_long", "12.9352,77.6245").getJSONArray("my_creators")
                .getJSONObject(0).getJSONObject("creator").getString("to_location"));
    }

    @Test
    public void spokenPlaceAfterHomeRowIsSavedAsHomeAndShownOnCreateRide() throws Exception {
        // Search is opened from the office row, but the home row tapped inside Search decides
        // which place gets saved.
        Search search = searchFrom(R.id.add_office_layout);
        search.findViewById(R.id.search_home_layout).performClick();
        // Child 3 of the bar is the voice button; it is expected to start speech recognition for a
        // result.
        bar(search, 3).performClick();
        Intent voice = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        // Answers with two candidates; only the first is expected to land in the search field.
        shadowOf(search).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("whitefield", "white field"))));
        assertEquals("whitefield", ((EditText) bar(search, 1)).getText().toString());
        LinearLayout results = results(search);
        assertEquals("Whitefield, Bengaluru, Karnataka, India", title(results.getChildAt(0)));
        results.getChildAt(0).performClick();

        // Saving a home still ends in a started screen whose to_lat_long is the picked point.
        assertEquals("12.9698,77.75", CreateRideTest.started().getStringExtra("to_lat_long"));
        MyUserDetails user = MyUserDetails.getMyRideDetails(Host.app());
        assertEquals("Whitefield", user.getHomeAddress());
        assertEquals("12.9698,77.75", user.getHomeLatLong());
        // The office entry stays empty, even though its row opened Search.
        assertNull(user.getOfficeLatLong());
        // Reopens CreateRide with the saved sign-in intent to check that it reads the home from
        // storage.
        CreateRide screen = CreateRideTest.open(createRide, CreateRideTest.ADDRESS);
        assertEquals("Whitefield", CreateRideTest.text(screen, R.id.add_home));
    }

    @Test
    public void spinnersStopWhenNothingComesBack() throws Exception {
        // This Search is built without the sign-in flow. The backend is therefore started
        // directly, and MyUserDetails gets only a start point.
        Host.startBackend();
        MyUserDetails user = new MyUserDetails();
        user.setFromLatLong(CreateRideTest.FROM);
        MyUserDetails.setMyRideDetails(Host.app(), user);
        Search search = Robolectric.buildActivity(Search.class,
                new Intent(Host.app(), Search.class).putExtra("type", "new_location")).setup().get();
        ((EditText) bar(search, 1)).setText("zzqx");
        // A term with no matches must still hide the indicator.
        Host.waitFor("Search's spinner off", () -> bar(search, 2).getVisibility() == View.GONE);

        // Config.URL is static, so its value is kept here to be put back once SelectTaxi has been
        // checked.
        String url = Config.URL;
        Config.URL = url + "unknown"; // every action unknown: {"status":"false"}, no cab list
        // SelectTaxi loads its cab list on setup. The wait checks that its progress bar is hidden
        // even though that load gets no list.
        SelectTaxi taxi = Robolectric.buildActivity(SelectTaxi.class).setup().get();
        Host.waitFor("SelectTaxi's spinner off", () -> taxi.findViewById(R.id.progress1).getVisibility() == View.GONE);
        // Puts the base URL back for whatever runs next.
        Config.URL = url;
    }
}
