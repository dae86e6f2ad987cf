/*
 * Settings screen of the drawer (position 1): one switch that turns the status-bar notifications
 * of pushes on or off. The switch shows the stored value and each change is stored at once through
 * Helper; GcmService reads the same value before it posts a notification.
 */
package com.branezo.yome;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.branezo.yome.mylib.Helper;

public class DrawerSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_settings);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_theme_color));
        }

        Toolbar t = (Toolbar) findViewById(R.id.toolbar_settings);
        setSupportActionBar(t);
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SwitchCompat notificationSwitch = (SwitchCompat) findViewById(R.id.notification_switch);
        // The stored value is shown before the listener is set, so showing it stores nothing.
        notificationSwitch.setChecked(Helper.isEnableDisableNotification(this));
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Helper.setEnableDisableNotification(DrawerSettings.this, isChecked);
            }
        });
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
