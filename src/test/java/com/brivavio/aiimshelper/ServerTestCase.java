package com.brivavio.aiimshelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;
import com.sun.net.httpserver.HttpServer;

import hospital.HospitalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs each test against a fresh stand-in hospital server on this machine */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash over one.
        server = HospitalServer.start(0, HospitalServer.DATA);
        // Set before any screen calls Constants.server_url(), which reads the property on every
        // call.
        System.setProperty("aiims.server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/aiims/");
        // an AsyncTask's background work runs at once; its result reaches the screen when the main looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** What a login of the patient leaves in Prefs for the other screens */
    static void loggedIn(String uhid, String phone) {
        Prefs.putString("pref_uhid", uhid);
        Prefs.putString("pref_phone", phone);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View card(ListView list, int position) {
        // A null convertView makes the adapter build a fresh view on each call.
        return list.getAdapter().getView(position, null, list);
    }

    /** All the words that a view shows, a line each */
    static String text(View view) {
        // Hidden or gone views add nothing, so a card text that is not set adds no line.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(text(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    static void press(View view, String words) {
        // Fails, naming the words, if no button shows exactly these words.
        assertTrue("no button " + words, click(view, words));
        idle();
    }

    private static boolean click(View view, String words) {
        // The search is depth-first, and only the first matching button is clicked.
        if (view instanceof Button && ((Button) view).getText().toString().equals(words))
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i), words))
                    return true;
        return false;
    }
}
