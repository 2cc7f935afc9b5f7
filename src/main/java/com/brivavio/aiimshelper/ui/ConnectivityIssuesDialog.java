/*
 * Shows an alert with a fixed title and message saying the server could not be reached; its OK
 * button only closes it.
 */
package com.brivavio.aiimshelper.ui;

import android.app.AlertDialog;
import android.content.Context;

/** Tells the user that the server could not be reached */
public class ConnectivityIssuesDialog {

    /**
     * The context should be an Activity, since an application context has no window to show a
     * dialog in.
     */
    public static void show(Context context) {
        new AlertDialog.Builder(context).setTitle("Connectivity Issues")
                .setMessage("There seem to be some server connectivity issues, please try again later")
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
