package com.brivavio.aiimshelper;

import android.app.Application;

import com.pixplicity.easyprefs.library.Prefs;

/** Starts the app: every screen reads and writes Prefs, which must be initialised first */
public class PatientApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so Prefs is ready before any
        // screen uses it.
        Prefs.initPrefs(this);
    }
}
