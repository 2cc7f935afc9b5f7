/*
 * Exercises the login screen reached from the launcher, against the test server. It covers a
 * successful login and what it stores in Prefs, a mismatched phone and UHID, a blank UHID, an
 * unreachable server, no network at start, the remember-me refill, the skip for a registered
 * device, and the screen's two outside links. logIn fills both fields and the checkbox, presses
 * the register button and idles, so the server's answer has been handled before any assertion.
 */
package com.brivavio.aiimshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brivavio.aiimshelper.ui.MainActivity;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTestCase {

    private static Activity logIn(String phone, String uhid, boolean rememberMe) throws Exception {
        Activity login = AppStartTest.start();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.et_uhid)).setText(uhid);
        ((CheckBox) login.findViewById(R.id.checkbox_remember_me)).setChecked(rememberMe);
        login.findViewById(R.id.b_register).performClick();
        idle();
        return login;
    }

    /**
     * Returns the class name of the next activity the screen started, and throws
     * NullPointerException if none was started. Tests that expect no start use assertNull on
     * getNextStartedActivity instead.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static CharSequence latestDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    @Test
    public void successStoresPatientAndOpensMain() throws Exception {
        // The login succeeds with remember-me off. The stored phone and UHID match the values
        // typed, and the other profile fields are expected to come from the server's reply.
        Activity login = logIn("9876543210", "100200300", false);

        assertEquals(MainActivity.class.getName(), nextStarted(login));
        assertTrue(login.isFinishing());
        assertEquals("Asha Verma", Prefs.getString("pref_name", ""));
        assertEquals("34", Prefs.getString("pref_age", ""));
        assertEquals("12 Ring Road, New Delhi", Prefs.getString("pref_address", ""));
        assertEquals("F", Prefs.getString("pref_gender", ""));
        assertEquals("9876543210", Prefs.getString("pref_phone", ""));
        assertEquals("100200300", Prefs.getString("pref_uhid", ""));
        // The default true makes this check fail if the key was never written, so the screen must
        // store false explicitly.
        assertFalse(Prefs.getBoolean("remember_me", true));
        // The device id is expected in Prefs only after a login the server answered; the
        // unreachable-server test checks that it stays absent.
        assertTrue(Prefs.contains("pref_registered_device_id"));
    }

    @Test
    public void failureMarksBothFieldsAndHintsRegisteredPhone() throws Exception {
        // This phone does not match the patient with this UHID, so both fields get the same error
        // and the screen hints at the registered number.
        Activity login = logIn("9000000000", "100200300", false);

        assertEquals("Phone and UHID do not match", ((EditText) login.findViewById(R.id.et_phone_number)).getError().toString());
        assertEquals("Phone and UHID do not match", ((EditText) login.findViewById(R.id.et_uhid)).getError().toString());
        assertEquals("Please make sure that you enter the correct registered phone number", ShadowToast.getTextOfLatestToast());
        assertEquals("incorrect phone number", latestDialogTitle());
        // The hint masks the registered number except for its last two digits, which are 10 for
        // this patient: eight X's followed by 10.
        assertEquals("Your phone number has the following format: XXXXXXXX10",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(login).getNextStartedActivity());

        // an unknown UHID gets no hint: the last dialog is the progress, dismissed
        logIn("9876543210", "999", false);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void emptyUhidIsRequired() throws Exception {
        // Two spaces count as an empty UHID, so the input is expected to be trimmed before the
        // check, and no activity is started.
        Activity login = logIn("9876543210", "  ", false);

        assertEquals("UHID is required", ((EditText) login.findViewById(R.id.et_uhid)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unreachableServerShowsConnectivityIssues() throws Exception {
        // Stopping the server before login makes the request fail with a connection error rather
        // than an error reply.
        stopServer();
        Activity login = logIn("9876543210", "100200300", false);

        assertEquals("Connectivity Issues", latestDialogTitle());
        assertNull(shadowOf(login).getNextStartedActivity());
        // the device id was not sent: the next login sends it
        assertFalse(Prefs.contains("pref_registered_device_id"));
    }

    @Test
    public void noNetworkDialogOkClosesScreen() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the launcher screen is expected to detect it as soon as it is
        // created, before any input.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity login = AppStartTest.start();

        assertEquals("no internet connection", latestDialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void rememberMeFillsTheNextStart() throws Exception {
        // Logging in with remember-me on stores the pair, so a new launch of the login screen
        // refills both fields and ticks the box.
        logIn("9876543210", "100200300", true);
        Activity next = AppStartTest.start();

        assertEquals("9876543210", ((EditText) next.findViewById(R.id.et_phone_number)).getText().toString());
        assertEquals("100200300", ((EditText) next.findViewById(R.id.et_uhid)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.checkbox_remember_me)).isChecked());
    }

    @Test
    public void registeredUserGoesStraightToMain() throws Exception {
        // A stored pref_registered flag makes the launcher skip the form: it opens the main menu
        // and finishes itself.
        Prefs.putBoolean("pref_registered", true);
        Activity login = AppStartTest.start();

        assertEquals(MainActivity.class.getName(), nextStarted(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void getUhidOpensRegistrationPageAndIvrsCalls() throws Exception {
        // Both links work before any login: one opens the UHID registration page with ACTION_VIEW,
        // and the other places a call with ACTION_CALL.
        Activity login = AppStartTest.start();

        login.findViewById(R.id.b_get_uhid).performClick();
        Intent browse = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://203.0.113.20/esp/", browse.getDataString());

        login.findViewById(R.id.b_book_appt_using_ivrs).performClick();
        Intent call = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:05550100200", call.getDataString());
    }
}
