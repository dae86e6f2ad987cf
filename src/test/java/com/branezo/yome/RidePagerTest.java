/*
 * Robolectric tests of PageSlideJoinRide's four tabs, and of CreatorsDetail and CoriderDetails,
 * which it opens, from both the creator's and a joiner's side. creatorOnRide and joinerOnRide
 * build those two starting states against the backend; PushTest reuses them. open starts the ride
 * screen on a chosen tab through the TAB_NO extra. page, cards and photos find views inside the
 * screen's fragments by fragment type and child position, so changes to those view trees affect
 * them. The tests follow taps into the detail screens and end with removing a co-rider or a cancel
 * by the creator while the app is behind.
 */
package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import backend.Backend;

/** The ride's tabs (trip, creator, co-riders, chat), CreatorsDetail, CoriderDetails, removing a co-rider. */
@RunWith(RobolectricTestRunner.class)
public class RidePagerTest {

    /** The view of the screen's fragment of that type. */
    static View page(FragmentActivity screen, Class<?> type) {
        // Returns the first attached fragment of the type, or null when there is none; callers
        // then call findViewById on the result.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The co-rider cards of the screen, once there are n. */
    static ViewGroup cards(final FragmentActivity screen, final int n) throws Exception {
        // The fragment is looked up on every check rather than once, and the wait ends when the
        // card container holds exactly n children.
        Host.waitFor(n + " cards", () -> ((ViewGroup) page(screen, CoRidersFragment.class)
                .findViewById(R.id.corider_parent_layout)).getChildCount() == n);
        return (ViewGroup) page(screen, CoRidersFragment.class).findViewById(R.id.corider_parent_layout);
    }

    /** A card's photo pager. */
    static ViewPager photos(View card) {
        // The photo pager is the first child of the card's first child.
        return (ViewPager) ((ViewGroup) ((ViewGroup) card).getChildAt(0)).getChildAt(0);
    }

    /** My ride's screen on the co-rider tab, as its creator with Ravi and Meera on it; returns both. */
    static JSONObject[] creatorOnRide() throws Exception {
        // The returned intent is not needed; Riders.me() is called for the backend, preferences
        // and ride it sets up.
        Riders.me();
        // Ravi's gallery holds two '#'-joined images and Meera's one, which gives the 2 and 1
        // photo counts checked in the detail tests.
        JSONObject ravi = Riders.other("2001", "Ravi", "https://example.org/r1.jpg#https://example.org/r2.jpg");
        JSONObject meera = Riders.other("2002", "Meera", "https://example.org/m1.jpg");
        CreatorAcceptTest.asksToJoin(ravi, null);
        // Both requests are for Asha's ride, the null argument.
        CreatorAcceptTest.asksToJoin(meera, null);
        // Accepted on this device as ViewFullProfile does, which leaves me on my ride as its creator.
        MyUserDetails me = MyUserDetails.getMyRideDetails(Host.app());
        // takePushes drains device-me's queue, so these joiner pushes do not reach the app.
        for (Map<String, String> push : Backend.takePushes("device-me")) {
            if ("joiner".equals(push.get("section"))) {
                // Ravi asked first, so the first joiner push is taken as his and the second as
                // Meera's; that order decides which JSON gets which joiner id.
                Host.post("acceptRejectJoiner", "my_user_token", Riders.token(), "ride_creator_id", me.getRideCreaterId(),
                        "ride_joiner_id", push.get("joiner_id"), "ride_joined", "1");
                (ravi.has("joiner") ? meera : ravi).put("joiner", push.get("joiner_id"));
            }
        }
        // The on-ride flag and isCreator are set by hand, with the details saved back.
        RidersBaseModel.setIsOnRide(true, Host.app());
        me.setIsCreator(true);
        MyUserDetails.setMyRideDetails(Host.app(), me);
        return new JSONObject[] {ravi, meera};
    }

    /** The ride's screen as it opens on a tab. */
    static PageSlideJoinRide open(int tab) {
        // TAB_NO selects the tab the pager opens on; 0 is the trip, 2 the co-riders and 3 the
        // chat.
        return Robolectric.buildActivity(PageSlideJoinRide.class,
                new Intent(Host.app(), PageSlideJoinRide.class).putExtra("TAB_NO", tab)).setup().get();
    }

    /** Me on Ravi's ride (joined from MyRides, accepted, Got it), with Meera on it too; returns Ravi. */
    static JSONObject joinerOnRide() throws Exception {
        // MyRides is kept as a controller so it can be stopped at the end, as Android would do
        // once it finished.
        ActivityController<MyRides> screen = Robolectric.buildActivity(MyRides.class, Riders.me()).setup();
        JSONObject ravi = Riders.other("2001", "Ravi", "https://example.org/r1.jpg#https://example.org/r2.jpg");
        // Meera joins Ravi's ride and is accepted, so she is a co-rider once Asha is on it.
        CreatorAcceptTest.asksToJoin(Riders.register("2002", "Meera", "", "device-2002"), ravi.getString("ride"));
        JoinerAnswerTest.answer(ravi, "1");
        // Refreshing after Ravi's ride exists brings his row into the join list.
        Riders.refresh(screen.get());
        Riders.row(Riders.rows(screen.get(), 1), 0).findViewById(R.id.join_ride_image).performClick();
        // The join is counted once Ravi's stored joined state reads "0".
        Host.waitFor("the join", () -> "0".equals(JoinTest.joined("Ravi")));
        // Ravi accepts Asha's request; gotIt then answers the accept and returns the ride screen
        // it opens.
        JoinerAnswerTest.answer(ravi, "1");
        ravi.put("screen", JoinerAnswerTest.gotIt("Ravi"));
        // MyRides finished: Android stops it.
        screen.pause().stop();
        return ravi;
    }

    @Test
    public void creatorsTabsDetailScreensAndRemovingACoRider() throws Exception {
        creatorOnRide();
        MyUserDetails me = MyUserDetails.getMyRideDetails(Host.app());
        // The creator's view opens on the co-rider tab.
        PageSlideJoinRide ride = open(2);
        // The fourth page, index 3, is the chat.
        assertEquals("Chat", ride.pager.getAdapter().getPageTitle(3));
        ViewGroup cards = cards(ride, 2);
        // Meera is the second card, after Ravi.
        assertEquals("Meera", Riders.text(cards.getChildAt(1), R.id.creator_name));
        ride.pager.setCurrentItem(0);
        // The trip tab's view holds Asha's from-location once the pager is on page 0.
        assertEquals("MG Road", Riders.text(page(ride, TripDetails.class), R.id.trip_from));

        page(ride, CreatorFragment.class).findViewById(R.id.creator_slide_image).performClick();
        CreatorsDetail creator = Host.next(CreatorsDetail.class);
        // Idling lets CreatorsDetail add its fragment before the bio is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Asha rides to work", Riders.text(page(creator, CreatorFragment.class), R.id.creator_bio));
        // Asha's gallery holds two '#'-joined images, so the pager has two pages.
        assertEquals(2, photos(page(creator, CreatorFragment.class)).getAdapter().getCount());

        cards.getChildAt(0).findViewById(R.id.creator_slide_image).performClick();
        CoriderDetails details = Host.next(CoriderDetails.class);
        // CoriderDetails has one gallery card per co-rider: Ravi first, then Meera.
        ViewGroup galleries = cards(details, 2);
        // Child counts show that Ravi's gallery has two photo pages and Meera's one.
        assertEquals(2, photos(galleries.getChildAt(0)).getChildCount());
        assertEquals(1, photos(galleries.getChildAt(1)).getChildCount());

        cards.getChildAt(0).findViewById(R.id.remove_rider).performClick();
        // Only the card being removed shows its spinner while the request runs.
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.progress1).getVisibility());
        assertEquals(View.GONE, cards.getChildAt(1).findViewById(R.id.progress1).getVisibility());
        // Once the reply arrives, Ravi's card is gone and Meera's moves to index 0.
        cards(ride, 1);
        assertEquals("Meera", Riders.text(cards.getChildAt(0), R.id.creator_name));
        assertEquals(1, CoRiders.getMyCorider(Host.app()).length());
        // The backend's count for the ride matches the one stored co-rider.
        assertEquals(1, Host.post("getCorider", "ride_creator_id", me.getRideCreaterId()).getInt("my_corider_count"));
        List<Map<String, String>> told = Backend.takePushes("device-2001");
        // The last push queued for Ravi's device tells him that he was removed, as ride_canceled.
        assertEquals("ride_canceled", told.get(told.size() - 1).get("section"));
    }

    @Test
    public void aTabTappedBeforeTheCoRiderListIsStoredOpens() throws Exception {
        creatorOnRide();
        PageSlideJoinRide ride = open(0);
        // The co-rider answer not yet stored, as on a slow network.
        CoRiders.setCoriderProfile(Host.app(), null);
        ((ViewGroup) ((ViewGroup) ride.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(3).performClick();
        assertEquals(3, ride.pager.getCurrentItem());
        assertFalse(ride.isFinishing());
    }

    @Test
    public void joinersCreatorTabAndCoRiders() throws Exception {
        JSONObject ravi = joinerOnRide();
        // The screen returned by gotIt is the one open on the ride.
        PageSlideJoinRide ride = (PageSlideJoinRide) ravi.get("screen");
        assertEquals("Ravi", Riders.text(page(ride, CreatorFragment.class), R.id.creator_name));
        ViewGroup cards = cards(ride, 2);
        // From the joiner's side only Meera is a co-rider card besides Asha's, and hers is first.
        assertEquals("Meera", Riders.text(cards.getChildAt(0), R.id.creator_name));
        cards.getChildAt(0).findViewById(R.id.creator_slide_image).performClick();
        Host.next(CoriderDetails.class);

        page(ride, CreatorFragment.class).findViewById(R.id.creator_slide_image).performClick();
        CreatorsDetail creator = Host.next(CreatorsDetail.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The creator's bio comes from Ravi's registration, his name plus " rides to work".
        assertEquals("Ravi rides to work", Riders.text(page(creator, CreatorFragment.class), R.id.creator_bio));
        assertEquals(2, photos(page(creator, CreatorFragment.class)).getAdapter().getCount());

        // Ravi cancels while the app is behind: the next screen drops the ride.
        PushTest.inFront(false);
        Host.post("setCancelRide", "ride_creator_id", ravi.getString("ride"));
        Host.deliverPushes("device-me");
        // Tapping it opens MyRides, which should drop the ride; the wait allows for that to happen
        // after the screen opens.
        PushTest.tap(MyRides.class, "ride_canceled");
        Host.waitFor("the ride dropped", () -> !RidersBaseModel.getIsOnRide(Host.app()));
    }
}
