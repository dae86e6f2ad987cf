/*
 * Exercises the intro pager and the login that registers the user, with the Graph replies read
 * from a JSON file that GraphData loads. Each test picks its file through a system property.
 * signIn starts a fresh backend, taps login and returns the started intent, and other test classes
 * reuse it. useGraph writes an edited copy of the graph to a temp file and points the property at
 * it, and the @After hook clears the property so later tests read the default data. loginFails
 * checks the failure path: the loading dialog closes, the button stays visible and no screen is
 * started.
 */
package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.branezo.yome.beans.MyUserDetails;
import com.facebook.GraphData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;

/** The intro pager and the Facebook login that registers the user and opens CreateRide. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    /** Signs in as a new user does: the intro's login button, registration, CreateRide's intent. */
    static Intent signIn() throws Exception {
        // Host.startBackend clears earlier tests' static state and starts an empty backend, so
        // each call signs in from scratch even when it is called twice in one test.
        Host.startBackend();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.login_button).performClick();
        Intent next = CreateRideTest.started();
        assertEquals(CreateRide.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @After
    public void defaultGraph() {
        // System properties outlive a test, so without this the next test would read the last temp
        // graph.
        System.clearProperty(GraphData.FILE_PROPERTY);
    }

    @Test
    public void pagesThenLoginRegistersWithProfilePhotos() throws Exception {
        // The pager offers four pages. The page at index 3 is only created once the looper idles,
        // and the support FragmentPagerAdapter tags each fragment as android:switcher:<pager
        // id>:<position>, which is how its text view is found.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView text = (TextView) intro.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":3").getView().findViewById(R.id.intro_text);
        assertEquals(intro.getString(R.string.intro_string_4), text.getText().toString());

        signIn();
        // The login must have logged exactly these four granted permissions, in this order.
        assertTrue(ShadowLog.getLogsForTag("IntroActivity").toString()
                .contains("granted=[email, public_profile, user_about_me, user_photos]"));
        SharedPreferences pref = Host.app().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        MyUserDetails user = MyUserDetails.getMyRideDetails(Host.app());
        // The user id held in the details must match the one registration saved in MyPref.
        assertEquals(pref.getString("user_id", null), user.getUserId());
        assertEquals("Asha", user.getUserName());
        assertEquals("100000000000001", user.getFbUserId());
        // The gallery holds four photo URLs in album order; the check on index 3 pins the last
        // one.
        assertEquals(4, user.getGalleryImageList().size());
        assertEquals("https://example.org/fb/photos/300000000000004/source.jpg", user.getGalleryImageList().get(3));
        // The backend keeps the gallery and the first photo as the profile (seen by another device).
        JSONObject ride = Host.post("createMyRideA", "my_user_token", pref.getString("usertoken", ""),
                "from_lat_long", "12.97,77.59", "to_lat_long", "12.93,77.62");
        // createMyRideA must report status "true" before the route search made with another token
        // can list this ride.
        assertEquals("true", ride.getString("status"));
        JSONObject mine = Host.post("getRideCreatorA", "my_user_token", "other", "from_lat_long", "12.97,77.59",
                "to_lat_long", "12.93,77.62").getJSONArray("my_creators").getJSONObject(0).getJSONObject("creator");
        assertEquals(user.getGalleryImageString(), mine.getString("image_path"));
        assertEquals("https://example.org/fb/photos/300000000000001/source.jpg", mine.getString("user_profile"));
    }

    @Test
    public void registersWithoutProfileAlbumOrWithEmptyOne() throws Exception {
        // albums and paths are references into graph itself, so the edits below change what
        // useGraph writes.
        JSONObject graph = GraphData.load();
        JSONObject paths = graph.getJSONObject("paths");
        JSONArray albums = paths.getJSONObject("100000000000001/albums").getJSONArray("data");
        // An empty profile album: registered, no gallery.
        paths.put("200000000000001/photos", new JSONObject().put("data", new JSONArray()));
        // The temp file is written before signIn, because GraphData reads the property during the
        // login.
        useGraph(graph);
        signIn();
        assertTrue(MyUserDetails.getMyRideDetails(Host.app()).getGalleryImageList().isEmpty());

        // Albums, none of type "profile": registered with the defaults.
        albums.remove(0);
        // The rewritten graph still carries the empty photos entry set above, as well as the
        // removed album.
        useGraph(graph);
        // MyPref is cleared so that the non-empty usertoken checked below can only come from this
        // second registration.
        Host.app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().clear().commit();
        signIn();
        assertFalse(Host.app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("usertoken", "").isEmpty());
        assertEquals("Asha", MyUserDetails.getMyRideDetails(Host.app()).getUserName());
    }

    @Test
    public void graphErrorOrRefusedRegistrationLetsTheUserLogInAgain() throws Exception {
        // A single backend serves the three failed logins and the final success, because
        // loginFails does not call signIn.
        Host.startBackend();
        JSONObject graph = GraphData.load();
        JSONObject paths = graph.getJSONObject("paths");
        // A failed photos request has no JSON body; an albums request answers a Graph error.
        paths.put("200000000000001/photos", "unavailable");
        useGraph(graph);
        loginFails();
        // The photos entry set above stays in paths, and albums now also answers a Graph error
        // object.
        paths.put("100000000000001/albums", new JSONObject().put("error", new JSONObject().put("message", "expired")));
        useGraph(graph);
        loginFails();
        // The backend refuses a registration without a Facebook id.
        graph = GraphData.load();
        graph.getJSONObject("me").put("id", "");
        useGraph(graph);
        IntroActivity intro = loginFails();

        // Clearing the property returns the login to the default graph. Tapping login again on the
        // last failed screen must then reach CreateRide, which shows the button still works after
        // a failure.
        System.clearProperty(GraphData.FILE_PROPERTY);
        intro.findViewById(R.id.login_button).performClick();
        assertEquals(CreateRide.class.getName(), CreateRideTest.started().getComponent().getClassName());
    }

    /** Taps the login button; the loading dialog goes and the button comes back. */
    private static IntroActivity loginFails() throws Exception {
        final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.login_button).performClick();
        // intro.dialog is the activity's loading dialog. Waiting for it to close means the failure
        // has been handled.
        Host.waitFor("the loading dialog to go", () -> !intro.dialog.isShowing());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.login_button).getVisibility());
        // An empty started-activity queue shows that the failed login opened no screen.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        return intro;
    }

    private static void useGraph(JSONObject graph) throws Exception {
        // Each call writes a new temp file, deleted when the JVM exits, and points the property at
        // its path for GraphData.
        File file = File.createTempFile("graph", ".json");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            out.write(graph.toString());
        }
        System.setProperty(GraphData.FILE_PROPERTY, file.getPath());
    }
}
