/*
 * Shows the appointment booking screen; its one wired button places a call to the hospital's IVRS
 * line.
 */
package com.brivavio.aiimshelper.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.brivavio.aiimshelper.R;

public class BookAppointmentActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain b_book_appt_using_ivrs, or findViewById returns null and the
        // next line throws.
        setContentView(R.layout.activity_book_appointment);

        findViewById(R.id.b_book_appt_using_ivrs).setOnClickListener(new CallIvrsListener());
    }
}
