package com.branezo.yome.mylib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.branezo.yome.R;
import com.branezo.yome.background.Config;

/**
 * Contains helpers related to location awareness features
 */
public class LocationHelpers {

	/**
	 * Builds the place details URL for a point of interest
	 * @param placeid
	 */
	public static void getPointInterest(final String placeid) {
		final String URL = Config.GOOGLE_DETAILS_URL + "placeid="
				+ placeid + "&key=2131230851";
	}

	/**
	 * Shows a dialog that redirects the user to the location services settings
	 * @param mContext
	 */
	public static void showSettingsAlert(final Context mContext) {
		final Dialog dialogs = new Dialog(mContext);

		// The no-title feature must be requested before setContentView, or Android throws an
		// exception.
		dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogs.setContentView(R.layout.enable_location);
		// Back presses and outside taps do not close the dialog, so the OK button is the only way
		// out.
		dialogs.setCancelable(false);

		Button enable = (Button) dialogs.findViewById(R.id.enable_ok);
        enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // on pressing ok button
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
                // Dismissing after starting settings means the dialog is gone when the user comes
                // back.
                dialogs.dismiss();
            }
        });

		dialogs.show();
	}
}
