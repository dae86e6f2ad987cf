package com.branezo.yome;

import android.content.Context;
import android.util.Log;

/**
 * Logging for the app's background services, so their lifecycle messages all go to logcat under
 * one tag, each line naming the component that wrote it.
 */
public class LoggingService {

    public static final String TAG = "YomeLogging";

    /**
     * A logger bound to one component. It is built in field initializers (GcmService), before the
     * service has its base context, so the constructor only keeps the reference and the context is
     * used for nothing but its class name.
     */
    public static class Logger {

        private final Context context;

        public Logger(Context context) {
            this.context = context;
        }

        /**
         * Writes the message to logcat at the given priority (Log.INFO, Log.DEBUG, ...).
         */
        public void log(int priority, String message) {
            String source = (context != null) ? context.getClass().getSimpleName() : "unknown";
            Log.println(priority, TAG, source + ": " + message);
        }
    }
}
