/*
 * Lists recent destinations, newest first, in a RecyclerView. Saved entries come as JSON strings
 * from RecentLocation.getRecentLocation. Each one is parsed with Gson and copied into a fresh
 * RecentLocation holding only the destination name and coordinates. That copy is appended to the
 * list the adapter already holds. The toolbar's up arrow and the Back key both leave with a slide
 * animation.
 */
package com.branezo.yome;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.branezo.yome.adapter.MyTripsAdapter;
import com.branezo.yome.beans.RecentLocation;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;

public class MyTrips extends AppCompatActivity {
    MyTripsAdapter myTripsAdapter;
    ArrayList<RecentLocation> recentLocationArrayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_album);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_my_trips);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //statusBar look
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_theme_color));
            getWindow().setSharedElementExitTransition(TransitionInflater.from
                    (this).inflateTransition(R.transition.shared_transition));
        }
        RecyclerView tripRecycler = (RecyclerView) findViewById(R.id.album_recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);

        // mLayoutManager is the one attached, so the list keeps LinearLayoutManager's default
        // vertical orientation.
        tripRecycler.setLayoutManager(mLayoutManager);
        recentLocationArrayList = new ArrayList<>();

        // The adapter holds this same list, and loadMyTrips fills it afterwards inside onCreate,
        // before the first layout pass reads the item count.
        myTripsAdapter = new MyTripsAdapter(recentLocationArrayList,this);
        tripRecycler.setAdapter(myTripsAdapter);
        loadMyTrips();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every menu item, handled or not.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is applied after the default back handling finishes the activity.
        overridePendingTransition(R.anim.anim_left,R.anim.anim_right);
    }

    private void loadMyTrips(){
        RecentLocation recentLocation = new RecentLocation();
        JSONArray recentJsonArray = recentLocation.getRecentLocation(getApplicationContext());
        if(recentJsonArray != null) {
            // Walks backward so the last stored entry is shown first; with three entries, indexes
            // 2, 1, 0 are added in that order.
            for (int i = recentJsonArray.length() - 1; i >= 0; i--) {

                try {

                    String         recentString      = recentJsonArray.getString(i);
                    RecentLocation location  = new RecentLocation();
                    RecentLocation recentLocationObj = new GsonBuilder().create().fromJson(recentString, RecentLocation.class);
                    // Only the destination fields are copied; the rest of the parsed object is
                    // dropped.
                    location.setToLocation(recentLocationObj.getToLocation());
                    location.setToLatLong(recentLocationObj.getToLatLong());
                    recentLocationArrayList.add(location);

                }catch (Exception e){
                    Log.e("My Trips",e.getMessage());
                }
            }
        }else{
            // A null array leaves the list empty, so the screen shows no trips.
            Log.e("MyTrips", "json array is empty");
        }
    }

}
