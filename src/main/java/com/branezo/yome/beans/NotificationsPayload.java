package com.branezo.yome.beans;

import android.content.Context;

import com.branezo.yome.Splash;

/**
 * What one push turns into: the text of its status-bar notification, the screen a tap on it opens
 * and the context it is built with. The two constants name the broadcast sent to the screen in
 * front and the extra that carries the push bundle, both in that broadcast and in the intent a
 * notification tap starts.
 */
public class NotificationsPayload {

    /**
     * Action of the broadcast that hands a push to the activity in front.
     */
    public static final String ACCEPT_REJECT = "com.branezo.yome.ACCEPT_REJECT";

    /**
     * Extra key holding the push Bundle.
     */
    public static final String SERVER_PAYLOAD = "SERVER_PAYLOAD";

    String message;
    String title;
    /**
     * Splash routes by the stored ride state, so a push of an unknown section still opens the
     * right screen.
     */
    Class<?> intentClass = Splash.class;
    Context context;

    /**
     * Instantiates a new empty payload.
     */
    public NotificationsPayload() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Class<?> getIntentClass() {
        return intentClass;
    }

    public void setIntentClass(Class<?> intentClass) {
        this.intentClass = intentClass;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
