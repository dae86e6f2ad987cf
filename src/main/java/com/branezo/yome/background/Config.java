package com.branezo.yome.background;

/**
 * The type Config.
 */
public class Config {
    /**
     * Generic constant for sharedPreference
     */
    public static final String RIDE_SESSION_PREF = "RIDE_SESSION_PREF";

    /** The backend; the system property yome.url points it elsewhere (e.g. at a local replacement). */
    public static String URL = System.getProperty("yome.url", "http://203.0.113.10/yome_dev/yomeoperation.php?action=");
    public static final String IMAGE_URL = "";

    public static String GOOGLE_DETAILS_URL = "https://maps.googleapis.com/maps/api/place/details/json?";
    public static String Token_ID = "token";
    public static String GCM_ID = "";

}
