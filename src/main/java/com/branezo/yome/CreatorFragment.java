/*
 * Builds a card that shows a ride creator's route, name and bio, plus either one profile photo or
 * a swipeable photo gallery. The arguments decide where the data comes from. When the user is on a
 * ride and created it, the data is the stored MyUserDetails; when on a ride but not the creator,
 * it is the stored ride creator from CoRiders; when not on a ride, it is a JSON string passed in
 * through newInstance. The gallery flag chooses between a ViewPager fed by
 * ViewFullProfile.ProfilePageAdapter and a single clickable ImageView that opens CreatorsDetail
 * with the creator passed as JSON.
 */
package com.branezo.yome;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.Creators;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;
import com.google.gson.GsonBuilder;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class CreatorFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String CREATOR_PARAM = "param1";
    private static final String IS_ON_PARAM = "IS_ON_RIDE";
    private static final String GALLERY_VIEW_PAGER = "GALLERY_VIEW_PAGER";

    /**
     * Raw creator JSON. It is set only when not on a ride and is parsed again on every
     * onCreateView.
     */
    private String creatorJsonString;
    private String mParam2;
    /**
     * These two flags drive the branches in onCreateView: isOnRide picks the data source, and
     * galleryViewPager picks pager or single image.
     */
    private Boolean isOnRide;
    private Boolean galleryViewPager;

    String TAG = "CreatorFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isOnRide = getArguments().getBoolean(IS_ON_PARAM);
            galleryViewPager = getArguments().getBoolean(GALLERY_VIEW_PAGER);
            // The JSON argument is kept only for the off-ride case, because the on-ride branches
            // read stored details instead.
            if (!isOnRide)
                creatorJsonString = getArguments().getString(CREATOR_PARAM);

        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param creatorJson JSON of the ride creator.
     * @param isOnRide whether the user is currently on a ride.
     * @param galleryViewPager whether to show the gallery pager instead of a single image.
     * @return A new instance of fragment CreatorFragment.
     */
    public static CreatorFragment newInstance(String creatorJson,Boolean isOnRide, Boolean galleryViewPager) {
        // Values travel in the arguments Bundle rather than in fields, so they survive when the
        // system recreates the fragment through the empty constructor.
        CreatorFragment fragment = new CreatorFragment();
        Bundle args = new Bundle();
        args.putString(CREATOR_PARAM, creatorJson);
        args.putBoolean(IS_ON_PARAM, isOnRide);
        args.putBoolean(GALLERY_VIEW_PAGER,galleryViewPager);
        fragment.setArguments(args);
        return fragment;
    }

    public CreatorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View creatorView = inflater.inflate(R.layout.fragment_creator, container, false);
        // The pager is found by R.id.viewpagertab and the tab strip by R.id.viewpager.
        // Single-image mode hides both together.
        ViewPager viewPager = (ViewPager) creatorView.findViewById(R.id.viewpagertab);

        // The cast requires the pager's direct parent in fragment_creator to be a RelativeLayout.
        RelativeLayout parentCustomVIew = (RelativeLayout)viewPager.getParent();
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
         {
             // Transition names exist only from API 21. A shared-element transition can pair this
             // container only with a view that carries the same name.
             parentCustomVIew.setTransitionName("shared_profile_image_corider");
         }


        SmartTabLayout viewPagerTab = (SmartTabLayout) creatorView.findViewById(R.id.viewpager);

        if (isOnRide) {

            final MyUserDetails myRideDetail=MyUserDetails.getMyRideDetails(getActivity());

            // If the user created the ride, their own stored details describe the creator;
            // otherwise the creator comes from the stored co-rider data.
            if (myRideDetail.getIsCreator()) {

                TextView fromLocation = (TextView) creatorView.findViewById(R.id.from_location);
                fromLocation.setText(myRideDetail.getFromLocation());

                TextView toLocation = (TextView) creatorView.findViewById(R.id.to_location);
                toLocation.setText(myRideDetail.getToLocation());


                if(galleryViewPager){
                    // The list goes to the adapter as it is, one page per entry, with no profile
                    // photo added in front as the off-ride branch does.
                    ArrayList<String> profile = myRideDetail.getGalleryImageList();
                    Log.d("Creator fragement ", "profile image " + profile.toString());
                    Log.d("Creator fragement ", "profile img sz " + profile.size());
                    viewPager.setAdapter(new ViewFullProfile.ProfilePageAdapter(getChildFragmentManager(), profile));
                    // The tab strip is bound after the adapter is set, so it can build one tab per
                    // page.
                    viewPagerTab.setViewPager(viewPager);
                }else{



                    ImageView userProfile = (ImageView) creatorView.findViewById(R.id.creator_slide_image);
                    userProfile.setVisibility(View.VISIBLE);
                    // Single-image mode hides both the pager and its tabs, so only the photo fills
                    // that slot.
                    viewPager.setVisibility(View.GONE);
                    viewPagerTab.setVisibility(View.GONE);
                    Picasso.with(getActivity()).load(myRideDetail.getUserProfile()).into(userProfile);

                    userProfile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent creatorIntent = new Intent(getActivity(), CreatorsDetail.class);
                            // The details are serialized at click time, so the detail screen gets
                            // their current state. CreatorsDetail reads the userName key from this
                            // JSON for its toolbar.
                            String mySelfCreator = new GsonBuilder().create().toJson(myRideDetail);
                            Log.d("ai mySelfCreator", "is " + mySelfCreator);
                            creatorIntent.putExtra("CreatorJson", mySelfCreator);
                            startActivity(creatorIntent);

                        }
                    });



                }

                TextView creatorName = (TextView) creatorView.findViewById(R.id.creator_name);
                creatorName.setText(myRideDetail.getUserName());

                TextView creatorBio = (TextView) creatorView.findViewById(R.id.creator_bio);
                creatorBio.setText(myRideDetail.getUserBiodata());

                LinearLayout removeCorider = (LinearLayout) creatorView.findViewById(R.id.remove_corider);
                // The remove-co-rider control is hidden in all three branches of this view.
                removeCorider.setVisibility(View.GONE);

            } else {

                // A rider who is not the creator sees the ride creator as stored by CoRiders.
                final RidersBaseModel myRideCreator = CoRiders.getMyRideCreator(getActivity());

                TextView fromLocation = (TextView) creatorView.findViewById(R.id.from_location);
                fromLocation.setText(myRideCreator.getFromLocation());

                TextView toLocation = (TextView) creatorView.findViewById(R.id.to_location);
                toLocation.setText(myRideCreator.getToLocation());

                if(galleryViewPager){

                    ArrayList<String > profile = myRideCreator.getGalleryImageList();
                    Log.d("Creator fragement ", "profile image " + profile.toString());
                    Log.d("Creator fragement ", "profile img sz " + profile.size());
                    viewPager.setAdapter(new ViewFullProfile.ProfilePageAdapter(getChildFragmentManager(), profile));
                    viewPagerTab.setViewPager(viewPager);
                }else{



                    ImageView userProfile = (ImageView) creatorView.findViewById(R.id.creator_slide_image);
                    userProfile.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                    viewPagerTab.setVisibility(View.GONE);
                    Picasso.with(getActivity()).load(myRideCreator.getUserProfile()).into(userProfile);

                    userProfile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent creatorIntent = new Intent(getActivity(), CreatorsDetail.class);
                            // Same Gson path as the creator branch, so CreatorsDetail gets the
                            // same kind of JSON whichever stored model is used.
                            String rideCreator = new GsonBuilder().create().toJson(myRideCreator);
                            Log.d("ai coride", "is " + rideCreator);
                            creatorIntent.putExtra("CreatorJson", rideCreator);
                            startActivity(creatorIntent);
                        }
                    });



                }

                TextView creatorName = (TextView) creatorView.findViewById(R.id.creator_name);
                creatorName.setText(myRideCreator.getUserName());

                TextView creatorBio = (TextView) creatorView.findViewById(R.id.creator_bio);
                creatorBio.setText(myRideCreator.getUserBiodata());

                LinearLayout removeCorider = (LinearLayout) creatorView.findViewById(R.id.remove_corider);
                removeCorider.setVisibility(View.GONE);

            }
            // This logs only on the two on-ride branches. Those branches never touch the network
            // here; they read stored details.
            Log.d(TAG, "is on ride load data from server " + isOnRide);
        } else {

            try {


                LinearLayout popupLayout = (LinearLayout) creatorView.findViewById(R.id.popup);
                ImageView view = (ImageView) creatorView.findViewById(R.id.background_image);


                Log.d(TAG, "yes " + creatorJsonString);
                // Throws JSONException if the string is null or not a JSON object. The catch below
                // then leaves the view with its layout defaults.
                final JSONObject creators = new JSONObject(creatorJsonString);
                final Creators creator = new Creators();



                if(galleryViewPager){


                    // galleryImage holds extra image paths joined by '#'. getString throws if the
                    // key is absent, so gallery mode needs this field.
                    String gallaryImage = creators.getString("galleryImage");

                    String[] imagePathSplit = gallaryImage.split("#");

                    // The profile photo always comes first. For example, "a.jpg#b.jpg" gives the
                    // pages userProfile, a.jpg, b.jpg. String.split drops trailing empty pieces,
                    // so "a.jpg#" gives just one extra page.
                    ArrayList<String> gallery = new ArrayList<String>();
                    gallery.add(creators.getString("userProfile"));
                    for(int j=0 ; j<imagePathSplit.length ; j++ ){
                        Log.d("gallery iamge",imagePathSplit[j]);
                        gallery.add(imagePathSplit[j]);
                    }


                    viewPager.setAdapter(new ViewFullProfile.ProfilePageAdapter(getChildFragmentManager(), gallery));
                    viewPagerTab.setViewPager(viewPager);

                }else{

                    ImageView userProfile = (ImageView) creatorView.findViewById(R.id.creator_slide_image);
                    userProfile.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                    viewPagerTab.setVisibility(View.GONE);
                    // Unlike the on-ride branches, the photo URL comes straight from the parsed
                    // JSON here.
                    Picasso.with(getActivity()).load(creators.getString("userProfile")).into(userProfile);
                    userProfile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent creatorIntent = new Intent(getActivity(), CreatorsDetail.class);
                            // Passes the original argument string unchanged instead of serializing
                            // it again, so CreatorsDetail sees exactly the JSON this fragment
                            // received.
                            creatorIntent.putExtra("CreatorJson", creatorJsonString);
                            startActivity(creatorIntent);
                        }
                    });



                }


                // From here on, each getString throws if its key is missing. The first missing key
                // stops the rest of the fields from being filled, while views already set keep
                // their text.
                Log.d(TAG, "nine " + creators.getString("fromLocation"));


                TextView fromLocation = (TextView) creatorView.findViewById(R.id.from_location);
                String creatorFromLocation =  creators.getString("fromLocation");
                fromLocation.setText(creatorFromLocation);
                creator.setFromLocation(creatorFromLocation);
                creator.setGender(creators.getString("gender"));

                Log.d("tag creator gender",creators.getString("gender"));


                TextView toLocation = (TextView) creatorView.findViewById(R.id.to_location);
                String creatorToLocation =  creators.getString("toLocation");
                toLocation.setText(creatorToLocation);
                creator.setToLocation(creatorToLocation);

                ImageView userProfile = (ImageView) creatorView.findViewById(R.id.creator_slide_image);
                String creatorUserProfile =  creators.getString("userProfile");
                creator.setUserProfile(creatorUserProfile);
                // Loads the profile photo into the slide image in both modes. In single-image mode
                // this repeats the load done above.
                Picasso.with(getActivity()).load(creatorUserProfile).into(userProfile);

                TextView creatorName = (TextView) creatorView.findViewById(R.id.creator_name);
                String creatorUserName = creators.getString("userName");
                creatorName.setText(creatorUserName);
                creator.setUserName(creatorUserName);

                // Distance and rating are filled only on this off-ride path. The on-ride branches
                // leave those views as laid out.
                TextView creatorDist = (TextView) creatorView.findViewById(R.id.creator_meter);
                creatorDist.setText(creators.getString("joinerDistance"));

                TextView creatorBio = (TextView) creatorView.findViewById(R.id.creator_bio);
                creatorBio.setText(creators.getString("userBiodata"));

                TextView creatorRating = (TextView) creatorView.findViewById(R.id.rating);
                creatorRating.setText(creators.getString("ratings"));

                LinearLayout removeCorider = (LinearLayout) creatorView.findViewById(R.id.remove_corider);
                removeCorider.setVisibility(View.GONE);

                String creatorId=creators.getString("rideCreaterId");
                creator.setRideCreaterId(creatorId);

                creator.setFromLatLong(creators.getString("fromLatLong"));
                creator.setToLatLong(creators.getString("toLatLong"));


            } catch (Exception e) {
                Log.e(TAG, "error " + e.getMessage());
            }
        }

        return creatorView;
    }


}
