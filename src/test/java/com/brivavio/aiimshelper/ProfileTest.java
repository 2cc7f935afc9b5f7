/*
 * Checks that the profile screen shows the patient stored in Prefs and picks its icon by gender.
 * Native graphics mode gives the decoded icon bitmaps real pixels, so the two icons can be told
 * apart by the colour of their centre pixel.
 */
package com.brivavio.aiimshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.brivavio.aiimshelper.ui.ShowProfileActivity;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /** The profile's cards, for a patient of that gender */
    private static ListView cards(String gender) {
        // Every profile key is written before each build, so calling cards again with another
        // gender gives a fresh screen for that gender.
        Prefs.putString("pref_uhid", "100200300");
        Prefs.putString("pref_phone", "9876543210");
        Prefs.putString("pref_address", "12 Ring Road, New Delhi");
        Prefs.putString("pref_name", "Asha Verma");
        Prefs.putString("pref_age", "34");
        Prefs.putString("pref_gender", gender);
        ShowProfileActivity profile = Robolectric.buildActivity(ShowProfileActivity.class).setup().get();
        return (ListView) profile.findViewById(R.id.matlist_patient_profile_cards);
    }

    /**
     * Assumes the icon is the card view's first child, since Card.getView adds the image before
     * the text whenever a bitmap is set.
     */
    private static int iconColour(View card) {
        Bitmap icon = ((BitmapDrawable) ((ImageView) ((ViewGroup) card).getChildAt(0)).getDrawable()).getBitmap();
        // Reads the centre pixel as an ARGB int, for example pixel (50, 50) on a 100 by 100
        // bitmap.
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    @Test
    public void showsStoredPatientWithIconOfGender() {
        ListView cards = cards("F");
        View female = ServerTestCase.card(cards, 0);
        // Gender code F is expected to show as the word female; card 1 carries the address and the
        // contact number.
        assertTrue(ServerTestCase.text(female).contains("Name: Asha Verma\nUHID: 100200300\nage: 34\ngender: female"));
        assertEquals(0xFFC2185B, iconColour(female));
        assertTrue(ServerTestCase.text(ServerTestCase.card(cards, 1))
                .contains("Address: 12 Ring Road, New Delhi\nContact No: 9876543210"));

        View male = ServerTestCase.card(cards("M"), 0);
        assertTrue(ServerTestCase.text(male).contains("gender: male"));
        assertEquals(0xFF1565C0, iconColour(male));
    }
}
