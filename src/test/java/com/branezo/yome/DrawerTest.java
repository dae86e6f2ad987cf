/*
 * Opens the signed-in ride-creation screen and walks each drawer entry by its position in the
 * drawer list, checking the screen that each tap starts. As these tests use them, positions 0 to 4
 * are trips, settings, profile, feedback and about. The profile tests continue into EditInfo,
 * whose gallery_parent holds one slot per gallery image: child 0 of a slot is its picture, which
 * opens the album picker when the slot is empty, and child 1 removes that slot's image. Gallery
 * edits are saved to the stored user details as they happen, and the done menu item restarts
 * CreateRide.
 */
package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RecentLocation;
import com.branezo.yome.mylib.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The drawer: My Trips, Settings, the profile (edit, gallery photo pick), Feedback, About. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreateRideTest.AnsweringGeocoder.class)
public class DrawerTest {

    @Before
    public void setUp() {
        // signedIn waits until the from field shows the address, so each test needs an answering
        // geocoder and a GPS fix.
        CreateRideTest.locate(true, CreateRideTest.ADDRESS);
    }

    private static CreateRide signedIn() throws Exception {
        return CreateRideTest.open(IntroTest.signIn(), CreateRideTest.ADDRESS);
    }

    /**
     * Taps the drawer row at this position and returns the screen that tap started.
     */
    private static Activity drawer(CreateRide screen, int position) throws Exception {
        ((LinearLayout) screen.findViewById(R.id.drawer_list)).getChildAt(position).performClick();
        return Host.next();
    }

    /**
     * Picks the slot by its index in gallery_parent and then the child inside that slot (0 for the
     * picture, 1 for the remove control).
     */
    private static View slot(Activity edit, int slot, int child) {
        return ((ViewGroup) ((ViewGroup) edit.findViewById(R.id.gallery_parent)).getChildAt(slot)).getChildAt(child);
    }

    @Test
    public void tripsSettingsFeedbackAndAbout() throws Exception {
        // Stores two recent destinations; the trips list shows them newest first, so Whitefield is
        // at index 0.
        for (String place : new String[] {"Koramangala", "Whitefield"}) {
            RecentLocation recent = new RecentLocation();
            recent.setToLocation(place);
            new RecentLocation().setRecentLocation(Host.app(), recent);
        }
        CreateRide screen = signedIn();
        final RecyclerView trips = (RecyclerView) drawer(screen, 0).findViewById(R.id.album_recycler_view);
        Host.waitFor("trips", () -> trips.getChildCount() == 2);
        assertEquals("Whitefield", CreateRideTest.text(trips.getChildAt(0), R.id.trip_to_location));

        // Notifications start enabled, and one tap on the switch turns off the stored setting that
        // Helper reads.
        SwitchCompat notifications = (SwitchCompat) drawer(screen, 1).findViewById(R.id.notification_switch);
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertFalse(Helper.isEnableDisableNotification(Host.app()));

        // A submitted feedback brings the thanks toast and empties the text field.
        Activity feedback = drawer(screen, 3);
        final EditText text = (EditText) feedback.findViewById(R.id.feed_back);
        text.setText("The pickup point was easy to find");
        feedback.findViewById(R.id.submit_feed_back).performClick();
        Host.waitFor("the thanks", () -> "Thank you for your feed back".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text.getText().toString());

        // The about screen's link opens with ACTION_VIEW.
        drawer(screen, 4).findViewById(R.id.yome_com).performClick();
        assertEquals(Intent.ACTION_VIEW, CreateRideTest.started().getAction());
    }

    @Test
    public void profileEditsBioAndAddsAnAlbumPhoto() throws Exception {
        CreateRide screen = signedIn();
        Activity profile = drawer(screen, 2);
        assertEquals("Asha", CreateRideTest.text(profile, R.id.my_profile_name));
        // The bio shown on the profile equals the stored one and is carried into the edit screen.
        String bio = MyUserDetails.getMyRideDetails(Host.app()).getUserBiodata();
        assertEquals(bio, CreateRideTest.text(profile, R.id.my_profile_bio));
        shadowOf(profile).clickMenuItem(R.id.done_item);
        EditInfo edit = Host.next(EditInfo.class);
        assertEquals(bio, CreateRideTest.text(edit, R.id.edit_about));
        // Removing slot 3's image leaves it empty, and a tap on the empty slot opens the album
        // picker.
        slot(edit, 3, 1).performClick();
        slot(edit, 3, 0).performClick();

        // The picker lists three albums and the third is the one opened; the second of its three
        // photos is picked, which returns to EditInfo.
        final RecyclerView albums = (RecyclerView) Host.next(Album.class).findViewById(R.id.album_recycler_view);
        Host.waitFor("albums", () -> albums.getChildCount() == 3);
        assertEquals("Weekend Trips", CreateRideTest.text(albums.getChildAt(2), R.id.album_name));
        albums.getChildAt(2).performClick();
        final GridView photos = (GridView) Host.next(GalleryImages.class).findViewById(R.id.test);
        Host.waitFor("photos", () -> photos.getChildCount() == 3);
        photos.getChildAt(1).performClick();

        edit = Host.next(EditInfo.class);
        // The source URL the fake backend gives for that picked photo.
        String picked = "https://example.org/fb/photos/300000000000009/source.jpg";
        // Slot 3 is filled again, so its remove control is shown once more.
        assertEquals(View.VISIBLE, slot(edit, 3, 1).getVisibility());
        ((EditText) edit.findViewById(R.id.edit_about)).setText("Cycles to work when it is dry");
        // Done saves the new bio and the gallery, with the picked photo at index 3 of four, and
        // starts CreateRide.
        shadowOf(edit).clickMenuItem(R.id.done_item);
        assertEquals(CreateRide.class.getName(), CreateRideTest.started().getComponent().getClassName());
        MyUserDetails user = MyUserDetails.getMyRideDetails(Host.app());
        assertEquals("Cycles to work when it is dry", user.getUserBiodata());
        assertEquals(picked, user.getGalleryImageList().get(3));
        assertEquals(4, user.getGalleryImageList().size());
    }

    @Test
    public void editInfoKeepsBioSwapsTappedSlotAndRemovesLastImage() throws Exception {
        // This test skips sign-in, so it starts the fake backend itself before storing a user.
        Host.startBackend();
        MyUserDetails user = new MyUserDetails();
        user.setUserName("Asha");
        user.setUserBiodata("Early riser");
        user.setUserProfile("https://example.org/p.jpg");
        // Five gallery images, so the slots shown are full from the start.
        user.setGalleryImage("https://example.org/a.jpg#https://example.org/b.jpg#https://example.org/c.jpg"
                + "#https://example.org/d.jpg#https://example.org/e.jpg");
        MyUserDetails.setMyRideDetails(Host.app(), user);
        EditInfo edit = Robolectric.buildActivity(EditInfo.class).setup().get();

        // Removing slot 0 drops the first image and shifts the rest down; the list is saved at
        // once, and the bio is left as it was.
        slot(edit, 0, 1).performClick();
        user = MyUserDetails.getMyRideDetails(Host.app());
        assertEquals("Early riser", user.getUserBiodata());
        assertEquals(Arrays.asList("https://example.org/b.jpg", "https://example.org/c.jpg",
                "https://example.org/d.jpg", "https://example.org/e.jpg"), user.getGalleryImageList());

        // With four images slot 3 is still filled, so tapping its picture starts no picker.
        slot(edit, 3, 0).performClick();
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
        // Four more removals from slot 0 empty the list, after which slot 0 hides its remove
        // control.
        for (int i = 0; i < 4; i++) {
            slot(edit, 0, 1).performClick();
        }
        assertTrue(MyUserDetails.getMyRideDetails(Host.app()).getGalleryImageList().isEmpty());
        assertEquals(View.GONE, slot(edit, 0, 1).getVisibility());

        // Saving with an empty gallery still restarts CreateRide and keeps the bio; the stored
        // profile photo and gallery are checked after that.
        shadowOf(edit).clickMenuItem(R.id.done_item);
        assertEquals(CreateRide.class.getName(), CreateRideTest.started().getComponent().getClassName());
        user = MyUserDetails.getMyRideDetails(Host.app());
        assertEquals("https://example.org/e.jpg", user.getUserProfile());
        assertTrue(user.getGalleryImageList().isEmpty());
        assertEquals("Early riser", user.getUserBiodata());
    }
}
