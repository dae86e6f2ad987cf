/*
 * Shows the cab providers available near the user's pickup point and lets the user pick one
 * provider's sub-service to start a ride. onCreate reads the stored pickup coordinates from
 * MyUserDetails and posts them to the getCabList endpoint. When the reply arrives it builds one
 * expandable card per provider, each holding a row per sub-service. Tapping a row saves the choice
 * back into MyUserDetails and hands off to EndRide through showDialogFareCalculation, which also
 * marks the ride as started and closes this screen.
 */
package com.branezo.yome;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branezo.yome.background.Config;
import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.mylib.Helper;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectTaxi extends AppCompatActivity {

    String TAG = "Cab List";
    CircleProgressBar progressTaxi;
    private long millisInFuture = 5 * 1000;
    private long countDownInterval = 50;
    /**
     * Base duration in milliseconds for the slide-in animation of each cab card; each card adds
     * 150 ms per card index on top of it.
     */
    int loading_time = 1000;
    private int progressStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.cab_selection);

        Window window = getWindow();
        final LinearLayout parent = (LinearLayout) findViewById(R.id.cab_parent);

        // Status bar tinting needs API 21, and the draws-system-bar-backgrounds flag must be set
        // for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_theme_color));
        }

        TextView title = (TextView) findViewById(R.id.end_ride_text);
        title.setText(R.string.title_select_taxi);
        title.setVisibility(View.VISIBLE);
        ImageView backButton = (ImageView) findViewById(R.id.back_button);


        LinearLayout startEnd = (LinearLayout) findViewById(R.id.start_end);
        // The start/end location strip in the shared layout is not used on this screen.
        startEnd.setVisibility(View.GONE);
        progressTaxi = (CircleProgressBar) findViewById(R.id.progress1);
        progressTaxi.setColorSchemeResources(R.color.blue_join_ride);

       // The spinner stays up until the cab list reply arrives, where it is hidden first, even if
       // parsing then fails.
       progressTaxi.setVisibility(View.VISIBLE);
        final MyUserDetails myUserDetails = MyUserDetails.getMyRideDetails(getApplicationContext());
        String latLong = myUserDetails.getFromLatLong();
        // The stored pickup must be "lat,long"; without a comma, reading index 1 below throws
        // before any request is sent.
        String lat_long[] = latLong.split(",");


        // The back arrow starts the join-ride pager as a new activity rather than popping this
        // one, with the same slide as onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SelectTaxi.this, PageSlideJoinRide.class);
                startActivity(i);
                overridePendingTransition(R.anim.anim_left, R.anim.anim_right);
            }
        });
        // The pickup goes out as two POST fields, e.g. "12.97,77.59" is sent as lat=12.97 and
        // long=77.59.
        HashMap<String, String> param = new HashMap<>();
        param.put("lat", lat_long[0]);
        param.put("long", lat_long[1]);
        YomeVolley yomeVolley = new YomeVolley(this);
        String url = Config.URL + "getCabList";
        // The response callback runs after onCreate has returned, so the spinner stays visible
        // until the reply comes.
        yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
            @Override
            public void onResponse(JSONObject response) {
                progressTaxi.setVisibility(View.GONE);
                try {
                    JSONArray response_array = null;

                    // A missing cabs_list key, or any failure inside the loop, jumps to the catch
                    // below, so cards already added stay and the remaining providers are skipped.
                    response_array = response.getJSONArray("cabs_list");
                    Log.d(TAG, "cablist" + response_array);
                    for (int i = 0; i < response_array.length(); i++) {
                        View taxiService = getLayoutInflater().inflate(R.layout.taxi_service, null);
                        final LinearLayout taxiParent = (LinearLayout) taxiService.findViewById(R.id.taxi_select);
                        final LinearLayout taxiServiceTypeParent = (LinearLayout) taxiService.findViewById(R.id.service_type_parent);

                        String service_type = response_array.getJSONObject(i).getString("service");
                        final TextView service = (TextView) taxiService.findViewById(R.id.service);
                        // Capitalises only the first letter, e.g. "uber" becomes "Uber"; an empty
                        // service name throws here and ends the loop.
                        service.setText(service_type.substring(0, 1).toUpperCase() + service_type.substring(1));

                        // One animation instance per provider is shared by its card and all of its
                        // sub-service rows, so they all run with the duration set last in the
                        // inner loop.
                        Animation animation = AnimationUtils.loadAnimation(SelectTaxi.this.getApplication(), R.anim.abc_slide_in_bottom);
                        ImageView cabIcon = (ImageView) taxiService.findViewById(R.id.cab_icon);
                        int imageResource = cabImageResource(service_type);
                        cabIcon.setImageResource(imageResource);
                        Log.d(TAG, "response" + response_array.getJSONObject(i).getJSONArray("service_type"));
                        JSONArray taxiSubService = response_array.getJSONObject(i).getJSONArray("service_type");
                        Log.d(TAG, "response" + response_array.getJSONObject(i).getString("service_type"));
                        for (int j = 0; j < taxiSubService.length(); j++) {
                            View taxiNameView = View.inflate(getApplicationContext(), R.layout.fragment_taxi_sub_section, null);
                            final TextView taxiName = (TextView) taxiNameView.findViewById(R.id.taxi_name);
                            // Each row captures its own sub-service and provider strings as
                            // finals, so the click handler knows what was tapped without reading
                            // the view tags.
                            final String serviceTypeName = taxiSubService.get(j).toString();
                            final String services = response_array.getJSONObject(i).getString("service");
                            taxiName.setText(serviceTypeName);
                            taxiName.setTag(serviceTypeName);
                            final LinearLayout serviceType = (LinearLayout) taxiNameView.findViewById(R.id.service_type_layout);
                            serviceType.setTag(services);

                            // Provider and sub-service are saved into the stored ride details
                            // before leaving, so screens opened later read the chosen cab from
                            // there.
                            serviceType.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(TAG, "ser " + services + " - " + serviceTypeName);
                                    myUserDetails.setCabServiceType(serviceTypeName);
                                    myUserDetails.setCabService(services);
                                    MyUserDetails.setMyRideDetails(getApplicationContext(), myUserDetails);
                                    showDialogFareCalculation(services, serviceTypeName);
                                }
                            });
                            // With loading_time at its starting 1000 the else branch runs, so the
                            // third provider (i = 2) animates over 1000 + 2 × 150 = 1300 ms,
                            // giving a staggered entrance.
                            if (loading_time > 3000)
                                loading_time = loading_time + i;
                            else
                                animation.setDuration(loading_time + i * 150);
                            taxiNameView.startAnimation(animation);
                            taxiServiceTypeParent.addView(taxiNameView);
                        }
                        // Sub-service lists start collapsed; tapping the card header expands them.
                        taxiServiceTypeParent.setVisibility(View.GONE);



                        final View.OnClickListener onClickListener = new View.OnClickListener() {


                            @Override
                            public void onClick(View v) {
                                // Toggles the card's second child between GONE and VISIBLE, so the
                                // card layout must keep its tappable header at index 0 and the
                                // sub-service list at index 1.
                                LinearLayout serviceChild = (LinearLayout) taxiParent.getChildAt(1);
                                if (serviceChild.getVisibility() == View.GONE)
                                    serviceChild.setVisibility(View.VISIBLE);
                                else
                                    serviceChild.setVisibility(View.GONE);
                            }
                        };
                        taxiParent.getChildAt(0).setOnClickListener(onClickListener);
                        taxiService.startAnimation(animation);
                        parent.addView(taxiService);

                    }

                } catch (Exception e) {
                    Log.e("Select Taxi ", "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Maps a lower-case provider name to its drawable; any other name, including other casing such
     * as "Uber", returns 0, and a null name throws from the string switch.
     */
    public int cabImageResource(String serviceType) {
        int id = 0;
        switch (serviceType) {
            case "ola":
                id = R.drawable.ola_cab;
                break;
            case "uber":
                id = R.drawable.uber_cab;
                break;
            case "meru":
                id = R.drawable.meru_cab;
                break;
            case "taxiforsure":
                id = R.drawable.taxi_for_sure_cab;
                break;
        }
        return id;
    }

    /**
     * Callers pass the provider first and the sub-service second, so TAXI_NAME carries e.g. "uber"
     * and SERVICE carries the chosen sub-service name.
     */
    public void showDialogFareCalculation(final String taxiName, String Service) {
        // This started flag makes Splash open EndRide directly on the next launch.
        MyUserDetails.setIsStartedRide(true, getApplicationContext());
        Intent i = new Intent(SelectTaxi.this, EndRide.class);
        i.putExtra("SERVICE", Service);
        i.putExtra("TAXI_NAME", taxiName);
        // CLEAR_TASK together with NEW_TASK empties the current task so EndRide becomes its root
        // and Back cannot return to cab selection; finish() then closes this screen too.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.pull_in_right);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network check runs again each time the screen returns to the foreground.
        Helper.isNetworkAvailable(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_left, R.anim.anim_right);
    }
}
