package com.branezo.yome;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.branezo.yome.background.Config;
import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.beans.MyUserDetails;
import com.branezo.yome.mylib.NotificationHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Introduction activity.
 * It Shows the introduction content and a login through facebook is done to make the user eligible to
 * Create a ride. Api call to fetch bio, images is done.
 */

public class IntroActivity extends AppCompatActivity {

    /**
     * Activity shown before login. It runs the intro pager and the Facebook login, then registers
     * the user with the backend and moves on to CreateRide.
     */
    String TAG = "IntroActivity";
    CallbackManager callbackManager;
    CircleProgressBar progressIntro;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK has to be initialised before the LoginButton in the layout is inflated,
        // so this must stay ahead of setContentView.
        FacebookSdk.sdkInitialize(getApplicationContext());
        Log.d("intro","fb init is "+FacebookSdk.isInitialized());


        //Hide the app toolbar
        getSupportActionBar().hide();
        //Hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //intro screen
        setContentView(R.layout.activity_intro);
        //Get GCM ID here only to be used while registering a user
        NotificationHelper.getGcmTokenInBackground(this);

        //Setup View Pager to swipe intro screens
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        FragmentPagerAdapter adapter = new IntroPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        //Setup small dots in viewpager tab layout
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);
        final LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        // Removes the default Facebook icon drawn on the button.
        loginButton.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
        //Request read permissions to get User profile details like gender,bio,albums,images,name.
        // Each setReadPermissions call replaces the previous list, so they all go in one list.
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile", "user_about_me", "user_photos"));

        //when a user is successfully registered on facebook , this details would be sent to backed to store in the system.
        callbackManager = CallbackManager.Factory.create();
        final YomeVolley yomeVolley = new YomeVolley(this);
        String url = Config.URL + "registerUserTest";

        // The callbacks registered here fire only when onActivityResult forwards the login result
        // to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            //After the user has given permission a graph request is made to get the above details
            @Override
            public void onSuccess(final LoginResult loginResult) {

                // The button is hidden and a dialog that cannot be cancelled is shown, to stop a
                // second login while registration runs. onCancel and onError do nothing, so no
                // state needs resetting there.
                loginButton.setVisibility(View.INVISIBLE);
                dialog = new ProgressDialog(IntroActivity.this);
                dialog.setMessage("Loading");
                dialog.setCancelable(false);
                dialog.show();


                Log.d(TAG, "Logged in " + loginResult);


                GraphRequest graphRequest = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {


                            @Override
                            public void onCompleted(final JSONObject jsonObject, GraphResponse graphResponse) {
                                Log.d("test", "json " + jsonObject);


                                try {
                                    //Introduction details


                                    final HashMap<String, String> param = new HashMap<String, String>();

                                    // first_name is required: if it is missing, getString throws,
                                    // and the outer catch takes the loading dialog down.
                                    final String userName = jsonObject.getString("first_name");
                                    param.put("user_name", userName);
                                    if(jsonObject.has("email")){ // if email is not given in facebook then set as "no email"
                                        param.put("user_email", jsonObject.getString("email"));
                                    }
                                    else{
                                        param.put("user_email", "no email");
                                    }

                                    //If biography of user is given in facebook profile
                                    String bio ="Please tell us about yourself";
                                    if(jsonObject.has("bio")){
                                        bio = jsonObject.getString("bio");

                                    }
                                    // if facebook profile has given gender
                                    String gender = "not mentioned";
                                    if(jsonObject.has("gender")){
                                        gender = jsonObject.getString("gender");
                                    }

                                    //set bio of user in the system to show in introduction,
                                    param.put("user_fb_id", jsonObject.getString("id"));
                                    param.put("user_gender", gender);
                                    param.put("user_biodata", bio);
                                    //get profile imager by default . in case gallery images are not found by below api call.
                                    final String profile = "https://graph.facebook.com/" + jsonObject.getString("id") + "/picture?type=large";
                                    param.put("user_profile", profile);

                                    //First load default values.
                                    param.put("param_gallery", "img1#img2");
                                    param.put("device_token", Config.GCM_ID);
                                    param.put("device_name", "a");
                                    param.put("token", "set");


                                    final String finalGender = gender;
                                    final String finalBio = bio;
                                    //Graph request to load user albums
                                    new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + jsonObject.getString("id") + "/albums", null, HttpMethod.GET, new GraphRequest.Callback() {
                                        public void onCompleted(GraphResponse response) {
                                            try {
                                                //User gallery images ( from profile section of facebook )
                                                //This method will find the profile album of the user and select up to 4 images from it.

                                                Log.d(TAG, "fb-images " + response.getJSONObject().getJSONArray("data"));
                                                JSONArray array = response.getJSONObject().getJSONArray("data");
                                                final JSONArray profileImagesString = new JSONArray();


                                                // Registration is sent from two paths: once the
                                                // profile album's photos are loaded, or below when
                                                // the user has no album of type "profile".
                                                boolean profileFound = false;
                                                if (array.length() > 0) {//user has gallery images
                                                    Log.d(TAG, "has gallery images");

                                                    //While looping through the gallery albums of the user ,
                                                    // search for the album of type profile.

                                                    for (int i = 0; i < array.length(); i++) {//looping to find profile album
                                                        // Only the first album of type "profile" is used;
                                                        // the break after executeAsync stops the search.
                                                        if (array.getJSONObject(i).getString("type").equals("profile")) {
                                                            profileFound = true;

                                                            //fetch profile images of user from gallery
                                                            new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + array.getJSONObject(i).getString("id") + "/photos", null, HttpMethod.GET, new GraphRequest.Callback() {
                                                                public void onCompleted(GraphResponse response) {
                                                                    try {
                                                                        JSONArray profileImages = response.getJSONObject().getJSONArray("data");

                                                                        if(profileImages.length()>0)
                                                                            Log.d("photo",profileImages.toString());

                                                                        String hdProfile =null;
                                                                        int galleryProfileIndex = 0;
                                                                        // At most 4 photos go into the gallery. Photo 0 is
                                                                        // also kept as the high-resolution profile picture.
                                                                        for (int p = 0; p < profileImages.length(); p++) {//looping to get the profile images of user
                                                                            if(p==0)
                                                                                hdProfile = profileImages.getJSONObject(p).getString("source");

                                                                            if (p < 4) { // stop after 4 images

                                                                                Log.d(TAG, "Profile - " + galleryProfileIndex + " - " + profileImages.getJSONObject(p).getString("source"));
                                                                                profileImagesString.put(profileImages.getJSONObject(p).getString("source"));
                                                                                galleryProfileIndex++; //increment gallery position for next possible profile image index
                                                                            }else
                                                                                break;

                                                                        }

                                                                        //converting json arry to concatenated string of images and storing it as gallery to send to backend
                                                                        String profileHash = profileImagesString.join("#").replace("\\","").replace("\"#\"","#");
                                                                        // Drops the leading and trailing quote; an empty
                                                                        // album joins to "", which is kept.
                                                                        if (profileHash.length() > 0)
                                                                            profileHash = profileHash.substring(1, profileHash.length()-1);
                                                                        final String prof = profileHash;
                                                                        // When a photo was found, the server and the
                                                                        // locally stored profile below get the
                                                                        // high-resolution URL.
                                                                        if(hdProfile!=null) //overriding the profile image as to be hd quality of first image of the profile album.
                                                                            param.put("user_profile", hdProfile);
                                                                        //Adding profile images and profile pic to the request params
                                                                        param.put("param_gallery", profileHash);
                                                                        //Api call to server App to register user.
                                                                        yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
                                                                            @Override
                                                                            public void onResponse(JSONObject obj) {

                                                                                Log.d("Json response", "fb" + obj);

                                                                                try {
                                                                                    // Only a "true" status moves on. Any other reply
                                                                                    // leaves the user on this screen to log in again.
                                                                                    if (obj.getString("status").equals("true")) {
                                                                                        dialog.dismiss();

                                                                                        //Create shared preferences and set the user token and userid to access in future
                                                                                        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                                                                                        SharedPreferences.Editor editor = pref.edit();
                                                                                        // The server's "my_token" becomes the auth token for
                                                                                        // later calls, such as loadJoinerById. Its "token"
                                                                                        // field is stored as the user id.
                                                                                        editor.putString("usertoken", obj.getString("my_token"));
                                                                                        editor.putString("user_id", obj.getString("token"));
                                                                                        editor.commit();


//set the details to the user
                                                                                        Log.d("user Profile", profile);
                                                                                        Log.d("user name", userName);
                                                                                        Log.d("user id Intro", obj.getString("token"));

                                                                                        MyUserDetails myRideDetail = new MyUserDetails();
                                                                                        myRideDetail.setUserProfile(param.get("user_profile"));
                                                                                        myRideDetail.setUserBiodata(finalBio);
                                                                                        myRideDetail.setUserName(userName);
                                                                                        myRideDetail.setGender(finalGender);
                                                                                        myRideDetail.setUserId(obj.getString("token"));
                                                                                        myRideDetail.setFbUserId(jsonObject.getString("id"));
                                                                                        myRideDetail.setGalleryImage(prof);
                                                                                        MyUserDetails.setMyRideDetails(getApplicationContext(),myRideDetail);

                                                                                        Intent i = new Intent(IntroActivity.this, CreateRide.class);
                                                                                        startActivity(i);

                                                                                        overridePendingTransition(R.anim.pull_in_left, R.anim.pull_in_right);

                                                                                        finish();
                                                                                    } else {
                                                                                        showLoginAgain();
                                                                                    }
                                                                                    Log.d(TAG, "Final response is " + obj);
                                                                                } catch (JSONException e) {
                                                                                    Log.d(TAG, "getPostData error " + e.getMessage());
                                                                                }

                                                                            }
                                                                        });

                                                                        Log.d(TAG, "album - hash " + profileHash);

                                                                    } catch (Exception e) {
                                                                        Log.e(TAG, "error in getting album/photo");
                                                                        showLoginAgain();
                                                                    }

                                                                }
                                                            }).executeAsync();
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!profileFound) {
                                                    // no profile album: register with the default values

                                                    Log.d(TAG, "no gallery images");

                                                    // With no profile album, registration uses the defaults:
                                                    // the graph picture and the "img1#img2" gallery
                                                    // placeholder. No gallery image is stored locally
                                                    // here.
                                                    yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
                                                        @Override
                                                        public void onResponse(JSONObject obj) {

                                                            Log.d("Json response", "fb" + obj);

                                                            try {
                                                                if (obj.getString("status").equals("true")) {
                                                                    // This dialog is dismissed before navigating, as
                                                                    // on the album path.
                                                                    dialog.dismiss();
                                                                    SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                                                                    SharedPreferences.Editor editor = pref.edit();
                                                                    editor.putString("usertoken", obj.getString("my_token"));
                                                                    editor.putString("user_id", obj.getString("token"));
                                                                    editor.commit();

                                                                    Log.d("user Profile", profile);
                                                                    Log.d("user name", userName);
                                                                    Log.d("user id Intro", obj.getString("token"));
                                                                    MyUserDetails myRideDetail = new MyUserDetails();
                                                                    myRideDetail.setUserProfile(profile);
                                                                    myRideDetail.setUserBiodata(finalBio);
                                                                    myRideDetail.setUserName(userName);
                                                                    myRideDetail.setGender(finalGender);
                                                                    myRideDetail.setFbUserId(jsonObject.getString("id"));
                                                                    myRideDetail.setUserId(obj.getString("token"));
                                                                    MyUserDetails.setMyRideDetails(getApplicationContext(), myRideDetail);

                                                                    Intent i = new Intent(IntroActivity.this, CreateRide.class);

                                                                    startActivity(i);


                                                                    overridePendingTransition(R.anim.pull_in_left, R.anim.pull_in_right);

                                                                    finish();
                                                                } else {
                                                                    showLoginAgain();
                                                                }
                                                                Log.d(TAG, "Final response is " + obj);
                                                            } catch (JSONException e) {
                                                                Log.d(TAG, "getPostData error " + e.getMessage());
                                                            }

                                                        }
                                                    });


                                                }


                                            } catch (Exception e) {
                                                Log.e(TAG, "error in loadingg gallery " + e.getMessage());
                                                showLoginAgain();
                                            }

                                        }
                                    }).executeAsync();


                                } catch (Exception e) {
                                    Log.e(TAG, "error-response read " + e.getMessage());
                                    showLoginAgain();
                                }

                            }


                        });
                Bundle parameters = new Bundle();
                // These fields must include first_name and id, which onCompleted reads as
                // required.
                parameters.putString("fields", "id,name,first_name,last_name,email,bio,picture,gender");
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();


            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the login activity result to the Facebook SDK. Without this, the login callback
        // never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Undoes what a login tap shows when sign-in or registration fails: the loading dialog goes
     * and the login button comes back.
     */
    private void showLoginAgain() {
        dialog.dismiss();
        findViewById(R.id.login_button).setVisibility(View.VISIBLE);
    }


    //Fragments to show sample images, texts
    public static class IntroFragmentPlaceHolder extends Fragment{
        //intro images
        int[] drawables = new int[] {R.drawable.intro_screen_1, R.drawable.intro_screen_2, R.drawable.intro_screen_3,
                R.drawable.intro_screen_4};
        //intro content
        int[] texts = new int[] {R.string.intro_string_1, R.string.intro_string_2, R.string.intro_string_3,
                R.string.intro_string_4};
        int[] textNextLine = new int[] {R.string.intro_string_1_line, R.string.intro_string_2_line, R.string.intro_string_3_line,
                R.string.intro_string_4_line};

        //To get the page_position from ViewPager tell which image to show from drawables array
        public static IntroFragmentPlaceHolder newInstance(int page_position) {
            IntroFragmentPlaceHolder theFragment = new IntroFragmentPlaceHolder();
            Bundle args = new Bundle();
            // Both here and in onCreateView the key is spelled "page_postion". The two spellings
            // must match, or getInt returns 0 and every page shows the first screen.
            args.putInt("page_postion", page_position);
            theFragment.setArguments(args);
            return theFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_intro1, container, false);

            ImageView introScreenImages = (ImageView) rootView.findViewById(R.id.intro_image);
            introScreenImages.setImageResource(drawables[getArguments().getInt("page_postion")]);

            TextView introTexts = (TextView) rootView.findViewById(R.id.intro_text);
            introTexts.setText(texts[getArguments().getInt("page_postion")]);

            TextView introSecondLine = (TextView) rootView.findViewById(R.id.intro_text_line);
            introSecondLine.setText(textNextLine[getArguments().getInt("page_postion")]);

            return rootView;
        }
    }

    //Custom adapter for ViewPager
    class IntroPageAdapter extends FragmentPagerAdapter {

        public IntroPageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }


        @Override
        public Fragment getItem(int position) {
            return IntroFragmentPlaceHolder.newInstance(position);
        }

        @Override
        public int getCount() {
            // This count has to match drawables.length (4). A higher value would index past the
            // array in onCreateView.
            return 4;
        }

    }
}
