/*
 * Screen where the user picks a destination and creates a ride from their current position. Once
 * the Google API client connects, the last known location is reverse-geocoded through
 * LocationAddress, and GeocoderHandler stores the result in the static My_Location_Address and in
 * the saved ride details, retrying a limited number of times. The destination can come from the
 * newest recent locations, a saved home or office, or the Search screen. Each creation path posts
 * to Config.URL + "createMyRideA" and, when the status is "true", saves the returned token and
 * opens MyRides. Ride creation and search are refused with a toast until an address has been
 * fetched.
 */
package com.branezo.yome;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branezo.yome.background.Config;
import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.beans.CoRiders;
import com.branezo.yome.beans.FragmentDrawer;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.beans.RecentLocation;
import com.branezo.yome.beans.RidersBaseModel;
import com.branezo.yome.mylib.Helper;
import com.branezo.yome.mylib.LocationAddress;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateRide extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    String TAG = "CreateRide";
    DrawerLayout Drawer;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Static, so it is shared by every instance; it is written by getMyCurrentLocation and the
     * handler's retry, and read by the home and office clicks and by GeocoderHandler.
     */
    public static Location My_Location;
    /**
     * Null until geocoding succeeds. Every destination click tests it before doing anything, so it
     * acts as the "location ready" gate.
     */
    public static String My_Location_Address;
    TextView textView;
    GoogleApiClient googleApiClient;
    LinearLayout location;
    LinearLayout parents;
    FragmentDrawer drawerFragment;
    private Toolbar toolbar;
    public static CircleProgressBar progressBar;
    /**
     * Request code passed to the Play services error dialog in checkPlayService.
     */
    public static int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Static and never reset, so the failed-geocode count carries across recreated instances
     * within the process. Once it reaches 4, a further failure goes straight to the final "try
     * again" message.
     */
    static int locationFetchCount = 1;
    String toLatLong;
    MyUserDetails myRideDetails;
    CircleProgressBar progressRide;
    Activity activity;
    RecentLocation recentLocation;
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    /**
     * Tag handed to Search.launch: "new_location" for the destination row, "new_home" and
     * "new_office" when no home or office is saved yet.
     */
    String TYPE_CLICKED;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Sets up the full-screen window, toolbar, recent-location rows, drawer and click handlers,
     * then builds the API client if Play services are usable. The client is connected in onStart,
     * and the first location fetch runs from onConnected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Full-screen is set before setContentView so the layout is drawn without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity=this;

        setContentView(R.layout.activity_create_ride);
        // Shared-element transitions and status bar colouring need Lollipop APIs, so they run only
        // on API 21 and above.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementExitTransition(TransitionInflater.from(this).inflateTransition(R.transition.shared_transition_change_bounds));

            // Need the WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag in order to apply the color.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_theme_color));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar_create_ride);
        setSupportActionBar(toolbar);
        progressRide=(CircleProgressBar)findViewById(R.id.progress1);
        progressRide.setColorSchemeResources(R.color.blue_join_ride);
        final LinearLayout toLocationLayout=(LinearLayout)findViewById(R.id.toLocationParent);
        // The container of the destination row; onResume puts its translationY back to 0 and the
        // alpha of parents back to 1 each time the screen returns.
        location = (LinearLayout) toLocationLayout.getParent();
        parents = (LinearLayout) findViewById(R.id.parent);

        final LinearLayout addRecent =(LinearLayout)findViewById(R.id.add_recent);

        recentLocation = new RecentLocation();
       // Array of JSON strings, each a serialized RecentLocation, or null when nothing is stored.
       final JSONArray re = recentLocation.getRecentLocation(getApplicationContext());
        if(re != null)
        {
            //go through array in revers because we want recent_history in serial order; the newest four are shown
            for (int r = re.length()-1; r>=0 && r>=re.length()-4; r--) {
                try
                {
                    String oneRecent = re.getString(r);
                    View recent = activity.getLayoutInflater().inflate(R.layout.history_layer, null);
                    Gson gson = new GsonBuilder().create();
                    RecentLocation recentLocationObj = gson.fromJson(oneRecent, RecentLocation.class);
                    TextView recentTxt = (TextView) recent.findViewById(R.id.album_name);
                    Log.d(TAG,"recent "+recentLocationObj.getToLocation());
                    recentTxt.setText(recentLocationObj.getToLocation());
                    // The array index is stored as a string tag so the click handler can parse it
                    // back and re-read the same entry from re.
                    recent.setTag(r+"");
                    recent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try
                            {
                                // Only the address is checked here. The from fields sent below
                                // come from the stored details, which GeocoderHandler writes
                                // together with the address.
                                if(My_Location_Address != null)
                                {
                                    String recent = re.getString(Integer.parseInt(v.getTag().toString()));
                                    Gson gson = new GsonBuilder().create();
                                    RecentLocation recentLocationObj = gson.fromJson(recent, RecentLocation.class);
                                    // Reloaded from storage so the destination is set on the
                                    // latest saved details.
                                    MyUserDetails myRideDetails = MyUserDetails.getMyRideDetails(getApplicationContext());
                                    myRideDetails.setToLatLong(recentLocationObj.getToLatLong());
                                    myRideDetails.setToLocation(recentLocationObj.getToLocation());
                                    // Saved, so createMyRide (which reloads the details) and MyRides
                                    // use this destination.
                                    MyUserDetails.setMyRideDetails(getApplicationContext(), myRideDetails);
                                    HashMap<String, String> param = new HashMap<>();
                                    Log.d("getmy ride",myRideDetails.getToLocation());
                                    param.put("user_id", myRideDetails.getUserId());
                                    param.put("from_location", myRideDetails.getFromLocation());
                                    param.put("to_location", myRideDetails.getToLocation());
                                    param.put("from_lat_long", myRideDetails.getFromLatLong());
                                    param.put("to_lat_long", myRideDetails.getToLatLong());
                                    // ride_date and token_id are fixed literals in every creation
                                    // request in this file.
                                    param.put("ride_date", "date");
                                    param.put("token_id", "a");
                                    Log.d(TAG,"createMyRideA "+param);
                                    // createMyRide posts the request; toLatLong is passed on only
                                    // for the MyRides intent extra.
                                    createMyRide(param, recentLocationObj.getToLatLong());
                                }else
                                {
                                    showMessageForLoc();
                                }
                            }catch (Exception e)
                            {
                                Log.e(TAG, "error: recent " + e.getMessage());
                            }
                        }
                    });
                    // Rows are appended in loop order, so the newest entry appears first.
                    addRecent.addView(recent);
                }catch (Exception e)
                {
                    Log.e("create ride","error in getting recent loc"+e.getMessage());
                }
            }
        }else
        {
            Log.e("Create Ride","json array is empty");
        }
        drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Wires the drawer to the toolbar toggle; item taps reach onDrawerItemSelected through the
        // listener set next.
        drawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setDrawerListener(this);

        LinearLayout fromLocationLayout = (LinearLayout) findViewById(R.id.fromLocationParent);
        // Tapping the from row runs the fetch again; this is how the "click here to try again"
        // message is acted on.
        fromLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyCurrentLocation();
            }
        });

        toLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search for a new destination opens only after the current address is known.
                if(My_Location_Address ==null)
                {
                    Log.d("Location is ","null");
                    showMessageForLoc();
                }else
                {
                    Log.d("Location address",My_Location_Address);
                    TYPE_CLICKED = "new_location";
                    Search.launch(CreateRide.this, toLocationLayout,TYPE_CLICKED);
                }

            }
        });
        // Loaded once here for the initial labels. The home and office handlers reload it before
        // building a request.
        myRideDetails = MyUserDetails.getMyRideDetails(activity);
        final RelativeLayout addHome = (RelativeLayout) findViewById(R.id.add_home_layout);
        ImageView next = (ImageView)findViewById(R.id.nextOrClose);
        ImageView office_next_icon =(ImageView)findViewById(R.id.office_next_icon);
        final TextView addHomeAddress = (TextView) findViewById(R.id.add_home);
        final RelativeLayout addOffice = (RelativeLayout)findViewById(R.id.add_office_layout);
        final TextView addOfficeAddress =(TextView)findViewById(R.id.add_office);
        // With a saved home, its address is shown and the arrow icon hidden. Without one, the
        // arrow stays and a tap opens Search.
        if(myRideDetails.getHomeLatLong() != null)
        {
            String toLocation = myRideDetails.getHomeAddress();
            addHomeAddress.setText(toLocation);
            next.setVisibility(View.GONE);
        }
        if(myRideDetails.getOfficeLatLong() !=null)
        {
            String toLocation = myRideDetails.getOfficeAddress();
            addOfficeAddress.setText(toLocation);
            office_next_icon.setVisibility(View.GONE);
        }
        addHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("addhome detail",myRideDetails.toString());
                // No saved home yet, so Search is opened to pick one, with the activity animation
                // turned off by the zero transition.
                if(myRideDetails.getHomeLatLong() == null)
                {
                    TYPE_CLICKED = "new_home";
                    Search.launch(CreateRide.this, addHome,TYPE_CLICKED);
                    activity.overridePendingTransition(0, 0);
                }else {
                    // Both the address and the Location are needed, since the from coordinates are
                    // built from My_Location below.
                    if (My_Location_Address != null && My_Location != null) {
                        progressRide.setVisibility(View.VISIBLE);
                        String toLocation = myRideDetails.getHomeAddress();
                        addHomeAddress.setText(toLocation);
                        Log.d("to home detail", toLocation);
                        final String toLatLong = myRideDetails.getHomeLatLong();
                        Log.d("to office latlong", toLatLong);
                        // "MyPref" supplies user_id, defaulting to "0", and later usertoken,
                        // defaulting to "no".
                        final SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                        final SharedPreferences.Editor editor = pref.edit();
                        final String userId = pref.getString("user_id", "0");
                        // Reloaded so fields saved elsewhere since onCreate, for example by
                        // GeocoderHandler, are kept before the from and to values are overwritten.
                        myRideDetails = MyUserDetails.getMyRideDetails(activity);
                        // From coordinates are joined as "lat,long", for example "12.97,77.59";
                        // the check above waits for a new fix when the address's own was lost.
                        myRideDetails.setFromLatLong(My_Location.getLatitude() + "," + My_Location.getLongitude());
                        myRideDetails.setToLatLong(toLatLong);
                        myRideDetails.setToLocation(toLocation);
                        myRideDetails.setUserId(userId);
                        myRideDetails.setFromLocation(My_Location_Address);
                        MyUserDetails.setMyRideDetails(getApplicationContext(), myRideDetails);

                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("user_id", myRideDetails.getUserId());
                        param.put("from_location", myRideDetails.getFromLocation());
                        // to_location and to_lat_long come from the saved home fields, the same
                        // values put into the details above.
                        param.put("to_location", myRideDetails.getHomeAddress());
                        param.put("from_lat_long", myRideDetails.getFromLatLong());
                        param.put("to_lat_long", myRideDetails.getHomeLatLong());
                        param.put("ride_date", "date");
                        param.put("token_id", "a");
                        // The home and office requests add my_user_token; the recent-location
                        // request does not.
                        param.put("my_user_token", pref.getString("usertoken", "no"));
                        YomeVolley yomeVolley = new YomeVolley(CreateRide.this);
                        String url = Config.URL + "createMyRideA";
                        // The callback treats a status of "true" as created. The "token" field
                        // becomes the creator id, saved both in "MyPref" under MY_CREATOR_ID and
                        // in the ride details.
                        yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.getString("status").equals("true")) {
                                        Log.d(TAG, "Ride Created: " + response.getString("status"));
                                        RidersBaseModel.setHasRideCreated(true, getApplicationContext());
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putString("MY_CREATOR_ID", response.getString("token"));
                                        editor.commit();
                                        myRideDetails.setRideCreaterId(response.getString("token"));
                                        MyUserDetails.setMyRideDetails(getApplicationContext(), myRideDetails);
                                        Log.d("my ride creator id", myRideDetails.getRideCreaterId());
                                        // MyRides receives the from and to coordinates as extras;
                                        // finish() removes this screen so back does not return to
                                        // it.
                                        Intent i = new Intent(CreateRide.this, MyRides.class);
                                        i.putExtra("from_lat_long", myRideDetails.getFromLatLong());
                                        i.putExtra("to_lat_long", toLatLong);
                                        startActivity(i);
                                        CreateRide.this.overridePendingTransition(R.anim.pull_in_left, R.anim.pull_in_right);
                                        finish();
                                    } else {
                                        Log.d(TAG, "Ride Create Failed");
                                    }
                                    Log.d(TAG, "Final response is " + response);

                                } catch (JSONException e) {
                                    Log.d(TAG, "Ride Create Failed error : " + e.getMessage());
                                }
                                // Runs after both the success and failure branches, so the spinner
                                // is always hidden once a response arrives.
                                progressRide.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        showMessageForLoc();
                    }

                }
            }
        });
        addOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("inside office","yes");
                // Mirrors the home handler, using the saved office address and coordinates.
                if(myRideDetails.getOfficeLatLong() == null)
                {
                    TYPE_CLICKED = "new_office";
                    Search.launch(CreateRide.this, addOffice,TYPE_CLICKED);
                    activity.overridePendingTransition(0, 0);
                }else {
                    if (My_Location_Address != null && My_Location != null) {
                        String toLocation = myRideDetails.getOfficeAddress();
                        addOfficeAddress.setText(toLocation);
                        Log.d("to home detail", toLocation);
                        final String toLatLong = myRideDetails.getOfficeLatLong();
                        Log.d("to office latlong",toLatLong);
                        final SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                        final SharedPreferences.Editor editor = pref.edit();
                        final String userId = pref.getString("user_id", "0");
                        myRideDetails = MyUserDetails.getMyRideDetails(activity);
                        myRideDetails.setFromLatLong(My_Location.getLatitude() + "," + My_Location.getLongitude());
                        myRideDetails.setToLatLong(toLatLong);
                        myRideDetails.setToLocation(toLocation);
                        myRideDetails.setUserId(userId);
                        myRideDetails.setFromLocation(My_Location_Address);
                        MyUserDetails.setMyRideDetails(getApplicationContext(), myRideDetails);
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("user_id", myRideDetails.getUserId());
                        param.put("from_location", myRideDetails.getFromLocation());
                        param.put("to_location", myRideDetails.getOfficeAddress());
                        param.put("from_lat_long", myRideDetails.getFromLatLong());
                        param.put("to_lat_long", myRideDetails.getOfficeLatLong());
                        param.put("ride_date", "date");
                        param.put("token_id", "a");
                        param.put("my_user_token", pref.getString("usertoken", "no"));
                        YomeVolley yomeVolley = new YomeVolley(CreateRide.this);
                        String url = Config.URL + "createMyRideA";
                        // Same response handling as the home request, but it starts MyRides
                        // without the pull-in animation.
                        yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.getString("status").equals("true")) {
                                        Log.d(TAG, "Ride Created: " + response.getString("status"));
                                        RidersBaseModel.setHasRideCreated(true, getApplicationContext());
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putString("MY_CREATOR_ID", response.getString("token"));
                                        editor.commit();
                                        myRideDetails.setRideCreaterId(response.getString("token"));
                                        MyUserDetails.setMyRideDetails(getApplicationContext(), myRideDetails);
                                        Log.d("my ride creator id",myRideDetails.getRideCreaterId());
                                        Intent i = new Intent(CreateRide.this, MyRides.class);
                                        i.putExtra("from_lat_long", myRideDetails.getFromLatLong());
                                        i.putExtra("to_lat_long",toLatLong);
                                        startActivity(i);
                                        finish();
                                    } else {
                                        Log.d(TAG, "Ride Create Failed");
                                    }
                                    Log.d(TAG, "Final response is " + response);
                                } catch (JSONException e) {
                                    Log.d(TAG, "Ride Create Failed error : " + e.getMessage());
                                }
                            }
                        });
                    } else {
                        showMessageForLoc();
                    }

                }
            }
        });

        if (checkPlayService()) {

            // Building the GoogleApi client
           buildGoogleApiClient();
        }
    }

    /**
     * Shown by every destination action taken before the current address has been fetched.
     */
    private void showMessageForLoc()
    {
        Toast.makeText(getApplicationContext(),"Please wait untill we fetch your current location",Toast.LENGTH_LONG).show();
    }
    /**
     * Posts the given parameters and, on a "true" status, saves the returned token as creator id,
     * clears the requested-ride flag and opens MyRides as the root of a new task. Callers must
     * have saved the new destination into MyUserDetails beforehand, because the details are
     * reloaded here.
     */
    public void createMyRide(HashMap<String, String> param, final String toLatLong)
    {
        Log.i(TAG,"create my ride");
        // Looks up the progress bar again so this method works on its own view reference when
        // called from a click.
        progressRide=(CircleProgressBar)findViewById(R.id.progress1);
        progressRide.setColorSchemeResources(R.color.blue_join_ride);
        progressRide.setVisibility(View.VISIBLE);
        final YomeVolley yomeVolley = new YomeVolley(CreateRide.this);
        String url =Config.URL+"createMyRideA";
        // Read at call time; the recent-location click saves the new destination just before
        // calling, so these details already contain it.
        final MyUserDetails myRideDetails = MyUserDetails.getMyRideDetails(getApplicationContext());
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Called before the request is sent, whatever the outcome turns out to be.
        CoRiders.reSetRequestedJoiner(getApplicationContext());
        yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
            @Override
            public void onResponse(JSONObject response) {
                try
                {
                    if(response.getString("status").equals("true"))
                    {
                        Log.d(TAG,"Ride Created: "+response.getString("status"));
                        RidersBaseModel.setHasRideCreated(true, getApplicationContext());
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("MY_CREATOR_ID", response.getString("token"));
                        editor.commit();
                        myRideDetails.setRideCreaterId(response.getString("token"));
                        // A ride the user created is marked as not a requested ride before the
                        // details are saved.
                        myRideDetails.setHasRequestedRide(false);
                        MyUserDetails.setMyRideDetails(getApplicationContext(), myRideDetails);
                        Log.d("my ride creator id",myRideDetails.getRideCreaterId());
                        Intent i = new Intent(CreateRide.this, MyRides.class);
                        i.putExtra("from_lat_long", myRideDetails.getFromLatLong());
                        i.putExtra("to_lat_long",toLatLong);
                        // CLEAR_TASK together with NEW_TASK empties the current task, so MyRides
                        // becomes its root and back from it does not return to this screen.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        CreateRide.this.overridePendingTransition(R.anim.pull_in_left, R.anim.pull_in_right);
                        // Hidden before finish(); the failure and JSONException branches also hide
                        // it.
                        progressRide.setVisibility(View.GONE);
                        finish();
                    }
                    else
                    {
                        Log.d(TAG,"Ride Create Failed");
                        progressRide.setVisibility(View.GONE);
                    }
                    Log.d(TAG,"Final response is "+response);

                }
                catch(JSONException e)
                {
                    Log.d(TAG,"Ride Create Failed error : "+e.getMessage());
                    progressRide.setVisibility(View.GONE);
                }

            }
        });
    }

   /**
    * Each resume checks the network, prompts for GPS if it is off and tries a new location fetch.
    * The fetch does nothing until the client has connected.
    */
   @Override
    protected void onResume() {
        super.onResume();
        Helper.isNetworkAvailable(this);
        // Shown on every resume while the GPS provider is off, including when returning from the
        // settings screen.
        enableGps();
        getMyCurrentLocation();
        location.setTranslationY(0f);
        parents.setAlpha(1.0f);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Null when checkPlayService failed, in which case no location is ever fetched.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }
    private void getMyCurrentLocation()
    {
        // Nothing is asked of a client that is missing or not yet connected; onConnected calls this
        // method again once the connection is up.
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            return;
        }
        // May be null when no fix is cached; then nothing more happens until the next resume, tap
        // on the from row or connection.
        My_Location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        textView = (TextView) findViewById(R.id.fromLocation);
        if(My_Location !=null)
        {
            // Casting to float keeps about seven significant digits for geocoding, while the
            // stored from coordinates use the Location's doubles.
            final  float latitude = (float) My_Location.getLatitude();
            final float longitude = (float) My_Location.getLongitude();

            LocationAddress locationAddress = new LocationAddress();
            // The result comes back as a message to a new GeocoderHandler, which treats what == 1
            // with an "address" string in its bundle as success.
            locationAddress.getAddressFromLocation(latitude, longitude, getApplicationContext(), new GeocoderHandler());
        }else {
            Log.i(TAG,"My_locations is still null");
        }

    }

    /**
     * Only the GPS provider is checked. The dialog cannot be cancelled, so the only way past it is
     * its settings button.
     */
    private void enableGps()
    {
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if(!gps_enabled) {
            Context wrappedContext = new ContextThemeWrapper(this, R.style.Theme_MyDialog);
            Log.d(TAG,"Enable GPS");
            AlertDialog.Builder builder = new AlertDialog.Builder(wrappedContext);
            builder.setMessage("YOMe requires to access your location.Please turn on the GPS.");
            builder.setPositiveButton("Open GPS settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            alertDialog = builder.create();
            // Calling setCancelable after show still applies to the dialog already on screen.
            alertDialog.show(); alertDialog.setCancelable(false);
        }

    }
    @Override
    public void onDrawerItemSelected(View view, int position) {
        DrawerView(position);
    }

    /**
     * Positions 0 to 4 open trips, settings, profile, feedback and about; any other position opens
     * nothing. The pull-in transition is applied in every case.
     */
    private void DrawerView(int position) {

        Intent i ;
       String title = getString(R.string.app_name);
        switch (position) {
            case 0:
                i = new Intent(this,MyTrips.class);
                startActivity(i);
                Log.d("clicked", String.valueOf(position));
                break;
            case 1:
                i = new Intent(this,DrawerSettings.class);
                startActivity(i);
                break;
            case 2:
                i = new Intent(this,DrawerViewProfile.class);
                startActivity(i);
                break;
            case 3:
                i = new Intent(this,DrawerFeedback.class);
                startActivity(i);
                break;
            case 4:
                i = new Intent(this,About.class);
                startActivity(i);
                break;
            default:
                break;
        }
        CreateRide.this.overridePendingTransition(R.anim.pull_in_left, R.anim.pull_in_right);
    }

    /**
     * Returns true only when Play services report SUCCESS. A recoverable error shows the platform
     * dialog; any other error shows a toast and finishes the activity. Both failures return false,
     * so no API client is built.
     */
    public Boolean checkPlayService()
    {
        Boolean rt;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This Device Doesn't Support", Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
            rt = false;
        }
        else
        {
            rt = true;
        }
        return rt;
    }
    /**
     * Registers this activity for connection callbacks with the location API; connect() is called
     * in onStart.
     */
    private void buildGoogleApiClient()
    {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }
    /**
     * The first moment getMyCurrentLocation can get past its connection check.
     */
    @Override
    public void onConnected(Bundle bundle) {
        getMyCurrentLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    /**
     * Created with the no-argument Handler constructor on the main thread, so handleMessage runs
     * there and may update textView directly.
     */
    private class GeocoderHandler extends Handler
    {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    // On success the static address is set, and the from address and "lat,long"
                    // from My_Location are persisted together.
                    My_Location_Address = locationAddress;
                    MyUserDetails myUserDetails = MyUserDetails.getMyRideDetails(getApplicationContext());
                    myUserDetails.setFromLocation(locationAddress);
                    myUserDetails.setFromLatLong(My_Location.getLatitude()+","+My_Location.getLongitude());
                    MyUserDetails.setMyRideDetails(getApplicationContext(),myUserDetails);
                    break;
                // A failure code or any unknown code clears the address, which leads into the
                // retry path below.
                case 0:
                    My_Location_Address = null;
                    break;
                default:
                    My_Location_Address = null;
                    break;
            }
            // The text shows the failed try, then the count rises and the fetch repeats. With
            // count 1, 2 and 3 it retries; at 4 it stops and asks for a tap. That is three
            // automatic retries after the first failure.
            if (My_Location_Address == null)
            {
                if(locationFetchCount < 4)
                {
                    textView.setText("Unable to get address tried count: " + locationFetchCount);
                    locationFetchCount++;
                    // Re-reads the last location; if it is now null, the retry chain stops until a
                    // tap or resume.
                    My_Location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    if (My_Location !=null) {
                        float latitude = (float) My_Location.getLatitude();
                        float longitude = (float) My_Location.getLongitude();
                        LocationAddress locationAddress1 = new LocationAddress();
                        locationAddress1.getAddressFromLocation(latitude, longitude, getApplicationContext(), new GeocoderHandler());
                    } else {
                        Log.i(TAG, "My_locations is still null");
                    }
                }else
                {
                    textView.setText("Unable to get address click here to try again");
                }
            }else {
                // Success shows the fetched address in the from row.
                textView.setText(My_Location_Address);
            }
        }
    }
}
