/*
 * Stand-in for the MaterialList card library, written from this app's calls alone:
 * the version that the registry serves has another API. See README.md.
 */
package com.dexafree.materialList.controller;

import android.widget.TextView;

/** Told when a card's button is pressed, with that button */
public interface OnButtonPressListener {

    void onButtonPressedListener(TextView textView);
}
