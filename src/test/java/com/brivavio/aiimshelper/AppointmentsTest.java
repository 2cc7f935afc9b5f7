/*
 * Drives the appointments list against the test server with a logged-in patient. It checks the
 * cards the list builds, the empty-state card that leads to booking, and the cancel flow with its
 * confirm, success and refusal dialogs. Each test puts the patient in Prefs before building the
 * activity, then idles the main looper so the background load's result reaches the list.
 */
package com.brivavio.aiimshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.brivavio.aiimshelper.ui.BookAppointmentActivity;
import com.brivavio.aiimshelper.ui.ShowListAppointments;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppointmentsTest extends ServerTestCase {

    private static ListView list(Activity appointments) {
        return (ListView) appointments.findViewById(R.id.matlist_show_appointments);
    }

    /**
     * Clicks a button of the most recent dialog, then idles so that any reload or follow-up dialog
     * it triggers is in place before the next assertion.
     */
    private static void answerLatestDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void listsThePatientsAppointments() {
        loggedIn("100200300", "9876543210");
        ListView list = list(Robolectric.buildActivity(ShowListAppointments.class).setup().get());
        idle();

        // Three cards here means a heading card first, then one card for each of this patient's
        // two appointments.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(text(card(list, 0)).startsWith("Appointments\n"));
        assertEquals("DATE: 2026-12-20 10:30\nPatient Name: Asha Verma\nDepartment Name: Medicine\nDoctor Name: Dr. R. Gupta"
                + "\nAppointment ID: 5001\nAppointment Status: BOOKED\nCancel Appointment\nMore\n", text(card(list, 1)));
    }

    @Test
    public void noAppointmentsCardOpensBooking() {
        // This patient has no appointments on the server, so the list holds a single card.
        loggedIn("100200301", "9123456780");
        Activity appointments = Robolectric.buildActivity(ShowListAppointments.class).setup().get();
        idle();

        assertEquals(1, list(appointments).getAdapter().getCount());
        press(card(list(appointments), 0), "Got it");
        assertEquals(BookAppointmentActivity.class.getName(),
                shadowOf(appointments).getNextStartedActivity().getComponent().getClassName());
        // Pressing Got it both starts booking and finishes the list screen, so the empty list is
        // not left in the back stack.
        assertTrue(appointments.isFinishing());
    }

    @Test
    public void cancelConfirmedReloadsTheListAndRefusalShowsError() {
        loggedIn("100200300", "9876543210");
        Activity appointments = Robolectric.buildActivity(ShowListAppointments.class).setup().get();
        idle();

        // Card 2 is appointment 5002. card() builds a fresh view on each call, so the list is
        // looked up again after each reload rather than reusing old views.
        press(card(list(appointments), 2), "Cancel Appointment");
        assertEquals("Cancel Appointment", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Cancelled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(text(card(list(appointments), 2)).contains("Appointment ID: 5002\nAppointment Status: CANCELLED"));

        // the server refuses to cancel it twice
        press(card(list(appointments), 2), "Cancel Appointment");
        // Confirming a second cancel of the same appointment gets a refusal from the server, which
        // the screen reports with a generic error dialog.
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Some error occured", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
