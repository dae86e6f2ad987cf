/*
 * Shows an about screen whose rows open outside pages. Two rows go through the activity's own
 * onClick, which opens a fixed web page inside a try block, so a failed launch becomes a toast.
 * The rate row opens this app's store listing. The toolbar's up button and the back key both leave
 * through onBackPressed, which adds a slide transition.
 */
package com.branezo.yome;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class About extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        Window window = getWindow();


        // Status-bar colouring needs API 21, so older devices skip it and keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_theme_color));

        }

        Toolbar t = (Toolbar) findViewById(R.id.tToolbar);
        setSupportActionBar(t);

        // Relies on setSupportActionBar above having installed the toolbar; otherwise
        // getSupportActionBar returns null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The shared layout's name row is hidden on this screen.
        TextView name = (TextView) findViewById(R.id.rider_name);
        name.setVisibility(View.GONE);

        RelativeLayout yomeCom = (RelativeLayout) findViewById(R.id.yome_com);
        yomeCom.setOnClickListener(this);

        RelativeLayout legal = (RelativeLayout) findViewById(R.id.legal);
        legal.setOnClickListener(this);
        RelativeLayout rateApp = (RelativeLayout) findViewById(R.id.rate_app);
        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW);

                // The store link is built from the running package name, so it points at the
                // listing of whichever build is installed.
                myWebLink.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
                startActivity(myWebLink);
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;


        switch (item.getItemId()) {
            case android.R.id.home: {

                onBackPressed();

                break;
            }




            // Unknown items are also reported as handled, so the superclass never sees them.
            default: {
                ret = true;
            }
        }
        return ret;
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, so the custom animation replaces the default exit transition of the
        // finishing activity.
        this.overridePendingTransition(R.anim.anim_left, R.anim.anim_right);

    }

    @Override
    public void onClick(View view) {

        // Both rows open the same page. startActivity throws when no app can handle the view
        // intent, and the catch shows a toast instead.
        try{
            switch (view.getId()){
                case R.id.yome_com:{
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://rideapp.example/"));
                    startActivity(browserIntent);

                }
                break;

                case R.id.legal:{

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://rideapp.example/"));
                    startActivity(browserIntent);

                }
                break;

            }
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Currently link is not available please come back after some time", Toast.LENGTH_SHORT).show();
            Log.e("About", "error "+e.getMessage());
        }

    }
}
