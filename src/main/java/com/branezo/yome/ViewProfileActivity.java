/*
 * Hosts ViewFullProfile full screen under an overlay toolbar and passes it the JOINER intent extra
 * as its JSON argument. The back button only shows a toast, so the screen closes through the
 * fragment's accept or reject handling.
 */
package com.branezo.yome;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class ViewProfileActivity extends ActionBarActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag and window feature are set before super.onCreate and setContentView because
        // window features must be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_view_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tToolbar);
        setSupportActionBar(toolbar);
        String joiner=getIntent().getStringExtra("JOINER");
        Log.d("joiner notify",joiner);
        // Runs on every creation, so after re-creation a new fragment built from the same intent
        // extra replaces the restored one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_container, ViewFullProfile.newInstance(joiner))
                .commit();
    }

    @Override
    public void onBackPressed() {

       // super.onBackPressed is not called, so back never closes this activity.
       Toast.makeText(getApplication(),"Please provide the response",Toast.LENGTH_SHORT).show();

    }
}
