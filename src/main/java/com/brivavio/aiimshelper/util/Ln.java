/*
 * Writes debug-level log lines, with a throwable's stack trace, under the app's common tag.
 */
package com.brivavio.aiimshelper.util;

import android.util.Log;

/** Logging helper */
public class Ln {

    private static final String TAG = "myApp";

    public static void d(Throwable throwable, String message) {
        Log.d(TAG, message, throwable);
    }
}
