/*
 * Feedback screen where the user types a message and a button posts it to the server's
 * sendFeedBack endpoint through YomeVolley. When a response arrives, the text field is cleared and
 * a thank-you toast is shown. The activity itself is the button's click listener.
 */
package com.branezo.yome;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branezo.yome.background.Config;
import com.branezo.yome.background.YomeVolley;

import java.util.HashMap;

import org.json.JSONObject;

public class DrawerFeedback extends AppCompatActivity implements View.OnClickListener {

    EditText feedback;
    Button submitFeedBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_feedback);

        Window window = getWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_theme_color));

        }

        Toolbar t = (Toolbar) findViewById(R.id.tToolbar);
        setSupportActionBar(t);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarName = (TextView) findViewById(R.id.rider_name);
        toolbarName.setVisibility(View.GONE);

        feedback = (EditText) findViewById(R.id.feed_back);
        Editable textFeedBack = feedback.getText();
        submitFeedBack = (Button) findViewById(R.id.submit_feed_back);
        // Because the activity is the listener, onClick here serves only this button and needs no
        // check on the view id.
        submitFeedBack.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so only Home has an effect and no item reaches the
        // superclass.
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
        // Called after super starts finishing the activity, replacing the default exit with the
        // slide animations.
        overridePendingTransition(R.anim.anim_left, R.anim.anim_right);
    }

    @Override
    public void onClick(View view) {
        // A new YomeVolley is built on every click, and each press sends another request.
        final YomeVolley yomeVolley = new YomeVolley(this);
        String URL = Config.URL + "sendFeedBack";
        HashMap<String, String> param = new HashMap<String, String>();
        // The text is read at click time and a fixed suffix is added, so "Late bus" is sent as
        // "Late bus - Yome feed back".
        param.put("message", feedback.getText() + " - Yome feed back");

        // Only a response callback is supplied, so clearing the field and showing the toast happen
        // only inside it.
        yomeVolley.getPostData(URL, param, new YomeVolley.BackGroundObjResponse() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("feedback", "response " + response.toString());
                feedback.setText("");
                Toast.makeText(getApplicationContext(), "Thank you for your feed back", Toast.LENGTH_LONG).show();
            }
        });
    }
}
