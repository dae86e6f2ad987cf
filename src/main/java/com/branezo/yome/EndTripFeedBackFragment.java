/*
 * Shows one person to rate, with their name, distance and photo, a rating bar, four reason tiles,
 * a free-text box and a submit button. newInstance packs the four strings into the fragment
 * arguments, onCreate copies them into fields, and onCreateView binds them and wires the
 * listeners. The rating value decides which parts are visible. Tile taps record a reason code in
 * smileFeedBack. On submit the fragment posts the rating, hides its content, tells the host
 * activity to move on through NextFeedBackListner, and plays a sound. The host does not wait for
 * the post's response, which is only logged.
 */
package com.branezo.yome;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.branezo.yome.background.Config;
import com.branezo.yome.background.Helpers;
import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.mylib.Helper;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

public class EndTripFeedBackFragment extends Fragment implements View.OnClickListener{
    private String TAG = "EndTripFeedBackFragment";
    private static final String ARG_ID = "userId";
    private static final String ARG_NAME = "name";
    private static final String ARG_DISTANCE = "distance";
    private static final String ARG_IMAGE= "image";
    /**
     * Last value reported by the rating bar; it stays 0 until the bar changes.
     */
    private float ratingCount;
    private String userId;
    private String name;
    private String distance;
    private String image;
    private Button submitFeedBack;
    private LinearLayout feedBackCoriderBanner;
    private LinearLayout rootParent;
    /**
     * Reason code "1" to "4" from the last tapped tile; it is null until a tile is tapped.
     */
    private String smileFeedBack;
    EditText feedBackForm;

    NextFeedBackListner nextFeedBackListner;

    /**
     * The values go into the arguments Bundle rather than fields, so the framework can hand them
     * back when it re-creates the fragment.
     */
    public static EndTripFeedBackFragment newInstance(String userId, String name, String distance, String image) {
        EndTripFeedBackFragment fragment = new EndTripFeedBackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, userId);
        args.putString(ARG_NAME, name);
        args.putString(ARG_DISTANCE, distance);
        args.putString(ARG_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor.
     */
    public EndTripFeedBackFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only if the fragment was built without newInstance; the four fields
        // then stay null.
        if (getArguments() != null) {
            userId = getArguments().getString(ARG_ID);
            name = getArguments().getString(ARG_NAME);
            distance = getArguments().getString(ARG_DISTANCE);
            image = getArguments().getString(ARG_IMAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view =  inflater.inflate(R.layout.activity_corider_feedback, container, false);

        submitFeedBack = (Button) view.findViewById(R.id.submit_feedback);
        feedBackCoriderBanner = (LinearLayout) view.findViewById(R.id.feed_corider_image);
        rootParent = (LinearLayout) view.findViewById(R.id.feed_bk_parent);
        feedBackForm = (EditText) view.findViewById(R.id.experience_feed_form);

        TextView coriderName = (TextView) view.findViewById(R.id.user_name);
        TextView coriderDistance = (TextView) view.findViewById(R.id.distance);
        ImageView coriderImage = (ImageView) view.findViewById(R.id.user_image);

        coriderName.setText(name);
        MyUserDetails myUserDetails = MyUserDetails.getMyRideDetails(getActivity());
        // A creator sees a unit appended (for example "12" becomes "12km"); others see the value
        // as passed.
        if (myUserDetails.getIsCreator()){
            coriderDistance.setText(distance+"km");
        }else{
            coriderDistance.setText(distance);
        }

        // Picasso loads the image URL asynchronously and applies Helpers.CircleTransform before
        // setting it into the ImageView.
        Picasso.with(getActivity()).load(image).transform(new Helpers.CircleTransform()).into(coriderImage);

        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                ratingCount = v;
                // The lookup goes through the captured final view, and it repeats on every rating
                // change.
                LinearLayout parentFeed = (LinearLayout) view.findViewById(R.id.feed_back_parent);
                if (v == 0){
                    submitFeedBack.setVisibility(View.GONE);
                    parentFeed.setVisibility(View.GONE);
                    feedBackCoriderBanner.setVisibility(View.VISIBLE);
                }else if (v<=3){
                    feedBackCoriderBanner.setVisibility(View.GONE);
                    parentFeed.setVisibility(View.VISIBLE);
                    submitFeedBack.setVisibility(View.VISIBLE);
                }else{
                    parentFeed.setVisibility(View.GONE);
                    feedBackCoriderBanner.setVisibility(View.VISIBLE);
                    submitFeedBack.setVisibility(View.VISIBLE);
                }
                Log.d(TAG, "rating is "+ v);

            }
        });

        // Each of the four tiles gets the same top and bottom padding from feed_pad_top and uses
        // this fragment's onClick.
        LinearLayout id1 = (LinearLayout) view.findViewById(R.id.id_1);
        id1.setPadding(0, getResources().getDimensionPixelSize(R.dimen.feed_pad_top), 0,getResources().getDimensionPixelSize(R.dimen.feed_pad_top));
        id1.setOnClickListener(this);

        LinearLayout id2 = (LinearLayout) view.findViewById(R.id.id_2);
        id2.setPadding(0, getResources().getDimensionPixelSize(R.dimen.feed_pad_top), 0,getResources().getDimensionPixelSize(R.dimen.feed_pad_top));
        id2.setOnClickListener(this);

        LinearLayout id3 = (LinearLayout) view.findViewById(R.id.id_3);
        id3.setPadding(0, getResources().getDimensionPixelSize(R.dimen.feed_pad_top), 0,getResources().getDimensionPixelSize(R.dimen.feed_pad_top));
        id3.setOnClickListener(this);

        LinearLayout id4 = (LinearLayout) view.findViewById(R.id.id_4);
        id4.setPadding(0, getResources().getDimensionPixelSize(R.dimen.feed_pad_top), 0,getResources().getDimensionPixelSize(R.dimen.feed_pad_top));
        id4.setOnClickListener(this);

        // Submit shares the same onClick, which tells the views apart by id.
        submitFeedBack.setOnClickListener(this);

        return view;
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Tile ids record a reason code, and a later tap overwrites an earlier one. submit_feedback
     * sends everything chosen so far.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_1: Helper.setTab((LinearLayout)view, R.drawable.corider_late, getActivity());
                smileFeedBack = "1";
                break;

            case R.id.id_2: Helper.setTab((LinearLayout)view, R.drawable.corider_misbehave, getActivity());
                smileFeedBack = "2";
                break;

            case R.id.id_3: Helper.setTab((LinearLayout)view, R.drawable.corider_rude, getActivity());
                smileFeedBack = "3";
                break;

            case R.id.id_4: Helper.setTab((LinearLayout)view, R.drawable.corider_feedback_other, getActivity());
                smileFeedBack = "4";
                break;

            case R.id.submit_feedback:
                MyUserDetails myUserDetails = MyUserDetails.getMyRideDetails(getActivity().getApplicationContext());
                final YomeVolley yomeVolley = new YomeVolley(getActivity());
                HashMap<String, String> param = new HashMap<String, String>();
                String url = Config.URL + "setUserRating";
                param.put("to_user_id", userId);
                param.put("from_user_id", myUserDetails.getUserId());
                // A float joined to a string gives a decimal form, so a rating of 4 is sent as
                // "4.0".
                param.put("rating_count", ratingCount + "");
                // A reason is sent only for ratings 1 to 3, the range where the reason form is
                // visible, and only when a tile was tapped (a null value is left out of the form).
                if (ratingCount!=0 && ratingCount <= 3){
                    param.put("rating_reason", smileFeedBack);
                }

                // Appending "" turns the Editable into a String; an untouched box gives an empty
                // string.
                param.put("feed_back", feedBackForm.getText() + "");

                // The post is asynchronous, and its response is only logged, so a failed post does
                // not change the flow.
                yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.i(TAG, "feedback response " + response);
                        Log.i(TAG, "feedback subitted");

                    }
                });

                // The content is hidden right away while the host swaps in the next fragment or
                // finishes.
                rootParent.setVisibility(View.GONE);
                // The host activity must implement NextFeedBackListner, or this cast throws
                // ClassCastException.
                nextFeedBackListner = (NextFeedBackListner)getActivity();
                nextFeedBackListner.nextFeedBack();

                // MediaPlayer.create returns null if the sound cannot be prepared; a player is
                // released once its sound has played.
                MediaPlayer mPlay = MediaPlayer.create(getActivity(), R.raw.swip_whoop);
                if (mPlay != null) {
                    mPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mPlay.start();
                }
                break;

        }

    }
    /**
     * Callback to the host activity, which EndTripFeedBack implements, used to show the next
     * person or end the flow after a submit.
     */
    interface NextFeedBackListner{
        void nextFeedBack();
    }

}
