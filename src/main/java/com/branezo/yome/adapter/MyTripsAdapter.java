/*
 * Rows of the MyTrips screen: one per recent destination, showing its name. The list is the one
 * MyTrips fills, newest first, right after setting this adapter.
 */
package com.branezo.yome.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branezo.yome.R;
import com.branezo.yome.beans.RecentLocation;

import java.util.ArrayList;

public class MyTripsAdapter extends RecyclerView.Adapter<MyTripsAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, and read afresh on every call to getItemCount and
     * onBindViewHolder, so a change to the list shows once the adapter is notified.
     */
    ArrayList<RecentLocation> tripList;
    Activity activity;

    public MyTripsAdapter(ArrayList<RecentLocation> tripList, Activity activity) {
        this.tripList = tripList;
        this.activity = activity;
    }

    @Override
    public MyTripsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row the RecyclerView's layout
        // params but leaves attaching it to the RecyclerView.
        View view = LayoutInflater.from(activity).inflate(R.layout.my_trips_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyTripsAdapter.ViewHolder holder, int position) {
        // A holder is reused for other positions, so the text is set on every bind.
        holder.toLocation.setText(tripList.get(position).getToLocation());
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return tripList.size();
    }

    /**
     * View holder class
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView toLocation;
        public ViewHolder(View itemView) {
            super(itemView);
            // The view is found once per holder, so a bind does not search the row again.
            this.toLocation = (TextView) itemView.findViewById(R.id.trip_to_location);
        }
    }
}
