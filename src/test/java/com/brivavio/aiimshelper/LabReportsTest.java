/*
 * Checks the lab report screens against the test server. It covers the list of reports, the intent
 * extras that open one report, the connectivity dialog when the server is down, and the detail
 * screen for both a finished report and a pending one. The @Before step stores the patient's UHID,
 * phone and name in Prefs, where the screens are expected to find the patient.
 */
package com.brivavio.aiimshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavio.aiimshelper.ui.DisplayParticularLabResult;
import com.brivavio.aiimshelper.ui.MainActivity;
import com.brivavio.aiimshelper.ui.ShowListLabsActivity;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LabReportsTest extends ServerTestCase {

    @Before
    public void patient() {
        loggedIn("100200300", "9876543210");
        Prefs.putString("pref_name", "Asha Verma");
    }

    /**
     * Opens the detail screen directly with the same four string extras that the list sends when
     * Show Report is pressed. It then idles, so that either the fetched report is on screen or its
     * dialog is shown.
     */
    private static Activity report(String slno, String testId, String subTestId) {
        Intent intent = new Intent()
                .putExtra("slno", slno).putExtra("sl_year", "2026")
                .putExtra("test_id", testId).putExtra("sub_test_id", subTestId);
        Activity report = Robolectric.buildActivity(DisplayParticularLabResult.class, intent).setup().get();
        idle();
        return report;
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsReportsAndShowReportOpensOne() {
        Activity labs = Robolectric.buildActivity(ShowListLabsActivity.class).setup().get();
        idle();
        ListView list = (ListView) labs.findViewById(R.id.matlist_show_reports);

        // Four cards: a heading card and a patient card come before the report cards, so card 2 is
        // the first report.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(text(card(list, 0)).startsWith("Lab Tests\nThese are your lab tests\n"));
        assertTrue(text(card(list, 1)).startsWith("Name: Asha Verma\nUHID:100200300\n"));
        assertTrue(text(card(list, 2)).startsWith("Test Name: Haemoglobin\nSample No: H-0042\n"));
        press(card(list, 2), "Show Report");

        // The pressed report is identified only by these string extras, and report() sends the
        // same keys.
        Intent shown = shadowOf(labs).getNextStartedActivity();
        assertEquals(DisplayParticularLabResult.class.getName(), shown.getComponent().getClassName());
        assertEquals("1201", shown.getStringExtra("slno"));
        assertEquals("2026", shown.getStringExtra("sl_year"));
        assertEquals("31", shown.getStringExtra("test_id"));
        assertEquals("2", shown.getStringExtra("sub_test_id"));
    }

    @Test
    public void unreachableServerShowsConnectivityIssues() {
        // Stopping the server before the screen is built makes the list's request fail to connect,
        // instead of getting an error reply.
        stopServer();
        Robolectric.buildActivity(ShowListLabsActivity.class).setup();
        idle();

        assertEquals("Connectivity Issues", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void reportFieldsAreFilled() {
        // Serial number 1201 with test 31 and sub-test 2 is the finished report that the list's
        // first report card links to.
        Activity report = report("1201", "31", "2");

        assertEquals("100200300", shown(report, R.id.tv_table_uhid));
        assertEquals("Asha Verma", shown(report, R.id.tv_table_name));
        assertEquals("Haemoglobin", shown(report, R.id.tv_table_test_name));
        assertEquals("Central Laboratory", shown(report, R.id.tv_table_lab_name));
        assertEquals("Haematology", shown(report, R.id.tv_table_lab_sub_centre));
        assertEquals("Sample Details: EDTA whole blood, 2 ml", shown(report, R.id.tv_table_sample_details));
        assertEquals("13.2 g/dL", shown(report, R.id.tv_table_observation_results));
    }

    @Test
    public void pendingReportDialogOpensMain() {
        // The results for this serial number are pending, so the screen shows a dialog instead of
        // fields. Its OK button both starts the main menu and finishes the report screen.
        Activity report = report("1202", "35", "1");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("lab results are currently not available", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        assertTrue(report.isFinishing());
    }
}
