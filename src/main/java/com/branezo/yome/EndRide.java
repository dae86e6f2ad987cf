/*
 * Shows how the cab fare is split when a shared ride ends, and sends the end-of-ride request.
 * onCreate picks one of two flows from the stored MyUserDetails. The ride creator asks
 * getCabPriceMyTest for every rider's share and gets one row per rider, while a joiner asks
 * getMyCabPrice and sees only their own row beside the creator's photo and name. Both flows store
 * the returned rider list through CoRiders. Ending the ride from the menu, or from a joiner's
 * pay-cash button, posts setEndRide; on a "true" status it clears the started-ride flag and moves
 * to EndTripFeedBack.
 */
package com.branezo.yome;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branezo.yome.background.Config;
import com.branezo.yome.background.Helpers;
import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.Creators;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndRide extends AppCompatActivity {
/**
 * Log tag used only for the joiner flow's JSON error.
 */
String TAG = "EndRide";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_end_trip_detail);
         Toolbar t = (Toolbar) findViewById(R.id.tToolbar);
         TextView title = (TextView) findViewById(R.id.rider_name);
         title.setText("RIDE IN PROGRESS");
         title.setTextColor(Color.parseColor("#DADEE7"));
        setSupportActionBar(t);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_theme_color));
        }
        // The spinner is hidden only when a row is added. A response with no rows, or one that
        // fails to parse before the first row, leaves it showing.
        final CircleProgressBar progressEndRide = (CircleProgressBar) findViewById(R.id.progress1);
        progressEndRide.setColorSchemeResources(R.color.blue_join_ride);
        progressEndRide.setVisibility(View.VISIBLE);
        final LinearLayout coRiderEstimation = (LinearLayout) findViewById(R.id.scroll_layout);
        // One map serves the price request and every pay-cash click, so later requests also carry
        // the keys already put into it, such as lat, long, service and service_type in the creator
        // flow.
        final HashMap<String, String> param = new HashMap<>();
        final YomeVolley yomeVolley = new YomeVolley(this);
        final MyUserDetails myUserDetails = MyUserDetails.getMyRideDetails(getApplication());
        // fromLatLong is split as "lat,long". Only the creator flow reads both parts, and a value
        // without a comma makes latLong[1] throw there.
        String[] latLong = myUserDetails.getFromLatLong().split(",");
        final TextView service;
        TextView fromLocation = (TextView) findViewById(R.id.end_from_loc);
        fromLocation.setText(myUserDetails.getFromLocation());

        TextView toLocation = (TextView) findViewById(R.id.end_to_loc);
        toLocation.setText(myUserDetails.getToLocation());
        String serviceType = myUserDetails.getCabServiceType();
        final String taxiName = myUserDetails.getCabService();
        service = (TextView) findViewById(R.id.service);
        service.setText(taxiName);

        // getIsCreator decides the whole screen. The creator flow hides the creator footer and
        // lists every rider; the joiner flow fills in the creator's photo and name and lists only
        // the user's own entry.
        if(myUserDetails.getIsCreator()) {

            String getPriceUrl = Config.URL + "getCabPriceMyTest";
            param.put("lat", latLong[0]);
            param.put("long", latLong[1]);
            param.put("service", taxiName);
            param.put("service_type", serviceType);
            param.put("ride_creator_id", myUserDetails.getRideCreaterId());
            Log.i("getcabprice", "yes " + param.toString());

            RelativeLayout creatorBottom = (RelativeLayout) findViewById(R.id.bottom_layout_creator);
            creatorBottom.setVisibility(View.GONE);
            yomeVolley.getPostData(getPriceUrl, param,
                    new YomeVolley.BackGroundObjResponse() {
                        @Override
                        public void onResponse(JSONObject s) {
                            Log.d("SelectTaxi ", s.toString());
                            Log.d("I am the creator", String.valueOf(myUserDetails.getIsCreator()));
                            try {
                                TextView totalCost = (TextView) findViewById(R.id.total_cost);
                                totalCost.setText(s.getString("total_cost"));

                                final JSONArray riderDetail = s.getJSONArray("rider_details");
                                Log.d("rider Detail", riderDetail.toString());
                                CoRiders.setMyCorider(getApplicationContext(), riderDetail.toString());
                                for (int i = 0; i < riderDetail.length(); i++) {
                                    final View joinerDetail = getLayoutInflater().inflate(R.layout.fragment_end_trip_cash, null);
                                    TextView joinerPrice = (TextView) joinerDetail.findViewById(R.id.joiner_price);
                                    joinerPrice.setText(riderDetail.getJSONObject(i).getString("cost_to_pay"));

                                    TextView joinerFrom = (TextView) joinerDetail.findViewById(R.id.joiner_from);
                                    joinerFrom.setText(riderDetail.getJSONObject(i).getString("from_location"));

                                    TextView joinerTo = (TextView) joinerDetail.findViewById(R.id.joiner_to);
                                    joinerTo.setText(riderDetail.getJSONObject(i).getString("to_location"));

                                    ImageView joinerProfilePic = (ImageView) joinerDetail.findViewById(R.id.joiner_prof);
                                    Picasso.with(getApplicationContext()).load(riderDetail.getJSONObject(i)
                                            .getString("user_profile")).transform(new Helpers.CircleTransform()).into(joinerProfilePic);

                                    TextView tripJoinerName = (TextView) joinerDetail.findViewById(R.id.trip_joiner_name);
                                    tripJoinerName.setText(riderDetail.getJSONObject(i).getString("user_name"));
                                    Button endTripPayCash = (Button) joinerDetail.findViewById(R.id.end_trip_pay_cash);
                                    final String riderJoinerId = riderDetail.getJSONObject(i).getString("ride_joiner_id");

                                    // Each row's button sends that row's ride_joiner_id, and a
                                    // "true" status only hides that row's payment area; the
                                    // creator stays on this screen.
                                    endTripPayCash.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String url = Config.URL + "setEndRide";
                                            param.put("ride_creator_id", myUserDetails.getRideCreaterId());
                                            param.put("isJoiner", "true");
                                            param.put("ride_joiner_id", riderJoinerId);
                                            yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
                                                @Override
                                                public void onResponse(JSONObject s) {
                                                    Log.d("I am not creator ", s.toString());
                                                    RelativeLayout endTripPayment = (RelativeLayout) joinerDetail.findViewById(R.id.payment_layout);
                                                    if ("true".equals(s.optString("status"))) {
                                                        endTripPayment.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    coRiderEstimation.addView(joinerDetail);
                                    progressEndRide.setVisibility(View.GONE);
                                }

                            } catch (JSONException e) {
                                Log.e("Endride", "error : getCabPriceMyTest " + e.getMessage());
                            }

                        }
                    });

        }else {
            Log.d("I am not the creator", String.valueOf(myUserDetails.getIsCreator()));
           // The stored ride creator is read twice: once as Creators for the request id, and once
           // as RidersBaseModel for the photo and name.
           final Creators creators = CoRiders.getMyRideCreator(getApplicationContext());
            String getPriceUrl = Config.URL + "getMyCabPrice";
            // The joiner's price is fetched by the creator's ride id together with the user's own
            // id; lat and long are not sent in this flow.
            param.put("ride_creator_id", creators.getRideCreaterId());
            param.put("user_id", myUserDetails.getUserId());


            final RidersBaseModel myRideCreator = CoRiders.getMyRideCreator(getApplicationContext());
            ImageView creatorProfile = (ImageView) findViewById(R.id.creator_profile);
            Picasso.with(getApplicationContext()).load(myRideCreator.getUserProfile()).
                    transform(new Helpers.CircleTransform()).into(creatorProfile);
            final TextView totalCost = (TextView) findViewById(R.id.total_cost);
            TextView creatorName = (TextView) findViewById(R.id.end_trip_creator);
            creatorName.setText(myRideCreator.getUserName());
            Log.i("getmycabprice","yes "+param.toString());
            yomeVolley.getPostData(getPriceUrl, param, new YomeVolley.BackGroundObjResponse() {
                @Override
                public void onResponse(JSONObject s) {
                    Log.d("End trip ", s.toString());
                    try {
                        final JSONArray riderDetail = s.getJSONArray("corider");
                        Log.d("riderDetail",riderDetail.toString());
                        for (int i = 0; i < riderDetail.length(); i++) {
                            Log.d("my user detail",myUserDetails.getUserName());
                            Log.d("user",riderDetail.getJSONObject(i).getString("user_name"));
                            // only the current user's own entry is shown, then dropped from the stored co-riders
                            if(myUserDetails.getUserName().equals(riderDetail.getJSONObject(i).getString("user_name"))) {
                                View joinerDetail = getLayoutInflater().inflate(R.layout.fragment_end_trip_cash, null);
                                TextView joinerPrice = (TextView) joinerDetail.findViewById(R.id.joiner_price);
                                joinerPrice.setText(riderDetail.getJSONObject(i).getString("cost_to_pay"));

                                totalCost.setText(riderDetail.getJSONObject(i).getString("total_cost"));

                                TextView joinerFrom = (TextView) joinerDetail.findViewById(R.id.joiner_from);
                                joinerFrom.setText(riderDetail.getJSONObject(i).getString("from_location"));

                                TextView joinerTo = (TextView) joinerDetail.findViewById(R.id.joiner_to);
                                joinerTo.setText(riderDetail.getJSONObject(i).getString("to_location"));

                                TextView joinerName = (TextView) joinerDetail.findViewById(R.id.trip_joiner_name);
                                joinerName.setText(riderDetail.getJSONObject(i).getString("user_name"));

                                Button endTripPayCash = (Button) joinerDetail.findViewById(R.id.end_trip_pay_cash);

                                // A "true" status ends the joiner's ride: the started flag is
                                // cleared and the feedback screen replaces this one. Any other
                                // status only leaves the screen as it is, and a missing status
                                // field is caught and logged.
                                endTripPayCash.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        String url =  Config.URL + "setEndRide";
                                        param.put("ride_creator_id", myUserDetails.getRideCreaterId());
                                        param.put("isJoiner", "true");
                                        param.put("ride_joiner_id", myUserDetails.getJoinerId());
                                        yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
                                            @Override
                                            public void onResponse(JSONObject s) {
                                                Log.d("I am not creator ", s.toString());
                                                try {
                                                    if("true".equals(s.getString("status"))) {
                                                        CoRiders.setIsStartedRide(false, getApplicationContext());
                                                        Intent intent = new Intent(EndRide.this , EndTripFeedBack.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("end ride",e.getMessage());
                                                }

                                            }
                                        });
                                    }
                                });
                                ImageView joinerProfilePic = (ImageView) joinerDetail.findViewById(R.id.joiner_prof);
                                Picasso.with(getApplicationContext()).load(riderDetail.getJSONObject(i).getString("user_profile")).transform(new Helpers.CircleTransform()).into(joinerProfilePic);
                                coRiderEstimation.addView(joinerDetail);
                                progressEndRide.setVisibility(View.GONE);
                                riderDetail.remove(i);
                            }
                        }

                        // This runs after the loop even when no entry matched, in which case the
                        // stored co-rider list is replaced with the full array.
                        CoRiders.setMyCorider(getApplicationContext(), riderDetail.toString());
                    } catch (JSONException e) {
                                    Log.e(TAG,"end ride error - "+e.getMessage());
                    }
                }
            });




        }
    }



    /**
     * Inflates menu_end_trip; onOptionsItemSelected treats any item from it as a request to end
     * the ride.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_end_trip, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        MyUserDetails myUserDetails = MyUserDetails.getMyRideDetails(getApplication());
        YomeVolley yomeVolley = new YomeVolley(this);
        HashMap<String, String> param = new HashMap<>();

        if(myUserDetails.getIsCreator()){
            String url =  Config.URL + "setEndRide";
            param.put("ride_creator_id", myUserDetails.getRideCreaterId());
            param.put("isJoiner", "false");
            yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
                @Override
                public void onResponse(JSONObject s) {
                    Log.d("I am creator ", s.toString());
                    try {
                        if("true".equals(s.getString("status"))) {
                            CoRiders.setIsStartedRide(false, getApplicationContext());
                            Intent intent = new Intent(EndRide.this , EndTripFeedBack.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        Log.e("end ride",e.getMessage());
                    }
                }
            });

        }else{
            String url =  Config.URL + "setEndRide";
            param.put("ride_creator_id", myUserDetails.getRideCreaterId());
            param.put("isJoiner", "true");
            param.put("ride_joiner_id", myUserDetails.getJoinerId());
            yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
                @Override
                public void onResponse(JSONObject s) {
                    Log.d("I am not creator ", s.toString());
                    try {
                        if("true".equals(s.getString("status"))) {
                            CoRiders.setIsStartedRide(false, getApplicationContext());
                            Intent intent = new Intent(EndRide.this , EndTripFeedBack.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        Log.e("end ride",e.getMessage());
                    }
                }
            });
        }

        // The request is asynchronous, so this returns before any screen change happens.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        finish();

    }

}
