/*
 * Stand-in for the MaterialList card library, written from this app's calls alone:
 * the version that the registry serves has another API. See README.md.
 */
package com.dexafree.materialList.model;

import android.widget.LinearLayout;

import com.dexafree.materialList.controller.OnButtonPressListener;

/** A card with a left and a right button */
public class BasicButtonsCard extends Card {

    private String leftButtonText = "OK";
    private OnButtonPressListener onLeftButtonPressedListener;
    private OnButtonPressListener onRightButtonPressedListener;

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    public void setOnLeftButtonPressedListener(OnButtonPressListener listener) {
        onLeftButtonPressedListener = listener;
    }

    public void setOnRightButtonPressedListener(OnButtonPressListener listener) {
        onRightButtonPressedListener = listener;
    }

    @Override
    protected void addButtons(LinearLayout row) {
        addButton(row, leftButtonText, onLeftButtonPressedListener);
        addButton(row, "More", onRightButtonPressedListener);
    }
}
