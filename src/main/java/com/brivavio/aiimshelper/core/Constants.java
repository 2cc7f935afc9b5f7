package com.brivavio.aiimshelper.core;

import android.util.Log;

public class Constants {

    /*
     * Base address of the hospital's server; the system property aiims.server_url points it elsewhere
     */
    public static String server_url() {
        // The property is read anew on each call, so setting it later still redirects every
        // following request.
        return System.getProperty("aiims.server_url", "http://203.0.113.10:8000/aiims/");
    }

    public static void log_message(Object message) {
        Log.w("myApp", "" + message);
    }
}
