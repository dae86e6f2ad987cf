/*
 * Runs a chat screen backed by a Firebase location. onCreate points a reference at one fixed room.
 * It attaches a child listener, capped at 50 messages, that maps each added child to a ChatModel
 * and appends it to the list shared with ChatAdapter. The send button pushes a new message, which
 * reaches the list through the same onChildAdded path. onStart and onStop attach and detach a
 * connection-state listener that only shows toasts.
 */
package com.branezo.yome;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.branezo.yome.adapter.ChatAdapter;
import com.branezo.yome.beans.ChatModel;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Chat extends AppCompatActivity {
    private Firebase mFirebaseRef;
    private ValueEventListener mConnectedListener;
    private ChildEventListener mListener ;

    private final static String FIREBASE_URL ="https://chat-service.example";
    private Query mRef;
    /**
     * Static, so all instances share one value. onCreate sets it to a fixed id, which becomes the
     * sender id of every message sent from here.
     */
    public static String MY_USER_ID;
    String TAG = "ComplaintChat";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaint_chat);

           MY_USER_ID = "90";


        Log.d(TAG, "user id " + MY_USER_ID);
        // Firebase needs an Android context before the first reference is created below.
        Firebase.setAndroidContext(getApplicationContext());


        // The room path is fixed, so everyone on this screen reads and writes the same
        // chat/Creator1 node.
        mFirebaseRef = new Firebase(FIREBASE_URL).child("chat").child("Creator1");

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        final RecyclerView card = (RecyclerView) findViewById(R.id.recycle_parent);
        card.setLayoutManager(layoutManager);

                // Declares that item changes never resize the RecyclerView itself, so it can skip
                // full layout passes on updates.
                card.setHasFixedSize(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        final List<ChatModel> chatList = new ArrayList<>();
        final ChatAdapter pageAdapter = new ChatAdapter(chatList, Chat.this);
        card.setAdapter(pageAdapter);

        // Delivers the last 50 children in key order. Push keys sort by creation time, so these
        // are the newest 50 messages, and each later one arrives as it is sent.
        mRef = mFirebaseRef.limitToLast(50);

        mListener = mRef.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Log.d(TAG, "chat Data is added " + dataSnapshot.toString());
                Gson gson = new Gson();
                try{
                    // A child that cannot be mapped to ChatModel throws here and is only logged,
                    // so that message is skipped.
                    ChatModel model = dataSnapshot.getValue(ChatModel.class);

                    chatList.add(model);
                    pageAdapter.notifyDataSetChanged();
                    // Scrolls to the newest entry: with 7 messages the view moves to position 6.
                    card.scrollToPosition(chatList.size()-1);


                }catch (Exception e){
                    Log.e(TAG, "error adding chat" + e.getMessage());
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Changed children are only reported, not applied to the list.
                String key = dataSnapshot.getKey();
                Toast.makeText(getApplicationContext(), "Data is changed",
                        Toast.LENGTH_SHORT).show();
                Log.d(TAG, "chat Data is changed" );


            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Removed children are only reported, not applied to the list.
                String key = dataSnapshot.getKey();
                Toast.makeText(getApplicationContext(), "Data is removeds",
                        Toast.LENGTH_SHORT).show();
                Log.d(TAG, "chat Data is removed" );
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                // Moves, like changes and removals, are only reported, so list order is fixed once
                // a message is added.
                String key = dataSnapshot.getKey();
                Toast.makeText(getApplicationContext(), "Data is moved",
                        Toast.LENGTH_SHORT).show();
                Log.d(TAG, "chat Data is moved" );
            }


            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.e("FirebaseListAdapter", "Listen was cancelled, no more updates will occur");
            }


        });


        final EditText chatMessage = (EditText) findViewById(R.id.chat_message_edit);
        LinearLayout sendMessage = (LinearLayout) findViewById(R.id.send_message);



        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String myMessage = chatMessage.getText().toString();
                ChatModel chatModel = new ChatModel();
                chatModel.setCurrentDate("Today");
                chatModel.setSenderId(MY_USER_ID);
                chatModel.setProfilePicUrl("https://graph.facebook.com/100000000000001/picture?type=large");
                chatModel.setText(myMessage);
                // The box can be cleared before the push because the text is already stored in
                // chatModel.
                chatMessage.setText("");
                // push creates a child with a unique, time-ordered key, and setValue writes the
                // model there. The child listener then adds it to the list like any other message.
                mFirebaseRef.push().setValue(chatModel);

            }
        });



    }

    @Override
    public void onStart() {
        super.onStart();
        // .info/connected is a special Firebase location whose boolean value tracks whether this
        // client is connected to the backend.
        mConnectedListener = mFirebaseRef.getRoot().child(".info/connected").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                boolean connected = (Boolean) dataSnapshot.getValue();
                if (connected) {
                    Toast.makeText(Chat.this, "Connected to Firebase", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Chat.this, "Disconnected from Firebase", Toast.LENGTH_SHORT).show();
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
        // Removes the listener added in onStart, so connection toasts stop once the screen is
        // hidden. These two calls must stay paired.
        mFirebaseRef.getRoot().child(".info/connected").removeEventListener(mConnectedListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRef.removeEventListener(mListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;


        switch (item.getItemId()) {
            case android.R.id.home: {

                onBackPressed();

                break;
            }




            default: {
                ret = super.onOptionsItemSelected(item);
            }
        }
        return ret;
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }



}
