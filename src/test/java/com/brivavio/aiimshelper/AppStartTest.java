package com.brivavio.aiimshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start from the launcher that the manifest names: README's start command runs this */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the app as the launcher does, from the activity that the manifest names */
    static Activity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is null when the manifest declares no launcher activity, and the next line then
        // fails.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, postCreate, resume and visible, as a real launch does.
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void launcherShowsLoginForm() throws Exception {
        Activity login = start();
        for (int id : new int[]{R.id.et_phone_number, R.id.et_uhid, R.id.checkbox_remember_me,
                R.id.b_register, R.id.b_get_uhid, R.id.b_book_appt_using_ivrs})
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        // Without pref_registered, the launcher stays on the form.
        assertFalse(login.isFinishing());
    }
}
