/*
 * Shows ride creators as cards that let the user request to join a ride and open a detail screen
 * for a creator. Because getItemViewType returns the position, onCreateViewHolder receives each
 * card's index and builds everything there: texts, images, one icon per co-rider, and click
 * listeners on views tagged with that index. onBindViewHolder only restyles the join button from
 * the item's joinedReqStatus, and the join click changes that status and calls notifyItemChanged
 * so the new state is drawn. The other clicks go to this adapter's onClick, which serializes the
 * chosen creator and the whole list with Gson and starts PageSlideJoinRide on a tab picked from
 * the tapped view.
 */
package com.branezo.yome.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branezo.yome.PageSlideJoinRide;
import com.branezo.yome.R;
import com.branezo.yome.background.Helpers;
import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.Creators;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.mylib.AnimHelper;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class JoinRideAdapter extends RecyclerView.Adapter<JoinRideAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Intent extra keys under which onClick puts the serialized selected creator and the
     * serialized full list.
     */
    public static String CREATOR = "creator";
    public static String ALL_CREATOR = "all_creator";
    List<Creators> rideCreator = new ArrayList<Creators>();
    /**
     * Holds the JSON of the whole list from the most recent onClick.
     */
    String allCreator;
    RecyclerView recyclerView;

    Activity activity;
    public LinearLayout popUpBackground;
    public ImageView backgroundImage;


    /**
     * The adapter does not use popUpBackground and backgroundImage itself; it hands them to
     * CoRiders.joinRide on each join request.
     */
    public JoinRideAdapter(List<Creators> rideCreate, Activity activity, LinearLayout popUpBackground,ImageView backgroundImage) {
        this.rideCreator = rideCreate;
        this.activity = activity;
        this.popUpBackground = popUpBackground;
        this.backgroundImage = backgroundImage;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.join_ride_card_layout, viewGroup, false);
        final ViewHolder holder = new ViewHolder(v);
        // i is the position, since getItemViewType returns the position, so this is the card's own
        // creator.
        final Creators ride = rideCreator.get(i);
        Log.d("MyAdapter", "index "+i);
        Log.d("MyAdapter", "index value "+ride.getUserName());


        TextView creator_name = (TextView) holder.cardView.findViewById(R.id.creator_name);
        TextView save_percentage = (TextView) holder.cardView.findViewById(R.id.save_percent);
        TextView from_location = (TextView) holder.cardView.findViewById(R.id.from_location);
        TextView to_location = (TextView) holder.cardView.findViewById(R.id.to_location);
        TextView joiner_distance=(TextView)holder.cardView.findViewById(R.id.ride_distance);
        ImageView user_icon = (ImageView)holder.cardView.findViewById(R.id.creator_image);
        LinearLayout join_ride = (LinearLayout)holder.cardView.findViewById(R.id.join_ride_image);
        join_ride.setTag("request_join");
        final ImageView creator_ride = (ImageView) holder.cardView.findViewById(R.id.creator_icon);
        final LinearLayout creator_layout = (LinearLayout) holder.cardView.findViewById(R.id.creator_layout);

            // Marks the request as pending before sending it, so the rebind from notifyItemChanged
            // greys the button and clears this listener, and a second tap sends nothing.
            join_ride.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Creators request = rideCreator.get(i);
                    MyUserDetails myUserDetails = MyUserDetails.getMyRideDetails(activity);
                    // 0 = request sent, waiting for response
                    rideCreator.get(i).setJoinedReqStatus(0);
                    notifyItemChanged(i);

                    // The joining user's own route and id come from MyUserDetails, and the ride
                    // creator id ties the request to this card's ride.
                    CoRiders mySelfCorider = new CoRiders(activity);
                    mySelfCorider.setFromLocation(myUserDetails.getFromLocation());
                    mySelfCorider.setToLatLong(myUserDetails.getToLatLong());
                    mySelfCorider.setToLocation(myUserDetails.getToLocation());
                    mySelfCorider.setFromLatLong(myUserDetails.getFromLatLong());
                    mySelfCorider.setRideCreaterId(ride.getRideCreaterId());
                    mySelfCorider.setUserId(myUserDetails.getUserId());
                    Log.d("MyAdap", "user id "+myUserDetails.getUserId());
                    mySelfCorider.activity = activity;
                    mySelfCorider.joinRide(popUpBackground,backgroundImage,request);

                }
            });


        Log.d("ride user name",ride.getUserName());
        creator_name.setText(ride.getUserName());
        save_percentage.setText(ride.getSaveUpto());
        from_location.setText(ride.getFromLocation());
        to_location.setText(ride.getToLocation());
        joiner_distance.setText(ride.getJoinerDistance());
        Picasso.with(activity).load(ride.getUserProfile()).into(user_icon);
        Picasso.with(activity).load(ride.getUserProfile()).transform(new Helpers.CircleTransform())

                .into(creator_ride);

        ArrayList<CoRiders> myCorider = ride.getCoRiders();

        // One circular icon per co-rider goes into creator_layout; an empty co-rider list adds
        // none. Each icon is tagged with the card's index, not the co-rider's, so onClick opens
        // the same creator whichever icon was tapped.
        for (int j = 0; j < myCorider.size(); j++) {

            CoRiders coRider = myCorider.get(j);



            View fragmentLayout = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_coriders, viewGroup, false);

            ImageView joiner_icon = ((ImageView) fragmentLayout.findViewById(R.id.joiner_icon_corider));
            joiner_icon.setTag(i+"");
            joiner_icon.setOnClickListener(this);
            Picasso.with(activity).load(coRider.getUserProfile()).transform(new Helpers.CircleTransform()).placeholder(R.drawable.profile_pic).into(joiner_icon);
            creator_layout.addView(joiner_icon);

        }

        // The tappable areas are the parents of the profile image and of the from-location text,
        // cast to LinearLayout, so the card layout must nest both views in LinearLayouts; each is
        // tagged with the index for onClick.
        LinearLayout profileImage = (LinearLayout) user_icon.getParent();

        profileImage.setTag(i+"");

        profileImage.setOnClickListener(this);

        LinearLayout locationParent = (LinearLayout) from_location.getParent();

        locationParent.setTag(i+"");

        locationParent.setOnClickListener(this);


        creator_ride.setTag(i+"");

        creator_ride.setOnClickListener(this);


        return holder;

    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means no card is reused for another creator, which matters
        // because the creator's data is filled in only at creation.
        return position;

    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        LinearLayout button = (LinearLayout) viewHolder.cardView.findViewById(R.id.join_ride_image);
        TextView requestText = (TextView) button.getChildAt(0);
        // -1 = not sent, 0 = sent, 1 = accepted, 2 = rejected
        switch (rideCreator.get(i).joinedReqStatus) {
            // The -1 case keeps the listener set at creation, so the button stays active; a status
            // outside -1 to 2 leaves the button as inflated, and only the rejected case changes
            // the text colour.
            case -1:
                button.setBackground(activity.getResources().getDrawable(R.drawable.button_border));
                requestText.setText(activity.getString(R.string.request_join_ride));
                break;
            case 0:
                button.setBackground(activity.getResources().getDrawable(R.drawable.button_border_grey));
                requestText.setText(activity.getString(R.string.waiting_for_response));
                button.setOnClickListener(null);
                break;
            case 1:
                button.setBackground(activity.getResources().getDrawable(R.drawable.button_border));
                requestText.setText("accepeted Ride");
                button.setOnClickListener(null);
                break;
            case 2:
                button.setBackground(activity.getResources().getDrawable(R.drawable.button_border));
                requestText.setText(activity.getString(R.string.join_ride_request_rejected));
                requestText.setTextColor(Color.RED);
                button.setOnClickListener(null);
                break;
        }
        Log.d("adapter", "index bin "+i);
    }

    @Override
    public int getItemCount() {
        return rideCreator.size();
    }

    @Override
    public void onClick(View view) {
        // Every view routed here carries its card index as a string tag, for example "3" for the
        // fourth creator.
        int position = Integer.parseInt(view.getTag().toString());
        String creator = new GsonBuilder().create().toJson(rideCreator.get(position));
        allCreator = new GsonBuilder().create().toJson(rideCreator);
        Log.d("complete creator",allCreator);
        Intent intent = new Intent(activity, PageSlideJoinRide.class);
        intent.putExtra(ALL_CREATOR,allCreator);
        intent.putExtra(CREATOR,creator);
        ActivityOptionsCompat optionsCompat = null;
        // A co-rider icon opens tab 2 with a shared-element transition named for co-riders, and
        // either creator image opens tab 1. The location area or any other view opens tab 0 with
        // no shared element, so startActivity gets a null options bundle.
        switch (view.getId()){
            case R.id.joiner_icon_corider: optionsCompat = AnimHelper.setSharedTransition(activity,view,"shared_profile_image_corider");
                intent.putExtra("TAB_NO", 2);
                break;
            case R.id.join_ride_creator_image: optionsCompat = AnimHelper.setSharedTransition(activity,view,"shared_profile_image_creator");
                intent.putExtra("TAB_NO",1);
                break;
            case R.id.creator_icon: optionsCompat = AnimHelper.setSharedTransition(activity,view,"shared_profile_image_creator");
                intent.putExtra("TAB_NO",1);
                break;
            case R.id.join_ride_location: intent.putExtra("TAB_NO",0);
                break;
            default: intent.putExtra("TAB_NO",0);
                break;
        }
        activity.startActivity(intent, optionsCompat != null ? optionsCompat.toBundle() : null);
        // Passing 0 and 0 turns off the default window animation, so only the shared-element
        // transition, if any, is seen.
        activity.overridePendingTransition(0,0);
    }

    /**
     * View holder class
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View cardView;
        public ViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView;

        }
    }


}
