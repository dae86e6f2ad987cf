/*
 * Lets the user edit their bio and manage up to four gallery images shown under the profile
 * banner, then posts the result to the updateProfile endpoint. onCreate fills the views from the
 * stored MyUserDetails and calls onLoadGalleryImage. The list that call returns is the same object
 * the slot click listeners change, so swaps and removals made there are what saveUpdatedProfile
 * later joins with "#" and sends. An image picked elsewhere arrives as the GALLERY_ITEM_UPDATE
 * extra and is appended on the first layout pass. Added and removed images are stored through
 * MyUserDetails.setMyRideDetails at once, while the bio is stored only when the save request gets
 * a response.
 */
package com.branezo.yome;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branezo.yome.background.Config;
import com.branezo.yome.background.Helpers;
import com.branezo.yome.background.YomeVolley;
import com.branezo.yome.beans.MyUserDetails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EditInfo extends ActionBarActivity implements View.OnClickListener {
    /**
     * Loaded once in onCreate and shared by the slot listeners and saveUpdatedProfile; every edit
     * is made on this one object before it is stored.
     */
    MyUserDetails myRideDetails;
    EditText editAboutMe;
    /**
     * Set from editAboutMe only in saveUpdatedProfile, so it is null before the first save.
     */
    String editedBio;
    LinearLayout galleryParent;
    ImageView closeButton;
    ImageView galleryItem;
    /**
     * Image path handed over in the GALLERY_ITEM_UPDATE extra. onLoadGalleryImage appends it once
     * and resets it to null, so the redraws that follow a removal do not add it again.
     */
    String galleryUpdate;
    private ActionMenuView amvMenu;
    /**
     * Holds the list returned by onLoadGalleryImage. Because the slot listeners edit that same
     * object, it reflects the current order and removals when saveUpdatedProfile joins it.
     */
    ArrayList<String> gallery = null;
    /**
     * Fills the toolbar, name, bio and banner from the stored details, then binds the gallery
     * slots. The status-bar colour is set only on API 21 and above, where setStatusBarColor
     * exists.
     */
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile);
        Toolbar t = (Toolbar) findViewById(R.id.tToolbar);
        setSupportActionBar(t);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_theme_color));
        }
        Intent i = getIntent();
        if(i.hasExtra("GALLERY_ITEM_UPDATE")) {
             galleryUpdate = i.getStringExtra("GALLERY_ITEM_UPDATE");
            i.removeExtra("GALLERY_ITEM_UPDATE");
        }
        myRideDetails = MyUserDetails.getMyRideDetails(getApplication());
        TextView profileName = (TextView)findViewById(R.id.rider_name);
        profileName.setText(myRideDetails.getUserName());
        editAboutMe = (EditText) findViewById(R.id.edit_about);
        editAboutMe.setText(myRideDetails.getUserBiodata(), TextView.BufferType.EDITABLE);
        TextView editName = (TextView)findViewById(R.id.edit_name);
        editName.setText(myRideDetails.getUserName());
        final ImageView editBanner = (ImageView) findViewById(R.id.edit_banner);
        Picasso.with(getApplication()).load(myRideDetails.getUserProfile()).into(editBanner);
        editBanner.setTag(myRideDetails.getUserProfile());
        // The list is used in place here: onLoadGalleryImage appends to it, and the listeners swap
        // and remove its entries.
        final ArrayList<String> profileBanner = myRideDetails.getGalleryImageList();
        Log.d("prof banner size",String.valueOf(profileBanner.size()));
        Log.d("prof banner size", String.valueOf(profileBanner.size()));
        LinearLayout galleryParent = (LinearLayout) findViewById(R.id.gallery_parent);
        Log.d("banner size", String.valueOf(profileBanner.size()));
        gallery = onLoadGalleryImage(profileBanner, galleryParent, editBanner, myRideDetails);
        Log.d("size imagepath", "is " + profileBanner.size());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_ride, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes back through onBackPressed with its slide animation, and the done
        // item posts the edits. Every item, handled or not, is reported as consumed by returning
        // true.
        switch (item.getItemId()) {
            case android.R.id.home :
                onBackPressed();
                break;
            case R.id.done_item :
                saveUpdatedProfile();
                break;
            default:
                break;
        }
        return true;
    }



    /**
     * Builds the request from the current edit state: the bio text, the gallery list joined with
     * "#", and the profile URL, which a tap on a gallery slot may have swapped. The details are
     * written to storage only inside onResponse.
     */
    private void saveUpdatedProfile() {
        YomeVolley yomeVolley = new YomeVolley(this);
        String url = Config.URL + "updateProfile";
        editedBio = editAboutMe.getText().toString();
        myRideDetails.setUserBiodata(editedBio);
        HashMap<String, String> param = new HashMap<>();
        Log.d("edit text bio", myRideDetails.getUserBiodata());
        StringBuilder galleryString = new StringBuilder();
        // An empty list clears the stored gallery to an empty string, and a null list leaves the
        // stored value untouched. For example [u1, u2, u3] becomes "u1#u2#u3", with no trailing
        // separator.
        if(gallery != null) {
            if (gallery.size() == 0) {
                myRideDetails.setGalleryImage("");
            } else {
                for (int i = 0; i < gallery.size(); i++) {
                    galleryString.append(gallery.get(i));
                    if (i != gallery.size() - 1) {
                        galleryString.append("#");
                    }
                }
                myRideDetails.setGalleryImage(galleryString.toString());
                Log.d("hash seperated", galleryString.toString());
            }
        }

        param.put("user_biodata", myRideDetails.getUserBiodata());
        // image_path comes from the getter, so it carries the join just made or, when gallery is
        // null, whatever value was stored before.
        param.put("image_path", myRideDetails.getGalleryImageString());
        param.put("user_profile", myRideDetails.getUserProfile());
        yomeVolley.getPostData(url, param, new YomeVolley.BackGroundObjResponse() {
            @Override
            public void onResponse(JSONObject s) {
                // The edited details are stored, then CreateRide starts in a fresh task, which
                // clears this screen and everything beneath it from the back stack.
                MyUserDetails.setMyRideDetails(getApplicationContext(), myRideDetails);
                Intent intent = new Intent(EditInfo.this , CreateRide.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.pull_in_right);
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Appends any pending galleryUpdate, then binds the first four children of galleryParent, each
     * a RelativeLayout holding the image at index 0 and a close button at index 1. A slot is
     * filled when its index is inside the list and the entry is neither null nor empty; otherwise
     * it shows the plus icon and opens Album. Entries past the fourth are kept but not shown. The
     * same list object is returned and captured by the listeners, so their edits land in the
     * caller's list.
     */
    public ArrayList<String> onLoadGalleryImage(final ArrayList<String> profileBanner,
       final LinearLayout galleryParent, final ImageView editBanner, final MyUserDetails myRideDetails) {

     if(galleryUpdate != null) {
          StringBuilder galleryString = new StringBuilder();
          // Adding to profileBanner also changes the caller's list. The rebuilt "#" string is
          // stored at once, so the new image is kept even if done is never pressed.
          profileBanner.add(galleryUpdate);
          for(int i=0;i<profileBanner.size();i++) {
              galleryString.append(profileBanner.get(i));
              if(i != profileBanner.size()-1) {
                  galleryString.append("#");
              }
          }
          myRideDetails.setGalleryImage(galleryString.toString());
          MyUserDetails.setMyRideDetails(getApplicationContext(), myRideDetails);
          galleryUpdate = null;
          Log.d("onLoadGalleryImage", "added image ss "+galleryString);
          Log.d("onLoadGalleryImage", "image ss "+profileBanner);
      }else{
          Log.d("onLoadGalleryImage", "added image ss empty");
      }
        for (int i = 0; i < 4; i++) {
            Log.d("galleryparent", " is " + galleryParent.getChildCount());
            RelativeLayout galleryLayout = (RelativeLayout) galleryParent.getChildAt(i);
            Log.d("galleryparent - 1", "is " + galleryLayout.getChildCount());
            galleryItem = (ImageView) galleryLayout.getChildAt(0);
            ImageView closeButton = (ImageView) galleryLayout.getChildAt(1);

            if (i < profileBanner.size() && (profileBanner.get(i)!=null) && (!profileBanner.get(i).equals(""))) {
                // Both views carry the slot index as a string tag, which the listeners parse back
                // to find the tapped entry. Each redraw resets the tags to match the shifted list.
                closeButton.setTag(""+i);
                Picasso.with(getApplication()).load(profileBanner.get(i)).transform(new Helpers.CircleTransform())
                        .placeholder(R.drawable.profile_pic).into(galleryItem);
                galleryItem.setTag("" + i);
                Log.d("set tag Img item", (String) galleryItem.getTag());
                closeButton.setVisibility(View.VISIBLE);
                Log.d("banner size", String.valueOf(profileBanner.size()));

                // Tapping a filled slot swaps its image with the current profile picture. For
                // example, with profile P and list [A, B], tapping slot 1 gives list [A, P]; the
                // slot shows P and the banner shows B. Only the in-memory details change here;
                // they reach storage on save or with the next removal.
                galleryItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int clickedGalleryIndex = Integer.parseInt(v.getTag().toString());
                        Log.d("index", "is " + (clickedGalleryIndex));

                        String temp = myRideDetails.getUserProfile(); // current
                        String userProfile = profileBanner.get(clickedGalleryIndex);
                        profileBanner.remove(clickedGalleryIndex);
                        profileBanner.add(clickedGalleryIndex, temp);
                        Picasso.with(getApplicationContext()).load(temp).transform(new Helpers.CircleTransform()).into(((ImageView)v));
                        myRideDetails.setUserProfile(userProfile);
                        Picasso.with(getApplication()).load(userProfile).into(editBanner);
                    }
                });

                // Removing an entry shifts later entries down one place. For example, closing slot
                // 0 of [A, B, C] leaves [B, C], stored as "B#C". The slots are then redrawn so
                // that tags and images follow the new order.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int clickImageToClose = Integer.parseInt(v.getTag().toString());
                        Log.d("get Tag", "is " + clickImageToClose);
                        profileBanner.remove(clickImageToClose);
                        StringBuilder galleryString = new StringBuilder();
                        for(int i=0;i<profileBanner.size();i++) {
                            galleryString.append(profileBanner.get(i));
                            if(i != profileBanner.size()-1) {
                                galleryString.append("#");
                            }
                        }
                        myRideDetails.setGalleryImage(galleryString.toString());
                        MyUserDetails.setMyRideDetails(getApplicationContext(), myRideDetails);
                        Log.d("banner -closeclick", String.valueOf(profileBanner.size()));

                        v.setVisibility(View.GONE);
                        // The redraw runs this method again with galleryUpdate already null, so
                        // nothing is appended a second time, and every slot's image and listeners
                        // (a swap when filled, Album when empty) are bound afresh.
                        onLoadGalleryImage(profileBanner, galleryParent, editBanner, myRideDetails);
                    }
                });
            } else {
                // Empty slots get the plus icon with no close button and send the user to Album to
                // pick an image.
                Picasso.with(getApplicationContext()).load(R.drawable.edit_plus).into(galleryItem);
                closeButton.setVisibility(View.GONE);
                galleryItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      Intent i = new Intent(EditInfo.this, Album.class);
                        startActivity(i);
                    }
                });
            }
            Log.d("galleryparent 1", "is " + galleryItem.getTag());
            Log.d("profile Bann size", String.valueOf(i));
        }
        return profileBanner;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_left, R.anim.anim_right);
    }

}
