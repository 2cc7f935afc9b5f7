/*
 * Displays the stored patient profile as two fixed cards: one with identity details and a gender
 * icon, and one with contact details. onCreate copies the values that the login flow saved in
 * preferences into fields and normalizes gender. Only then does it call display_results, which
 * reads those fields to build the cards.
 */
package com.brivavio.aiimshelper.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dexafree.materialList.MaterialListViewAdapter;
import com.dexafree.materialList.controller.OnButtonPressListener;
import com.dexafree.materialList.model.BasicButtonsCard;
import com.dexafree.materialList.model.BasicImageButtonsCard;
import com.dexafree.materialList.model.CardList;
import com.dexafree.materialList.view.MaterialListView;
import com.pixplicity.easyprefs.library.Prefs;
import com.brivavio.aiimshelper.R;

public class ShowProfileActivity extends ActionBarActivity {

    /**
     * Set once in onCreate before display_results reads them. Missing preferences leave them as
     * empty strings.
     */
    String UHID, MRD_NO, name, age, gender, address, phone_no, email_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_profile);

        UHID = Prefs.getString("pref_uhid","");

        MRD_NO = "";

        name = Prefs.getString("pref_name","");

        age = Prefs.getString("pref_age","");

        // Any stored value other than exactly "F", including an empty or lowercase one, is shown
        // as male. For example, "f" becomes "male".
        if(Prefs.getString("pref_gender","").equals("F"))
        {
            gender ="female";
        } else {
            gender = "male";
        }

        address = Prefs.getString("pref_address","");

        phone_no = Prefs.getString("pref_phone","");

        // Always empty here, so the contact card's Email line shows no value.
        email_id = "";

        // Must run after every field above is assigned, because the cards are built from those
        // fields.
        display_results();
    }

    private void display_results(){
        MaterialListView mListView = (MaterialListView) findViewById(R.id.matlist_patient_profile_cards);
        final CardList cardsList = new CardList();

        BasicImageButtonsCard basic_information = new BasicImageButtonsCard();
        // Relies on gender holding only "female" or "male", which onCreate guarantees, so the icon
        // always matches the displayed text.
        if(gender.equals("female")) basic_information.setBitmap(ShowProfileActivity.this, R.drawable.female_icon);
        else basic_information.setBitmap(ShowProfileActivity.this, R.drawable.male_icon);
        basic_information.setTitle("Name: " +name);
        basic_information.setDescription("UHID: " + UHID + "\n" + "age: " + age + "\n" + "gender: " + gender);
        basic_information.setCanDismiss(false);
        basic_information.setOnRightButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(TextView view) {

            }
        });
        basic_information.setOnLeftButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(TextView view) {

            }
        });

        BasicButtonsCard contact_info = new BasicButtonsCard();
        contact_info.setTitle("Patient Contact Information" );
        // The values are separated by newlines, so the card shows address, phone and email on
        // three lines.
        contact_info.setDescription("Address: " + address + "\n" + "Contact No: " + phone_no+ "\n" + "Email: "+ email_id);
        contact_info.setCanDismiss(false);

        contact_info.setOnLeftButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(TextView view) {

            }
        });
        contact_info.setOnRightButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(TextView view) {

            }
        });

        cardsList.add(basic_information);
        cardsList.add(contact_info);

        // The card order is fixed: basic information first, contact details second.
        MaterialListViewAdapter adapter = new MaterialListViewAdapter(ShowProfileActivity.this, cardsList);
        mListView.setMaterialListViewAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
