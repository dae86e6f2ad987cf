/*
 * Robolectric tests of chat over Firebase, for the ride chat inside the joiner's pager and for the
 * separate Chat screen. Each test pushes messages into a room with arrives, as another device
 * would. It then waits through SharedRide.waitFor until the RecyclerView shows the expected rows
 * and reads their text. A stubbed MediaPlayer counts sounds and keeps every player, so the tests
 * can check one sound per message and that each player ends.
 */
package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branezo.yome.beans.ChatModel;
import com.firebase.client.Firebase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Chat over Firebase, on the ride and on the Chat screen nothing starts, own and others' messages in their own rows. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Counts calls to the media info provider, one per data source handed to a player, so the
     * tests read it as the number of sounds played.
     */
    private int sounds;
    /**
     * Shadow of each MediaPlayer created, kept so the first test can check that all of them reach
     * END.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds++;
            // Gives every sound a 300 ms duration and no preparation delay; the first test idles
            // exactly 300 ms so playback can finish.
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** A message as another rider's device pushes it into a room. */
    private static void arrives(String room, String senderId, String text) {
        ChatModel message = new ChatModel();
        message.setCurrentDate("");
        message.setSenderId(senderId);
        message.setProfilePicUrl("https://graph.facebook.com/" + senderId + "/picture?type=large");
        message.setSenderDisplayName("no name");
        message.setText(text);
        // push() stores each message under a new child key, so the messages keep the order they
        // were sent in.
        new Firebase(room).push().setValue(message);
    }

    /** Fills a room with 50 messages, as a long chat leaves it. */
    private static void fifty(String room) {
        // Gives "Message 1" through "Message 50", all from sender "12", so the last one read must
        // be "Message 50".
        for (int i = 1; i <= 50; i++) {
            arrives(room, "12", "Message " + i);
        }
    }

    /** The text of the list's last message, once it holds that many. */
    private static String last(RecyclerView list, int count) throws Exception {
        return SharedRide.waitFor(count + " messages", () -> {
            // Returns null until the adapter holds exactly count items; the row text is read only
            // then.
            if (list.getAdapter().getItemCount() != count) {
                return null;
            }
            // Scrolling to the last position lets its row be laid out, since with 50 items it may
            // not be on screen, and findViewHolderForAdapterPosition would give null.
            list.scrollToPosition(count - 1);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(count - 1);
            return row == null ? null : ((TextView) row.itemView.findViewById(R.id.chat_message)).getText().toString();
        });
    }

    private static RecyclerView chatList(Fragment chat) {
        return (RecyclerView) chat.getView().findViewById(R.id.recycle_parent);
    }

    private static void send(View screen, String text) {
        ((EditText) screen.findViewById(R.id.chat_message_edit)).setText(text);
        screen.findViewById(R.id.send_message).performClick();
    }

    /** Waits for the list to show that many rows; returns, per row, its text and "me" or "other". */
    private static String rows(RecyclerView list, int count) throws Exception {
        return SharedRide.waitFor(count + " messages", () -> {
            // Counts laid-out children rather than adapter items, so this helper suits only lists
            // short enough to fit on screen.
            if (list.getChildCount() != count) {
                return null;
            }
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < count; i++) {
                // Own rows start with a TextView and other senders' rows start with another kind
                // of view; that first child decides the "me" or "other" label.
                ViewGroup row = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
                rows.append(row.getChildAt(0) instanceof TextView ? "me:" : "other:")
                        .append(((TextView) row.findViewById(R.id.chat_message)).getText()).append(' ');
            }
            // Two rows give, for example, "other:Leaving in five minutes me:Coming down"; trim
            // drops the trailing space.
            return rows.toString().trim();
        });
    }

    @Test
    public void rideChatShowsOwnAndOthersMessagesWithTheSound() throws Exception {
        SharedRide ride = SharedRide.offered("1002");
        PageSlideJoinRide pager = ride.joinerOnRide(ride.meera);
        // The joiner's pager must open on its fourth page.
        assertEquals(3, pager.pager.getCurrentItem());
        View chat = null;
        for (Fragment page : pager.getSupportFragmentManager().getFragments()) {
            chat = page instanceof ChatFragment ? page.getView() : chat;
        }
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recycle_parent);

        // Sent from the creator's id, so the row must read as another sender's message.
        arrives("https://ride-chat.example/chat/creator-id-" + ride.ravi.ride, ride.ravi.id, "Leaving in five minutes");
        assertEquals("other:Leaving in five minutes", rows(list, 1));
        assertEquals(1, sounds);
        // An empty send must add nothing: the next check still expects two rows and two sounds.
        send(chat, "");
        send(chat, "Coming down");
        assertEquals("other:Leaving in five minutes me:Coming down", rows(list, 2));
        // A send clears the input box.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_message_edit)).getText().toString());
        assertEquals(2, sounds);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    /**
     * The room holds 50 messages before the chat opens.
     */
    @Test
    public void rideChatPastFiftyMessagesAndAfterItsViewIsMadeAgain() throws Exception {
        SharedRide ride = SharedRide.offered("1003");
        String room = "https://ride-chat.example/chat/creator-id-" + ride.ravi.ride;
        fifty(room);
        FragmentManager pages = ride.joinerOnRide(ride.meera).getSupportFragmentManager();
        Fragment chat = null;
        for (Fragment page : pages.getFragments()) {
            chat = page instanceof ChatFragment ? page : chat;
        }
        RecyclerView list = chatList(chat);
        assertEquals("Message 50", last(list, 50));
        send(chat.getView(), "Coming down");
        assertEquals("Coming down", last(list, 51));

        // Its view destroyed and made again, as a pager does, the chat shows the room once.
        pages.beginTransaction().detach(chat).commitNow();
        // Sent while the chat's view is detached.
        arrives(room, ride.ravi.id, "Leaving now");
        pages.beginTransaction().attach(chat).commitNow();
        // The list is looked up again because the reattached view is a new one. It holds 50 items
        // ending with the message sent while detached.
        assertEquals("Leaving now", last(chatList(chat), 50));
        // The old list is still at 51 items, so it got nothing after the detach.
        assertEquals(51, list.getAdapter().getItemCount());
    }

    @Test
    public void chatScreenShowsOwnMessagesInTheirOwnRow() throws Exception {
        Host.forgetEarlierTests();
        Chat chat = Robolectric.buildActivity(Chat.class).setup().get();
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recycle_parent);
        arrives("https://chat-service.example/chat/Creator1", "12", "How can we help?");
        send(chat.getWindow().getDecorView(), "My driver never came");
        assertEquals("other:How can we help? me:My driver never came", rows(list, 2));

        // The home button must finish the screen.
        shadowOf(chat).clickMenuItem(android.R.id.home);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void chatScreenPastFiftyMessagesAndAfterClosing() throws Exception {
        Host.forgetEarlierTests();
        fifty("https://chat-service.example/chat/Creator1");
        ActivityController<Chat> screen = Robolectric.buildActivity(Chat.class).setup();
        RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.recycle_parent);
        assertEquals("Message 50", last(list, 50));
        send(screen.get().getWindow().getDecorView(), "My driver never came");
        assertEquals("My driver never came", last(list, 51));

        screen.pause().stop().destroy();
        arrives("https://chat-service.example/chat/Creator1", "12", "Are you still there?");
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy, the old list stays at 51 items and shows no sign of the message that
        // arrived later.
        assertEquals(51, list.getAdapter().getItemCount());
    }
}
