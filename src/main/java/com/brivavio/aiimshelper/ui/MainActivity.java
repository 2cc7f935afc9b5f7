/*
 * Shows the home menu and links each of its four buttons to one screen. A press starts that
 * activity on top of the menu, which stays open beneath it.
 */
package com.brivavio.aiimshelper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.brivavio.aiimshelper.R;

public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        openOnClick(R.id.b_show_profile, ShowProfileActivity.class);
        openOnClick(R.id.b_show_appointments, ShowListAppointments.class);
        openOnClick(R.id.b_show_lab_reports, ShowListLabsActivity.class);
        openOnClick(R.id.b_book_appointment, BookAppointmentActivity.class);
    }

    /**
     * Throws NullPointerException if the layout has no view with button_id. The activity parameter
     * is final so the anonymous listener can read it, and each press builds a new explicit Intent.
     */
    private void openOnClick(int button_id, final Class<?> activity) {
        findViewById(button_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, activity);
                startActivity(intent);
            }
        });
    }
}
