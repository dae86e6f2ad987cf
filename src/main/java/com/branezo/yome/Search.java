/*
 * Lets the user pick a drop-off place and then creates a ride for it on the server. Typed text is
 * sent off the UI thread to the Places autocomplete API, the predictions are kept in placesResult
 * and listed in the SearchBox, and a clicked result is matched back to its place id, resolved to a
 * name and coordinates, saved into MyUserDetails and posted by createMyRide. Saved home or office
 * rows skip the search and post at once; without a saved address a tap only marks the next picked
 * place as the new home or office through Add_NEW. On success the task is cleared and MyRides
 * opens.
 */
package com.branezo.yome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branezo.yome.background.Config;
import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RidersBaseModel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Search extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener{
    SearchBox searchBox;
    /**
     * Set only by the home or office rows when no address is saved yet; when non-null it overrides
     * the launch "type" extra in onResultClick, so the next picked place is stored as home or
     * office.
     */
    String Add_NEW;
    public static final String EXTRA_IMAGE = "searchShare";
    String TAG="Search";
    private GoogleApiClient mGoogleApiClient;
    /**
     * The predictions the SearchBox shows, which getPlaceId matches a clicked result against; set
     * on the UI thread by onPostExecute only when it shows a task's list.
     */
    ArrayList<PlaceAutocomplete> placesResult;
    /**
     * Bounds box passed with every autocomplete query to bias which predictions come back.
     */
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    /**
     * Passed as the filter argument to getAutocompletePredictions; with null, no type filter is
     * applied.
     */
    AutocompleteFilter mPlaceFilter = null;
    CircleProgressBar progressRide;
    /**
     * Kept from onCreate so the result callback can read the "type" extra set by launch.
     */
    Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enableAutoManage ties connect and disconnect to this activity's lifecycle, and
        // connection failures go to onConnectionFailed; getAutocomplete checks isConnected before
        // each query.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(Places.GEO_DATA_API)
                .build();

        setContentView(R.layout.activity_search);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Shared element transitions exist only from API 21, so older devices open without the
        // animated bounds change.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Transition moveTransition = TransitionInflater.from(this).inflateTransition(R.transition.shared_transition_change_bounds);
            getWindow().setSharedElementEnterTransition(moveTransition);
        }

        intent = getIntent();

        final MyUserDetails addHomeDetail=MyUserDetails.getMyRideDetails(getApplication()); //Home address details
        final TextView addHomeAddress=(TextView)findViewById(R.id.search_add_home);
        LinearLayout addHomeLayout=(LinearLayout)findViewById(R.id.search_home_layout);
        final TextView addOfficeAddress=(TextView)findViewById(R.id.search_add_office);
        LinearLayout addOfficeLayout=(LinearLayout)findViewById(R.id.search_office_layout);

        // A saved home lat/long means the home row posts a ride straight away; otherwise the row
        // only prepares the search box to capture a new home.
        if(addHomeDetail.getHomeLatLong() != null) {
            String toLocation = addHomeDetail.getHomeAddress();
            addHomeAddress.setText(toLocation);
            addHomeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // searchBox is assigned further down in onCreate, but this runs only on a
                    // click after onCreate has returned, so the field is set by then.
                    searchBox.setLogoText(addHomeDetail.getHomeAddress());

                    String toLocation = addHomeDetail.getHomeAddress();
                    addHomeAddress.setText(toLocation);

                    Log.d("to home detail", toLocation);

                    String toLatLong = addHomeDetail.getHomeLatLong();

                    Log.d("to office latlong", toLatLong);

                    SharedPreferences pref = getApplicationContext()
                            .getSharedPreferences("MyPref", MODE_PRIVATE);
                    pref.edit();
                    String userId=pref.getString("user_id","0");
                    // Re-read from storage so the from fields saved earlier are current; the to
                    // fields and user id are written back before the request is built.
                    MyUserDetails myUserDetails = MyUserDetails
                            .getMyRideDetails(getApplicationContext());

                    myUserDetails.setToLatLong(toLatLong);
                    myUserDetails.setToLocation(toLocation);
                    myUserDetails.setUserId(userId);
                    MyUserDetails.setMyRideDetails(getApplicationContext(), myUserDetails);

                    HashMap<String, String> param = new HashMap<>();
                    param.put("user_id", myUserDetails.getUserId());
                    param.put("from_location",  myUserDetails.getFromLocation());
                    // to_location and to_lat_long are taken from the saved home fields, which hold
                    // the same values just written as the destination.
                    param.put("to_location", myUserDetails.getHomeAddress());
                    param.put("from_lat_long", myUserDetails.getFromLatLong());
                    param.put("to_lat_long", myUserDetails.getHomeLatLong());
                    // ride_date and token_id are sent as fixed literals; the user token falls back
                    // to "no" when none is stored.
                    param.put("ride_date", "date");
                    param.put("token_id", "a");
                    param.put("my_user_token", pref.getString("usertoken", "no"));

                    createMyRide(param, toLatLong);
                }
            });
        }else {
            addHomeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    searchBox.setLogoText(getString(R.string.enter_home_loc));
                    // No request is sent here; the search box is relabelled and the next result
                    // click saves the picked place as home.
                    Add_NEW = "new_home";
                }
            });
        }

        // Same two modes as the home row, using the saved office address and lat/long instead.
        if(addHomeDetail.getOfficeLatLong() != null) {
            String toLocation = addHomeDetail.getOfficeAddress();
            addOfficeAddress.setText(toLocation);
            addOfficeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    searchBox.setLogoText(addHomeDetail.getOfficeAddress());

                    String toLocation = addHomeDetail.getOfficeAddress();
                    addOfficeAddress.setText(toLocation);

                    Log.d("to home detail", toLocation);

                    String toLatLong = addHomeDetail.getOfficeLatLong();

                    Log.d("to office latlong", toLatLong);

                    SharedPreferences pref = getApplicationContext()
                            .getSharedPreferences("MyPref", MODE_PRIVATE);
                    pref.edit();
                    String userId=pref.getString("user_id","0");
                    MyUserDetails myUserDetails = MyUserDetails
                            .getMyRideDetails(getApplicationContext());

                    myUserDetails.setToLatLong(toLatLong);
                    myUserDetails.setToLocation(toLocation);
                    myUserDetails.setUserId(userId);
                    MyUserDetails.setMyRideDetails(getApplicationContext(), myUserDetails);

                    HashMap<String, String> param = new HashMap<>();
                    param.put("user_id", myUserDetails.getUserId());
                    param.put("from_location",  myUserDetails.getFromLocation());
                    param.put("to_location", myUserDetails.getOfficeAddress());
                    param.put("from_lat_long", myUserDetails.getFromLatLong());
                    param.put("to_lat_long", myUserDetails.getOfficeLatLong());
                    param.put("ride_date", "date");
                    param.put("token_id", "a");
                    param.put("my_user_token", pref.getString("usertoken", "no"));

                    createMyRide(param, toLatLong);
                }
            });
        }else {

            addOfficeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Marks the next picked place to be saved as the office address and used as
                    // the destination.
                    Add_NEW = "new_office";
                    searchBox.setLogoText(getString(R.string.enter_office_loc));
                }
            });
        }

        final RelativeLayout searchContainer = (RelativeLayout) findViewById(R.id.searchBoxParent);
        searchBox = (SearchBox) findViewById(R.id.searchbox);
        searchBox.enableVoiceRecognition(this);
        searchBox.setLogoText(getString(R.string.enter_drop_loc));
        searchBox.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        searchBox.setFocusable(true);
        searchBox.setMenuListener(new SearchBox.MenuListener() {

            @Override
            public void onMenuClick() {
            }

        });

        final LinearLayout layout = (LinearLayout) findViewById(R.id.parent);

        ViewCompat.setTransitionName(searchContainer, "photo_hero");
        searchBox.setSearchListener(new SearchBox.SearchListener() {

            @Override
            public void onSearchOpened() {
                Log.d("Search ", " yes " + searchContainer.getTranslationY());
                Log.d("Search ", " yes top " + searchContainer.getTop() );
            }

            @Override
            public void onSearchCleared() {

            }

            @Override
            public void onSearchClosed() {

            }

            @Override
            public void onSearchTermChanged(String key) {
                // An empty or null term only hides the spinner; any other term starts a background
                // autocomplete task, which hides the spinner when it finishes.
                if(key == null || key.equals("")) {
                    searchBox.showLoading(false);
                }else{
                    searchBox.showLoading(true);
                    Async async = new Async();
                    async.execute(key);
                }
            }

            @Override
            public void onSearch(String searched) {
                Log.d(TAG, "on searched "+searched);


            }

            @Override
            public void onResultClick(SearchResult result) {

                Log.d("onresult click", "se "+result);
                // The clicked result's text is the prediction description, so it is matched back
                // to the cached predictions to recover the place id; getPlaceId returns null when
                // no prediction matches.
                final String placeId = getPlaceId(result.toString());

                PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);

                // The lookup is asynchronous; everything below runs when the place details arrive,
                // after onResultClick has returned.
                placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {

                    @Override
                    public void onResult(PlaceBuffer places) {

                        if (places.getStatus().isSuccess()) {

                            String toType;
                            Place myPlace = places.get(0);
                            LatLng queriedLocation = myPlace.getLatLng();

                            // Coordinates are joined as "lat,lng", for example latitude 12.5 and
                            // longitude 77.25 give "12.5,77.25".
                            final String toLatLong = queriedLocation.latitude + ","
                                    + queriedLocation.longitude;

                            final String toLocationName = myPlace.getName().toString();
                            // A pending home or office capture from this screen takes priority
                            // over the type the activity was launched with.
                            if(Add_NEW != null) {
                                toType = Add_NEW;
                            }else {
                                toType = intent.getStringExtra("type");
                            }

                            SharedPreferences pref = getApplicationContext()
                                    .getSharedPreferences("MyPref", MODE_PRIVATE);
                            String userId=pref.getString("user_id","0");

                            // The from fields are written back unchanged; only the destination and
                            // user id change before the first save.
                            MyUserDetails myUserDetails = MyUserDetails.getMyRideDetails(getApplication());
                            myUserDetails.setFromLatLong(myUserDetails.getFromLatLong());
                            myUserDetails.setToLatLong(toLatLong);
                            myUserDetails.setUserId(userId);
                            myUserDetails.setFromLocation(myUserDetails.getFromLocation());
                            myUserDetails.setToLocation(toLocationName);
                            MyUserDetails.setMyRideDetails(getApplicationContext(),
                                    myUserDetails);

                            // new_home and new_office also store the place as the saved home or
                            // office, so later visits can post without searching; new_location
                            // only sets the destination, and any other type leaves the details as
                            // saved above.
                            switch (toType) {
                                case "new_home":
                                    Log.d("Im inside HOme","Search home");
                                    myUserDetails.setHomeLatLong(toLatLong);
                                    myUserDetails.setHomeAddress(toLocationName);
                                    myUserDetails.setToLatLong(toLatLong);
                                    myUserDetails.setToLocation(toLocationName);
                                    MyUserDetails.setMyRideDetails(getApplicationContext(), myUserDetails);

                                    break;

                                case "new_location":
                                    Log.d("Im inside new Location","search location");
                                    myUserDetails.setToLatLong(toLatLong);
                                    myUserDetails.setToLocation(toLocationName);
                                    MyUserDetails.setMyRideDetails(getApplicationContext(), myUserDetails);

                                    break;

                                case "new_office":
                                    myUserDetails.setOfficeLatLong(toLatLong);
                                    myUserDetails.setOfficeAddress(toLocationName);
                                    myUserDetails.setToLatLong(toLatLong);
                                    myUserDetails.setToLocation(toLocationName);
                                    MyUserDetails.setMyRideDetails(getApplicationContext(), myUserDetails);

                                    break;

                                default:
                                    break;

                            }

                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.create().toJson(myUserDetails);

                            Gson gson = new Gson();

                            // Saved once more so the record read by createMyRide matches the
                            // values used for the parameters below.
                            MyUserDetails.setMyRideDetails(getApplication(), myUserDetails);

                            HashMap<String, String> param = new HashMap<>();

                            Log.d("getmy ride", myUserDetails.getToLocation());

                            param.put("user_id", myUserDetails.getUserId());
                            param.put("from_location", myUserDetails.getFromLocation());
                            param.put("to_location", myUserDetails.getToLocation());
                            param.put("from_lat_long", myUserDetails.getFromLatLong());
                            param.put("to_lat_long", myUserDetails.getToLatLong());
                            param.put("ride_date", "date");
                            param.put("token_id", "a");
                            param.put("my_user_token", pref.getString("usertoken", "no"));

                            Log.d(TAG, "createMyRideA " + param);

                            // Posted only when the place lookup succeeded; on failure nothing is
                            // sent and the buffer is just released.
                            createMyRide(param, toLatLong);

                        }

                        // The PlaceBuffer must be released whether or not the lookup succeeded.
                        places.release();
                    }
                });

                Log.d(TAG, "place id "+placeId);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with the SearchBox's voice request code is handled; the first
        // recognised phrase is put into the search box, which fires onSearchTermChanged like typed
        // text.
        if (requestCode == SearchBox.VOICE_RECOGNITION_CODE && resultCode == RESULT_OK) {
            Log.d("voice rec ", "voice is "+RecognizerIntent.EXTRA_RESULTS);
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            Log.d("voice rec ", "voice is "+matches.toString());
            searchBox.populateEditText(matches.get(0));
        }
    }


    /**
     * Copy of one prediction that outlives the released API buffer; toString returns the
     * description, which is both the text shown in the SearchBox and the key getPlaceId matches
     * on.
     */
    class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }

    /**
     * Linear search over the shown predictions that returns the first one whose description
     * equals the given text; returns null when no list has been fetched yet or nothing matches.
     */
    private String getPlaceId(String placeName) {

        if(placesResult != null){

            for (int i=0;i<placesResult.size();i++){
                PlaceAutocomplete objPlaceAutocomplete =  placesResult.get(i);
                if(placeName.equals(objPlaceAutocomplete.description)){

                    return objPlaceAutocomplete.placeId.toString();

                }
            }
        }

        return null;

    }

    /**
     * Shows the progress bar, POSTs param to the createMyRideA endpoint under Config.URL and on a
     * "true" status stores the returned token and opens MyRides; toLatLong is only forwarded as an
     * extra to that screen.
     */
    public void createMyRide(HashMap<String, String> param, String toLatLong){
        Log.i(TAG, "create my ride");

        progressRide = (CircleProgressBar) findViewById(R.id.progress1);
        progressRide.setColorSchemeResources(R.color.blue_join_ride);
        progressRide.setVisibility(View.VISIBLE);

        YomeVolley yomeVolley = new YomeVolley(this);

        String createMyRideURL = Config.URL + "createMyRideA";

        // Read once before the request is sent, so the callback saves this instance with the new
        // creator id and flag.
        final MyUserDetails myUserDetails = MyUserDetails
                .getMyRideDetails(getApplicationContext());

        final SharedPreferences pref = getApplicationContext()
                .getSharedPreferences("MyPref", MODE_PRIVATE);

        // Requested joiners are reset before the request, whether or not the ride is created.
        CoRiders.reSetRequestedJoiner(getApplicationContext());

        yomeVolley.getPostData(createMyRideURL, param,new YomeVolley.BackGroundObjResponse() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.getString("status").equals("true")) {

                        Log.d(TAG, "Ride Created: "
                                + response.getString("status"));

                        RidersBaseModel.setHasRideCreated(true,
                                getApplicationContext());
                        SharedPreferences.Editor editor = pref.edit();
                        // The returned token is kept both in preferences under MY_CREATOR_ID and
                        // in MyUserDetails as the ride creator id.
                        editor.putString("MY_CREATOR_ID",
                                response.getString("token"));
                        editor.commit();
                        myUserDetails.setRideCreaterId(response.getString("token"));

                        myUserDetails.setHasRequestedRide(false);
                        MyUserDetails.setMyRideDetails(
                                getApplicationContext(), myUserDetails);
                        Log.d("my ride creator id",
                                myUserDetails.getRideCreaterId());

                        // CLEAR_TASK with NEW_TASK starts MyRides in a fresh task, and finish
                        // removes this screen, so back does not return to the search.
                        Intent sc =  new Intent(Search.this, MyRides.class);
                        sc.putExtra("from_lat_long", myUserDetails.getFromLatLong());
                        sc.putExtra("to_lat_long", toLatLong);
                        sc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        sc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        sc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sc.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(sc);
                        overridePendingTransition(R.anim.pull_in_left, R.anim.pull_in_right);

                        progressRide.setVisibility(View.GONE);
                        finish();


                    } else {
                        Log.d(TAG, "Ride Create Failed");
                        progressRide.setVisibility(View.GONE);
                    }

                    Log.d(TAG, "Final response is " + response);

                } catch (JSONException e) {

                    Log.d(TAG, "Ride Create Failed error : " + e.getMessage());
                }
            }
        });
    }

    /**
     * Blocks the calling thread for up to 60 seconds, so it must run off the main thread, as Async
     * does; returns null when the client is not connected or the query fails, otherwise a list of
     * copied predictions.
     */
    private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        if (mGoogleApiClient.isConnected()) {
            Log.i(TAG, "Starting autocomplete query for: " + constraint);

            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                    BOUNDS_GREATER_SYDNEY, mPlaceFilter);

            // This method should have been called off the main UI thread. Block and wait for at most
            // 60s for a result from the API.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);

            // Confirm that the query completed successfully, otherwise return null
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
                autocompletePredictions.release();
                return null;
            }

            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");

            // Copy the results into a list that can be kept after the buffer is released.
            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();

            // Capacity is sized from the buffer count, so adding every prediction does not
            // reallocate.
            ArrayList<PlaceAutocomplete> resultList = new ArrayList<>(autocompletePredictions.getCount());

            if(resultList != null){
                while (iterator.hasNext()) {

                    final AutocompletePrediction prediction = iterator.next();

                    resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                            prediction.getDescription()));

                    Log.d(TAG, " id "+prediction.getPlaceId());
                }
                // Buffer release
                autocompletePredictions.release();
                return resultList;
            }
        }
        // Also reached when the client is not yet connected, for example while typing right after
        // the screen opens.
        Log.e(TAG, "Google API client is not connected for autocomplete query.");
        return null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    /**
     * Runs one autocomplete query per search term change; doInBackground fills predictions and
     * onPostExecute, on the UI thread, rebuilds the SearchBox list and placesResult from them.
     */
    class Async extends AsyncTask<String, Boolean, Boolean>{
        ArrayList<PlaceAutocomplete> predictions;
        @Override
        protected Boolean doInBackground(String... arg0) {
            // Query the Places autocomplete API off the UI thread
            predictions = getAutocomplete(arg0[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {


            super.onPostExecute(result);
            searchBox.showLoading(false);
            if(predictions != null) {
                Log.d("Place ", "key " + predictions.toString());
                // Old suggestions are cleared first so the list shows only the latest query's
                // predictions.
                searchBox.clearSearchable();

                for (int i = 0; i < predictions.size();i++) {
                    searchBox.addSearchable(new SearchResult(predictions.get(i).toString(), getResources().getDrawable(R.drawable.ic_history)));
                }
                // updateResults is skipped for an empty list, so the cleared suggestions are not
                // redrawn, and placesResult keeps the list that they came from.
                if(predictions.size()>0) {
                    placesResult = predictions;
                    searchBox.updateResults();
                }
            }
        }
    }
    /**
     * Opens the search screen with a shared element transition from transitionView; TYPE is stored
     * as the "type" extra that decides how a picked place is saved when no home or office capture
     * is pending.
     */
    public static void launch(Activity activity, View transitionView, String TYPE) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The view gets the same transition name passed as EXTRA_IMAGE below, so the
            // transition can pair the two views.
            transitionView.setTransitionName("searchShare");
        }

        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(activity, transitionView, EXTRA_IMAGE);

        Intent intent = new Intent(activity, Search.class);

        intent.putExtra("type",TYPE);

        activity.startActivity(intent, options.toBundle());
        // Passing zero for both animations turns off the default window animation, leaving only
        // the shared element transition.
        activity.overridePendingTransition(0, 0);
    }
}
