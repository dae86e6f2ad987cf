/*
 * Binds the screen to one ride-request node in a Firebase realtime database, logs child events
 * under that node and the client's connection state, and lets three buttons each run a transaction
 * on the node's "ride-joined" flag. When that transaction commits, the button's callback writes
 * one creator entry under "requested-creator". onCreate must call initJoining first, because
 * mFirebaseRef and mRef stay null until then and every listener and click handler uses them. The
 * connection listener lives from onStart to onStop, and the child listener lives from onCreate to
 * onDestroy.
 */
package com.branezo.yome;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.MutableData;
import com.firebase.client.Query;
import com.firebase.client.Transaction;
import com.firebase.client.ValueEventListener;

public class PollingActivity extends AppCompatActivity implements View.OnClickListener {
    private Firebase mFirebaseRef;
    String TAG="PollingActivity";
    /**
     * Database root; initJoining appends the ride-request path to it, and onStart climbs back to
     * it with getRoot.
     */
    private static final String FIREBASE_URL = "https://polling-db.example";
    /**
     * Limited query over the node; the child listener is attached to it and must be removed from
     * this same object.
     */
    private Query mRef;
    private ChildEventListener mListener;
    private ValueEventListener mConnectedListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Firebase.setAndroidContext(getApplicationContext());
        setContentView(R.layout.activity_polling);
        // The joiner id is fixed here, so every instance of this screen works on the same node,
        // FIREBASE_URL/ride-request/joiner-id-12.
        initJoining("joiner-id-12");
        // The returned listener is kept so onDestroy can detach it; events fire for the node's
        // current children on attach and again on later changes.
        mListener = mRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Log.d(TAG,"onChildAdded "+dataSnapshot);
            }
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Log.d(TAG,"onChildChanged "+dataSnapshot);
            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d(TAG,"onChildRemoved ");
            }
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                Log.d(TAG,"onChildMoved "+s);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.d(TAG,"onCancelled ");
            }
        });
        Button send = (Button) findViewById(R.id.send);
        Button send1 = (Button) findViewById(R.id.send1);
        Button send2 = (Button) findViewById(R.id.send2);
        send.setOnClickListener(this);
        send1.setOnClickListener(this);
        send2.setOnClickListener(this);
    }

    private void initJoining(String joiningNode) {
        // mFirebaseRef points at the node itself, not at a child; the transactions and creator
        // writes in onClick run against it.
        mFirebaseRef= new Firebase(FIREBASE_URL).child("ride-request").child(joiningNode);
        // Only the first 50 children in the default key order produce events; a child sorting past
        // the 50th is never reported.
        mRef = mFirebaseRef.limitToFirst(50);
    }



    @Override
    public void onStart() {
        super.onStart();
        // getRoot is needed because ".info/connected" lives at the database root, not under the
        // ride-request node; the client updates this boolean as the connection drops and returns.
        mConnectedListener = mFirebaseRef.getRoot().child(".info/connected").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The value is cast to Boolean and unboxed, so a connected or disconnected state
                // logs one of the two lines below.
                boolean connected = (Boolean) dataSnapshot.getValue();
                if (connected) {
                    Log.i(TAG,"Connected to Firebase");
                } else {
                    Log.i(TAG, "Disconnected from Firebase");
                }
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {

                Log.i(TAG,"onCancelled from Firebase");
            }
        });
    }

    /**
     * Removes the connection listener by rebuilding the same root path, so each onStart/onStop
     * pair leaves no listener behind.
     */
    @Override
    public void onStop() {
        super.onStop();
        // cleanup
        mFirebaseRef.getRoot().child(".info/connected").removeEventListener(mConnectedListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from mRef, the limited query, because that is the object the listener was added
        // to in onCreate.
        mRef.removeEventListener(mListener);
    }

    @Override
    public void onClick(View v) {
        // All three buttons share this handler; each case differs only in the flag value it sets
        // and the creator entry it writes.
        switch (v.getId()){

            case R.id.send:
               // The transaction reads and rewrites the whole ride-request node; the library may
               // call doTransaction several times with fresh data if the server copy changed, so
               // its logs can repeat.
               mFirebaseRef.runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData currentData) {
                        if (currentData != null) {
                            if(currentData.hasChild("ride-joined")){
                                // toString makes a stored boolean true and a string "true" compare
                                // alike; for example, a boolean false becomes "false" and falls
                                // into the branch that writes "true".
                                String rideStatus = currentData.child("ride-joined").getValue().toString();
                                if(rideStatus.equals("true")){
                                    // for true case dont write
                                    Log.i(TAG,"cannot update rider has already joined");
                                }
                                else {
                                Log.d(TAG, "Transaction data " + currentData);
                                currentData.child("ride-joined").setValue("true");
                                }}
                            else {
                                // A node with no "ride-joined" child, including an empty or absent
                                // node, gets the flag created as the string "true".
                                currentData.child("ride-joined").setValue("true");
                            }
                            }

                        // Set value and report transaction success
                        return Transaction.success(currentData);
                    }

                    @Override
                    public void onComplete(FirebaseError firebaseError, boolean committed, DataSnapshot currentData) {
                        // Every path in doTransaction returns success, so on the already-joined
                        // path the transaction still reports committed as true and the creator
                        // entry below is still written.
                        Log.d(TAG,"Trasaction completed "+committed);
                        // committed is false when the transaction was aborted or failed; the
                        // creator entry is then skipped.
                        if (!committed) {
                            return;
                        }
                        // These writes run only once the transaction committed, and they are three
                        // separate setValue calls, so a reader may briefly see a partly written
                        // creator entry.
                        mFirebaseRef.child("requested-creator").child("creator-id-1").child("name").setValue("alice");
                        // These writes go to fixed keys, so repeated clicks overwrite the same
                        // values rather than adding new entries.
                        mFirebaseRef.child("requested-creator").child("creator-id-1").child("creator-id").setValue("21");
                        mFirebaseRef.child("requested-creator").child("creator-id-1").child("requested-status").setValue("true");

                    }
                });


                break;
            case R.id.send1:
                // Same check as the first button, but a missing or non-"true" flag is set to
                // "false"; a flag already "true" is left as it is.
                mFirebaseRef.runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData currentData) {
                        if (currentData != null) {
                            if (currentData.hasChild("ride-joined")) {
                                String rideStatus = currentData.child("ride-joined").getValue().toString();
                                if (rideStatus.equals("true")) {
                                    // for true case dont write
                                    Log.i(TAG, "cannot update rider has already joined");
                                } else {
                                    Log.d(TAG, "Transaction data " + currentData);
                                    currentData.child("ride-joined").setValue("false");
                                }
                            } else {
                                // An absent flag is created as the string "false".
                                currentData.child("ride-joined").setValue("false");
                            }
                        }
                        // Set value and report transaction success
                        return Transaction.success(currentData);
                    }
                    @Override
                    public void onComplete(FirebaseError firebaseError, boolean committed, DataSnapshot currentData) {
                        Log.d(TAG, "Trasaction completed " + committed);
                        if (!committed) {
                            return;
                        }
                        // Writes Bob's entry under creator-id-2 with status "false"; as with the
                        // first button these are three independent writes.
                        mFirebaseRef.child("requested-creator").child("creator-id-2").child("name").setValue("Bob");
                        mFirebaseRef.child("requested-creator").child("creator-id-2").child("creator-id").setValue("22");
                        mFirebaseRef.child("requested-creator").child("creator-id-2").child("requested-status").setValue("false");
                    }
                });
                break;

            case R.id.send2:
                // Runs the same transaction as the second button, so the flag outcome is
                // identical; only the creator entry written on commit differs.
                mFirebaseRef.runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData currentData) {
                        if (currentData != null) {
                            if (currentData.hasChild("ride-joined")) {
                                String rideStatus = currentData.child("ride-joined").getValue().toString();
                                if (rideStatus.equals("true")) {
                                    // for true case dont write
                                    Log.i(TAG, "cannot update rider has already joined");
                                } else {
                                    Log.d(TAG, "Transaction data " + currentData);
                                    currentData.child("ride-joined").setValue("false");
                                }
                            } else {
                                // As with the second button, a missing flag is created as "false".
                                currentData.child("ride-joined").setValue("false");
                            }
                        }
                        // Set value and report transaction success
                        return Transaction.success(currentData);
                    }
                    @Override
                    public void onComplete(FirebaseError firebaseError, boolean committed, DataSnapshot currentData) {
                        Log.d(TAG, "Trasaction completed " + committed);
                        if (!committed) {
                            return;
                        }
                        // Writes carol's entry under creator-id-3 with status "false", again only
                        // after the transaction reports a commit.
                        mFirebaseRef.child("requested-creator").child("creator-id-3").child("name").setValue("carol");
                        mFirebaseRef.child("requested-creator").child("creator-id-3").child("creator-id").setValue("23");
                        mFirebaseRef.child("requested-creator").child("creator-id-3").child("requested-status").setValue("false");
                    }
                });
                break;

        }

    }
}
