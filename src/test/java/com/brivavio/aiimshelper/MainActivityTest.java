/*
 * Checks the main menu and the booking screen without a server. Each menu button must start its
 * own screen, and the booking button must place a call to the IVRS number.
 */
package com.brivavio.aiimshelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brivavio.aiimshelper.ui.BookAppointmentActivity;
import com.brivavio.aiimshelper.ui.MainActivity;
import com.brivavio.aiimshelper.ui.ShowListAppointments;
import com.brivavio.aiimshelper.ui.ShowListLabsActivity;
import com.brivavio.aiimshelper.ui.ShowProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two arrays are matched by index, so their order must follow MainActivity's pairs of
        // button and screen.
        int[] buttons = {R.id.b_show_profile, R.id.b_show_appointments, R.id.b_show_lab_reports, R.id.b_book_appointment};
        Class<?>[] screens = {ShowProfileActivity.class, ShowListAppointments.class, ShowListLabsActivity.class,
                BookAppointmentActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void bookingScreenCallsIvrs() {
        Activity book = Robolectric.buildActivity(BookAppointmentActivity.class).setup().get();
        book.findViewById(R.id.b_book_appt_using_ivrs).performClick();

        Intent call = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:05550100200", call.getDataString());
    }
}
