/*
 * Runs a ride's group chat inside a fragment hosted by PageSlideJoinRide, whose static activity
 * field supplies every context used here. onCreateView reads the stored user details and picks the
 * room from the creator's id. It then attaches a child listener, capped at the last 50 messages,
 * that appends each added ChatModel and plays a sound. The send button pushes non-empty text with
 * the user's id and picture, and that message comes back through onChildAdded. onStart and onStop
 * pair a connection listener that only logs.
 */
package com.branezo.yome;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.branezo.yome.adapter.ChatAdapter;
import com.branezo.yome.beans.ChatModel;
import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.Creators;
import com.branezo.yome.beans.MyUserDetails;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends Fragment {

    private Firebase mFirebaseRef;
    private ValueEventListener mConnectedListener;
    private ChildEventListener mListener ;

    private final static String FIREBASE_URL ="https://ride-chat.example";
    private Query mRef;
    /**
     * Static, so all instances share it; it is overwritten with the current user id each time a
     * view is created.
     */
    public static String MY_USER_ID;
    String TAG = "ComplaintChat";
    MyUserDetails myUserDetails;

    /**
     * The arguments bundle stays empty; the fragment reads all of its inputs from stored user
     * details.
     */
    public static ChatFragment newInstance() {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only logs whether the host activity is set. The code below uses it either way, so
        // PageSlideJoinRide.activity must be assigned before this view is created.
        if(PageSlideJoinRide.activity != null){
            Log.e("chat frag", "is not null");
        }else{
            Log.e("chat frag", "is null");
        }


        Firebase.setAndroidContext(PageSlideJoinRide.activity);
        myUserDetails = MyUserDetails.getMyRideDetails(PageSlideJoinRide.activity);
        myUserDetails.getRideCreaterId();
        MY_USER_ID = myUserDetails.getUserId();



        // The chat room of a ride is keyed by the id of the ride's creator
        if(myUserDetails.getIsCreator() == true){
            mFirebaseRef = new Firebase(FIREBASE_URL).child("chat").child("creator-id-"+myUserDetails.getRideCreaterId());

        }else{
            // A rider who did not create the ride takes the creator's id from stored co-rider
            // data, so creator and riders end up in the same room.
            Creators creators = CoRiders.getMyRideCreator(PageSlideJoinRide.activity);
            mFirebaseRef = new Firebase(FIREBASE_URL).child("chat").child("creator-id-"+creators.getRideCreaterId());

        }


        View complaintView = inflater.inflate(R.layout.complaint_chat, container, false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(PageSlideJoinRide.activity);
        final RecyclerView card = (RecyclerView) complaintView.findViewById(R.id.recycle_parent);
        card.setLayoutManager(layoutManager);

                card.setHasFixedSize(true);


        final List<ChatModel> chatList = new ArrayList<>();
        final ChatAdapter pageAdapter = new ChatAdapter(chatList, PageSlideJoinRide.activity);
        card.setAdapter(pageAdapter);


        // Only the last 50 children in key order arrive. Push keys sort by creation time, so the
        // newest 50 messages are shown, and each later one as it is sent.
        mRef = mFirebaseRef.limitToLast(50);

        mListener = mRef.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Log.d(TAG, "chat Data is added " + dataSnapshot.toString());
                Gson gson = new Gson();
                try{
                    ChatModel model = dataSnapshot.getValue(ChatModel.class);

                    chatList.add(model);
                    pageAdapter.notifyDataSetChanged();
                    card.scrollToPosition(chatList.size()-1);
                    // Creates a MediaPlayer per message, released when its sound ends. The sound
                    // therefore also plays for each existing message delivered when the listener
                    // first attaches.
                    MediaPlayer mPlay = MediaPlayer.create(PageSlideJoinRide.activity, R.raw.chat_sound);
                    mPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mPlay.start();


                }catch (Exception e){
                    Log.e(TAG, "error adding chat" + e.getMessage());
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Changed children are only logged, not applied to the list.
                String key = dataSnapshot.getKey();
                Log.d(TAG, "chat Data is changed" );


            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Removed children are only logged, not applied to the list.
                Log.d(TAG, "chat Data is removed" );
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                Log.d(TAG, "chat Data is moved" );
            }


            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.e("FirebaseListAdapter", "Listen was cancelled, no more updates will occur");
            }


        });


        final EditText chatMessage = (EditText) complaintView.findViewById(R.id.chat_message_edit);
        LinearLayout sendMessage = (LinearLayout) complaintView.findViewById(R.id.send_message);

        // Turns off the click sound, so the only audio on send is the message sound that plays
        // when the message comes back through onChildAdded.
        sendMessage.setSoundEffectsEnabled(false);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String myMessage = chatMessage.getText().toString();
                // Empty input pushes nothing; text made only of whitespace still passes this
                // check.
                if((myMessage != null)&&(!myMessage.equals(""))){

                    ChatModel chatModel = new ChatModel();
                    // Date and display name are fixed values; only the sender id, picture and text
                    // come from this user.
                    chatModel.setCurrentDate("");
                    chatModel.setSenderId(MY_USER_ID);
                    Log.d(TAG, "image "+myUserDetails.getUserProfile());

                    chatModel.setProfilePicUrl(myUserDetails.getUserProfile());

                    chatModel.setSenderDisplayName("no name");
                    chatModel.setText(myMessage);
                    chatMessage.setText("");
                    // push gives the message a unique, time-ordered key and setValue stores it
                    // there; the listener above then appends it like any other message.
                    mFirebaseRef.push().setValue(chatModel);
                }


            }
        });


        return complaintView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mConnectedListener = mFirebaseRef.getRoot().child(".info/connected").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // .info/connected holds this client's connection state as a boolean; changes to it
                // are only logged here.
                boolean connected = (Boolean) dataSnapshot.getValue();
                if (connected) {

                    Log.i(TAG, "Connected to Firebase");
                } else {


                    Log.i(TAG, "Disconnected from Firebase");
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the listener added in onStart, so listeners do not pile up over repeated start
        // and stop cycles.
        mFirebaseRef.getRoot().child(".info/connected").removeEventListener(mConnectedListener);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onCreateView attaches a new listener to a new list.
        mRef.removeEventListener(mListener);
    }




}
