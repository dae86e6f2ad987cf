/*
 * Runs the after-trip rating flow: it shows one rating fragment per person and then returns to
 * CreateRide. onCreate reads the stored co-rider array into myCorider and coriderSize. For a ride
 * creator it calls nextFeedBack right away. Anyone else first gets a fragment for the ride
 * creator. Each fragment's submit calls back into nextFeedBack through NextFeedBackListner. That
 * call shows the co-rider at index coriderCount and advances it, until the count reaches
 * coriderSize. Then it clears the started-ride flag, starts CreateRide and finishes.
 */
package com.branezo.yome;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.branezo.yome.background.Config;
import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.Creators;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EndTripFeedBack extends AppCompatActivity implements
        EndTripFeedBackFragment.NextFeedBackListner{

    String TAG = "EndTripFeedBack";
    FragmentManager fragmentManager;
    MyUserDetails myRideDetails;
    JSONArray myCorider;
    YomeVolley yomeVolley;
    /**
     * Number of co-riders to rate, taken from the stored array's length in loadCoriderTest; 0 if
     * nothing was loaded.
     */
    int coriderSize;
    /**
     * Index of the next co-rider to show, which is also how many have been shown; it starts at 0
     * and only moves forward.
     */
    int coriderCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop (API 21), and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_theme_color));
        }
        setContentView(R.layout.activity_end_trip_feed_back_test);
        yomeVolley = new YomeVolley(this);
        RidersBaseModel.resetRideSession(getApplicationContext());
        myRideDetails = MyUserDetails.getMyRideDetails(this);

        fragmentManager = getSupportFragmentManager();

        // This must run before nextFeedBack below, because nextFeedBack reads the myCorider and
        // coriderSize it fills in.
        loadCoriderTest();
        if (myRideDetails.getIsCreator()){
            Log.d(TAG, "Diplay the corider for feed back");
            // For a creator this shows co-rider 0 and leaves coriderCount at 1.
            nextFeedBack();
        }else{
            // A non-creator rates the creator first and coriderCount stays 0. The first
            // nextFeedBack then starts at stored co-rider 0. For example, with 2 stored co-riders
            // the screens run: creator, co-rider 0, co-rider 1, then CreateRide.
            Creators myCreator = CoRiders.getMyRideCreator(getApplicationContext());
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.pull_in_left, R.anim.abc_fade_out)
                    .replace(R.id.container, EndTripFeedBackFragment.newInstance(myCreator.getUserId(), myCreator.getUserName(), myCreator.getRideDistance(), myCreator.getUserProfile()))
                    .commit();

        }
    }

    private void loadCorider() {
        final Intent backToCreate = new Intent(this, CreateRide.class);
        String url = Config.URL + "getCorider";
        HashMap<String, String> param = new HashMap<>();
        param.put("ride_creator_id", myRideDetails.getRideCreaterId());

        yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    myCorider = CoRiders.getMyCorider(getApplicationContext());
                    if (myCorider != null) {
                        if (coriderSize > 0) {
                            coriderSize = myCorider.length();
                            JSONObject myCoriderObj = myCorider.getJSONObject(0);
                            fragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.pull_in_left, R.anim.abc_fade_out)
                                    .replace(R.id.container, EndTripFeedBackFragment.newInstance(myCoriderObj.getString("user_id"), myCoriderObj.getString("user_name"), myCoriderObj.getString("ride_distance"), myCoriderObj.getString("user_profile")))
                                    .commit();
                            coriderCount++;
                        }
                    } else {
                        Log.e(TAG, "no coriders available");
                    }
                }catch (Exception e){
                    Log.e(TAG+" loadCorider", e.getMessage());
                }
            }
        });
    }


    /**
     * Reads the co-rider array from local storage synchronously, with no network call. On a null
     * array or an exception, it only logs, and myCorider and coriderSize keep their earlier
     * values.
     */
    private void loadCoriderTest() {
        try {
            myCorider = CoRiders.getMyCorider(getApplicationContext());
            if (myCorider != null) {
                coriderSize = myCorider.length();
                Log.i("Corider size ", "size is "+coriderSize);
            } else {
                Log.e(TAG, "no coriders available");
            }
        }catch (Exception e){
            Log.e(TAG+" loadCorider", e.getMessage());
        }
    }

    private void loadMyCorider() {
        String url = Config.URL + "getMyCorider";
        HashMap<String, String> param = new HashMap<>();
        param.put("ride_creator_id", myRideDetails.getRideCreaterId());
        param.put("ride_joiner_id", myRideDetails.getJoinerId());
        Log.d(TAG, "creo -" +param.toString());
        yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    myCorider = response.getJSONArray("corider");
                    coriderSize = response.getInt("my_corider_count");
                    Log.d(TAG, " corider count " + coriderSize);
                    Log.d(TAG, response.toString());
                    if (coriderSize > 0) {
                        JSONObject myCoriderObj = myCorider.getJSONObject(0);
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.pull_in_left, R.anim.abc_fade_out)
                                .replace(R.id.container, EndTripFeedBackFragment.newInstance(myCoriderObj.getString("user_id"), myCoriderObj.getString("user_name"), myCoriderObj.getString("ride_distance"), myCoriderObj.getString("user_profile")))
                                .commit();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Called once by onCreate for a creator and once after each submit. Trace with coriderSize =
     * 2: call 1 shows index 0 and sets count to 1; call 2 shows index 1 and sets count to 2; call
     * 3 finds 2 < 2 false and ends the flow. With coriderSize 0, the first call ends it at once.
     */
    @Override
    public void nextFeedBack() {
        try {
            // Built up front but used only in the end branch.
            final Intent backToCreate = new Intent(this, CreateRide.class);
            Log.i("nextfeedback ", "is "+myCorider.toString());
            if (coriderCount < coriderSize) {

                // getJSONObject and getString throw when an index or key is missing. That happens
                // before the increment, so coriderCount does not advance and no fragment is shown.
                JSONObject myCoriderObj = myCorider.getJSONObject(coriderCount);
                fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.pull_in_left, R.anim.abc_fade_out)
                        .replace(R.id.container, EndTripFeedBackFragment.newInstance(myCoriderObj.getString("user_id"), myCoriderObj.getString("user_name"), myCoriderObj.getString("ride_distance"), myCoriderObj.getString("user_profile")))
                        .commit();
                coriderCount++;
            } else {
                Log.d(TAG+" nextFeedBack", "Corider count over "+coriderCount);
                // The flag is cleared before CreateRide starts.
                RidersBaseModel.setIsStartedRide(false, getApplicationContext());
                startActivity(backToCreate);
                // finish removes this screen from the back stack, so Back from CreateRide does not
                // return to the rating flow.
                finish();
            }
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
    }
}
