/*
 * Shows the photos of one Facebook album, picked in Album. AlbumAdapter starts it with the album id
 * in the ALBUM_ID extra; the grid itself is the Gallery fragment, added once into gallery_container
 * (on a re-creation the fragment manager restores it). A photo tap in the grid goes back to
 * EditInfo with that photo (see GalleryAdapter).
 */
package com.branezo.yome;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

public class GalleryImages extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_images);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_theme_color));
        }

        Toolbar t = (Toolbar) findViewById(R.id.toolbar_gallery);
        setSupportActionBar(t);
        getSupportActionBar().setTitle("Pick a photo");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            String albumId = getIntent().getStringExtra("ALBUM_ID");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.gallery_container, Gallery.newInstance(albumId)).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_left, R.anim.anim_right);
    }
}
