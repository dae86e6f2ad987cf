package com.branezo.yome.mylib;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.branezo.yome.R;
import com.branezo.yome.background.Config;
import com.branezo.yome.beans.NotificationsPayload;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Creates and generates notifications
 */
public class NotificationHelper {

    /**
     * Currently does nothing
     */
    public static void displayAcceptRejectNotification() {
    }

    /**
     * Generate custom notification on the status bar of the device
     * @param notificationsPayload contains, message, title, context and action
     * @param data the push, handed to the opened screen under NotificationsPayload.SERVER_PAYLOAD
     */
    public static void generateNotification(NotificationsPayload notificationsPayload, Bundle data) {

        // to be displayed in notification bar
        Bitmap largeIcon = BitmapFactory.decodeResource(notificationsPayload.getContext().getResources(),
                                                        R.drawable.yome_app_logo);

        // build the notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(notificationsPayload.getContext())
                        .setSmallIcon(R.drawable.yome_app_logo)
                        .setTicker("Metrozone Updates")
                        .setLargeIcon(largeIcon)
                        .setContentTitle(notificationsPayload.getTitle())
                        .setContentText(notificationsPayload.getMessage())
                        .setSound(
                                RingtoneManager
                                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setAutoCancel(true);

        // Creates an explicit intent for the activity opened when the notification is clicked
        Intent resultIntent;
        // The activity opened on tap comes from the payload, so each caller picks its own target
        // screen.
        resultIntent = new Intent(notificationsPayload.getContext(), notificationsPayload.getIntentClass());
        resultIntent.putExtra(NotificationsPayload.SERVER_PAYLOAD, data);

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(notificationsPayload.getContext());
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 is always used, so every call reuses the same PendingIntent.
        // FLAG_UPDATE_CURRENT replaces its extras with those of the newest intent.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        // Notifications are posted with the fixed id 1, so each new one replaces the previous one
        // instead of stacking.
        NotificationManager mNotificationManager = (NotificationManager) notificationsPayload.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // the id allows you to update the notification later on.
        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * Retrieves the GCM token of the device on a background thread
     * @param activity context used to get the InstanceID
     */
    public static void getGcmTokenInBackground(final Activity activity) {
        Log.d("inside it", "yes");
        // getToken does blocking network work, so it runs off the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    InstanceID instanceID = InstanceID.getInstance(activity);
                    // The third argument is null, so no extra options are sent with the token
                    // request.
                    String token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE , null);
                        // keep the token in Config
                        Config.GCM_ID = token;
                        // Config.GCM_ID is written only when a token arrives. On an IOException it
                        // keeps whatever value it had before.
                        Log.d("Login ", "Gcm token received");

                    } catch (IOException e) {
                        // A failure is only logged. Callers get no signal and no retry happens
                        // here.
                        Log.d("Login", "gcm registration is  " + e.getMessage());
                    }
                return null;
            }
        }.execute();
    }
}
