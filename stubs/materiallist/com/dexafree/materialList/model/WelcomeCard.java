/*
 * Stand-in for the MaterialList card library, written from this app's calls alone:
 * the version that the registry serves has another API. See README.md.
 */
package com.dexafree.materialList.model;

import android.widget.LinearLayout;

import com.dexafree.materialList.controller.OnButtonPressListener;

/** A card with a subtitle and one button */
public class WelcomeCard extends Card {

    private String buttonText = "OK";
    private OnButtonPressListener onButtonPressedListener;

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setOnButtonPressedListener(OnButtonPressListener listener) {
        onButtonPressedListener = listener;
    }

    @Override
    protected void addButtons(LinearLayout row) {
        addButton(row, buttonText, onButtonPressedListener);
    }
}
