package com.branezo.yome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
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
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 13 (and 15, the Chat screen nothing starts): chat over Firebase, own and others' messages in their own rows. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private int sounds;

    @Before
    public void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds++;
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
    }

    /** A message as another rider's device pushes it into a room. */
    private static void arrives(String room, String senderId, String text) {
        ChatModel message = new ChatModel();
        message.setCurrentDate("");
        message.setSenderId(senderId);
        message.setProfilePicUrl("https://graph.facebook.com/" + senderId + "/picture?type=large");
        message.setSenderDisplayName("no name");
        message.setText(text);
        new Firebase(room).push().setValue(message);
    }

    private static void send(View screen, String text) {
        ((EditText) screen.findViewById(R.id.chat_message_edit)).setText(text);
        screen.findViewById(R.id.send_message).performClick();
    }

    /** Waits for the list to show that many rows; returns, per row, its text and "me" or "other". */
    private static String rows(RecyclerView list, int count) throws Exception {
        return SharedRide.waitFor(count + " messages", () -> {
            if (list.getChildCount() != count) {
                return null;
            }
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < count; i++) {
                ViewGroup row = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
                rows.append(row.getChildAt(0) instanceof TextView ? "me:" : "other:")
                        .append(((TextView) row.findViewById(R.id.chat_message)).getText()).append(' ');
            }
            return rows.toString().trim();
        });
    }

    @Test
    public void rideChatShowsOwnAndOthersMessagesWithTheSound() throws Exception {
        SharedRide ride = SharedRide.offered("1002");
        PageSlideJoinRide pager = ride.joinerOnRide(ride.meera);
        assertEquals(3, pager.pager.getCurrentItem());
        View chat = null;
        for (Fragment page : pager.getSupportFragmentManager().getFragments()) {
            chat = page instanceof ChatFragment ? page.getView() : chat;
        }
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recycle_parent);

        arrives("https://ride-chat.example/chat/creator-id-" + ride.ravi.ride, ride.ravi.id, "Leaving in five minutes");
        assertEquals("other:Leaving in five minutes", rows(list, 1));
        assertEquals(1, sounds);
        send(chat, "");
        send(chat, "Coming down");
        assertEquals("other:Leaving in five minutes me:Coming down", rows(list, 2));
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_message_edit)).getText().toString());
        assertEquals(2, sounds);
    }

    @Test
    public void chatScreenShowsOwnMessagesInTheirOwnRow() throws Exception {
        SharedRide.clearFirebase();
        Chat chat = Robolectric.buildActivity(Chat.class).setup().get();
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recycle_parent);
        arrives("https://chat-service.example/chat/Creator1", "12", "How can we help?");
        send(chat.getWindow().getDecorView(), "My driver never came");
        assertEquals("other:How can we help? me:My driver never came", rows(list, 2));

        shadowOf(chat).clickMenuItem(android.R.id.home);
        assertTrue(chat.isFinishing());
    }
}
