/*
 * Shows one ride joiner's profile from a JSON string passed as its argument, and lets the ride
 * creator accept or reject that joiner. onCreateView only reads the string, and onViewCreated
 * parses it, fills the text views and builds a gallery page for each "#"-separated image URL. It
 * also wires the two buttons to post to the acceptRejectJoiner endpoint through one shared
 * parameter map. onActivityCreated then waits for the first layout pass and sizes the sticky
 * header from the pager's measured height. Accept drops the head of the stored requested-joiner
 * queue after a "true" reply, while reject drops it before posting.
 */
package com.branezo.yome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branezo.yome.background.Config;
import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;
import com.branezo.yome.core.StikkyHeaderBuilder;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewFullProfile extends Fragment {

    /**
     * Argument key under which newInstance stores the joiner JSON and onCreateView reads it back.
     */
    private static final String JOINER = "param1";
    private String joinerString;
    private ImageView banner;
    private ScrollView mScrollView;
    private int progressStatus = 0;
    Boolean timeOnOff = false;
    /**
     * Kept as a field because the click handlers and network replies toggle it after onViewCreated
     * has returned.
     */
    CircleProgressBar progressbar;
    /**
     * Kept as a field so onActivityCreated can measure it once layout has run.
     */
    RelativeLayout pagerLayout;

    public ViewFullProfile() {
        // Required empty public constructor
    }


    /**
     * The JSON travels in the arguments bundle, which the system keeps when it re-creates the
     * fragment through the empty constructor.
     */
    public static ViewFullProfile newInstance(String param1) {
        ViewFullProfile fragment = new ViewFullProfile();
        Bundle args = new Bundle();
        args.putString(JOINER, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            joinerString = getArguments().getString(JOINER);
            Log.d("joiner string", joinerString);
        }
        // This only inflates the view: widget lookup and parsing wait for onViewCreated, when the
        // view exists.
        return inflater.inflate(R.layout.my_ride_full_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown each time the view is created, as a long snackbar with the dont_refresh text that
        // is recoloured to the ride blue with white text.
        Snackbar snackbar = Snackbar.make(view, R.string.dont_refresh, Snackbar.LENGTH_LONG); //Duration of the snackbar
        View snackbarView = snackbar.getView();  //Obtaining the view of the snackbar
        snackbarView.setBackgroundColor(getResources().getColor(R.color.blue_join_ride)); //Changing background color of snackbar
        // The support library's own snackbar_text id finds the message view inside the snackbar
        // layout so that its colour can be changed.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text); //Obtaining the snackbar's TextView
        textView.setTextColor(Color.WHITE); //Changing color of the snackbar's text
        snackbar.show(); //Showing the snackbar
        mScrollView = (ScrollView) view.findViewById(R.id.scroll);
        // The casts follow the ids as named in the layout: the ViewPager is under viewpagertab and
        // the tab strip under viewpager.
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpagertab);
        SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpager);
        LinearLayout acceptRide = (LinearLayout) view.findViewById(R.id.profile_accept_ride);
        LinearLayout rejectRide = (LinearLayout) view.findViewById(R.id.profile_reject_ride);
        TextView joinerName = (TextView) view.findViewById(R.id.joiner_name_profile);
        TextView sourceLocation = (TextView) view.findViewById(R.id.source);
        TextView joiner = (TextView) view.findViewById(R.id.joiner);
        TextView joinerDist = (TextView) view.findViewById(R.id.joiner_dist);
        TextView joinerBio = (TextView) view.findViewById(R.id.bio_data);
        progressbar = (CircleProgressBar) view.findViewById(R.id.progress1);
        progressbar.setColorSchemeResources(R.color.blue_join_ride);
        pagerLayout = (RelativeLayout) view.findViewById(R.id.pager);
        TextView destinationLocation = (TextView) view.findViewById(R.id.destination);
        banner=(ImageView)view.findViewById(R.id.banner_profile);

        try {
            // Every getString below throws JSONException when its key is missing, which skips the
            // rest of the block, including both click listeners. A joiner with no gallery has no
            // galleryImage key: that one is read as empty.
            final JSONObject joiners = new JSONObject(joinerString);
            Log.d("joiners view profile", joinerString);
            sourceLocation.setText(joiners.getString("fromLocation"));
            destinationLocation.setText(joiners.getString("toLocation"));
            joinerName.setText(joiners.getString("userName"));
            joinerDist.setText(joiners.getString("joinerDist"));
            joinerBio.setText(joiners.getString("userBiodata"));
            // This local String shadows the banner ImageView field for the rest of the try block.
            String banner = joiners.optString("galleryImage");
            ArrayList<String> gallery = new ArrayList<>();
            // Gallery URLs arrive as one "#"-joined string, so "a#b" gives two pages. An empty
            // string still yields one empty entry, a page with the placeholder.
            String[] galleryImage = banner.split("#");
            for (int j = 0; j < galleryImage.length; j++) {
                Log.d("gallery iamge", galleryImage[j]);
                gallery.add(galleryImage[j]);
            }
            // The pages are this fragment's children, so they come back with its view.
            viewPager.setAdapter(new ProfilePageAdapter(getChildFragmentManager(), gallery));
            viewPagerTab.setViewPager(viewPager);

            // The same userName fills a second view.
            joiner.setText(joiners.getString("userName"));

            final YomeVolley yomeVolley=new YomeVolley(getActivity());
            final String url= Config.URL+"acceptRejectJoiner";
            // One map serves both buttons: the token and the two ids are fixed at parse time, and
            // each click only overwrites ride_joined. If no token is stored, "no" is sent.
            final HashMap<String,String> param=new HashMap<String, String>();
            SharedPreferences pref=getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            param.put("my_user_token", pref.getString("usertoken","no"));
            param.put("ride_creator_id", joiners.getString("rideCreaterId"));
            param.put("ride_joiner_id", joiners.getString("joinerId"));

            acceptRide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressbar.setVisibility(View.VISIBLE);
                    // The context is taken at click time, so the storage updates in the reply do
                    // not need the fragment to be attached.
                    final Context context = getActivity().getApplicationContext();
                    // Accept sends "1", and reject sends "2" in the same key.
                    param.put("ride_joined","1");
                    yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                progressbar.setVisibility(View.GONE);
                                // Status is compared as the string "true". If the key is missing,
                                // a JSONException goes to the catch below, and the spinner has
                                // already been hidden.
                                if (response.getString("status").equals("true")) {
                                    ArrayList<CoRiders> exitingRequestedQue=CoRiders.getRequestedJoiner(context);
                                    // Assumes the profile shown is the head of the stored queue;
                                    // the queue must not be empty for remove(0).
                                    exitingRequestedQue.remove(0);
                                    CoRiders.setRequestedJoiner(context,exitingRequestedQue);
                                    // Marks the user as on a ride and records the creator id with
                                    // isCreator true, so later screens read this ride from
                                    // storage.
                                    RidersBaseModel.setIsOnRide(true,context);
                                    MyUserDetails myRideDetails = MyUserDetails.getMyRideDetails(context);
                                    myRideDetails.setRideCreaterId(joiners.getString("rideCreaterId"));
                                    myRideDetails.setIsCreator(true);
                                    MyUserDetails.setMyRideDetails(context, myRideDetails);
                                    // The screen was left before the reply: the ride is stored, and
                                    // there is no screen to move on from.
                                    if (!isAdded()) return;
                                    Intent intent=new Intent(getActivity(), PageSlideJoinRide.class);
                                    // Opens PageSlideJoinRide at tab number 3, and finishing the
                                    // host keeps back from returning to this profile.
                                    intent.putExtra("TAB_NO", 3);
                                    getActivity().startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    Log.d("TAG", "Ride accepted Failed");
                                }
                            } catch (JSONException e) {
                                Log.e("ViewFullProfie","accept error"+e.getMessage());
                            }
                        }
                    });
                }
            });

            rejectRide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reject removes the queue head at once, before the server answers, so a
                    // failed or lost reply leaves it removed.
                    ArrayList<CoRiders> exitingRequestedQue=CoRiders.getRequestedJoiner(getActivity());
                    exitingRequestedQue.remove(0);
                    CoRiders.setRequestedJoiner(getActivity(),exitingRequestedQue);
                    progressbar.setVisibility(View.VISIBLE);
                    param.put("ride_joined","2");
                    yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Unlike accept, a reply that arrives after the fragment is detached
                            // is dropped entirely, spinner included.
                            if (!isAdded()) return;
                            try {
                                progressbar.setVisibility(View.GONE);
                                if (response.getString("status").equals("true")) {

                                    Log.d("TAG",response.toString());
                                    // On success the hosting activity closes, so the user leaves
                                    // the profile.
                                    getActivity().finish();
                                } else {
                                    Log.d("TAG", "Ride Creator Failed");
                                }
                            } catch (JSONException e) {
                                 Log.e("ViewFullProfie","reject error"+e.getMessage());
                            }
                        }
                    });

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs before layout, so the height logged here is normally 0; the real measure waits for
        // the pre-draw listener below.
        Log.d("banner", String.valueOf(pagerLayout.getHeight()));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A pre-draw listener fires after measure and layout, when getMeasuredHeight holds the
        // real pager size.
        ViewTreeObserver vto = pagerLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the header is built only once instead of on every frame.
                pagerLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                int finalHeight = pagerLayout.getMeasuredHeight();
                int finalWidth = pagerLayout.getMeasuredWidth();
                // The header is found in the fragment root, which must be a FrameLayout for this
                // cast. Its minimum height is the pager height less 50 pixels: a 600 px pager
                // gives 550.
                StikkyHeaderBuilder.stickTo(mScrollView)
                        .setHeader(R.id.header, (FrameLayout) getView())
                        .minHeightHeader(finalHeight - 50)
                        .build();
                Log.d("banner value", "Height: " + (finalHeight - 50) + " Width: " + finalWidth);
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    /**
     * Static, so it holds no hidden reference to the outer fragment. FragmentPagerAdapter keeps
     * pages it has created in the FragmentManager and calls getItem only for a position that has
     * no page yet.
     */
    public static class ProfilePageAdapter extends FragmentPagerAdapter{

        public ViewFullProfile viewProfile;
        ArrayList<String> galleryProfileImage;
        String TAG="ProfilePageAdapter";

        public ProfilePageAdapter(FragmentManager fm,ArrayList<String> galleryProfileImage) {
            super(fm);
            // A null list is only logged here and stored as is; onViewCreated always passes a
            // built list.
            Log.d(TAG,(galleryProfileImage!=null)?galleryProfileImage.toString():"gallery image is null");
            this.galleryProfileImage=galleryProfileImage;
        }
        @Override
        public Fragment getItem(int position) {
            Log.d(TAG," galleryPosition  "+galleryProfileImage.get(position));
            // Each position maps straight to one URL in the list, which gives one page per
            // "#"-separated entry.
            return ProfileFragment.newInstance(galleryProfileImage.get(position));

        }

        @Override
        public int getCount() {
            return galleryProfileImage.size();
        }
    }


    /**
     * Static with a no-argument constructor, so the system can re-create a page and restore its
     * URL from the arguments.
     */
    public static class ProfileFragment extends Fragment {
        String profBanner;
        static  String BANNER="PROFILE_BANNER";

        public static ProfileFragment newInstance(String banner) {
            ProfileFragment fragment = new ProfileFragment();
            Bundle args = new Bundle();
            args.putString(BANNER, banner);
            Log.d("profile","value "+banner);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                // Read once here; onCreateView uses the field each time the page view is rebuilt.
                profBanner = getArguments().getString(BANNER);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_view_profile_img, container, false);
            ImageView bannerProfile = (ImageView) rootView.findViewById(R.id.banner_profile);
            // The placeholder is set first so the page shows an image while Picasso fetches the
            // URL.
            bannerProfile.setImageResource(R.drawable.profile_large_place_holder);
            // A null or empty URL keeps the placeholder (Picasso rejects an empty path).
            if (profBanner!=null && profBanner.length() > 0) {
                Log.e("view fullprofile", "is not empty");
                Picasso.with(getActivity())
                        .load(profBanner)
                        .placeholder(R.drawable.profile_large_place_holder)
                        .into(bannerProfile);

            }
            else{
                Log.e("view fullprofile", "is empty");
                bannerProfile.setImageResource(R.drawable.profile_large_place_holder);
            }
            return rootView;
        }
    }
}
